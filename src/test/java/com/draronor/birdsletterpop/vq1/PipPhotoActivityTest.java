/*
 * Exercises the PIP photo editor. editor() sets a 400 x 300 photo as MainActivity.resource, starts
 * PipPhotoActivity and waits for the masked copy. The tests then read back the bitmaps on the
 * editor's image views, render views into bitmaps, tap list rows and send raw touch events. They
 * cover frames, filters, stickers, backgrounds, blur, flip, picture change and save, together with
 * FramesActivity and the online panels. The panels are filled from the dispatcher's data files and
 * from rows saved in the app's database.
 */
package com.draronor.birdsletterpop.vq1;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draronor.birdsletterpop.vq1.activities.FramesActivity;
import com.draronor.birdsletterpop.vq1.activities.FullScreenAdBasic;
import com.draronor.birdsletterpop.vq1.activities.MainActivity;
import com.draronor.birdsletterpop.vq1.activities.PipPhotoActivity;
import com.draronor.birdsletterpop.vq1.activities.PreviewActivity;
import com.draronor.birdsletterpop.vq1.adsconfig.AdsConfig;
import com.draronor.birdsletterpop.vq1.model.DBHandler;
import com.draronor.birdsletterpop.vq1.model.PIPModel;
import com.draronor.birdsletterpop.vq1.rest.ApiClient;
import com.draronor.birdsletterpop.vq1.rest.model.DataModel;
import com.draronor.birdsletterpop.vq1.rest.model.StickerData.NormalStickerSub.SubStickerData;
import com.draronor.birdsletterpop.vq1.rest.tables.Frames;
import com.draronor.birdsletterpop.vq1.rest.tables.Stickers;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

public class PipPhotoActivityTest extends AppTest {
    /**
     * PROMO addresses are plain http and go through the proxy, so PROMO + "pip/frame301.png" is
     * answered from stubs/server/data/pip/frame301.png.
     */
    private static final String PROMO = "http://promo.example/";

    /** The editor as MainActivity opens it, on a photo that is red left of x = 130 and blue right of it. */
    private PipPhotoActivity editor() {
        // The photo is erased to blue, then the clip limits red to x below 130.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(photo);
        canvas.clipRect(0, 0, 130, 300);
        canvas.drawColor(Color.RED);
        MainActivity.resource = photo;
        PipPhotoActivity a = start(PipPhotoActivity.class, null);
        MainActivity.instance = a; // MainActivity leaves itself there for the ads: a live activity
        // The mask view gets its bitmap only when the editor has finished preparing the photo.
        until(() -> shown(a, R.id.ivMaskImage) != null);
        return a;
    }

    private static Bitmap shown(Activity a, int id) {
        // The drawable is taken to be a BitmapDrawable; an empty view gives null.
        BitmapDrawable d = (BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable();
        return d == null ? null : d.getBitmap();
    }

    private static Bitmap render(View v) {
        // The bitmap takes the view's laid-out size, so the view must already be laid out, since
        // createBitmap rejects a width or height of 0.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    private static void tap(RecyclerView list, int position) {
        settle();
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so far rows
        // are scrolled to first.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    private static void touch(View v, int action, double x, double y) {
        // Down time, event time and meta state are 0, and x and y are relative to v.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (float) x, (float) y, 0));
    }

    /** Where the photo shows: the mask's bounds in the 300x300 editor. */
    private static void window(Activity a, int left, int top, int width, int height) {
        View v = a.findViewById(R.id.ivMaskImage);
        settle();
        // Left and top are relative to the mask's parent.
        assertArrayEquals(new int[]{left, top, width, height}, new int[]{v.getLeft(), v.getTop(), v.getWidth(), v.getHeight()});
    }

    private static RecyclerView panel(Activity a) {
        ViewGroup source = a.findViewById(R.id.source_fragment);
        // The online panel is the container's only child, so null means the panel is closed.
        return (RecyclerView) source.getChildAt(0);
    }

    private static RecyclerView filters(Activity a) {
        return (RecyclerView) ((ViewGroup) a.findViewById(R.id.filterLayout)).getChildAt(0);
    }

    private static String dialogText() {
        // android.R.id.message is the AlertDialog's message text.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void opensWithThePhotoMaskedIntoFrame0OverItsBlurredCopy() throws Exception {
        PipPhotoActivity a = editor();
        assertTrue(shown(a, R.id.iv_mobyImage).sameAs(BitmapFactory.decodeFile("src/main/assets/pip/frame/frame0.png")));
        // Frame 0's window is 195 x 195 at (52, 52).
        window(a, 52, 52, 195, 195);
        Bitmap screen = render(a.findViewById(R.id.flEditor));
        assertEquals(Color.RED, screen.getPixel(92, 150)); // the blurred copy is blue there
        // (80, 10) lies above the window's top at 52, so it shows the blurred copy, where red and
        // blue mix and both channels pass 60.
        int edge = screen.getPixel(80, 10);
        assertTrue(Integer.toHexString(edge), Color.red(edge) > 60 && Color.blue(edge) > 60);
    }

    @Test
    public void pipTabPicksBundledFramesAndSavedOnesThroughPicasso() throws Exception {
        // Saved rows follow the three bundled frames from position 3, and row 303 points its frame
        // at frame303.png.
        new DBHandler(context).addFrameRecord(301, PROMO + "pip/frame301.png", PROMO + "pip/frame301.png", PROMO + "pip/mask301.png", 70, 70);
        new DBHandler(context).addFrameRecord(303, PROMO + "pip/frame301.png", PROMO + "pip/frame303.png", PROMO + "pip/mask301.png", 70, 70);
        PipPhotoActivity a = editor();
        click(a, R.id.pipClick);
        RecyclerView frames = a.findViewById(R.id.pip_recycler_view);
        tap(frames, 2);
        until(() -> shown(a, R.id.ivMaskImage) != null);
        assertTrue(shown(a, R.id.iv_mobyImage).sameAs(BitmapFactory.decodeFile("src/main/assets/pip/frame/frame2.png")));
        // Frame 2's window is 120 x 240 at (90, 30).
        window(a, 90, 30, 120, 240);
        tap(frames, 3);
        Bitmap frame301 = BitmapFactory.decodeFile("stubs/server/data/pip/frame301.png");
        until(() -> shown(a, R.id.iv_mobyImage).sameAs(frame301) && shown(a, R.id.ivMaskImage) != null);
        window(a, 52, 52, 195, 195);
        // A frame that the server does not have is fetched once.
        int before = server.getRequestCount();
        // Scrolling first makes a holder for position 4 exist.
        frames.scrollToPosition(4);
        tap(frames, 4);
        until(() -> server.getRequestCount() > before);
        settle();
        // Exactly one more request after settling means the missing file is not asked for again.
        assertEquals(before + 1, server.getRequestCount());
    }

    @Test
    public void morePipAddsShowsAndSavesTheFrameThatFramesActivityReturns() throws Exception {
        PipPhotoActivity a = editor();
        click(a, R.id.stickerClick);
        click(a, R.id.more_pip);
        IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // Class name and request code are joined, so one assertion checks both.
        assertEquals(FramesActivity.class.getName() + 3, started.intent.getComponent().getClassName() + started.requestCode);
        // This is the pick FramesActivity returns. Afterwards the editor must show frame302, list
        // four frames and save the row.
        PIPModel obj = new PIPModel(302, PROMO + "pip/frame302.png", PROMO + "pip/frame302.png", PROMO + "pip/mask302.png", 70, 70);
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("Obj", obj));
        Bitmap frame302 = BitmapFactory.decodeFile("stubs/server/data/pip/frame302.png");
        until(() -> shown(a, R.id.iv_mobyImage).sameAs(frame302) && shown(a, R.id.ivMaskImage) != null);
        window(a, 52, 52, 195, 195);
        // Three bundled frames plus the saved 302.
        assertEquals(4, ((RecyclerView) a.findViewById(R.id.pip_recycler_view)).getAdapter().getItemCount());
        assertEquals(302, new DBHandler(context).getAllFrameRecords().get(0).id);
    }

    @Test
    public void framesActivityListsTheServersOtherFramesAndReturnsThePick() throws Exception {
        new DBHandler(context).addFrameRecord(301, "t", "f", "s", 1, 1);
        FramesActivity frames = start(FramesActivity.class, null);
        // The saved id 301 is sent as the list the server leaves out.
        assertEquals("{\"PipFrames\":[301]}", server.takeRequest().getBody().readUtf8());
        RecyclerView list = frames.findViewById(R.id.recycler_view);
        until(() -> list.getAdapter() != null);
        // Row 1 of the served list is frame 302.
        tap(list, 1);
        assertTrue(frames.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(frames).getResultCode());
        assertEquals(302, ((PIPModel) shadowOf(frames).getResultIntent().getSerializableExtra("Obj")).id);
    }

    private static boolean grey(int c) {
        // Equal channels above 0 mean a grey pixel rather than black.
        return Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c) && Color.red(c) > 0;
    }

    @Test
    public void filterTabShowsTheFiltersOnThumbnailsAndATapFiltersThePhoto() {
        PipPhotoActivity a = editor();
        click(a, R.id.filterClick);
        RecyclerView filters = filters(a);
        // Six filters, and the thumbnail at position 3 is greyscale.
        assertEquals(6, filters.getAdapter().getItemCount());
        ImageView thumb = (ImageView) filters.findViewHolderForAdapterPosition(3).itemView;
        assertTrue(grey(((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(0, 0)));
        tap(filters, 3);
        assertTrue(grey(shown(a, R.id.ivMaskImage).getPixel(0, 0)));
    }

    @Test
    public void savedStickerIsAddedAndMovesScalesRotatesComesToTheTopAndDeletes() {
        // Gson accepts the unquoted keys and single quotes, and the image URL goes through the
        // proxy.
        new Stickers().save(context, new Gson().fromJson("{stickerId: 201, stickerImage: '" + PROMO + "stickers/st201.png'}", SubStickerData.class));
        PipPhotoActivity a = editor();
        click(a, R.id.stickerClick);
        RecyclerView stickers = a.findViewById(R.id.sticker_recycler_view);
        // Two taps add two copies of the sticker on top of each other.
        tap(stickers, 0);
        tap(stickers, 0);
        ViewGroup layer = a.findViewById(R.id.ll_container);
        View first = layer.getChildAt(0), second = layer.getChildAt(1);
        render(layer);
        // Both 220x320 (padded), drawn at 150/220 in the middle: corners (75, 40.9) and (225, 259.1).
        touch(layer, MotionEvent.ACTION_DOWN, 150, 150);
        touch(layer, MotionEvent.ACTION_MOVE, 250, 150);
        // The drag moves the top sticker, the second, 100 px right to x 175 to 325, so x 100 lies
        // only in the first.
        touch(layer, MotionEvent.ACTION_UP, 250, 150);
        // Where only the first is now: it takes the touch and comes to the top.
        touch(layer, MotionEvent.ACTION_DOWN, 100, 150);
        touch(layer, MotionEvent.ACTION_UP, 100, 150);
        // Index 1 is the top of the layer.
        assertSame(first, layer.getChildAt(1));
        // Its scale handle dragged across the middle to half the distance: half the size, turned 180 degrees,
        touch(layer, MotionEvent.ACTION_DOWN, 225, 259.1);
        // (112.5, 95.45) is the centre (150, 150) minus half the handle's offset (75, 109.1).
        touch(layer, MotionEvent.ACTION_MOVE, 112.5, 95.45);
        touch(layer, MotionEvent.ACTION_UP, 112.5, 95.45);
        // so its delete handle (the picture's top left) is at (187.5, 204.5).
        touch(layer, MotionEvent.ACTION_DOWN, 187.5, 204.5);
        // The delete removed the first sticker and left the second.
        assertEquals(1, layer.getChildCount());
        assertSame(second, layer.getChildAt(0));
    }

    @Test
    public void moreStickerShowsTheServersListAndAPickIsSavedAndAdded() throws Exception {
        PipPhotoActivity a = editor();
        click(a, R.id.stickerClick);
        click(a, R.id.more_sticker);
        // No stickers are saved yet, so the list of ids sent is empty.
        assertEquals("{\"NormalStickers\":[]}", server.takeRequest().getBody().readUtf8());
        until(() -> panel(a) != null);
        // The server lists four stickers; row 2 is sticker 203, which is saved and added to the
        // layer.
        assertEquals(4, panel(a).getAdapter().getItemCount());
        tap(panel(a), 2);
        until(() -> panel(a) == null);
        assertEquals(203, new Stickers().getAllImagesData(context).get(0).getStickerId());
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.ll_container)).getChildCount());
    }

    @Test
    public void backgroundTabAndMoreBgSaveShowAndSelectTheServersBackground() throws Exception {
        PipPhotoActivity a = editor();
        click(a, R.id.backgroundClick);
        RecyclerView row = a.findViewById(R.id.bg_recycler_view);
        // Position 2 is the bundled bg2, 200 px wide, and position 0 puts back an image 300 px
        // wide.
        tap(row, 2);
        assertEquals(BitmapFactory.decodeFile("src/main/assets/bg/bg2.png").getPixel(0, 0), shown(a, R.id.ivBackImage).getPixel(0, 0));
        assertEquals(200, shown(a, R.id.ivBackImage).getWidth());
        tap(row, 0);
        assertEquals(300, shown(a, R.id.ivBackImage).getWidth());
        click(a, R.id.more_bg);
        // The four ids 0 to 3 are sent so the server leaves them out.
        assertEquals("{\"Frames\":[0,1,2,3]}", server.takeRequest().getBody().readUtf8());
        until(() -> panel(a) != null);
        tap(panel(a), 1);
        until(() -> panel(a) == null);
        int bg102 = BitmapFactory.decodeFile("stubs/server/data/frames/bg102.png").getPixel(0, 0);
        Bitmap picked = shown(a, R.id.ivBackImage);
        assertEquals(bg102, picked.getPixel(0, 0));
        // After the pick the table holds five rows, against the four ids sent before it.
        assertEquals(5, new Frames().getAllImagesData(context).size());
        // The row scrolls so the new background at position 4 is fully shown.
        assertEquals(4, ((LinearLayoutManager) row.getLayoutManager()).findLastCompletelyVisibleItemPosition());
        tap(row, 4);
        // Tapping it again sets a new bitmap with the same pixels as bg102.
        until(() -> shown(a, R.id.ivBackImage) != picked);
        assertEquals(bg102, shown(a, R.id.ivBackImage).getPixel(0, 0));
    }

    @Test
    public void onlinePanelsWithoutDataOrNetworkTellSoAndMoreBgCanFetchAgain() {
        PipPhotoActivity a = editor();
        click(a, R.id.stickerClick);
        // An empty sticker list opens a dialog that names Stickers.
        answers.put("/NormalSticker", new MockResponse().setBody("{listNormalSticker: []}"));
        click(a, R.id.more_sticker);
        until(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(dialogText(), dialogText().contains("Stickers"));
        click(a, R.id.backgroundClick);
        View more = a.findViewById(R.id.more_bg);
        // Each answer is handled to its end before the next is set: the call, with OkHttp's retry
        // after the dropped connection, has finished. Its callback may reach the main thread a
        // little later, and a tap before it finds the fetch still marked as running and does
        // nothing; so the tap is repeated, while no call runs, until one reaches the server.
        Dispatcher calls = ((OkHttpClient) ApiClient.getClient().callFactory()).dispatcher();
        // The four failures are a dropped connection, a 500, a JSON array and an empty object.
        for (MockResponse failed : new MockResponse[]{new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST),
                new MockResponse().setResponseCode(500), new MockResponse().setBody("[]"), new MockResponse().setBody("{}")}) {
            answers.put("/Frames", failed);
            int before = server.getRequestCount();
            until(() -> {
                if (server.getRequestCount() == before && calls.runningCallsCount() == 0) {
                    more.performClick();
                }
                return server.getRequestCount() > before && calls.runningCallsCount() == 0;
            });
            // Running the main looper delivers the failure's callback before the next answer is
            // set.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Offline, each button shows the no-internet toast, and no request or panel follows.
        offline();
        int requests = server.getRequestCount();
        for (int button : new int[]{R.id.more_bg, R.id.more_sticker}) {
            ShadowToast.reset();
            click(a, button);
            assertEquals(a.getString(R.string.no_internet_message), ShadowToast.getTextOfLatestToast());
        }
        assertEquals(requests, server.getRequestCount());
        assertNull(panel(a));
    }

    @Test
    public void onlinePanelsOpenAfterTheirAdTurns() {
        PipPhotoActivity a = editor();
        // An empty full-screen ad list lets the first panel open straight away, and the ad turn
        // moves to 1.
        DataModel.fullAdData = new ArrayList<>();
        click(a, R.id.backgroundClick);
        click(a, R.id.more_bg);
        until(() -> panel(a) != null);
        assertEquals(1, AdsConfig.adTurn);
        // Back leaves a dialog on screen, which is dismissed before the next tap.
        a.onBackPressed();
        ShadowDialog.getLatestDialog().dismiss();
        click(a, R.id.more_bg);
        // On this turn an ad is started under 200, and the panel waits for its result, even a
        // cancelled one.
        until(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        IntentForResult ad = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(FullScreenAdBasic.class.getName() + 200, ad.intent.getComponent().getClassName() + ad.requestCode);
        assertNull(panel(a));
        shadowOf(a).receiveResult(ad.intent, Activity.RESULT_CANCELED, null);
        settle();
        assertNotNull(panel(a));
        a.onBackPressed();
        ShadowDialog.getLatestDialog().dismiss();
        // With the counter at 2, the sticker panel opens, the counter returns to 0 and the latest
        // dialog is no longer showing.
        AdsConfig.amcounter = 2;
        click(a, R.id.stickerClick);
        click(a, R.id.more_sticker);
        until(() -> panel(a) != null);
        assertEquals(0, AdsConfig.amcounter);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void blurSeekBarBlursTheBackgroundByNoLessThanTen() {
        PipPhotoActivity a = editor();
        SeekBar bar = a.findViewById(R.id.BlurSeekBar);
        // 15 px left of the photo's red-blue edge: clear of a radius of 10, not of 25.
        assertEquals(Color.RED, shown(a, R.id.ivBackImage).getPixel(65, 150));
        // The far right end blurs the background so red is gone, and the left end brings the bar
        // down to 10 rather than 0, so red comes back.
        for (int x : new int[]{bar.getWidth() - 1, 0}) {
            touch(bar, MotionEvent.ACTION_DOWN, x, 5);
            touch(bar, MotionEvent.ACTION_UP, x, 5);
            settle();
            assertEquals(x == 0, Color.RED == shown(a, R.id.ivBackImage).getPixel(65, 150));
        }
        assertEquals(10, bar.getProgress());
    }

    @Test
    public void flipMirrorsThePhotoAndAFilterChosenLaterKeepsIt() {
        PipPhotoActivity a = editor();
        click(a, R.id.swapImage);
        // The mirror puts the blue right side at x 0 and the red left side at x 399.
        assertEquals(Color.BLUE, shown(a, R.id.ivMaskImage).getPixel(0, 0));
        assertEquals(Color.RED, shown(a, R.id.ivMaskImage).getPixel(399, 0));
        click(a, R.id.filterClick);
        tap(filters(a), 1);
        // Filter 1 turns the now-blue left edge into rgb(40, 40, 255), so the flip survives the
        // filter.
        assertEquals(Color.rgb(40, 40, 255), shown(a, R.id.ivMaskImage).getPixel(0, 0));
    }

    private static void choose(int item) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        settle();
    }

    @Test
    public void changePictureTakesTheCameraOrTheGalleryAndTheGalleryPickReplacesThePhoto() throws Exception {
        PipPhotoActivity a = editor();
        click(a, R.id.changePicClick);
        choose(0);
        assertEquals(0, shadowOf(a).getLastRequestedPermission().requestCode);
        String[] camera = {Manifest.permission.CAMERA};
        // -1 and 0 are PERMISSION_DENIED and PERMISSION_GRANTED.
        a.onRequestPermissionsResult(0, camera, new int[]{-1});
        assertTrue(dialogText().contains("camera"));
        a.onRequestPermissionsResult(0, camera, new int[]{0});
        IntentForResult capture = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE + 2, capture.intent.getAction() + capture.requestCode);
        // With both storage permissions granted, the gallery choice starts the pick directly.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(a, R.id.changePicClick);
        choose(1);
        IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK + 1, gallery.intent.getAction() + gallery.requestCode);
        Bitmap green = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        File picked = new File(a.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The 200 x 100 green file replaces the photo, so both the mask and the background turn
        // green.
        shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        until(() -> shown(a, R.id.ivMaskImage) != null && shown(a, R.id.ivMaskImage).getPixel(0, 0) == Color.GREEN);
        assertEquals(Color.GREEN, shown(a, R.id.ivBackImage).getPixel(10, 10));
    }

    @Test
    public void saveWritesTheFrameAsJpegAndOpensThePreviewAndBackAsksBeforeSaving() throws Exception {
        PipPhotoActivity a = editor();
        // A file where the folder goes: nothing is saved and the user is told so.
        File folder = new File(Environment.getExternalStorageDirectory(), a.getString(R.string.app_folder));
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        shadowOf(a).clickMenuItem(R.id.action_save);
        settle();
        assertNull(nextStarted(a));
        assertEquals("Could not save the image.", ShadowToast.getTextOfLatestToast());
        assertTrue(folder.delete());
        // With unsaved work, back asks about discarding; after a save, back finishes.
        a.onBackPressed();
        assertTrue(dialogText().contains("discard") && !a.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(a).clickMenuItem(R.id.action_save);
        settle();
        Intent preview = nextStarted(a);
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        File saved = new File(preview.getStringExtra("filepath"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), a.getString(R.string.app_folder)), saved.getParentFile());
        assertTrue(saved.getName().endsWith(".jpg"));
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
        // (92, 150) lies inside the photo's window, which is red there. JPEG is lossy, so the
        // check uses thresholds rather than exact colours.
        int window = jpeg.getPixel(92, 150);
        assertTrue(jpeg.getWidth() == 300 && Color.red(window) > 240 && Color.blue(window) < 20);
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
