/*
 * Gson-filled model of sticker categories, each holding its stickers with an id and an image
 * address. Fields are filled by name, so they must match the JSON keys, and a key absent from the
 * answer leaves its getter returning null.
 */
package com.draronor.birdsletterpop.vq1.rest.model;

import java.util.ArrayList;

/**
 * The server's NormalSticker answer: sticker categories with their stickers.
 */
public class StickerData {
    private ArrayList<NormalStickerSub> listNormalSticker;

    public ArrayList<NormalStickerSub> getListNormalSticker() {
        return listNormalSticker;
    }

    public static class NormalStickerSub {
        private ArrayList<SubStickerData> subStickerData;

        public ArrayList<SubStickerData> getSubStickerData() {
            return subStickerData;
        }

        public static class SubStickerData {
            private int stickerId;
            private String stickerImage;

            public int getStickerId() {
                return stickerId;
            }

            public String getStickerImage() {
                return stickerImage;
            }
        }
    }
}
