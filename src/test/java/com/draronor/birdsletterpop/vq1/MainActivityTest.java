package com.draronor.birdsletterpop.vq1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.draronor.birdsletterpop.vq1.activities.MainActivity;
import com.draronor.birdsletterpop.vq1.rest.model.DataModel;
import com.draronor.birdsletterpop.vq1.utils.FileUtil;

import org.junit.Test;

public class MainActivityTest extends AppTest {

    @Test
    public void startShowsTheScreenAndAsksForPermissions() {
        MainActivity main = start(MainActivity.class, null);
        assertTrue(main.findViewById(R.id.img_camera).isShown());
        assertEquals(111, shadowOf(main).getLastRequestedPermission().requestCode);
    }

    @Test
    public void houseAdsFromTheServerAreShownAndCached() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        until(() -> FileUtil.getHomeAdFile(main).exists());
        RecyclerView row = main.findViewById(R.id.recyclerViewAdBottom);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutAdBottom).getVisibility());
        assertEquals(3, row.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutPromo).getVisibility());
        System.out.println("native: " + ((ViewGroup) main.findViewById(R.id.nativeView)).getChildCount());
    }
}
