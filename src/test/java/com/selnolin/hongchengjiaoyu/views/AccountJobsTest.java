/*
 * Runs the account flows through their real screens: registering from Login, logging in and
 * choosing the exam, logging out in the settings, and resetting the password. Each success test
 * types into the fields, taps the buttons and then checks the expected toast, the saved shared
 * preferences and the records in the server's store. Each refusal test feeds bad input in turn and
 * checks the toast, then checks that nothing was saved. Registered user 1, with number 13800138000
 * and password 123456, is the account the login and password tests rely on. JobTestBase supplies
 * show, enter, clickText, sentCode, pref and userField.
 */
package com.selnolin.hongchengjiaoyu.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.utils.PreferencesUtils;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** Register, log in and out, and find the password, against the server stand-in. */
public class AccountJobsTest extends JobTestBase {

    @Test
    public void registerFromLogin() {
        // The exam type and group chosen before registering are expected to be copied into the new
        // user's record.
        PreferencesUtils.putString(context(), "tid", "1");
        PreferencesUtils.putString(context(), "gid", "2");
        Login login = show(Login.class);
        login.findViewById(R.id.denglu_btn_kuaisu).performClick();
        Regist regist = showStarted(Regist.class, waitForStarted(login));

        enter(regist, R.id.zhuce_et_phone, "13900139000");
        // The invite code is expected to be saved as the user's i_code.
        enter(regist, R.id.zhuce_et_yaoqing, "A1B2");
        // The second registration-type radio button is expected to give the record regtype "2".
        regist.findViewById(R.id.zhuce_rb_02).performClick();
        regist.findViewById(R.id.reg_btn_yanzheng).performClick();
        waitForToast("验证码发送成功，请查看手机短信");
        // Enters the code that sentCode returns for this number, so the code check on the server
        // passes.
        enter(regist, R.id.zhuce_et_yanzheng, sentCode("13900139000"));
        enter(regist, R.id.zhuce_et_password, "abc123");
        clickText(regist, "注册");

        waitForToast("注册成功");
        waitForFinish(regist);
        final JsonObject user = server.store().find("users", "mobile", "13900139000");
        assertEquals("abc123", Store.str(user, "password"));
        assertEquals("1", Store.str(user, "tid"));
        assertEquals("2", Store.str(user, "gid"));
        assertEquals("A1B2", Store.str(user, "i_code"));
        assertEquals("2", Store.str(user, "regtype"));
        // A successful registration is also expected to lead to a start-up report for the new
        // user's id, which may arrive after the page has closed.
        waitFor("the start-up report of the new user", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.store().find("startups", "uid", Store.str(user, "id")) != null;
            }
        });
        assertEquals("13900139000", pref("true_tel"));
    }

    @Test
    public void registerRefusals() {
        Regist regist = show(Regist.class);
        // This number already belongs to an account, so asking for a code is refused.
        enter(regist, R.id.zhuce_et_phone, "13800138000");
        regist.findViewById(R.id.reg_btn_yanzheng).performClick();
        waitForToast("该手机号已注册");

        enter(regist, R.id.zhuce_et_phone, "13900139000");
        regist.findViewById(R.id.reg_btn_yanzheng).performClick();
        String code = sentCode("13900139000");
        waitForToast("验证码发送成功，请查看手机短信");
        // Picks a code that is surely wrong: if the sent code is 000000 it types 111111, otherwise
        // it types 000000.
        enter(regist, R.id.zhuce_et_yanzheng, code.equals("000000") ? "111111" : "000000");
        enter(regist, R.id.zhuce_et_password, "abc123");
        clickText(regist, "注册");
        assertTrue(ShadowToast.showedToast("验证码输入错误"));

        enter(regist, R.id.zhuce_et_yanzheng, code);
        // The correct code is entered but the number is changed, so the pair no longer matches the
        // number the code was sent to.
        enter(regist, R.id.zhuce_et_phone, "13700137000");
        clickText(regist, "注册");
        assertTrue(ShadowToast.showedToast("手机号和验证码不匹配"));

        enter(regist, R.id.zhuce_et_phone, "13900139000");
        // A three-character password is below the six-character minimum. After all four refusals,
        // no user with the new number may exist.
        enter(regist, R.id.zhuce_et_password, "abc");
        clickText(regist, "注册");
        assertTrue(ShadowToast.showedToast("密码输入不合法,不能小于6位字符"));
        assertEquals(null, server.store().find("users", "mobile", "13900139000"));
    }

    @Test
    public void logInThenChooseTheExam() throws Exception {
        // The controller is kept so that the finished screen can be taken down by hand once the
        // reply has been handled.
        ActivityController<Login> screen = Robolectric.buildActivity(Login.class).setup();
        Login login = screen.get();
        enter(login, R.id.denglu_et_phone, "13800138000");
        enter(login, R.id.denglu_et_mima, "123456");
        login.findViewById(R.id.denglu_btn_login).performClick();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // For at most 10000 ms, runs queued main-looper tasks one at a time until Login finishes,
        // sleeping 5 ms whenever the looper is idle so that a background reply can arrive.
        for (long end = System.currentTimeMillis() + 10000; !login.isFinishing() && System.currentTimeMillis() < end; ) {
            if (main.isIdle()) {
                Thread.sleep(5);
            } else {
                main.runOneTask(); // up to the login's reply, and no further
            }
        }
        screen.pause().stop().destroy(); // as the system ends the finished screen, before the user's area comes

        Intent next = waitForStarted(login);
        assertEquals(ChooseType.class.getName(), next.getComponent().getClassName());
        waitForToast("登录成功");
        assertTrue(login.isFinishing());
        // The saved profile is expected to hold user 1's id, the number with its middle four
        // digits masked, the nickname and the 120 credits.
        assertEquals("1", pref("id"));
        assertEquals("138****8000", pref("mobile"));
        assertEquals("红成学员", pref("nickname"));
        assertEquals("120", pref("integral"));
        assertTrue(PreferencesUtils.getBoolean(context(), "isLogin", false));
        // The area id comes later than the login reply and is saved even though the Login screen
        // is already destroyed.
        waitForPref("aid", "1");
        assertFalse(userField("token").isEmpty());
    }

    @Test
    public void logInRefusals() {
        Login login = show(Login.class);
        enter(login, R.id.denglu_et_phone, "13800138000");
        enter(login, R.id.denglu_et_mima, "");
        // An empty password is refused right away, with no request, so the toast is checked
        // without waiting.
        login.findViewById(R.id.denglu_btn_login).performClick();
        assertTrue(ShadowToast.showedToast("请输入密码"));

        enter(login, R.id.denglu_et_mima, "654321");
        login.findViewById(R.id.denglu_btn_login).performClick();
        // With the wrong password, Login must stay open and no user id may be saved.
        waitForToast("密码错误");
        assertFalse(login.isFinishing());
        assertTrue(TextUtils.isEmpty(pref("id")));
    }

    @Test
    public void logOutInTheSettings() {
        loggedIn();
        PersonConfig config = show(PersonConfig.class);
        // The exit row is touched, which raises a confirmation dialog, and its confirm button is
        // then pressed.
        touch(config.findViewById(R.id.shezhi_lay_exit));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.tv_tuichuqueding).performClick();

        Intent next = shadowOf(config).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        assertTrue(config.isFinishing());
        // Logging out clears the saved id and nickname to empty strings and sets isLogin to false.
        assertEquals("", pref("id"));
        assertEquals("", pref("nickname"));
        assertFalse(PreferencesUtils.getBoolean(context(), "isLogin", true));
    }

    @Test
    public void findThePasswordFromLogin() {
        Login login = show(Login.class);
        login.findViewById(R.id.denglu_btn_wangji).performClick();
        FindPwd find = showStarted(FindPwd.class, waitForStarted(login));

        enter(find, R.id.wangji_et_phone, "13800138000");
        find.findViewById(R.id.wangji_btn_yanzheng).performClick();
        waitForToast("验证码发送成功，请查看手机短信");
        enter(find, R.id.wangji_et_yan, sentCode("13800138000"));
        enter(find, R.id.wangji_et_password, "654321");
        clickText(find, "提交");

        waitForToast("提交成功");
        assertTrue(find.isFinishing());
        // The stored password of user 1 is expected to change to the new one.
        assertEquals("654321", userField("password"));
    }

    @Test
    public void findThePasswordRefusals() {
        FindPwd find = show(FindPwd.class);
        enter(find, R.id.wangji_et_phone, "13900139000");
        // This number has no account, so the code request is refused.
        find.findViewById(R.id.wangji_btn_yanzheng).performClick();
        waitForToast("该手机号未注册");

        enter(find, R.id.wangji_et_phone, "13800138000");
        find.findViewById(R.id.wangji_btn_yanzheng).performClick();
        String code = sentCode("13800138000");
        waitForToast("验证码发送成功，请查看手机短信");
        // Chooses a code that cannot match, as in registerRefusals.
        enter(find, R.id.wangji_et_yan, code.equals("000000") ? "111111" : "000000");
        enter(find, R.id.wangji_et_password, "654321");
        clickText(find, "提交");
        assertTrue(ShadowToast.showedToast("验证码输入错误"));

        enter(find, R.id.wangji_et_yan, code);
        enter(find, R.id.wangji_et_password, "");
        clickText(find, "提交");
        assertTrue(ShadowToast.showedToast("请输入密码"));
        // After the refusals, user 1's stored password is still 123456.
        assertEquals("123456", userField("password"));
    }
}
