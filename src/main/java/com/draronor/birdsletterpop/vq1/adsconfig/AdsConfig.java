package com.draronor.birdsletterpop.vq1.adsconfig;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.draronor.birdsletterpop.vq1.activities.MainActivity;
import com.draronor.birdsletterpop.vq1.rest.model.VersionData;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

/**
 * Ad units and the counters that make the ad kinds take turns.
 */
public class AdsConfig {
    private static final String ADMOB_INTERSTITIAL = "ca-app-pub-3940256099942544/1033173712";
    private static final String ADMOB_BANNER = "ca-app-pub-3940256099942544/6300978111";
    private static final String FB_BANNER = "IMG_16_9_APP_INSTALL#YOUR_PLACEMENT_ID";
    private static final String FB_NATIVE = "IMG_16_9_APP_INSTALL#YOUR_PLACEMENT_ID";

    /**
     * Full-screen house ad to show next: 1 basic, 2 gradient, 3 round-rect.
     */
    public static int fullAdCount = 1;
    /**
     * 0: an AdMob interstitial next, 1: a house ad.
     */
    public static int adTurn = 0;
    /**
     * Sticker panels opened; every third shows an interstitial first.
     */
    public static int amcounter = 0;
    /**
     * Index of the circle ad in the blinking slot.
     */
    public static int blinkAdsCount = 0;
    /**
     * The newest version the server knows, and whether it is newer than this one.
     */
    public static int versioncode;
    public static boolean isUpdateAvailable = false;

    private static InterstitialAd interstitialAd;

    /**
     * Shows the interstitial loaded earlier; when none is ready the listener hears of it at once,
     * so the step it gates goes on. Then loads the next one, unless one is still loading.
     */
    public static void setAdmobInterstitial(AdListener listener) {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(listener);
            interstitialAd.show();
            interstitialAd = null;
        } else {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
        if (interstitialAd != null && interstitialAd.isLoading()) {
            return;
        }
        interstitialAd = new InterstitialAd(MainActivity.instance);
        interstitialAd.setAdUnitId(ADMOB_INTERSTITIAL);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public static View setAdmobBanner(Context context, AdListener listener) {
        return admobBanner(context, AdSize.BANNER, listener);
    }

    public static View setAdmobBanner_Medium_Rectangle(Context context, AdListener listener) {
        return admobBanner(context, AdSize.MEDIUM_RECTANGLE, listener);
    }

    private static View admobBanner(Context context, AdSize size, AdListener listener) {
        AdView adView = new AdView(context);
        adView.setAdSize(size);
        adView.setAdUnitId(ADMOB_BANNER);
        adView.setAdListener(listener);
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    public static View setFbBanner(Context context, com.facebook.ads.AdListener listener) {
        com.facebook.ads.AdView adView = new com.facebook.ads.AdView(context, FB_BANNER, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        adView.loadAd(adView.buildLoadAdConfig().withAdListener(listener).build());
        return adView;
    }

    /**
     * Loads a native ad and shows it in the container once it is there.
     */
    public static void setFbNative(Context context, RelativeLayout container, NativeAdListener listener) {
        NativeAd nativeAd = new NativeAd(context, FB_NATIVE);
        nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(com.facebook.ads.Ad ad) {
                listener.onMediaDownloaded(ad);
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                listener.onError(ad, adError);
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                container.addView(NativeAdView.render(context, nativeAd));
                listener.onAdLoaded(ad);
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
                listener.onAdClicked(ad);
            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {
                listener.onLoggingImpression(ad);
            }
        }).build());
    }

    public static void setStartAppInterstitialAds(Context context, StartAppAd.AdMode mode, AdDisplayListener listener) {
        StartAppAd startAppAd = new StartAppAd(context);
        startAppAd.loadAd(mode);
        startAppAd.showAd(listener);
    }

    /**
     * Takes the newest version from the server's answer, if it names one; an update is available when it is newer
     * than the installed one.
     */
    public static void setVersion(Context context, VersionData versionData) throws PackageManager.NameNotFoundException {
        if (versionData == null) {
            return;
        }
        versioncode = versionData.getVersionCode();
        isUpdateAvailable = versioncode > context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }
}
