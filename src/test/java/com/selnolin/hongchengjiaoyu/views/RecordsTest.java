/*
 * Tests of the practice records page (DoRecord), of 我的题库 leading to it, and of the footprints page
 * (MyFootPrint), all reading records seeded into the fake server store. practice() writes a
 * "questionRecords" entry in the stored shape, and rows() waits until a list shows an exact number
 * of rows. The tests then check row texts, the filter menu, and the intent each row's button or
 * tap starts. A record with finish "2" is complete and has an end time and score, while "1" is
 * still in progress. That field decides whether a row offers 重做 and 查看试卷 or 继续, and whether it
 * appears among the footprints' practices.
 */
package com.selnolin.hongchengjiaoyu.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selnolin.hongchengjiaoyu.R;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The practice records (做题记录) of 我的题库, and how a record reopens its practice. */
public class RecordsTest extends BankTestBase {

    /** A practice record as Question.questionRecord leaves it; answers are {qid, option ids, right}. */
    static JsonObject practice(String itemid, String testid, String zid, String sectionid, String title,
                               String finish, String time, String[] qids, String[]... answers) {
        // Every record belongs to uid "1", the user that loggedIn() logs in.
        JsonObject r = new JsonObject();
        r.addProperty("uid", "1");
        r.addProperty("itemid", itemid);
        r.addProperty("testid", testid);
        r.addProperty("zid", zid);
        r.addProperty("sectionid", sectionid);
        r.addProperty("title", title);
        JsonArray ids = new JsonArray();
        for (String id : qids) {
            ids.add(id);
        }
        r.add("qids", ids);
        JsonArray given = new JsonArray();
        for (String[] a : answers) {
            JsonObject answer = new JsonObject();
            answer.addProperty("qid", a[0]);
            answer.addProperty("answer", a[1]);
            answer.addProperty("right", a[2]);
            // A right answer ("1" in its third field) scores 2 and any other scores 0.
            answer.addProperty("score", "1".equals(a[2]) ? "2" : "0");
            given.add(answer);
        }
        r.add("answers", given);
        r.addProperty("finish", finish);
        r.addProperty("time", time);
        // Only finished records get an end time and a total and objective score of 2. The total
        // does not depend on the answers, and the subjective score is always 0.
        r.addProperty("endtime", "2".equals(finish) ? time : "");
        r.addProperty("totalscore", "2".equals(finish) ? "2" : "0");
        r.addProperty("kg_score", "2".equals(finish) ? "2" : "0");
        r.addProperty("zg_score", "0");
        // Returns the stored object, whose "id" the tests later compare with the "listid" extra.
        return server.store().add("questionRecords", r);
    }

    static ListView rows(Activity screen, int id, final int count) {
        final ListView list = (ListView) screen.findViewById(id);
        waitFor(count + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter may still be null before the first reply. Equality, not "at least",
                // makes a list with extra rows fail too.
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
        return list;
    }

    @Test
    public void recordsAreListedNewestFirstAndReopenTheirAnswersOrTheirPractice() {
        loggedIn();
        // A paid order for item "1" makes 我的题库 list bank 1 with its title and price.
        JsonObject order = new JsonObject(); // bank 1 bought
        order.addProperty("uid", "1");
        order.addProperty("items", "1");
        order.addProperty("status", "1");
        server.store().add("questionOrders", order);
        practice("3", "1", "1", "", "第一章 职业理念", "2", "1504000000",
                new String[]{"1", "2", "3", "4"}, new String[]{"1", "3", "1"});
        // An unfinished lesson record with no title and no answers. Its later time (1504100000
        // against 1504000000) puts it in row 0, newest first.
        JsonObject study = practice("4", "1", "", "1", "", "1", "1504100000", new String[]{"11", "12"});

        MineQBank mine = Robolectric.buildActivity(MineQBank.class).setup().get();
        ListView banks = rows(mine, R.id.lv_tiku, 1);
        assertTrue(texts(banks.getAdapter().getView(0, null, banks)).containsAll(Arrays.asList("综合素质历年真题", "¥19.90")));
        mine.findViewById(R.id.mine_tiku_ll_jilu).performClick();
        DoRecord records = showStarted(DoRecord.class, shadowOf(mine).getNextStartedActivity());

        ListView list = rows(records, R.id.zuoti_jilu_lv_video, 2);
        View lesson = list.getAdapter().getView(0, null, list);
        // The row shows the lesson title 教育观：素质教育 instead of the record's empty title, and offers
        // 继续 because the record is unfinished.
        assertTrue(texts(lesson).containsAll(Arrays.asList("教育观：素质教育", "继续")));
        View chapter = list.getAdapter().getView(1, null, list);
        // The finished chapter row shows its objective score 2 as 客观题：2分, with 重做 and 查看试卷.
        assertTrue(texts(chapter).containsAll(Arrays.asList("第一章 职业理念", "重做", "客观题：2分", "查看试卷")));

        chapter.findViewById(R.id.item_zuoti_check).performClick();
        AnswerActivity answers = showStarted(AnswerActivity.class, shadowOf(records).getNextStartedActivity());
        waitForText(answers, "你的答案：C");
        assertTrue(texts(answers.getWindow().getDecorView()).containsAll(Arrays.asList("(1/4)", "正确答案：C")));

        lesson.findViewById(R.id.item_zuoti_jilu_btn_do).performClick(); // 继续: the same record
        Intent again = waitForStarted(records);
        assertEquals(ExceciseQuestion.class.getName(), again.getComponent().getClassName());
        // "studyid" 1 is the record's "sectionid", and "listid" is the stored id, so 继续 resumes
        // this same record rather than starting a new one.
        assertEquals(1, again.getIntExtra("studyid", -1));
        assertEquals(Integer.parseInt(study.get("id").getAsString()), again.getIntExtra("listid", -1));
    }

    @Test
    public void twoRecordsContinuedAtOnceEachReopenTheirOwnPractice() throws Exception {
        loggedIn();
        exchanged("3", "1");
        JsonObject chapter = practice("3", "1", "1", "", "第一章 职业理念", "1", "1504000000", new String[]{"1", "2"});
        JsonObject study = practice("4", "1", "", "1", "", "1", "1504100000", new String[]{"11", "12"});
        DoRecord records = Robolectric.buildActivity(DoRecord.class).setup().get();
        ListView list = rows(records, R.id.zuoti_jilu_lv_video, 2);

        // Both 继续 taps go out before either reply is handled.
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_zuoti_jilu_btn_do).performClick();
        list.getAdapter().getView(1, null, list).findViewById(R.id.item_zuoti_jilu_btn_do).performClick();
        // The pause lets both replies arrive. The order of the two started intents is not fixed,
        // so each intent is identified by its target class.
        Thread.sleep(1000);
        Intent first = waitForStarted(records);
        Intent second = waitForStarted(records);
        Intent lesson = ExceciseQuestion.class.getName().equals(first.getComponent().getClassName()) ? first : second;
        Intent practice = lesson == first ? second : first;
        assertEquals(ExceciseQuestion.class.getName(), lesson.getComponent().getClassName());
        assertEquals(Integer.parseInt(study.get("id").getAsString()), lesson.getIntExtra("listid", -1));
        assertEquals(MoNiQuestion.class.getName(), practice.getComponent().getClassName());
        assertEquals(Integer.parseInt(chapter.get("id").getAsString()), practice.getIntExtra("listid", -1));
        // "zid" 1 comes from the chapter record's "zid", which MoNiQuestion needs along with the
        // record id.
        assertEquals(1, practice.getIntExtra("zid", -1));
    }

    @Test
    public void recordsAreFilteredByKindAndAPaperIsRedoneFromItsDetails() {
        loggedIn();
        // One past-paper record (itemid 1) and one chapter record (itemid 3); filtering by 历年真题
        // must leave only the paper.
        practice("1", "1", "", "1", "2017年下半年小学《综合素质》真题", "2", "1504000000", new String[]{"6", "7"});
        practice("3", "2", "1", "2", "1.1 教育观", "1", "1504100000", new String[]{"1", "2"});
        DoRecord records = Robolectric.buildActivity(DoRecord.class).setup().get();
        rows(records, R.id.zuoti_jilu_lv_video, 2);

        records.findViewById(R.id.zuoti_jilu_rel_all).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_research_tv1).performClick(); // 历年真题
        // After the choice, the background of the 全部 tab differs both from its own text colour and
        // from the 级别 tab's background, which is how the chosen state is checked.
        int chosen = backgroundColour(records.findViewById(R.id.zuoti_jilu_rel_all));
        assertNotEquals(((TextView) records.findViewById(R.id.zuoti_jilu_tv_all)).getCurrentTextColor(), chosen);
        assertNotEquals(backgroundColour(records.findViewById(R.id.zuoti_jilu_rel_jibie)), chosen);
        ListView list = rows(records, R.id.zuoti_jilu_lv_video, 1);
        View paper = list.getAdapter().getView(0, null, list);
        assertTrue(texts(paper).contains("2017年下半年小学《综合素质》真题"));
        paper.findViewById(R.id.item_zuoti_jilu_btn_do).performClick();
        Intent detail = shadowOf(records).getNextStartedActivity();
        assertEquals(TestPaperDetail.class.getName(), detail.getComponent().getClassName());
        // "mnid" is the record's testid "1" and "question" is its itemid 1; the footprints test
        // below confirms this mapping with 3 and 2.
        assertEquals("1", detail.getStringExtra("mnid"));
        assertEquals(1, detail.getIntExtra("question", -1));

        records.findViewById(R.id.zuoti_jilu_rel_all).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_research_tv2).performClick(); // 模拟试题: none
        // Neither seeded record is a mock paper, so that filter empties the list and shows the
        // toast.
        waitForToast("暂无做题记录");
    }

    @Test
    public void theFootprintsListTheCoursesWatchedThePractisesBeingDoneAndTheLessonsStudied() {
        loggedIn();
        practice("1", "1", "", "1", "2017年下半年小学《综合素质》真题", "2", "1504000000", new String[]{"6", "7"});
        exchanged("3", "1");
        // An unfinished mock paper at time 1504150000, the newest practice, so it is listed first
        // among the footprints' practices.
        practice("2", "3", "", "3", "小学《综合素质》模拟卷（一）", "1", "1504150000", new String[]{"9", "10"});
        JsonObject doing = practice("3", "2", "1", "2", "1.1 教育观", "1", "1504100000", new String[]{"1", "2"});
        JsonObject studied = new JsonObject();
        studied.addProperty("uid", "1");
        studied.addProperty("studyid", "2");
        studied.addProperty("time", "1504200000");
        // A study record for lesson 2, which the third tab lists as 学生观：以人为本 and reopens with "id"
        // "2".
        server.store().add("studyRecords", studied);

        MyFootPrint footprints = Robolectric.buildActivity(MyFootPrint.class).setup().get();
        // The one course row does not come from anything this test adds.
        ListView videos = rows(footprints, R.id.pull_list_video, 1);
        assertTrue(texts(videos.getAdapter().getView(0, null, videos)).contains("教育知识与能力串讲"));
        videos.performItemClick(videos.getAdapter().getView(0, null, videos), 0, 0);
        assertEquals("2", waitForStarted(footprints).getStringExtra("vid"));

        // The finished past paper is left out, so only the two unfinished records are listed.
        ListView practices = rows(footprints, R.id.pull_list_record_test, 2); // only those being done
        assertTrue(texts(practices.getAdapter().getView(0, null, practices)).contains("小学《综合素质》模拟卷（一）"));
        practices.performItemClick(practices.getAdapter().getView(0, null, practices), 0, 0);
        Intent paper = waitForStarted(footprints);
        assertEquals(TestPaperDetail.class.getName(), paper.getComponent().getClassName());
        assertEquals("3", paper.getStringExtra("mnid"));
        assertEquals(2, paper.getIntExtra("question", -1));
        assertTrue(texts(practices.getAdapter().getView(1, null, practices)).contains("1.1 教育观"));
        practices.performItemClick(practices.getAdapter().getView(1, null, practices), 1, 1);
        Intent resumed = waitForStarted(footprints);
        assertEquals(MoNiQuestion.class.getName(), resumed.getComponent().getClassName());
        // "question" 3 is the chapter record's itemid and "listid" its stored id, so tapping
        // resumes that record.
        assertEquals(3, resumed.getIntExtra("question", -1));
        assertEquals(Integer.parseInt(doing.get("id").getAsString()), resumed.getIntExtra("listid", -1));

        ((android.support.v4.view.ViewPager) footprints.findViewById(R.id.id_viewpager)).setCurrentItem(2);
        ListView lessons = rows(footprints, R.id.pull_list_record_learn, 1);
        View lesson = lessons.getAdapter().getView(0, null, lessons);
        assertTrue(texts(lesson).contains("学生观：以人为本"));
        lesson.findViewById(R.id.study_online_btn_jixu).performClick();
        Intent toLesson = waitForStarted(footprints);
        assertEquals(StudyOnlineDetail.class.getName(), toLesson.getComponent().getClassName());
        assertEquals("2", toLesson.getStringExtra("id"));
    }

    @Test
    public void theCoursesWatchedAreStillListedAfterVisitingTheLessonsStudied() {
        loggedIn();
        final MyFootPrint footprints = Robolectric.buildActivity(MyFootPrint.class).setup().get();
        rows(footprints, R.id.pull_list_video, 1);
        android.support.v4.view.ViewPager tabs = (android.support.v4.view.ViewPager) footprints.findViewById(R.id.id_viewpager);
        // Jumping two pages without animation lets the pager drop the courses page, and the wait
        // below confirms its list has gone before returning.
        tabs.setCurrentItem(2, false);
        waitFor("the courses page taken down", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return footprints.findViewById(R.id.pull_list_video) == null;
            }
        });
        // Coming back rebuilds the courses page, whose list must be filled again rather than left
        // empty.
        tabs.setCurrentItem(0, false);
        ListView videos = rows(footprints, R.id.pull_list_video, 1);
        assertTrue(texts(videos.getAdapter().getView(0, null, videos)).contains("教育知识与能力串讲"));
    }

    @Test
    public void aDeletedVideoRecordLeavesTheFootprints() {
        loggedIn();
        JsonObject record = new JsonObject();
        record.addProperty("uid", "1");
        record.addProperty("vid", "1");
        record.addProperty("isfinish", "0");
        record.addProperty("watch_time", "60");
        // The update time is in seconds, as the store's other times are.
        record.addProperty("update_time", String.valueOf(System.currentTimeMillis() / 1000));
        server.store().add("videoRecords", record);
        Activity watched = Robolectric.buildActivity(VideoRecordList.class).setup().get();
        // Two rows: the video record added here plus one the test does not add.
        ListView list = rows(watched, R.id.shipin_jilu_lv_video, 2);
        watched.findViewById(R.id.iv_delete).performClick();
        // Row 1 is chosen for deletion after the delete icon is tapped, and the delete button then
        // removes it.
        list.getAdapter().getView(1, null, list).findViewById(R.id.shipin_jilu_iv).performClick(); // 教育知识与能力串讲
        watched.findViewById(R.id.shipin_jilu_btn_delete).performClick();
        waitForToast("删除成功");

        MyFootPrint footprints = Robolectric.buildActivity(MyFootPrint.class).setup().get();
        ListView videos = rows(footprints, R.id.pull_list_video, 1);
        // Afterwards the footprints list only 综合素质精讲, so the deleted course no longer shows.
        assertTrue(texts(videos.getAdapter().getView(0, null, videos)).contains("综合素质精讲"));
    }
}
