/*
 * Covers the paper lists (YearTrue for past papers, MoNiTest for mock papers), the TestPaperDetail
 * screen and the timed MoNiQuestion practice, using helpers from BankTestBase. firstPaperOf opens
 * a list screen, taps its only paper and returns the intent that starts the detail screen. The
 * detail's start button refuses while no bought order exists for the bank. Once one exists, it
 * writes a question record and starts the practice. practiceOfFirstPastPaper replaces the
 * practice's "time" extra so the countdown can be tested with short or hour-long limits.
 */
package com.selnolin.hongchengjiaoyu.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selnolin.hongchengjiaoyu.R;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class TestPaperTest extends BankTestBase {

    /** Shows a paper list screen and taps its first paper: the detail screen it starts. */
    private Intent firstPaperOf(Class<? extends BaseActivity> screen) {
        final BaseActivity papers = Robolectric.buildActivity(screen).setup().get();
        final ListView list = (ListView) papers.findViewById(R.id.last_test_list);
        waitFor("the papers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        // The sample data holds exactly one paper per list, so tapping row 0 always opens the
        // expected paper.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return waitForStarted(papers);
    }

    /**
     * A questionOrders record for user 1 with status "1", whose items field is the bank id, is
     * what lets the second tap below start the practice.
     */
    private static void bankBought(String bank) {
        JsonObject order = new JsonObject();
        order.addProperty("uid", "1");
        order.addProperty("items", bank);
        order.addProperty("status", "1");
        server.store().add("questionOrders", order);
    }

    @Test
    public void aPastPaperOfTheNewestYearOpensOnceItsBankIsBought() {
        loggedIn();
        Intent detail = firstPaperOf(YearTrue.class);
        // A past paper's detail intent carries question 1, while a mock paper's carries 2 (checked
        // in the next test).
        assertEquals("1", detail.getStringExtra("mnid"));
        assertEquals(1, detail.getIntExtra("question", -1));
        TestPaperDetail paper = showStarted(TestPaperDetail.class, detail);
        waitForText(paper, "2017年下半年小学《综合素质》真题");
        assertTrue(texts(paper.getWindow().getDecorView()).contains("120分钟"));

        // Without an order, the tap shows an alert containing 确定 and 暂无可做的试题. No questionRecords
        // entry is written.
        paper.findViewById(R.id.shijuan_detail_btn_duihuan).performClick();
        waitFor("the refusal dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains("确定");
            }
        });
        assertTrue(texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("暂无可做的试题"));
        assertEquals(0, server.store().list("questionRecords").size());

        bankBought("1");
        paper.findViewById(R.id.shijuan_detail_btn_duihuan).performClick();
        Intent practice = waitForStarted(paper);
        assertEquals(MoNiQuestion.class.getName(), practice.getComponent().getClassName());
        assertEquals(1, practice.getIntExtra("sectionid", -1));
        assertEquals("120", practice.getStringExtra("time"));
        // The listid extra is the new question record's id, and that record's itemid is bank "1".
        assertEquals("1", record(practice.getIntExtra("listid", -1)).get("itemid").getAsString());
    }

    @Test
    public void aPaperIsCollectedFromItsDetails() {
        loggedIn();
        TestPaperDetail paper = showStarted(TestPaperDetail.class, firstPaperOf(MoNiTest.class));
        assertEquals(2, paper.getIntent().getIntExtra("question", -1));
        waitForText(paper, "小学《综合素质》模拟卷（一）");

        // Collecting writes one collects record with sid "3" and type "4", and the button then
        // reads 取消收藏.
        paper.findViewById(R.id.ll_shouc).performClick();
        waitForText(paper, "取消收藏");
        JsonObject collect = server.store().list("collects").get(0);
        assertEquals("3", collect.get("sid").getAsString());
        assertEquals("4", collect.get("type").getAsString());
    }

    /** Starts the first past paper, bought, and returns its practice's intent with the given minutes. */
    private Intent practiceOfFirstPastPaper(String minutes) {
        loggedIn();
        exchanged("1", "1");
        TestPaperDetail paper = showStarted(TestPaperDetail.class, firstPaperOf(YearTrue.class));
        waitForText(paper, "120分钟");
        paper.findViewById(R.id.shijuan_detail_btn_duihuan).performClick();
        Intent started = waitForStarted(paper);
        // The detail screen passes "120" minutes (see the earlier test). The extra is overwritten
        // after the start so the practice runs with the chosen limit.
        started.putExtra("time", minutes);
        return started;
    }

    @Test
    public void whenTheTimeIsUpThePaperIsHandedInWithTheAnswersGiven() {
        Intent started = practiceOfFirstPastPaper("1"); // a one-minute paper
        MoNiQuestion practice = showStarted(MoNiQuestion.class, started);
        waitForText(practice, "单选题");
        choose(practice, 1); // B, right

        // Advancing the main looper's clock by 61 seconds takes the one-minute countdown past
        // zero. The practice then shows 00:00:00 and hands in on its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        waitForText(practice, "00:00:00");
        Intent result = waitForStarted(practice);
        assertEquals(TestResult.class.getName(), result.getComponent().getClassName());
        // One right answer out of the paper gives a score of 50 against paper_total 100, and the
        // question record's finish becomes "2".
        assertEquals("50", result.getStringExtra("score"));
        assertEquals("100", result.getStringExtra("paper_total"));
        assertEquals("2", record(started.getIntExtra("listid", -1)).get("finish").getAsString());
    }

    @Test
    public void anHourLongPaperStartsItsClockAtFiftyNineMinutes() {
        Intent started = practiceOfFirstPastPaper("60"); // an hour-long paper
        MoNiQuestion practice = showStarted(MoNiQuestion.class, started);
        waitForText(practice, "单选题");
        String clock = ((TextView) practice.findViewById(R.id.lianxiti_daoshi)).getText().toString();
        // A 60-minute limit starts the clock at 00:59:xx, not 01:00:00. The clock text is passed
        // as the failure message so a mismatch shows what was displayed.
        assertTrue(clock, clock.startsWith("00:59:"));
    }

    @Test
    public void leavingJustAfterAPullLoadsNoMorePapers() {
        loggedIn();
        ActivityController<YearTrue> papers = Robolectric.buildActivity(YearTrue.class).setup();
        // Waiting for the first page's single row makes sure the pull happens after the first load
        // has finished.
        waitForRows((ListView) papers.get().findViewById(R.id.last_test_list), 1);
        leaveJustAfterAPull(papers);
    }

    @Test
    public void aReconnectAfterLoadingMoreListsThePastPapersFromPageOne() {
        loggedIn();
        // Ten copies plus the sample paper make 11 past papers, which is one more than fits on the
        // first page of 10. Each copy's id is removed so it does not repeat paper 1's id.
        for (int i = 0; i < 10; i++) { // with the sample's one, two pages of past papers
            JsonObject paper = server.store().get("papers", "1").deepCopy();
            paper.remove("id");
            server.store().add("papers", paper);
        }
        YearTrue papers = Robolectric.buildActivity(YearTrue.class).setup().get();
        final ListView list = (ListView) papers.findViewById(R.id.last_test_list);
        waitForRows(list, 10);
        // Scrolling to the tenth row puts the list at its end, where pulling up loads the eleventh
        // paper.
        scrollToRow(list, 9);
        pullUp(papers.findViewById(R.id.refresh_view));
        waitForRows(list, 11);

        network(false);
        network(true);
        // After the reconnect the list holds 10 rows again, meaning it reloaded from page one and
        // dropped page two.
        waitForRows(list, 10);
    }
}
