/*
 * Stand-in for the app's server (stubs/backend): the class sign-up order services (Class.*).
 * Lists used:
 *   "classes" (id, m_title, teacher, price, integral (credits a sign-up gives), picture, content,
 *     type, grade, subject),
 *   "classOrders" (see Purchases; status "0" unpaid, "1" paid and not used yet, "2" used; plus
 *     cdkcode: the sign-up's identification code (识别码), given once the order is paid).
 */
package backend;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Random;

final class ClassServices {

    static final String CLASSES = "classes";
    static final String ORDERS = "classOrders";

    private static final Random RANDOM = new Random();

    private ClassServices() {
    }

    static void register(Services s) {
        // Signs the user up for classes: params uid, classid (one id or several, comma-separated).
        // info: orderid, amount (the sum of the prices), integral, tn. The order stays unpaid
        // until Class.orderPay.
        s.add("Class.classOrder", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                String uid = Store.str(UserServices.user(call), "id");
                List<JsonObject> classes = Purchases.records(call, CLASSES, call.param("classid"), "请选择班级");
                JsonObject order = Purchases.create(call, ORDERS, uid, classes);
                order.addProperty("cdkcode", "");
                call.say("订单已生成");
                return Purchases.answer(order);
            }
        });

        // The payment service answered paid for a sign-up order: params uid, orderid, paytype.
        // The user gets the order's credits and the sign-up its identification code.
        // info: orderid, amount, integral, tn, cdkcode.
        s.add("Class.orderPay", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                JsonObject order = Purchases.pay(call, ORDERS);
                order.addProperty("cdkcode", newCode(call.store()));
                JsonObject info = Purchases.answer(order);
                info.addProperty("cdkcode", Store.str(order, "cdkcode"));
                call.say("报班成功");
                return info;
            }
        });
    }

    /** A 16-digit identification code that no sign-up has yet. */
    private static String newCode(Store store) {
        while (true) {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                code.append(RANDOM.nextInt(10));
            }
            if (store.find(ORDERS, "cdkcode", code.toString()) == null) {
                return code.toString();
            }
        }
    }
}
