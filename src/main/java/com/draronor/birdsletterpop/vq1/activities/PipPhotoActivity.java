/*
 * Runs the picture-in-picture editor. The user's photo, kept in the shared static
 * MainActivity.resource, is shown in two places: blurred behind a frame image, and cut through a
 * shape mask in front of that frame. Filters, stickers and other backgrounds can then be applied
 * on top. At startup LayoutReadyRunnable is posted, so the frame view's measured size replaces the
 * 612 default before any bitmap is scaled. Each frame change reloads the frame bitmap, then
 * rescales the mask and positions ivMaskImage from the model's mask_x and mask_y, either in
 * MaskLoadTask or in a Picasso target. Extra frames and stickers are fetched from a JSON endpoint
 * and opened in a fragment, sometimes after an ad. Saving snapshots flEditor to a JPEG, also after
 * an ad.
 */
package com.draronor.birdsletterpop.vq1.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.commit451.nativestackblur.NativeStackBlur;
import com.google.android.gms.ads.AdListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.draronor.birdsletterpop.vq1.R;
import com.draronor.birdsletterpop.vq1.StickerView.StickerView;
import com.draronor.birdsletterpop.vq1.adapter.BGAdapter;
import com.draronor.birdsletterpop.vq1.adapter.ImageBackgroundAdapter;
import com.draronor.birdsletterpop.vq1.adapter.ImagePipAdapter;
import com.draronor.birdsletterpop.vq1.adapter.StickerAdapter;
import com.draronor.birdsletterpop.vq1.adsconfig.AdsConfig;
import com.draronor.birdsletterpop.vq1.customImageView.PanZoomView;
import com.draronor.birdsletterpop.vq1.customImageView.PanZoomViewDraw;
import com.draronor.birdsletterpop.vq1.fragments.BGFragment;
import com.draronor.birdsletterpop.vq1.fragments.ImageFilterFragment;
import com.draronor.birdsletterpop.vq1.fragments.StickerFragment;
import com.draronor.birdsletterpop.vq1.interfaces.ItemClickListener;
import com.draronor.birdsletterpop.vq1.listener.BGSelectedListener;
import com.draronor.birdsletterpop.vq1.listener.StickerSelectedListener;
import com.draronor.birdsletterpop.vq1.model.BGModel;
import com.draronor.birdsletterpop.vq1.model.DBHandler;
import com.draronor.birdsletterpop.vq1.model.PIPFrameDimensions;
import com.draronor.birdsletterpop.vq1.model.PIPModel;
import com.draronor.birdsletterpop.vq1.receiver.ConnectivityChangeReceiver;
import com.draronor.birdsletterpop.vq1.rest.ApiClient;
import com.draronor.birdsletterpop.vq1.rest.ApiInterface;
import com.draronor.birdsletterpop.vq1.rest.model.DataModel;
import com.draronor.birdsletterpop.vq1.rest.model.FrameData;
import com.draronor.birdsletterpop.vq1.rest.model.StickerData;
import com.draronor.birdsletterpop.vq1.rest.tables.Frames;
import com.draronor.birdsletterpop.vq1.rest.tables.Stickers;
import com.draronor.birdsletterpop.vq1.utils.AlertDialogHelper;
import com.draronor.birdsletterpop.vq1.utils.BitmapUtils;
import com.draronor.birdsletterpop.vq1.utils.DialogHelper;
import com.draronor.birdsletterpop.vq1.utils.FileUtil;
import com.draronor.birdsletterpop.vq1.utils.ImagePicker;
import com.draronor.birdsletterpop.vq1.utils.UpdateUtils;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.zomato.photofilters.imageprocessors.Filter;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the click listener for the tab and toolbar buttons. It also receives background picks
 * from ImageBackgroundAdapter and filter picks from ImageFilterFragment.
 */
public class PipPhotoActivity extends AppCompatActivity implements View.OnClickListener, ImageBackgroundAdapter.BackgroundAdapterListener, ImageFilterFragment.FiltersListFragmentListener {
    static {
        // Runs once when the class initialises, before any instance exists, so the native image
        // code used by the imported filter library is loaded before onFilterSelected first calls
        // processFilter.
        System.loadLibrary("NativeImageProcessor");
    }

    public static final String IMAGE_NAME = "abc.png";
    RecyclerView bg_recycler_view;
    RecyclerView recyclerView;
    RecyclerView recyclerView2;

    ImageView more_bg, more_pip, more_sticker;
    /**
     * Blur radius for the background photo. It starts at 10, which is also the floor that
     * BlurSeekBarListener enforces.
     */
    private int blur = 10;
    /**
     * Pixel size of the frame view. The 612 default is used only until LayoutReadyRunnable reads
     * the measured width and height. Mask scaling, mask margins and the center crop for the blur
     * all use these two values.
     */
    private int fHeight = 612, fWidth = 612;
    /**
     * cropImage is the unfiltered photo. filteredImage is the copy that filters change and that
     * ivMaskImage shows. croppBlur is the source that blurBG blurs. frame is the current frame
     * bitmap, and mask is the scaled shape that clips the photo.
     */
    private Bitmap cropImage, frame, mask, croppBlur, filteredImage;
    /**
     * Set while a download or its fragment is in progress, so further taps on the more buttons do
     * not start another request. Every failure path, and every removal of the fragment, clears it
     * again.
     */
    private boolean showingFragmentSticker, showingFragmentBG;
    /**
     * Stays null until a save succeeds. The home button and back only ask for confirmation while
     * it is still null.
     */
    private File file = null;
    private boolean isShowDialog = false;
    private ImageView iv_mobyImage;
    private PanZoomView ivBackImage = null;
    private PanZoomViewDraw ivMaskImage = null;
    // Holds all view for moving purpose
    private ArrayList<View> mViews;
    // Holds reference to current edit StickerView
    private StickerView mCurrentView;
    private SharedPreferences pref;
    private DBHandler dbHandler;
    private PIPFrameDimensions dms;
    private ImagePipAdapter imagePipAdapter;
    private ImageBackgroundAdapter imageBgAdapter;

    //Sticker selection handler
    private ArrayList<String> stickerFileNames;

    //Base View
    private RelativeLayout mainLayout, flEditor;

    private ImagePicker imagePicker;
    /**
     * Index into dms.pipModels of the chosen frame. For bundled frames it also builds the asset
     * names, frame n.png and mask n.png.
     */
    private int subSelected = 0;
    private PIPModel pipModel;
    private FrameLayout.LayoutParams params;

    //Layout status
    private LinearLayout pipLayout, filterLayout, stickerLayout, backgroundLayout;

    //Filter layout handler
    private ImageFilterFragment imageFilterFragment;
    private BGFragment bgFragment;
    private StickerFragment stickerFragment;
    /**
     * Background entries shown in bg_recycler_view. setBackgroundTheme indexes this list with the
     * position the adapter reports.
     */
    ArrayList<FrameData.SubFrameData> savedFramesList;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen is requested before setContentView, so the first layout is measured without
        // the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_editor);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);

        }
        // Prefs are opened before the frame lists are built.
        pref = getSharedPreferences("QuickFrameShared", Context.MODE_PRIVATE);
        dbHandler = new DBHandler(this);
        dms = new PIPFrameDimensions(this);
        imagePicker = new ImagePicker(this);
        mViews = new ArrayList<>();
        iv_mobyImage = findViewById(R.id.iv_mobyImage);
        // The first frame is decoded right away so the frame view has content. The runnable is
        // posted so it runs on a later main-thread pass, after the view has normally been laid out
        // and has a real size.
        try {
            pipModel = dms.pipModels.get(subSelected);
            // Bundled frames live at pipModel.frame + /frame + index + .png, so with subSelected 0
            // this loads frame0.png inside the model's folder. Any failure is only logged and
            // leaves the frame view empty.
            frame = BitmapFactory.decodeStream(getAssets().open(pipModel.frame + "/frame" + subSelected + ".png"));
            iv_mobyImage.setImageBitmap(frame);
            iv_mobyImage.post(new LayoutReadyRunnable(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both selection listeners are created before initializationView, because it passes them
        // to BGAdapter and StickerAdapter. If they were created later, those adapters would
        // receive null.
        bgSelectedListener = new BGSelectedListener() {
            @Override
            public void onBGSelected(int position, String link, Boolean showFragmentEditor) {
                Bitmap bitmap = null;
                try {
                    // loadImageSync blocks until the image is decoded. Out-of-memory and load
                    // errors leave bitmap null, and the background then stays as it was.
                    bitmap = ImageLoader.getInstance().loadImageSync(link);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (bitmap != null) {
                    ivBackImage.setAlpha(1f);
                    ivBackImage.setImageBitmap(bitmap);
                }
                // A pick from the downloaded list closes the fragment and clears the flag, so
                // more_bg can open the fragment again.
                if (bgFragment != null && bgFragment.isVisible()) {
                    getSupportFragmentManager().beginTransaction().remove(bgFragment).commitAllowingStateLoss();
                    showingFragmentBG = false;
                }
                // When showFragmentEditor is set, the local strip is rebuilt from storage and
                // scrolled to the picked position.
                if (showFragmentEditor) {
                    showBGEditor(position);
                }

            }
        };

        stickerSelectedListener = new StickerSelectedListener() {
            @Override
            public void onStickerSelected(String url) {

                Bitmap bitmap = null;
                try {
                    bitmap = ImageLoader.getInstance().loadImageSync(url);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (bitmap != null) {
                    // The sticker is padded by 50 pixels left and right and 100 above and below,
                    // and drawn at (50, 100) so it sits centred. For example, a 200 by 300 image
                    // becomes 300 by 500.
                    Bitmap b = Bitmap.createBitmap(bitmap.getWidth() + 100, bitmap.getHeight() + 200, bitmap.getConfig());
                    Canvas c = new Canvas(b);
                    c.drawBitmap(bitmap, 50, 100, null);

                    addStickerView(b);
                }
                // A sticker picked from the downloaded list closes that fragment and clears its
                // flag.
                if (stickerFragment != null && stickerFragment.isVisible()) {
                    getSupportFragmentManager().beginTransaction().remove(stickerFragment).commitAllowingStateLoss();
                    PipPhotoActivity.this.showingFragmentSticker = false;
                }
            }
        };
        initializationView();
        more_bg = findViewById(R.id.more_bg);

        more_sticker = findViewById(R.id.more_sticker);

        findViewById(R.id.swapImage).setOnClickListener(this);
        findViewById(R.id.changePicClick).setOnClickListener(this);
        findViewById(R.id.pipClick).setOnClickListener(this);
        findViewById(R.id.filterClick).setOnClickListener(this);
        findViewById(R.id.stickerClick).setOnClickListener(this);
        findViewById(R.id.backgroundClick).setOnClickListener(this);
        findViewById(R.id.more_sticker).setOnClickListener(this);
        findViewById(R.id.bundled_sticker).setOnClickListener(this);

        more_pip = findViewById(R.id.more_pip);
        more_pip.setOnClickListener(this);


        if (bgFragment != null && bgFragment.isVisible()) {
            this.getSupportFragmentManager().beginTransaction().remove(bgFragment).commitAllowingStateLoss();
            showingFragmentBG = false;
        }
        // Backgrounds are downloaded only when the device is online. The flag blocks repeat taps
        // until the request fails or the fragment is closed.
        more_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ConnectivityChangeReceiver.isConnected(PipPhotoActivity.this)) {
                    if (!showingFragmentBG) {
                        showingFragmentBG = true;
                        fetchBGData();
                    }
                } else
                    Toast.makeText(PipPhotoActivity.this, getString(R.string.no_internet_message), Toast.LENGTH_LONG).show();
            }
        });
        // Replaces the activity listener set on this same view above, because a view keeps only
        // one OnClickListener. From here on, taps go through the connectivity check.
        more_sticker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ConnectivityChangeReceiver.isConnected(PipPhotoActivity.this)) {
                    if (!showingFragmentSticker) {
                        showingFragmentSticker = true;
                        fetchStickerData();
                    }
                } else
                    Toast.makeText(PipPhotoActivity.this, getString(R.string.no_internet_message), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Finds the editor views and fills three horizontal strips: frames from dms.pipModels,
     * backgrounds from Frames and stickers from Stickers. It also installs the filter fragment
     * inside filterLayout.
     */
    private void initializationView() {


        mainLayout = findViewById(R.id.ll_container);
        pipLayout = findViewById(R.id.pipLayout);
        filterLayout = findViewById(R.id.filterLayout);
        stickerLayout = findViewById(R.id.stickerLayout);
        backgroundLayout = findViewById(R.id.backgroundLayout);
        flEditor = findViewById(R.id.flEditor);
        ivMaskImage = findViewById(R.id.ivMaskImage);
        ivBackImage = findViewById(R.id.ivBackImage);

        // The background view only shows the blurred photo, so pan and zoom are switched off on
        // it.
        ivBackImage.setZoomEnabled(false);
        ivBackImage.setPanEnabled(false);
        recyclerView = findViewById(R.id.pip_recycler_view);
        final SeekBar seekBar = findViewById(R.id.BlurSeekBar);


        // Frames and backgrounds the user added earlier are loaded from the database and appended
        // after the bundled ones. Bundled entries therefore keep their positions, which the asset
        // names depend on.
        if (dbHandler.getAllFrameRecords().size() > 0)
            dms.pipModels.addAll(dbHandler.getAllFrameRecords());
        if (dbHandler.getAllBgRecords().size() > 0)
            dms.bgModels.addAll(dbHandler.getAllBgRecords());
        imagePipAdapter = new ImagePipAdapter(this, dms.pipModels, MainActivity.resource);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(imagePipAdapter);


        // The blur is recomputed only when the user releases the bar, not on every step of the
        // drag.
        seekBar.setOnSeekBarChangeListener(new BlurSeekBarListener(this));


        // Touching the canvas ends edit mode on the current sticker. Returning false leaves the
        // touch unconsumed.
        mainLayout.setOnTouchListener(new CanvasTouchListener(this));


        imagePipAdapter.setClickListener(new PipClickListener(this));


        // The filter fragment is created only here. LayoutReadyRunnable and changePicFromGallery
        // later pass it the photo so it can build thumbnails.
        imageFilterFragment = new ImageFilterFragment();
        imageFilterFragment.setListener(this);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.filterLayout, imageFilterFragment)
                .setTransition(FragmentTransaction.TRANSIT_ENTER_MASK)
                .commit();

        // Names of the bundled stickers inside the mixsticker asset folder, which
        // setStickerSelected indexes by position. If listing fails, the list simply stays empty.
        stickerFileNames = new ArrayList<>();
        try {
            //use the files and folders inside the Assests.
            stickerFileNames.addAll(Arrays.asList(getAssets().list("mixsticker")));
        } catch (Exception e) {
            e.printStackTrace();
        }

        LinearLayoutManager horizontalLayoutManager1 = new LinearLayoutManager(PipPhotoActivity.this, LinearLayoutManager.HORIZONTAL, false);
        bg_recycler_view = findViewById(R.id.bg_recycler_view);
        bg_recycler_view.setLayoutManager(horizontalLayoutManager1);
        // Kept in a field because setBackgroundTheme later reads it by position.
        savedFramesList = new Frames().getAllImagesData(PipPhotoActivity.this);
        BGAdapter bgAdapter = new BGAdapter(this, savedFramesList, bgSelectedListener);
        bg_recycler_view.setAdapter(bgAdapter);
        LinearLayoutManager horizontalLayoutManager =
                new LinearLayoutManager(PipPhotoActivity.this, LinearLayoutManager.HORIZONTAL, false);

        recyclerView2 = findViewById(R.id.sticker_recycler_view);
        recyclerView2.setLayoutManager(horizontalLayoutManager);

        ArrayList<StickerData.NormalStickerSub.SubStickerData> savedStickersList = new Stickers().getAllImagesData(PipPhotoActivity.this);
        StickerAdapter stickerAdapter = new StickerAdapter(this, savedStickersList, stickerSelectedListener);
        recyclerView2.setAdapter(stickerAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The frame adapter is rebuilt on every resume, so it shows any frames appended to
        // dms.pipModels in the meantime. This includes frames added in onActivityResult, which
        // runs before onResume.
        imagePipAdapter = new ImagePipAdapter(this, dms.pipModels, MainActivity.resource);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(imagePipAdapter);

        imagePipAdapter.setClickListener(new PipClickListener(this));
    }

    /**
     * Only the more_pip button does anything here: it opens FramesActivity, and the chosen frame
     * comes back through onActivityResult with request code 3. If isShowDialog is set, the
     * activity finishes instead.
     */
    private void getClickOnView(int viewId) {
        if (isShowDialog) {
            isShowDialog = false;
            finish();
        } else if (viewId == R.id.more_pip) {
            startActivityForResult(new Intent(PipPhotoActivity.this, FramesActivity.class
            ), 3);
        }
    }

    /**
     * Decides whether an ad comes before the background fragment. Online, adTurn alternates
     * between 0 and 1. Turn 0 shows an interstitial and opens the fragment when it closes or fails
     * to load. Turn 1 starts a full-screen ad screen, whose result with code 200 opens the
     * fragment. Offline, the fragment opens at once.
     */
    private void confirmMoreBg() {
        if (ConnectivityChangeReceiver.isConnected(PipPhotoActivity.this)) {
            switch (AdsConfig.adTurn) {
                case 0:
                    AdsConfig.setAdmobInterstitial(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            startFragmentBG();
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            startFragmentBG();
                        }
                    });
                    break;
                case 1:
                    // fullAdCount cycles through 1, 2 and 3, so the three ad screens take turns.
                    // At 3 it is reset to 0 and then raised to 1 below. Without full ad data the
                    // fragment opens directly. For any other count no screen starts, and only the
                    // counter moves on.
                    if (DataModel.fullAdData != null) {
                        if (AdsConfig.fullAdCount == 1) {
                            startActivityForResult(new Intent(this, FullScreenAdBasic.class).putExtra("resultCode", 200), 200);
                        } else if (AdsConfig.fullAdCount == 2) {
                            startActivityForResult(new Intent(this, FullScreenAdGradient.class).putExtra("resultCode", 200), 200);
                        } else if (AdsConfig.fullAdCount == 3) {
                            AdsConfig.fullAdCount = 0;
                            startActivityForResult(new Intent(this, FullScreenAdRoundRect.class).putExtra("resultCode", 200), 200);
                        }
                        AdsConfig.fullAdCount++;
                    } else {
                        startFragmentBG();
                    }
                    break;
                default:
                    startFragmentBG();
            }
            // Wraps adTurn back to 0 after 1, so successive requests alternate between the two
            // kinds of ad.
            AdsConfig.adTurn++;
            if (AdsConfig.adTurn > 1) {
                AdsConfig.adTurn = 0;
            }
        } else {
            startFragmentBG();
        }
    }

    /**
     * Collects the ids of backgrounds already stored locally and sends them, under the label
     * Frames, to the endpoint. The reply lists what is available to download. The call is
     * asynchronous: a parsed reply goes to verifyBGData, and every failure clears
     * showingFragmentBG and shows the no-data dialog.
     */
    private void fetchBGData() {
        Gson gson = new Gson();
        ArrayList<FrameData.SubFrameData> subFrameDataList = new Frames().getAllImagesData(PipPhotoActivity.this);
        ArrayList<Integer> frameList = new ArrayList<>();
        for (int i = 0; i < subFrameDataList.size(); i++)
            frameList.add(subFrameDataList.get(i).getFrameId());

        JsonObject object = UpdateUtils.createJsonObject("Frames", frameList);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        String url = "http://api.example/api/public/com.example.photoapp/Frames";
        Call<ResponseBody> call = apiService.getUrlData(url, object);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.body() != null) {
                        String storedBGData = response.body().string();
                        // The parsed reply is kept in the static UpdateUtils.frameData, where
                        // verifyBGData reads it back.
                        UpdateUtils.frameData = gson.fromJson(storedBGData, FrameData.class);
                        verifyBGData();
                    } else
                        showingFragmentBG = false;
                } catch (Exception e) {
                    // Errors while reading or parsing the body end up here; they free the button
                    // and tell the user nothing was found.
                    showingFragmentBG = false;
                    try {
                        DialogHelper.showNoDataDialog(PipPhotoActivity.this, "Frames ", new AlertDialogHelper.AlertDialogListener() {
                            @Override
                            public void onNegativeClick() {
                            }

                            @Override
                            public void onNeutralClick() {
                            }

                            @Override
                            public void onPositiveClick() {
                            }
                        });
                        e.printStackTrace();
                    } catch (Exception f) {
                        f.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failed network call ends the same way as a parse error.
                showingFragmentBG = false;
                try {
                    DialogHelper.showNoDataDialog(PipPhotoActivity.this, "Frames ", new AlertDialogHelper.AlertDialogListener() {
                        @Override
                        public void onNegativeClick() {
                        }

                        @Override
                        public void onNeutralClick() {
                        }

                        @Override
                        public void onPositiveClick() {
                        }
                    });
                    t.printStackTrace();
                } catch (Exception e) {
                }
            }
        });
    }

    private void verifyBGData() {
        // The fragment is built only for a non-empty list. It is not shown yet: confirmMoreBg
        // decides when startFragmentBG adds it.
        if (UpdateUtils.frameData != null && UpdateUtils.frameData.getListFrames() != null && UpdateUtils.frameData.getListFrames().size() != 0) {
            bgFragment = new BGFragment(bgSelectedListener, UpdateUtils.frameData, true);
            confirmMoreBg();
        } else {
            showingFragmentBG = false;
            try {
                DialogHelper.showNoDataDialog(this, "Frames ", new AlertDialogHelper.AlertDialogListener() {
                    @Override
                    public void onNegativeClick() {
                    }

                    @Override
                    public void onNeutralClick() {
                    }

                    @Override
                    public void onPositiveClick() {
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    private void startFragmentBG() {
        // bgFragment must already have been built by verifyBGData. commitAllowingStateLoss lets
        // this run from ad or result callbacks that may arrive after the activity's state was
        // saved.
        getSupportFragmentManager().beginTransaction().add(R.id.source_fragment, bgFragment).commitAllowingStateLoss();
    }

    private BGSelectedListener bgSelectedListener;

    /**
     * Reloads the stored backgrounds into a fresh adapter and scrolls the strip to the given
     * position.
     */
    private void showBGEditor(int position) {
        savedFramesList = new Frames().getAllImagesData(PipPhotoActivity.this);
        BGAdapter bgAdapter = new BGAdapter(this, savedFramesList, bgSelectedListener);
        bg_recycler_view.setAdapter(bgAdapter);
        bg_recycler_view.smoothScrollToPosition(position);
    }

    /**
     * Works like fetchBGData, but for stickers. It sends the stored sticker ids under the label
     * NormalStickers to a URL built from the app's package name, and failures clear
     * showingFragmentSticker.
     */
    private void fetchStickerData() {
        Gson gson = new Gson();
        ArrayList<StickerData.NormalStickerSub.SubStickerData> subFrameDataList = new Stickers().getAllImagesData(PipPhotoActivity.this);
        ArrayList<Integer> frameList = new ArrayList<>();
        for (int i = 0; i < subFrameDataList.size(); i++)
            frameList.add(subFrameDataList.get(i).getStickerId());

        JsonObject object = UpdateUtils.createJsonObject("NormalStickers", frameList);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        String url = "http://api.example/api/public/" + getPackageName() + "/NormalSticker";
        Call<ResponseBody> call = apiService.getUrlData(url, object);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.body() != null) {
                        String storedStickerData = response.body().string();
                        // Kept in the static UpdateUtils.stickerData, which verifyStickerData
                        // reads.
                        UpdateUtils.stickerData = gson.fromJson(storedStickerData, StickerData.class);
                        verifyStickerData();
                    } else
                        showingFragmentSticker = false;
                } catch (Exception e) {
                    // Any read or parse error frees the more_sticker button and shows the no-data
                    // dialog.
                    showingFragmentSticker = false;
                    try {
                        DialogHelper.showNoDataDialog(PipPhotoActivity.this, "Stickers ", new AlertDialogHelper.AlertDialogListener() {
                            @Override
                            public void onNegativeClick() {
                            }

                            @Override
                            public void onNeutralClick() {
                            }

                            @Override
                            public void onPositiveClick() {
                            }
                        });
                        e.printStackTrace();
                    } catch (Exception f) {
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                showingFragmentSticker = false;
                try {
                    DialogHelper.showNoDataDialog(PipPhotoActivity.this, "Stickers ", new AlertDialogHelper.AlertDialogListener() {
                        @Override
                        public void onNegativeClick() {
                        }

                        @Override
                        public void onNeutralClick() {
                        }

                        @Override
                        public void onPositiveClick() {
                        }
                    });
                    t.printStackTrace();
                } catch (Exception e) {
                }
            }
        });
    }

    private void verifyStickerData() {
        // A non-empty list builds the sticker fragment. confirmMoreStickerAction then decides
        // whether an ad comes first.
        if (UpdateUtils.stickerData != null && UpdateUtils.stickerData.getListNormalSticker() != null && UpdateUtils.stickerData.getListNormalSticker().size() != 0) {
            stickerFragment = new StickerFragment(stickerSelectedListener, UpdateUtils.stickerData.getListNormalSticker(), false);
            confirmMoreStickerAction();
        } else {
            showingFragmentSticker = false;
            try {
                DialogHelper.showNoDataDialog(this, "Stickers ", new AlertDialogHelper.AlertDialogListener() {
                    @Override
                    public void onNegativeClick() {
                    }

                    @Override
                    public void onNeutralClick() {
                    }

                    @Override
                    public void onPositiveClick() {
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    /**
     * Online, amcounter cycles through 0, 1 and 2, and an interstitial appears only when it is 2.
     * Traced: 0 opens the fragment and becomes 1; 1 opens it and becomes 2; 2 shows the ad, then
     * becomes 3, which wraps to 0. So every third online request sees an ad. Offline, the fragment
     * opens directly.
     */
    private void confirmMoreStickerAction() {
        if (ConnectivityChangeReceiver.isConnected(PipPhotoActivity.this)) {
            if (AdsConfig.amcounter != 2) {
                startFragmentStickerData();
            } else {
                AdsConfig.setAdmobInterstitial(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        startFragmentStickerData();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        startFragmentStickerData();
                    }
                });
            }
            AdsConfig.amcounter++;
            if (AdsConfig.amcounter > 2)
                AdsConfig.amcounter = 0;
        } else {
            startFragmentStickerData();
        }
    }

    private void startFragmentStickerData() {
        // stickerFragment must have been built by verifyStickerData before this is called.
        getSupportFragmentManager().beginTransaction().add(R.id.source_fragment, stickerFragment).commitAllowingStateLoss();
    }

    private StickerSelectedListener stickerSelectedListener;

    /**
     * Rebuilds the sticker strip from the stickers stored locally.
     */
    private void showStickerSelector() {
        ArrayList<StickerData.NormalStickerSub.SubStickerData> savedStickersList = new Stickers().getAllImagesData(PipPhotoActivity.this);
        StickerAdapter stickerAdapter = new StickerAdapter(this, savedStickersList, stickerSelectedListener);
        recyclerView2.setAdapter(stickerAdapter);
    }

    /**
     * Makes position the current frame. The old mask is cleared first, so the photo is not shown
     * through a stale shape while the new one loads.
     */
    private void setPipTheme(int position) {
        subSelected = position;
        pipModel = dms.pipModels.get(subSelected);
        ivMaskImage.setMask(null);
        ivMaskImage.setImageBitmap(null);
        // Models whose thumb is exactly pip/frame are bundled assets. For all others, frame and
        // shape hold addresses that Picasso loads.
        if (pipModel.thumb.equals("pip/frame")) {
            try {
                frame = BitmapFactory.decodeStream(getAssets().open(pipModel.frame + "/frame" + subSelected + ".png"));
                iv_mobyImage.setImageBitmap(frame);
                pipMaskingImage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // fromCache is set before each cache-only load. FrameTarget's failure handler uses it
            // to allow exactly one network attempt.
            targetFrame.fromCache = true;
            Picasso.get().load(pipModel.frame)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .into(targetFrame);
        }
    }

    /**
     * Applies a downloaded shape the same way MaskLoadTask.applyMask applies a bundled one. It
     * scales by the ratio of the view size to the frame bitmap's size.
     */
    class ShapeTarget implements Target {
        PipPhotoActivity owner;

        ShapeTarget(PipPhotoActivity a) {
            owner = a;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // loaded bitmap is here (bitmap)
            Log.e(" Shape Bitmap", "onBitmapLoaded");
            // Each dimension is multiplied before dividing, so integer division keeps its
            // precision. For example, with fWidth 500, a 1000-wide frame and a 400-wide shape, the
            // mask is 500 * 400 / 1000 = 200 wide. Dividing first would give 400 / 1000 = 0.
            mask = Bitmap.createScaledBitmap(bitmap, fWidth * bitmap.getWidth() / frame.getWidth(), fHeight * bitmap.getHeight() / frame.getHeight(), false);
            ivMaskImage.setMask(mask);
            params = new FrameLayout.LayoutParams(mask.getWidth(), mask.getHeight());
            // Margins use the same ratio: mask_x 300 on a 1000-wide frame shown 500 wide becomes a
            // left margin of 150.
            params.leftMargin = fWidth * pipModel.mask_x / frame.getWidth();
            params.topMargin = fHeight * pipModel.mask_y / frame.getHeight();
            ivMaskImage.setLayoutParams(params);
            ivMaskImage.setImageBitmap(filteredImage);
            ivMaskImage.invalidate();
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            Log.e("Shape Bitmap", "onBitmapFailed");
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            Log.e("Shape Bitmap", "onPrepareLoad");
        }

    }

    /**
     * Receives a downloaded frame. It starts with a cache-only load and may then fall back to the
     * network once.
     */
    class FrameTarget implements Target {
        PipPhotoActivity owner;
        boolean fromCache;

        FrameTarget(PipPhotoActivity a) {
            owner = a;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // loaded bitmap is here (bitmap)
            Log.e("Bitmap", "onBitmapLoaded");
            // The shape is requested only after the frame has arrived, because the mask scaling
            // divides by the frame's width and height.
            frame = bitmap;
            iv_mobyImage.setImageBitmap(frame);
            pipMaskingImageFromServer();
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            Log.e("Bitmap", "onBitmapFailed");
            // The cache-only load failed, so fetch once without the offline policy. A success
            // still ends in pipMaskingImageFromServer; a failed fetch is not repeated.
            if (fromCache) {
                fromCache = false;
                Picasso.get().load(pipModel.frame).into(targetFrame);
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            Log.e("Bitmap", "onPrepareLoad");
        }

    }

    @SuppressLint("StaticFieldLeak")
    class MaskLoadTask extends AsyncTask<Void, Void, Boolean> {
        PipPhotoActivity owner;

        MaskLoadTask(PipPhotoActivity a) {
            owner = a;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return loadMask(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            applyMask(result);
        }

        protected Boolean loadMask(Void... params) {
            try {
                // Reads the model for the current subSelected; applyMask later uses its mask_x and
                // mask_y for the margins.
                pipModel = dms.pipModels.get(subSelected);
                // Bundled masks are found by list position alone. The model at index n uses
                // pip/mask/mask n.png, matching frame n.png under pipModel.frame, so the bundled
                // assets must keep the same numbering as dms.pipModels.
                Bitmap b = BitmapFactory.decodeStream(getAssets().open("pip/mask/mask" + subSelected + ".png"));
                // Uses the same scaling as ShapeTarget: view size times mask size, divided by the
                // frame bitmap's size.
                mask = Bitmap.createScaledBitmap(b, fWidth * b.getWidth() / frame.getWidth(), fHeight * b.getHeight() / frame.getHeight(), false);
                b.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns true even when decoding throws, so applyMask then runs with whatever the
            // mask field already holds.
            return true;
        }

        protected void applyMask(Boolean renderMask) {
            // Sizes ivMaskImage to the scaled mask and offsets it by the scaled mask_x and mask_y,
            // then shows filteredImage through that shape.
            if (renderMask) {
                ivMaskImage.setMask(mask);
                params = new FrameLayout.LayoutParams(mask.getWidth(), mask.getHeight());
                params.leftMargin = fWidth * pipModel.mask_x / frame.getWidth();
                params.topMargin = fHeight * pipModel.mask_y / frame.getHeight();
                ivMaskImage.setLayoutParams(params);
                ivMaskImage.setImageBitmap(filteredImage);
                ivMaskImage.invalidate();
            }
        }
    }

    /**
     * Kept in fields because Picasso holds a Target only weakly. A target with no other reference
     * can be collected before its callback fires.
     */
    private FrameTarget targetFrame = new FrameTarget(this);
    private ShapeTarget targetShape = new ShapeTarget(this);

    private void pipMaskingImage() {
        // Each call starts a new task for the mask that belongs to subSelected.
        new MaskLoadTask(this).execute();
    }

    private void pipMaskingImageFromServer() {
        // Downloads the shape for a server frame into the field-held targetShape. Its callback
        // then scales and places the mask.
        Picasso.get().load(pipModel.shape).into(targetShape);
    }

    public Bitmap blurBG(int radius) {
        // Returns croppBlur blurred with the given radius by the native stack blur. croppBlur must
        // be set first; LayoutReadyRunnable, changePicFromGallery and setBackgroundTheme each set
        // it before calling.
        return NativeStackBlur.process(croppBlur, radius);
    }

    /**
     * Adds the bundled sticker at the clicked position through setStickerSelected.
     */
    private class StickerClickListener implements ItemClickListener {
        PipPhotoActivity owner;

        StickerClickListener(PipPhotoActivity a) {
            owner = a;
        }

        @Override
        public void onClickRecyclerViewItem(int position) {
            setStickerSelected(position);
        }
    }

    /**
     * Ends edit mode on the current sticker when the canvas is touched.
     */
    private class CanvasTouchListener implements View.OnTouchListener {
        PipPhotoActivity owner;

        CanvasTouchListener(PipPhotoActivity a) {
            owner = a;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (mCurrentView != null) {
                mCurrentView.setInEdit(false);
            }
            return false;
        }
    }

    /**
     * Switches the frame when an entry in the frame strip is clicked.
     */
    private class PipClickListener implements ItemClickListener {
        PipPhotoActivity owner;

        PipClickListener(PipPhotoActivity a) {
            owner = a;
        }

        @Override
        public void onClickRecyclerViewItem(int position) {
            setPipTheme(position);
        }
    }

    /**
     * Keeps the blur radius at 10 or more. During a drag, values at or below 10 snap to 10. On
     * release, the progress becomes the radius: dragging to 4 shows 10, and releasing at 25 sets
     * blur to 25 and redraws the background.
     */
    private class BlurSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        PipPhotoActivity owner;

        BlurSeekBarListener(PipPhotoActivity a) {
            owner = a;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (progress <= 10) {
                seekBar.setProgress(10);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (seekBar.getProgress() >= 10) {
                blur = seekBar.getProgress();
                ivBackImage.setBitmap(blurBG(blur));
            }
        }
    }

    /**
     * Hides whichever tool panel is visible and resets its icon and label colour to the idle
     * state, so at most one tab looks selected.
     */
    private void removeAllLayoutView() {
        if (pipLayout.getVisibility() == View.VISIBLE) {
            pipLayout.setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.pipFrame)).setImageResource(R.drawable.frames);
            ((TextView) findViewById(R.id.text_pip)).setTextColor(Color.WHITE);
        }

        if (filterLayout.getVisibility() == View.VISIBLE) {
            filterLayout.setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.filter)).setImageResource(R.drawable.effectspress);
            ((TextView) findViewById(R.id.text_filter)).setTextColor(Color.WHITE);
        }

        if (stickerLayout.getVisibility() == View.VISIBLE) {
            stickerLayout.setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.sticker)).setImageResource(R.drawable.sticker);
            ((TextView) findViewById(R.id.text_sticker)).setTextColor(Color.WHITE);
        }

        if (backgroundLayout.getVisibility() == View.VISIBLE) {
            backgroundLayout.setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.background)).setImageResource(R.drawable.background_icon);
            ((TextView) findViewById(R.id.text_bg)).setTextColor(Color.WHITE);
        }
    }

    private void saveImageToGallery() {

        // Edit mode is turned off first, so the sticker's edit decoration is not part of the saved
        // image.
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        try {

            // The timestamp pattern gives a 15-character name such as yyyyMMdd_HHmmss plus .jpg.
            // Two saves in the same second would get the same name.
            @SuppressLint("SimpleDateFormat") SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
            String format = s.format(new Date());

            File fpath = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_folder));
            // Creates the app folder under external storage if it is missing. mkdirs does nothing
            // when the folder already exists.
            fpath.mkdirs();

            file = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_folder) + "/" + format + ".jpg");
            try {
                // The snapshot covers everything drawn in flEditor: the background, the frame, the
                // masked photo and the stickers.
                Bitmap bitmap = getMainFrameBitmap();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // JPEG quality 100. A false return from compress is turned into an exception,
                    // so it takes the same path as an I/O error.
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                        throw new IOException("The JPEG could not be written.");
                    }
                    out.flush();
                }
            } catch (Exception e) {
                // Nothing was saved: the user is told so, and back still asks before leaving.
                e.printStackTrace();
                file = null;
                Toast.makeText(PipPhotoActivity.this, "Could not save the image.", Toast.LENGTH_SHORT).show();
                return;
            }
            // Asks the media scanner to index the new file so it shows up in the gallery.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

            Toast.makeText(PipPhotoActivity.this, "Saved image successfully.", Toast.LENGTH_SHORT).show();
            // The preview screen receives the absolute path of the saved JPEG as the filepath
            // extra.
            startActivity(new Intent(this, PreviewActivity.class).putExtra("filepath", file.getAbsolutePath()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders flEditor through its drawing cache and returns a bitmap made from it. The result is
     * taken before destroyDrawingCache is called.
     */
    private Bitmap getMainFrameBitmap() {
        flEditor.postInvalidate();
        flEditor.setDrawingCacheEnabled(true);
        flEditor.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(flEditor.getDrawingCache());
        flEditor.destroyDrawingCache();
        return bitmap;
    }

    /**
     * Asks before leaving an unsaved edit. Ok finishes the activity; Cancel only closes the
     * dialog.
     */
    private void showDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.MyDialogTheme)
                .setTitle("Are you sure?")
                .setMessage("You want to exit, It can be discard this image.")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.setCancelable(true);

        // Skips the dialog while the activity is finishing, so no window is shown on an activity
        // that is going away.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int viewId = item.getItemId();
        switch (viewId) {
            case android.R.id.home:
                // Home leaves at once after a save; otherwise it asks first.
                if (file == null)
                    showDialog();
                else
                    finish();
                break;
            case R.id.action_save:
                // Saving always goes through an ad first, and the image is written from the ad
                // callbacks.
                loadInterAd(true);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Tries the interstitial from setAdmobInterstitial first. If that fails to load, it calls
     * itself with false to try the second ad network. The image is saved after the first ad
     * closes, or after the second ad is hidden or not displayed.
     */
    private void loadInterAd(boolean isAdmob) {
        try {
            if (isAdmob) {
                AdsConfig.setAdmobInterstitial(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        saveImageToGallery();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        loadInterAd(false);
                    }
                });
            } else {
                AdsConfig.setStartAppInterstitialAds(this, StartAppAd.AdMode.AUTOMATIC, new AdDisplayListener() {
                    @Override
                    public void adHidden(Ad ad) {
                        saveImageToGallery();
                    }

                    @Override
                    public void adNotDisplayed(Ad ad) {
                        saveImageToGallery();
                    }

                    @Override
                    public void adDisplayed(Ad ad) {

                    }

                    @Override
                    public void adClicked(Ad ad) {
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // With nothing saved, back closes any open download fragment and also shows the exit
        // dialog. After a save it behaves normally.
        if (file == null) {
            if (bgFragment != null && bgFragment.isVisible()) {
                this.getSupportFragmentManager().beginTransaction().remove(bgFragment).commitAllowingStateLoss();
                showingFragmentBG = false;
            } else if (stickerFragment != null && stickerFragment.isVisible()) {
                this.getSupportFragmentManager().beginTransaction().remove(stickerFragment).commitAllowingStateLoss();
                showingFragmentSticker = false;
            }
            showDialog();
        } else
            super.onBackPressed();
    }

    @Override
    public void onFilterSelected(Filter filter) {
        // Releases the previous filtered bitmap before making a new one; System.gc is only a hint
        // to reclaim the memory.
        if (filteredImage != null && !filteredImage.isRecycled()) {
            filteredImage.recycle();
            filteredImage = null;
            System.gc();
        }
        try {
            // Each filter starts from a fresh copy of the unfiltered cropImage, so picking filters
            // one after another does not stack them. processFilter works on that copy, and its
            // result is what the mask view shows.
            filteredImage = cropImage.copy(Bitmap.Config.ARGB_8888, true);
            ivMaskImage.setBitmap(filter.processFilter(filteredImage));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackgroundSelected(int pos) {
        setBackgroundTheme(pos);
    }

    /**
     * Position 0 is the user's own photo, center-cropped to the view size and blurred. Positions
     * below PIPFrameDimensions.bgCount are bundled assets. Higher positions are downloaded through
     * targetBg.
     */
    private void setBackgroundTheme(int position) {
        if (position == 0) {
            if (cropImage != null) {
                croppBlur = BitmapUtils.scaleCenterCrop(cropImage, fHeight, fWidth);
                ivBackImage.setImageBitmap(blurBG(blur));
            }
        } else {
            // The entry comes from savedFramesList, so position must be valid for that list.
            FrameData.SubFrameData s = savedFramesList.get(position);
            try {
                // Asset backgrounds are decoded straight into croppBlur. An image that fails to
                // decode leaves the current background unchanged.
                if (position < PIPFrameDimensions.bgCount) {
                    croppBlur = BitmapFactory.decodeStream(getAssets().open(s.getFrameImage()));
                    if (croppBlur != null)
                        ivBackImage.setImageBitmap(blurBG(blur));
                } else
                    Picasso.get().load(s.getFrameImage()).into(targetBg);
            } catch (Exception e) {
                Log.e("IO Error ", e.getMessage());
            }
        }
    }

    /**
     * Held in a field so the target stays referenced while Picasso loads it. The downloaded bitmap
     * is copied to a mutable ARGB_8888 bitmap, which then becomes the blur source.
     */
    private Target targetBg = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            Log.e("Bitmap", "onBitmapLoaded");
            croppBlur = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            ivBackImage.setImageBitmap(blurBG(blur));
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            Log.e("Bitmap", "onPrepareLoad");
        }
    };

    /**
     * Decodes the bundled sticker at position from the mixsticker folder.
     */
    public void setStickerSelected(int position) {
        try {
            InputStream ims = getAssets().open("mixsticker/" + stickerFileNames.get(position));
            Bitmap bitmap = BitmapFactory.decodeStream(ims);

            // Position 0 is decoded but never added.
            if (position != 0) {
                addStickerView(bitmap);
            }
        } catch (Exception e) {
            Log.e("IO Error ", e.getMessage());
        }
    }

    /**
     * Handle sticker view instance and edit screen
     */
    private void addStickerView(Bitmap bitmap) {
        final StickerView stickerView = new StickerView(this);
        stickerView.setBitmap(bitmap);
        // The callbacks keep mViews and mainLayout in step with the sticker's delete, edit and
        // bring-to-top actions.
        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                // Deleting takes the sticker out of both the list and the layout.
                if (mViews != null) {
                    mViews.remove(stickerView);
                }
                mainLayout.removeView(stickerView);
            }

            @Override
            public void onEdit(StickerView stickerView) {
                // Switching happens only when some sticker is already current. The new one is then
                // raised above its siblings with bringToFront.
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                    mCurrentView = stickerView;
                    mCurrentView.setInEdit(true);
                    mCurrentView.bringToFront();
                }
            }

            @Override
            public void onTop(StickerView stickerView) {
                // Moves the sticker to the end of mViews. The layout's drawing order is not
                // changed here.
                if (mViews != null) {
                    int position = mViews.indexOf(stickerView);
                    if (position != mViews.size() - 1) {
                        try {
                            // The sticker moves to the end. If the sticker is not in the list,
                            // indexOf gives -1 and the exception is caught.
                            mViews.add(mViews.remove(position));
                        } catch (Exception e) {
                            Log.e("Error IndexOfOutB", e.getMessage());
                        }
                    }
                }
            }
        });
        // Fills the whole container; the StickerView handles placement of its bitmap itself.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The new sticker is added, recorded, and made the sticker in edit mode, which ends edit
        // mode on the previous one.
        if (mainLayout != null && mViews != null) {
            mainLayout.addView(stickerView, layoutParams);
            mViews.add(stickerView);
            setCurrentEdit(stickerView);
            mainLayout.invalidate();
            mCurrentView.invalidate();
        }
    }

    /**
     * Only one sticker is in edit mode at a time: the old one is switched off before the new one
     * is switched on.
     */
    private void setCurrentEdit(StickerView stickerView) {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        mCurrentView = stickerView;
        mCurrentView.setInEdit(true);
    }

    private void setFlipHorizontalSelect() {
        // preScale(-1, 1) mirrors left to right.
        Matrix rotateFlipMatrix = new Matrix();
        rotateFlipMatrix.preScale(-1, 1);

        // Both the unfiltered and the filtered photo are mirrored. Later filters copy from
        // cropImage, so the flip survives a change of filter.
        cropImage = Bitmap.createBitmap(cropImage, 0, 0, cropImage.getWidth(), cropImage.getHeight(), rotateFlipMatrix, true);
        filteredImage = Bitmap.createBitmap(filteredImage, 0, 0, filteredImage.getWidth(), filteredImage.getHeight(), rotateFlipMatrix, true);
        ivMaskImage.setBitmap(filteredImage);
    }

    /**
     * Runs after layout. It records the frame view's size, then builds the photo copies, the
     * filter thumbnails, the blurred background and the first mask, in that order.
     */
    class LayoutReadyRunnable implements Runnable {
        final PipPhotoActivity owner;

        LayoutReadyRunnable(PipPhotoActivity a) {
            owner = a;
        }

        @Override
        public void run() {
            // When the condition holds, the measured size replaces the 612 defaults, and all later
            // scaling uses it.
            if (iv_mobyImage.getWidth() >= 0 && iv_mobyImage.getHeight() >= 0) {
                fWidth = iv_mobyImage.getWidth();
                fHeight = iv_mobyImage.getHeight();
            }
            try {
                // Nothing is drawn when no photo was passed in through MainActivity.resource.
                if (MainActivity.resource != null) {
                    // cropImage stays unfiltered. filteredImage is the copy that filters and the
                    // mask view use.
                    cropImage = MainActivity.resource.copy(Bitmap.Config.ARGB_8888, true);
                    filteredImage = cropImage.copy(Bitmap.Config.ARGB_8888, true);
                    if (imageFilterFragment != null)
                        imageFilterFragment.prepareThumbnail(filteredImage);
                    if (cropImage != null) {
                        // Center-crops the photo to the view size. The crop is the source that
                        // blurBG blurs for the background.
                        croppBlur = BitmapUtils.scaleCenterCrop(cropImage, fHeight, fWidth);
                    }
                    ivBackImage.setImageBitmap(blurBG(blur));
                    // The mask comes last, because applyMask shows the filteredImage that was just
                    // set.
                    pipMaskingImage();
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK && data != null) {
                    changePicFromGallery(data.getData());
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    // The camera writes to the file ImagePicker chose, so the URI comes from it
                    // rather than from data.
                    changePicFromGallery(imagePicker.getOutputFileUri());
                }
                break;
            case 3:
                if (resultCode == RESULT_OK && data != null) {
                    Bundle extras = data.getExtras();
                    // The chosen frame arrives as the serialized PIPModel extra named Obj.
                    PIPModel obj = (PIPModel) extras.getSerializable("Obj");
                    if (obj != null) {
                        Log.e("Data", data.toString());
                        dms.pipModels.add(obj);
                        // The new frame is the last entry, so size minus 1 highlights it and loads
                        // it. The database row lets initializationView restore it the next time
                        // the editor opens.
                        imagePipAdapter.setSelected_position(dms.pipModels.size() - 1);
                        setPipTheme(dms.pipModels.size() - 1);
                        dbHandler.addFrameRecord(obj.id, obj.thumb, obj.frame, obj.shape, obj.mask_x, obj.mask_y);
                    }
                }
                break;
            case 4:
                if (resultCode == RESULT_OK && data != null) {
                    InputStream ims = null;
                    try {
                        // The sticker asset path is the folder named by sname joined with the file
                        // named by sticker.
                        ims = getAssets().open(data.getStringExtra("sname") + "/" + data.getStringExtra("sticker"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (ims != null)
                        addStickerView(BitmapFactory.decodeStream(ims));
                }
                break;
            case 5:
                // Any returned data is treated as a background pick. A result without data reopens
                // the background fragment instead.
                if (data != null) {
                    Bundle extras = data.getExtras();
                    BGModel obj = (BGModel) extras.getSerializable("Obj");
                    if (obj != null) {
                        Log.e("Data", data.toString());
                        dms.bgModels.add(obj);
                        imageBgAdapter.setSelected_position(dms.bgModels.size() - 1);
                        setBackgroundTheme(dms.bgModels.size() - 1);
                        dbHandler.addBgRecord(obj.id, obj.thumb, obj.frame);
                    }
                } else {
                    startFragmentBG();
                }
                break;
            case 200: {
                // The ad screens were started by confirmMoreBg, so their return opens the
                // background fragment they were delaying.
                startFragmentBG();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        // Request 0 asks for a single camera permission. Request 1 asks for two storage-related
        // permissions, and both must be granted. When refused, both dialog buttons only close the
        // dialog.
        switch (requestCode) {
            case 0:
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    imagePicker.fromCamera();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
                    builder.setTitle("Could not load photo");
                    builder.setCancelable(true);
                    builder.setMessage(getResources().getString(R.string.app_name) + "  doesn't work without access of camera to your photos. Please turn it on in settings > App permission.");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.setNegativeButton("Give Permission", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
                break;
            case 1:
                // Exactly two results, both granted, are needed before the gallery opens.
                if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    imagePicker.fromGallery();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
                    builder.setTitle("Could not load photo");
                    builder.setCancelable(true);
                    builder.setMessage(getResources().getString(R.string.app_name) + " doesn't work without access of storage to your photos. Please turn it on in settings > App permission.");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.setNegativeButton("Give Permission", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Replaces the photo with the one at selectedImage. A null URI does nothing.
     */
    private void changePicFromGallery(Uri selectedImage) {
        if (selectedImage != null) {
            try {
                // The picked file is compressed and stored in the shared static
                // MainActivity.resource. If that throws, the previous resource is kept and reused
                // below.
                MainActivity.resource = new Compressor(this).compressToBitmap(FileUtil.from(this, selectedImage));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Repeats the chain from LayoutReadyRunnable with the current view size: fresh
            // unfiltered and filtered copies, a new blurred background, filter thumbnails and the
            // mask.
            if (MainActivity.resource != null) {
                cropImage = MainActivity.resource.copy(Bitmap.Config.ARGB_8888, true);
                filteredImage = cropImage.copy(Bitmap.Config.ARGB_8888, true);
                if (cropImage != null) {
                    croppBlur = BitmapUtils.scaleCenterCrop(cropImage, fHeight, fWidth);
                }
                ivBackImage.setImageBitmap(blurBG(blur));
                imageFilterFragment.prepareThumbnail(filteredImage);
                pipMaskingImage();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each tab first hides all panels, then shows its own panel with the highlighted icon and
        // label colour.
        switch (v.getId()) {
            case R.id.changePicClick:
                imagePicker.showImagePickDialog();
                break;
            case R.id.pipClick:
                removeAllLayoutView();
                // The more button is visible only on the sticker and background tabs.
                more_pip.setVisibility(View.GONE);
                if (pipLayout.getVisibility() != View.VISIBLE) {
                    pipLayout.setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.pipFrame)).setImageResource(R.drawable.frames_over);
                    ((TextView) findViewById(R.id.text_pip)).setTextColor(getResources().getColor(R.color.selector_color));
                }
                break;
            case R.id.filterClick:
                removeAllLayoutView();
                more_pip.setVisibility(View.GONE);
                if (filterLayout.getVisibility() != View.VISIBLE) {
                    filterLayout.setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.filter)).setImageResource(R.drawable.effects_hover);
                    ((TextView) findViewById(R.id.text_filter)).setTextColor(getResources().getColor(R.color.selector_color));
                }
                break;
            case R.id.stickerClick:
                removeAllLayoutView();
                more_pip.setVisibility(View.VISIBLE);
                if (stickerLayout.getVisibility() != View.VISIBLE) {
                    stickerLayout.setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.sticker)).setImageResource(R.drawable.sticker_hover);
                    ((TextView) findViewById(R.id.text_sticker)).setTextColor(getResources().getColor(R.color.selector_color));
                }
                break;
            case R.id.backgroundClick:
                removeAllLayoutView();
                more_pip.setVisibility(View.VISIBLE);
                if (backgroundLayout.getVisibility() != View.VISIBLE) {
                    backgroundLayout.setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.background)).setImageResource(R.drawable.background_icon_hover);
                    ((TextView) findViewById(R.id.text_bg)).setTextColor(getResources().getColor(R.color.selector_color));
                }
                break;
            case R.id.swapImage:
                // Mirrors the photo horizontally; the background and frame are not changed.
                setFlipHorizontalSelect();
                break;
            case R.id.more_sticker:
                getClickOnView(R.id.more_sticker);
                break;
            case R.id.more_pip:
                getClickOnView(R.id.more_pip);
                break;
            case R.id.bundled_sticker:
                // The chosen bundled sticker comes back through onActivityResult with request code
                // 4.
                startActivityForResult(new Intent(this, StickersActivity.class), 4);
                break;
        }
    }

}
