/*
 * Stand-in for the app's server (stubs/backend): the online classes and their sign-up orders
 * (Class.*).
 * Lists used:
 *   "classTypes" (id, name): the class types (班次),
 *   "classes" (id, m_title, teacher, price, integral (credits a sign-up gives), picture, content,
 *     type (the exam type), grade (the level), subject, class (the class type)),
 *   "classOrders" (see Purchases; status "0" unpaid, "1" paid and not used yet, "2" used; plus
 *     cdkcode: the sign-up's identification code (识别码), given once the order is paid).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

final class ClassServices {

    static final String TYPES = "classTypes";
    static final String CLASSES = "classes";
    static final String ORDERS = "classOrders";

    private static final Random RANDOM = new Random();

    private ClassServices() {
    }

    static void register(Services s) {
        // The class types: info is a list of {id, name}.
        s.add("Class.GetClassType", new Service() {
            @Override
            public Object handle(Call call) {
                JsonArray info = new JsonArray();
                for (JsonObject type : call.store().list(TYPES)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", Store.str(type, "id"));
                    item.addProperty("name", Store.str(type, "name"));
                    info.add(item);
                }
                return info;
            }
        });

        // The classes of an exam type (param type), narrowed by the params grade, subject and
        // class (the class type) where given ("0" or missing: any), paged by page. info is a
        // list of {id, m_title, teacher, picture (a full address), price}.
        s.add("Class.GetClassList", new Service() {
            @Override
            public Object handle(Call call) {
                List<JsonObject> found = new ArrayList<JsonObject>();
                for (JsonObject c : call.store().list(CLASSES)) {
                    if (matches(call, c, "type", "type") && matches(call, c, "grade", "grade")
                            && matches(call, c, "subject", "subject") && matches(call, c, "class", "class")) {
                        found.add(c);
                    }
                }
                List<JsonObject> info = new ArrayList<JsonObject>();
                for (JsonObject c : call.page(found)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", Store.str(c, "id"));
                    item.addProperty("m_title", Store.str(c, "m_title"));
                    item.addProperty("teacher", Store.str(c, "teacher"));
                    item.addProperty("picture", call.base() + "/" + Store.str(c, "picture"));
                    item.addProperty("price", Store.str(c, "price"));
                    info.add(item);
                }
                return info;
            }
        });

        // A class: param classid. info: id, m_title, teacher, price, content (HTML).
        s.add("Class.GetClassInfo", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                JsonObject c = call.store().get(CLASSES, call.need("classid", "该班级不存在"));
                if (c == null) {
                    throw new Refused("该班级不存在");
                }
                JsonObject info = new JsonObject();
                for (String key : new String[]{"id", "m_title", "teacher", "price", "content"}) {
                    info.addProperty(key, Store.str(c, key));
                }
                return info;
            }
        });

        // The user's sign-ups (paid sign-up orders), newest first: params uid, page. info is a
        // list of {cdkcode, time (paid, yyyy-MM-dd HH:mm), status ("1" not used yet, "2" used),
        // classes: [{classname, teacher, price}]}.
        s.add("Class.getClassRecord", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                String uid = Store.str(UserServices.user(call), "id");
                List<JsonObject> paid = new ArrayList<JsonObject>();
                for (JsonObject order : call.store().where(ORDERS, "uid", uid)) {
                    if (!Purchases.UNPAID.equals(Store.str(order, "status"))) {
                        paid.add(order);
                    }
                }
                Collections.reverse(paid);
                List<JsonObject> info = new ArrayList<JsonObject>();
                for (JsonObject order : call.page(paid)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("cdkcode", Store.str(order, "cdkcode"));
                    item.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
                            .format(new Date(Long.parseLong(Store.str(order, "paytime")) * 1000)));
                    item.addProperty("status", Store.str(order, "status"));
                    JsonArray classes = new JsonArray();
                    for (String id : Purchases.split(Store.str(order, "items"))) {
                        JsonObject c = call.store().get(CLASSES, id);
                        if (c != null) {
                            JsonObject b = new JsonObject();
                            b.addProperty("classname", Store.str(c, "m_title"));
                            b.addProperty("teacher", Store.str(c, "teacher"));
                            b.addProperty("price", Store.str(c, "price"));
                            classes.add(b);
                        }
                    }
                    item.add("classes", classes);
                    info.add(item);
                }
                return info;
            }
        });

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

    /** Whether the record's key has the value of the param, or the param is missing or "0". */
    private static boolean matches(Call call, JsonObject record, String key, String param) {
        String value = call.param(param);
        return value.length() == 0 || "0".equals(value) || value.equals(Store.str(record, key));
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
