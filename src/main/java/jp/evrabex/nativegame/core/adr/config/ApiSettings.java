/*
 * Keeps process-wide API settings in static fields that ApiCallTask reads on its worker thread to
 * build each request. These include the base URL, user agent, app id, app version, session id and
 * encryption key. Setters overwrite the values and nothing here checks them, so callers must set
 * the base URL and key before starting a task. The defaults come from ClientInfo and DeviceInfo
 * when the class first loads.
 */
package jp.evrabex.nativegame.core.adr.config;

import android.util.Log;

import jp.evrabex.nativegame.core.adr.common.ClientInfo;
import jp.evrabex.nativegame.core.adr.common.DeviceInfo;

public final class ApiSettings {

	static {
		if("1.0.2.1312261130".contains("_debug")){
			Log.e("LIB-API", "This version only uses for debug");
		}
	}
	
    public static void setBaseUrl(String baseUrl) {
        ApiSettings.baseUrl = baseUrl;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }
    
    /**
     * Thirty seconds, in milliseconds.
     */
    private static int timeoutMillis = 30000;

    private static String baseUrl = "", userAgent = "";

    private static String appKey = "", deviceId = "";

    public static void setUserAgent(String agent) {
        userAgent = agent;
    }

    public static String getUserAgent() {
        return userAgent;
    }
    
    private static String appId = "";

    public static void setAppKey(String appKey) {
        ApiSettings.appKey = appKey;
    }

    public static void setDeviceId(String id) {
        deviceId = id;
    }

    public static void setAppId(String id) {
        appId = id;
    }
    
    public static String getAppId() {
    	return appId;
    }

    /**
     * These defaults are read once, when the class initialises, so they need ClientInfo and
     * DeviceInfo to be usable at that moment.
     */
    private static String defaultDeviceModel = ClientInfo.getDeviceModel();

    private static String appVersion = ClientInfo.getAppVersion();

    private static String defaultOsVersion = DeviceInfo.getOsVersion();

    public static void setAppVersion(String version) {
        appVersion = version;
    }
    
    public static String getAppVersion() {
        return appVersion;
    }

    private static String sessionId;

    public static String getSessionId() {
        return sessionId;
    }

    public static void setSessionId(String sId) {
        sessionId = sId;
    }

    /**
     * Stays null until set, and ApiCallTask.run sends nothing while it is null or empty.
     * ApiCallTask builds its cipher from this key on first use and keeps it, so a later
     * setEncryptionKey does not change the cipher that task code already uses.
     */
    private static String encryptionKey = null;

    public static String getEncryptionKey() {
        return encryptionKey;
    }

    public static void setEncryptionKey(String key) {
        encryptionKey = key;
    }

    private static String clientToken;

    public static String getClientToken() {
        return clientToken;
    }

    public static void setClientToken(String token) {
        clientToken = token;
    }
}
