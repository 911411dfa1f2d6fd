/*
 * Serializable record of one background, holding an id, a thumbnail and a full image, matching a
 * row of DBHandler's backgrounds table.
 */
package com.draronor.birdsletterpop.vq1.model;

import java.io.Serializable;

/**
 * A background image for the editor.
 */
public class BGModel implements Serializable {
    public int id;
    public String thumb;
    public String frame;

    public BGModel(int id, String thumb, String frame) {
        this.id = id;
        this.thumb = thumb;
        this.frame = frame;
    }
}
