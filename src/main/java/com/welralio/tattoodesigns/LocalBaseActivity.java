/*
 * Holds per-screen ad state for subclasses: one banner and one interstitial, each created once and
 * reused until destroyed. Two counters in AdConfig decide when an interstitial is shown:
 * runAfterAd counts actions an ad may come before, and onUserAction counts browsing steps. A shown
 * interstitial keeps the pending action in afterInterstitial. The dismissal callback then runs
 * that action, destroys the ad and starts loading the next one. onDestroy clears posted handler
 * work and destroys both ads.
 */
package com.welralio.tattoodesigns;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.AdConfig;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.AppUtils;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.Logger;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.dialogs.DialogHelper;

/**
 * Base of the app's screens: the current activity, the storage permission, and the banner and
 * interstitial ads, shown by the rules stored by adsettings.AdConfig. Only Facebook ads exist in
 * this app, so a provider setting of 4 (Google) or 0 shows none, and an ad that has not loaded
 * never holds back the action it was meant to precede.
 */
public class LocalBaseActivity extends AppCompatActivity {

    /**
     * Both must be granted for isStoragePermitted, and both are asked for together.
     */
    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private String logTag = AdConfig.TAG;

    /**
     * A main-thread handler for subclasses; onDestroy removes everything posted to it.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public DialogHelper dialogHelper = new DialogHelper();

    private Activity activity;
    private AdView bannerView;
    private boolean bannerLoaded = false;
    private InterstitialAd interstitialAd;
    /**
     * Set just before show() and read by onInterstitialDismissed; null means nothing waits for the
     * ad.
     */
    private Runnable afterInterstitial;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        // Falls back to this activity when none was set.
        return activity != null ? activity : this;
    }

    public boolean isStoragePermitted() {
        for (String permission : STORAGE_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestStoragePermission(int requestCode) {
        ActivityCompat.requestPermissions(this, STORAGE_PERMISSIONS, requestCode);
    }

    /**
     * Counts one step towards interstitial_position; once reached, a loaded interstitial is shown
     * first and the action runs when it closes. Otherwise the action runs at once.
     */
    public void runAfterAd(Runnable action) {
        // The counter rises on every call but is reset only when an ad is really shown. Example
        // with interstitial_position 2: the first call runs the action at once and the second
        // shows a loaded ad. If no ad is loaded, the action runs and the counter is left as it is.
        AdConfig.incrementAdCounter(this);
        if (AdConfig.canShowAd(this) && showInterstitial(action)) {
            AdConfig.resetAdCounter(this);
            return;
        }
        action.run();
    }

    /**
     * Counts a page flip, image change or category tap; once direct_position is reached a loaded
     * interstitial is shown straight away.
     */
    public void onUserAction() {
        AdConfig.incrementDirectAdCounter(this);
        // A null action means nothing runs after the ad closes.
        if (AdConfig.canShowDirectAd(this) && showInterstitial(null)) {
            AdConfig.resetDirectAdCounter(this);
        }
    }

    private boolean showInterstitial(Runnable afterAd) {
        // All four must hold: an ad is loaded, the impression interval has passed, and ads are
        // allowed on this screen.
        if (interstitialAd == null || !interstitialAd.isAdLoaded()
                || !AdConfig.canShowImpression(this) || !AdConfig.canShowDisplayActivityAd(this)) {
            return false;
        }
        // Stored before show() because the dismissal callback reads it when the ad closes. A
        // failed show clears it, so a later dismissal cannot run a stale action.
        afterInterstitial = afterAd;
        if (!interstitialAd.show()) {
            afterInterstitial = null;
            return false;
        }
        // The time the impression-interval check compares against, as AppCoreTest shows with
        // impressions_interval.
        AppUtils.saveLong(this, "previous_load_add_timemills", System.currentTimeMillis());
        return true;
    }

    private boolean isFacebookEnabled(String providerKey) {
        // A missing setting counts as 1. Only 1, 2 and 3 enable Facebook here, so 0 and 4 load
        // nothing.
        int provider = AppUtils.getInt(this, providerKey, 1);
        return provider == 1 || provider == 2 || provider == 3;
    }

    public void loadBannerAd() {
        String placementId = new com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.net.AdConfig().getFacebookBannerId(this);
        // Only one banner per activity, and none without a placement id or when ads are not
        // allowed on this screen.
        if (bannerView != null || placementId.length() == 0 || !isFacebookEnabled("banner_add_data")
                || !AdConfig.canShowDisplayActivityAd(this)) {
            return;
        }
        try {
            bannerView = new AdView(this, placementId, AdSize.BANNER_HEIGHT_50);
            bannerView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    Logger.logDebug(logTag, "banner error:" + adError.getErrorMessage());
                    // Counts towards the provider switch; AppCoreTest shows banner_add_data moving
                    // to 4 after max_ad_error_count errors.
                    AdConfig.incrementFacebookBannerError(LocalBaseActivity.this);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    bannerLoaded = true;
                    // Attaches the banner at once; calling showAdView again later does nothing
                    // once the banner has a parent.
                    showAdView(LocalBaseActivity.this);
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
            AdConfig.incrementBannerLoadingCount(this);
            bannerView.loadAd();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Puts a loaded banner at the bottom of the screen: appended to a vertical root layout, or laid
     * over the content's bottom edge otherwise.
     */
    public void showAdView(Activity activity) {
        // The guard stops the banner being added twice, which would throw because a view can have
        // only one parent.
        if (!bannerLoaded || bannerView.getParent() != null) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        View root = content.getChildAt(0);
        // Appended as the last child, the banner sits below the content and takes space from it
        // instead of covering it.
        if (root instanceof LinearLayout && ((LinearLayout) root).getOrientation() == LinearLayout.VERTICAL) {
            ((LinearLayout) root).addView(bannerView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            content.addView(bannerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
    }

    public void loadInterstitialAd() {
        String placementId = new com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.net.AdConfig().getFacebookInterstitialId(this);
        // The screen rule is not checked here; showInterstitial checks it before showing.
        if (interstitialAd != null || placementId.length() == 0 || !isFacebookEnabled("interstitial_add_data")) {
            return;
        }
        try {
            interstitialAd = new InterstitialAd(this, placementId);
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // The action is taken and cleared first so it cannot run twice. The old ad is
                    // destroyed and a new one requested before the action runs.
                    Runnable action = afterInterstitial;
                    afterInterstitial = null;
                    discardInterstitial();
                    loadInterstitialAd();
                    if (action != null) {
                        action.run();
                    }
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Logger.logDebug(logTag, "interstitial error:" + adError.getErrorMessage());
                    AdConfig.incrementFacebookDirectError(LocalBaseActivity.this);
                    // Dropping the failed ad lets the next loadInterstitialAd call build a fresh
                    // one.
                    discardInterstitial();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Logger.logDebug(logTag, "interstitial loaded");
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
            AdConfig.incrementInterstitialLoadingCount(this);
            interstitialAd.loadAd();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void discardInterstitial() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Work posted to the handler would otherwise still run after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        discardInterstitial();
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
        super.onDestroy();
    }
}
