/*
 * Holds one dialog-style web view per activity, along with the state its open and close tasks
 * share. getInstance replaces the instance whenever a different activity is passed, which drops
 * the cached views and headers. The openExternally flag is read only when a new instance is made.
 * showUrl marks loading and posts a DialogOpenTask to the UI thread.
 */
package jp.evrabex.nativegame.core.adr.webview;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.Map;

public final class DialogWebView {
	
	private static DialogWebView instance;
	
	WebView webView;
	
	public boolean loading;
	
	public Activity activity;
	
	public RelativeLayout layout;
	
	ProgressBar progressBar;
	
	Map<String, String> headers;
	
	boolean openExternally;
	
	private DialogWebView(Activity activity, boolean openExternally) {
		loading = false;
		
		this.activity = activity;
		this.openExternally = openExternally;
	}
	
	public static DialogWebView getInstance(Activity activity, boolean openExternally) {
		if (instance == null || instance.activity != activity) {
			instance = new DialogWebView(activity, openExternally);
		}
		
		return instance;
	}
	
	public final void showUrl(String url, float webViewWeight, float topWeight, float bottomWeight, float controlWeight, UrlInterceptor callback) {
		// A null URL or activity is ignored without posting anything.
		if (url == null || activity == null) {
			return;
		}
		
		loading = true;
		
		activity.runOnUiThread(new DialogOpenTask(this, callback, webViewWeight, topWeight, bottomWeight, controlWeight, url));
	}
}
