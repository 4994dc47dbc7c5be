package com.selnolin.hongchengjiaoyu.views;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of open screens: each BaseLoginActivity pushes itself when created and pops itself
 * when backed out of.
 */
public class MyActivityManager {

    private static MyActivityManager instance;

    private final Stack<Activity> activityStack = new Stack<Activity>();

    private MyActivityManager() {
    }

    public static synchronized MyActivityManager getInstance() {
        if (instance == null) {
            instance = new MyActivityManager();
        }
        return instance;
    }

    public void pushOneActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * Takes the activity off the stack and finishes it if it is not finishing yet.
     */
    public void popOneActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
