/*
 * Static Activity helpers that extend ContextCompat, so its Context wrappers can also be called
 * through this class.
 */
package app.ui;

import android.app.Activity;

import app.compat.ContextCompat;

public class ActivityCompat extends ContextCompat {

	public static void finishAffinity(Activity activity) {
		activity.finishAffinity();
	}

	public static void recreateActivity(Activity activity) {
		activity.recreate();
	}

}
