package com.mimedex.lefan;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.mimedex.lefan.account.AppUpdater;
import com.mimedex.lefan.util.StringUtil;

public class LefanApplication extends Application {
	private final static String TAG = LefanApplication.class.getSimpleName();

	/**
	 * Set in onCreate; the static helpers below fail with a null pointer exception if called
	 * before the Application is created.
	 */
	public static LefanApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();

		instance = this;
	}

	private static String deviceId;

	/**
	 * Cached after the first non-blank result. A blank or null id is queried again on every call,
	 * and the READ_PHONE_STATE permission is needed.
	 */
	public static String getPhoneDeviceId() {
		if(!StringUtil.isNotBlank(deviceId)) {
			final TelephonyManager telephonyManager = (TelephonyManager) instance.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = telephonyManager.getDeviceId();
		}
		return deviceId;
	}

	public static void markShortcutCreated() {
		// Shortcut state is stored as a Long flag: 1 means created, and a missing value or 0 means
		// not created.
		putLong("DATA_KEY_SHORTCUT", new Long(1));
	}

	public static boolean isShortcutCreated() {
		return getLong("DATA_KEY_SHORTCUT", new Long(0)).equals(new Long(1));
	}

	/**
	 * Returns true once per new version code and stores that version. Both a first install and an
	 * upgrade count.
	 */
	public static boolean checkFirstOpen() {
		Long lastVersion = getLong("DATA_KEY_FIRSTOPEN", new Long(0));
		Long currentVersion = new Long(AppUpdater.getVersionCode());
		boolean result = false;
		if(lastVersion.equals(currentVersion)){
			result = false;
		}else{
			putLong("DATA_KEY_FIRSTOPEN",currentVersion);
			result = true;
		}
		return result;
	}

	private static SharedPreferences prefs;
	/**
	 * Opened lazily and cached. This is not synchronized, but a duplicate open only returns the
	 * same preferences.
	 */
	private static void initPrefs() {
		if(prefs == null) {
			prefs = instance.getSharedPreferences("USER_INFO", Context.MODE_PRIVATE);
		}
	}

	public static void putString(final String key, final String value) {
		initPrefs();
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		// commit writes synchronously, so this blocks the calling thread until the write is
		// stored.
		editor.commit();
	}
	public static void putLong(final String key, final Long value) {
		initPrefs();
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public static String getString(final String key, final String defaultValue) {
		initPrefs();
		return prefs.getString(key, defaultValue);
	}
	public static Long getLong(final String key, final Long defaultValue) {
		initPrefs();
		return prefs.getLong(key, defaultValue);
	}

	/**
	 * Clears the value by writing "" rather than removing the key, so reads return "" and not the
	 * caller's default.
	 */
	public static void clearString(final String key) {
		initPrefs();
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, "");
		editor.commit();
	}
	public static void clearLong(final String key){
		initPrefs();
		final SharedPreferences.Editor editor = prefs.edit();
		// Resets to 0 instead of removing the key; isShortcutCreated then reports false.
		editor.putLong(key, 0L);
		editor.commit();
	}
}
