/*
 * Builds a tabbed sticker picker from four asset folders, "heart", "love", "emoji" and "flower",
 * in that fixed order. Each non-empty folder becomes one FragmentChild page, whose arguments carry
 * the folder name and its file names. addPage adds the fragment to ViewPagerAdapter, rebinds the
 * tabs to the pager, jumps to the new last page and titles its tab through setupTabLayout. After
 * all pages are added, the pager is returned to the first page. Selecting a tab moves the pager
 * and records the position.
 */
package com.draronor.birdsletterpop.vq1.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.draronor.birdsletterpop.vq1.R;
import com.draronor.birdsletterpop.vq1.stickermodel.FragmentChild;
import com.draronor.birdsletterpop.vq1.stickermodel.ViewPagerAdapter;
import com.draronor.birdsletterpop.vq1.utils.NetworkHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class StickersActivity extends AppCompatActivity {


    /**
     * Updated when a tab is selected and when setupTabLayout titles a new tab.
     */
    int selectedTabPosition = 0;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ViewPagerAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_stickers);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        // These preferences are only read in the failure path below.
        SharedPreferences getPrefs = getSharedPreferences("QuickFrameShared", Context.MODE_PRIVATE);

        viewPager = findViewById(R.id.my_viewpager);
        tabLayout = findViewById(R.id.my_tab_layout);
        adapter = new ViewPagerAdapter(getSupportFragmentManager(), StickersActivity.this);

        viewPager.setAdapter(adapter);
        // The super call already moves the pager to the tab. The position is then read back from
        // the pager, so it matches the page shown.
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                viewPager.setCurrentItem(tab.getPosition());
                selectedTabPosition = viewPager.getCurrentItem();
                Log.d("Selected", "Selected " + tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                Log.d("Unselected", "Unselected " + tab.getPosition());
            }
        });

        // These start empty so the catch path below can test lengths without null checks. Of these
        // four, only heartFiles is ever reassigned.
        String heartFiles[] = new String[0];
        String loveFilesSoFar[] = new String[0];
        String emojiFilesSoFar[] = new String[0];
        String flowerFilesSoFar[] = new String[0];
        // These have no initial values, so the compiler allows them to be read only after the try
        // completes normally, not in the catch.
        String loveFiles[];
        String emojiFiles[];
        String flowerFiles[];

        try {
            // If listing "heart" throws, heartFiles stays empty. If a later listing throws,
            // heartFiles already holds the heart names; for example, a failure on "love" leaves
            // only a heart page.
            heartFiles = getAssets().list("heart");
            loveFiles = getAssets().list("love");
            emojiFiles = getAssets().list("emoji");
            flowerFiles = getAssets().list("flower");
        } catch (IOException e) {
            e.printStackTrace();

            // Only the heart stickers, if already listed, get a page here
            if (heartFiles.length > 0) {
                addPage("heart", new ArrayList<>(Arrays.asList(heartFiles)));
            }

            if (loveFilesSoFar.length > 0) {
                addPage("love", new ArrayList<>(Arrays.asList(loveFilesSoFar)));
            }

            if (emojiFilesSoFar.length > 0) {
                addPage("emoji", new ArrayList<>(Arrays.asList(emojiFilesSoFar)));
            }

            if (flowerFilesSoFar.length > 0) {
                addPage("flower", new ArrayList<>(Arrays.asList(flowerFilesSoFar)));
            }

            // addPage left the pager on the last page added, so it is reset to the first.
            viewPager.setCurrentItem(0);
            if (!NetworkHelper.isOnline(this)) {
                getPrefs.getInt("banner_ad_provider", 0);
                getPrefs.getInt("banner_ad_provider", 0);
            }
            return;
        }

        // Empty folders are skipped, so tab indexes shift. For example, with only love and flower
        // filled, love is tab 0 and flower is tab 1.
        if (heartFiles.length > 0) {
            addPage("heart", new ArrayList<>(Arrays.asList(heartFiles)));
        }

        if (loveFiles.length > 0) {
            addPage("love", new ArrayList<>(Arrays.asList(loveFiles)));
        }

        if (emojiFiles.length > 0) {
            addPage("emoji", new ArrayList<>(Arrays.asList(emojiFiles)));
        }

        if (flowerFiles.length > 0) {
            addPage("flower", new ArrayList<>(Arrays.asList(flowerFiles)));
        }

        // Each addPage ended on the newest page, so the first page is shown again.
        viewPager.setCurrentItem(0);

        if (!NetworkHelper.isOnline(this)) {
        }

    }


    /**
     * The fragment finds its folder name under "stickerName" and its file list under "array". The
     * adapter is told of the change before setupWithViewPager rebuilds the tabs from it. The pager
     * then jumps to index count-1, the page just added; on the third call that is page 2, whose
     * tab gets the title.
     */
    public void addPage(String title, ArrayList<String> arrayList) {
        Bundle bundle = new Bundle();
        bundle.putString("stickerName", title);
        bundle.putStringArrayList("array", arrayList);
        FragmentChild fragmentChild = new FragmentChild();
        fragmentChild.setArguments(bundle);
        adapter.addFrag(fragmentChild, title);
        adapter.notifyDataSetChanged();

        if (adapter.getCount() > 0) {
            tabLayout.setupWithViewPager(viewPager);
        }
        viewPager.setCurrentItem(adapter.getCount() - 1);
        setupTabLayout(title);
    }

    public void setupTabLayout(String title) {
        //get selected tab position
        selectedTabPosition = viewPager.getCurrentItem();
        // getTabAt returns null when no tab exists at that index; setupWithViewPager above must
        // already have made a tab for the current page, or setText throws.
        TabLayout.Tab tab = tabLayout.getTabAt(selectedTabPosition);     //Get the Tab Object based on selected Tab Position
        tab.setText(title);


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The orientation reported to the superclass is forced to portrait, whatever the device
        // reports.
        newConfig.orientation = Configuration.ORIENTATION_PORTRAIT;
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up (home) button is handled here; it closes the sticker screen.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }


}
