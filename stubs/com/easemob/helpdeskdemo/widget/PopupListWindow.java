/*
 * Stand-in for the Easemob help-desk demo's pop-up list: HomeFragment declares a field of this
 * type but never creates or shows one, so it is a plain PopupWindow.
 */
package com.easemob.helpdeskdemo.widget;

import android.widget.PopupWindow;

public class PopupListWindow extends PopupWindow {
}
