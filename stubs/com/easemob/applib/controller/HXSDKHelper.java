/*
 * Stand-in for the Easemob chat SDK's app helper (accounts in memory, no network): holds the
 * chat user name and password of the logged-in account. The helper created last is the one
 * getInstance() returns (the app creates a DemoHXSDKHelper when TApplication loads); when none
 * has been created, getInstance() creates a plain one.
 */
package com.easemob.applib.controller;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

public class HXSDKHelper {
    private static HXSDKHelper me;

    private String hxId;
    private String password;

    public HXSDKHelper() {
        synchronized (HXSDKHelper.class) {
            me = this;
        }
    }

    public static synchronized HXSDKHelper getInstance() {
        if (me == null) {
            new HXSDKHelper();
        }
        return me;
    }

    /** Accounts live in memory (EMChatManager), so there is nothing to set up. */
    public void onInit(Context context) {
    }

    public synchronized String getHXId() {
        return hxId;
    }

    public synchronized void setHXId(String hxId) {
        this.hxId = hxId;
    }

    public synchronized String getPassword() {
        return password;
    }

    public synchronized void setPassword(String password) {
        this.password = password;
    }

    /** Logs the chat account out, forgets its name and password, and reports onSuccess. */
    public void logout(EMCallBack callback) {
        EMChatManager.getInstance().logout();
        setHXId(null);
        setPassword(null);
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
