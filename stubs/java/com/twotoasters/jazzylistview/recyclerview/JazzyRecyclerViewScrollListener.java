// Stand-in for the JazzyListView library, which no registry serves:
// animates item views the first time their adapter position scrolls into view.
package com.twotoasters.jazzylistview.recyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.Set;

/**
 * Fades, grows or slides each child the first time its adapter position shows during a real
 * scroll; any other effect number fades in this stub, though the library offers many more effects.
 */
public class JazzyRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    private static final int GROW = 1;
    private static final int SLIDE = 2;

    private static final long DURATION = 300;

    private final Set<Integer> seen = new HashSet<>();
    private int effect;

    public void setTransitionEffect(int effect) {
        this.effect = effect;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // A (0, 0) call follows a layout: items shown then are marked, not animated.
        boolean moved = dx != 0 || dy != 0;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            int position = recyclerView.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && seen.add(position) && moved) {
                animate(child, dx, dy);
            }
        }
    }

    private void animate(View view, int dx, int dy) {
        view.animate().cancel();
        switch (effect) {
            case GROW:
                view.setScaleX(0.5f);
                view.setScaleY(0.5f);
                view.animate().scaleX(1f).scaleY(1f).setDuration(DURATION).start();
                break;
            case SLIDE:
                view.setTranslationX(Math.signum(dx) * view.getWidth() / 2f);
                view.setTranslationY(Math.signum(dy) * view.getHeight() / 2f);
                view.animate().translationX(0f).translationY(0f).setDuration(DURATION).start();
                break;
            default:
                view.setAlpha(0f);
                view.animate().alpha(1f).setDuration(DURATION).start();
                break;
        }
    }
}
