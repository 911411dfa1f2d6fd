/*
 * Hands the base adapter the stickers' image addresses in list order. A tap looks the sticker up
 * at the same position in the sticker list and passes its image address to the
 * StickerSelectedListener.
 */
package com.draronor.birdsletterpop.vq1.adapter;

import android.content.Context;

import com.draronor.birdsletterpop.vq1.listener.StickerSelectedListener;
import com.draronor.birdsletterpop.vq1.rest.model.StickerData;

import java.util.ArrayList;

/**
 * The stickers saved from the server; a tap hands the sticker's address to the listener.
 */
public class StickerAdapter extends ImageBackgroundAdapter {

    public StickerAdapter(Context context, ArrayList<StickerData.NormalStickerSub.SubStickerData> stickers, StickerSelectedListener listener) {
        // images() is static because it runs before super, where instance members cannot be used;
        // the lambda indexes stickers by the tapped position.
        super(context, images(stickers), position -> listener.onStickerSelected(stickers.get(position).getStickerImage()));
    }

    /**
     * Keeps the stickers' order, so positions in both lists match.
     */
    private static ArrayList<String> images(ArrayList<StickerData.NormalStickerSub.SubStickerData> stickers) {
        ArrayList<String> images = new ArrayList<>();
        for (StickerData.NormalStickerSub.SubStickerData sticker : stickers) {
            images.add(sticker.getStickerImage());
        }
        return images;
    }
}
