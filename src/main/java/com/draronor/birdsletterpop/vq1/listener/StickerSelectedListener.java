/*
 * Receives the image address of the sticker the user picked.
 */
package com.draronor.birdsletterpop.vq1.listener;

public interface StickerSelectedListener {
    void onStickerSelected(String url);
}
