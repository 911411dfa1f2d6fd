/*
 * Runs the home screen: a camera or gallery pick is compressed into a static bitmap and opens
 * PipPhotoActivity after an interstitial, while the album and apps hub open behind rotating ads.
 * onStart fetches house-ad data into the static DataModel, caches the raw JSON, and falls back to
 * that cache when offline or when the request fails; the result fills the bottom icon strip, the
 * promo bubble and the blinking ad icon. The native slot tries a Facebook native ad, then an AdMob
 * rectangle, then a Facebook banner. Rotation counters are statics in AdsConfig, and viewId
 * carries a pending action across permission requests.
 */
package com.draronor.birdsletterpop.vq1.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.draronor.birdsletterpop.vq1.R;
import com.draronor.birdsletterpop.vq1.ads.AnalyticsFirebase;
import com.draronor.birdsletterpop.vq1.adsconfig.AdsConfig;
import com.draronor.birdsletterpop.vq1.exitdailog.ExitAppDialog;
import com.draronor.birdsletterpop.vq1.receiver.ConnectivityChangeReceiver;
import com.draronor.birdsletterpop.vq1.rest.ApiClient;
import com.draronor.birdsletterpop.vq1.rest.ApiInterface;
import com.draronor.birdsletterpop.vq1.rest.model.DataModel;
import com.draronor.birdsletterpop.vq1.rest.model.HomeAdsData;
import com.draronor.birdsletterpop.vq1.rest.model.VersionData;
import com.draronor.birdsletterpop.vq1.utils.FileUtil;
import com.draronor.birdsletterpop.vq1.utils.ImagePicker;
import com.draronor.birdsletterpop.vq1.utils.RequestUtils;
import com.draronor.birdsletterpop.vq1.view.CircleImageView;
import com.twotoasters.jazzylistview.recyclerview.JazzyRecyclerViewScrollListener;

import id.zelory.compressor.Compressor;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Listens to both drawer menu items and plain view clicks. Both routes store the chosen id in
 * viewId and end in getClickOnView once storage permission is in place.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    /**
     * Holds the last compressed photo from startActivityForPip. Because it is static, it outlives
     * this activity instance. A later pick with a URI overwrites it, and a failed compression sets
     * it to null.
     */
    public static Bitmap resource = null;
    /**
     * Set to the current activity in onCreate and never cleared here, so it refers to the most
     * recently created MainActivity.
     */
    public static Activity instance;
    /**
     * iv_app_hub opens the apps hub, behind a full-screen ad when full-ad data is loaded. iv_rate
     * opens this app's store page.
     */
    ImageView iv_app_hub, iv_rate;
    /**
     * Built in onCreate. It starts camera and gallery picks and asks for camera and storage
     * permission.
     */
    private ImagePicker imagePicker;
    private RecyclerView recyclerViewAdBottom;
    private DrawerLayout drawer;
    private LinearLayout layoutAdBottom;

    private ImageSwitcher promo_button_image;
    private TextView promo_button_text;

    /**
     * Display settings for the bottom strip icons: a loading placeholder, a fallback image for an
     * empty or failed URL, and memory and disk caching so icons are not fetched again on rebind.
     */
    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.img_loading)
            .showImageForEmptyUri(R.drawable.no_image)
            .showImageOnFail(R.drawable.no_image)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();

    /**
     * Created while the activity is constructed on the main thread, so switchImageRunnable runs
     * there and may touch views.
     */
    private final Handler switchImageHandler = new Handler();
    /**
     * The prompt built in showUpdateDialog, kept so that its buttons can dismiss it.
     */
    private AlertDialog alertDialog;
    private LinearLayout layoutPromo;
    private RelativeLayout llAdView;
    private ImageView imgAd;
    /**
     * Id of the last clicked view or drawer item. When a permission request interrupts an action,
     * onRequestPermissionsResult passes this id back to getClickOnView. It starts at -1, which
     * matches no case.
     */
    private int viewId = -1;
    /**
     * Index of the circle ad shown in the promo bubble. showPromoAd shows this entry first,
     * switchImageRunnable advances it, and a promo click opens the link at this index.
     */
    private int switchImagePosition = 0;
    /**
     * Guards the promo rotation so that showPromoAd and onResume start it at most once. Nothing in
     * this class sets it back to false, so later calls do not restart the rotation.
     */
    private boolean isSwitchImageThreadRunning = false;
    /**
     * Cycles the promo bubble through the circle ads, one step every 4000 ms while
     * isSwitchImageThreadRunning is set. The index wraps at the list size: with 3 ads it goes 1,
     * 2, 0, 1. An empty or missing list, or no data at all, pins it at 0.
     */
    private final Runnable switchImageRunnable = new Runnable() {
        @Override
        public void run() {
            if (isSwitchImageThreadRunning) {
                switchImagePosition++;
                if (DataModel.homeAdsData == null || DataModel.homeAdsData.getAdvDetailCircleAds() == null || DataModel.homeAdsData.getAdvDetailCircleAds().size() == 0) {
                    switchImagePosition = 0;
                } else if (switchImagePosition == DataModel.homeAdsData.getAdvDetailCircleAds().size()) {
                    switchImagePosition = 0;
                }
                if (DataModel.homeAdsData != null && DataModel.homeAdsData.getAdvDetailCircleAds() != null && DataModel.homeAdsData.getAdvDetailCircleAds().size() != 0) {
                    try {
                        // Icon file names from the server are appended to a fixed base URL.
                        String imageUrl = "http://promo.example/" + DataModel.homeAdsData.getAdvDetailCircleAds().get(switchImagePosition).getAppIcon();
                        // loadImageSync returns only after the bitmap is loaded. A failure or
                        // OutOfMemoryError is caught below, so the reschedule at the end still
                        // happens.
                        promo_button_image.setImageDrawable(new BitmapDrawable(getResources(), ImageLoader.getInstance().loadImageSync(imageUrl)));
                        String appName = DataModel.homeAdsData.getAdvDetailCircleAds().get(switchImagePosition).getAppName();
                        promo_button_text.setText(appName);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Reposts through the image view, so the next step comes 4000 ms after this one
                // ends.
                promo_button_image.postDelayed(this, 4000);
            }
        }
    };
    private RelativeLayout mNativeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        // The toggle must be registered as a drawer listener and then synced, so that the toolbar
        // icon matches the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        instance = this;
        imagePicker = new ImagePicker(this);

        recyclerViewAdBottom = findViewById(R.id.recyclerViewAdBottom);
        layoutAdBottom = findViewById(R.id.layoutAdBottom);
        // Camera, gallery and album buttons all go to onClick, which records the id and runs the
        // storage check before getClickOnView.
        findViewById(R.id.img_camera).setOnClickListener(this);
        findViewById(R.id.img_gallery).setOnClickListener(this);
        findViewById(R.id.img_album).setOnClickListener(this);

        // The bottom ad icons scroll sideways, and the Jazzy listener animates each item as it
        // scrolls into view.
        recyclerViewAdBottom.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        JazzyRecyclerViewScrollListener jazzyScrollListener = new JazzyRecyclerViewScrollListener();
        jazzyScrollListener.setTransitionEffect(5);
        recyclerViewAdBottom.addOnScrollListener(jazzyScrollListener);

        // Stays hidden until onStart, getHomeAdsData or checkAdsInLocal finds at least one item
        // for the strip.
        layoutAdBottom.setVisibility(View.GONE);

        TextView text = findViewById(R.id.text_privacy);
        text.setTextColor(Color.WHITE);
        text.setOnClickListener(this);

        iv_app_hub = findViewById(R.id.iv_app_hub);
        iv_rate = findViewById(R.id.iv_rate);
        layoutPromo = findViewById(R.id.layoutPromo);
        // showPromoAd makes the promo visible once circle ads exist. Both this layout and the
        // inner llPromo open the current promo link.
        layoutPromo.setVisibility(View.GONE);
        layoutPromo.setOnClickListener(this);
        findViewById(R.id.llPromo).setOnClickListener(this);
        promo_button_text = findViewById(R.id.promo_button_text);
        promo_button_image = findViewById(R.id.promo_button_image);

        // Offline, only a toast is shown. Online with full-ad data, the full-screen ad returns
        // with request code 800, and onActivityResult then opens AppsHubActivity with code 600.
        // Without that data the hub opens at once.
        iv_app_hub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ConnectivityChangeReceiver.isConnected(getApplicationContext())) {
                    if (DataModel.fullAdData != null) {
                        // fullAdCount rotates the three full-screen ad styles: 1 basic, 2
                        // gradient, 3 round-rect. After 3 it is reset to 0, and the increment
                        // below brings it back to 1. Any other value launches nothing and only
                        // advances the counter.
                        if (AdsConfig.fullAdCount == 1) {
                            startActivityForResult(new Intent(MainActivity.this, FullScreenAdBasic.class).putExtra("resultCode", 800), 800);
                        } else if (AdsConfig.fullAdCount == 2) {
                            startActivityForResult(new Intent(MainActivity.this, FullScreenAdGradient.class).putExtra("resultCode", 800), 800);
                        } else if (AdsConfig.fullAdCount == 3) {
                            AdsConfig.fullAdCount = 0;
                            startActivityForResult(new Intent(MainActivity.this, FullScreenAdRoundRect.class).putExtra("resultCode", 800), 800);
                        }
                        AdsConfig.fullAdCount++;
                    } else {
                        startActivityForResult(new Intent(MainActivity.this, AppsHubActivity.class), 600);
                    }
                } else {
                    Toast.makeText(MainActivity.this, getString(R.string.no_internet_message), Toast.LENGTH_LONG).show();
                }
            }
        });

        iv_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tries the store app's market URI first. If no activity handles it,
                // ActivityNotFoundException falls through to the web page for the same package.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });

        // Asks for camera and storage together at startup. The request code 111 reaches
        // onRequestPermissionsResult, which passes it on to super.
        isPermissionGranted();
        AnalyticsFirebase.getInstance(getApplicationContext()).trackEvent("MainActivity onCreate");
        final Animation zoomInImgAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_in_img_animation);
        final Animation zoomOutImgAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_out_img_animation);
        llAdView = findViewById(R.id.llAdView);
        imgAd = findViewById(R.id.imgAd);
        imgAd.setOnClickListener(this);
        // Starts the pulse on the blinking ad slot. The two listeners below make each animation
        // start the other when it ends, so zoom in and zoom out alternate without stopping.
        llAdView.startAnimation(zoomInImgAnimation);

        zoomInImgAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                llAdView.startAnimation(zoomOutImgAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        zoomOutImgAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                llAdView.startAnimation(zoomInImgAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The native ad container is visible by default. It is hidden only when offline here or
        // when showSequenceAd throws.
        mNativeView = findViewById(R.id.nativeView);
        mNativeView.setVisibility(View.VISIBLE);
        if (ConnectivityChangeReceiver.isConnected(this)) {
            showSequenceAd(true, false);
        } else {
            mNativeView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens ViewAlbumActivity, with an ad in front of it when online; offline it opens straight
     * away.
     */
    private void confirmAlbum() {
        if (ConnectivityChangeReceiver.isConnected(this)) {
            // While online, adTurn alternates between 0 and 1 on each album click: 0 shows an
            // AdMob interstitial, 1 a full-screen house ad. The album opens from the interstitial
            // callbacks here, or through request code 100 in onActivityResult after a house ad.
            if (AdsConfig.adTurn == 0) {
                // The album opens from onAdClosed or onAdFailedToLoad. A shown ad delays it until
                // dismissed, and a failed load does not block it.
                AdsConfig.setAdmobInterstitial(new AdListener() {
                    public void onAdClosed() {
                        startActivity(new Intent(MainActivity.this, ViewAlbumActivity.class));
                        AnalyticsFirebase.getInstance(MainActivity.this).trackEvent("MainActivity Onclick Album");
                    }

                    public void onAdFailedToLoad(int error) {
                        startActivity(new Intent(MainActivity.this, ViewAlbumActivity.class));
                        AnalyticsFirebase.getInstance(MainActivity.this).trackEvent("MainActivity Onclick Album");
                    }
                });
            } else if (AdsConfig.adTurn == 1) {
                // Uses the same static fullAdCount rotation as the app hub button, so clicks on
                // either button advance one shared sequence. The ad returns with request code 100,
                // which opens the album in onActivityResult.
                if (DataModel.fullAdData != null) {
                    if (AdsConfig.fullAdCount == 1) {
                        startActivityForResult(new Intent(this, FullScreenAdBasic.class).putExtra("resultCode", 100), 100);
                    } else if (AdsConfig.fullAdCount == 2) {
                        startActivityForResult(new Intent(this, FullScreenAdGradient.class).putExtra("resultCode", 100), 100);
                    } else if (AdsConfig.fullAdCount == 3) {
                        AdsConfig.fullAdCount = 0;
                        startActivityForResult(new Intent(this, FullScreenAdRoundRect.class).putExtra("resultCode", 100), 100);
                    }
                    AdsConfig.fullAdCount++;
                } else {
                    // With no full-ad data loaded, the album opens without an ad.
                    startActivity(new Intent(this, ViewAlbumActivity.class));
                    AnalyticsFirebase.getInstance(MainActivity.this).trackEvent("MainActivity Onclick Album");
                }
            }
            // Advances and wraps adTurn: 0 becomes 1, and 1 becomes 2 and then 0. Any other stored
            // value falls through both branches above, opens nothing this time and resets to 0.
            AdsConfig.adTurn++;
            if (AdsConfig.adTurn > 1) {
                AdsConfig.adTurn = 0;
            }
        } else {
            startActivity(new Intent(MainActivity.this, ViewAlbumActivity.class));
            AnalyticsFirebase.getInstance(MainActivity.this).trackEvent("MainActivity Onclick Album");
        }
    }

    /**
     * Builds a two-button prompt that names AdsConfig.versioncode in its title. Update dismisses
     * the prompt and sends the user to this app's store page through RequestUtils.selectRateUs; No
     * Thanks only dismisses it.
     */
    private void showUpdateDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("New Version " + AdsConfig.versioncode + " Available");
        dialog.setMessage(getResources().getString(R.string.getUpdateData));
        dialog.setPositiveButton("Update", (dialogInterface, which) -> {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            RequestUtils.selectRateUs(MainActivity.this, getPackageName());
        });

        dialog.setNegativeButton("No Thanks", (dialogInterface, which) -> {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
        });
        try {
            alertDialog = dialog.create();
            // The dialog is shown through runOnUiThread. VersionData.isShownUpdateDialog is set
            // only once the dialog is actually shown, so onResume does not raise it again while
            // that static flag stays set.
            runOnUiThread(() -> {
                if (alertDialog != null) {
                    alertDialog.show();
                    VersionData.isShownUpdateDialog = true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on every return to the screen. It refreshes the blinking ad, starts the promo rotation
     * if data exists but the rotation is not yet running, and raises the update prompt once.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Without circle ads, or offline, the blinking ad slot is hidden.
            if (ConnectivityChangeReceiver.isConnected(getApplicationContext()) && DataModel.homeAdsData != null && DataModel.homeAdsData.getAdvDetailCircleAds() != null && DataModel.homeAdsData.getAdvDetailCircleAds().size() != 0) {
                showBlinkingAds();
            } else {
                llAdView.setVisibility(View.GONE);
            }
            if (DataModel.homeAdsData != null) {
                // Same start sequence as in showPromoAd: earlier posts are cleared, the flag is
                // set, and the first step is queued 4000 ms out. This covers circle ads already
                // held in the static DataModel when the screen resumes.
                if (!isSwitchImageThreadRunning) {
                    if (DataModel.homeAdsData.getAdvDetailCircleAds() != null && DataModel.homeAdsData.getAdvDetailCircleAds().size() != 0) {
                        switchImageHandler.removeCallbacks(switchImageRunnable);
                        switchImageHandler.removeCallbacksAndMessages(null);
                        isSwitchImageThreadRunning = true;
                        switchImageHandler.postDelayed(switchImageRunnable, 4000);
                    }
                }
            }
        } catch (Exception e) {
            //noads
        }
        // AdsConfig.isUpdateAvailable is read on each resume, and the VersionData flag limits the
        // prompt to one showing.
        if (AdsConfig.isUpdateAvailable) {
            if (!VersionData.isShownUpdateDialog) {
                showUpdateDialog();
            }
        }
    }


    /**
     * Moves blinkAdsCount to the next circle ad and loads its icon into imgAd with Glide. The
     * count wraps when it reaches the list size: with 3 ads, a count of 2 becomes 3 and then 0.
     * Callers must first check that homeAdsData and its circle list are non-null and non-empty, as
     * onResume does.
     */
    private void showBlinkingAds() {
        AdsConfig.blinkAdsCount++;
        if (AdsConfig.blinkAdsCount >= DataModel.homeAdsData.getAdvDetailCircleAds().size()) {
            AdsConfig.blinkAdsCount = 0;
        }
        llAdView.setVisibility(View.VISIBLE);
        String imageUrl = "http://promo.example/" + DataModel.homeAdsData.getAdvDetailCircleAds().get(AdsConfig.blinkAdsCount).getAppIcon();
        Glide.with(this).load(imageUrl).into(imgAd);
    }

    /**
     * Starts a fresh ad fetch each time the screen becomes visible. The request finishes later, so
     * the strip is also bound right away from whatever DataModel already holds, and those icons
     * show before the response arrives.
     */
    @Override
    protected void onStart() {
        super.onStart();
        getHomeAdsData();
        if (DataModel.homeAdsData != null && DataModel.homeAdsData.getAdvDetail() != null && DataModel.homeAdsData.getAdvDetail().size() != 0) {
            HomeRoundAdsAdapter homeRoundAdsAdapter = new HomeRoundAdsAdapter(MainActivity.this, DataModel.homeAdsData.getAdvDetail());
            recyclerViewAdBottom.setAdapter(homeRoundAdsAdapter);
            layoutAdBottom.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Fills mNativeView through a fallback chain chosen by the two flags. (true, false) asks for a
     * Facebook native ad, (false, true) for an AdMob medium rectangle, and (false, false) for a
     * Facebook banner. Each failure callback calls this method again with the next pair, so a
     * native error leads to the rectangle and a rectangle failure leads to the banner. An
     * exception at any step hides the container.
     */
    private void showSequenceAd(boolean isShowFbNative, boolean isShowAdmobNative) {
        try {
            if (isShowFbNative) {
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(Color.WHITE);

                // Gives the native ad a white fill and an opaque 2 px border; the later steps
                // clear this background.
                gradientDrawable.setStroke(2, 0xff4267b2);
                mNativeView.setBackground(gradientDrawable);

                AdsConfig.setFbNative(this, mNativeView, new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        showSequenceAd(false, true);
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
                });
            } else if (isShowAdmobNative) {
                // Clears the border from the native step. The AdMob view is added to the container
                // as soon as it is returned, before it has loaded.
                mNativeView.setBackground(null);
                mNativeView.addView(AdsConfig.setAdmobBanner_Medium_Rectangle(this, new AdListener() {
                    public void onAdFailedToLoad(int error) {
                        showSequenceAd(false, false);
                    }
                }));
            } else {
                mNativeView.setBackground(null);
                // Last step of the chain. Its callbacks are empty, so a banner error ends the
                // chain.
                mNativeView.addView(AdsConfig.setFbBanner(this, new com.facebook.ads.AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {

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
            }
        } catch (Exception e){
            mNativeView.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches house-ad data for this package. On success it stores the data in DataModel, binds
     * the strip, rebuilds the back-ad list, starts the promo, caches the raw JSON and records
     * version info. Being offline, a failed request, or any exception while handling the body all
     * fall back to checkAdsInLocal.
     */
    private void getHomeAdsData() {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        if (ConnectivityChangeReceiver.isConnected(this)) {
            Call<ResponseBody> call = apiInterface.homeAdsData("com.draronor.birdsletterpop.vq1");
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                            // string() reads the whole body at once. The same text is both parsed
                            // here and written to the cache file below.
                            String responseString = responseBody.string();
                            DataModel.homeAdsData = new Gson().fromJson(responseString, HomeAdsData.class);
                            if (DataModel.homeAdsData != null) {
                                if (DataModel.homeAdsData.getFullAdsSubList() != null && DataModel.homeAdsData.getFullAdsSubList().size() != 0) {
                                    // fullAdData is replaced only by a non-empty list, so an empty
                                    // list in the response keeps whatever was loaded before.
                                    DataModel.fullAdData = DataModel.homeAdsData.getFullAdsSubList();
                                }
                                if (DataModel.homeAdsData.getAdvDetail() != null && DataModel.homeAdsData.getAdvDetail().size() != 0) {
                                    HomeRoundAdsAdapter homeRoundAdsAdapter = new HomeRoundAdsAdapter(MainActivity.this, DataModel.homeAdsData.getAdvDetail());
                                    recyclerViewAdBottom.setAdapter(homeRoundAdsAdapter);
                                    layoutAdBottom.setVisibility(View.VISIBLE);
                                }
                                if (DataModel.homeAdsData.getAdvBackDetails() != null && DataModel.homeAdsData.getAdvBackDetails().size() != 0) {
                                    // Rebuilds the back-ad list with a placeholder of view type 2
                                    // before every fifth real item, which gets type 1. A
                                    // placeholder is added only when another item follows a run of
                                    // four. For example, 9 items give b1 b2 b3 b4 P b5 b6 b7 b8 P
                                    // b9, which is 11 entries, while exactly 4 items give no
                                    // placeholder. The real items stay the same objects and have
                                    // their view type set in place.
                                    int count = 0;
                                    ArrayList<HomeAdsData.AdsSubData> listAdvBackDetails = new ArrayList<>();
                                    for (int i = 0; i < DataModel.homeAdsData.getAdvBackDetails().size(); i++) {
                                        if (count == 4) {
                                            HomeAdsData.AdsSubData adItem = new HomeAdsData.AdsSubData();
                                            adItem.setViewType(2);
                                            listAdvBackDetails.add(adItem);
                                            count = 0;
                                        }
                                        HomeAdsData.AdsSubData backItem = DataModel.homeAdsData.getAdvBackDetails().get(i);
                                        backItem.setViewType(1);
                                        listAdvBackDetails.add(backItem);
                                        count++;
                                    }
                                    // The interleaved list replaces the parsed one on the static
                                    // model, so any later reader of getAdvBackDetails gets the
                                    // placeholders.
                                    DataModel.homeAdsData.setAdvBackDetails(listAdvBackDetails);
                                }
                                // Runs after the data is in DataModel, because showPromoAd reads
                                // the circle list from there.
                                showPromoAd();

                                // Caches the raw response rather than the rebuilt list, so
                                // checkAdsInLocal repeats the interleaving when it parses the
                                // cache.
                                FileUtil.saveFileToSdCard(FileUtil.getHomeAdFile(MainActivity.this), responseString);
                                AdsConfig.setVersion(MainActivity.this, DataModel.homeAdsData.getVersionData());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse or handling error falls back to the cached copy from an earlier
                        // successful response, if one was saved.
                        checkAdsInLocal();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    checkAdsInLocal();
                }
            });
        } else {
            checkAdsInLocal();
        }
    }

    /**
     * Rebuilds DataModel from the cache file that getHomeAdsData writes. It repeats the steps of
     * the online path except saving and version handling. A missing or unreadable file, or any
     * other error, hides the bottom strip, and the reader is closed in finally whenever it was
     * opened.
     */
    private void checkAdsInLocal() {
        BufferedReader buffer = null;
        try {
            buffer = new BufferedReader(new FileReader(FileUtil.getHomeAdFile(MainActivity.this)));
            String line = "";
            StringBuilder responseString = new StringBuilder();
            while ((line = buffer.readLine()) != null) {
                // Lines are rejoined with newlines. JSON ignores whitespace between tokens, so
                // Gson reads the same structure as the original text.
                responseString.append(line).append("\n");
            }
            DataModel.homeAdsData = new Gson().fromJson(responseString.toString(), HomeAdsData.class);
            if (DataModel.homeAdsData != null) {
                if (DataModel.homeAdsData.getFullAdsSubList() != null && DataModel.homeAdsData.getFullAdsSubList().size() != 0) {
                    DataModel.fullAdData = DataModel.homeAdsData.getFullAdsSubList();
                }
                if (DataModel.homeAdsData.getAdvDetail() != null && DataModel.homeAdsData.getAdvDetail().size() != 0) {
                    HomeRoundAdsAdapter homeRoundAdsAdapter = new HomeRoundAdsAdapter(MainActivity.this, DataModel.homeAdsData.getAdvDetail());
                    recyclerViewAdBottom.setAdapter(homeRoundAdsAdapter);
                    layoutAdBottom.setVisibility(View.VISIBLE);
                }
                // Same interleaving as the online path: a type-2 placeholder goes before each
                // fifth real item.
                if (DataModel.homeAdsData.getAdvBackDetails() != null && DataModel.homeAdsData.getAdvBackDetails().size() != 0) {
                    int count = 0;
                    ArrayList<HomeAdsData.AdsSubData> listAdvBackDetails = new ArrayList<>();
                    for (int i = 0; i < DataModel.homeAdsData.getAdvBackDetails().size(); i++) {
                        if (count == 4) {
                            HomeAdsData.AdsSubData adItem = new HomeAdsData.AdsSubData();
                            adItem.setViewType(2);
                            listAdvBackDetails.add(adItem);
                            count = 0;
                        }
                        HomeAdsData.AdsSubData backItem = DataModel.homeAdsData.getAdvBackDetails().get(i);
                        backItem.setViewType(1);
                        listAdvBackDetails.add(backItem);
                        count++;
                    }
                    DataModel.homeAdsData.setAdvBackDetails(listAdvBackDetails);
                }
                showPromoAd();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            try {
                // Without a cache file there is no ad data to show, so the strip stays hidden.
                layoutAdBottom.setVisibility(View.GONE);
            } catch (Exception e1) {
                //noads
            }
        } catch (IOException e) {
            e.printStackTrace();
            try {
                layoutAdBottom.setVisibility(View.GONE);
            } catch (Exception e1) {
                //noads
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                layoutAdBottom.setVisibility(View.GONE);
            } catch (Exception e1) {
                //noads
            }
        } finally {
            if (buffer != null) {
                try {
                    buffer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Shows the promo bubble and starts its rotation once circle ads exist, or hides the bubble
     * when there are none. It does nothing while the rotation already runs, so repeated data loads
     * do not set the factory again or post a second chain.
     */
    private void showPromoAd() {
        try {
            if (!isSwitchImageThreadRunning) {
                if (DataModel.homeAdsData == null || DataModel.homeAdsData.getAdvDetailCircleAds() == null || DataModel.homeAdsData.getAdvDetailCircleAds().size() == 0) {
                    layoutPromo.setVisibility(View.GONE);
                } else {
                    layoutPromo.setVisibility(View.VISIBLE);
                    switchImageHandler.removeCallbacks(switchImageRunnable);
                    switchImageHandler.removeCallbacksAndMessages(null);
                    isSwitchImageThreadRunning = true;
                    switchImageHandler.postDelayed(switchImageRunnable, 4000);
                    // An ImageSwitcher needs a factory before setImageDrawable is called. The
                    // factory makes the two child views the switcher swaps between, here circular
                    // image views.
                    promo_button_image.setFactory(new ViewSwitcher.ViewFactory() {
                        @Override
                        public View makeView() {
                            CircleImageView bubble = new CircleImageView(new ContextThemeWrapper(MainActivity.this, null), null, 0);
                            // The bubble is not clickable, so taps reach layoutPromo or llPromo
                            // and open the promo link.
                            bubble.setClickable(false);
                            bubble.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                            return bubble;
                        }
                    });
                    // Shows the current entry now; switchImageRunnable moves to the next one after
                    // 4000 ms.
                    String imageUrl = "http://promo.example/" + DataModel.homeAdsData.getAdvDetailCircleAds().get(switchImagePosition).getAppIcon();
                    try {
                        promo_button_image.setImageDrawable(new BitmapDrawable(getResources(), ImageLoader.getInstance().loadImageSync(imageUrl)));
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // On each switch the outgoing image scales down while the incoming one scales
                    // up.
                    Animation out_anim = AnimationUtils.loadAnimation(this,
                            R.anim.promo_scale_down);
                    Animation in_anim = AnimationUtils.loadAnimation(this,
                            R.anim.promo_scale_up);
                    promo_button_image.setOutAnimation(out_anim);
                    promo_button_image.setInAnimation(in_anim);
                    String appName = DataModel.homeAdsData.getAdvDetailCircleAds().get(switchImagePosition).getAppName();
                    promo_button_text.setText(appName);
                }
            }
        } catch (Exception e) {
            // Any exception while building the bubble hides it.
            layoutPromo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Removes the ad views that showSequenceAd added to the container when the activity
            // stops. onRestart asks for a new ad.
            mNativeView.removeAllViews();
        } catch (Exception e) {
            //noads
        }
    }

    /**
     * Runs when the activity returns from a stopped state, not on first launch. It restarts the ad
     * chain from the native step to refill the container emptied in onStop; offline the container
     * stays empty.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (ConnectivityChangeReceiver.isConnected(this)) {
            showSequenceAd(true, false);
        }
    }

    /**
     * Sends a plain-text message with the app name and its store link through the system chooser,
     * so the user picks the target app.
     */
    private void shareApp() {
        String shareBody = "Hey! Download - " + getString(R.string.app_name) + " - app at \nhttps://play.google.com/store/apps/details?id=" + getPackageName();
        Intent sharingIntent = new Intent();
        sharingIntent.setType("text/plain");
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share App To"));
    }

    /**
     * The switch handles actions that need no storage: the ad links, the promo links and the
     * privacy page run right away. A camera click without camera permission asks for it and stops.
     * Every click that gets past the switch then meets the storage check, and getClickOnView runs
     * the camera, gallery or album action and ignores other ids.
     */
    @Override
    public void onClick(View v) {
        viewId = v.getId();
        switch (viewId) {
            case R.id.imgAd:
                try {
                    // Opens the link of the ad in the blinking slot, then advances blinkAdsCount
                    // with the same wrap as showBlinkingAds; with 2 ads, a count of 1 becomes 2
                    // and then 0.
                    RequestUtils.selectRateUs(MainActivity.this, DataModel.homeAdsData.getAdvDetailCircleAds().get(AdsConfig.blinkAdsCount).getAppLink());
                    AdsConfig.blinkAdsCount++;
                    if (AdsConfig.blinkAdsCount >= DataModel.homeAdsData.getAdvDetailCircleAds().size()) {
                        AdsConfig.blinkAdsCount = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.img_camera:
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    imagePicker.requestCameraPermission();
                    return;
                }
                break;
            case R.id.layoutPromo:
            case R.id.llPromo:
                if (ConnectivityChangeReceiver.isConnected(this)) {
                    if (DataModel.homeAdsData != null && DataModel.homeAdsData.getAdvDetailCircleAds() != null && DataModel.homeAdsData.getAdvDetailCircleAds().size() != 0) {
                        // Opens the link of the app now in the promo bubble, chosen by
                        // switchImagePosition, and also advances the blinking-slot counter.
                        AdsConfig.blinkAdsCount++;
                        RequestUtils.selectRateUs(this, DataModel.homeAdsData.getAdvDetailCircleAds().get(switchImagePosition).getAppLink());
                    }
                } else {
                    Toast.makeText(this, getString(R.string.no_internet_message), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.text_privacy:
                RequestUtils.selectPrivacyPolicy(this);
                break;
        }
        // The request is made and the method returns only when neither read nor write access is
        // granted; holding either storage permission is enough to continue.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            imagePicker.requestStoragePermission();
            return;
        }

        getClickOnView(viewId);
    }

    /**
     * On API 23 and later, requests camera and both storage permissions together, but only when
     * none of the three is granted; if any one is granted, no request is made. Before API 23
     * nothing is requested.
     */
    @SuppressLint("WrongConstant")
    private void isPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
                }, 111);
            }
        }
    }

    /**
     * Runs the chosen action. Drawer items and on-screen buttons share cases, so nav_camera and
     * img_camera both start the camera. Camera and gallery results come back through
     * onActivityResult, and the album goes through confirmAlbum and its ads. Other ids do nothing.
     */
    private void getClickOnView(int viewId) {
        switch (viewId) {
            case R.id.nav_camera:
            case R.id.img_camera:
                imagePicker.fromCamera();
                AnalyticsFirebase.getInstance(getApplicationContext()).trackEvent("MainActivity Onclick Camera");
                break;
            case R.id.nav_gallery:
            case R.id.img_gallery:
                imagePicker.fromGallery();
                AnalyticsFirebase.getInstance(this).trackEvent("MainActivity Onclick Gallery");
                break;
            case R.id.nav_album:
            case R.id.img_album:
                confirmAlbum();
                break;
        }
    }

    /**
     * Back first closes an open drawer. Otherwise, when online with full-ad data loaded, it shows
     * ExitAppDialog and returns. In every other case it finishes all activities in this task and
     * ends the process with System.exit(0).
     */
    @Override
    public void onBackPressed() {
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (ConnectivityChangeReceiver.isConnected(getApplicationContext())) {
                if (DataModel.fullAdData != null) {
                    new ExitAppDialog(this).show();
                    return;
                }
            }
            // finishAffinity exists from API 16 on; on older releases only System.exit ends the
            // app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                finishAffinity();
            }
            System.exit(0);
        }
    }

    /**
     * Code 1 takes the picked image URI from the returned Intent, and code 2 takes the file URI
     * from imagePicker. Both need RESULT_OK and lead to startActivityForPip. Code 800 comes back
     * from the apps hub button's full-screen ad and opens AppsHubActivity whatever the result.
     * Code 100 comes back from the album's full-screen ad and opens the album; it is checked apart
     * from the chain above.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {
                startActivityForPip(data.getData());
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            startActivityForPip(imagePicker.getOutputFileUri());
        } else if (requestCode == 800) {
            startActivityForResult(new Intent(MainActivity.this, AppsHubActivity.class), 600);
        }

        if (requestCode == 100) {
            startActivity(new Intent(MainActivity.this, ViewAlbumActivity.class));
            AnalyticsFirebase.getInstance(MainActivity.this).trackEvent("MainActivity Onclick Album");
        }
    }

    /**
     * Compresses the image at uri into the static resource bitmap. It then shows an AdMob
     * interstitial and opens PipPhotoActivity when the ad is closed or fails to load.
     */
    private void startActivityForPip(Uri uri) {
        if (uri != null) {
            try {

                // Compressor scales the image down so that neither side exceeds 612 pixels,
                // working from the File that FileUtil.from returns for the URI.
                resource = new Compressor(this)
                        .setMaxWidth(612)
                        .setMaxHeight(612).compressToBitmap(FileUtil.from(this, uri));
            } catch (Exception e) {
                e.printStackTrace();
                resource = null;
            }
        }
        // resource is static; a failed compression clears it, so a bitmap from an earlier pick
        // does not pass this check.
        if (resource != null) {
            AdsConfig.setAdmobInterstitial(new AdListener() {
                @Override
                public void onAdClosed() {
                    startActivity(new Intent(MainActivity.this, PipPhotoActivity.class));

                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    startActivity(new Intent(MainActivity.this, PipPhotoActivity.class));
                }
            });
        }

    }

    /**
     * Code 0 is handled as a one-permission camera result and code 1 as a two-permission storage
     * result. On a grant, the action stored in viewId resumes through getClickOnView. A denial
     * shows a dialog explaining the need, and both of its buttons only dismiss it. Any other code,
     * including 111 from isPermissionGranted, goes to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 0) {
            // A cancelled request returns an empty array, which fails the length check and so
            // shows the denial dialog.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getClickOnView(viewId);
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
            builder.setTitle("Could not load photo");
            builder.setCancelable(true);
            builder.setMessage(getResources().getString(R.string.app_name) + " doesn't work without access of camera to your photos. Please turn it on in settings > App permission.");
            builder.setPositiveButton("OK", new OkDialogClickListener(this));
            builder.setNegativeButton("Give Permission", new GivePermissionClickListener(this));
            builder.show();
        } else if (requestCode != 1) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            getClickOnView(viewId);
        } else {
            AlertDialog.Builder builder2 = new AlertDialog.Builder(this, R.style.MyDialogTheme);
            builder2.setTitle("Could not load photo");
            builder2.setCancelable(true);
            builder2.setMessage(getResources().getString(R.string.app_name) + " doesn't work without access of storage to your photos. Please turn it on in settings > App permission.");
            builder2.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder2.setNegativeButton("Give Permission", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder2.show();
        }
    }

    /**
     * Closes the drawer first, then handles drawer-only items: exit finishes this activity, rate
     * opens the store page, and share opens the chooser. As in onClick, every item that gets past
     * the switch then meets the storage check before getClickOnView, which acts only on camera,
     * gallery and album. Returning true marks the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        viewId = item.getItemId();

        if (drawer != null) {
            drawer.closeDrawer(GravityCompat.START);
        }
        switch (viewId) {
            case R.id.nav_camera:
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    imagePicker.requestCameraPermission();
                    return true;
                }
                break;
            case R.id.nav_exit:
                // finish only schedules the close. The code below still runs, and getClickOnView
                // ignores nav_exit.
                finish();
                break;
            case R.id.nav_rate:
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                break;
            case R.id.nav_share:
                shareApp();
                break;
        }
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            imagePicker.requestStoragePermission();
            return true;
        }
        getClickOnView(viewId);

        return true;
    }

    /**
     * Handles the Give Permission button of the camera denial dialog by dismissing the dialog.
     */
    class GivePermissionClickListener implements DialogInterface.OnClickListener {
        MainActivity activity;

        GivePermissionClickListener(MainActivity mainActivity) {
            activity = mainActivity;
        }

        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Handles the OK button of the camera denial dialog by dismissing the dialog.
     */
    class OkDialogClickListener implements DialogInterface.OnClickListener {
        MainActivity activity;

        OkDialogClickListener(MainActivity mainActivity) {
            activity = mainActivity;
        }

        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Binds the circle icons of the bottom strip, one per entry of the list it was given; tapping
     * an icon opens that app's link. The list is held as passed in, so its size sets the item
     * count.
     */
    public final class HomeRoundAdsAdapter extends RecyclerView.Adapter<HomeRoundAdsAdapter.ViewHolder> {

        private final ArrayList<HomeAdsData.AdsSubData> homeAdsSubDataList;
        private final Context context;

        HomeRoundAdsAdapter(Context context, ArrayList<HomeAdsData.AdsSubData> homeAdsSubDataList) {
            this.context = context;
            this.homeAdsSubDataList = homeAdsSubDataList;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            return new ViewHolder(
                    LayoutInflater.from(context).
                            inflate(R.layout.home_bottom_ads_adapter_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder viewHolder, int index) {
            // Builds the icon URL from the same fixed base URL and icon name as the promo bubble.
            String imageUrl = "http://promo.example/" + homeAdsSubDataList.get(index).getAppIcon();
            try {
                // displayImage loads in the background with the shared options. The listener sets
                // the finished bitmap again as a BitmapDrawable, but only when one was decoded.
                ImageLoader.getInstance().displayImage(imageUrl, viewHolder.imageAppIcon, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        if (loadedImage != null)
                            viewHolder.imageAppIcon.setImageDrawable(new BitmapDrawable(getResources(), loadedImage));
                    }
                });
            } catch (OutOfMemoryError | Exception e) {
                //no ads
            }
            viewHolder.layoutAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so the link follows the item the holder
                    // shows now rather than the index it was first bound with.
                    RequestUtils.selectRateUs(MainActivity.this, homeAdsSubDataList.get(viewHolder.getAdapterPosition()).getAppLink());
                }
            });
        }


        @Override
        public int getItemCount() {
            return homeAdsSubDataList.size();
        }

        /**
         * Keeps the icon and the clickable container of one strip item, so binding does not search
         * the layout again.
         */
        final class ViewHolder extends RecyclerView.ViewHolder {
            private final CircleImageView imageAppIcon;
            private final RelativeLayout layoutAd;

            ViewHolder(View itemView) {
                super(itemView);
                imageAppIcon = itemView.findViewById(R.id.imageAppIcon);
                layoutAd = itemView.findViewById(R.id.layoutAd);
            }
        }
    }
}
