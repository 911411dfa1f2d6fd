/*
 * Keeps the server backgrounds the user picked as a JSON array in the "tables" SharedPreferences.
 * getAllImagesData presents them after the bundled backgrounds, which have ids 0 to bgCount-1 and
 * their asset paths. save reads the whole array, appends to it and writes it back, so entries stay
 * in pick order and duplicates are kept.
 */
package com.draronor.birdsletterpop.vq1.rest.tables;

import android.content.Context;
import android.content.SharedPreferences;

import com.draronor.birdsletterpop.vq1.model.PIPFrameDimensions;
import com.draronor.birdsletterpop.vq1.rest.model.FrameData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The editor's backgrounds: the bundled ones (asset paths, PIPFrameDimensions.bgCount of them)
 * followed by those saved from the server.
 */
public class Frames {
    private static final String KEY = "Frames";

    public ArrayList<FrameData.SubFrameData> getAllImagesData(Context context) {
        ArrayList<FrameData.SubFrameData> list = new ArrayList<>();
        for (int i = 0; i < PIPFrameDimensions.bgCount; i++) {
            list.add(new FrameData.SubFrameData(i, PIPFrameDimensions.bgPath(i)));
        }
        // A saved background's index here is bgCount plus its index in the saved array.
        list.addAll(getSaved(context));
        return list;
    }

    public void save(Context context, FrameData.SubFrameData frame) {
        ArrayList<FrameData.SubFrameData> saved = getSaved(context);
        saved.add(frame);
        // apply updates the in-memory preferences at once, so an immediate getAllImagesData
        // already includes the new entry, as BGFragment relies on.
        prefs(context).edit().putString(KEY, new Gson().toJson(saved)).apply();
    }

    private ArrayList<FrameData.SubFrameData> getSaved(Context context) {
        // The "[]" default gives an empty list before anything has been saved.
        return new Gson().fromJson(prefs(context).getString(KEY, "[]"),
                new TypeToken<ArrayList<FrameData.SubFrameData>>() {
                }.getType());
    }

    /**
     * Shared with Stickers, so both lists live in one preferences file under different keys.
     */
    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("tables", Context.MODE_PRIVATE);
    }
}
