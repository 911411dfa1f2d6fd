// Stand-in for the photofilters library, which no registry serves:
// mixes each pixel with its luminance (0 = grey, 1 = unchanged, > 1 stronger).
package com.zomato.photofilters.imageprocessors.subfilters;

public class SaturationSubfilter extends PixelSubFilter {
    private final float level;

    public SaturationSubfilter(float level) {
        this.level = level;
    }

    @Override
    void apply(float[] rgb) {
        float lum = 0.299f * rgb[0] + 0.587f * rgb[1] + 0.114f * rgb[2];
        for (int i = 0; i < 3; i++) {
            rgb[i] = lum + (rgb[i] - lum) * level;
        }
    }
}
