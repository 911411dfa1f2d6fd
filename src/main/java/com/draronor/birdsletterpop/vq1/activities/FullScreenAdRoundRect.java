package com.draronor.birdsletterpop.vq1.activities;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * The full-screen house ad on a white card with round corners.
 */
public class FullScreenAdRoundRect extends FullScreenAdBasic {

    @Override
    protected Drawable cardBackground() {
        GradientDrawable card = new GradientDrawable();
        card.setColor(0xFFFFFFFF);
        card.setCornerRadius(48);
        return card;
    }
}
