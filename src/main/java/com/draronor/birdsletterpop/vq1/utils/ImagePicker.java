/*
 * Starts a camera capture or a gallery pick for a photo and asks for the permissions each needs;
 * the results come back to the host activity's onActivityResult and onRequestPermissionsResult.
 * fromCamera must run before getOutputFileUri is read, because it creates the cache file's content
 * Uri that the camera writes into, and the field holds only the latest such Uri.
 * showImagePickDialog chooses between the two. When a permission is missing it only asks for it,
 * so nothing starts until the caller acts on the permission answer.
 */
package com.draronor.birdsletterpop.vq1.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Picks a photo: the camera answers under request 2 into getOutputFileUri(), the gallery under
 * request 1 with the picture's Uri. Permissions are asked under request 0 (camera) and 1
 * (storage).
 */
public class ImagePicker {
    private final Activity activity;
    private Uri outputFileUri;

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public void fromCamera() {
        // The timestamp gives each capture its own file in the app's cache folder.
        File file = new File(activity.getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        // A FileProvider content Uri lets another app write the file, and getUriForFile throws
        // unless the file lies under a path configured for FileUtil.AUTHORITY.
        outputFileUri = FileProvider.getUriForFile(activity, FileUtil.AUTHORITY, file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, 2);
    }

    public void fromGallery() {
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
    }

    public Uri getOutputFileUri() {
        return outputFileUri;
    }

    public void requestCameraPermission() {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 0);
    }

    public void requestStoragePermission() {
        // Both storage permissions are asked for together, because the dialog needs both granted
        // before it opens the gallery.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    /**
     * Camera or gallery, each asking for its permission first when it is missing.
     */
    public void showImagePickDialog() {
        new AlertDialog.Builder(activity)
                .setTitle("Change picture")
                .setItems(new String[]{"Camera", "Gallery"}, (dialog, which) -> {
                    // which is the tapped item's index: 0 is "Camera" and any other index is
                    // "Gallery".
                    if (which == 0) {
                        if (granted(Manifest.permission.CAMERA)) {
                            fromCamera();
                        } else {
                            requestCameraPermission();
                        }
                    } else if (granted(Manifest.permission.READ_EXTERNAL_STORAGE) && granted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        fromGallery();
                    } else {
                        requestStoragePermission();
                    }
                })
                .show();
    }

    private boolean granted(String permission) {
        return ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
