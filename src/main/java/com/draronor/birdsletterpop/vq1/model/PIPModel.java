package com.draronor.birdsletterpop.vq1.model;

import java.io.Serializable;

/**
 * A picture-in-picture frame. Bundled frames have thumb "pip/frame" and frame the asset folder of
 * frameN.png; others hold addresses. The frame's window, where the photo shows, starts at mask_x,
 * mask_y in frame pixels and has the shape of the mask (shape).
 */
public class PIPModel implements Serializable {
    public int id;
    public String thumb;
    public String frame;
    public String shape;
    public int mask_x;
    public int mask_y;

    public PIPModel(int id, String thumb, String frame, String shape, int mask_x, int mask_y) {
        this.id = id;
        this.thumb = thumb;
        this.frame = frame;
        this.shape = shape;
        this.mask_x = mask_x;
        this.mask_y = mask_y;
    }
}
