/*
 * Stand-in for the app's server (stubs/backend): the error book (错题集) - the questions a user
 * answered wrongly, by question type, and their redoing (Question.wrongQuestionList,
 * wrongQuestionRedo, wrongQuestionTest, wrongQuestionResult).
 *
 * Reads "questions", "questionTypes" and "questionRecords" (QuestionServices) and the error book
 * "wrongQuestions" (uid, qid, answer, time), which Question.questionRecord fills with wrongly
 * answered questions. Only choice questions (单选题, 多选题, 判断题) are redone here.
 * Lists written:
 *   "wrongQuestions": a right redo takes the question out; a wrong one puts it in (or refreshes
 *     its answer and time).
 *   "wrongRedos" (uid, qid, answer, right ("1"/"0"), time): the latest redo answer of each
 *     question, newest last; a redo's result is read from them.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class ErrorServices {

    static final String REDOS = "wrongRedos";

    private ErrorServices() {
    }

    static void register(Services s) {
        // The user's error book of a level's subject by question type: params uid, type (exam
        // type), grade, subject. info: [{type (the question type id), wrongnum, rate (the share of
        // the type's questions the user answered that are in the book, e.g. "0.5")}], refused when
        // the book has none.
        s.add("Question.wrongQuestionList", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                Store store = call.store();
                String uid = Store.str(UserServices.user(call), "id");
                JsonArray info = new JsonArray();
                for (JsonObject type : store.list(QuestionServices.TYPES)) {
                    String qtype = Store.str(type, "id");
                    if (!QuestionServices.isChoice(qtype)) {
                        continue;
                    }
                    int wrong = book(call, uid, qtype).size();
                    if (wrong == 0) {
                        continue;
                    }
                    int answered = Math.max(wrong, answered(call, uid, qtype));
                    JsonObject item = new JsonObject();
                    item.addProperty("type", qtype);
                    item.addProperty("wrongnum", String.valueOf(wrong));
                    item.addProperty("rate", String.valueOf(Math.round(wrong * 10000.0 / answered) / 10000.0));
                    info.add(item);
                }
                if (info.size() == 0) {
                    throw new Refused("暂无错题");
                }
                return info;
            }
        });

        // The book's questions of a type, to redo or to look at: params uid, type, grade, subject,
        // qtype. info: the questions as Study.Exam gives them, each with items_ids (the wrong
        // answer given, as option letters); refused when there are none.
        s.add("Question.wrongQuestionRedo", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                Store store = call.store();
                String uid = Store.str(UserServices.user(call), "id");
                JsonArray info = new JsonArray();
                for (JsonObject entry : book(call, uid, call.param("qtype"))) {
                    JsonObject q = store.get(QuestionServices.QUESTIONS, Store.str(entry, "qid"));
                    JsonObject item = QuestionServices.view(store, q);
                    item.addProperty("items_ids", RecordServices.shown(q, Store.str(entry, "answer")));
                    info.add(item);
                }
                if (info.size() == 0) {
                    throw new Refused("暂无错题");
                }
                return info;
            }
        });

        // A redo answer: params uid, qid, answer (option ids "12,15"). A right answer takes the
        // question out of the book, a wrong one puts it in. info {qid, right}.
        s.add("Question.wrongQuestionTest", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                Store store = call.store();
                String uid = Store.str(UserServices.user(call), "id");
                JsonObject q = store.get(QuestionServices.QUESTIONS, call.param("qid"));
                if (q == null) {
                    throw new Refused("题目不存在");
                }
                String qid = Store.str(q, "id");
                String answer = call.param("answer");
                boolean right = QuestionServices.isRight(store, q, answer);
                JsonObject entry = null;
                for (JsonObject w : store.where(QuestionServices.WRONG, "uid", uid)) {
                    if (Store.str(w, "qid").equals(qid)) {
                        entry = w;
                    }
                }
                if (right && entry != null) {
                    store.remove(QuestionServices.WRONG, entry);
                } else if (!right && answer.trim().length() > 0) {
                    if (entry == null) {
                        entry = new JsonObject();
                        entry.addProperty("uid", uid);
                        entry.addProperty("qid", qid);
                        store.add(QuestionServices.WRONG, entry);
                    }
                    entry.addProperty("answer", answer);
                    entry.addProperty("time", UserServices.now());
                }
                for (JsonObject r : store.where(REDOS, "uid", uid)) {
                    if (Store.str(r, "qid").equals(qid)) {
                        store.remove(REDOS, r);
                    }
                }
                JsonObject redo = new JsonObject();
                redo.addProperty("uid", uid);
                redo.addProperty("qid", qid);
                redo.addProperty("answer", answer);
                redo.addProperty("right", right ? "1" : "0");
                redo.addProperty("time", UserServices.now());
                store.add(REDOS, redo);
                JsonObject info = new JsonObject();
                info.addProperty("qid", qid);
                info.addProperty("right", right ? "1" : "0");
                return info;
            }
        });

        // The result of a redo: params uid, type, grade, subject, qtype, qnum (how many questions
        // it had). Read from the latest qnum redo answers of that type. info: total, right, wrong
        // (answered, not right), rightrate ("50%").
        s.add("Question.wrongQuestionResult", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                String uid = Store.str(UserServices.user(call), "id");
                List<JsonObject> redos = new ArrayList<JsonObject>();
                for (JsonObject r : call.store().where(REDOS, "uid", uid)) {
                    JsonObject q = call.store().get(QuestionServices.QUESTIONS, Store.str(r, "qid"));
                    if (q != null && matches(call, q, call.param("qtype"))) {
                        redos.add(r);
                    }
                }
                int total = call.intParam("qnum", 0);
                if (total <= 0) {
                    total = redos.size();
                }
                int right = 0;
                int wrong = 0;
                for (JsonObject r : redos.subList(Math.max(0, redos.size() - total), redos.size())) {
                    if ("1".equals(Store.str(r, "right"))) {
                        right++;
                    } else if (Store.str(r, "answer").trim().length() > 0) {
                        wrong++;
                    }
                }
                JsonObject info = new JsonObject();
                info.addProperty("total", String.valueOf(total));
                info.addProperty("right", String.valueOf(right));
                info.addProperty("wrong", String.valueOf(wrong));
                info.addProperty("rightrate", (total == 0 ? 0 : Math.round(right * 100.0 / total)) + "%");
                return info;
            }
        });
    }

    /** The user's book entries of a choice type of the call's exam type, grade and subject, in order. */
    private static List<JsonObject> book(Call call, String uid, String qtype) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject w : call.store().where(QuestionServices.WRONG, "uid", uid)) {
            JsonObject q = call.store().get(QuestionServices.QUESTIONS, Store.str(w, "qid"));
            if (q != null && QuestionServices.isChoice(qtype) && matches(call, q, qtype)) {
                out.add(w);
            }
        }
        return out;
    }

    /** How many questions of the type (of the call's subject) the user has answered anywhere. */
    private static int answered(Call call, String uid, String qtype) {
        Set<String> qids = new HashSet<String>();
        for (JsonObject r : call.store().where(QuestionServices.RECORDS, "uid", uid)) {
            for (JsonElement e : r.getAsJsonArray("answers")) {
                JsonObject a = e.getAsJsonObject();
                if (Store.str(a, "answer").trim().length() > 0) {
                    qids.add(Store.str(a, "qid"));
                }
            }
        }
        for (JsonObject r : call.store().where(REDOS, "uid", uid)) {
            if (Store.str(r, "answer").trim().length() > 0) {
                qids.add(Store.str(r, "qid"));
            }
        }
        int n = 0;
        for (String qid : qids) {
            JsonObject q = call.store().get(QuestionServices.QUESTIONS, qid);
            if (q != null && matches(call, q, qtype)) {
                n++;
            }
        }
        return n;
    }

    /** Whether a question is of the type and of the call's type (exam type), grade and subject. */
    private static boolean matches(Call call, JsonObject q, String qtype) {
        return Store.str(q, "qtype").equals(qtype) && Store.str(q, "tid").equals(call.param("type"))
                && Store.str(q, "gid").equals(call.param("grade")) && Store.str(q, "sid").equals(call.param("subject"));
    }
}
