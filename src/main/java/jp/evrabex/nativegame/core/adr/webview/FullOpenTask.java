/*
 * Shows the full-screen web view dialog on the UI thread and loads a URL. The Dialog, layout,
 * WebView and its settings are built only while FullWebView has no dialog. Because
 * FullWebView.close clears the dialog and destroys the WebView, the next run builds everything
 * again. Headers are fetched once per FullWebView and reused. Every run ends by showing the dialog
 * and loading the URL with those headers.
 */
package jp.evrabex.nativegame.core.adr.webview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.lang.reflect.Method;
import java.util.HashMap;

import jp.evrabex.nativegame.core.adr.common.Logger;
import jp.evrabex.nativegame.core.adr.config.ApiSettings;
import jp.evrabex.nativegame.core.adr.utils.NativeAppHelper;

public final class FullOpenTask implements Runnable {
	
	final FullWebView owner;
	final CloseableUrlInterceptor listener;
	final String url;
	
	public FullOpenTask(FullWebView owner, String url) {
		this.owner = owner;
		// The listener is null here, so the cancel listener, the back-key listener and
		// WebPageClient all receive null, and WebPageClient skips the interceptor step.
		listener = null;
		this.url = url;
	}
	
	@Override
	public final void run() {
		// A non-null dialog means an earlier run built everything, so only show and load follow.
		if (owner.dialog == null) {
			
			if (owner.headers == null) {
				owner.headers = new HashMap<String, String>();
				NativeAppHelper.getInstance(owner.activity).addRequestHeaders(owner.headers);
			}
			
			// The full-screen, no-title-bar theme makes the dialog cover the whole screen.
			owner.dialog = new Dialog(owner.activity,
					android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			
			LayoutInflater layoutInflater = LayoutInflater.from(owner.activity);
			
			int resId = owner.activity.getResources().getIdentifier("full_webview",
					"layout", owner.activity.getPackageName());
			
			owner.layout = (RelativeLayout) layoutInflater.inflate(resId, null);
			
			// Android requires window features to be requested before content is set, so this call
			// must stay ahead of setContentView.
			owner.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			owner.dialog.setContentView(owner.layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			owner.dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
			
			// Back and outside touches do not cancel the dialog; FullWebCancelListener runs only
			// if cancel is called directly.
			owner.dialog.setCancelable(false);
			owner.dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			owner.dialog.setOnCancelListener(new FullWebCancelListener(owner, listener));
			
			// close nulls webView together with dialog, so after a close this branch finds the
			// view again in the freshly inflated layout.
			if (owner.webView == null) {
				
				resId = owner.activity.getResources().getIdentifier("full_webview", "id",
						owner.activity.getPackageName());
				owner.webView = (WebView) owner.layout.findViewById(resId);
				owner.webView.setFocusable(true);
				owner.webView.setFocusableInTouchMode(true);
				owner.webView.setClickable(true);
				
				resId = owner.activity.getResources().getIdentifier("full_webview_progressBar", "id",
						owner.activity.getPackageName());
				owner.progressBar = (ProgressBar) owner.layout.findViewById(resId);
			}
			
			// Clearing history makes the back key stop at the first page of this session.
			owner.webView.clearHistory();
			owner.webView.setWebChromeClient(new SilentFullChromeClient(owner));
			
			owner.webView.setWebViewClient(new WebPageClient(listener, owner.activity, "FullWebView", owner.openExternally));
			
			// setLayerType exists only from API 11, so it is called through reflection; any
			// failure is logged and the default layer is kept.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				Logger.debug("onsetBackgroundToTransparent");
				try {
					Method method = View.class.getMethod("setLayerType", int.class,
							Paint.class);
					method.invoke(owner.webView,
							View.LAYER_TYPE_SOFTWARE, new Paint());
				} catch (Exception e) {
					Logger.debug("setBackgroundToTransparent error: "
							+ e.getMessage());
				}
			}
			
			WebSettings settings = owner.webView.getSettings();
			settings.setSupportZoom(false);
			settings.setJavaScriptEnabled(true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				settings.setAllowUniversalAccessFromFileURLs(false);
			}
			settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
			
			// The HTTP cache is bypassed, while DOM storage and the web database use the
			// app-private "databases" directory.
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			
			String cachePath = owner.webView.getContext().getDir("databases", Context.MODE_PRIVATE)
					.getPath();
			settings.setDatabaseEnabled(true);
			settings.setDomStorageEnabled(true);
			settings.setDatabasePath(cachePath);
			
			settings.setUserAgentString(ApiSettings.getUserAgent());
			
			owner.webView.setOnKeyListener(new FullBackKeyListener(owner, listener));
			
		}
		
		// The dialog is shown before loading, so the progress bar set by WebPageClient is visible
		// during the load.
		owner.dialog.show();
		
		owner.webView.loadUrl(url, owner.headers);
	}
}
