/*
 * Stand-in for the Easemob chat SDK (no network): chat accounts held in memory for as long as
 * the process lives. createAccountOnServer() adds an account (an empty user name fails with
 * ERROR_ILLEGAL_USER_NAME, a taken one with ERROR_USER_ALREADY_EXISTS: the codes Regist shows);
 * login() succeeds with the account's password and reports onError otherwise
 * (ERROR_UNKNOWN_ACCOUNT, ERROR_WRONG_PASSWORD). Callbacks run on the calling thread. No chat
 * messages or conversations are held.
 */
package com.easemob.chat;

import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;

public class EMChatManager {
    public static final int ERROR_USER_ALREADY_EXISTS = -1015;
    public static final int ERROR_ILLEGAL_USER_NAME = -1025;
    public static final int ERROR_UNKNOWN_ACCOUNT = -2001;
    public static final int ERROR_WRONG_PASSWORD = -2002;

    private static EMChatManager instance;

    private final Map<String, String> passwords = new HashMap<String, String>();
    private String currentUser;

    private EMChatManager() {
    }

    public static synchronized EMChatManager getInstance() {
        if (instance == null) {
            instance = new EMChatManager();
        }
        return instance;
    }

    public synchronized void createAccountOnServer(String username, String password) throws EaseMobException {
        if (TextUtils.isEmpty(username)) {
            throw new EaseMobException(ERROR_ILLEGAL_USER_NAME, "illegal user name");
        }
        if (passwords.containsKey(username)) {
            throw new EaseMobException(ERROR_USER_ALREADY_EXISTS, "user already exists: " + username);
        }
        passwords.put(username, password);
    }

    public void login(String username, String password, EMCallBack callback) {
        int code = 0;
        String message = null;
        synchronized (this) {
            if (username == null || !passwords.containsKey(username)) {
                code = ERROR_UNKNOWN_ACCOUNT;
                message = "unknown account: " + username;
            } else if (!TextUtils.equals(passwords.get(username), password)) {
                code = ERROR_WRONG_PASSWORD;
                message = "wrong password for " + username;
            } else {
                currentUser = username;
            }
        }
        if (code == 0) {
            callback.onSuccess();
        } else {
            callback.onError(code, message);
        }
    }

    /** Called by HXSDKHelper.logout(): no account is logged in afterwards. */
    public synchronized void logout() {
        currentUser = null;
    }

    /** Conversations are not kept by the stand-in, so there is nothing to load. */
    public void loadAllConversations() {
    }

    /**
     * The stand-in's connection is up whenever an account is logged in and is never lost, so the
     * listener hears onConnected at once when an account is logged in, and nothing later.
     */
    public void addConnectionListener(EMConnectionListener listener) {
        boolean connected;
        synchronized (this) {
            connected = currentUser != null;
        }
        if (connected) {
            listener.onConnected();
        }
    }

    /** Listeners are not kept (see addConnectionListener), so there is nothing to remove. */
    public void removeConnectionListener(EMConnectionListener listener) {
    }
}
