package com.draronor.birdsletterpop.vq1.rest.model;

import java.util.ArrayList;

/**
 * The server's Frames answer: backgrounds for the editor.
 */
public class FrameData {
    private ArrayList<SubFrameData> listFrames;

    public ArrayList<SubFrameData> getListFrames() {
        return listFrames;
    }

    public static class SubFrameData {
        private int frameId;
        private String frameImage;

        public SubFrameData(int frameId, String frameImage) {
            this.frameId = frameId;
            this.frameImage = frameImage;
        }

        public int getFrameId() {
            return frameId;
        }

        /**
         * An address, or for a bundled background its asset path.
         */
        public String getFrameImage() {
            return frameImage;
        }
    }
}
