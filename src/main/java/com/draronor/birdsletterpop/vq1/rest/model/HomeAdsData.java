package com.draronor.birdsletterpop.vq1.rest.model;

import java.util.ArrayList;

/**
 * The server's house-ad answer: the bottom row, the promo bubble, the exit list and the
 * full-screen ads, with the newest version of the app.
 */
public class HomeAdsData {
    private VersionData versionData;
    private ArrayList<AdsSubData> advDetail;
    private ArrayList<AdsSubData> advDetailCircleAds;
    private ArrayList<AdsSubData> advBackDetails;
    private ArrayList<AdsSubData> fullAdsSubList;

    public VersionData getVersionData() {
        return versionData;
    }

    public ArrayList<AdsSubData> getAdvDetail() {
        return advDetail;
    }

    public ArrayList<AdsSubData> getAdvDetailCircleAds() {
        return advDetailCircleAds;
    }

    public ArrayList<AdsSubData> getAdvBackDetails() {
        return advBackDetails;
    }

    public void setAdvBackDetails(ArrayList<AdsSubData> advBackDetails) {
        this.advBackDetails = advBackDetails;
    }

    public ArrayList<AdsSubData> getFullAdsSubList() {
        return fullAdsSubList;
    }

    /**
     * One advertised app. In the exit list, view type 1 is an app and 2 an ad slot.
     */
    public static class AdsSubData {
        private String appName;
        private String appIcon;
        private String appLink;
        private int viewType;

        public String getAppName() {
            return appName;
        }

        public String getAppIcon() {
            return appIcon;
        }

        public String getAppLink() {
            return appLink;
        }

        public int getViewType() {
            return viewType;
        }

        public void setViewType(int viewType) {
            this.viewType = viewType;
        }
    }
}
