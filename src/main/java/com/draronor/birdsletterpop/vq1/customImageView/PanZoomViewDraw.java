/*
 * Masks the panned and zoomed picture. onDraw draws it as PanZoomView does, but into an offscreen
 * layer, then draws the mask stretched over the view with DST_IN. This keeps the picture where the
 * mask is opaque and scales its alpha by the mask's alpha elsewhere. With no mask set, it draws
 * normally.
 */
package com.draronor.birdsletterpop.vq1.customImageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;

/**
 * A PanZoomView whose picture shows only where its mask, stretched over the view, is opaque.
 */
public class PanZoomViewDraw extends PanZoomView {
    /**
     * Bitmap filtering smooths the mask when it is stretched to the view's size.
     */
    private final Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap mask;

    public PanZoomViewDraw(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setMask(Bitmap mask) {
        this.mask = mask;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mask == null) {
            super.onDraw(canvas);
            return;
        }
        // The offscreen layer makes DST_IN act on the picture alone, not on whatever is already
        // drawn beneath the view.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.onDraw(canvas);
        // The mask is fixed to the view's bounds, so it does not move when the picture is panned
        // or zoomed.
        canvas.drawBitmap(mask, null, new Rect(0, 0, getWidth(), getHeight()), maskPaint);
        canvas.restoreToCount(layer);
    }
}
