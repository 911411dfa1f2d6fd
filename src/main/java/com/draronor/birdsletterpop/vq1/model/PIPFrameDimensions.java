package com.draronor.birdsletterpop.vq1.model;

import android.content.Context;

import java.util.ArrayList;

/**
 * The frames and backgrounds bundled in assets. Frame N is pip/frame/frameN.png with its mask
 * pip/mask/maskN.png, whose top left corner sits at (WINDOWS[N][0], WINDOWS[N][1]) in frame
 * pixels.
 */
public class PIPFrameDimensions {
    /**
     * Number of bundled backgrounds, bg/bg0.png and on. Position 0 stands for the photo itself.
     */
    public static final int bgCount = 4;
    private static final int[][] WINDOWS = {{70, 70}, {70, 70}, {120, 40}};

    public final ArrayList<PIPModel> pipModels = new ArrayList<>();
    public final ArrayList<BGModel> bgModels = new ArrayList<>();

    public PIPFrameDimensions(Context context) {
        for (int i = 0; i < WINDOWS.length; i++) {
            pipModels.add(new PIPModel(i, "pip/frame", "pip/frame", "pip/mask/mask" + i + ".png", WINDOWS[i][0], WINDOWS[i][1]));
        }
        for (int i = 0; i < bgCount; i++) {
            bgModels.add(new BGModel(i, bgPath(i), bgPath(i)));
        }
    }

    public static String bgPath(int index) {
        return "bg/bg" + index + ".png";
    }
}
