/*
 * Drives chapter practice end to end: the chapter list in SegmentPractice, the questions in
 * MoNiQuestion, the TestResult screen and the LookAnswer review, checking screen text against the
 * records the test server keeps. openChapterOne is shared by the first two tests. It waits for the
 * chapter list to settle at two groups, opens the first group, and checks the started intent's
 * extras before it shows the practice screen. Each test calls loggedIn, and exchanged or
 * preference writes, before any screen is built, so the screens load with that state. The third
 * test uses loaded to wait until the latest dialog is no longer showing.
 */
package com.selnolin.hongchengjiaoyu.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.utils.PreferencesUtils;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SegmentPracticeTest extends BankTestBase {

    /** Opens chapter 1 (第一章 职业理念) from the chapter list and shows its first question. */
    private MoNiQuestion openChapterOne() {
        // setup() moves the activity through create, start and resume, so the list view exists and
        // the chapter loading has begun.
        final SegmentPractice chapters = Robolectric.buildActivity(SegmentPractice.class).setup().get();
        final ExpandableListView list = (ExpandableListView) chapters.findViewById(R.id.zhangjie_lianxi_lv);
        // Chapters arrive asynchronously, so polling for exactly two groups keeps the test from
        // building a group view from an empty or partly filled adapter.
        waitFor("the chapters", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 2;
            }
        });
        // getGroupView builds a fresh row for group 0 with no view to reuse; clicking that row's
        // button runs the activity's handler just as a tap on the visible row would.
        list.getExpandableListAdapter().getGroupView(0, false, null, list).findViewById(R.id.item_expandg_btn).performClick();
        Intent started = waitForStarted(chapters);
        // Chapter one is opened with question 3 and zid 1, and these extras pick the questions the
        // practice screen loads.
        assertEquals(3, started.getIntExtra("question", -1));
        assertEquals(1, started.getIntExtra("zid", -1));
        final MoNiQuestion practice = showStarted(MoNiQuestion.class, started);
        // Waiting for "单选题" confirms the first question has rendered before callers start choosing
        // answers.
        waitForText(practice, "单选题");
        return practice;
    }

    @Test
    public void chapterPracticeIsScoredFromTheAnswersAndItsAnswersCanBeLookedAt() {
        loggedIn();
        exchanged("3", "1");
        MoNiQuestion practice = openChapterOne();
        // listid names the server record that waitForAnswers and record read back later in the
        // test.
        int listid = practice.getIntent().getIntExtra("listid", -1);
        // "(1/4)" fixes the chapter at four questions, which is also the 总题数 checked on the result
        // screen.
        assertTrue(texts(practice.getWindow().getDecorView()).contains("(1/4)"));

        choose(practice, 2); // C, right
        practice.findViewById(R.id.lianxiti_btn_xiayiti).performClick();
        // The single and multiple choice answers go out only on 下一题, so the test waits until the
        // record holds that many answers before replyHandled. The true/false answer further on
        // goes out on the choice alone.
        waitForAnswers(listid, 1);
        replyHandled();
        waitForText(practice, "多选题");
        choose(practice, 0); // A only: wrong, A and B are right
        practice.findViewById(R.id.lianxiti_btn_xiayiti).performClick();
        waitForAnswers(listid, 2);
        replyHandled();
        waitForText(practice, "判断题");
        choose(practice, 0); // 正确: sent at once, then the next question
        waitForText(practice, "填空题");
        // While the fill-in question is showing, the answer panel stays hidden.
        assertEquals(View.GONE, practice.findViewById(R.id.lianxiti_lay_daan).getVisibility()); // no answers of the last
        waitForAnswers(listid, 3);
        replyHandled();
        ((TextView) practice.findViewById(R.id.zhangjielianxi_ti_et)).setText("主体");
        practice.findViewById(R.id.lianxiti_btn_xiayiti).performClick(); // 交卷

        // Three of four right gives 3 / 4 = 75%, and 6 is the total score the record also stores
        // as totalscore.
        TestResult result = showStarted(TestResult.class, waitForStarted(practice));
        assertTrue(texts(result.getWindow().getDecorView()).containsAll(Arrays.asList(
                "第一章 职业理念", "6", "75%", "正确：3道", "错误：1道", "总题数：4道")));
        JsonObject record = record(listid);
        assertEquals("2", record.get("finish").getAsString());
        assertEquals("6", record.get("totalscore").getAsString());
        // Only the multiple choice question was answered wrongly, so the first wrongQuestions
        // entry holds its qid, "2".
        assertEquals("2", server.store().list("wrongQuestions").get(0).get("qid").getAsString());

        result.findViewById(R.id.test_result_btn_jiexi).performClick();
        LookAnswer answers = showStarted(LookAnswer.class, waitForStarted(result));
        assertTrue(texts(answers.getWindow().getDecorView()).containsAll(Arrays.asList("正确答案：C", "你的答案：C")));

        // Tapping "again" on a handed-in practice starts a new record whose finish is "1", so
        // questionRecords grows from one to two.
        result.findViewById(R.id.test_result_btn_again).performClick(); // a handed-in practice is begun anew
        Intent again = waitForStarted(result);
        assertEquals(MoNiQuestion.class.getName(), again.getComponent().getClassName());
        assertEquals("1", record(again.getIntExtra("listid", -1)).get("finish").getAsString());
        assertEquals(2, server.store().list("questionRecords").size());
    }

    @Test
    public void theAnswerCardListsEachQuestionOnce() {
        loggedIn();
        exchanged("3", "1");
        MoNiQuestion practice = openChapterOne();

        // Opening the answer card twice must not add its rows twice: the adapter still counts 4,
        // and the last row reads "4".
        practice.findViewById(R.id.tv_datika).performClick();
        practice.findViewById(R.id.tv_datika).performClick();

        ListView card = (ListView) practice.findViewById(R.id.gv_datika);
        assertEquals(4, card.getAdapter().getCount());
        assertEquals("4", texts(card.getAdapter().getView(3, null, card)).get(0));
    }

    @Test
    public void pickingOnlyACourseKeepsTheSavedLevel() {
        loggedIn();
        // Saved values stand for an earlier visit; the test checks that picking a course changes
        // zjsid and leaves segclassgid alone.
        PreferencesUtils.putInt(context(), "segclassgid", 2); // 中学, saved on an earlier visit
        PreferencesUtils.putInt(context(), "zjsid", 3);
        SegmentPractice chapters = Robolectric.buildActivity(SegmentPractice.class).setup().get();
        loaded();
        chapters.findViewById(R.id.zhangjie_lianxi_rel_kemu).performClick();

        // The course list lives in the popup the activity just showed, so it is found through the
        // application's latest popup window.
        final ListView courses = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.pop_online_baoban_list);
        waitFor("the courses of 中学", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return courses.getAdapter() != null && courses.getAdapter().getCount() == 2
                        && texts(courses.getAdapter().getView(1, null, courses)).contains("教育知识与能力");
            }
        });
        // Row 1 is the second course of level 2; picking it stores zjsid 4 and keeps segclassgid
        // at 2.
        courses.performItemClick(courses.getAdapter().getView(1, null, courses), 1, 1);
        assertEquals(2, PreferencesUtils.getInt(context(), "segclassgid"));
        assertEquals(4, PreferencesUtils.getInt(context(), "zjsid"));
        loaded();
    }

    /**
     * Dereferences the latest dialog, so a dialog must already have been shown; returns once that
     * dialog is hidden.
     */
    private static void loaded() {
        waitFor("the chapters", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }
}
