/*
 * Stand-in for the app's server (stubs/backend): goods exchanged for credits (User.GiftList,
 * User.GiftExchange).
 * Lists used: "gifts" (id, name, integral: its price in credits, picture, sales: the copies
 * exchanged), "giftExchanges" (id, uid, giftid, num, integral: the credits paid, time, cdkey: the
 * exchange code, cdk_status: "0" until the code is used), which User.GiftRecord lists. The
 * credits are the "integral" of the user's record.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

final class GiftServices {

    static final String GIFTS = "gifts";
    static final String EXCHANGES = "giftExchanges";

    private static final Random RANDOM = new Random();

    private GiftServices() {
    }

    static void register(Services s) {
        // The goods to exchange, a page at a time: param page. info is a list of {id, name,
        // integral, picture, sales} (JFListM); an empty page is refused, so the shop says there
        // are none (page 1) or no more.
        s.add("User.GiftList", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                List<JsonObject> page = call.page(call.store().list(GIFTS));
                if (page.isEmpty()) {
                    throw new Refused(call.intParam("page", 1) > 1 ? "没有更多商品了" : "暂无可兑换的商品");
                }
                List<JsonObject> info = new ArrayList<JsonObject>();
                for (JsonObject g : page) {
                    info.add(BookServices.copy(g, "id", "name", "integral", "picture", "sales"));
                }
                return info;
            }
        });

        // Exchanges credits for goods: params uid, id (the goods), num, c_integral (the price the
        // app showed). The goods' own price counts: num times it leaves the user's credits.
        // info.cdkey is the exchange code.
        s.add("User.GiftExchange", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                JsonObject user = UserServices.user(call);
                JsonObject gift = call.store().get(GIFTS, call.need("id", "该商品不存在"));
                if (gift == null) {
                    throw new Refused("该商品不存在");
                }
                int num = call.intParam("num", 0);
                if (num < 1) {
                    throw new Refused("兑换数量有误");
                }
                int price = OrderServices.count(gift, "integral");
                int cost = price * num;
                int credits = OrderServices.count(user, "integral");
                if (cost > credits) {
                    throw new Refused("积分不足");
                }
                user.addProperty("integral", String.valueOf(credits - cost));
                gift.addProperty("sales", String.valueOf(OrderServices.count(gift, "sales") + num));
                String cdkey = cdkey(call.store());
                JsonObject exchange = new JsonObject();
                exchange.addProperty("uid", Store.str(user, "id"));
                exchange.addProperty("giftid", Store.str(gift, "id"));
                exchange.addProperty("num", String.valueOf(num));
                exchange.addProperty("integral", String.valueOf(cost));
                exchange.addProperty("time", UserServices.now());
                exchange.addProperty("cdkey", cdkey);
                exchange.addProperty("cdk_status", "0");
                call.store().add(EXCHANGES, exchange);
                call.say("兑换成功");
                JsonObject info = new JsonObject();
                info.addProperty("cdkey", cdkey);
                return info;
            }
        });
    }

    /** A new exchange code of 16 digits, not given before. */
    private static String cdkey(Store store) {
        while (true) {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                code.append(RANDOM.nextInt(10));
            }
            if (store.find(EXCHANGES, "cdkey", code.toString()) == null) {
                return code.toString();
            }
        }
    }
}
