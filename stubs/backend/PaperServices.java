/*
 * Stand-in for the app's server (stubs/backend): opening a paper or a chapter with credits
 * (Paper.CreditsExchange). Writes "questionExchanges" (see QuestionServices) and takes the
 * credits from the user (CreditServices.give: the "integral" of the "users" record, with a line
 * in the credit history "integralRecords").
 */
package backend;

import com.google.gson.JsonObject;

final class PaperServices {

    private PaperServices() {
    }

    static void register(Services s) {
        // Exchanges credits for a paper or chapter: params uid, type (1 past paper, 2 mock paper,
        // 3 chapter), paperid, c_integral (what the screen showed). The cost is the paper's or
        // chapter's own "integral"; refused when it was exchanged already or the user's credits
        // are short. info: integral (the credits paid), surplus (the credits left).
        s.add("Paper.CreditsExchange", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                Store store = call.store();
                JsonObject user = UserServices.user(call);
                String uid = Store.str(user, "id");
                String type = call.param("type");
                String id = call.need("paperid", "缺少兑换对象");
                JsonObject thing;
                if (QuestionServices.CHAPTER.equals(type)) {
                    thing = store.get(QuestionServices.SECTIONS, id);
                    if (thing != null && !"0".equals(Store.str(thing, "parentid"))) {
                        thing = null;
                    }
                } else {
                    thing = store.get(QuestionServices.PAPERS, id);
                    if (thing != null && !Store.str(thing, "type").equals(type)) {
                        thing = null;
                    }
                }
                if (thing == null) {
                    throw new Refused("兑换的试题不存在");
                }
                if (QuestionServices.exchanged(store, uid, type, id)) {
                    throw new Refused("已兑换过了");
                }
                long cost = Math.round(QuestionServices.number(Store.str(thing, "integral")));
                long credits = Math.round(QuestionServices.number(Store.str(user, "integral")));
                if (credits < cost) {
                    throw new Refused("积分不足");
                }
                CreditServices.give(call, user, "paper_exchange", "兑换试题", (int) -cost, "upload/integral/paper.png");
                JsonObject exchange = new JsonObject();
                exchange.addProperty("uid", uid);
                exchange.addProperty("type", type);
                exchange.addProperty("paperid", id);
                exchange.addProperty("integral", String.valueOf(cost));
                exchange.addProperty("time", UserServices.now());
                store.add(QuestionServices.EXCHANGES, exchange);
                call.say("兑换成功");
                JsonObject info = new JsonObject();
                info.addProperty("integral", String.valueOf(cost));
                info.addProperty("surplus", String.valueOf(credits - cost));
                return info;
            }
        });
    }
}
