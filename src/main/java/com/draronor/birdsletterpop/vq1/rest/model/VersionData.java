package com.draronor.birdsletterpop.vq1.rest.model;

/**
 * The newest version of the app that the server knows.
 */
public class VersionData {
    /**
     * Set once the update dialog has shown in this run.
     */
    public static boolean isShownUpdateDialog = false;

    private int versionCode;

    public int getVersionCode() {
        return versionCode;
    }
}
