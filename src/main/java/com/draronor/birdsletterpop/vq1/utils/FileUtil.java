package com.draronor.birdsletterpop.vq1.utils;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtil {
    public static final String AUTHORITY = "com.draronor.birdsletterpop.vq1.provider";

    /**
     * Where the last house-ad answer is kept for offline starts.
     */
    public static File getHomeAdFile(Context context) {
        return new File(context.getFilesDir(), "home_ads.json");
    }

    public static void saveFileToSdCard(File file, String text) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * A picked picture as a file of its own in the cache, whatever its Uri.
     */
    public static File from(Context context, Uri uri) throws IOException {
        File file = new File(context.getCacheDir(), "picked_image");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }

    /**
     * The app's folder on external storage, where the edited pictures are saved; null when it
     * cannot be made.
     */
    public static File getFolderName(String folderName) {
        File folder = new File(Environment.getExternalStorageDirectory(), folderName);
        return folder.isDirectory() || folder.mkdirs() ? folder : null;
    }

    public static void shareImageFile(Context context, String path) {
        Uri uri = FileProvider.getUriForFile(context, AUTHORITY, new File(path));
        Intent share = new Intent(Intent.ACTION_SEND)
                .setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(share, "Share Image"));
    }

    /**
     * Sets the picture at the Uri's path as the wallpaper; the user is told whether it worked.
     */
    public static void setImageWall(Context context, Uri uri) throws IOException {
        try (InputStream in = new FileInputStream(uri.getPath())) {
            WallpaperManager.getInstance(context).setStream(in);
        } catch (IOException e) {
            Toast.makeText(context, "Could not set the wallpaper.", Toast.LENGTH_SHORT).show();
            throw e;
        }
        Toast.makeText(context, "Wallpaper set successfully.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Tells the media store that the file at the path changed or is gone.
     */
    public static void callBroadCast(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
