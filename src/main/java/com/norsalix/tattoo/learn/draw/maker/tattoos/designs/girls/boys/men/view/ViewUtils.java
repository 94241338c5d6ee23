/*
 * Schedules a runnable on a view: on API 16 and up it runs on the next animation frame, and on
 * older versions after a short fixed delay.
 */
package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.view;

import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.view.View;

public class ViewUtils {
	public static void postDelayedCompat(View v, Runnable r) {
		if (Build.VERSION.SDK_INT >= 16) {
			ViewCompat.postOnAnimation(v, r);
		}
		else {
			// roughly one frame at 60 fps
			v.postDelayed(r, 16);
		}
	}
}
