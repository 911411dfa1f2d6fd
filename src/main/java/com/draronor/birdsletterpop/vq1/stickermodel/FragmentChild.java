package com.draronor.birdsletterpop.vq1.stickermodel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draronor.birdsletterpop.vq1.R;
import com.draronor.birdsletterpop.vq1.adapter.ImageBackgroundAdapter;

import java.util.ArrayList;

/**
 * One page of bundled stickers: the files named in "array" from the asset folder "stickerName".
 * A tap answers the editor with the folder ("sname") and the file ("sticker").
 */
public class FragmentChild extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String folder = requireArguments().getString("stickerName");
        ArrayList<String> files = requireArguments().getStringArrayList("array");
        ArrayList<String> images = new ArrayList<>();
        // files must be non-null, and a grid position indexes both images and files.
        for (String file : files) {
            images.add("file:///android_asset/" + folder + "/" + file);
        }
        RecyclerView grid = (RecyclerView) inflater.inflate(R.layout.list_panel, container, false);
        grid.setLayoutManager(new GridLayoutManager(getContext(), 4));
        grid.setAdapter(new ImageBackgroundAdapter(getContext(), images, position -> {
            Activity activity = requireActivity();
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("sname", folder).putExtra("sticker", files.get(position)));
            activity.finish();
        }));
        return grid;
    }
}
