package com.draronor.birdsletterpop.vq1.utils;

import com.draronor.birdsletterpop.vq1.rest.model.FrameData;
import com.draronor.birdsletterpop.vq1.rest.model.StickerData;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class UpdateUtils {
    /**
     * The server's last Frames and NormalSticker answers.
     */
    public static FrameData frameData;
    public static StickerData stickerData;

    /**
     * {"key": [ids]}: the ids the app already has, which the server leaves out of its answer.
     */
    public static JsonObject createJsonObject(String key, ArrayList<Integer> ids) {
        JsonArray array = new JsonArray();
        for (Integer id : ids) {
            array.add(id);
        }
        JsonObject object = new JsonObject();
        object.add(key, array);
        return object;
    }
}
