package com.draronor.birdsletterpop.vq1.adapter;

import android.content.Context;

import com.draronor.birdsletterpop.vq1.listener.BGSelectedListener;
import com.draronor.birdsletterpop.vq1.model.PIPFrameDimensions;
import com.draronor.birdsletterpop.vq1.rest.model.FrameData;

import java.util.ArrayList;

/**
 * The editor's saved backgrounds (rest.tables.Frames): the bundled ones from assets, then those
 * from the server. A tap goes to the editor, which implements BackgroundAdapterListener and looks
 * the position up in the same list; the BGSelectedListener serves the server's list (BGFragment).
 */
public class BGAdapter extends ImageBackgroundAdapter {
    private final ArrayList<FrameData.SubFrameData> frames;

    public BGAdapter(Context context, ArrayList<FrameData.SubFrameData> frames, BGSelectedListener bgSelectedListener) {
        super(context, null, (BackgroundAdapterListener) context);
        this.frames = frames;
    }

    @Override
    protected Object getImage(int position) {
        String image = frames.get(position).getFrameImage();
        return position < PIPFrameDimensions.bgCount ? "file:///android_asset/" + image : image;
    }

    @Override
    public int getItemCount() {
        return frames.size();
    }
}
