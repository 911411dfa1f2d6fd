/*
 * Shows frame thumbnails, each drawn over the user's photo. The base adapter loads the frame image
 * into the ImageView, and this class sets the photo as the view's background, so the photo shows
 * through the frame's transparent parts. Frames whose thumb is "pip/frame" load from assets; the
 * others load from the thumb address. setClickListener adapts an ItemClickListener to the base
 * listener.
 */
package com.draronor.birdsletterpop.vq1.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;

import com.draronor.birdsletterpop.vq1.interfaces.ItemClickListener;
import com.draronor.birdsletterpop.vq1.model.PIPModel;

import java.util.ArrayList;

/**
 * The frames, each over the user's photo. Bundled frames come from assets.
 */
public class ImagePipAdapter extends ImageBackgroundAdapter {
    private final ArrayList<PIPModel> models;
    private final Bitmap photo;

    public ImagePipAdapter(Context context, ArrayList<PIPModel> models, Bitmap photo) {
        // Null images because getImage and getItemCount are overridden; null listener until
        // setClickListener.
        super(context, null, null);
        this.models = models;
        this.photo = photo;
    }

    public void setClickListener(ItemClickListener clickListener) {
        // The method reference turns ItemClickListener into a BackgroundAdapterListener; taps
        // before this call are not reported.
        listener = clickListener::onClickRecyclerViewItem;
    }

    @Override
    protected Object getImage(int position) {
        PIPModel model = models.get(position);
        return model.thumb.equals("pip/frame") ? "file:///android_asset/" + model.frame + "/frame" + position + ".png" : model.thumb;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // With no photo, the frame shows on its own.
        if (photo != null) {
            holder.image.setBackground(new BitmapDrawable(context.getResources(), photo));
        }
    }

    @Override
    public int getItemCount() {
        return models.size();
    }
}
