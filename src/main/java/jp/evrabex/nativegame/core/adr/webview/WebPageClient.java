/*
 * Handles page events for both web views, picking the singleton by its tag string, "FullWebView"
 * or "DialogWebView". It shows that singleton's progress bar when a page starts, hides it when the
 * page finishes, and swaps in a bundled error page on load errors. Each link goes to the
 * interceptor, to an outside app, or back into the same view. Request headers are sent only to
 * URLs under the API base URL.
 */
package jp.evrabex.nativegame.core.adr.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

import jp.evrabex.nativegame.core.adr.common.Logger;
import jp.evrabex.nativegame.core.adr.config.ApiSettings;

public final class WebPageClient extends WebViewClient {
	
	private String tag;
	
	private UrlInterceptor callback;
	private boolean openExternally;
	
	private Activity activity = null;
	
	public WebPageClient(UrlInterceptor callback, Activity activity, String tag, boolean openExternally) {
		this.activity = activity;
		this.callback = callback;
		this.openExternally = openExternally;
		this.tag = tag;
	}
	
	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		
		try {
			// The bundled asset page replaces the failed one, and a failure while loading it is
			// only printed.
			view.loadUrl("file:///android_asset/errorpage.html");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		
		super.onPageStarted(view, url, favicon);
		
		// ProgressBarを表示
		if (tag.equals("FullWebView")) {
			// With the same activity, getInstance returns the existing singleton; a different
			// activity would create a fresh one whose progress bar is null, making this a no-op.
			if (FullWebView.getInstance(activity, openExternally).progressBar != null) {
				FullWebView.getInstance(activity, openExternally).progressBar.setVisibility(View.VISIBLE);
			}
		} else if (tag.equals("DialogWebView")) {
			if (DialogWebView.getInstance(activity, openExternally).progressBar != null) {
				DialogWebView.getInstance(activity, openExternally).progressBar.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public final void onPageFinished(WebView view, String url) {
		
		if (tag.equals("FullWebView")) {
			if (FullWebView.getInstance(activity, openExternally).progressBar != null) {
				FullWebView.getInstance(activity, openExternally).progressBar.setVisibility(View.GONE);
			}
		} else if (tag.equals("DialogWebView")) {
			if (DialogWebView.getInstance(activity, openExternally).progressBar != null) {
				DialogWebView.getInstance(activity, openExternally).progressBar.setVisibility(View.GONE);
			}
		}
		super.onPageFinished(view, url);
	}
	
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Checks run in order. An interceptor returning true ends handling. Otherwise, with
		// openExternally set, a URL not starting with the base URL opens in another app through
		// ACTION_VIEW. Everything else loads in this view.
		if (callback != null && callback.handleUrl(url)) {
			
		} else if (openExternally && !(url.startsWith(ApiSettings.getBaseUrl()))) {
			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException anf) {
				Logger.debug("Cannot startBrowser");
			}
		} else {
			if (tag.equals("FullWebView")) {
				loadWithHeaders(view, url, FullWebView.getInstance(activity, openExternally).headers);
			} else if (tag.equals("DialogWebView")) {
				loadWithHeaders(view, url, DialogWebView.getInstance(activity, openExternally).headers);
			}
		}
		// Always returns true, so the WebView never loads a URL by itself; every branch either
		// handles the URL or loads it explicitly.
		return true;
	}
	
	private static void loadWithHeaders(WebView view, String url, Map<String, String> headers) {
		String baseUrl = ApiSettings.getBaseUrl();
		// Only URLs under the base URL get the headers, and a null base URL means no load gets
		// them.
		if (baseUrl != null && url.startsWith(baseUrl)) {
			view.loadUrl(url, headers);
		} else {
			view.loadUrl(url);
		}
	}
}
