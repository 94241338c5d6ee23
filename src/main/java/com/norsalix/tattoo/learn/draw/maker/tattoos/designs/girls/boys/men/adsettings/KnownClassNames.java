package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings;

/**
 * The classes the ad SDK needs at run time, checked by DependencyValidator.
 */
public class KnownClassNames {

    public static final String[] knownClassNames = new String[]{
            "com.facebook.ads.AudienceNetworkAds",
            "com.facebook.ads.AdView",
            "com.facebook.ads.InterstitialAd",
            "android.support.v4.content.LocalBroadcastManager"
    };
}
