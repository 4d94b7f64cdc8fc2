/*
 * Checks what MainActivity's start sets up. It covers the API settings derived from the package
 * and version, billing that starts only when the game calls setupBilling, and push registration
 * that depends on the Google Services Framework package being installed. It also opens the serial
 * code page and drives its WebViewClient to see which URL is forwarded to Unity. Results are read
 * through TestSupport: the shadow log, the recorded Unity messages and the started services.
 */
package jp.evrabex.tsukumon3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.evrabex.nativegame.core.adr.common.DeviceInfo;
import jp.evrabex.nativegame.core.adr.config.ApiSettings;
import jp.evrabex.nativegame.core.adr.response.PurchaseInfoResponse;

/** The app's start (also the README's start command) and the serial code page. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void startConfiguresTheLibraryAndSetsUpBillingAndPush() {
        Application app = RuntimeEnvironment.getApplication();
        // setup runs create, start and resume, and the settings below are read after it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

        // The app id is the package plus ".adr". The user agent joins the device prefix,
        // "_GNT_ANDROID_", the package, the version and the market name.
        assertEquals("jp.evrabex.tsukumon3d.adr", ApiSettings.getAppId());
        assertEquals("1.0.0", ApiSettings.getAppVersion());
        assertEquals("jp.evrabex.tsukumon3d", ApiSettings.getClientToken());
        assertEquals(DeviceInfo.getUserAgentPrefix() + "_GNT_ANDROID_jp.evrabex.tsukumon3d_1.0.0_googleplay",
                ApiSettings.getUserAgent());
        PurchaseInfoResponse info = new PurchaseInfoResponse();
        info.parse("{\"status\":200,\"data\":{\"page_num\":3,\"item_id\":9}}");
        // The expected 3 comes from page_num, not from item_id's 9, so after start the item id is
        // read from the page_num key.
        assertEquals(3, info.itemId);
        // billing starts on the game's call; no billing service on this device: setup fails, is
        // logged, and Unity hears nothing
        controller.get().setupBilling("Shop", "OnPaid", "OnCancel", "OnFail");
        // Lets the billing setup queued on the main looper run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestSupport.logged("InApp purchase doesn't support"));
        assertEquals("", TestSupport.unity());
        // no Google Services Framework: push registration is refused and logged
        assertTrue(TestSupport.logged("Device does not have package com.google.android.gsf"));
        // No REGISTER service is started, yet a receiver for the push message action and category
        // is registered during start.
        assertNull(TestSupport.startedService("com.google.android.c2dm.intent.REGISTER"));
        assertFalse(shadowOf(app).getReceiversForIntent(new Intent("jp.evrabex.tsukumon3d.adr.ON_MESSAGE")
                .addCategory("jp.evrabex.tsukumon3d.adr.MSG_CATEGORY")).isEmpty());

        // Destroying the activity unregisters that receiver again.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("jp.evrabex.tsukumon3d.adr.ON_MESSAGE")
                .addCategory("jp.evrabex.tsukumon3d.adr.MSG_CATEGORY")).isEmpty());
    }

    @Test
    public void startWithGoogleServicesRegistersForPush() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo gsf = new PackageInfo();
        gsf.packageName = "com.google.android.gsf";
        // A package named com.google.android.gsf is enough for the start to request registration.
        shadowOf(app.getPackageManager()).installPackage(gsf);

        Robolectric.buildActivity(MainActivity.class).setup();

        Intent register = TestSupport.startedService("com.google.android.c2dm.intent.REGISTER");
        // The register intent targets that package and carries the sender extra configured for the
        // app.
        assertEquals("com.google.android.gsf", register.getPackage());
        assertEquals("YOUR_GCM_SENDER_ID", register.getStringExtra("sender"));
    }

    @Test
    public void serialCodePageSendsTheFinishUrlToUnity() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ApiSettings.setBaseUrl("http://127.0.0.1:8080");
        activity.openSerialCodePage("http://127.0.0.1:8080/serial", 0.6f, 0.1f, 0.2f, 0.05f);
        shadowOf(Looper.getMainLooper()).idle();
        // The page's WebView is found among the activity's own views by its id name.
        WebView webView = (WebView) activity.findViewById(activity.getResources().getIdentifier("wv_sample", "id", activity.getPackageName()));
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // An ordinary URL loads in place and sends nothing to Unity.
        client.shouldOverrideUrlLoading(webView, "http://127.0.0.1:8080/serial/help");
        assertEquals("http://127.0.0.1:8080/serial/help", shadowOf(webView).getLastLoadedUrl());
        assertEquals("", TestSupport.unity());
        // The finish URL is passed whole as the message to CallbackReceiver.StartServerSync and is
        // not loaded, so the last loaded URL stays on the help page.
        client.shouldOverrideUrlLoading(webView, "app://finishedSerialCode?code=AB12");
        assertEquals("CallbackReceiver.StartServerSync(app://finishedSerialCode?code=AB12)\n", TestSupport.unity());
        assertEquals("http://127.0.0.1:8080/serial/help", shadowOf(webView).getLastLoadedUrl());
    }
}
