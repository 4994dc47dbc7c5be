/*
 * Drives the address screens against the fake server. A new address gets its region through the
 * province, city and area screens. The default is moved, addresses are edited and deleted, and an
 * order picks an address. The region screens are built separately, so the test passes each result
 * back to the screen that started it by hand. row waits until the list's laid-out children match
 * the expected count before any row is touched.
 */
package com.selnolin.hongchengjiaoyu.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selnolin.domain.MineAddressData;
import com.selnolin.domain.TempCityM;
import com.selnolin.hongchengjiaoyu.AppTestBase;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.utils.PreferencesUtils;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

/** The user's addresses (the user centre's 地址): a new one through the region screens, the default, edits, deletion. */
public class MineAddressTest extends AppTestBase {

    /** Waits for the named row of a region list and taps it. */
    private static void tap(final ListView list, final String name) {
        // A one-element array lets the anonymous Callable store the found index. Java does not
        // allow a local int to be assigned from inside it.
        final int[] at = {-1};
        waitFor(name, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Every matching row overwrites the index, so if a name appears twice the last one
                // wins.
                for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
                    if (name.equals(((TempCityM) list.getAdapter().getItem(i)).getName())) {
                        at[0] = i;
                    }
                }
                return at[0] >= 0;
            }
        });
        // A null view is passed: only the position and id reach the click listener.
        list.performItemClick(null, at[0], at[0]);
    }

    /**
     * Waits until the adapter count and the laid-out child count both equal rows, with no layout
     * pending. getChildAt indexes on-screen children, so it returns a current, laid-out row.
     */
    private static View row(final ListView list, final int rows, final int i) {
        waitFor(rows + " addresses", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getCount() == rows && list.getChildCount() == rows
                        && !list.isLayoutRequested();
            }
        });
        return list.getChildAt(i);
    }

    @Test
    public void aNewAddressTakesItsRegionFromTheRegionScreens() {
        loggedIn();
        MineAddress addresses = Robolectric.buildActivity(MineAddress.class).setup().get();
        // Waiting for the single sample address ensures the list has loaded before 新建 is tapped.
        row((ListView) addresses.findViewById(R.id.mine_address_list), 1, 0);
        addresses.findViewById(R.id.mine_address_tv_new).performClick();
        Intent add = shadowOf(addresses).getNextStartedActivity();
        ChangeAddress change = Robolectric.buildActivity(ChangeAddress.class, add).setup().get();

        change.findViewById(R.id.change_address_ll_dizhi).performClick();
        Intent toProvince = shadowOf(change).getNextStartedActivity();
        SelectProvince province = Robolectric.buildActivity(SelectProvince.class, toProvince).setup().get();
        tap((ListView) province.findViewById(R.id.lv_city), "广东省");
        Intent toCity = shadowOf(province).getNextStartedActivity();
        SelectShi city = Robolectric.buildActivity(SelectShi.class, toCity).setup().get();
        tap((ListView) city.findViewById(R.id.select_shi_list), "广州市");
        Intent toArea = shadowOf(city).getNextStartedActivity();
        SelectArea area = Robolectric.buildActivity(SelectArea.class, toArea).setup().get();
        tap((ListView) area.findViewById(R.id.select_shi_list), "越秀区");
        // Each screen hands its choice back to the one that started it.
        shadowOf(city).receiveResult(toArea, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
        shadowOf(province).receiveResult(toCity, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        shadowOf(change).receiveResult(toProvince, shadowOf(province).getResultCode(),
                shadowOf(province).getResultIntent());
        // The region field joins the three names with nothing between them.
        assertEquals("广东省广州市越秀区",
                ((TextView) change.findViewById(R.id.change_address_et_dizhi)).getText().toString());

        ((EditText) change.findViewById(R.id.change_address_et_name)).setText("李老师");
        ((EditText) change.findViewById(R.id.change_address_et_phone)).setText("123");
        ((EditText) change.findViewById(R.id.change_address_et_xiangxi)).setText("北京路1号");
        change.findViewById(R.id.change_address_btn_save).performClick();
        // "123" fails the phone check and nothing is saved. A valid number is then entered and
        // saved.
        waitForToast("手机号格式错误");
        ((EditText) change.findViewById(R.id.change_address_et_phone)).setText("13900139000");
        change.findViewById(R.id.change_address_btn_save).performClick();
        waitForToast("编辑成功");
        // The store gives the new address id 2, after the sample address 1. It is saved with the
        // area name, the street and moren "0".
        JsonObject added = server.store().get("addresses", "2");
        assertEquals("越秀区", Store.str(added, "aname"));
        assertEquals("北京路1号", Store.str(added, "address"));
        assertEquals("0", Store.str(added, "moren"));
    }

    @Test
    public void theDefaultMovesAndAnAddressIsEditedOrDeleted() {
        loggedIn();
        // A copy of address 1 without its id is stored as 王老师, not the default. This leaves two
        // rows, with the copy second.
        JsonObject other = server.store().get("addresses", "1").deepCopy();
        other.remove("id");
        other.addProperty("name", "王老师");
        other.addProperty("moren", "0");
        server.store().add("addresses", other);
        MineAddress addresses = Robolectric.buildActivity(MineAddress.class).setup().get();
        ListView list = (ListView) addresses.findViewById(R.id.mine_address_list);

        // Tapping the default control on row 1 makes address 2 the default and clears the flag on
        // address 1.
        row(list, 2, 1).findViewById(R.id.shouhuo_address_lay_moren).performClick();
        waitFor("the new default", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1".equals(Store.str(server.store().get("addresses", "2"), "moren"));
            }
        });
        assertEquals("0", Store.str(server.store().get("addresses", "1"), "moren"));

        // 编辑 on 王老师, now listed first: a new name.
        final ListView shown = list;
        // After the change the list puts the default first. The test waits for that order before
        // using row 0.
        waitFor("the default first", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "王老师".equals(((MineAddressData.AddressInfo) shown.getAdapter().getItem(0)).getName());
            }
        });
        // Row 0 is now 王老师, so the edit is saved to address 2.
        row(list, 2, 0).findViewById(R.id.shouhuo_dizhi_tv_xiugai).performClick();
        Intent edit = shadowOf(addresses).getNextStartedActivity();
        ChangeAddress change = Robolectric.buildActivity(ChangeAddress.class, edit).setup().get();
        ((EditText) change.findViewById(R.id.change_address_et_name)).setText("王主任");
        change.findViewById(R.id.change_address_btn_save).performClick();
        waitForToast("修改成功");
        assertEquals("王主任", Store.str(server.store().get("addresses", "2"), "name"));

        // Deleting the default leaves the other as the default.
        row(list, 2, 0).findViewById(R.id.shouhuo_dizhi_tv_shanchu).performClick();
        // The delete is confirmed through the latest dialog's cancle button.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancle).performClick();
        waitForToast("设置成功");
        // Address 2 is gone, and the remaining address 1 becomes the default.
        assertNull(server.store().get("addresses", "2"));
        assertEquals("1", Store.str(server.store().get("addresses", "1"), "moren"));
    }

    @Test
    public void anOrderPicksAnAddressAndAnEditThereKeepsItsRegion() {
        loggedIn();
        // The region picked last time, as SelectArea leaves it: 越秀区.
        PreferencesUtils.putString(context(), "selectpid", "1");
        PreferencesUtils.putString(context(), "selectcid", "1");
        PreferencesUtils.putString(context(), "selectaid", "2");
        // With "pay" set to 2, tapping a row hands the address back to the caller.
        Intent intent = new Intent(context(), MineAddress.class).putExtra("pay", 2);
        MineAddress addresses = Robolectric.buildActivity(MineAddress.class, intent).setup().get();
        ListView list = (ListView) addresses.findViewById(R.id.mine_address_list);
        row(list, 1, 0).findViewById(R.id.shouhuo_dizhi_tv_xiugai).performClick();
        ChangeAddress change = Robolectric.buildActivity(ChangeAddress.class,
                shadowOf(addresses).getNextStartedActivity()).setup().get();
        ((EditText) change.findViewById(R.id.change_address_et_name)).setText("李老师");
        change.findViewById(R.id.change_address_btn_save).performClick();
        waitForToast("修改成功");
        assertEquals("李老师", Store.str(server.store().get("addresses", "1"), "name"));
        // The edit keeps the stored area, 天河区, not the one in the preferences.
        assertEquals("天河区", Store.str(server.store().get("addresses", "1"), "aname"));

        // The tap returns RESULT_OK with the address id and one string joining province, city,
        // area and street.
        list.performItemClick(row(list, 1, 0), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(addresses).getResultCode());
        assertEquals("1", shadowOf(addresses).getResultIntent().getStringExtra("addid"));
        assertEquals("广东省广州市天河区中山大道西55号", shadowOf(addresses).getResultIntent().getStringExtra("address"));
    }
}
