/*
 * Draws one bitmap through a single Matrix and turns touches into changes of that matrix. The
 * first onDraw after a bitmap is set, once the view has a width, scales the bitmap to at most half
 * the view's width and centres it. It then draws the bitmap and, in edit mode, the outline and the
 * two handle circles at the corners that corners() maps to the screen. onTouchEvent picks a mode
 * on ACTION_DOWN, and each later ACTION_MOVE edits the matrix by the change since the last event,
 * kept in lastX and lastY. The OperationListener is called without a check and is expected to be
 * set before the first touch.
 */
package com.draronor.birdsletterpop.vq1.StickerView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A sticker over the editor. It is dragged by its picture; in edit mode it shows a border, a
 * delete handle (red, top left) and a handle that scales and rotates it (blue, bottom right).
 * Touches outside it go on to the views below.
 */
public class StickerView extends View {
    /**
     * The gesture chosen by the last ACTION_DOWN; moves change nothing while it is NONE, which it
     * is again after UP or CANCEL.
     */
    private static final int NONE = 0, DRAG = 1, SCALE_ROTATE = 2;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Twelve density-independent pixels: at density 2 this is 24px, with a 4px stroke and a 48px
     * touch radius around each handle.
     */
    private final float handleRadius;
    private Bitmap bitmap;
    private boolean inEdit;
    /**
     * False until onDraw has fitted the bitmap to a measured view; setBitmap clears it, so a new
     * bitmap is placed afresh and earlier moves are dropped.
     */
    private boolean placed;
    private int mode = NONE;
    private float lastX, lastY;
    private OperationListener operationListener;

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);

        void onTop(StickerView stickerView);
    }

    public StickerView(Context context) {
        super(context);
        handleRadius = 12 * context.getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(handleRadius / 6);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /**
     * The picture's corners on screen: top left, top right, bottom right, bottom left.
     */
    private float[] corners() {
        // mapPoints rewrites the array in place, so the bitmap's own corners come back in screen
        // coordinates.
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        if (!placed && getWidth() > 0) {
            // A 1080px-wide view and an 800px bitmap give 540/800 = 0.675; a 300px bitmap gives
            // 1.8, capped at 1, so the bitmap is never enlarged.
            float scale = Math.min(1f, getWidth() / 2f / bitmap.getWidth());
            matrix.setScale(scale, scale);
            matrix.postTranslate((getWidth() - scale * bitmap.getWidth()) / 2, (getHeight() - scale * bitmap.getHeight()) / 2);
            placed = true;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            float[] c = corners();
            paint.setColor(Color.WHITE);
            for (int i = 0; i < 8; i += 2) {
                // The modulo wraps the last corner back to the first, which closes the outline.
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], paint);
            }
            paint.setColor(Color.RED);
            canvas.drawCircle(c[0], c[1], handleRadius, paint);
            paint.setColor(Color.BLUE);
            canvas.drawCircle(c[4], c[5], handleRadius, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                // The hit area is twice the drawn radius. Delete is tested first and returns
                // before lastX and lastY are updated.
                if (inEdit && Math.hypot(x - c[0], y - c[1]) <= 2 * handleRadius) {
                    operationListener.onDeleteClick();
                    return true;
                }
                if (inEdit && Math.hypot(x - c[4], y - c[5]) <= 2 * handleRadius) {
                    mode = SCALE_ROTATE;
                } else if (contains(x, y)) {
                    mode = DRAG;
                    operationListener.onEdit(this);
                    operationListener.onTop(this);
                } else {
                    // Declining the ACTION_DOWN lets the touch reach the views below, and the rest
                    // of that gesture does not come here.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == SCALE_ROTATE) {
                    float[] center = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
                    matrix.mapPoints(center);
                    // Both values are taken about the sticker's current centre on screen: a finger
                    // moving from 100px to 120px away scales by 1.2, and the change in angle
                    // rotates it. The centre stays fixed.
                    float scale = (float) (Math.hypot(x - center[0], y - center[1]) / Math.hypot(lastX - center[0], lastY - center[1]));
                    double degrees = Math.toDegrees(Math.atan2(y - center[1], x - center[0]) - Math.atan2(lastY - center[1], lastX - center[0]));
                    matrix.postScale(scale, scale, center[0], center[1]);
                    matrix.postRotate((float) degrees, center[0], center[1]);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        // This is also set on ACTION_DOWN, so the first move's change is measured from the
        // touch-down point.
        lastX = x;
        lastY = y;
        return true;
    }

    /**
     * Maps the touch back into bitmap coordinates through the inverse matrix, so the test holds
     * for a scaled or rotated sticker, which a screen rectangle would not.
     */
    private boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }
}
