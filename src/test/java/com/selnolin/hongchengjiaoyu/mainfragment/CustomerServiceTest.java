package com.selnolin.hongchengjiaoyu.mainfragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;
import com.easemob.helpdeskdemo.activity.LoginActivity;
import com.selnolin.hongchengjiaoyu.AppTestBase;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.views.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The customer-service entry of the home page, into the chat stand-in's screen. */
public class CustomerServiceTest extends AppTestBase {

    @Test
    public void theHomePagesServiceEntryOpensTheChatWithTheUsersAccount() throws Exception {
        loggedIn();
        // The chat account that registration (Regist) made for the user
        try {
            EMChatManager.getInstance().createAccountOnServer("13800138000", "123456");
        } catch (EaseMobException alreadyMade) {
        }
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.shuoye_iv_kefu).performClick();
        Intent intent = waitForStarted(main);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("message_to", 0));
        // Every screen logs the user into the chat with their mobile (BaseLoginActivity)
        waitForText(Robolectric.buildActivity(LoginActivity.class, intent).setup().get(), "聊天账号：13800138000");
    }
}
