/*
 * Tests the free-material list and a material's detail page against the fake server. They cover
 * opening a material from the list, the view counter, collecting, liking and unliking, and the
 * customer-service button. They also cover a material that does not exist and a guest who has only
 * chosen an exam. Detail pages are opened with a "dataId" extra, and like counts are read from
 * tv_number and awaited, because the screen changes them only after the server replies.
 */
package com.selnolin.hongchengjiaoyu.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.helpdeskdemo.activity.LoginActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnolin.hongchengjiaoyu.AppTestBase;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.utils.PreferencesUtils;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

/** Free materials: the list screen and a material's page (like, collect, customer service). */
public class FreeZiLiaoTest extends AppTestBase {

    /**
     * setup() takes the activity through create, start and resume, so the page's loading has begun
     * when this returns.
     */
    private static FreeZiLiaoDetail open(String id) {
        return Robolectric.buildActivity(FreeZiLiaoDetail.class,
                new Intent(context(), FreeZiLiaoDetail.class).putExtra("dataId", id)).setup().get();
    }

    /**
     * Polls the shown like count until it equals the expected text, for example "3" after a like.
     */
    private static void waitForCount(final FreeZiLiaoDetail detail, final String count) {
        waitFor("the like count " + count, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count.equals(((TextView) detail.findViewById(R.id.tv_number)).getText().toString());
            }
        });
    }

    @Test
    public void theListOpensTheTappedMaterial() {
        loggedIn();
        FreeZiLiao screen = Robolectric.buildActivity(FreeZiLiao.class).setup().get();
        PullToRefreshListView frame = (PullToRefreshListView) screen.findViewById(R.id.activity_kaoshinews_list);
        // The pull-to-refresh frame wraps the real ListView, which this test takes as the frame's
        // child at index 1.
        final ListView list = (ListView) frame.getChildAt(1);
        waitFor("the materials", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The sample store holds three free materials. The test waits for all three before
                // tapping.
                return list.getAdapter() != null && list.getAdapter().getCount() == 3;
            }
        });
        // Position 2 is passed as both position and id. The started intent must carry that row's
        // id and title.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Intent started = waitForStarted(screen);
        assertEquals(FreeZiLiaoDetail.class.getName(), started.getComponent().getClassName());
        assertEquals("2", started.getStringExtra("dataId"));
        assertEquals("教育知识与能力高频考点", started.getStringExtra("title"));
    }

    @Test
    public void aMaterialIsShownCountedLikedAndCollected() {
        loggedIn();
        FreeZiLiaoDetail detail = open("1");
        waitForCount(detail, "2");
        assertEquals("2017-09-02", ((TextView) detail.findViewById(R.id.free_data_detail_tv_time)).getText().toString());
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.free_data_detail_tv_content))
                .getLastLoadDataWithBaseURL().data.contains("素质教育观"));
        // Opening the page counts a view, so the stored view counter reads 36 afterwards.
        assertEquals("36", Store.str(server.store().get("freepapers", "1"), "view"));

        detail.findViewById(R.id.ll_zixun_shoucang).performClick();
        waitForToast("收藏成功");
        // Collecting adds one collects record of type "6" whose sid is the material's id.
        assertEquals(1, server.store().where("collects", "type", "6").size());
        assertEquals("1", Store.str(server.store().where("collects", "type", "6").get(0), "sid"));

        // A first tap likes the material: the count goes to 3 and the icon changes. A second tap
        // takes the count back to 2, so the button toggles.
        detail.findViewById(R.id.ll_dianzan).performClick();
        waitForCount(detail, "3");
        waitForToast("点赞成功");
        assertEquals(R.drawable.dianzan, shadowOf(((ImageView) detail.findViewById(R.id.iv_zantu)).getDrawable()).getCreatedFromResId());
        detail.findViewById(R.id.ll_dianzan).performClick();
        waitForCount(detail, "2");

        detail.findViewById(R.id.ll_kufu).performClick();
        Intent service = waitForStarted(detail);
        // For a logged-in user, customer service opens the helpdesk LoginActivity.
        assertEquals(LoginActivity.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void aGoneMaterialIsReportedAndAGuestCannotLike() {
        // Id 99 is not in the store, so the page reports the material as missing.
        open("99");
        waitForToast("该资料不存在");

        // Only an exam id is set and there is no login: the page is opened as a guest.
        PreferencesUtils.putString(context(), "tid", "1");
        FreeZiLiaoDetail detail = open("1");
        waitForCount(detail, "2");
        detail.findViewById(R.id.ll_dianzan).performClick();
        // A guest's like shows no toast to wait for, so the test waits for the progress dialog to
        // close. Then it checks that neither the count nor the stored likes changed.
        waitFor("the like's reply", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        assertEquals("2", ((TextView) detail.findViewById(R.id.tv_number)).getText().toString());
        assertEquals(2, server.store().where("freepaperLikes", "nid", "1").size());
        detail.findViewById(R.id.ll_kufu).performClick();
        // A guest's customer-service tap goes to the app's own Login screen.
        assertEquals(Login.class.getName(), waitForStarted(detail).getComponent().getClassName());
    }
}
