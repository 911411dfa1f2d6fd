/*
 * Builds six fixed filters at construction, the first with no sub-filters. prepareThumbnail turns
 * a photo into one 100-pixel-wide thumbnail per filter, shown in a horizontal list; a tap passes
 * the matching filter to the listener. prepareThumbnail and onCreateView may run in either order,
 * because both end in showThumbnails, which sets the adapter only once the view and the thumbnails
 * both exist.
 */
package com.draronor.birdsletterpop.vq1.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draronor.birdsletterpop.vq1.R;
import com.draronor.birdsletterpop.vq1.adapter.ImageBackgroundAdapter;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.SubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter;

import java.util.ArrayList;

/**
 * The filters, each shown on a thumbnail of the photo; a tap hands the filter to the listener.
 */
public class ImageFilterFragment extends Fragment {
    /**
     * filters and thumbnails share indices, so a tapped thumbnail position selects its filter in
     * filters.
     */
    private final ArrayList<Filter> filters = new ArrayList<>();
    private final ArrayList<Bitmap> thumbnails = new ArrayList<>();
    private FiltersListFragmentListener listener;
    private RecyclerView list;

    public interface FiltersListFragmentListener {
        void onFilterSelected(Filter filter);
    }

    public ImageFilterFragment() {
        filters.add(new Filter());
        filters.add(filter(new BrightnessSubFilter(40)));
        filters.add(filter(new ContrastSubFilter(1.5f)));
        filters.add(filter(new SaturationSubfilter(0f)));
        filters.add(filter(new SaturationSubfilter(1.8f)));
        filters.add(filter(new BrightnessSubFilter(30), new ContrastSubFilter(0.7f)));
    }

    /**
     * Chains the given sub-filters, in argument order, into one Filter.
     */
    private static Filter filter(SubFilter... subFilters) {
        Filter filter = new Filter();
        for (SubFilter subFilter : subFilters) {
            filter.addSubFilter(subFilter);
        }
        return filter;
    }

    public void setListener(FiltersListFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = (RecyclerView) inflater.inflate(R.layout.list_panel, container, false);
        list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        showThumbnails();
        return list;
    }

    /**
     * Makes the thumbnails of the filters from the photo.
     */
    public void prepareThumbnail(Bitmap photo) {
        // Clearing first keeps the thumbnails one-to-one with filters when a new photo arrives.
        thumbnails.clear();
        for (Filter filter : filters) {
            // Keeps the photo's aspect ratio with integer arithmetic, multiplying before dividing:
            // a 1000x750 photo gives 100 x (100*750/1000) = 100x75.
            Bitmap thumbnail = Bitmap.createScaledBitmap(photo, 100, 100 * photo.getHeight() / photo.getWidth(), false);
            // copy gives processFilter a mutable ARGB_8888 bitmap of its own for each filter.
            thumbnails.add(filter.processFilter(thumbnail.copy(Bitmap.Config.ARGB_8888, true)));
        }
        showThumbnails();
    }

    private void showThumbnails() {
        // Before onCreateView the list is null, and before prepareThumbnail there is nothing to
        // show; either case waits for the other call.
        if (list != null && !thumbnails.isEmpty()) {
            list.setAdapter(new ImageBackgroundAdapter(getContext(), thumbnails, position -> {
                // With no listener set, taps are ignored.
                if (listener != null) {
                    listener.onFilterSelected(filters.get(position));
                }
            }));
        }
    }
}
