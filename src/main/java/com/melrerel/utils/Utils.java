package com.melrerel.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.melrerel.MelrerelManager;

import java.io.InputStream;
import java.net.URL;

/**
 * Logging and device helpers shared by the SDK; Debug output is shown only while
 * MelrerelManager.isDebug() is true.
 */
public class Utils {

	private static final String TAG = "MelrerelSDK";

	public static void Log(String message) {
		android.util.Log.i(TAG, message);
	}

	public static void Debug(String message) {
		if (MelrerelManager.isDebug())
			android.util.Log.d(TAG, message);
	}

	public static void DebugException(Exception e) {
		if (MelrerelManager.isDebug())
			android.util.Log.d(TAG, "Exception: " + e, e);
	}

	public static void Warn(String message) {
		android.util.Log.w(TAG, message);
	}

	public static void Error(String message) {
		android.util.Log.e(TAG, message);
	}

	// Debug output follows the host app: on for a debuggable build, off otherwise.
	public static void setupLogger() {
		Context context = MelrerelManager.getContext();
		// Before the context is set, the debug flag keeps whatever value it already had.
		if (context != null)
			MelrerelManager.setDebug((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
	}

	// From Honeycomb on, AsyncTask.execute runs tasks one at a time, so callers use the thread
	// pool executor when this is true.
	public static boolean checkForParallelExecutionCapability() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean isNetworkingAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service counts the same as having no active network.
		NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	// Downloads and decodes an image; null when the link is empty or the download fails.
	public static Bitmap getImageBitmap(String link) {
		if (link == null || link.length() == 0)
			return null;
		try {
			// A malformed link or a failed connection throws here, and the catch below turns it
			// into null.
			InputStream in = new URL(link).openStream();
			try {
				// BitmapFactory returns null for bytes it cannot decode, so null can also mean the
				// download worked but was not an image.
				return BitmapFactory.decodeStream(in);
			} finally {
				// The stream is closed even when decoding throws.
				in.close();
			}
		} catch (Exception e) {
			DebugException(e);
			return null;
		}
	}
}
