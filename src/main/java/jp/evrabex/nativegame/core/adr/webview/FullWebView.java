/*
 * Holds one full-screen web view dialog per activity, along with the state FullOpenTask builds and
 * close tears down. getInstance creates a new instance when none exists or the activity differs.
 * The one-argument form passes openExternally as true, and that flag takes effect only when a new
 * instance is made.
 */
package jp.evrabex.nativegame.core.adr.webview;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.Map;

public final class FullWebView {
	
	private static FullWebView instance;
	
	public WebView webView;
	
	public boolean loading = false;
	
	public Activity activity;
	
	RelativeLayout layout;
	
	ProgressBar progressBar;
	
	Map<String, String> headers;
	
	public Dialog dialog;
	
	boolean openExternally;
	
	private FullWebView(Activity activity, boolean openExternally) {
		this.activity = activity;
		this.openExternally = openExternally;
	}
	
	public static FullWebView getInstance(Activity activity) {
		return getInstance(activity, true);
	}
	
	public static FullWebView getInstance(Activity activity, boolean openExternally) {
		if (instance == null || instance.activity != activity) {
			instance = new FullWebView(activity, openExternally);
		}
		
		return instance;
	}
	
	public final void close() {
		loading = false;
		// All teardown depends on a dialog existing. The dialog is dismissed and the WebView is
		// destroyed and nulled, so a second close does nothing and the next FullOpenTask rebuilds
		// both.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
			webView.clearHistory();
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
	}
	
}
