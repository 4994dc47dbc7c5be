/*
 * Tests of the campus list page (QueryHongPeng) and a campus page (QueryHongPengDetail) against
 * the fake server. Before each start the test clears the "cepid" preference, and that value
 * decides which province's campuses load. One test opens a campus and checks its phone, address,
 * map centre and single marker. Another switches province through the result of SelectProvince.
 * The last loads the next page of the list after coming back from a campus.
 */
package com.selnolin.hongchengjiaoyu.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonObject;
import com.selnolin.hongchengjiaoyu.AppTestBase;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.utils.PreferencesUtils;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The campus query (QueryHongPeng) and a campus (QueryHongPengDetail). */
public class QueryHongPengTest extends AppTestBase {

    @Test
    public void listsTheCampusesOfTheProvinceAndShowsOneOnTheMap() {
        loggedIn();
        // With an empty "cepid" the page lists the campuses that include 红成教育洛阳校区; the third test
        // adds its extra campuses under pid "16" to lengthen this same list.
        PreferencesUtils.putString(context(), "cepid", ""); // as the user centre opens it
        Activity page = Robolectric.buildActivity(QueryHongPeng.class).setup().get();
        waitForText(page, "红成教育洛阳校区");
        ListView list = (ListView) page.findViewById(R.id.xiaoqu_query_list);
        // Tapping row 0 starts the campus page with that campus's "schoolId" of "5".
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = waitForStarted(page);
        assertEquals(QueryHongPengDetail.class.getName(), intent.getComponent().getClassName());
        assertEquals("5", intent.getStringExtra("schoolId"));

        // The campus page is built from the captured intent, so it gets exactly the extras the
        // list page sent.
        Activity detail = Robolectric.buildActivity(QueryHongPengDetail.class, intent).setup().get();
        waitForText(detail, "热线电话：0371-66660005");
        waitForText(detail, "学校地址：郑州市金水区花园路66号");
        BaiduMap map = ((MapView) detail.findViewById(R.id.bmapView)).getMap();
        // Coordinates are doubles, so they are compared within 1e-6 rather than exactly.
        assertEquals(34.7806, map.getCenter().latitude, 1e-6);
        assertEquals(113.6816, map.getCenter().longitude, 1e-6);
        // Exactly one overlay, the campus marker, sits at the same point as the map centre.
        assertEquals(1, map.getOverlays().size());
        LatLng marker = ((Marker) map.getOverlays().get(0)).getPosition();
        assertEquals(34.7806, marker.latitude, 1e-6);
        assertEquals(113.6816, marker.longitude, 1e-6);
    }

    @Test
    public void choosingAnotherProvinceListsItsCampuses() {
        loggedIn();
        PreferencesUtils.putString(context(), "cepid", "");
        Activity page = Robolectric.buildActivity(QueryHongPeng.class).setup().get();
        waitForText(page, "红成教育洛阳校区");
        page.findViewById(R.id.xiaoqu_query_lay).performClick();
        Intent pick = waitForStarted(page);
        assertEquals(SelectProvince.class.getName(), pick.getComponent().getClassName());

        // What SelectProvince leaves when 广东省 (id 1) is picked
        PreferencesUtils.putString(context(), "cepid", "1");
        shadowOf(page).receiveResult(pick, 101, new Intent().putExtra("sheng", "广东省"));
        waitForText(page, "红成教育天河校区");
        waitForText(page, "广东省");
    }

    @Test
    public void loadingMoreAfterACampusWasOpenedAddsTheNextPage() {
        loggedIn();
        PreferencesUtils.putString(context(), "cepid", "");
        // Eleven extra campuses in the listed province make the list longer than one page, so
        // there is a next page to load.
        for (int i = 1; i <= 11; i++) {
            JsonObject campus = new JsonObject();
            campus.addProperty("name", "红成教育分校" + i);
            campus.addProperty("pid", "16");
            server.store().add("campuses", campus);
        }
        ActivityController<QueryHongPeng> controller = Robolectric.buildActivity(QueryHongPeng.class).setup();
        QueryHongPeng page = controller.get();
        final ListView list = (ListView) page.findViewById(R.id.xiaoqu_query_list);
        waitForText(page, "红成教育洛阳校区");
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitForStarted(page);
        // Runs the same lifecycle steps as returning from the campus page, because loading more is
        // tested in that state.
        controller.pause().stop().restart().start().resume(); // back from the campus

        // The list scrolls to its last row, and the main looper is idled so the scroll has settled
        // before the pull-up.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        pullUp(page.findViewById(R.id.refresh_view));
        waitFor("the second page after the first", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Exactly 13 rows means the second page was appended to the first, neither
                // replacing it nor adding it twice.
                return list.getAdapter().getCount() == 13;
            }
        });
    }
}
