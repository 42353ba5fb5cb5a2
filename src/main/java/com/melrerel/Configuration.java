package com.melrerel;

import android.content.Context;
import android.content.SharedPreferences;

import com.melrerel.exceptions.MelrerelClientException;

/**
 * The app's key pair and default activity. They are kept in memory and in the "melrerel_pref"
 * preferences, where the REST client and openMelrerelDefinedActivity read them back.
 */
public class Configuration {

	/**
	 * The REST client and openMelrerelDefinedActivity read this same file back.
	 */
	private static final String PREFS = "melrerel_pref";
	// How long, in milliseconds, an inbox message page may take to load.
	private static final long APP_INBOX_MESSAGE_TIMEOUT = 30000;

	/**
	 * Kept in memory too, so the keys hold for this process even when no context exists to store
	 * them.
	 */
	private static String appSDKKey;
	private static String appSecretKey;

	/**
	 * Without a context in MelrerelManager, the key is kept only in memory.
	 */
	public static void SetAppSDKKey(String key) {
		appSDKKey = key;
		store("mSetAppSDKKey", key);
	}

	public static void SetAppSecretKey(String key) {
		appSecretKey = key;
		store("mSetAppSecretKey", key);
	}

	/**
	 * Only stored, with no in-memory copy, so without a context the class is not kept.
	 */
	public static void SetAppDefaultActivityClass(String activityClass) {
		store("mSetAppDefaultActivityClass", activityClass);
	}

	// Falls back to the stored key when this process has not set one.
	public static String GetAppSDKKey() {
		return appSDKKey != null ? appSDKKey : stored("mSetAppSDKKey");
	}

	/**
	 * Same fallback as GetAppSDKKey.
	 */
	public static String GetAppSecretKey() {
		return appSecretKey != null ? appSecretKey : stored("mSetAppSecretKey");
	}

	public static long GetAppInboxMessageTimeout() {
		return APP_INBOX_MESSAGE_TIMEOUT;
	}

	/**
	 * True when the server accepted the key pair; the configuration is stored as part of that
	 * call.
	 */
	public boolean getServerConfiguration_V3() throws MelrerelClientException {
		return MelrerelManager.getClient().getApplicationConfiguration_V3() != null;
	}

	/**
	 * Null until MelrerelManager has a context.
	 */
	private static SharedPreferences prefs() {
		Context context = MelrerelManager.getContext();
		return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static void store(String key, String value) {
		SharedPreferences prefs = prefs();
		if (prefs != null)
			prefs.edit().putString(key, value).commit();
	}

	private static String stored(String key) {
		SharedPreferences prefs = prefs();
		return prefs == null ? null : prefs.getString(key, null);
	}
}
