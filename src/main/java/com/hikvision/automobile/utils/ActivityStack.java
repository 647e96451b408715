/*
 * A process-wide singleton that records activities in a Stack in the order addActivity is called.
 * getInstance creates it lazily under the class lock.
 */
package com.hikvision.automobile.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * The activities that registered themselves, in the order they came.
 */
public class ActivityStack {
    private static ActivityStack instance;
    private final Stack<Activity> activities = new Stack<Activity>();

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        // Duplicates are kept: an activity added twice is stored twice.
        activities.add(activity);
    }
}
