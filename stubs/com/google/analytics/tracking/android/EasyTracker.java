/*
 * Stand-in for the analytics service, which is not reached from here: the tracker logs each
 * event it is sent.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class EasyTracker {
    private static final EasyTracker tracker = new EasyTracker();

    public static EasyTracker getTracker() {
        return tracker;
    }

    public void sendEvent(String category, String action, String label, Long value) {
        Log.i("Analytics", category + "/" + action + "/" + label + "/" + value);
    }
}
