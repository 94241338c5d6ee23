package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings;

import android.os.SystemClock;

/**
 * A single app-wide time window: startDelay opens it, and isDelayActive is true until it ends.
 */
public class ClickThrottle {

    private static long delayEndsAt = 0;

    public static void startDelay(long delayMillis) {
        // Uptime ignores wall-clock changes; a new call replaces any window still open.
        delayEndsAt = SystemClock.uptimeMillis() + delayMillis;
    }

    public static boolean isDelayActive() {
        return SystemClock.uptimeMillis() < delayEndsAt;
    }
}
