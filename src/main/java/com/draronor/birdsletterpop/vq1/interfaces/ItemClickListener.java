/*
 * Callback for a tap on a list row, given the row's position.
 */
package com.draronor.birdsletterpop.vq1.interfaces;

public interface ItemClickListener {
    void onClickRecyclerViewItem(int position);
}
