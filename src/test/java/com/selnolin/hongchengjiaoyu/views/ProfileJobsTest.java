/*
 * Runs the personal information page and the screens it starts for a result: nickname, phone,
 * password, region, campus, school, avatar and the mandarin answer. Before each test the page is
 * opened anew. Most tests then tap a row, build the started screen from the recorded intent and
 * act on it. They check the user record in the server store, the saved preferences and, through
 * giveBack, what the page shows once the result comes back. Toasts asserted at once come from
 * checks made on the device, while toasts behind a wait follow a server reply.
 */
package com.selnolin.hongchengjiaoyu.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.utils.PreferencesUtils;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The personal information page and the screens it opens, against the server stand-in. */
public class ProfileJobsTest extends JobTestBase {

    /**
     * The page under test, opened anew by openThePage before each test.
     */
    private PersonalInformation info;

    @Before
    public void openThePage() {
        loggedIn();
        // The preference is stored before the page is shown, so the page starts with "1".
        // answerTheMandarinQuestion relies on this starting value.
        PreferencesUtils.putString(context(), "mandarin", "1");
        info = show(PersonalInformation.class);
    }

    /** Taps a row of the page and returns what it started for a result. */
    private ShadowActivity.IntentForResult tapRow(int row) {
        info.findViewById(row).performClick();
        // Takes the next start-for-result that Robolectric recorded. A null means the tap started
        // nothing for a result, and the test stops here.
        ShadowActivity.IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
        assertNotNull(started);
        return started;
    }

    /** Hands the finished screen's result back to the one that started it. */
    private static void giveBack(Activity to, ShadowActivity.IntentForResult started, Activity from) {
        // The sender must already be finishing. Its result code and intent are then delivered
        // against the original request intent, so the receiving screen handles them as it would on
        // a device.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(started.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void changeTheNickname() {
        ShadowActivity.IntentForResult started = tapRow(R.id.mine_ziliao_lay2);
        ExchangeNickName nick = showStarted(ExchangeNickName.class, started.intent);
        assertEquals("红成学员", text(nick, R.id.change_nicheng_tv_nicheng));

        // An empty nickname is rejected before any request, since the toast is asserted without
        // waiting.
        enter(nick, R.id.change_nicheng_tv_nicheng, "");
        nick.findViewById(R.id.change_nicheng_btn_baocun).performClick();
        assertTrue(ShadowToast.showedToast("请输入昵称"));

        enter(nick, R.id.change_nicheng_tv_nicheng, "小红");
        nick.findViewById(R.id.change_nicheng_btn_baocun).performClick();
        waitForToast("修改昵称成功");
        // The stored user holds the new nickname before the result is handed back to the page.
        assertEquals("小红", userField("nickname"));
        giveBack(info, started, nick);
        assertEquals("小红", text(info, R.id.mine_ziliao_et_nicheng));
    }

    @Test
    public void changeThePhone() {
        ShadowActivity.IntentForResult started = tapRow(R.id.mine_ziliao_lay3);
        ChangePhone phone = showStarted(ChangePhone.class, started.intent);
        enter(phone, R.id.change_phone_et_oldphone, "13800138000");
        enter(phone, R.id.change_phone_et_newphone, "13900139000");
        phone.findViewById(R.id.change_phone_btn_huoquyanzhengma).performClick();
        waitForToast("请注意查收验证码");
        String code = sentCode("13900139000");

        // Picks a code certain to differ from the one sent: "111111" when the real code is
        // "000000", and "000000" otherwise.
        enter(phone, R.id.change_phone_et_yanzhengma, code.equals("000000") ? "111111" : "000000");
        enter(phone, R.id.change_phone_et_loginmima, "123456");
        phone.findViewById(R.id.change_phone_btn_submit).performClick();
        // The wrong code is caught at once, without waiting for a server reply.
        assertTrue(ShadowToast.showedToast("验证码错误"));

        // A wrong login password: the server refuses and nothing changes.
        enter(phone, R.id.change_phone_et_yanzhengma, code);
        enter(phone, R.id.change_phone_et_loginmima, "000000");
        phone.findViewById(R.id.change_phone_btn_submit).performClick();
        // The dialog closing marks the server's reply. The screen stays open and the stored number
        // is unchanged.
        waitForDialogClosed();
        assertFalse(phone.isFinishing());
        assertEquals("13800138000", userField("mobile"));

        enter(phone, R.id.change_phone_et_loginmima, "123456");
        phone.findViewById(R.id.change_phone_btn_submit).performClick();
        waitForToast("手机号修改成功");
        assertTrue(phone.isFinishing());
        assertEquals("13900139000", userField("mobile"));
        // After the result is handed back, the page shows the new number.
        giveBack(info, started, phone);
        assertEquals("13900139000", text(info, R.id.mine_ziliao_tv_phone));

        // A second change, from the number the first one gave; Login then offers the newest.
        started = tapRow(R.id.mine_ziliao_lay3);
        phone = showStarted(ChangePhone.class, started.intent);
        enter(phone, R.id.change_phone_et_oldphone, "13900139000");
        enter(phone, R.id.change_phone_et_newphone, "13700137000");
        phone.findViewById(R.id.change_phone_btn_huoquyanzhengma).performClick();
        waitForDialogClosed(); // the first change's toast has shown already, so wait for this reply
        assertEquals("请注意查收验证码", ShadowToast.getTextOfLatestToast());
        enter(phone, R.id.change_phone_et_yanzhengma, sentCode("13700137000"));
        enter(phone, R.id.change_phone_et_loginmima, "123456");
        phone.findViewById(R.id.change_phone_btn_submit).performClick();
        // Success is judged by the screen finishing, because the success toast has the same text
        // as the one the first change already showed.
        waitForFinish(phone);
        assertEquals("13700137000", userField("mobile"));
        // A fresh Login screen fills its phone field with the latest number.
        assertEquals("13700137000", text(show(Login.class), R.id.denglu_et_phone));
    }

    @Test
    public void changeThePassword() {
        ShadowActivity.IntentForResult started = tapRow(R.id.mine_ziliao_lay8);
        ChangePassword pwd = showStarted(ChangePassword.class, started.intent);
        enter(pwd, R.id.change_mima_et_oldmima, "111111");
        enter(pwd, R.id.change_mima_et_newmima, "zz&8642");
        enter(pwd, R.id.change_mima_et_quedingnewmima, "zz&8642");
        pwd.findViewById(R.id.change_mima_btn_save).performClick();
        // The old password is checked on the device, since the toast is asserted without waiting.
        assertTrue(ShadowToast.showedToast("原密码错误"));

        enter(pwd, R.id.change_mima_et_oldmima, "123456");
        // Only the confirmation differs, by its last character, so the check that fails is the
        // mismatch check.
        enter(pwd, R.id.change_mima_et_quedingnewmima, "zz&8640");
        pwd.findViewById(R.id.change_mima_btn_save).performClick();
        assertTrue(ShadowToast.showedToast("前后密码不一致"));

        enter(pwd, R.id.change_mima_et_quedingnewmima, "zz&8642");
        pwd.findViewById(R.id.change_mima_btn_save).performClick();
        waitForToast("密码修改成功");
        assertTrue(pwd.isFinishing());
        assertEquals("zz&8642", userField("password"));
        // The new password is saved both in the stored user and in the preference named password.
        assertEquals("zz&8642", pref("password"));

        // Login offers the new password, and it logs in.
        Login login = show(Login.class);
        login.findViewById(R.id.denglu_btn_login).performClick();
        waitForToast("登录成功");
    }

    @Test
    public void passwordChangedElsewhereIsRefused() {
        // The stored password is changed outside the app. The old password 123456 still passes the
        // check on the device, but the server refuses it.
        user().addProperty("password", "999999");
        ChangePassword pwd = showStarted(ChangePassword.class, tapRow(R.id.mine_ziliao_lay8).intent);
        enter(pwd, R.id.change_mima_et_oldmima, "123456");
        enter(pwd, R.id.change_mima_et_newmima, "654321");
        enter(pwd, R.id.change_mima_et_quedingnewmima, "654321");
        pwd.findViewById(R.id.change_mima_btn_save).performClick();
        waitForToast("密码修改失败");
        assertFalse(pwd.isFinishing());
        assertEquals("999999", userField("password"));
    }

    @Test
    public void answerTheMandarinQuestion() {
        // The "1" stored in openThePage shows as the yes text.
        assertEquals("是", text(info, R.id.mine_ziliao_tv_shifou));
        info.findViewById(R.id.mine_ziliao_lay7).performClick();
        // The row opens a PopupWindow, which Robolectric's application shadow records as the
        // latest one.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.popup_zheng_fou).performClick();
        // The label changes at once. The store and the preference catch up through the request, so
        // both are waited for.
        assertEquals("否", text(info, R.id.mine_ziliao_tv_shifou));
        waitForUser("mandarin", "0");
        waitForPref("mandarin", "0");
    }

    @Test
    public void uploadAnAvatarFromTheAlbum() {
        info.findViewById(R.id.mine_ziliao_lay1).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.tv_congxiangcexuanze).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        // Choosing the album starts an ACTION_PICK for a result. Returning a content URI from it
        // then starts the crop action.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());

        Environment.getExternalStorageDirectory().mkdirs();
        Bitmap photo = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // The crop result carries a 150 by 150 red bitmap in the data extra.
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        // The avatar path starts as upload/logo/1.png, and the wait ends when the upload replaces
        // it.
        waitFor("the stored avatar", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !"upload/logo/1.png".equals(userField("logo"));
            }
        });
        String logo = userField("logo");
        // The new path keeps the user id with a suffix, and the store holds non-empty bytes under
        // it.
        assertTrue(logo.startsWith("upload/logo/1-"));
        assertTrue(server.store().file(logo).length > 0);
        waitForPref("logo", logo);
    }

    /** Drops the network and brings it back, and gives the rows the list shows once it has loaded again. */
    private static List<String> reloaded(final AdapterView<?> list) {
        // The old adapter is kept so the wait only ends once the list sets a new one after the
        // network returns.
        final Object before = list.getAdapter();
        network(false);
        network(true);
        waitFor("the list loaded again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != before;
            }
        });
        return rows(list);
    }

    @Test
    public void chooseTheRegion() {
        ShadowActivity.IntentForResult toProvince = tapRow(R.id.mine_ziliao_lay4);
        SelectProvince province = showStarted(SelectProvince.class, toProvince.intent);
        // Each choice starts the next level for a result: province, then city, then area.
        clickItem((AdapterView<?>) province.findViewById(R.id.lv_city), "广东省");
        ShadowActivity.IntentForResult toCity = shadowOf(province).getNextStartedActivityForResult();
        SelectShi city = showStarted(SelectShi.class, toCity.intent);
        AdapterView<?> cities = (AdapterView<?>) city.findViewById(R.id.select_shi_list);
        // The city rows must be the same before and after the network drops and returns.
        assertEquals(rows(cities), reloaded(cities));
        clickItem(cities, "广州市");
        ShadowActivity.IntentForResult toArea = shadowOf(city).getNextStartedActivityForResult();
        SelectArea area = showStarted(SelectArea.class, toArea.intent);
        assertEquals(Arrays.asList("天河区", "越秀区"), rows((AdapterView<?>) area.findViewById(R.id.select_shi_list)));
        assertEquals(Arrays.asList("天河区", "越秀区"), reloaded((AdapterView<?>) area.findViewById(R.id.select_shi_list)));
        clickItem((AdapterView<?>) area.findViewById(R.id.select_shi_list), "越秀区");

        // The area choice saves the region: aid "2", and the address as the three names joined by
        // spaces.
        waitForToast("地址修改成功");
        assertEquals("2", userField("aid"));
        assertEquals("广东省 广州市 越秀区", userField("address"));
        // Results are handed back innermost first. Each giveBack needs its sender to be finishing,
        // and the city and province screens are expected to finish once the next level's result
        // reaches them, so this order matters.
        giveBack(city, toArea, area);
        giveBack(province, toCity, city);
        giveBack(info, toProvince, province);
        assertEquals("广东省 广州市 越秀区", text(info, R.id.mine_ziliao_tv_suozaidiqu));
    }

    @Test
    public void chooseTheCampus() {
        ShadowActivity.IntentForResult started = tapRow(R.id.mine_ziliao_lay6);
        CurrentHongPeng campus = showStarted(CurrentHongPeng.class, started.intent);
        AdapterView<?> list = (AdapterView<?>) campus.findViewById(R.id.select_shi_list);
        // The campus list holds exactly these two names in this order.
        assertEquals(Arrays.asList("红成教育天河校区", "红成教育体育中心校区"), rows(list));
        clickItem(list, "红成教育体育中心校区");

        waitForToast("设置学校成功");
        assertEquals("红成教育体育中心校区", userField("trainschool"));
        // Choosing a campus stores both its name and its id.
        assertEquals("2", userField("campusid"));
        giveBack(info, started, campus);
        assertEquals("红成教育体育中心校区", text(info, R.id.mine_ziliao_tv_hongpengfenxiao));
    }

    /** CurrentSclool: nothing in the app opens it; it is built as its siblings are. */
    @Test
    public void chooseTheSchool() {
        CurrentSclool school = show(CurrentSclool.class);
        final AdapterView<?> list = (AdapterView<?>) school.findViewById(R.id.select_shi_list);
        assertEquals(Arrays.asList("华南师范大学", "中山大学", "广州大学"), rows(list));
        // A search with an empty box is refused on the device, before any request.
        school.findViewById(R.id.select_school_iv_research).performClick();
        assertTrue(ShadowToast.showedToast("搜索条件不能为空"));

        enter(school, R.id.select_school_et, "中山");
        school.findViewById(R.id.select_school_iv_research).performClick();
        // The search reply replaces the list's content, so the wait polls until only the single
        // match is left.
        waitFor("the search result", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        assertEquals(Arrays.asList("中山大学"), rows(list));
        clickItem(list, "中山大学");
        waitForToast("设置学校成功");
        assertEquals("中山大学", userField("school"));
        // Choosing a school stores both its name and its id.
        assertEquals("2", userField("schoolid"));
    }
}
