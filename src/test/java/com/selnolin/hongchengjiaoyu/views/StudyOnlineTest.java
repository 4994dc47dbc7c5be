/*
 * Covers online study: StudyOnline lists the lessons of the user's subject, StudyOnlineDetail
 * shows a lesson's page and records it as studied, and ExceciseQuestion runs the lesson's
 * exercises through TestResult and LookAnswer. firstLesson opens lesson 1 as a user would and
 * returns once its page has loaded. Exercises open only for a user with isvip set to "1", which
 * the tests set or leave unset on the server store. The last test picks a subject from a popup and
 * checks the saved preferences.
 */
package com.selnolin.hongchengjiaoyu.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.utils.PreferencesUtils;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Study online (在线学习): the lessons of the user's subject, their pages and exercises. */
public class StudyOnlineTest extends BankTestBase {

    /** Opens the first lesson from StudyOnline as the user does. */
    private static StudyOnlineDetail firstLesson() {
        StudyOnline lessons = Robolectric.buildActivity(StudyOnline.class).setup().get();
        // The lesson list is expected to show two rows before any of them is opened.
        ListView list = RecordsTest.rows(lessons, R.id.study_online_list, 2);
        replyHandled();
        // A list with lessons must not show the empty toast 暂无学习内容.
        assertFalse(ShadowToast.showedToast("暂无学习内容"));
        assertTrue(texts(list.getAdapter().getView(0, null, list)).containsAll(Arrays.asList("01", "教育观：素质教育")));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent started = waitForStarted(lessons);
        // The lesson id is passed as the String "1", not as an int.
        assertEquals("1", started.getStringExtra("id"));
        StudyOnlineDetail lesson = showStarted(StudyOnlineDetail.class, started);
        final ShadowWebView page = shadowOf((WebView) lesson.findViewById(R.id.web_content));
        // The lesson page is loaded through loadDataWithBaseURL after a reply, so the test polls
        // until it holds the lesson's text.
        waitFor("the lesson's page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.getLastLoadDataWithBaseURL() != null
                        && page.getLastLoadDataWithBaseURL().data.contains("素质教育面向全体学生");
            }
        });
        return lesson;
    }

    @Test
    public void aLessonIsStudiedAndItsExercisesAreDoneAndLookedAt() {
        loggedIn();
        // isvip "1" lets the user open exercises; the second test leaves it unset and gets the VIP
        // toast.
        server.store().get("users", "1").addProperty("isvip", "1");
        StudyOnlineDetail lesson = firstLesson();
        // Opening a lesson adds a studyRecords entry for its id.
        waitFor("the lesson recorded as studied", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.store().find("studyRecords", "studyid", "1") != null;
            }
        });

        lesson.findViewById(R.id.study_detail_btn_lianxi).performClick();
        Intent started = waitForStarted(lesson);
        assertEquals(1, started.getIntExtra("studyid", -1));
        ExceciseQuestion exercises = showStarted(ExceciseQuestion.class, started);
        waitForText(exercises, "(1/2)");
        // Choosing an answer sends it and moves on with no 下一题 tap; on the last question it hands
        // the exercise in.
        choose(exercises, 3); // D, right: sent, then the next question
        waitForText(exercises, "判断题");
        choose(exercises, 1); // 错误, right: sent, then handed in

        TestResult result = showStarted(TestResult.class, waitForStarted(exercises));
        // Two of two right gives 100%, with a score of 10.
        assertTrue(texts(result.getWindow().getDecorView()).containsAll(Arrays.asList(
                "10", "100%", "正确：2道", "总题数：2道")));
        assertEquals("2", record(exercises.getIntent().getIntExtra("listid", -1)).get("finish").getAsString());

        result.findViewById(R.id.test_result_btn_jiexi).performClick();
        LookAnswer answers = showStarted(LookAnswer.class, waitForStarted(result));
        waitForText(answers, "正确答案：D");
        assertTrue(texts(answers.getWindow().getDecorView()).contains("你的答案：D"));
    }

    @Test
    public void theNextLessonIsStudiedUntilTheLastAndExercisesAreForVipUsers() {
        loggedIn();
        StudyOnlineDetail lesson = firstLesson();

        lesson.findViewById(R.id.study_detail_btn_lianxi).performClick();
        waitForToast("您还不是全套VIP用户");

        // 学习 moves to the next lesson and records it as studied, and on the last lesson it shows
        // 已经是最后一页.
        lesson.findViewById(R.id.study_detail_btn_xuexi).performClick();
        waitForText(lesson, "学生观：以人为本");
        waitFor("the next lesson recorded as studied", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.store().find("studyRecords", "studyid", "2") != null;
            }
        });
        lesson.findViewById(R.id.study_detail_btn_xuexi).performClick();
        waitForToast("已经是最后一页");
        assertNotNull(server.store().find("studyRecords", "studyid", "1"));
        // The refused exercise created no question record.
        assertEquals(0, server.store().list("questionRecords").size());
    }

    @Test
    public void aSubjectIsPickedFromTheLevelChosenBeforeAndKeepsIt() {
        loggedIn();
        // Level 2 is saved from an earlier visit; its first subject has no lessons, so the first
        // toast is 暂无学习内容.
        PreferencesUtils.putInt(context(), "classgid", 2); // 中学, chosen on an earlier visit
        StudyOnline lessons = Robolectric.buildActivity(StudyOnline.class).setup().get();
        waitForToast("暂无学习内容"); // its first subject has no lessons
        lessons.findViewById(R.id.study_online_rel_kemu).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        final ListView subjects = (ListView) popup.findViewById(R.id.pop_online_baoban_list);
        waitFor("the subjects", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return subjects.getAdapter() != null && subjects.getAdapter().getCount() == 2;
            }
        });
        View row = subjects.getAdapter().getView(1, null, subjects);
        assertEquals(Arrays.asList("教育知识与能力"), texts(row));
        // Picking the second subject stores classsid 4 and keeps classgid at 2.
        subjects.performItemClick(row, 1, 1);
        assertEquals(2, PreferencesUtils.getInt(context(), "classgid"));
        assertEquals(4, PreferencesUtils.getInt(context(), "classsid"));
        waitFor("the lessons of the subject", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A second toast shows that the lessons of the picked subject have been loaded
                // after the pick.
                return ShadowToast.shownToastCount() == 2;
            }
        });
    }
}
