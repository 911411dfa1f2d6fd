/*
 * Lists the server's backgrounds from frameData in a three-column grid. A tap saves the chosen
 * background through Frames and reports its index in the editor's full background list, together
 * with the image and the showFragmentEditor flag, to the listener.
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
import com.draronor.birdsletterpop.vq1.listener.BGSelectedListener;
import com.draronor.birdsletterpop.vq1.rest.model.FrameData;
import com.draronor.birdsletterpop.vq1.rest.tables.Frames;

import java.util.ArrayList;

/**
 * The server's backgrounds as a panel. A pick is saved with the editor's backgrounds and handed to
 * the listener with its position among them.
 */
public class BGFragment extends Fragment {
    private final BGSelectedListener listener;
    private final FrameData frameData;
    /**
     * Passed through unchanged to the listener on every pick.
     */
    private final boolean showFragmentEditor;

    public BGFragment(BGSelectedListener listener, FrameData frameData, boolean showFragmentEditor) {
        this.listener = listener;
        this.frameData = frameData;
        this.showFragmentEditor = showFragmentEditor;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.list_panel, container, false);
        ArrayList<String> images = new ArrayList<>();
        for (FrameData.SubFrameData frame : frameData.getListFrames()) {
            images.add(frame.getFrameImage());
        }
        list.setLayoutManager(new GridLayoutManager(getContext(), 3));
        list.setAdapter(new ImageBackgroundAdapter(getContext(), images, position -> {
            FrameData.SubFrameData frame = frameData.getListFrames().get(position);
            Frames frames = new Frames();
            frames.save(requireContext(), frame);
            // save appends to the end of the saved list, and getAllImagesData puts the bgCount
            // bundled backgrounds before it, so the pick is the last entry. With 4 bundled and 2
            // saved earlier, the list grows to 7 and position 6 is sent.
            listener.onBGSelected(frames.getAllImagesData(requireContext()).size() - 1, frame.getFrameImage(), showFragmentEditor);
        }));
        return list;
    }
}
