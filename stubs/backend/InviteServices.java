/*
 * Stand-in for the app's server (stubs/backend): invitations (分享码 / 分销, User.*).
 * Each user has a share code ("share_code" of their "users" record, made when first asked for).
 * A user who gives another's code, at registration (User.Reg) or later (User.shareCode), keeps it
 * as their "i_code" (with "i_time", when given later) and counts as invited by that user. The
 * inviter earns a reward of "inviteRules".rewardPercent per cent of what the invited users paid
 * for their orders ("bookOrders" once paid; "videoOrders", "classOrders", "questionOrders" with
 * status paid).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

final class InviteServices {

    static final String RULES = "inviteRules";
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final Random RANDOM = new Random();

    /** Order lists: list, order number key, amount key, paid-time key, type in the reply. */
    private static final String[][] ORDERS = {
            {"bookOrders", "orderid", "charge", "pay_time", "1"},
            {"videoOrders", "orderno", "amount", "paytime", "2"},
            {"classOrders", "orderno", "amount", "paytime", "3"},
            {"questionOrders", "orderno", "amount", "paytime", "4"},
    };

    private InviteServices() {
    }

    static void register(Services s) {
        // The user's own share code: param uid. info.i_code.
        s.add("User.UserShareCode", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                JsonObject info = new JsonObject();
                info.addProperty("i_code", shareCode(call.store(), UserServices.user(call)));
                return info;
            }
        });

        // Gives the share code of the user who invited this one: params uid, i_code. Refused for
        // an empty, unknown or own code, and when the user has given one already.
        s.add("User.shareCode", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                JsonObject user = UserServices.user(call);
                String code = call.need("i_code", "请输入分享码").toUpperCase();
                if (Store.str(user, "i_code").length() > 0) {
                    throw new Refused("您已填写过分享码");
                }
                JsonObject inviter = call.store().find(UserServices.USERS, "share_code", code);
                if (inviter == null) {
                    throw new Refused("分享码不存在");
                }
                if (inviter == user) {
                    throw new Refused("不能填写自己的分享码");
                }
                user.addProperty("i_code", code);
                user.addProperty("i_time", UserServices.now());
                call.say("填写成功");
                return null;
            }
        });

        // The users this one invited: param uid. info: {count, people: [{id, tel (hidden middle),
        // time (yyyy-MM-dd)}]}.
        s.add("User.userYaoqing", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                JsonArray people = new JsonArray();
                for (JsonObject u : invited(call.store(), UserServices.user(call))) {
                    JsonObject p = new JsonObject();
                    p.addProperty("id", Store.str(u, "id"));
                    p.addProperty("tel", hidden(Store.str(u, "mobile")));
                    String time = Store.str(u, "i_time").length() > 0 ? Store.str(u, "i_time") : Store.str(u, "regtime");
                    p.addProperty("time", CreditServices.format(time, "yyyy-MM-dd"));
                    people.add(p);
                }
                JsonObject info = new JsonObject();
                info.addProperty("count", people.size());
                info.add("people", people);
                return info;
            }
        });

        // The user's reward from the paid orders of the users they invited: param uid. info:
        // {jiangli (the reward, whole number), order: [{id, pay, time, type (1 book, 2 course, 3 class,
        // 4 question bank), uid, orderid, name (the buyer)}]}.
        s.add("User.userJiangli", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                JsonArray orders = new JsonArray();
                double paid = 0;
                for (JsonObject u : invited(call.store(), UserServices.user(call))) {
                    String uid = Store.str(u, "id");
                    for (String[] kind : ORDERS) {
                        for (JsonObject o : call.store().where(kind[0], "uid", uid)) {
                            String time = Store.str(o, kind[3]);
                            boolean isPaid = kind[0].equals("bookOrders") ? time.length() > 0
                                    : Purchases.PAID.equals(Store.str(o, "status"));
                            if (!isPaid) {
                                continue;
                            }
                            paid += Purchases.number(Store.str(o, kind[2]));
                            JsonObject item = new JsonObject();
                            item.addProperty("id", Store.str(o, "id"));
                            item.addProperty("pay", Store.str(o, kind[2]));
                            item.addProperty("time", time.matches("\\d+") ? CreditServices.format(time, "yyyy-MM-dd HH:mm") : time);
                            item.addProperty("type", kind[4]);
                            item.addProperty("uid", uid);
                            item.addProperty("orderid", Store.str(o, kind[1]));
                            item.addProperty("name", Store.str(u, "nickname").length() > 0 ? Store.str(u, "nickname")
                                    : hidden(Store.str(u, "mobile")));
                            orders.add(item);
                        }
                    }
                }
                JsonObject info = new JsonObject();
                info.addProperty("jiangli", (int) (paid * CreditServices.number(call.store().object(RULES), "rewardPercent") / 100));
                info.add("order", orders);
                return info;
            }
        });
    }

    /** The user's share code, made (unique) when they have none yet. */
    static String shareCode(Store store, JsonObject user) {
        String code = Store.str(user, "share_code");
        if (code.length() > 0) {
            return code;
        }
        do {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                b.append(CODE_CHARS.charAt(RANDOM.nextInt(CODE_CHARS.length())));
            }
            code = b.toString();
        } while (store.find(UserServices.USERS, "share_code", code) != null);
        user.addProperty("share_code", code);
        return code;
    }

    /** The users who gave this user's share code. */
    private static List<JsonObject> invited(Store store, JsonObject user) {
        String code = Store.str(user, "share_code");
        return code.length() == 0 ? new ArrayList<JsonObject>() : store.where(UserServices.USERS, "i_code", code);
    }

    private static String hidden(String mobile) {
        return mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile;
    }
}
