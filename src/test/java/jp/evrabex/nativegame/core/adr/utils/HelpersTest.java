/*
 * Runs the game-facing helpers on one MainActivity that Robolectric has started. It checks toasts,
 * clipboard copy, device-info lookup, request headers, overlay layouts and MD5-checked file saving
 * in a single pass.
 */
package jp.evrabex.nativegame.core.adr.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import jp.evrabex.nativegame.core.adr.config.ApiSettings;
import jp.evrabex.tsukumon3d.MainActivity;
import jp.evrabex.tsukumon3d.TestSupport;

import static org.robolectric.Shadows.shadowOf;

/** The small helpers the game calls, on the started app. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Test
    public void helpersWorkOnTheStartedApp() throws Exception {
        TestSupport.reset();
        // setup drives the activity through its start-up callbacks, so onCreate has run before the
        // helpers are used.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NativeAppHelper helper = NativeAppHelper.getInstance(activity);

        helper.showToast("saved");
        helper.showToast("");
        shadowOf(Looper.getMainLooper()).idle();
        // Two calls but one toast, so the empty message shows nothing. The idle call above runs
        // the toasts posted to the main looper.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("saved", ShadowToast.getTextOfLatestToast());

        // runOnUiThread executes at once on the main thread, where this test runs, so the
        // clipboard can be read right after.
        activity.runOnUiThread(new ClipboardCopyTask(helper, "CODE-123"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CODE-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        assertEquals(ApiSettings.getUserAgent(), NativeAppHelper.getDeviceInfoByKey("USER_AGENT"));
        // An unknown key gives an empty string.
        assertEquals("", NativeAppHelper.getDeviceInfoByKey("favourite_colour"));

        Map<String, String> headers = new HashMap<>();
        helper.addRequestHeaders(headers);
        assertEquals("1.0.0", headers.get("x-appversion"));
        assertEquals("jp.evrabex.tsukumon3d", headers.get("x-appid"));
        assertEquals(ApiSettings.getUserAgent(), headers.get("User-Agent"));
        assertTrue(Integer.parseInt(headers.get("x-webviewwidth")) >= Integer.parseInt(headers.get("x-webviewheight")));

        OverlayLayoutHolder holder = OverlayLayoutHolder.getInstance(activity);
        int webViewId = activity.getResources().getIdentifier("full_webview", "id", activity.getPackageName());
        activity.runOnUiThread(new LayoutInflateTask(holder, activity, "full_webview"));
        assertNotNull(activity.findViewById(webViewId));
        activity.runOnUiThread(new LayoutRemoveTask(holder));
        assertNull(activity.findViewById(webViewId));
        // A newly created activity gets a holder bound to itself from getInstance.
        MainActivity recreated = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(recreated, OverlayLayoutHolder.getInstance(recreated).activity);

        byte[] data = "abc".getBytes();
        String md5 = NativeAppHelper.md5Hex(data);
        assertEquals("900150983cd24fb0d6963f7d28e17f72", md5);
        File file = new File(activity.getFilesDir(), "data.bin");
        // A wrong checksum returns ErrorChecksum and writes nothing, so the MD5 check of the
        // missing file is false.
        assertEquals("ErrorChecksum", NativeAppHelper.saveFileWithChecksum(data, "ok", "0123", file.getPath()));
        assertFalse(file.exists());
        assertFalse(NativeAppHelper.checkFileMd5(file.getPath(), md5));
        // The expected checksum is compared regardless of case, and the given ok text is returned
        // on success. checkFileMd5 is case-sensitive, as the last assertion shows.
        assertEquals("ok", NativeAppHelper.saveFileWithChecksum(data, "ok", md5.toUpperCase(), file.getPath()));
        assertEquals("abc", new String(Files.readAllBytes(file.toPath())));
        assertTrue(NativeAppHelper.checkFileMd5(file.getPath(), md5));
        assertFalse(NativeAppHelper.checkFileMd5(file.getPath(), md5.toUpperCase()));
    }
}
