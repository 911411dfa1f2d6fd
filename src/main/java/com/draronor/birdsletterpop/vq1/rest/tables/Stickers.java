/*
 * Keeps the stickers the user picked as a JSON array under key "Stickers", in the preferences file
 * from Frames.prefs. save appends to the end without removing duplicates.
 */
package com.draronor.birdsletterpop.vq1.rest.tables;

import android.content.Context;

import com.draronor.birdsletterpop.vq1.rest.model.StickerData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The stickers saved from the server's list.
 */
public class Stickers {
    private static final String KEY = "Stickers";

    /**
     * Returns an empty list while nothing has been saved yet.
     */
    public ArrayList<StickerData.NormalStickerSub.SubStickerData> getAllImagesData(Context context) {
        return new Gson().fromJson(Frames.prefs(context).getString(KEY, "[]"),
                new TypeToken<ArrayList<StickerData.NormalStickerSub.SubStickerData>>() {
                }.getType());
    }

    public void save(Context context, StickerData.NormalStickerSub.SubStickerData sticker) {
        ArrayList<StickerData.NormalStickerSub.SubStickerData> saved = getAllImagesData(context);
        saved.add(sticker);
        Frames.prefs(context).edit().putString(KEY, new Gson().toJson(saved)).apply();
    }
}
