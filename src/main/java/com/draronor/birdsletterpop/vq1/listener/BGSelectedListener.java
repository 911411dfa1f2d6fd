package com.draronor.birdsletterpop.vq1.listener;

public interface BGSelectedListener {
    /**
     * A background was picked: position in the saved list, its address, and whether the saved
     * list should be shown again scrolled to it.
     */
    void onBGSelected(int position, String link, Boolean showFragmentEditor);
}
