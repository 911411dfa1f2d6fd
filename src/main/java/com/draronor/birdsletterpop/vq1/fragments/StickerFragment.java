/*
 * Flattens every category's stickers into one four-column grid. It keeps two parallel lists, the
 * sticker objects and their image addresses, so that a grid position maps to both. A tap appends
 * that sticker to Stickers storage and passes its image address to the listener.
 */
package com.draronor.birdsletterpop.vq1.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draronor.birdsletterpop.vq1.R;
import com.draronor.birdsletterpop.vq1.adapter.ImageBackgroundAdapter;
import com.draronor.birdsletterpop.vq1.listener.StickerSelectedListener;
import com.draronor.birdsletterpop.vq1.rest.model.StickerData;
import com.draronor.birdsletterpop.vq1.rest.tables.Stickers;

import java.util.ArrayList;

/**
 * The server's stickers, all categories in one grid. A pick is saved with the editor's stickers
 * and handed to the listener.
 */
public class StickerFragment extends Fragment {
    private final StickerSelectedListener listener;
    private final ArrayList<StickerData.NormalStickerSub> categories;

    /**
     * showFragmentEditor is BGFragment's flag; a sticker pick has no saved list to show again.
     */
    public StickerFragment(StickerSelectedListener listener, ArrayList<StickerData.NormalStickerSub> categories, boolean showFragmentEditor) {
        this.listener = listener;
        this.categories = categories;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.list_panel, container, false);
        // stickers and images are filled in the same order, so one position picks the same sticker
        // in both.
        ArrayList<StickerData.NormalStickerSub.SubStickerData> stickers = new ArrayList<>();
        ArrayList<String> images = new ArrayList<>();
        // categories and each category's getSubStickerData must be non-null; an empty category
        // adds nothing.
        for (StickerData.NormalStickerSub category : categories) {
            for (StickerData.NormalStickerSub.SubStickerData sticker : category.getSubStickerData()) {
                stickers.add(sticker);
                images.add(sticker.getStickerImage());
            }
        }
        list.setLayoutManager(new GridLayoutManager(getContext(), 4));
        list.setAdapter(new ImageBackgroundAdapter(getContext(), images, position -> {
            // save appends without checking for duplicates, so picking the same sticker twice
            // stores it twice.
            new Stickers().save(requireContext(), stickers.get(position));
            listener.onStickerSelected(images.get(position));
        }));
        return list;
    }
}
