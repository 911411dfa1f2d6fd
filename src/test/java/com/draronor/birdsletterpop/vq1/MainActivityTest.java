/*
 * Drives MainActivity and the screens it opens on top of AppTest's host. Permissions are granted
 * on the shadow application, and clicks or drawer items run on the real views. Started intents are
 * taken from the shadow activity, and results are fed back with receiveResult. The camera and
 * gallery tests register a large PNG with the content resolver, then check the reduced copy in
 * MainActivity.resource before the editor starts. Other tests cover house ads and their cache
 * file, full-screen ads taking turns, rate, share and privacy links, back handling, the update
 * dialog and the ad slot's fallback.
 */
package com.draronor.birdsletterpop.vq1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.draronor.birdsletterpop.vq1.activities.AppsHubActivity;
import com.draronor.birdsletterpop.vq1.activities.FullScreenAdBasic;
import com.draronor.birdsletterpop.vq1.activities.FullScreenAdGradient;
import com.draronor.birdsletterpop.vq1.activities.FullScreenAdRoundRect;
import com.draronor.birdsletterpop.vq1.activities.MainActivity;
import com.draronor.birdsletterpop.vq1.activities.PipPhotoActivity;
import com.draronor.birdsletterpop.vq1.activities.ViewAlbumActivity;
import com.draronor.birdsletterpop.vq1.exitdailog.ExitAppDialog;
import com.draronor.birdsletterpop.vq1.rest.model.DataModel;
import com.draronor.birdsletterpop.vq1.utils.FileUtil;
import com.draronor.birdsletterpop.vq1.rest.model.HomeAdsData;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;

public class MainActivityTest extends AppTest {

    /**
     * Permissions are granted before the activity exists, so its start-up checks already see them;
     * the method returns only once the home ads answer has been parsed.
     */
    private MainActivity startMain(String... granted) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        MainActivity main = start(MainActivity.class, null);
        until(() -> DataModel.homeAdsData != null);
        return main;
    }

    private static void nav(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        settle();
    }

    /**
     * The three permissions whose absence makes the start-up request ask for three names.
     */
    private static final String[] ALL = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * A picture of 2448 x 1836 that the content resolver hands out under the Uri.
     */
    private Uri picture(Uri uri) {
        // With the sampling rule below, 2448 x 1836 halves once to 1224 x 918; a second halving
        // would give 612 x 459, where 459 falls under 612.
        Bitmap bitmap = Bitmap.createBitmap(2448, 1836, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(context.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        return uri;
    }

    private static void assertEditorOpens(Activity main) {
        // Compressor samples it down by halves while both sides stay at 612 or more.
        assertEquals(1224, MainActivity.resource.getWidth());
        assertEquals(918, MainActivity.resource.getHeight());
        // nextStarted removes the editor's intent, so later checks see only what comes after it.
        assertEquals(PipPhotoActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    private static Intent view(Activity activity) {
        Intent intent = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent;
    }

    @Test
    public void startShowsTheScreenAndAsksForPermissionsWhenNoneIsGranted() {
        // Resolving the launcher intent from the manifest checks that MainActivity is the entry
        // point.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        MainActivity main = start(MainActivity.class, launcher);
        assertTrue(main.findViewById(R.id.toolbar).isShown());
        assertTrue(main.findViewById(R.id.img_album).isShown());
        // With nothing granted, start-up asks once under request 111 for all three permissions.
        assertEquals(111, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(3, shadowOf(main).getLastRequestedPermission().requestedPermissions.length);

        // Granting READ_EXTERNAL_STORAGE alone is enough for a fresh start to ask for nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertNull(shadowOf(start(MainActivity.class, null)).getLastRequestedPermission());
    }

    private ShadowActivity.IntentForResult startedForResult(Activity activity, int requestCode) {
        // Taking the next result-started intent also removes it, so each call checks one launch in
        // order.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    @Test
    public void cameraPictureIsCompressedAndOpensTheEditor() {
        MainActivity main = startMain(ALL);
        click(main, R.id.img_camera);
        // Request 2 is ImagePicker's camera launch.
        Intent camera = startedForResult(main, 2).intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The EXTRA_OUTPUT Uri is the FileProvider Uri, so registering a picture under it has the
        // same effect as the camera writing the file.
        picture(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The camera's result carries no data Intent; the picture is found through the output Uri
        // alone.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        settle();
        assertEditorOpens(main);
    }

    @Test
    public void galleryPictureFromTheDrawerOpensTheEditor() {
        MainActivity main = startMain(ALL);
        nav(main, R.id.nav_gallery);
        // Request 1 is the gallery launch.
        Intent gallery = startedForResult(main, 1).intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // Any content Uri works, because the resolver answers for whichever Uri is registered.
        Uri picked = picture(Uri.parse("content://media/external/images/media/7"));
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        settle();
        assertEditorOpens(main);

        // A cancelled pick opens nothing.
        shadowOf(main).clearNextStartedActivities();
        // The same gallery intent is answered again, this time as cancelled.
        shadowOf(main).receiveResult(gallery, Activity.RESULT_CANCELED, null);
        settle();
        assertNull(nextStarted(main));
    }

    @Test
    public void permissionAnswersReplayTheClickOrExplain() {
        // Nothing is granted, so each click only asks for a permission.
        MainActivity main = startMain();
        click(main, R.id.img_camera);
        assertEquals(0, shadowOf(main).getLastRequestedPermission().requestCode);
        // A denial shows the "Could not load photo" dialog, and a grant starts the camera that the
        // click wanted.
        main.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Could not load photo", ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        main.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, startedForResult(main, 2).intent.getAction());

        click(main, R.id.img_gallery);
        // Request 1 for storage permissions is separate from request 1 for the gallery result,
        // because the two answers arrive through different callbacks.
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        int[] both = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        // The permission names are left null, and the two grant results alone lead to the pick
        // here.
        main.onRequestPermissionsResult(1, new String[2], both);
        assertEquals(Intent.ACTION_PICK, startedForResult(main, 1).intent.getAction());
    }

    @Test
    public void albumOpensAfterTheAdKindsTakingTurns() {
        MainActivity main = startMain(ALL);
        // The first album tap opens the album straight away, and the second starts a full-screen
        // ad for result under 100.
        click(main, R.id.img_album);
        assertEquals(ViewAlbumActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        click(main, R.id.img_album);
        ShadowActivity.IntentForResult ad = startedForResult(main, 100);
        assertEquals(FullScreenAdBasic.class.getName(), ad.intent.getComponent().getClassName());
        // Returning 100 from the ad opens the album.
        shadowOf(main).receiveResult(ad.intent, 100, null);
        assertEquals(ViewAlbumActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        // Offline, no ad is shown and the album opens directly.
        offline();
        click(main, R.id.img_album);
        assertEquals(ViewAlbumActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void rateSharePrivacyAndExit() {
        MainActivity main = startMain(ALL);
        click(main, R.id.iv_rate);
        assertEquals("market://details?id=" + main.getPackageName(), view(main).getDataString());
        click(main, R.id.text_privacy);
        assertEquals(main.getString(R.string.privacy_policy_url), view(main).getDataString());
        nav(main, R.id.nav_share);
        // Share starts a chooser, and the shared intent travels inside EXTRA_INTENT.
        Intent share = nextStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + main.getPackageName()));
        nav(main, R.id.nav_exit);
        assertTrue(main.isFinishing());
    }

    @Test
    public void houseAdsFromTheServerAreShownCachedAndOpenTheirLinks() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ALL);
        // The controller is kept so the test can pause, stop and resume the same activity later.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        // The cache file appears once the server's answer has been written to disk.
        until(() -> FileUtil.getHomeAdFile(main).exists());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutAdBottom).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutPromo).getVisibility());
        assertEquals("Comet Timer", ((TextView) main.findViewById(R.id.promo_button_text)).getText().toString());
        // Six back-screen apps get an ad slot before the fifth.
        assertEquals(7, DataModel.homeAdsData.getAdvBackDetails().size());
        assertEquals(2, DataModel.homeAdsData.getAdvBackDetails().get(4).getViewType());
        // The server's answer carries three full-screen ads.
        assertEquals(3, DataModel.fullAdData.size());

        RecyclerView row = main.findViewById(R.id.recyclerViewAdBottom);
        // The list is measured and laid out by hand at 1000 x 200, so its children exist and child
        // 1 can be tapped.
        row.measure(0, 0);
        row.layout(0, 0, 1000, 200);
        row.getChildAt(1).performClick();
        assertTrue(view(main).getDataString().endsWith("com.example.kiteweather"));
        click(main, R.id.llPromo);
        assertTrue(view(main).getDataString().endsWith(DataModel.homeAdsData.getAdvDetailCircleAds().get(0).getAppLink().replaceAll(".*=", "")));

        // Promo taps move the blinking ad past the list's end; the return to the screen wraps it.
        click(main, R.id.llPromo);
        click(main, R.id.llPromo);
        shadowOf(main).clearNextStartedActivities();
        // Pausing and resuming counts as a return to the screen.
        screen.pause().resume();
        click(main, R.id.imgAd);
        assertTrue(view(main).getDataString().endsWith(DataModel.homeAdsData.getAdvDetailCircleAds().get(0).getAppLink().replaceAll(".*=", "")));

        // An empty answer on the next return leaves no data while the promo bubble cycles on.
        answers.put("/HomeAds", new MockResponse().setBody(""));
        // A full stop and restart fetches the home ads again and gets the empty body.
        screen.pause().stop().restart().resume();
        until(() -> DataModel.homeAdsData == null);
        // 4 s of looper time runs the promo cycle with no data, and the test passes if nothing
        // throws.
        ShadowLooper.idleMainLooper(4000, TimeUnit.MILLISECONDS);
    }

    @Test
    public void withoutAnAnswerTheCachedOneIsUsed() {
        startMain(ALL);
        until(() -> FileUtil.getHomeAdFile(context).exists());
        // "{" cannot be parsed, so this start falls back to the cache written by the first one.
        answers.put("/HomeAds", new MockResponse().setBody("{"));
        // An empty HomeAdsData lets the wait below notice when the cache fills it.
        DataModel.homeAdsData = new HomeAdsData();
        MainActivity failed = start(MainActivity.class, null);
        until(() -> DataModel.homeAdsData.getAdvDetail() != null);
        assertEquals(View.VISIBLE, failed.findViewById(R.id.layoutAdBottom).getVisibility());

        // Offline, no call is made, and the cached answer fills the data before start returns.
        offline();
        DataModel.homeAdsData = new HomeAdsData();
        start(MainActivity.class, null);
        assertEquals(7, DataModel.homeAdsData.getAdvBackDetails().size());
    }

    @Test
    public void appHubShowsTheFullScreenAdsInTurnThenTheHub() {
        MainActivity main = startMain(ALL);
        // Three looks take turns, so the fourth click comes back round to the basic one.
        Class<?>[] looks = {FullScreenAdBasic.class, FullScreenAdGradient.class, FullScreenAdRoundRect.class, FullScreenAdBasic.class};
        for (Class<?> look : looks) {
            click(main, R.id.iv_app_hub);
            // Each ad starts under request 800, and answering it starts the hub under 600.
            ShadowActivity.IntentForResult ad = startedForResult(main, 800);
            assertEquals(look.getName(), ad.intent.getComponent().getClassName());
            shadowOf(main).receiveResult(ad.intent, 800, null);
            assertEquals(AppsHubActivity.class.getName(), startedForResult(main, 600).intent.getComponent().getClassName());
        }
        // Without full-screen ad data, the hub opens with no ad first.
        DataModel.fullAdData = null;
        click(main, R.id.iv_app_hub);
        assertEquals(AppsHubActivity.class.getName(), startedForResult(main, 600).intent.getComponent().getClassName());
        // Offline, the hub is not opened and a toast says so.
        offline();
        click(main, R.id.iv_app_hub);
        assertEquals(main.getString(R.string.no_internet_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fullScreenAdAndHubOpenTheAppLinks() {
        startMain(ALL);
        // The resultCode extra sets what the ad returns when it closes, checked below as 800.
        FullScreenAdRoundRect ad = start(FullScreenAdRoundRect.class, new Intent(context, FullScreenAdRoundRect.class).putExtra("resultCode", 800));
        String name = ((TextView) ad.findViewById(R.id.tvAdName)).getText().toString();
        click(ad, R.id.btnInstall);
        String link = view(ad).getDataString();
        // The name shown and the install link must belong to the same full-screen ad entry.
        assertTrue(DataModel.fullAdData.stream().anyMatch(a -> a.getAppName().equals(name) && a.getAppLink().equals(link)));
        click(ad, R.id.btnClose);
        assertEquals(800, shadowOf(ad).getResultCode());
        assertTrue(ad.isFinishing());

        AppsHubActivity hub = start(AppsHubActivity.class, null);
        RecyclerView apps = hub.findViewById(R.id.recycler_view);
        // The third hub entry in the served data is "Maple Puzzle".
        assertEquals("Maple Puzzle", ((TextView) apps.getChildAt(2).findViewById(R.id.tvAppName)).getText().toString());
        apps.getChildAt(2).performClick();
        assertTrue(view(hub).getDataString().endsWith("com.example.maplepuzzle"));
    }

    @Test
    public void backClosesTheDrawerThenAsksBeforeExit() {
        MainActivity main = startMain(ALL);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The drawer opens with no animation; passing false skips it.
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        // Closing animates, so the looper is idled and computeScroll is called by hand for 20
        // rounds (1 s) to let the drawer settle shut.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // With the drawer closed, back shows the exit dialog and does not finish the activity.
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof ExitAppDialog && exit.isShowing());
        assertEquals(7, ((RecyclerView) exit.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        // Stay dismisses the dialog and keeps the activity, while Exit finishes it.
        exit.findViewById(R.id.btnStay).performClick();
        assertFalse(exit.isShowing() || main.isFinishing());
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnExit).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void updateDialogShowsOnceWhenTheServerKnowsANewerVersion() {
        // A version code of 1 makes the first screen show no update dialog on resume.
        answers.put("/HomeAds", new MockResponse().setBody("{\"versionData\":{\"versionCode\":1}}"));
        ActivityController<MainActivity> same = Robolectric.buildActivity(MainActivity.class).setup();
        until(() -> DataModel.homeAdsData != null);
        same.pause().resume();
        assertNull(ShadowDialog.getLatestDialog());

        answers.clear();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The short answer above may already be in the file, so the wait is for the longer default
        // answer.
        until(() -> FileUtil.getHomeAdFile(context).length() > 100);
        main.pause().resume();
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        // The default answer's version data names version 2.
        assertEquals("New Version 2 Available", ((TextView) update.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        update.dismiss();
        main.pause().resume();
        // After a dismiss and another resume, the latest dialog is still the same one, so no
        // second dialog was made.
        assertEquals(update, ShadowDialog.getLatestDialog());
    }

    @Test
    public void adSlotFallsBackFromFacebookNativeToAdMob() {
        MainActivity main = startMain(ALL);
        ViewGroup slot = main.findViewById(R.id.nativeView);
        // The slot fills once the ad loads, and an AdMob AdView means the Facebook native ad was
        // not used.
        until(() -> slot.getChildCount() > 0);
        assertTrue(slot.getChildAt(0) instanceof AdView);

        offline();
        // Offline, the ad slot is hidden.
        assertEquals(View.GONE, start(MainActivity.class, null).findViewById(R.id.nativeView).getVisibility());
    }
}
