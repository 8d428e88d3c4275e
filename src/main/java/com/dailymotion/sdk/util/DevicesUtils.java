/*
 * Decides whether the device is unfit for the popup player. It checks the manufacturer first, then
 * matches the OpenGL renderer string, and caches the GPU result in default shared preferences
 * under the key MALI.
 */
package com.dailymotion.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLES10;
import android.os.Build;
import android.preference.PreferenceManager;

public class DevicesUtils {

	/**
	 * Set by hasBlacklistedGPU. It becomes true once a renderer string was read or the query
	 * threw, and UIUtils reads it to decide whether its cached answer can be reused.
	 */
	public static boolean sHasGPUReady = false;

	public static boolean cantDisplayPopupPlayer(Context ctx) {

		String man = Build.MANUFACTURER;
		if (man != null && man.equalsIgnoreCase("telechips")) {
			return true;
		}

		return hasBlacklistedGPU(ctx);
	}

	public static boolean hasBlacklistedGPU(Context ctx) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		boolean hasMali = sp.getBoolean("MALI", false);

		/* A blacklisted GPU was already detected */
		if(hasMali) {
			return hasMali;
		}

		String glRenderer = null;
		try {
			// glGetString needs a current GL context. Without one it can return null, which leaves
			// sHasGPUReady false.
			glRenderer = GLES10.glGetString(GLES10.GL_RENDERER);
			sHasGPUReady = (glRenderer != null);
		} catch (Exception e) {
			/* Treat a failing GL query as GPU ready */
			sHasGPUReady = true;
		}

		hasMali = (glRenderer != null && (
						glRenderer.contains("Mali-400") ||
						glRenderer.contains("GC800 core")
		           				)
				);

		// A false result is stored too, but only a stored true short-circuits above, so a negative
		// answer is queried again on every call.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("MALI", hasMali).apply();

		return hasMali;
	}
}
