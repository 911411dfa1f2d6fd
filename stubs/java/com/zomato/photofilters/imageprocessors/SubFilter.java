// Stand-in for the photofilters library, which no registry serves: one filter step.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

public interface SubFilter {
    Bitmap process(Bitmap input);
}
