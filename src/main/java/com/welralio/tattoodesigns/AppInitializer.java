package com.welralio.tattoodesigns;

import android.content.Context;

import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.DependencyValidator;

/**
 * The main process's start-up work after the ad SDK and image loader are set up.
 */
public class AppInitializer {

    public static void initialize(Context context) {
        // Start-up here is this single dependency check, run with the given context.
        DependencyValidator.validateDependencies(context);
    }
}
