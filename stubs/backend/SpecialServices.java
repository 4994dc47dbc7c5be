/*
 * Stand-in for the app's server (stubs/backend): special practice (专项练习), the practice of one
 * question type of a level's subject (Question.specialTestQtype, SpecialTestList,
 * specialTestQuestion). Its answers and hand-in go through Question.questionRecord
 * (QuestionServices), so a wrong answer puts the question in the error book there.
 *
 * Reads "questionTypes" and "questions" (QuestionServices). A special practice is a
 * "questionRecords" record with itemid "5" whose testid is the question type; it also holds the
 * choice it was opened with: tid, gid, sid, qtype. Its qids are the questions of that type of the
 * subject (any paper, chapter or lesson), in order, until Question.specialTestQuestion narrows
 * them to the number the user asked for.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class SpecialServices {

    static final String SPECIAL = "5";

    private SpecialServices() {
    }

    static void register(Services s) {
        // The question types a level's subject has questions of: params type (exam type), grade,
        // subject. info: [{id, q_name}]; refused when there are none.
        s.add("Question.specialTestQtype", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                Store store = call.store();
                JsonArray info = new JsonArray();
                for (JsonObject type : store.list(QuestionServices.TYPES)) {
                    String id = Store.str(type, "id");
                    if (!pool(store, call.param("type"), call.param("grade"), call.param("subject"), id).isEmpty()) {
                        JsonObject item = new JsonObject();
                        item.addProperty("id", id);
                        item.addProperty("q_name", Store.str(type, "q_name"));
                        info.add(item);
                    }
                }
                if (info.size() == 0) {
                    throw new Refused("暂无题型");
                }
                return info;
            }
        });

        // Begins a special practice: params uid, type, grade, subject, qtype. Every start is a new
        // practice; info {listid}. Refused when the subject has no questions of the type.
        s.add("Question.SpecialTestList", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                Store store = call.store();
                String uid = Store.str(UserServices.user(call), "id");
                String qtype = call.need("qtype", "请选择题型");
                List<JsonObject> questions = pool(store, call.param("type"), call.param("grade"),
                        call.param("subject"), qtype);
                if (questions.isEmpty()) {
                    throw new Refused("暂无试题");
                }
                JsonObject type = store.get(QuestionServices.TYPES, qtype);
                JsonArray qids = new JsonArray();
                for (JsonObject q : questions) {
                    qids.add(Store.str(q, "id"));
                }
                JsonObject record = new JsonObject();
                record.addProperty("uid", uid);
                record.addProperty("itemid", SPECIAL);
                record.addProperty("testid", qtype);
                record.addProperty("zid", "");
                record.addProperty("sectionid", "");
                record.addProperty("tid", call.param("type"));
                record.addProperty("gid", call.param("grade"));
                record.addProperty("sid", call.param("subject"));
                record.addProperty("qtype", qtype);
                record.addProperty("title", "专项练习（" + (type == null ? "" : Store.str(type, "q_name")) + "）");
                record.add("qids", qids);
                record.add("answers", new JsonArray());
                record.addProperty("finish", QuestionServices.DOING);
                record.addProperty("time", UserServices.now());
                record.addProperty("endtime", "");
                record.addProperty("totalscore", "0");
                record.addProperty("kg_score", "0");
                record.addProperty("zg_score", "0");
                store.add(QuestionServices.RECORDS, record);
                JsonObject info = new JsonObject();
                info.addProperty("listid", Store.str(record, "id"));
                return info;
            }
        });

        // The questions of the user's latest special practice of that choice: params uid, type,
        // grade, subject, qtype, qnum (how many the user asked for). While it is being done, the
        // practice keeps only the first qnum questions. info: the questions as Study.Exam gives
        // them.
        s.add("Question.specialTestQuestion", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                Store store = call.store();
                String uid = Store.str(UserServices.user(call), "id");
                JsonObject record = null;
                for (JsonObject r : store.where(QuestionServices.RECORDS, "uid", uid)) {
                    if (SPECIAL.equals(Store.str(r, "itemid")) && Store.str(r, "tid").equals(call.param("type"))
                            && Store.str(r, "gid").equals(call.param("grade"))
                            && Store.str(r, "sid").equals(call.param("subject"))
                            && Store.str(r, "qtype").equals(call.param("qtype"))) {
                        record = r;
                    }
                }
                if (record == null) {
                    throw new Refused("请先开始专项练习");
                }
                JsonArray qids = record.getAsJsonArray("qids");
                int qnum = call.intParam("qnum", 0);
                if (QuestionServices.DOING.equals(Store.str(record, "finish")) && qnum > 0 && qids.size() > qnum) {
                    JsonArray kept = new JsonArray();
                    for (int i = 0; i < qnum; i++) {
                        kept.add(qids.get(i));
                    }
                    record.add("qids", kept);
                    qids = kept;
                }
                JsonArray info = new JsonArray();
                for (JsonElement id : qids) {
                    JsonObject q = store.get(QuestionServices.QUESTIONS, id.getAsString());
                    if (q != null) {
                        info.add(QuestionServices.view(store, q));
                    }
                }
                if (info.size() == 0) {
                    throw new Refused("暂无试题");
                }
                return info;
            }
        });
    }

    /** The questions of a type (qtype) of an exam type's level and subject, in order. */
    static List<JsonObject> pool(Store store, String tid, String gid, String sid, String qtype) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject q : store.where(QuestionServices.QUESTIONS, "qtype", qtype)) {
            if (Store.str(q, "tid").equals(tid) && Store.str(q, "gid").equals(gid) && Store.str(q, "sid").equals(sid)) {
                out.add(q);
            }
        }
        return out;
    }
}
