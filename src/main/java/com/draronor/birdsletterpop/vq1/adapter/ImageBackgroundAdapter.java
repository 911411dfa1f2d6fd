/*
 * Shows items as 80dp square images and keeps track of one selected position. Subclasses can pass
 * null images and supply items by overriding getImage and getItemCount. onBindViewHolder sets
 * Bitmaps directly and hands anything else to Glide. A tap stores the selection, rebinds every row
 * so the dimming updates, and then passes the tapped position to the listener.
 */
package com.draronor.birdsletterpop.vq1.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * A row or grid of pictures (bitmaps, addresses, or asset paths under file:///android_asset/); the
 * selected one shows in full, the others dimmed. A tap selects and tells the listener.
 */
public class ImageBackgroundAdapter extends RecyclerView.Adapter<ImageBackgroundAdapter.ViewHolder> {
    protected final Context context;
    private final List<?> images;
    /**
     * Package-private and not final, so a subclass such as ImagePipAdapter can set it after
     * construction; while it is null, taps only select.
     */
    BackgroundAdapterListener listener;
    /**
     * -1 means nothing is selected, and then every image shows at full alpha.
     */
    private int selected_position = -1;

    public interface BackgroundAdapterListener {
        void onBackgroundSelected(int position);
    }

    public ImageBackgroundAdapter(Context context, List<?> images, BackgroundAdapterListener listener) {
        this.context = context;
        this.images = images;
        this.listener = listener;
    }

    protected Object getImage(int position) {
        return images.get(position);
    }

    public void setSelected_position(int position) {
        selected_position = position;
        // Every row is rebound, so the previously selected one is dimmed again.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 80dp: at density 3 this is 240px, with 15px of padding on each side.
        int size = (int) (80 * context.getResources().getDisplayMetrics().density);
        ImageView image = new ImageView(context);
        image.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        image.setPadding(size / 16, size / 16, size / 16, size / 16);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new ViewHolder(image);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Object image = getImage(position);
        if (image instanceof Bitmap) {
            holder.image.setImageBitmap((Bitmap) image);
        } else {
            Glide.with(context).load(image).into(holder.image);
        }
        // Selected or not yet chosen: alpha 1; others: 0.6.
        holder.image.setAlpha(selected_position == -1 || position == selected_position ? 1f : 0.6f);
        holder.image.setOnClickListener(v -> {
            // The position is read when tapped, not the one captured at bind, because rows can
            // move after binding.
            int tapped = holder.getAdapterPosition();
            setSelected_position(tapped);
            if (listener != null) {
                listener.onBackgroundSelected(tapped);
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(ImageView image) {
            super(image);
            this.image = image;
        }
    }
}
