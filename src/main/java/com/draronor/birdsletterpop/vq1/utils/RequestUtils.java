package com.draronor.birdsletterpop.vq1.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.draronor.birdsletterpop.vq1.R;

public class RequestUtils {

    /**
     * Opens an app's store page: a link as it is, a package name in the store app or, without
     * one, on the store's web page.
     */
    public static void selectRateUs(Context context, String packageOrLink) {
        if (packageOrLink.startsWith("http")) {
            open(context, packageOrLink);
            return;
        }
        try {
            open(context, "market://details?id=" + packageOrLink);
        } catch (ActivityNotFoundException e) {
            open(context, "https://play.google.com/store/apps/details?id=" + packageOrLink);
        }
    }

    public static void selectPrivacyPolicy(Context context) {
        open(context, context.getString(R.string.privacy_policy_url));
    }

    private static void open(Context context, String link) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
