/*
 * Stand-in for the app's server (stubs/backend): the user's records - the practices done
 * (Question.getQuestionRecord) with the answers given in one (Question.userListAnswer), the video
 * courses being watched (Videos.videoTask), and the bought question banks of 我的题库
 * (Videos.myquestionList).
 *
 * Reads "questionRecords", "questions", "papers", "questionSections" (QuestionServices),
 * "studies" (StudyServices), "videoRecords" and "videos" (VideoServices), "questionBanks" and
 * "questionOrders" (QuestionBankServices).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class RecordServices {

    private RecordServices() {
    }

    static void register(Services s) {
        // The user's practice records (past papers, mock papers, chapters, study online; itemid
        // 1-4) of an exam type (param type) and level (param grade), newest first: params uid,
        // kind (an itemid; missing or 0 for all), finish (where given: "1" being done, "2" handed
        // in), page. Each: id (the listid), title, test_time, kg_score, zg_score, finish, itemid,
        // sectionid, zid (a number, 0 for none). Refused when the page is empty.
        s.add("Question.getQuestionRecord", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                Store store = call.store();
                String uid = Store.str(UserServices.user(call), "id");
                String kind = call.param("kind");
                List<JsonObject> records = new ArrayList<JsonObject>();
                for (JsonObject r : store.where(QuestionServices.RECORDS, "uid", uid)) {
                    JsonObject of = practiceOf(store, r);
                    if (of == null) {
                        continue;
                    }
                    if (kind.length() > 0 && !"0".equals(kind) && !kind.equals(Store.str(r, "itemid"))) {
                        continue;
                    }
                    if (call.has("finish") && !call.param("finish").equals(Store.str(r, "finish"))) {
                        continue;
                    }
                    if ((call.has("type") && !call.param("type").equals(Store.str(of, "tid")))
                            || (call.has("grade") && !call.param("grade").equals(Store.str(of, "gid")))) {
                        continue;
                    }
                    records.add(r);
                }
                Collections.sort(records, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        int byTime = Long.compare(seconds(b, "time"), seconds(a, "time"));
                        return byTime != 0 ? byTime : Long.compare(seconds(b, "id"), seconds(a, "id"));
                    }
                });
                List<JsonObject> page = call.page(records);
                if (page.isEmpty()) {
                    throw new Refused(call.intParam("page", 1) > 1 ? "没有更多记录了" : "暂无做题记录");
                }
                JsonArray info = new JsonArray();
                for (JsonObject r : page) {
                    String title = Store.str(r, "title");
                    if (title.length() == 0) {
                        title = Store.str(practiceOf(store, r), "title");
                    }
                    JsonObject item = new JsonObject();
                    item.addProperty("id", Store.str(r, "id"));
                    item.addProperty("title", title);
                    item.addProperty("test_time", date(seconds(r, "time")));
                    item.addProperty("kg_score", Store.str(r, "kg_score"));
                    item.addProperty("zg_score", Store.str(r, "zg_score"));
                    item.addProperty("finish", Store.str(r, "finish"));
                    item.addProperty("itemid", Store.str(r, "itemid"));
                    item.addProperty("sectionid", Store.str(r, "sectionid"));
                    item.addProperty("zid", (int) QuestionServices.number(Store.str(r, "zid")));
                    info.add(item);
                }
                return info;
            }
        });

        // The answers given in a practice: param listid. info: one entry per question of the
        // practice, in its order: {qid, items_ids (the answer: option letters for a choice
        // question, else the text; "" when unanswered), right ("1"/"0")}.
        s.add("Question.userListAnswer", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                Store store = call.store();
                JsonObject record = store.get(QuestionServices.RECORDS, call.param("listid"));
                if (record == null) {
                    throw new Refused("做题记录不存在");
                }
                JsonArray info = new JsonArray();
                for (JsonElement id : record.getAsJsonArray("qids")) {
                    String qid = id.getAsString();
                    JsonObject answer = null;
                    for (JsonElement e : record.getAsJsonArray("answers")) {
                        if (Store.str(e.getAsJsonObject(), "qid").equals(qid)) {
                            answer = e.getAsJsonObject();
                        }
                    }
                    JsonObject q = store.get(QuestionServices.QUESTIONS, qid);
                    JsonObject item = new JsonObject();
                    item.addProperty("qid", qid);
                    item.addProperty("items_ids", answer == null || q == null ? "" : shown(q, Store.str(answer, "answer")));
                    item.addProperty("right", answer == null ? "0" : Store.str(answer, "right"));
                    info.add(item);
                }
                return info;
            }
        });

        // The video courses the user is watching (has video records of) of an exam type (param
        // tid) and level (param gid) where given, last played first: params uid, page. Each: id
        // (the record's), vid, title, teacher, level, price, v_logo, buy ("1"/"0"). Refused when
        // the page is empty.
        s.add("Videos.videoTask", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                Store store = call.store();
                String uid = Store.str(UserServices.user(call), "id");
                List<JsonObject> records = new ArrayList<JsonObject>();
                for (JsonObject r : store.where(VideoServices.RECORDS, "uid", uid)) {
                    JsonObject v = store.get(VideoServices.VIDEOS, Store.str(r, "vid"));
                    if (v != null && matches(call, v, "tid") && matches(call, v, "gid")) {
                        records.add(r);
                    }
                }
                Collections.sort(records, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return Long.compare(seconds(b, "update_time"), seconds(a, "update_time"));
                    }
                });
                List<JsonObject> page = call.page(records);
                if (page.isEmpty()) {
                    throw new Refused(call.intParam("page", 1) > 1 ? "没有更多了" : "暂无视频学习记录");
                }
                JsonArray info = new JsonArray();
                for (JsonObject r : page) {
                    JsonObject v = store.get(VideoServices.VIDEOS, Store.str(r, "vid"));
                    JsonObject item = new JsonObject();
                    item.addProperty("id", Store.str(r, "id"));
                    item.addProperty("vid", Store.str(v, "id"));
                    for (String key : new String[]{"title", "teacher", "level", "price", "v_logo"}) {
                        item.addProperty(key, Store.str(v, key));
                    }
                    item.addProperty("buy", VideoServices.bought(store, VideoServices.KIND_VIDEO, uid,
                            Store.str(v, "id")) ? "1" : "0");
                    info.add(item);
                }
                return info;
            }
        });

        // The question banks the user has bought, newest purchase first: param uid. info:
        // [{vid (the bank's id), type, title, price, v_logo}], empty when none (the screen reads
        // info without looking at the code).
        s.add("Videos.myquestionList", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                Store store = call.store();
                String uid = Store.str(UserServices.user(call), "id");
                List<JsonObject> orders = store.list(QuestionBankServices.ORDERS);
                Collections.reverse(orders);
                List<String> seen = new ArrayList<String>();
                JsonArray info = new JsonArray();
                for (JsonObject order : orders) {
                    if (!Store.str(order, "uid").equals(uid) || Purchases.UNPAID.equals(Store.str(order, "status"))) {
                        continue;
                    }
                    for (String id : Purchases.split(Store.str(order, "items"))) {
                        JsonObject bank = store.get(QuestionBankServices.BANKS, id);
                        if (bank != null && !seen.contains(id)) {
                            seen.add(id);
                            JsonObject item = new JsonObject();
                            item.addProperty("vid", id);
                            for (String key : new String[]{"type", "title", "price", "v_logo"}) {
                                item.addProperty(key, Store.str(bank, key));
                            }
                            info.add(item);
                        }
                    }
                }
                return info;
            }
        });
    }

    /**
     * What a practice record was opened on, with its exam type (tid) and level (gid): the paper
     * (itemid 1, 2), the chapter (3), the lesson (4); null when unknown.
     */
    private static JsonObject practiceOf(Store store, JsonObject record) {
        String item = Store.str(record, "itemid");
        if (QuestionServices.PAST_PAPER.equals(item) || QuestionServices.MOCK_PAPER.equals(item)) {
            return store.get(QuestionServices.PAPERS, Store.str(record, "sectionid"));
        } else if (QuestionServices.CHAPTER.equals(item)) {
            return store.get(QuestionServices.SECTIONS, Store.str(record, "zid"));
        } else if (QuestionServices.STUDY.equals(item)) {
            return store.get(StudyServices.STUDIES, Store.str(record, "sectionid"));
        }
        return null;
    }

    /** An answer as the screens show it: a choice question's option letters ("AB"), else the text. */
    static String shown(JsonObject question, String answer) {
        if (!QuestionServices.isChoice(Store.str(question, "qtype"))) {
            return answer;
        }
        List<String> ids = Purchases.split(answer);
        StringBuilder letters = new StringBuilder();
        JsonArray items = question.getAsJsonArray("items");
        if (items != null) {
            for (JsonElement e : items) {
                if (ids.contains(Store.str(e.getAsJsonObject(), "id"))) {
                    letters.append(Store.str(e.getAsJsonObject(), "item"));
                }
            }
        }
        return letters.toString();
    }

    /** Whether the record's key has the value of the param, or the param is missing or "0". */
    private static boolean matches(Call call, JsonObject record, String key) {
        String value = call.param(key);
        return value.length() == 0 || "0".equals(value) || value.equals(Store.str(record, key));
    }

    private static long seconds(JsonObject record, String key) {
        return (long) QuestionServices.number(Store.str(record, key));
    }

    private static String date(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(seconds * 1000));
    }
}
