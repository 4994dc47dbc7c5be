/*
 * Stand-in for the app's server (stubs/backend): the question bank's practice services - chapter
 * practice, past papers and mock papers, the questions of a practice, and the records of the
 * answers given (Question.SectionList, examList, simulateList, examInfo, questionRecord,
 * Study.Exam).
 *
 * Lists used (the schema other areas read too):
 *   "questionTypes" (id, q_name): 1 单选题, 2 多选题, 3 判断题 are choice types (answered by
 *     option ids); any other type (4 填空题, 5 简答题, ...) is answered with text.
 *   "questionSections" (id, tid, gid, sid, parentid, title, integral): the chapters of chapter
 *     practice (parentid "0"; integral = the credits that open the chapter, "0" free) and their
 *     sections (parentid = the chapter's id). Chapter and section ids share one numbering.
 *   "papers" (id, type ("1" past paper 历年真题, "2" mock paper 模拟试题), tid, gid, sid, aid
 *     (area, "" for all), year, paper_title, total (full score), time (minutes), integral (the
 *     credits that open it, "0" free), limit (how often a user may hand it in, "0" no limit),
 *     desc (HTML)).
 *   "questions" (id, qtype (a questionTypes id), tid, gid, sid, paperid, sectionid, studyid,
 *     score, testquestion (HTML), explanation (HTML), rightanswer (the letters of the right
 *     options, or the answer text), items): a question belongs to a paper (paperid), to a
 *     chapter or section (sectionid), or to a study-online lesson (studyid); the others are "".
 *     items: the options of a choice question, [{id, item (letter), explains (text),
 *     iscorrect ("1"/"0")}]; option ids are unique over all questions.
 *   "questionRecords" (id = the "listid", uid, itemid, testid, zid, sectionid, title, qids,
 *     answers, finish, time, endtime, totalscore, kg_score, zg_score): one practice done by a
 *     user. itemid (the app's "typeid"): 1 past paper, 2 mock paper, 3 chapter practice, 4 study
 *     online, 5 special practice. testid: what the practice was opened with. sectionid: the paper
 *     (1, 2), the section or "" (3), the lesson (4); zid: the chapter (3), else "". qids: the ids
 *     of its questions, in order. answers: [{qid, answer (as sent: option ids "12,15" or text),
 *     right ("1"/"0"), score}], one per question answered (a new answer replaces the old).
 *     finish: "1" doing, "2" handed in. time / endtime: start and hand-in (seconds, as text).
 *     totalscore / kg_score (choice types) / zg_score (the others): the scores of the right
 *     answers, set at hand-in.
 *   "questionExchanges" (uid, type (1 past paper, 2 mock paper, 3 chapter), paperid, integral,
 *     time): what a user opened with credits (Paper.CreditsExchange).
 *   "wrongQuestions" (uid, qid, answer, time): the error book; a wrong (non-empty) answer puts
 *     the question in, or refreshes its answer and time.
 * Reads "users" (isvip, integral), "questionBanks"/"questionOrders" (a bought bank of a paper's
 * type, exam type, level and subject opens the paper) and "collects" (type 3 past, 4 mock paper).
 *
 * Scoring: a choice question is right when the option ids given are exactly its options with
 * iscorrect "1"; a text question when the text, trimmed, equals rightanswer. A right answer
 * scores the question's score, any other 0.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class QuestionServices {

    static final String TYPES = "questionTypes";
    static final String SECTIONS = "questionSections";
    static final String PAPERS = "papers";
    static final String QUESTIONS = "questions";
    static final String RECORDS = "questionRecords";
    static final String EXCHANGES = "questionExchanges";
    static final String WRONG = "wrongQuestions";

    static final String PAST_PAPER = "1";
    static final String MOCK_PAPER = "2";
    static final String CHAPTER = "3";
    static final String STUDY = "4";

    static final String DOING = "1";
    static final String HANDED_IN = "2";
    /** The "finish" of a practice the user has not begun (the screens show 测试). */
    static final String NOT_BEGUN = "3";

    private QuestionServices() {
    }

    static void register(Services s) {
        // The chapters of a level's subject with their sections: params type, grade, subject,
        // uid (may be empty). Each chapter: id, title, integral, exchange (1 when open to the
        // user: free or exchanged), finish, section [{id, title, finish}]; finish is the user's
        // latest record of it: "1" doing, "2" handed in, "3" none.
        s.add("Question.SectionList", new Service() {
            @Override
            public Object handle(Call call) {
                Store store = call.store();
                String uid = call.param("uid");
                JsonArray info = new JsonArray();
                for (JsonObject chapter : store.where(SECTIONS, "parentid", "0")) {
                    if (!Store.str(chapter, "tid").equals(call.param("type"))
                            || !Store.str(chapter, "gid").equals(call.param("grade"))
                            || !Store.str(chapter, "sid").equals(call.param("subject"))) {
                        continue;
                    }
                    String id = Store.str(chapter, "id");
                    JsonObject item = new JsonObject();
                    item.addProperty("id", id);
                    item.addProperty("title", Store.str(chapter, "title"));
                    item.addProperty("integral", Store.str(chapter, "integral"));
                    item.addProperty("exchange", open(store, uid, CHAPTER, chapter) ? 1 : 0);
                    item.addProperty("finish", finish(store, uid, CHAPTER, id));
                    JsonArray sections = new JsonArray();
                    for (JsonObject section : store.where(SECTIONS, "parentid", id)) {
                        JsonObject sec = new JsonObject();
                        sec.addProperty("id", Store.str(section, "id"));
                        sec.addProperty("title", Store.str(section, "title"));
                        sec.addProperty("finish", finish(store, uid, CHAPTER, Store.str(section, "id")));
                        sections.add(sec);
                    }
                    item.add("section", sections);
                    info.add(item);
                }
                return info;
            }
        });

        // The past papers: params type (exam type), grade, subject (may be missing or 0: all),
        // year (may be empty: all), area (may be missing), uid (may be missing), page.
        s.add("Question.examList", new Service() {
            @Override
            public Object handle(Call call) {
                return paperList(call, PAST_PAPER);
            }
        });

        // The mock papers: the same params as Question.examList, without area.
        s.add("Question.simulateList", new Service() {
            @Override
            public Object handle(Call call) {
                return paperList(call, MOCK_PAPER);
            }
        });

        // A paper's details: params id, uid (may be empty). info: id, paper_title, year, type
        // (历年真题/模拟试题), total, time, number (users who did it), integral, islimit ("1" when
        // the user has handed it in as often as its limit allows), state (0 collected, 1 not), desc.
        s.add("Question.examInfo", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                Store store = call.store();
                JsonObject paper = store.get(PAPERS, call.need("id", "试卷不存在"));
                if (paper == null) {
                    throw new Refused("试卷不存在");
                }
                String uid = call.param("uid");
                String id = Store.str(paper, "id");
                String type = Store.str(paper, "type");
                JsonObject info = new JsonObject();
                info.addProperty("id", id);
                info.addProperty("paper_title", Store.str(paper, "paper_title"));
                info.addProperty("year", Store.str(paper, "year"));
                info.addProperty("type", typeName(type));
                info.addProperty("total", Store.str(paper, "total"));
                info.addProperty("time", Store.str(paper, "time"));
                info.addProperty("number", String.valueOf(takers(store, type, id)));
                info.addProperty("integral", Store.str(paper, "integral"));
                info.addProperty("islimit", limitReached(store, uid, paper) ? "1" : "0");
                String collectType = PAST_PAPER.equals(type) ? "3" : "4";
                info.addProperty("state", "1".equals(CollectServices.collected(store, uid, collectType, id)) ? 0 : 1);
                info.addProperty("desc", Store.str(paper, "desc"));
                return info;
            }
        });

        // The questions of a practice: params itemid with sectionid (1, 2: the paper), with zid
        // and sectionid (3: the chapter, or its section when sent) or with studyid (3: a study
        // lesson). info: [{id, q_name, testquestion, explanation, rightanswer, score,
        // items [{id, qid, item, explains, iscorrect}]}]; refused when there are none.
        s.add("Study.Exam", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                Store store = call.store();
                String item = call.param("itemid");
                List<JsonObject> questions;
                if (PAST_PAPER.equals(item) || MOCK_PAPER.equals(item)) {
                    questions = store.where(QUESTIONS, "paperid", call.param("sectionid"));
                } else if (call.has("studyid")) {
                    questions = store.where(QUESTIONS, "studyid", call.param("studyid"));
                } else if (call.has("sectionid")) {
                    questions = store.where(QUESTIONS, "sectionid", call.param("sectionid"));
                } else {
                    questions = chapterQuestions(store, call.param("zid"));
                }
                if (questions.isEmpty()) {
                    throw new Refused("暂无试题");
                }
                JsonArray info = new JsonArray();
                for (JsonObject q : questions) {
                    info.add(view(store, q));
                }
                return info;
            }
        });

        // The record of a practice, in three forms:
        // - params uid, typeid, testid: opens the practice; info {listid}. The user's record of
        //   it still being done is continued, else a new one is begun. Papers need a bought bank,
        //   an exchange or VIP, and refuse once the limit is reached; chapters need an exchange,
        //   VIP or no cost.
        // - params listid, qid, answer: records the answer; info {listid, qid, right, score}.
        // - params listid, finish=2: hands the practice in; info is the result: listid,
        //   paper_title, paper_total, paper_time, totalq, rightq, wrongq, totalscore, kg_score,
        //   zg_score, rightrate ("80%"), usetime ("00:12:05").
        s.add("Question.questionRecord", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                if (!call.has("listid")) {
                    return begin(call);
                }
                JsonObject record = call.store().get(RECORDS, call.param("listid"));
                if (record == null) {
                    throw new Refused("做题记录不存在");
                }
                if (call.has("qid")) {
                    return answer(call, record);
                }
                if (HANDED_IN.equals(call.param("finish"))) {
                    return handIn(call.store(), record);
                }
                throw new Refused("缺少参数");
            }
        });
    }

    /** The papers of one type for Question.examList / simulateList. */
    private static Object paperList(Call call, String type) {
        Store store = call.store();
        String uid = call.param("uid");
        String subject = call.param("subject");
        List<JsonObject> papers = new ArrayList<JsonObject>();
        for (JsonObject p : store.where(PAPERS, "type", type)) {
            if (!Store.str(p, "tid").equals(call.param("type")) || !Store.str(p, "gid").equals(call.param("grade"))) {
                continue;
            }
            if (subject.length() > 0 && !"0".equals(subject) && !Store.str(p, "sid").equals(subject)) {
                continue;
            }
            if (call.has("year") && !Store.str(p, "year").equals(call.param("year"))) {
                continue;
            }
            String aid = Store.str(p, "aid");
            if (call.has("area") && aid.length() > 0 && !aid.equals(call.param("area"))) {
                continue;
            }
            papers.add(p);
        }
        JsonArray info = new JsonArray();
        for (JsonObject p : call.page(papers)) {
            String id = Store.str(p, "id");
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            item.addProperty("paper_title", Store.str(p, "paper_title"));
            item.addProperty("paper_type", typeName(type));
            item.addProperty("number", String.valueOf(takers(store, type, id)));
            item.addProperty("finish", finish(store, uid, type, id));
            info.add(item);
        }
        return info;
    }

    /** Opens a practice (questionRecord with uid, typeid, testid). */
    private static Object begin(Call call) throws Refused {
        Store store = call.store();
        JsonObject user = UserServices.user(call);
        String uid = Store.str(user, "id");
        String item = call.need("typeid", "缺少参数: typeid");
        String testid = call.need("testid", "缺少参数: testid");
        boolean vip = "1".equals(Store.str(user, "isvip"));
        String zid = "";
        String sectionid = testid;
        String title = "";
        if (PAST_PAPER.equals(item) || MOCK_PAPER.equals(item)) {
            JsonObject paper = store.get(PAPERS, testid);
            if (paper == null || !Store.str(paper, "type").equals(item)) {
                throw new Refused("试卷不存在");
            }
            if (!vip && !open(store, uid, item, paper) && !QuestionBankServices.covers(store, uid, paper)) {
                throw new Refused("请先购买题库或兑换试卷");
            }
            if (limitReached(store, uid, paper)) {
                throw new Refused("此题做题次数已用尽");
            }
            title = Store.str(paper, "paper_title");
        } else if (CHAPTER.equals(item)) {
            JsonObject node = store.get(SECTIONS, testid);
            JsonObject chapter = node == null ? null : chapterOf(store, node);
            if (chapter == null) {
                throw new Refused("章节不存在");
            }
            if (!vip && !open(store, uid, CHAPTER, chapter)) {
                throw new Refused("请先兑换该章节");
            }
            zid = Store.str(chapter, "id");
            sectionid = node == chapter ? "" : testid;
            title = Store.str(node, "title");
        }
        for (JsonObject r : store.where(RECORDS, "uid", uid)) {
            if (Store.str(r, "itemid").equals(item) && Store.str(r, "testid").equals(testid)
                    && DOING.equals(Store.str(r, "finish"))) {
                return listid(r);
            }
        }
        JsonArray qids = new JsonArray();
        for (JsonObject q : questionsOf(store, item, zid, sectionid)) {
            qids.add(Store.str(q, "id"));
        }
        JsonObject record = new JsonObject();
        record.addProperty("uid", uid);
        record.addProperty("itemid", item);
        record.addProperty("testid", testid);
        record.addProperty("zid", zid);
        record.addProperty("sectionid", sectionid);
        record.addProperty("title", title);
        record.add("qids", qids);
        record.add("answers", new JsonArray());
        record.addProperty("finish", DOING);
        record.addProperty("time", UserServices.now());
        record.addProperty("endtime", "");
        record.addProperty("totalscore", "0");
        record.addProperty("kg_score", "0");
        record.addProperty("zg_score", "0");
        store.add(RECORDS, record);
        return listid(record);
    }

    private static JsonObject listid(JsonObject record) {
        JsonObject info = new JsonObject();
        info.addProperty("listid", Store.str(record, "id"));
        return info;
    }

    /** Records an answer (questionRecord with listid, qid, answer). */
    private static Object answer(Call call, JsonObject record) throws Refused {
        Store store = call.store();
        JsonObject question = store.get(QUESTIONS, call.param("qid"));
        if (question == null) {
            throw new Refused("题目不存在");
        }
        String qid = Store.str(question, "id");
        String given = call.param("answer");
        boolean right = isRight(store, question, given);
        JsonArray answers = record.getAsJsonArray("answers");
        for (int i = 0; i < answers.size(); i++) {
            if (Store.str(answers.get(i).getAsJsonObject(), "qid").equals(qid)) {
                answers.remove(i);
                break;
            }
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("qid", qid);
        entry.addProperty("answer", given);
        entry.addProperty("right", right ? "1" : "0");
        entry.addProperty("score", right ? Store.str(question, "score") : "0");
        answers.add(entry);
        if (!right && given.trim().length() > 0) {
            String uid = Store.str(record, "uid");
            JsonObject wrong = null;
            for (JsonObject w : store.where(WRONG, "uid", uid)) {
                if (Store.str(w, "qid").equals(qid)) {
                    wrong = w;
                }
            }
            if (wrong == null) {
                wrong = new JsonObject();
                wrong.addProperty("uid", uid);
                wrong.addProperty("qid", qid);
                store.add(WRONG, wrong);
            }
            wrong.addProperty("answer", given);
            wrong.addProperty("time", UserServices.now());
        }
        JsonObject info = new JsonObject();
        info.addProperty("listid", Store.str(record, "id"));
        info.addProperty("qid", qid);
        info.addProperty("right", right ? "1" : "0");
        info.addProperty("score", Store.str(entry, "score"));
        return info;
    }

    /** Hands a practice in and gives its result (questionRecord with listid, finish=2). */
    static JsonObject handIn(Store store, JsonObject record) {
        if (!HANDED_IN.equals(Store.str(record, "finish"))) {
            record.addProperty("finish", HANDED_IN);
            record.addProperty("endtime", UserServices.now());
        }
        int right = 0;
        int wrong = 0;
        double objective = 0;
        double subjective = 0;
        for (JsonElement e : record.getAsJsonArray("answers")) {
            JsonObject a = e.getAsJsonObject();
            JsonObject q = store.get(QUESTIONS, Store.str(a, "qid"));
            if ("1".equals(Store.str(a, "right"))) {
                right++;
                double score = number(Store.str(a, "score"));
                if (q != null && isChoice(Store.str(q, "qtype"))) {
                    objective += score;
                } else {
                    subjective += score;
                }
            } else if (Store.str(a, "answer").trim().length() > 0) {
                wrong++;
            }
        }
        record.addProperty("totalscore", score(objective + subjective));
        record.addProperty("kg_score", score(objective));
        record.addProperty("zg_score", score(subjective));
        JsonArray qids = record.getAsJsonArray("qids");
        int total = qids.size();
        String item = Store.str(record, "itemid");
        JsonObject paper = PAST_PAPER.equals(item) || MOCK_PAPER.equals(item)
                ? store.get(PAPERS, Store.str(record, "sectionid")) : null;
        double full = 0;
        for (JsonElement id : qids) {
            JsonObject q = store.get(QUESTIONS, id.getAsString());
            if (q != null) {
                full += number(Store.str(q, "score"));
            }
        }
        long used = Math.max(0, (long) number(Store.str(record, "endtime")) - (long) number(Store.str(record, "time")));
        JsonObject info = new JsonObject();
        info.addProperty("listid", Store.str(record, "id"));
        info.addProperty("paper_title", Store.str(record, "title"));
        info.addProperty("paper_total", paper != null ? Store.str(paper, "total") : score(full));
        info.addProperty("paper_time", paper != null ? Store.str(paper, "time") : "0");
        info.addProperty("totalq", String.valueOf(total));
        info.addProperty("rightq", String.valueOf(right));
        info.addProperty("wrongq", String.valueOf(wrong));
        info.addProperty("totalscore", Store.str(record, "totalscore"));
        info.addProperty("kg_score", Store.str(record, "kg_score"));
        info.addProperty("zg_score", Store.str(record, "zg_score"));
        info.addProperty("rightrate", (total == 0 ? 0 : Math.round(right * 100.0 / total)) + "%");
        info.addProperty("usetime", String.format("%02d:%02d:%02d", used / 3600, used / 60 % 60, used % 60));
        return info;
    }

    /** Whether the answer (option ids "12,15" for a choice question, else text) is right. */
    static boolean isRight(Store store, JsonObject question, String answer) {
        if (isChoice(Store.str(question, "qtype"))) {
            Set<String> given = new HashSet<String>();
            for (String id : answer.split(",")) {
                if (id.trim().length() > 0) {
                    given.add(id.trim());
                }
            }
            Set<String> correct = new HashSet<String>();
            JsonArray items = question.getAsJsonArray("items");
            if (items != null) {
                for (JsonElement e : items) {
                    if ("1".equals(Store.str(e.getAsJsonObject(), "iscorrect"))) {
                        correct.add(Store.str(e.getAsJsonObject(), "id"));
                    }
                }
            }
            return !correct.isEmpty() && given.equals(correct);
        }
        return answer.trim().length() > 0 && answer.trim().equals(Store.str(question, "rightanswer").trim());
    }

    /** Whether a question type is answered by choosing options (单选题, 多选题, 判断题). */
    static boolean isChoice(String qtype) {
        return Arrays.asList("1", "2", "3").contains(qtype);
    }

    /** A question as the screens read it (ZhangJieTiDada.QStyleData). */
    static JsonObject view(Store store, JsonObject q) {
        String id = Store.str(q, "id");
        JsonObject type = store.get(TYPES, Store.str(q, "qtype"));
        JsonObject v = new JsonObject();
        v.addProperty("id", id);
        v.addProperty("q_name", type == null ? "" : Store.str(type, "q_name"));
        v.addProperty("testquestion", Store.str(q, "testquestion"));
        v.addProperty("explanation", Store.str(q, "explanation"));
        v.addProperty("rightanswer", Store.str(q, "rightanswer"));
        v.addProperty("score", Store.str(q, "score"));
        JsonArray items = new JsonArray();
        if (q.getAsJsonArray("items") != null) {
            for (JsonElement e : q.getAsJsonArray("items")) {
                JsonObject item = e.getAsJsonObject().deepCopy();
                item.addProperty("qid", id);
                items.add(item);
            }
        }
        v.add("items", items);
        return v;
    }

    /** The questions of a practice by its itemid (1-4), in order; none for other kinds. */
    static List<JsonObject> questionsOf(Store store, String item, String zid, String sectionid) {
        if (PAST_PAPER.equals(item) || MOCK_PAPER.equals(item)) {
            return store.where(QUESTIONS, "paperid", sectionid);
        } else if (CHAPTER.equals(item)) {
            return sectionid.length() > 0 ? store.where(QUESTIONS, "sectionid", sectionid) : chapterQuestions(store, zid);
        } else if (STUDY.equals(item)) {
            return store.where(QUESTIONS, "studyid", sectionid);
        }
        return new ArrayList<JsonObject>();
    }

    /** The questions of a chapter: its own and those of its sections. */
    private static List<JsonObject> chapterQuestions(Store store, String zid) {
        Set<String> nodes = new HashSet<String>();
        nodes.add(zid);
        for (JsonObject section : store.where(SECTIONS, "parentid", zid)) {
            nodes.add(Store.str(section, "id"));
        }
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject q : store.list(QUESTIONS)) {
            if (zid.length() > 0 && nodes.contains(Store.str(q, "sectionid"))) {
                out.add(q);
            }
        }
        return out;
    }

    /** The chapter of a questionSections record (itself when it is a chapter), or null. */
    private static JsonObject chapterOf(Store store, JsonObject node) {
        return "0".equals(Store.str(node, "parentid")) ? node : store.get(SECTIONS, Store.str(node, "parentid"));
    }

    /** Whether a chapter or paper costs nothing or the user has exchanged it with credits. */
    static boolean open(Store store, String uid, String type, JsonObject thing) {
        return number(Store.str(thing, "integral")) <= 0 || exchanged(store, uid, type, Store.str(thing, "id"));
    }

    /** Whether the user (may be "") has exchanged that chapter or paper with credits. */
    static boolean exchanged(Store store, String uid, String type, String id) {
        for (JsonObject x : store.where(EXCHANGES, "uid", uid)) {
            if (uid.length() > 0 && Store.str(x, "type").equals(type) && Store.str(x, "paperid").equals(id)) {
                return true;
            }
        }
        return false;
    }

    /** The "finish" of the user's latest record of a practice: "1", "2", or "3" for none. */
    private static String finish(Store store, String uid, String item, String testid) {
        String finish = NOT_BEGUN;
        for (JsonObject r : store.where(RECORDS, "uid", uid)) {
            if (uid.length() > 0 && Store.str(r, "itemid").equals(item) && Store.str(r, "testid").equals(testid)) {
                finish = Store.str(r, "finish");
            }
        }
        return finish;
    }

    /** How many users have records of a paper. */
    private static int takers(Store store, String type, String id) {
        Set<String> users = new HashSet<String>();
        for (JsonObject r : store.where(RECORDS, "sectionid", id)) {
            if (Store.str(r, "itemid").equals(type)) {
                users.add(Store.str(r, "uid"));
            }
        }
        return users.size();
    }

    /** Whether the user (may be "") has handed the paper in as often as its limit allows. */
    private static boolean limitReached(Store store, String uid, JsonObject paper) {
        int limit = (int) number(Store.str(paper, "limit"));
        if (limit <= 0 || uid.length() == 0) {
            return false;
        }
        int done = 0;
        for (JsonObject r : store.where(RECORDS, "uid", uid)) {
            if (Store.str(r, "itemid").equals(Store.str(paper, "type"))
                    && Store.str(r, "sectionid").equals(Store.str(paper, "id"))
                    && HANDED_IN.equals(Store.str(r, "finish"))) {
                done++;
            }
        }
        return done >= limit;
    }

    private static String typeName(String type) {
        return PAST_PAPER.equals(type) ? "历年真题" : "模拟试题";
    }

    static double number(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A score as text: "12" for whole numbers, else "12.5". */
    private static String score(double value) {
        return value == Math.floor(value) ? String.valueOf((long) value) : String.valueOf(value);
    }
}
