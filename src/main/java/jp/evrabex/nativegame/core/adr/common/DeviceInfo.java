/*
 * Collects device identifiers and display and OS details as strings. Most getters use AppContext's
 * context and catch any exception, so a missing context or permission yields an empty string
 * instead of an error, and orEmpty does the same for nulls. getDeviceId chains three sources and
 * moves on whenever one is empty. getUuid stores its generated value so it stays the same across
 * launches.
 */
package jp.evrabex.nativegame.core.adr.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * 端末情報の取得
 * 端末が値を返さない(権限がない等)場合は空文字を返す
 */
public final class DeviceInfo {

	private static Context context() {
		return AppContext.getContext();
	}

	private static TelephonyManager telephony() {
		return (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static String orEmpty(String value) {
		return value == null ? "" : value;
	}

	@SuppressLint("MissingPermission")
	public static String getImei() {
		try {
			return orEmpty(telephony().getDeviceId());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getAndroidId() {
		try {
			return orEmpty(Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID));
		} catch (Exception e) {
			return "";
		}
	}

	public static String getDensity() {
		try {
			// For example, a density of 2.0f becomes 2.0 as text.
			return String.valueOf(context().getResources().getDisplayMetrics().density);
		} catch (Exception e) {
			return "";
		}
	}

	public static String getMacAddress() {
		try {
			WifiManager wifi = (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
			return orEmpty(wifi.getConnectionInfo().getMacAddress());
		} catch (Exception e) {
			return "";
		}
	}

	@SuppressLint("MissingPermission")
	public static String getSimSerialNumber() {
		try {
			return orEmpty(telephony().getSimSerialNumber());
		} catch (Exception e) {
			return "";
		}
	}

	@SuppressLint("MissingPermission")
	public static String getSubscriberId() {
		try {
			return orEmpty(telephony().getSubscriberId());
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * A random UUID made on first use and kept in the app's preferences.
	 */
	public static String getUuid() {
		try {
			SharedPreferences prefs = context().getSharedPreferences("device_info", Context.MODE_PRIVATE);
			String uuid = prefs.getString("uuid", null);
			// A value is generated only when none is stored yet. commit writes synchronously, so
			// the value is saved before it is returned.
			if (uuid == null) {
				uuid = UUID.randomUUID().toString();
				prefs.edit().putString("uuid", uuid).commit();
			}
			return uuid;
		} catch (Exception e) {
			// When the preferences fail, nothing is stored and getDeviceId would also end up
			// empty.
			return "";
		}
	}

	/**
	 * This getter and getOsVersion read Build fields only, so they work even when AppContext holds
	 * nothing.
	 */
	@SuppressWarnings("deprecation")
	public static String getSerialNumber() {
		return orEmpty(Build.SERIAL);
	}

	public static String getOsVersion() {
		return orEmpty(Build.VERSION.RELEASE);
	}

	/**
	 * The IMEI, or the Android ID where the device gives none, or else the UUID.
	 */
	public static String getDeviceId() {
		// getImei is empty both when the device gives no IMEI and when the call throws, and either
		// case falls through to the Android ID.
		String id = getImei();
		if (id.length() == 0) {
			id = getAndroidId();
		}
		if (id.length() == 0) {
			id = getUuid();
		}
		return id;
	}

	/**
	 * The system's HTTP agent, e.g. "Dalvik/2.1.0 (Linux; U; Android 14; Pixel 8 Build/...)".
	 */
	public static String getUserAgentPrefix() {
		return orEmpty(System.getProperty("http.agent"));
	}
}
