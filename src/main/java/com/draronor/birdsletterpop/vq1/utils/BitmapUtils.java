/*
 * Bitmap helper that fills a target size without distorting the picture.
 */
package com.draronor.birdsletterpop.vq1.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

public class BitmapUtils {

    /**
     * Scales the bitmap to cover height x width and crops the overflow evenly on both sides.
     */
    public static Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
        // The larger scale guarantees both sides cover the target. For a 400x200 source into
        // 100x100, scale is max(0.25, 0.5) = 0.5, giving 200x100; left is -50 and top is 0, so 50
        // pixels are cut from each side. Note the argument order is height before width.
        float scale = Math.max((float) newWidth / source.getWidth(), (float) newHeight / source.getHeight());
        float scaledWidth = scale * source.getWidth();
        float scaledHeight = scale * source.getHeight();
        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;
        // Drawing into a new ARGB_8888 bitmap leaves the source unchanged; the parts of the scaled
        // rectangle outside the canvas are what gets cropped.
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        new Canvas(dest).drawBitmap(source, null, new RectF(left, top, left + scaledWidth, top + scaledHeight), null);
        return dest;
    }
}
