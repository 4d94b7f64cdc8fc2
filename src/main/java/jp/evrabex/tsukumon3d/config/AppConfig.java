/*
 * Holds process-wide static settings. A static initializer picks the API host, test flag and title
 * from environment. The constructor, given the main activity, reads the app version and passes
 * device, app and user-agent settings into the shared native library. The constructor must run
 * before code that reads versionName or depends on those ApiSettings values.
 */
package jp.evrabex.tsukumon3d.config;

import android.content.pm.PackageManager;

import jp.evrabex.nativegame.core.adr.common.AppContext;
import jp.evrabex.nativegame.core.adr.common.DeviceInfo;
import jp.evrabex.nativegame.core.adr.common.HashUtil;
import jp.evrabex.nativegame.core.adr.common.Logger;
import jp.evrabex.nativegame.core.adr.config.ApiSettings;
import jp.evrabex.nativegame.core.adr.response.PurchaseInfoResponse;
import jp.evrabex.tsukumon3d.MainActivity;

public final class AppConfig {
    /**
     * Read once, by the static initializer when the class loads; changing it later leaves
     * apiBaseUrl, restHost and testMode as they were.
     */
    public static String environment = "product"; //product or test

    public static String versionName;
    public static String apiBaseUrl;
    public static String restHost;
    public static String appTitle;
    /**
     * Boxed, but each initializer branch assigns it, so unboxing it here and in GCMIntentService
     * does not meet null.
     */
    public static Boolean testMode;

    // API Attempters
    public static int requestCount = 0;
    public static int errorCount = 0;

    static {
        if ("product".equals(environment)) {
            apiBaseUrl = "https://main.sample.example";
            restHost = "data.sample.example";
            testMode = false;
            appTitle = "つくもん";

        } else if ("test".equals(environment)) {
            apiBaseUrl = "https://staging.sample.example";
            restHost = "staging.sample.example";
            testMode = true;
            appTitle = "つくもん";
        } else {
            apiBaseUrl = "https://main.sample.example";
            restHost = "data.sample.example";
            testMode = false;
            appTitle = "つくもん";

        }

        requestCount = 0;
        errorCount = 0;
    }

    public AppConfig(final MainActivity activity) {
        try {
            // If the lookup fails, versionName stays null: setAppVersion receives null and the
            // user agent contains the text "null".
            versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // ネイティブ共通処理に必要な設定
        AppContext.init();
        // AppContext is initialized and given the application and its context before any
        // DeviceInfo or HashUtil call below.
        AppContext.setApplication(activity.getApplication());
        AppContext.setContext(activity.getApplicationContext());
        Logger.setDebugMode(testMode);
        String deviceID = DeviceInfo.getDeviceId();
        String deviceIdSha1 = HashUtil.hash(deviceID);
        ApiSettings.setBaseUrl(AppConfig.apiBaseUrl);
        ApiSettings.setAppId("jp.evrabex.tsukumon3d.adr");
        ApiSettings.setAppVersion(versionName);
        ApiSettings.setClientToken("jp.evrabex.tsukumon3d");
        // The app key encodes the raw device ID, while the device ID setting encodes the result of
        // HashUtil.hash on that ID.
        ApiSettings.setAppKey(HashUtil.encode(deviceID));
        ApiSettings.setDeviceId(HashUtil.encode(deviceIdSha1));

        // With versionName "1.2.0" this gives
        // "<prefix>_GNT_ANDROID_jp.evrabex.tsukumon3d_1.2.0_googleplay".
        ApiSettings.setUserAgent(DeviceInfo.getUserAgentPrefix() + "_" + "GNT_ANDROID_" + "jp.evrabex.tsukumon3d" + "_" + versionName + "_googleplay");
        Logger.debug("UserAgent = " + DeviceInfo.getUserAgentPrefix() + "_" + "GNT_ANDROID_" + "jp.evrabex.tsukumon3d" + "_" + versionName + "_googleplay");

        PurchaseInfoResponse.setItemIdKey("page_num");
    }
}
