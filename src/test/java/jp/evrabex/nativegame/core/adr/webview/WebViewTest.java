/*
 * Tests DialogWebView, which is laid out inside the activity's content view, and FullWebView,
 * which is shown in a Dialog, on a freshly built MainActivity with the API base URL set. The
 * dialog test checks the layout weights, then drives the key listener and the WebViewClient
 * callbacks by hand. It checks which URLs load in place, which go to the browser, and which are
 * claimed by the interceptor. Each test closes its view and then opens it again through
 * getInstance with a recreated activity, to check the new view attaches to that activity.
 */
package jp.evrabex.nativegame.core.adr.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import jp.evrabex.nativegame.core.adr.config.ApiSettings;
import jp.evrabex.tsukumon3d.MainActivity;
import jp.evrabex.tsukumon3d.TestSupport;

/** Dialog web view and full-screen web view, on the started app. */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    /**
     * The base URL given to ApiSettings; URLs under it that nothing claims load inside the view.
     */
    private static final String BASE = "http://127.0.0.1:8080";
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ApiSettings.setBaseUrl(BASE);
    }

    /**
     * The cast requires the view's layout params to be LinearLayout params.
     */
    private float weight(View view) {
        return ((LinearLayout.LayoutParams) view.getLayoutParams()).weight;
    }

    /**
     * Finds a child of the dialog's layout by its id name, looked up in the activity's package.
     */
    private View find(DialogWebView dialog, String name) {
        return dialog.layout.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    @Test
    public void dialogWebViewShowsLinksAndCloses() {
        final List<String> intercepted = new ArrayList<>();
        DialogWebView dialog = DialogWebView.getInstance(activity, true);
        // The interceptor records every URL it is offered and claims only those containing
        // "/shop". The expected weights below fit 0.6 + 0.1 = 0.7, (1 − 0.7) / 2 = 0.15 and 0.05 /
        // 2 = 0.025.
        dialog.showUrl(BASE + "/news", 0.6f, 0.1f, 0.2f, 0.05f, url -> intercepted.add(url) && url.contains("/shop"));
        // Idling runs whatever showUrl queued on the main looper before the view is read.
        shadowOf(Looper.getMainLooper()).idle();

        WebView webView = dialog.webView;
        ShadowWebView shadow = shadowOf(webView);
        // The layout is added to the activity's own content view rather than to a separate window.
        assertSame(activity.findViewById(android.R.id.content), dialog.layout.getParent());
        assertEquals(BASE + "/news", shadow.getLastLoadedUrl());
        assertEquals("ANDROID", shadow.getLastAdditionalHttpHeaders().get("x-devicetype"));
        assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());
        assertEquals(0.6f, weight(webView), 0);
        assertEquals(0.7f, weight(find(dialog, "ll_webview6")), 1e-6);
        assertEquals(0.15f, weight(find(dialog, "ll_webview4")), 1e-6);
        assertEquals(0.025f, weight(find(dialog, "view3")), 1e-6);
        assertEquals(0.15f, weight(find(dialog, "view4")), 1e-6);

        // With canGoBack true, a back key sent to the listener steps back in history once.
        shadow.setCanGoBack(true);
        // View has no getter for its key listener, so it is read from the private ListenerInfo by
        // reflection. This depends on the framework names getListenerInfo and mOnKeyListener.
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(webView, "getListenerInfo"), "mOnKeyListener");
        keys.onKey(webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadow.getGoBackInvocations());

        WebViewClient client = shadow.getWebViewClient();
        // The interceptor sees this URL first and does not claim it. A URL outside BASE then
        // leaves as an ACTION_VIEW intent.
        client.shouldOverrideUrlLoading(webView, "https://elsewhere.example/page");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://elsewhere.example/page", browser.getDataString());
        // an in-app link goes to the interceptor, not to the browser
        client.shouldOverrideUrlLoading(webView, "app://shop?item=3");
        // That URL contains "/shop", so the interceptor claims it and nothing is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A claimed URL under BASE is not loaded, so the last loaded URL stays on the news page.
        client.shouldOverrideUrlLoading(webView, BASE + "/shop");
        assertEquals(BASE + "/news", shadow.getLastLoadedUrl());
        // An unclaimed URL under BASE loads in place, again with the device-type header.
        client.shouldOverrideUrlLoading(webView, BASE + "/help");
        assertEquals(BASE + "/help", shadow.getLastLoadedUrl());
        assertEquals("ANDROID", shadow.getLastAdditionalHttpHeaders().get("x-devicetype"));
        // Every URL passed through the interceptor, in order, whether it was claimed or not.
        assertEquals("[https://elsewhere.example/page, app://shop?item=3, " + BASE + "/shop, " + BASE + "/help]", intercepted.toString());

        // The progress bar follows page start and finish. A load error swaps in the error page
        // bundled in the assets.
        client.onPageStarted(webView, BASE + "/help", null);
        assertEquals(View.VISIBLE, dialog.progressBar.getVisibility());
        client.onPageFinished(webView, BASE + "/help");
        assertEquals(View.GONE, dialog.progressBar.getVisibility());
        client.onReceivedError(webView, -2, "host lookup", BASE + "/help");
        assertEquals("file:///android_asset/errorpage.html", shadow.getLastLoadedUrl());

        // Closing blanks the page and hides the layout.
        new DialogCloseTask(dialog).run();
        assertEquals("about:blank", shadow.getLastLoadedUrl());
        assertEquals(View.GONE, dialog.layout.getVisibility());

        // the activity is recreated: the dialog opens on the new one
        MainActivity recreated = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No reset happens here, yet the test expects the layout in the recreated activity's
        // content view, so the instance must follow the activity given to getInstance.
        DialogWebView reopened = DialogWebView.getInstance(recreated, true);
        reopened.showUrl(BASE + "/news", 0.6f, 0.1f, 0.2f, 0.05f, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(recreated.findViewById(android.R.id.content), reopened.layout.getParent());
    }

    @Test
    public void fullWebViewShowsTheUrlAndCloses() {
        FullWebView full = FullWebView.getInstance(activity);
        // The open task runs on the UI thread, and idling the looper lets anything it queued
        // finish before the dialog is read.
        activity.runOnUiThread(new FullOpenTask(full, BASE + "/event"));
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ShadowWebView shadow = shadowOf(full.webView);
        assertEquals(BASE + "/event", shadow.getLastLoadedUrl());
        // The full view sends an x-market header, unlike the dialog view's device-type header.
        assertEquals("googleplay", shadow.getLastAdditionalHttpHeaders().get("x-market"));
        assertFalse(full.webView.getSettings().getAllowUniversalAccessFromFileURLs());

        // The reference is kept because close sets the field to null, and the view is still needed
        // to check that destroy was called.
        WebView webView = full.webView;
        full.close();
        assertFalse(dialog.isShowing());
        assertTrue(shadowOf(webView).wasDestroyCalled());
        assertNull(full.webView);

        MainActivity recreated = Robolectric.buildActivity(MainActivity.class).setup().get();
        FullWebView reopened = FullWebView.getInstance(recreated);
        // The test runs on the main thread, so runOnUiThread runs the task at once. The view then
        // exists without idling and must have the recreated activity as its context.
        recreated.runOnUiThread(new FullOpenTask(reopened, BASE + "/event"));
        assertSame(recreated, reopened.webView.getContext());
    }
}
