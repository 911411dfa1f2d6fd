/*
 * Robolectric tests that drive the app's picture screens the way a user would and check both the
 * screens and the files on disk. One test follows a sticker from the picker back into the editor,
 * and the others cover the single-picture preview, the album grid and pager, and an empty album.
 * The helpers underneath do the shared work. save writes a JPEG into the app folder that the
 * preview and album read, answer presses a button on the latest alert dialog, and assertShared
 * checks that a share chooser points at the expected file. wallpaper returns the bitmap the shadow
 * WallpaperManager received.
 */
package com.draronor.birdsletterpop.vq1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.draronor.birdsletterpop.vq1.StickerView.StickerView;
import com.draronor.birdsletterpop.vq1.activities.MainActivity;
import com.draronor.birdsletterpop.vq1.activities.PipPhotoActivity;
import com.draronor.birdsletterpop.vq1.activities.PreviewActivity;
import com.draronor.birdsletterpop.vq1.activities.StickersActivity;
import com.draronor.birdsletterpop.vq1.activities.ViewAlbumActivity;
import com.draronor.birdsletterpop.vq1.utils.FileUtil;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class SavedPicturesTest extends AppTest {

    @Test
    public void bundledStickerGoesFromThePickerToTheEditor() {
        // Set before the editor starts, because the editor is launched with a null intent and this
        // 400x300 bitmap is the only picture the test gives it.
        MainActivity.resource = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        PipPhotoActivity editor = start(PipPhotoActivity.class, null);
        click(editor, R.id.bundled_sticker);
        // Peek first so the request intent is kept for starting the picker and for the later
        // receiveResult calls; the get call then consumes that start and checks request code 4.
        Intent request = shadowOf(editor).peekNextStartedActivityForResult().intent;
        assertEquals(4, shadowOf(editor).getNextStartedActivityForResult().requestCode);
        StickersActivity picker = start(StickersActivity.class, request);
        TabLayout tabs = picker.findViewById(R.id.my_tab_layout);
        String titles = "";
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles += tabs.getTabAt(i).getText() + " ";
        }
        // Each title is followed by a space, so four tabs give this string, and flower, at index
        // 3, is the tab clicked next.
        assertEquals("heart love emoji flower ", titles);
        ViewPager pager = picker.findViewById(R.id.my_viewpager);
        assertEquals(0, pager.getCurrentItem());
        tabs.getTabAt(3).view.performClick();
        settle();
        assertEquals(3, pager.getCurrentItem());
        // The pager also keeps neighbouring pages as children, so the page on screen has to be
        // found by its position.
        RecyclerView grid = shownGrid(pager);
        assertEquals(2, grid.getAdapter().getItemCount());
        // Child 1 is the second sticker of the flower tab, which the asserts below expect to come
        // back as f2.png.
        ImageView sticker = (ImageView) grid.getChildAt(1);
        // The sticker image loads asynchronously, so the click waits until it is drawn.
        until(() -> sticker.getDrawable() != null);
        sticker.performClick();
        settle();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("flower", result.getStringExtra("sname"));
        assertEquals("f2.png", result.getStringExtra("sticker"));

        ViewGroup container = editor.findViewById(R.id.ll_container);
        int before = container.getChildCount();
        // A cancelled result must leave the container unchanged. Only the OK result adds exactly
        // one view, a StickerView appended after the existing children.
        shadowOf(editor).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals(before, container.getChildCount());
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, result);
        settle();
        assertEquals(before + 1, container.getChildCount());
        assertTrue(container.getChildAt(before) instanceof StickerView);
    }

    @Test
    public void previewSharesSetsWallpaperAndDeletes() throws Exception {
        // The file must exist before the preview starts, because the preview is given only its
        // path in the extra.
        File saved = save("20240101_120000", 400, 300);
        PreviewActivity preview = start(PreviewActivity.class, new Intent().putExtra("filepath", saved.getAbsolutePath()));
        ViewPager pager = preview.findViewById(R.id.pager);
        ImageView image = pager.getChildAt(0).findViewById(R.id.imageView);
        // A width of 400 shows that the picture on screen was decoded from this file.
        assertEquals(400, image.getDrawable().getIntrinsicWidth());

        click(preview, R.id.shareClick);
        assertShared(nextStarted(preview), saved);
        click(preview, R.id.wallpaperClick);
        assertEquals(300, wallpaper().getHeight());

        click(preview, R.id.deleteClick);
        // Answering No must keep both the file and the screen. Only the positive answer deletes
        // the file and finishes the preview.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(saved.exists());
        assertFalse(preview.isFinishing());
        click(preview, R.id.deleteClick);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(saved.exists());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void albumShowsThePicturesAndActsOnTheOnePreviewed() throws Exception {
        File wide = save("20240101_120000", 400, 300);
        save("20240102_120000", 200, 100);
        List<Runnable> load = new ArrayList<>();
        // Background tasks are collected into the list instead of running, so the album's loading
        // runs only when the test runs it by hand.
        ShadowPausedAsyncTask.overrideExecutor(load::add);
        ViewAlbumActivity album = start(ViewAlbumActivity.class, null);
        GridView grid = album.findViewById(R.id.gridview);
        load.get(0).run(); // the files come after the grid's first layout, as from a slow card
        settle();
        assertEquals(View.INVISIBLE, album.findViewById(R.id.progressBar).getVisibility());
        assertEquals(2, grid.getChildCount());
        assertNotNull(((ImageView) grid.getChildAt(1)).getDrawable());
        assertEquals(View.GONE, album.findViewById(R.id.txtnoimage).getVisibility());
        ViewSwitcher switcher = album.findViewById(R.id.ViewSwitcher);
        ViewPager pager = album.findViewById(R.id.pager);

        // The test does not assume an order for the grid, so the path is taken from adapter
        // position 1.
        File second = new File((String) grid.getAdapter().getItem(1));
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        settle();
        assertEquals(1, switcher.getDisplayedChild());
        assertEquals(1, pager.getCurrentItem());
        click(album, R.id.shareClick);
        assertShared(nextStarted(album), second);
        click(album, R.id.wallpaperClick);
        // The expected width follows whichever file sits at position 1: 400 if it is the wide
        // picture, otherwise 200.
        assertEquals(second.equals(wide) ? 400 : 200, wallpaper().getWidth());

        click(album, R.id.deleteClick);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(second.exists());
        // After the delete only one page is left, so sharing now has to name the file at adapter
        // position 0.
        assertEquals(1, pager.getAdapter().getCount());
        click(album, R.id.shareClick);
        assertShared(nextStarted(album), new File((String) grid.getAdapter().getItem(0)));
        // The first back press returns from the pager to the grid, which now has one child. Only
        // the second back press finishes the screen.
        album.onBackPressed();
        settle();
        assertEquals(0, switcher.getDisplayedChild());
        assertEquals(1, grid.getChildCount());
        assertFalse(album.isFinishing());
        album.onBackPressed();
        assertTrue(album.isFinishing());
    }

    @Test
    public void albumEmptyAtStartAndAfterTheLastDelete() throws Exception {
        // No picture has been saved yet in this test, so the album is expected to end its loading
        // with the no-image text showing.
        ActivityController<ViewAlbumActivity> screen = Robolectric.buildActivity(ViewAlbumActivity.class).setup();
        ViewAlbumActivity empty = screen.get();
        until(() -> empty.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.txtnoimage).getVisibility());
        // Back on the album, its banner (Facebook's, then AdMob's in its place) is there once.
        ViewGroup banner = empty.findViewById(R.id.adView);
        // The test waits for a second child, then stops and restarts the screen and checks the
        // count is still exactly 2, so restarting must not add another.
        until(() -> banner.getChildCount() > 1);
        screen.pause().stop().restart().resume();
        until(() -> banner.getChildCount() > 1);
        settle();
        assertEquals(2, banner.getChildCount());

        File only = save("20240103_120000", 100, 100);
        ViewAlbumActivity album = start(ViewAlbumActivity.class, null);
        GridView grid = album.findViewById(R.id.gridview);
        // Loading runs on the normal executor here, so the test waits for the single saved picture
        // to appear.
        until(() -> grid.getChildCount() == 1);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        settle();
        click(album, R.id.deleteClick);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(only.exists());
        // Deleting the last picture must switch back to the grid and show the no-image text.
        assertEquals(0, ((ViewSwitcher) album.findViewById(R.id.ViewSwitcher)).getDisplayedChild());
        assertEquals(View.VISIBLE, album.findViewById(R.id.txtnoimage).getVisibility());
    }

    /**
     * Pages sit side by side at left = index * pager width. For example, with a width of 480 and
     * current item 3, the page shown is the one whose left is 1440; if no page matches, the test
     * fails.
     */
    private RecyclerView shownGrid(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return (RecyclerView) page;
            }
        }
        throw new AssertionError("no page shown");
    }

    /**
     * Creates the app folder if needed and writes a blank width x height bitmap as a quality-90
     * JPEG named name + ".jpg"; an existing file of that name is overwritten.
     */
    private File save(String name, int width, int height) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_folder));
        folder.mkdirs();
        File file = new File(folder, name + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Fails unless the latest dialog is showing, then clicks the given button and settles so the
     * result of the click is visible to the asserts.
     */
    private static void answer(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        settle();
    }

    /**
     * Checks that a chooser wraps an ACTION_SEND intent whose EXTRA_STREAM resolves to the given
     * file, by comparing its display name and size.
     */
    private void assertShared(Intent chooser, File file) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(stream);
        // Creates the FileProvider registered for FileUtil.AUTHORITY, so the content resolver has
        // a provider to answer the query on the shared uri.
        Robolectric.buildContentProvider(FileProvider.class).create(context.getPackageManager().resolveContentProvider(FileUtil.AUTHORITY, 0));
        try (Cursor row = context.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(file.getName(), row.getString(row.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(file.length(), row.getLong(row.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    private Bitmap wallpaper() {
        // The shadow returns the bitmap that was set for the system wallpaper, and null means none
        // was set.
        Bitmap bitmap = shadowOf(WallpaperManager.getInstance(context)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertNotNull(bitmap);
        return bitmap;
    }
}
