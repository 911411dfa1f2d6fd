/*
 * Holds a three-button dialog callback; DialogHelper calls its onPositiveClick.
 */
package com.draronor.birdsletterpop.vq1.utils;

public class AlertDialogHelper {

    public interface AlertDialogListener {
        void onPositiveClick();

        void onNegativeClick();

        void onNeutralClick();
    }
}
