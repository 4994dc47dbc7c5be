/*
 * Stand-in for the app's server (stubs/backend): study online (在线学习) - the lessons of a
 * level's subject, a lesson's page, and what the user has studied (Study.StudyList, StudyDetails,
 * studyRecord, userStudyRecord). A lesson's exercises are the "questions" with its studyid
 * (Study.Exam and Question.questionRecord with typeid 4, in QuestionServices).
 * Lists used:
 *   "studies" (id, tid, gid, sid, title, summarize, content (HTML)): the lessons, in order,
 *   "studyRecords" (uid, studyid, time): the lessons a user has studied, one record each, time
 *     the latest study (seconds, as text).
 * Reads "users" (isvip: a lesson's exercises are for VIP users).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class StudyServices {

    static final String STUDIES = "studies";
    static final String STUDY_RECORDS = "studyRecords";

    private StudyServices() {
    }

    static void register(Services s) {
        // The lessons of a level's subject: params tid, gid, sid, uid (may be missing), page.
        // Each: id, title, summarize, isstudy ("1" once the user has studied it, else "0").
        // Refused when the page is empty.
        s.add("Study.StudyList", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                Store store = call.store();
                List<JsonObject> lessons = lessons(store, call.param("tid"), call.param("gid"), call.param("sid"));
                List<JsonObject> page = call.page(lessons);
                if (page.isEmpty()) {
                    throw new Refused(call.intParam("page", 1) > 1 ? "没有更多了" : "暂无学习内容");
                }
                JsonArray info = new JsonArray();
                for (JsonObject lesson : page) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", Store.str(lesson, "id"));
                    item.addProperty("title", Store.str(lesson, "title"));
                    item.addProperty("summarize", Store.str(lesson, "summarize"));
                    item.addProperty("isstudy",
                            record(store, call.param("uid"), Store.str(lesson, "id")) != null ? "1" : "0");
                    info.add(item);
                }
                return info;
            }
        });

        // The user studied a lesson: params uid, studyid.
        s.add("Study.studyRecord", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                Store store = call.store();
                String uid = Store.str(UserServices.user(call), "id");
                JsonObject lesson = store.get(STUDIES, call.param("studyid"));
                if (lesson == null) {
                    throw new Refused("该知识点不存在");
                }
                JsonObject record = record(store, uid, Store.str(lesson, "id"));
                if (record == null) {
                    record = new JsonObject();
                    record.addProperty("uid", uid);
                    record.addProperty("studyid", Store.str(lesson, "id"));
                    store.add(STUDY_RECORDS, record);
                }
                record.addProperty("time", UserServices.now());
                call.say("学习记录已保存");
                return null;
            }
        });

        // A lesson's page: params studyid, uid (may be empty). info: id, title, summarize,
        // content, nextid (the next lesson of its subject, "" for the last), buy ("1" when the
        // user is a VIP and so may do its exercises, else "0").
        s.add("Study.StudyDetails", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                Store store = call.store();
                JsonObject lesson = store.get(STUDIES, call.param("studyid"));
                if (lesson == null) {
                    throw new Refused("该知识点不存在");
                }
                List<JsonObject> lessons = lessons(store, Store.str(lesson, "tid"), Store.str(lesson, "gid"),
                        Store.str(lesson, "sid"));
                int at = lessons.indexOf(lesson);
                JsonObject user = store.get(UserServices.USERS, call.param("uid"));
                JsonObject info = new JsonObject();
                info.addProperty("id", Store.str(lesson, "id"));
                info.addProperty("title", Store.str(lesson, "title"));
                info.addProperty("summarize", Store.str(lesson, "summarize"));
                info.addProperty("content", Store.str(lesson, "content"));
                info.addProperty("nextid", at + 1 < lessons.size() ? Store.str(lessons.get(at + 1), "id") : "");
                info.addProperty("buy", user != null && "1".equals(Store.str(user, "isvip")) ? "1" : "0");
                return info;
            }
        });

        // The lessons the user has studied of an exam type (param tid) and level (param gid),
        // latest first: params uid, page. Each: studyid, title, summarize. Refused when the page
        // is empty.
        s.add("Study.userStudyRecord", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                Store store = call.store();
                String uid = Store.str(UserServices.user(call), "id");
                List<JsonObject> records = new ArrayList<JsonObject>();
                for (JsonObject r : store.where(STUDY_RECORDS, "uid", uid)) {
                    JsonObject lesson = store.get(STUDIES, Store.str(r, "studyid"));
                    if (lesson != null && (!call.has("tid") || call.param("tid").equals(Store.str(lesson, "tid")))
                            && (!call.has("gid") || call.param("gid").equals(Store.str(lesson, "gid")))) {
                        records.add(r);
                    }
                }
                Collections.sort(records, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return Double.compare(QuestionServices.number(Store.str(b, "time")),
                                QuestionServices.number(Store.str(a, "time")));
                    }
                });
                List<JsonObject> page = call.page(records);
                if (page.isEmpty()) {
                    throw new Refused(call.intParam("page", 1) > 1 ? "没有更多了" : "暂无学习记录");
                }
                JsonArray info = new JsonArray();
                for (JsonObject r : page) {
                    JsonObject lesson = store.get(STUDIES, Store.str(r, "studyid"));
                    JsonObject item = new JsonObject();
                    item.addProperty("studyid", Store.str(lesson, "id"));
                    item.addProperty("title", Store.str(lesson, "title"));
                    item.addProperty("summarize", Store.str(lesson, "summarize"));
                    info.add(item);
                }
                return info;
            }
        });
    }

    /** The lessons of an exam type's level and subject, in order. */
    private static List<JsonObject> lessons(Store store, String tid, String gid, String sid) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject lesson : store.where(STUDIES, "sid", sid)) {
            if (Store.str(lesson, "tid").equals(tid) && Store.str(lesson, "gid").equals(gid)) {
                out.add(lesson);
            }
        }
        return out;
    }

    /** The user's (may be "") record of having studied the lesson, or null. */
    private static JsonObject record(Store store, String uid, String studyid) {
        for (JsonObject r : store.where(STUDY_RECORDS, "uid", uid)) {
            if (uid.length() > 0 && Store.str(r, "studyid").equals(studyid)) {
                return r;
            }
        }
        return null;
    }
}
