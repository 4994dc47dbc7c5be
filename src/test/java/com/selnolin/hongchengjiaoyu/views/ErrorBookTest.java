/*
 * Tests the error book: its list of question types with their rates and error counts, the redo
 * screen, the result and answer screens, and the rules for taking a question out. Each test seeds
 * wrong questions (and, once, a practice record) in the store, then opens ErrorQu through types(),
 * which keeps the screen in the field book so later steps can read the intents it starts. A
 * question leaves the book only when redone right; a wrong redo replaces its stored answer. Later
 * tests cover a double tap, taking back a many-answer choice and an empty book.
 */
package com.selnolin.hongchengjiaoyu.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.share.Params;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The error book (错题集): wrongly answered questions by type, redone until right. */
public class ErrorBookTest extends BankTestBase {

    /** What a wrong answer in a practice leaves in the error book. */
    private static void inBook(String qid, String answer) {
        // The time is fixed, so the rows differ only in question and answer.
        JsonObject wrong = new JsonObject();
        wrong.addProperty("uid", "1");
        wrong.addProperty("qid", qid);
        wrong.addProperty("answer", answer);
        wrong.addProperty("time", "1504000000");
        server.store().add("wrongQuestions", wrong);
    }

    /**
     * Set by each types() call; tests read the intents the latest list started.
     */
    private ErrorQu book;

    /** Shows ErrorQu until it lists that many question types. */
    private ListView types(final int count) {
        // A new ErrorQu is built on every call, so calling again after a redo shows the book as it
        // is now stored.
        book = Robolectric.buildActivity(ErrorQu.class).setup().get();
        final ListView list = (ListView) book.findViewById(R.id.cuotiji_list);
        waitFor(count + " question types", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
        return list;
    }

    /**
     * True while any wrong-question row for that qid is left.
     */
    private static boolean inBook(String qid) {
        return server.store().find("wrongQuestions", "qid", qid) != null;
    }

    @Test
    public void aRightRedoTakesTheQuestionOutOfTheBook() {
        loggedIn();
        inBook("1", "1"); // 单选题, A given, C is right
        inBook("3", "10"); // 判断题, 错误 given
        JsonObject practice = new JsonObject(); // the practice: single choices 1 wrong, 5 right
        practice.addProperty("uid", "1");
        practice.addProperty("itemid", "3");
        practice.add("answers", new JsonArray());
        // Each pair is a qid and the answer given, added to the practice's answer list.
        for (String[] given : new String[][]{{"1", "1"}, {"5", "11"}}) {
            JsonObject answer = new JsonObject();
            answer.addProperty("qid", given[0]);
            answer.addProperty("answer", given[1]);
            practice.getAsJsonArray("answers").add(answer);
        }
        server.store().add("questionRecords", practice);

        // Two types: single choice (qid 1) and true/false (qid 3).
        ListView list = types(2);
        View single = list.getAdapter().getView(0, null, list);
        // 50% comes from the practice record: one of its two single-choice answers is right.
        assertTrue(texts(single).containsAll(Arrays.asList("单项选择题", "50%", "1道错题")));
        single.findViewById(R.id.cuotiji_btn_Do).performClick();
        ErrorQuestion redo = showStarted(ErrorQuestion.class, waitForStarted(book));
        waitForText(redo, "(1/1)");
        choose(redo, 2); // C: sent at once, then handed in

        // Choosing the answer on the only question hands the redo in, which starts the result
        // screen.
        TestResult result = showStarted(TestResult.class, waitForStarted(redo));
        assertTrue(texts(result.getWindow().getDecorView()).containsAll(Arrays.asList(
                "错题集结果", "100%", "正确：1道", "错误：0道", "总题数：1道")));
        // Only the question redone leaves the book; the true/false one stays.
        assertTrue(!inBook("1") && inBook("3"));
        result.findViewById(R.id.test_result_btn_jiexi).performClick();
        ErrorA review = showStarted(ErrorA.class, waitForStarted(result));
        assertTrue(texts(review.getWindow().getDecorView()).containsAll(Arrays.asList("正确答案：C", "你的答案：C")));

        // Reopened, the book lists just the remaining type.
        ListView after = types(1);
        List<String> left = texts(after.getAdapter().getView(0, null, after));
        assertTrue(left.containsAll(Arrays.asList("判断题", "1道错题")));
    }

    @Test
    public void aWrongRedoKeepsItAndItsAnswersShowTheWrongAnswer() {
        loggedIn();
        inBook("5", "12"); // 单选题, B given, A is right
        ListView list = types(1);
        // The look button opens the stored answer for reading, without redoing.
        list.getAdapter().getView(0, null, list).findViewById(R.id.cuotiji_btn_lookjiexi).performClick();
        ErrorLookAnswer look = showStarted(ErrorLookAnswer.class, waitForStarted(book));
        waitForText(look, "你的答案：B");
        assertTrue(texts(look.getWindow().getDecorView()).contains("正确答案：A"));

        list.getAdapter().getView(0, null, list).findViewById(R.id.cuotiji_btn_Do).performClick();
        ErrorQuestion redo = showStarted(ErrorQuestion.class, waitForStarted(book));
        waitForText(redo, "(1/1)");
        // clockAfter idles the main looper each time, so the two readings come after 119 and then
        // 120 minutes in all.
        assertEquals("00:00:59", clockAfter(redo, 119));
        assertEquals("00:00:00", clockAfter(redo, 1));
        choose(redo, 2); // C, wrong again: sent at once, then handed in
        TestResult result = showStarted(TestResult.class, waitForStarted(redo));
        assertTrue(texts(result.getWindow().getDecorView()).containsAll(Arrays.asList("正确：0道", "错误：1道")));
        // The wrong redo keeps the row and replaces its answer, "12" becoming "13".
        assertEquals("13", server.store().find("wrongQuestions", "qid", "5").get("answer").getAsString());
    }

    @Test
    public void aRightAnswerSentWithNextLeavesTheBook() throws Exception {
        loggedIn();
        inBook("2", "5"); // 多选题, A given, A and B are right
        inBook("10", "29"); // 多选题, A given, A, B and C are right
        ListView list = types(1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.cuotiji_btn_Do).performClick();
        ErrorQuestion redo = showStarted(ErrorQuestion.class, waitForStarted(book));
        waitForText(redo, "(1/2)");
        // Both taps stay on the question: a many-answer question waits for 下一题 before anything is
        // sent.
        choose(redo, 0);
        choose(redo, 1); // A and B
        // Tapping while holding the preferences lock keeps the threads the tap starts waiting
        // until the next question is shown, as late threads would.
        tapAheadOfItsThreads(redo.findViewById(R.id.lianxiti_btn_xiayiti)); // 下一题
        waitForText(redo, "(2/2)");
        // Only question 2, answered right, may leave; question 10 was never answered.
        waitFor("the question out of the book", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !inBook("2") && inBook("10");
            }
        });
    }

    /** Opens the redo of the book's only question type, at its first question of two. */
    private ErrorQuestion redoOfTwo() {
        ListView list = types(1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.cuotiji_btn_Do).performClick();
        ErrorQuestion redo = showStarted(ErrorQuestion.class, waitForStarted(book));
        waitForText(redo, "(1/2)");
        return redo;
    }

    @Test
    public void aDoubleTapOnAnAnswerMovesOnByOneQuestion() {
        loggedIn();
        inBook("1", "1");
        inBook("5", "12"); // two 单选题
        ErrorQuestion redo = redoOfTwo();
        choose(redo, 0);
        choose(redo, 0); // again, before the first reply
        // The second tap comes before the first reply; the screen must move on by one question,
        // not two.
        waitForText(redo, "(2/2)");
        // replyHandled waits 300 ms of real time so a late reply would have acted by now, and the
        // count is checked again.
        replyHandled();
        assertTrue(texts(redo.getWindow().getDecorView()).contains("(2/2)"));
    }

    @Test
    public void aManyAnswerChoiceIsTakenBackAfterGoingBackToItsQuestion() {
        loggedIn();
        inBook("2", "5");
        inBook("10", "29"); // two 多选题
        ErrorQuestion redo = redoOfTwo();
        choose(redo, 0);
        // Moving on and back again makes the first question's choice a stored one that a tap must
        // clear.
        redo.findViewById(R.id.lianxiti_btn_xiayiti).performClick();
        waitForText(redo, "(2/2)");
        redo.findViewById(R.id.lianxiti_btn_shangyiti).performClick();
        waitForText(redo, "(1/2)");
        choose(redo, 0); // A taken back
        // After A is taken back, Params.answer's entry under key "0" holds an empty string.
        assertEquals("", Params.answer.get("0").toString());
    }

    @Test
    public void anEmptyBookIsSaid() {
        loggedIn();
        ErrorQu book = Robolectric.buildActivity(ErrorQu.class).setup().get();
        // An empty book shows a toast and makes the 无 view visible.
        waitForToast("暂无错题");
        assertEquals(View.VISIBLE, book.findViewById(R.id.tv_dingdan_wu).getVisibility());
    }
}
