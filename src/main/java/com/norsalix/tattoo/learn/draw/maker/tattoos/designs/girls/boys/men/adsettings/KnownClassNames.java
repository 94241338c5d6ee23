package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings;

/**
 * The classes the ad SDK needs at run time, checked by DependencyValidator: the SDK's entry points
 * the app calls, and the support annotations its classes are marked with.
 */
public class KnownClassNames {

    /**
     * Fully qualified names. A new SDK class the app calls needs an entry here to be checked.
     */
    public static final String[] knownClassNames = new String[]{
            "com.facebook.ads.AudienceNetworkAds",
            "com.facebook.ads.AdSettings",
            "com.facebook.ads.AdView",
            "com.facebook.ads.InterstitialAd",
            "android.support.annotation.Keep"
    };
}
