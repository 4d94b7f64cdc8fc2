/*
 * Runs on the UI thread to show the dialog web view and load a URL, building the views only on
 * first use. Request headers, the layout and the WebView are cached on the shared DialogWebView,
 * so later runs only make the layout visible and load the new URL. The weights passed in take
 * effect only when the WebView is first set up. The WebView gets a chrome client that drops
 * console messages, a WebPageClient wired to the callback, and a back-key listener that walks its
 * history.
 */
package jp.evrabex.nativegame.core.adr.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.lang.reflect.Method;
import java.util.HashMap;

import jp.evrabex.nativegame.core.adr.common.Logger;
import jp.evrabex.nativegame.core.adr.config.ApiSettings;
import jp.evrabex.nativegame.core.adr.utils.NativeAppHelper;

final class DialogOpenTask implements Runnable {
	
	final DialogWebView owner;
	final UrlInterceptor callback;
	final float webViewWeight;
	final float topWeight;
	final float bottomWeight;
	final float controlWeight;
	final String url;
	
	DialogOpenTask(DialogWebView owner, UrlInterceptor callback, float webViewWeight, float topWeight, float bottomWeight, float controlWeight, String url) {
		this.owner = owner;
		this.callback = callback;
		this.webViewWeight = webViewWeight;
		this.topWeight = topWeight;
		this.bottomWeight = bottomWeight;
		this.controlWeight = controlWeight;
		this.url = url;
	}
	
	@Override
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	public final void run() {
		
		// Headers are filled once by NativeAppHelper and then reused by this and later loads,
		// including links WebPageClient loads in the same view.
		if (owner.headers == null) {
			owner.headers = new HashMap<String, String>();
			NativeAppHelper.getInstance(owner.activity).addRequestHeaders(owner.headers);
		}
		
		Logger.debug("runOnUiThread open Dialogwebview");
		
		if (owner.layout == null) {
			
			LayoutInflater layoutInflater = LayoutInflater.from(owner.activity);
			// Resource ids are resolved by name at run time, and getIdentifier returns 0 when a
			// name is absent.
			int resId = owner.activity.getResources().getIdentifier("dialog_webview", "layout", owner.activity.getPackageName());
			owner.layout = (RelativeLayout) layoutInflater.inflate(resId, null);
			
			Dialog dialog = new Dialog(owner.activity);
			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
			
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			// The layout is overlaid on the activity's own content and fills it, which is why
			// DialogCloseTask closes it just by setting it GONE.
			owner.activity.addContentView(owner.layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			
		} else {
			// Reopening after DialogCloseTask hid the layout; the views inside keep their earlier
			// setup.
			owner.layout.setVisibility(View.VISIBLE);
		}
		
		// The WebView stays set after close, so this setup, including the weights, runs once per
		// DialogWebView instance; later opens ignore new weight values.
		if (owner.webView == null) {
			
			int resId = owner.activity.getResources().getIdentifier("wv_sample", "id", owner.activity.getPackageName());
			owner.webView = (WebView) owner.layout.findViewById(resId);
			owner.webView.setFocusable(true);
			owner.webView.setFocusableInTouchMode(true);
			owner.webView.setClickable(true);
			
			resId = owner.activity.getResources().getIdentifier("progressBar1", "id", owner.activity.getPackageName());
			// WebPageClient shows this progress bar when a page starts and hides it when the page
			// finishes.
			owner.progressBar = (ProgressBar) owner.layout.findViewById(resId);
			
			owner.webView.setWebChromeClient(new SilentDialogChromeClient(this));
			
			owner.webView.setBackgroundColor(Color.TRANSPARENT);
			owner.webView.setBackgroundDrawable(null);
			
			// setLayerType exists only from API 11, so it is called through reflection to put the
			// view on a software layer alongside the transparent background; any failure is only
			// logged.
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
			
			// The tag string makes WebPageClient use this singleton's progress bar and headers,
			// and openExternally decides whether off-site links go to another app.
			owner.webView.setWebViewClient(new WebPageClient(callback, owner.activity, "DialogWebView", owner.openExternally));
			WebSettings settings = owner.webView.getSettings();
			settings.setSupportZoom(false);
			settings.setJavaScriptEnabled(true);
			// This setting exists only from API 16.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				settings.setAllowUniversalAccessFromFileURLs(false);
			}
			settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
			// The HTTP cache is bypassed, but DOM storage and the web database stay on, kept under
			// the app-private "databases" directory.
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			
			String cachePath = owner.webView.getContext().getDir("databases", Context.MODE_PRIVATE)
					.getPath();
			settings.setDatabaseEnabled(true);
			settings.setDomStorageEnabled(true);
			settings.setDatabasePath(cachePath);
			
			settings.setUserAgentString(ApiSettings.getUserAgent());
			
			// Back presses walk the WebView's history before the key reaches anything else.
			owner.webView.setOnKeyListener(new DialogBackKeyListener(this));
			
			RelativeLayout layout = owner.layout;
			Activity activity = owner.activity;
			
			int resId2 = activity.getResources().getIdentifier("ll_webview2",
					"id", activity.getPackageName());
			int resId4 = activity.getResources().getIdentifier("ll_webview4",
					"id", activity.getPackageName());
			int resId6 = activity.getResources().getIdentifier("ll_webview6",
					"id", activity.getPackageName());
			
			// Each cast requires the view to sit inside a LinearLayout. With topWeight 0.2 and
			// webViewWeight 0.6, ll_webview2 gets 0.2, ll_webview4 gets 0.25 and ll_webview6 gets
			// 0.7.
			LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) ((LinearLayout) layout
					.findViewById(resId2)).getLayoutParams();
			topParams.weight = topWeight;
			
			topParams = (LinearLayout.LayoutParams) ((LinearLayout) layout
					.findViewById(resId4)).getLayoutParams();
			topParams.weight = topWeight + 0.05F;
			
			topParams = (LinearLayout.LayoutParams) ((LinearLayout) layout
					.findViewById(resId6)).getLayoutParams();
			topParams.weight = 0.1F + webViewWeight;
			
			LinearLayout.LayoutParams wvParam = (LinearLayout.LayoutParams) owner.webView
					.getLayoutParams();
			// The WebView's own weight is exactly webViewWeight, inside a row weighted 0.1 more.
			wvParam.weight = webViewWeight;
			
			resId2 = activity.getResources().getIdentifier("view1", "id",
					activity.getPackageName());
			resId4 = activity.getResources().getIdentifier("view2", "id",
					activity.getPackageName());
			resId6 = activity.getResources().getIdentifier("view3", "id",
					activity.getPackageName());
			int resId8 = activity.getResources().getIdentifier("view4", "id",
					activity.getPackageName());
			
			View view1 = layout.findViewById(resId2);
			View view2 = layout.findViewById(resId4);
			View view3 = layout.findViewById(resId6);
			View view4 = layout.findViewById(resId8);
			
			LinearLayout.LayoutParams view1Lp = (LinearLayout.LayoutParams) view1
			.getLayoutParams();
			
			LinearLayout.LayoutParams view2Lp = (LinearLayout.LayoutParams) view2
			.getLayoutParams();
			
			LinearLayout.LayoutParams view3Lp = (LinearLayout.LayoutParams) view3
			.getLayoutParams();
			
			LinearLayout.LayoutParams view4Lp = (LinearLayout.LayoutParams) view4
			.getLayoutParams();
			
			// view3 and view4 get slightly less than view1 and view2. With controlWeight 0.1 and
			// bottomWeight 0.2, the four views get 0.1, 0.2, 0.075 and 0.15.
			view1Lp.weight = controlWeight;
			view2Lp.weight = bottomWeight;
			view3Lp.weight = controlWeight - 0.025F;
			view4Lp.weight = bottomWeight - 0.05F;
			
		}
		
		// Every run ends here with the cached headers, whether the views were just built or
		// reused.
		owner.webView.loadUrl(url, owner.headers);
	}
}
