/*
 * Exercises MainActivity's first tab under Robolectric, with the server and helpers from
 * AppTestBase. Each test builds the home screen through home(), waits on the list, carousel or
 * text it needs, then clicks a view and reads the intent that was started. list() and
 * carouselDots() block until the data has reached the views, while click() and clickRow() turn a
 * tap into the started intent. The tests cover the carousel, the recommendation lists, the entry
 * tiles, the offline notice, entries that need a login and the first-start city dialog. The city
 * in Params is static, so it is reset after every test.
 */
package com.selnolin.hongchengjiaoyu.mainfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.helpdeskdemo.activity.LoginActivity;
import com.selnolin.hongchengjiaoyu.AppTestBase;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.WuNetActivity;
import com.selnolin.hongchengjiaoyu.views.BookShop;
import com.selnolin.hongchengjiaoyu.views.BookShopDetail;
import com.selnolin.hongchengjiaoyu.views.ChouJiangActivity;
import com.selnolin.hongchengjiaoyu.views.Login;
import com.selnolin.hongchengjiaoyu.views.MainActivity;
import com.selnolin.hongchengjiaoyu.views.QuestionBank;
import com.selnolin.hongchengjiaoyu.views.SelectProvince;
import com.selnolin.hongchengjiaoyu.views.StudyOnline;
import com.selnolin.hongchengjiaoyu.views.TeacherTestInfo;
import com.selnolin.hongchengjiaoyu.views.TestPaperDetail;
import com.selnolin.hongchengjiaoyu.views.VideoCourse;
import com.selnolin.hongchengjiaoyu.views.VideoXQActivity;
import com.selnolin.share.Params;
import com.selnolin.utils.PreferencesUtils;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The home page: MainActivity's first tab (HomeFragment). */
public class HomeFragmentTest extends AppTestBase {

    /**
     * Params.CityName is static and outlives a test; one test sets it to another city, so the
     * default is restored here for every later test.
     */
    @After
    public void defaultCity() {
        Params.CityName = "郑州";
    }

    /**
     * Builds MainActivity through its whole setup and hands it back only if the home tab is the
     * selected one, so each later check runs against the first tab.
     */
    private static Activity home() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(((android.widget.RadioButton) main.findViewById(R.id.rb_menu_home)).isChecked());
        return main;
    }

    /**
     * Waits until the list's adapter is set and holds exactly count rows. A list that settles at
     * another count never meets the condition, so the caller gets no list until the expected rows
     * are there.
     */
    private static ListView list(Activity main, int id, final int count) {
        final ListView list = (ListView) main.findViewById(id);
        waitFor(count + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
        return list;
    }

    /**
     * Taps a view and returns the activity intent that follows the tap.
     */
    private static Intent click(Activity main, View view) {
        // Robolectric's getNextStartedActivity removes the oldest pending start, so one earlier
        // intent cannot be mistaken for the start this click causes.
        shadowOf(main).getNextStartedActivity();
        view.performClick();
        return waitForStarted(main);
    }

    private static Intent clickRow(Activity main, ListView list, int position) {
        shadowOf(main).getNextStartedActivity();
        // The row view is built fresh from the adapter, and the position is also passed as the row
        // id, so the click goes through the list's item-click listener as a real tap would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return waitForStarted(main);
    }

    /** Waits for the three dots of exam type 1's carousel and returns their row. */
    private static LinearLayout carouselDots(Activity main) {
        // The indicator row gains one child per carousel image, so three children mean the three
        // images of exam type 1 have loaded.
        final LinearLayout dots = (LinearLayout) main.findViewById(R.id.ll_fragment_shouye_indicator);
        waitFor("the carousel of exam type 1", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dots.getChildCount() == 3;
            }
        });
        return dots;
    }

    @Test
    public void showsTheCarouselNewsAndRecommendationsAndOpensEachEntry() {
        // Runs with a logged-in user, so the customer-service tile opens the chat login rather
        // than the app's own Login.
        loggedIn();
        Activity main = home();
        carouselDots(main);
        waitForText(main, "2017年下半年教师资格考试报名通知");
        // The title bar shows the name of the chosen exam type.
        assertEquals("教师资格证", ((TextView) main.findViewById(R.id.tv_biaoti)).getText().toString());

        ListView videos = list(main, R.id.shuoye_list_video, 3);
        assertEquals("教育知识与能力串讲", texts(videos.getAdapter().getView(0, null, videos)).get(0));
        // The first recommended video is expected to open its detail page with the video id and a
        // buy flag of 1.
        Intent video = clickRow(main, videos, 0);
        assertEquals(VideoXQActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("2", video.getStringExtra("vid"));
        assertEquals(1, video.getIntExtra("buy", -1));

        ListView books = list(main, R.id.shuoye_list_book, 1);
        Intent book = clickRow(main, books, 0);
        assertEquals(BookShopDetail.class.getName(), book.getComponent().getClassName());
        assertEquals("2", book.getStringExtra("vid"));

        ListView papers = list(main, R.id.shuoye_list_exam, 3);
        // The third paper row is expected to carry its paper id, 3, and its row index, 2, as the
        // question extra.
        Intent paper = clickRow(main, papers, 2);
        assertEquals(TestPaperDetail.class.getName(), paper.getComponent().getClassName());
        assertEquals("3", paper.getStringExtra("mnid"));
        assertEquals(2, paper.getIntExtra("question", -1));

        // Pairs each entry view's id with the activity that tapping it should start, and the loop
        // below checks every pair in turn.
        Object[][] entries = {
                {R.id.shuoye_lay_kejian, VideoCourse.class},
                {R.id.shuoye_lay_onlinexuexi, StudyOnline.class},
                {R.id.shuoye_lay_hongpengtiku, QuestionBank.class},
                {R.id.shuoye_lay_bookshop, BookShop.class},
                {R.id.shuoye_lay_jiaoshikaoshi, TeacherTestInfo.class},
                {R.id.shuoye_iv_kefu, LoginActivity.class},
        };
        for (Object[] entry : entries) {
            Intent started = click(main, main.findViewById((Integer) entry[0]));
            assertEquals(((Class<?>) entry[1]).getName(), started.getComponent().getClassName());
        }

        ViewPager carousel = (ViewPager) main.findViewById(R.id.vp_fragment_shouye_lunbo);
        // The pager is moved to item 2 before the lookup, so the view with tag 4 can be found
        // among the pages the pager holds.
        carousel.setCurrentItem(2);
        Intent lottery = click(main, carousel.findViewWithTag(4));
        assertEquals(ChouJiangActivity.class.getName(), lottery.getComponent().getClassName());
        // The lottery link is expected to be built from the server's base URL with id=1 and uid=1
        // in its query.
        assertEquals(server.baseUrl() + "/choujiang.html?id=1&uid=1", lottery.getStringExtra("link"));
    }

    @Test
    public void theCarouselStartsMidwaySoItCanBeSwipedBackFromTheFirstImage() {
        loggedIn();
        Activity main = home();
        LinearLayout dots = carouselDots(main);
        ViewPager carousel = (ViewPager) main.findViewById(R.id.vp_fragment_shouye_lunbo);
        // The pager opens at item 498, far from item 0, so it can be swiped backwards; 498 is 3 ×
        // 166, which fits the first of the three dots being the enabled one.
        assertEquals(498, carousel.getCurrentItem());
        assertTrue(dots.getChildAt(0).isEnabled());
    }

    @Test
    public void offlineTheHomePageSaysSoAndOpensTheNoNetworkPageThenReloadsWhenTheNetworkReturns() {
        loggedIn();
        // The controller is kept so that the screen can be destroyed at the end of the test.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final Activity main = controller.get();
        final ListView videos = list(main, R.id.shuoye_list_video, 3);
        // After the network goes off, the test expects a toast, a visible notice view and a tap
        // that leads to the no-network page instead of the book shop.
        network(false);
        assertTrue(ShadowToast.showedToast("网络已断开请检查网络连接"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_net).getVisibility());
        Intent started = click(main, main.findViewById(R.id.shuoye_lay_bookshop));
        assertEquals(WuNetActivity.class.getName(), started.getComponent().getClassName());

        // Renames video 2 in the server's store before the network returns, so the new title in
        // the first row can only come from a fresh request.
        server.store().get("videos", "2").addProperty("title", "教育知识与能力精讲");
        network(true);
        assertTrue(ShadowToast.showedToast("网络已经连接"));
        assertEquals(View.GONE, main.findViewById(R.id.tv_net).getVisibility());
        waitFor("the recommendations again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(videos.getAdapter().getView(0, null, videos)).contains("教育知识与能力精讲");
            }
        });
        // Once the view is gone, the home page no longer follows the network.
        controller.pause().stop().destroy();
        // Nothing is asserted after this; the step only needs the network change not to fail once
        // the home page is destroyed.
        network(false);
    }

    @Test
    public void entriesThatNeedALoginOpenLoginAndTheMusicIconSaysWhenNothingPlays() {
        // An exam type and group are saved but no user is logged in, so the gated entries must
        // send the user to Login.
        PreferencesUtils.putString(context(), "tid", "1");
        PreferencesUtils.putString(context(), "gid", "1");
        Activity main = home();
        assertEquals(Login.class.getName(), click(main, main.findViewById(R.id.shuoye_lay_onlinexuexi)).getComponent().getClassName());
        assertEquals(Login.class.getName(), click(main, main.findViewById(R.id.shuoye_iv_kefu)).getComponent().getClassName());

        loggedIn();
        // Logged in, the music icon is tapped while nothing plays, and the latest toast is
        // expected to say so.
        main.findViewById(R.id.shuoye_iv_message1).performClick();
        assertEquals("当前无播放内容", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFirstStartOffersTheLocatedCityAndItsAreaChoosesTheNews() {
        loggedIn();
        // The located city is set before the home page starts, so the first-start dialog offers
        // that city.
        Params.CityName = "广州";
        final Activity main = home();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("广州"));
        // The area of the located city is expected to be saved as tea_aid "1" before the dialog is
        // confirmed.
        waitFor("the located area as the news area", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1".equals(PreferencesUtils.getString(context(), "tea_aid"));
            }
        });
        dialog.getWindow().getDecorView().findViewById(R.id.sure).performClick();
        assertEquals("广州", ((TextView) main.findViewById(R.id.index_tv_city)).getText().toString());

        // The first start asks for the news before and after the area is known, and either reply
        // may land last, so the area's news is checked on the next start.
        final Activity again = home();
        // A second start must not raise a new dialog; comparing by reference shows the latest
        // dialog is still the first one.
        assertTrue("the dialog is shown once", ShadowAlertDialog.getLatestAlertDialog() == dialog);
        waitForText(again, "天河区2017年教师招聘公告");
        waitFor("the news of that area only", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The carousel is expected to hold only the news of the chosen area, not that of
                // another area.
                return !texts(again.findViewById(R.id.shuoye_loopViewPager)).contains("岳麓区2017年教师招聘公告");
            }
        });
        Intent pick = click(again, again.findViewById(R.id.shuoye_ll_city));
        assertEquals(SelectProvince.class.getName(), pick.getComponent().getClassName());
        // The picker is opened with home=1, the same extra that cancelling the dialog sends.
        assertEquals(1, pick.getIntExtra("home", -1));
    }

    @Test
    public void cancellingTheLocatedCityOpensTheProvincePickerWhoseCityIsShown() {
        loggedIn();
        Activity main = home();
        waitForText(main, "2017年下半年教师资格考试报名通知");
        // Waits for the news first, then presses the dialog's cancel button, which is expected to
        // start the province picker.
        ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView().findViewById(R.id.cancle).performClick();
        Intent pick = waitForStarted(main);
        assertEquals(SelectProvince.class.getName(), pick.getComponent().getClassName());
        assertEquals(1, pick.getIntExtra("home", -1));

        // Feeds the picker's result back with request code 101 and a city extra; the city label is
        // expected to show that city.
        shadowOf(main).receiveResult(pick, 101, new Intent().putExtra("city", "长沙市"));
        assertEquals("长沙市", ((TextView) main.findViewById(R.id.index_tv_city)).getText().toString());
    }
}
