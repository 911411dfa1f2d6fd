/*
 * Shows one image, whose path arrives as the "filepath" intent extra, on a single full-screen
 * pager page, and offers share, set-as-wallpaper and delete actions for it. That path string is
 * the state every part shares. The pager adapter parses it as a Uri to display it, and the share
 * and wallpaper buttons hand it to FileUtil. The delete dialog removes the file, passes the path
 * to FileUtil.callBroadCast and closes the screen. On each start, an online device gets a Facebook
 * banner in the ad container, with an AdMob banner added if that one reports an error; offline,
 * the container is hidden.
 */
package com.draronor.birdsletterpop.vq1.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.draronor.birdsletterpop.vq1.R;
import com.draronor.birdsletterpop.vq1.adsconfig.AdsConfig;
import com.draronor.birdsletterpop.vq1.receiver.ConnectivityChangeReceiver;
import com.draronor.birdsletterpop.vq1.utils.FileUtil;

import java.io.File;
import java.io.IOException;

public class PreviewActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Read once in onCreate; the pager, the three buttons and the delete listener all read it from
     * here.
     */
    private String img_file;

    /**
     * Banner container: it is emptied before each load in onStart and hidden when offline or when
     * building a banner throws.
     */
    private RelativeLayout adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or the request
        // throws, so this order must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_preview);
        adView = findViewById(R.id.adView1);
        // getSupportActionBar can return null, for example once the title feature is dropped
        // above, so the up-button setup is guarded.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        // This must be set before the pager gets its adapter, because instantiateItem reads it
        // when building the page.
        this.img_file = getIntent().getStringExtra("filepath");
        ((ViewPager) findViewById(R.id.pager)).setAdapter(new CustomPagerAdapter(this));
        findViewById(R.id.shareClick).setOnClickListener(this);
        findViewById(R.id.wallpaperClick).setOnClickListener(this);
        findViewById(R.id.deleteClick).setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up (home) button is handled here, and it just closes the preview.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Dispatches on the clicked view's id; a click on any other view does nothing.
        if (id == R.id.deleteClick) {
            deleteSelect();
        } else if (id == R.id.shareClick) {
            // Unlike the wallpaper action below, sharing passes the raw path string, not a parsed
            // Uri.
            FileUtil.shareImageFile(this, this.img_file);
        } else if (id == R.id.wallpaperClick) {
            try {
                // The stored path is parsed as a Uri here. An IOException from setting the
                // wallpaper is logged here; setImageWall tells the user.
                FileUtil.setImageWall(this, Uri.parse(this.img_file));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("RestrictedApi")
    private void deleteSelect() {
        // Builds the confirmation dialog: "Yes" runs DeleteConfirmListener and "No" only
        // dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle("Delete");
        builder.setIcon(R.drawable.delete);
        builder.setMessage("Are you sure?").setPositiveButton("Yes", new DeleteConfirmListener(this)).setNegativeButton("No", new CancelDeleteListener(this));
        // Showing a dialog on an activity that is already finishing can fail, so in that case it
        // is skipped.
        if (!isFinishing()) {
            builder.show();
        }
    }

    /**
     * Pager adapter with exactly one page, which shows the image at img_file; the view field holds
     * the page most recently inflated.
     */
    private class CustomPagerAdapter extends PagerAdapter {
        final Context context;
        final LayoutInflater inflater = (LayoutInflater) PreviewActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;

        CustomPagerAdapter(Context context) {
            this.context = context;
        }

        public Object instantiateItem(ViewGroup container, int position) {
            this.view = this.inflater.inflate(R.layout.pager_item, container, false);
            ((ImageView) this.view.findViewById(R.id.imageView)).setImageURI(Uri.parse(PreviewActivity.this.img_file));
            // A PagerAdapter must attach the page itself, and the returned view is the key that
            // isViewFromObject compares against.
            container.addView(this.view);
            return this.view;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public int getCount() {
            return 1;
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild the page on any data change instead of keeping
            // the old view.
            return POSITION_NONE;
        }
    }

    class DeleteConfirmListener implements DialogInterface.OnClickListener {
        PreviewActivity activity;

        DeleteConfirmListener(PreviewActivity activity) {
            this.activity = activity;
        }

        public void onClick(DialogInterface dialog, int which) {
            // The broadcast, the toast and finish follow only when the file was actually removed.
            if (new File(PreviewActivity.this.img_file).delete()) {
                FileUtil.callBroadCast(this.activity, PreviewActivity.this.img_file);
                Toast.makeText(this.activity, "Delete image successfully.", Toast.LENGTH_SHORT).show();
                // The image no longer exists, so the preview closes.
                PreviewActivity.this.finish();
            }
        }
    }

    class CancelDeleteListener implements DialogInterface.OnClickListener {
        final PreviewActivity activity;

        CancelDeleteListener(PreviewActivity activity) {
            this.activity = activity;
        }

        public void onClick(DialogInterface dialog, int which) {
            // Dismissing is the only effect; the stored activity is not used.
            dialog.dismiss();
        }
    }

    /**
     * This runs on every start: the banner of an earlier start is removed and a new one is loaded.
     * Offline, the container is hidden instead. Any exception here is swallowed.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try {
            if (ConnectivityChangeReceiver.isConnected(PreviewActivity.this)) {
                adView.removeAllViews();
                loadBannerAd(true);
            } else {
                adView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * With true, it adds a Facebook banner whose onError calls this again with false, which adds
     * an AdMob banner to the same container. AdMob failures end the chain because that listener
     * does nothing. Any exception while building either banner hides the container.
     */
    private void loadBannerAd(boolean isFbAd) {
        try {
            if (isFbAd) {
                adView.addView(AdsConfig.setFbBanner(PreviewActivity.this, new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Fallback path: the AdMob view is added beside the Facebook view, which
                        // is not removed first.
                        loadBannerAd(false);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                }));
            } else {
                adView.addView(AdsConfig.setAdmobBanner(PreviewActivity.this, new com.google.android.gms.ads.AdListener() {

                    @Override
                    public void onAdFailedToLoad(int errorCode) {

                    }
                }));
            }
        } catch (Exception e) {
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
