/*
 * Stand-in for the app's server (stubs/backend): the services of the question banks that are
 * bought (Question.questionList, Question.questionInfo, Question.questionOrder, Question.orderPay).
 * A bought bank opens the papers ("papers", see QuestionServices) of its type, exam type, level
 * and subject.
 * Lists used:
 *   "questionBanks" (id, type (1 past papers, 2 mock papers), tid, gid, sid, title, teacher,
 *     level, price, integral (credits a purchase gives), v_logo, v_desc, label (a list of words)),
 *   "questionOrders" (see Purchases).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Collections;

final class QuestionBankServices {

    static final String BANKS = "questionBanks";
    static final String ORDERS = "questionOrders";

    private QuestionBankServices() {
    }

    static void register(Services s) {
        // The question banks of an exam type's level: params tid, gid, type (1 past papers, 2
        // mock papers). Each: id, title, price, teacher, v_logo, level (a number), amount (how
        // many have bought it), sid.
        s.add("Question.questionList", new Service() {
            @Override
            public Object handle(Call call) {
                JsonArray info = new JsonArray();
                for (JsonObject bank : call.store().list(BANKS)) {
                    if (!Store.str(bank, "tid").equals(call.param("tid")) || !Store.str(bank, "gid").equals(call.param("gid"))
                            || !Store.str(bank, "type").equals(call.param("type"))) {
                        continue;
                    }
                    String id = Store.str(bank, "id");
                    JsonObject item = new JsonObject();
                    item.addProperty("id", id);
                    item.addProperty("title", Store.str(bank, "title"));
                    item.addProperty("price", Store.str(bank, "price"));
                    item.addProperty("teacher", Store.str(bank, "teacher"));
                    item.addProperty("v_logo", Store.str(bank, "v_logo"));
                    item.addProperty("level", (int) QuestionServices.number(Store.str(bank, "level")));
                    item.addProperty("amount", String.valueOf(Purchases.buyers(call.store().list(ORDERS), id)));
                    item.addProperty("sid", Store.str(bank, "sid"));
                    info.add(item);
                }
                return info;
            }
        });

        // A question bank's introduction: params id, uid (may be empty). info is the bank with
        // image (its picture), buy ("1" when this user has bought it, else "0") and amount (how
        // many have bought it).
        s.add("Question.questionInfo", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                JsonObject bank = call.store().get(BANKS, call.need("id", "该题库不存在"));
                if (bank == null) {
                    throw new Refused("该题库不存在");
                }
                String id = Store.str(bank, "id");
                JsonObject info = bank.deepCopy();
                info.addProperty("image", Store.str(bank, "v_logo"));
                info.addProperty("buy", bought(call.store(), call.param("uid"), id) ? "1" : "0");
                info.addProperty("amount", String.valueOf(Purchases.buyers(call.store().list(ORDERS), id)));
                return info;
            }
        });

        // Orders a question bank: params uid, id. Refused when bought already. info: orderid,
        // amount, integral, tn. The order stays unpaid until Question.orderPay.
        s.add("Question.questionOrder", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                String uid = Store.str(UserServices.user(call), "id");
                JsonObject bank = call.store().get(BANKS, call.need("id", "该题库不存在"));
                if (bank == null) {
                    throw new Refused("该题库不存在");
                }
                if (bought(call.store(), uid, Store.str(bank, "id"))) {
                    throw new Refused("该题库已购买");
                }
                JsonObject order = Purchases.create(call, ORDERS, uid, Collections.singletonList(bank));
                call.say("订单已生成");
                return Purchases.answer(order);
            }
        });

        // The payment service answered paid for a question bank order: params uid, orderid,
        // paytype. The bank counts as bought and the user gets the order's credits.
        // info: orderid, amount, integral, tn.
        s.add("Question.orderPay", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                return Purchases.answer(Purchases.pay(call, ORDERS));
            }
        });
    }

    /** Whether the user (may be "") has paid for the question bank. */
    static boolean bought(Store store, String uid, String id) {
        return Purchases.bought(store.list(ORDERS), uid, id);
    }

    /** Whether the user (may be "") has bought a bank that holds the paper. */
    static boolean covers(Store store, String uid, JsonObject paper) {
        for (JsonObject bank : store.list(BANKS)) {
            if (Store.str(bank, "type").equals(Store.str(paper, "type")) && Store.str(bank, "tid").equals(Store.str(paper, "tid"))
                    && Store.str(bank, "gid").equals(Store.str(paper, "gid")) && Store.str(bank, "sid").equals(Store.str(paper, "sid"))
                    && bought(store, uid, Store.str(bank, "id"))) {
                return true;
            }
        }
        return false;
    }
}
