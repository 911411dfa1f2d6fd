package com.draronor.birdsletterpop.vq1.utils;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.draronor.birdsletterpop.vq1.R;

public class DialogHelper {

    /**
     * Tells that no new items of the given kind (e.g. "Frames ") could be had.
     */
    public static void showNoDataDialog(Context context, String kind, AlertDialogHelper.AlertDialogListener listener) {
        new AlertDialog.Builder(context, R.style.MyDialogTheme)
                .setTitle("No data")
                .setMessage("No new " + kind.trim() + " are available right now. Please try again later.")
                .setPositiveButton("OK", (dialog, which) -> listener.onPositiveClick())
                .show();
    }
}
