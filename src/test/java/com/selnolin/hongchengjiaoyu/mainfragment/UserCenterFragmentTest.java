/*
 * Exercises MainActivity's fourth tab, the user centre, under Robolectric against the server and
 * store from AppTestBase. Each test opens the tab through openUserCentre() or its own controller
 * and waits for the rank text, which shows that the user's data has reached the screen. The tests
 * check the credits, rank and labels, the entries and the activities they start, signing in,
 * sharing, and the exam type chosen in ChooseType. They also check that, with no login, the gated
 * entries and the sign-in button lead to Login. Store.str reads fields from the server's records,
 * so a test can compare the screen with what the server saved.
 */
package com.selnolin.hongchengjiaoyu.mainfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selnolin.hongchengjiaoyu.AppTestBase;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.views.ChooseType;
import com.selnolin.hongchengjiaoyu.views.Login;
import com.selnolin.hongchengjiaoyu.views.MainActivity;
import com.selnolin.hongchengjiaoyu.views.MessageCenter;
import com.selnolin.hongchengjiaoyu.views.MineBaoBanRecord;
import com.selnolin.hongchengjiaoyu.views.MineIntegral;
import com.selnolin.hongchengjiaoyu.views.MineShouCang;
import com.selnolin.hongchengjiaoyu.views.MyRanking;
import com.selnolin.hongchengjiaoyu.views.QianDaoActivity;
import com.selnolin.hongchengjiaoyu.views.QueryHongPeng;
import com.selnolin.hongchengjiaoyu.views.ShareCodeActivity;
import com.selnolin.hongchengjiaoyu.views.StudyWake;
import com.selnolin.utils.PreferencesUtils;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Store;

/** The user centre: MainActivity's fourth tab. */
public class UserCenterFragmentTest extends AppTestBase {

    /**
     * Builds MainActivity and taps the user-centre radio button. The tab's data is still loading
     * when this returns, so callers wait for its text.
     */
    private Activity openUserCentre() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_menu_my).performClick();
        return main;
    }

    @Test
    public void showsTheUsersCreditsRankAndLabelsAndOpensItsEntries() {
        loggedIn();
        Activity main = openUserCentre();
        // The rank text is awaited first because it appears only once the user's reply has been
        // shown.
        waitForText(main, "第4名");
        waitForText(main, "零基础");
        waitForTexts(main.findViewById(R.id.ll_jifen), "120");
        waitForTexts(main.findViewById(R.id.fragment_center_user_lay_qiandao), "0天");

        // Pairs each entry's view id with the activity it should start, and the loop checks them
        // one by one.
        Object[][] entries = {
                {R.id.ll_qiandaoyouli, QianDaoActivity.class},
                {R.id.ll_jifen, MineIntegral.class},
                {R.id.ll_shoucang, MineShouCang.class},
                {R.id.fragment_center_user_lay_paihang, MyRanking.class},
                {R.id.fragment_center_user_lay_fenxiao, ShareCodeActivity.class},
                {R.id.fragment_center_user_lay_xuexitixing, StudyWake.class},
                {R.id.fragment_center_user_lay_xiaoquchaxun, QueryHongPeng.class},
                {R.id.fragment_center_user_lay_test, ChooseType.class},
                {R.id.fragment_center_user_lay_online_baoban, MineBaoBanRecord.class},
                {R.id.fragment_center_user_lay_xiaoxizhongxin, MessageCenter.class},
        };
        for (Object[] entry : entries) {
            // Removes the oldest pending start, so an intent left from an earlier click is not
            // read as this entry's start.
            shadowOf(main).getNextStartedActivity();
            main.findViewById((Integer) entry[0]).performClick();
            Intent started = waitForStarted(main);
            assertEquals(((Class<?>) entry[1]).getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void theSignInButtonSignsInOnceWithTheCreditsOfItsReply() {
        loggedIn();
        Activity main = openUserCentre();
        waitForText(main, "第4名");
        waitForTexts(main.findViewById(R.id.ll_jifen), "120");
        // A successful sign-in is expected to show a toast, put the reply's 5 credits in the
        // credits box and raise the stored total from 120 to 125.
        main.findViewById(R.id.fragment_center_btn_qiandao).performClick();
        waitForToast("签到成功，积分+5");
        waitForTexts(main.findViewById(R.id.ll_jifen), "我的积分：5");
        assertEquals("125", Store.str(server.store().get("users", "1"), "integral"));

        // A second tap on the same day is refused, and the store must still hold exactly one
        // sign-in for user 1.
        main.findViewById(R.id.fragment_center_btn_qiandao).performClick();
        waitForToast("今天已经签到过了");
        assertEquals(1, server.store().where("signs", "uid", "1").size());
    }

    @Test
    public void theExamTypeChosenInChooseTypeIsNamedHereAndOnTheHomePage() {
        loggedIn();
        // Keeps the controller so that MainActivity can be taken through a stop and restart after
        // ChooseType finishes.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Activity main = controller.get();
        main.findViewById(R.id.rb_menu_my).performClick();
        waitForText(main, "第4名");
        main.findViewById(R.id.fragment_center_user_lay_test).performClick();
        // The intent ChooseType was started with is used to build that activity, so the real
        // extras reach it.
        ChooseType choose = Robolectric.buildActivity(ChooseType.class, waitForStarted(main)).setup().get();
        final ListView types = (ListView) choose.findViewById(R.id.lv_choose_type_exam);
        waitFor("the catalogue", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return types.getAdapter() != null && types.getAdapter().getCount() == 3;
            }
        });
        View row = types.getAdapter().getView(2, null, types);
        // The type name is the first text of the third row, cut at the first space, and is the
        // name both screens are expected to show.
        String type = texts(row).get(0).split(" ")[0];
        types.performItemClick(row, 2, 2);
        assertTrue(choose.isFinishing());

        // Taking MainActivity through stop, restart and resume gives it the chance to pick up the
        // new choice, as after coming back from ChooseType.
        controller.pause().stop().restart().resume();
        assertEquals(type, ((TextView) main.findViewById(R.id.fragment_center_tv_kaoshileixing)).getText().toString());
        assertEquals(type, ((TextView) main.findViewById(R.id.tv_biaoti)).getText().toString());
    }

    @Test
    public void sharingTheAppGivesTheShareCredits() {
        loggedIn();
        Activity main = openUserCentre();
        waitForText(main, "第4名");
        main.findViewById(R.id.fragment_center_user_lay_tuijianapp).performClick();
        // Item 0 of the share dialog is clicked, and a success toast is expected.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitForToast(" 分享成功");
        final JsonObject user = server.store().get("users", "1");
        // Sharing is expected to add 2 credits to the stored 120, making 122. The record is read
        // again on each check, so the wait ends once the server has saved it.
        waitFor("the share credits", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Store.str(user, "integral").equals("122");
            }
        });
    }

    @Test
    public void withoutALoginTheEntriesOpenLogin() {
        // Chosen on the first start (ChooseType), with no login
        PreferencesUtils.putString(context(), "tid", "1");
        PreferencesUtils.putString(context(), "gid", "1");
        Activity main = openUserCentre();
        waitForText(main, "请先登录账号");
        // Each of these three entries needs a login; with none, each tap must start Login.
        for (int id : new int[]{R.id.ll_jifen, R.id.fragment_center_user_lay_online_baoban,
                R.id.fragment_center_user_lay_xiaoxizhongxin}) {
            main.findViewById(id).performClick();
            assertEquals(Login.class.getName(), waitForStarted(main).getComponent().getClassName());
        }
    }

    @Test
    public void withoutALoginTheSignInButtonOpensLogin() {
        PreferencesUtils.putString(context(), "tid", "1");
        PreferencesUtils.putString(context(), "gid", "1");
        Activity main = openUserCentre();
        waitForText(main, "请先登录账号");
        // With no login, the sign-in button opens Login instead of signing in.
        main.findViewById(R.id.fragment_center_btn_qiandao).performClick();
        assertEquals(Login.class.getName(), waitForStarted(main).getComponent().getClassName());
    }

    /**
     * Waits until the texts gathered from view include text as a whole item, so a longer label
     * that only contains text does not count.
     */
    private static void waitForTexts(final View view, final String text) {
        waitFor(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(view).contains(text);
            }
        });
    }
}
