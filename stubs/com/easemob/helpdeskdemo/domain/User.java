/*
 * Stand-in for the Easemob help-desk demo's chat contact: the value type of the contact map
 * (TApplication.getContactList()). The app reads no member of it.
 */
package com.easemob.helpdeskdemo.domain;

public class User {
}
