package com.draronor.birdsletterpop.vq1.activities;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * The full-screen house ad on a gradient card.
 */
public class FullScreenAdGradient extends FullScreenAdBasic {

    @Override
    protected Drawable cardBackground() {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFFFFECB3, 0xFFFFC107});
    }
}
