/*
 * Covers special practice: SpecialPractice lists the question types of the user's subject, start
 * picks one type and opens SpecialQuestion, and the tests answer, go back or let the time run out,
 * then check TestResult and the server records. typesShown must run first so that start finds the
 * type chips in the grid. Most answers go out on 下一题, and the tests wait until the record holds
 * that many answers before replyHandled.
 */
package com.selnolin.hongchengjiaoyu.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.share.Params;
import com.selnolin.utils.PreferencesUtils;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Special practice (专项练习): the questions of one type of the user's subject. */
public class SpecialPracticeTest extends BankTestBase {

    /** Shows SpecialPractice until the subject's question types are listed. */
    private static SpecialPractice typesShown(final int count) {
        // Types load asynchronously, so the grid is polled until its adapter holds the expected
        // count.
        SpecialPractice choice = Robolectric.buildActivity(SpecialPractice.class).setup().get();
        final GridView types = (GridView) choice.findViewById(R.id.gv_ti_type);
        waitFor(count + " question types", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return types.getAdapter() != null && types.getAdapter().getCount() == count;
            }
        });
        return choice;
    }

    private static SpecialQuestion start(SpecialPractice choice, String type) {
        final GridView types = (GridView) choice.findViewById(R.id.gv_ti_type);
        // getView builds a fresh chip for each position, and every chip whose text contains the
        // type is clicked.
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            View chip = types.getAdapter().getView(i, null, types);
            if (texts(chip).contains(type)) {
                chip.performClick();
            }
        }
        choice.findViewById(R.id.zhuanxiang_btn_kaishi).performClick();
        Intent started = waitForStarted(choice);
        // Five questions are asked for each time; a type with fewer shows all it has, as "(1/3)"
        // for 判断题 and "(1/2)" for 多选题 show.
        assertEquals(5, started.getIntExtra("qnum", -1));
        SpecialQuestion practice = showStarted(SpecialQuestion.class, started);
        waitForText(practice, type);
        return practice;
    }


    @Test
    public void aTypeIsPractisedScoredAndItsWrongAnswersGoToTheErrorBook() {
        loggedIn();
        SpecialQuestion practice = start(typesShown(4), "判断题");
        int listid = practice.getIntent().getIntExtra("listid", -1);
        assertTrue(texts(practice.getWindow().getDecorView()).contains("(1/3)"));

        // Option 0 is 正确 and option 1 is 错误.
        choose(practice, 1); // 学生是发展中的人: 错误 is wrong
        practice.findViewById(R.id.lianxiti_btn_xiayiti).performClick();
        waitForAnswers(listid, 1);
        replyHandled();
        choose(practice, 0); // 平等对待每一位学生: 正确 is right
        practice.findViewById(R.id.lianxiti_btn_xiayiti).performClick();
        waitForAnswers(listid, 2);
        replyHandled();
        choose(practice, 0); // 素质教育就是不要考试: 正确 is wrong
        practice.findViewById(R.id.lianxiti_btn_xiayiti).performClick(); // 交卷

        TestResult result = showStarted(TestResult.class, waitForStarted(practice));
        assertTrue(texts(result.getWindow().getDecorView()).containsAll(Arrays.asList(
                "专项练习（判断题）", "50", "33%", "正确：1道", "错误：2道", "总题数：3道")));
        JsonObject record = record(listid);
        assertEquals("5", record.get("itemid").getAsString());
        assertEquals("2", record.get("finish").getAsString());
        // Two wrong answers leave two wrongQuestions entries, the first with qid "3".
        assertEquals(2, server.store().list("wrongQuestions").size());
        assertEquals("3", server.store().list("wrongQuestions").get(0).get("qid").getAsString());

        result.findViewById(R.id.test_result_btn_jiexi).performClick();
        SpecialAnswer answers = showStarted(SpecialAnswer.class, waitForStarted(result));
        // The first question was answered with option 1, shown as B, while A was right.
        assertTrue(texts(answers.getWindow().getDecorView()).containsAll(Arrays.asList("正确答案：A", "你的答案：B")));
    }

    @Test
    public void anAnswerChosenBeforeTheReplyToTheLastOneComesSkipsNoQuestion() {
        loggedIn();
        SpecialQuestion practice = start(typesShown(4), "判断题");
        int listid = practice.getIntent().getIntExtra("listid", -1);

        choose(practice, 1);
        practice.findViewById(R.id.lianxiti_btn_xiayiti).performClick();
        // The second choice comes before the first answer's reply is handled; once it is, the
        // screen is at "(2/3)", not past it.
        choose(practice, 0); // question 2 answered before question 1's answer is acknowledged
        waitForAnswers(listid, 1);
        replyHandled();
        assertTrue(texts(practice.getWindow().getDecorView()).contains("(2/3)"));
    }

    @Test
    public void aManyAnswerChoiceIsTakenBackAfterGoingBackToItsQuestion() {
        loggedIn();
        SpecialQuestion practice = start(typesShown(4), "多选题");
        final int listid = practice.getIntent().getIntExtra("listid", -1);
        // The first question's id is read from Params.SData before any answer, to find its entry
        // in the record later.
        final String qid = Params.SData.getInfo().get(0).getId();

        choose(practice, 0);
        practice.findViewById(R.id.lianxiti_btn_xiayiti).performClick();
        waitForAnswers(listid, 1);
        replyHandled();
        practice.findViewById(R.id.lianxiti_btn_shangyiti).performClick();
        waitForText(practice, "(1/2)");
        // Choosing A again removes it, so the resent answer for that qid is an empty string.
        choose(practice, 0); // A taken back
        practice.findViewById(R.id.lianxiti_btn_xiayiti).performClick();
        waitFor("question 1 sent again without an answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (JsonElement e : record(listid).getAsJsonArray("answers")) {
                    if (qid.equals(e.getAsJsonObject().get("qid").getAsString())) {
                        return e.getAsJsonObject().get("answer").getAsString().isEmpty();
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void thePractiseKeepsOnlyAsManyQuestionsAsAskedForAndIsHandedInAfterTwoHours() {
        loggedIn();
        // The subject has six single choice questions, but only five are kept: the counter shows
        // "(1/5)" and the record's qids hold five.
        SpecialQuestion practice = start(typesShown(4), "单选题"); // the subject has 6

        assertTrue(texts(practice.getWindow().getDecorView()).contains("(1/5)"));
        assertEquals(5, record(practice.getIntent().getIntExtra("listid", -1)).getAsJsonArray("qids").size());
        // The clock reads 00:00:59 after the first step and 00:00:00 after one more, and reaching
        // zero starts TestResult with no tap.
        assertEquals("00:00:59", clockAfter(practice, 119));
        assertEquals("00:00:00", clockAfter(practice, 1));
        assertEquals(TestResult.class.getName(), waitForStarted(practice).getComponent().getClassName());
    }

    @Test
    public void anAnswerChosenOnTheLastQuestionIsHandedInWhenTheTimeIsUp() {
        loggedIn();
        SpecialQuestion practice = start(typesShown(4), "判断题");
        int listid = practice.getIntent().getIntExtra("listid", -1);
        for (int answered = 1; answered <= 2; answered++) {
            choose(practice, 0);
            practice.findViewById(R.id.lianxiti_btn_xiayiti).performClick();
            waitForAnswers(listid, answered);
            replyHandled();
        }
        // The last answer is chosen but not handed in; when the clock reaches zero it is handed in
        // with the rest.
        choose(practice, 0); // on the last question, and 交卷 is not tapped
        assertEquals("00:00:00", clockAfter(practice, 120));
        assertEquals(TestResult.class.getName(), waitForStarted(practice).getComponent().getClassName());
    }

    @Test
    public void aGuestIsSentToLogInAndALevelWithoutQuestionsHasNoTypes() {
        loggedIn();
        // Level 2 has no questions, so the screen shows 暂无题型 and hides the type area.
        PreferencesUtils.putString(context(), "gid", "2"); // 中学: no questions yet
        SpecialPractice none = Robolectric.buildActivity(SpecialPractice.class).setup().get();
        waitForToast("暂无题型");
        assertEquals(View.GONE, none.findViewById(R.id.zhuanxiang_lay_ti).getVisibility());

        // With an empty id, starting sends the user to Login and creates no question record.
        PreferencesUtils.putString(context(), "id", "");
        none.findViewById(R.id.zhuanxiang_btn_kaishi).performClick();
        assertEquals(Login.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, server.store().list("questionRecords").size());
    }
}
