package com.draronor.birdsletterpop.vq1.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Screen and click events, logged through Firebase Analytics.
 */
public class AnalyticsFirebase {
    private static AnalyticsFirebase instance;
    private final FirebaseAnalytics analytics;

    private AnalyticsFirebase(Context context) {
        analytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
    }

    public static synchronized AnalyticsFirebase getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsFirebase(context);
        }
        return instance;
    }

    /**
     * Logs the event under a name Firebase accepts (letters, digits and underscores, at most 40
     * characters); the full text goes along as a parameter.
     */
    public void trackEvent(String event) {
        String name = event.replaceAll("[^A-Za-z0-9_]", "_");
        Bundle params = new Bundle();
        params.putString("event", event);
        analytics.logEvent(name.substring(0, Math.min(40, name.length())), params);
    }
}
