/*
 * Drives the teacher-exam news screens against the test server's "news" records. The list takes
 * the user's area from the "tea_aid" preference and shows its news. A tapped row starts
 * TeacherTestInfoDetail, whose content is loaded into a WebView. Another test checks that a
 * reconnect after loading a second page shows page one again. A last test checks that a detail for
 * an unknown id reports the news as gone.
 */
package com.selnolin.hongchengjiaoyu.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.selnolin.hongchengjiaoyu.AppTestBase;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.utils.PreferencesUtils;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Teacher-exam news: the list the home page opens and a news' detail. */
public class TeacherTestInfoTest extends AppTestBase {

    @Test
    public void listsTheNewsOfTheUsersAreaAndOpensOne() {
        loggedIn();
        // The area preference is written before the screen is built so the first load already uses
        // area 1.
        PreferencesUtils.putString(context(), "tea_aid", "1");
        TeacherTestInfo info = Robolectric.buildActivity(TeacherTestInfo.class).setup().get();
        final ListView list = (ListView) info.findViewById(R.id.activity_kaoshinews_list);
        waitFor("the news", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter may still be null before the first load ends, so it is checked
                // before its count.
                return list.getAdapter() != null && list.getAdapter().getCount() == 2;
            }
        });
        assertEquals("天河区2017年教师招聘公告", texts(list.getAdapter().getView(0, null, list)).get(0));
        assertEquals("2017年下半年教师资格考试报名通知", texts(list.getAdapter().getView(1, null, list)).get(0));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent started = waitForStarted(info);
        assertEquals(TeacherTestInfoDetail.class.getName(), started.getComponent().getClassName());
        TeacherTestInfoDetail detail = Robolectric.buildActivity(TeacherTestInfoDetail.class, started).setup().get();
        waitForText(detail, "2017-09-05");
        assertTrue(texts(detail.getWindow().getDecorView()).contains("天河区2017年教师招聘公告"));
        // The body is rendered through loadDataWithBaseURL, so the shadow's last call holds the
        // HTML to search.
        String html = shadowOf((WebView) detail.findViewById(R.id.free_data_detail_tv_content)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("报名截止9月20日"));
    }

    @Test
    public void aReconnectAfterLoadingMoreShowsPageOneOnce() {
        loggedIn();
        PreferencesUtils.putString(context(), "tea_aid", "1");
        TeacherTestInfo info = Robolectric.buildActivity(TeacherTestInfo.class).setup().get();
        final ListView list = (ListView) info.findViewById(R.id.activity_kaoshinews_list);
        waitForText(info, "天河区2017年教师招聘公告");
        // The pull loads more rows first. The news added afterwards therefore appears in no page
        // loaded so far.
        pullUp(info.findViewById(R.id.refresh_view));
        JsonObject news = new JsonObject();
        news.addProperty("id", "9");
        news.addProperty("type", "1");
        news.addProperty("aid", "1");
        news.addProperty("title", "越秀区2017年教师招聘公告");
        news.addProperty("addtime", "2017-09-30");
        server.store().add("news", news);

        // Dropping and restoring the connection triggers a reload. Three rows, with the new news
        // first, means page one replaced the loaded rows instead of being added to them.
        network(false);
        network(true);
        waitFor("page 1 with the new news", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 3
                        && texts(list.getAdapter().getView(0, null, list)).get(0).equals("越秀区2017年教师招聘公告");
            }
        });
    }

    @Test
    public void aNewsThatIsGoneIsReported() {
        // No login is needed here; id "99" matches no stored news.
        TeacherTestInfoDetail detail = Robolectric.buildActivity(TeacherTestInfoDetail.class,
                new Intent(context(), TeacherTestInfoDetail.class).putExtra("infoId", "99")).setup().get();
        waitForToast("该资讯不存在");
    }
}
