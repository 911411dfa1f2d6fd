package com.draronor.birdsletterpop.vq1.rest.model;

import java.util.ArrayList;

/**
 * The last house-ad answer, shared by the screens.
 */
public class DataModel {
    public static HomeAdsData homeAdsData;
    /**
     * The full-screen house ads; null until an answer brings some.
     */
    public static ArrayList<HomeAdsData.AdsSubData> fullAdData;
}
