/*
 * Stand-in for the Easemob help-desk demo's chat helper (accounts in memory, no network): the
 * app-wide HXSDKHelper that also holds the chat contacts, by user name. Logging out drops them.
 */
package com.easemob.helpdeskdemo;

import com.easemob.EMCallBack;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.helpdeskdemo.domain.User;

import java.util.HashMap;
import java.util.Map;

public class DemoHXSDKHelper extends HXSDKHelper {
    private Map<String, User> contactList;

    /** The contacts set last, or an empty map when none have been set. */
    public synchronized Map<String, User> getContactList() {
        if (contactList == null) {
            contactList = new HashMap<String, User>();
        }
        return contactList;
    }

    public synchronized void setContactList(Map<String, User> contactList) {
        this.contactList = contactList;
    }

    @Override
    public void logout(EMCallBack callback) {
        setContactList(null);
        super.logout(callback);
    }
}
