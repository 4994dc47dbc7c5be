/*
 * Stand-in for the app's server (stubs/backend): the orders of what is bought with money through a
 * payment service (video and audio courses, class sign-ups, question banks). An area keeps its
 * orders in its own list; each order is
 *   id, uid, orderno, items (the bought records' ids, comma-separated), amount (the sum of their
 *   prices, "0.00"), integral (the credits the order gives, the sum of their "integral"),
 *   status ("0" unpaid, "1" paid), paytype (1 Alipay, 2 WeChat Pay, 3 UnionPay), time, paytime.
 * An order is made unpaid; the app tells the server once the payment service has answered paid,
 * and only then does the order count as bought and the user get its credits.
 */
package backend;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class Purchases {

    static final String UNPAID = "0";
    static final String PAID = "1";

    private Purchases() {
    }

    /** The records of the list named by the comma-separated ids; refused when none is given or one is unknown. */
    static List<JsonObject> records(Call call, String list, String ids, String missing) throws Refused {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (String id : split(ids)) {
            JsonObject r = call.store().get(list, id);
            if (r == null) {
                throw new Refused(missing);
            }
            out.add(r);
        }
        if (out.isEmpty()) {
            throw new Refused(missing);
        }
        return out;
    }

    /** Makes an unpaid order of the user for the records: amount from their "price", credits from their "integral". */
    static JsonObject create(Call call, String list, String uid, List<JsonObject> records) {
        double amount = 0;
        int integral = 0;
        StringBuilder items = new StringBuilder();
        for (JsonObject r : records) {
            amount += number(Store.str(r, "price"));
            integral += (int) number(Store.str(r, "integral"));
            if (items.length() > 0) {
                items.append(',');
            }
            items.append(Store.str(r, "id"));
        }
        JsonObject order = new JsonObject();
        order.addProperty("uid", uid);
        order.addProperty("items", items.toString());
        order.addProperty("amount", money(amount));
        order.addProperty("integral", String.valueOf(integral));
        order.addProperty("status", UNPAID);
        order.addProperty("paytype", "");
        order.addProperty("time", UserServices.now());
        order.addProperty("paytime", "");
        call.store().add(list, order);
        order.addProperty("orderno",
                new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date()) + Store.str(order, "id"));
        return order;
    }

    /**
     * An order as the app reads it: orderid, amount, integral, and tn (the number the payment
     * service knows the order by).
     */
    static JsonObject answer(JsonObject order) {
        JsonObject info = new JsonObject();
        info.addProperty("orderid", Store.str(order, "id"));
        info.addProperty("amount", Store.str(order, "amount"));
        info.addProperty("integral", Store.str(order, "integral"));
        info.addProperty("tn", Store.str(order, "orderno"));
        return info;
    }

    /**
     * Marks the user's order (param orderid, paid with param paytype) paid and adds its credits to
     * the user. Refused when the order is unknown, someone else's or paid already.
     */
    static JsonObject pay(Call call, String list) throws Refused {
        JsonObject user = UserServices.user(call);
        JsonObject order = call.store().get(list, call.need("orderid", "缺少订单号"));
        if (order == null || !Store.str(order, "uid").equals(Store.str(user, "id"))) {
            throw new Refused("订单不存在");
        }
        if (!UNPAID.equals(Store.str(order, "status"))) {
            throw new Refused("该订单已支付");
        }
        order.addProperty("status", PAID);
        order.addProperty("paytype", call.param("paytype"));
        order.addProperty("paytime", UserServices.now());
        int integral = (int) number(Store.str(user, "integral")) + (int) number(Store.str(order, "integral"));
        user.addProperty("integral", String.valueOf(integral));
        call.say("支付成功");
        return order;
    }

    /** Whether the user (may be "") has a paid order among the orders holding the record's id. */
    static boolean bought(List<JsonObject> orders, String uid, String id) {
        for (JsonObject order : orders) {
            if (uid.length() > 0 && Store.str(order, "uid").equals(uid)
                    && !UNPAID.equals(Store.str(order, "status")) && split(Store.str(order, "items")).contains(id)) {
                return true;
            }
        }
        return false;
    }

    /** How many users have bought the record (paid orders among the orders holding its id). */
    static int buyers(List<JsonObject> orders, String id) {
        Set<String> users = new HashSet<String>();
        for (JsonObject order : orders) {
            if (!UNPAID.equals(Store.str(order, "status")) && split(Store.str(order, "items")).contains(id)) {
                users.add(Store.str(order, "uid"));
            }
        }
        return users.size();
    }

    /** The ids of a comma-separated list, without blanks. */
    static List<String> split(String ids) {
        List<String> out = new ArrayList<String>();
        for (String id : Arrays.asList(ids.split(","))) {
            if (id.trim().length() > 0) {
                out.add(id.trim());
            }
        }
        return out;
    }

    /** A price or count from the data ("1,200.50" reads as 1200.5); 0 when not a number. */
    static double number(String value) {
        try {
            return Double.parseDouble(value.replace(",", "").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String money(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }
}
