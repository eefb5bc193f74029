/*
 * Static wrappers that pass each call straight to the matching Context method, so callers use one
 * helper class for colors, drawables, device-protected storage and activity launches.
 */
package app.compat;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

public class ContextCompat {

	private static final Object LOCK = new Object();

	public ContextCompat() {
	}

	public static Context getDeviceProtectedContext(Context context) {


		return context.createDeviceProtectedStorageContext();

	}

	public static int getColor(Context context, int id) {
		return context.getColor(id);
	}

	public static ColorStateList getColorStateList(Context context, int id) {
		return context.getColorStateList(id);
	}

	public static Drawable getDrawable(Context context, int id) {
		return context.getDrawable(id);
	}

	/**
	 * Returns true once the platform call returns; a launch that fails by throwing reaches the
	 * caller as that exception, not as a false result.
	 */
	public static boolean startActivities(Context context, Intent[] intents, Bundle options) {
		context.startActivities(intents, options);
		return true;
	}

	public static void startActivity(Context context, Intent intent, Bundle options) {
		context.startActivity(intent, options);
	}

}
