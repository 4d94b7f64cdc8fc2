package jp.evrabex.nativegame.core.adr.webview;

import android.app.Dialog;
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
		listener = null;
		this.url = url;
	}
	
	@Override
	public final void run() {
		FullWebView fw = owner;
		CloseableUrlInterceptor l = listener;
		if (fw.dialog == null) {
			
			if (fw.headers == null) {
				fw.headers = new HashMap<String, String>();
				NativeAppHelper.getInstance(fw.activity).addRequestHeaders(fw.headers);
			}
			
			fw.dialog = new Dialog(fw.activity,
					android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			
			LayoutInflater layoutInflater = LayoutInflater.from(fw.activity);
			
			int resId = fw.activity.getResources().getIdentifier("full_webview",
					"layout", fw.activity.getPackageName());
			
			fw.layout = (RelativeLayout) layoutInflater.inflate(resId, null);
			
			fw.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			fw.dialog.setContentView(fw.layout, new ViewGroup.LayoutParams(-1, -1));
			fw.dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));
			
			fw.dialog.setCancelable(false);
			fw.dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			fw.dialog.setOnCancelListener(new FullWebCancelListener(fw, l));
			
			if (fw.webView == null) {
				
				resId = fw.activity.getResources().getIdentifier("full_webview", "id",
						fw.activity.getPackageName());
				fw.webView = (WebView) fw.layout.findViewById(resId);
				fw.webView.setFocusable(true);
				fw.webView.setFocusableInTouchMode(true);
				fw.webView.setClickable(true);
				
				resId = fw.activity.getResources().getIdentifier("full_webview_progressBar", "id",
						fw.activity.getPackageName());
				fw.progressBar = (ProgressBar) fw.layout.findViewById(resId);
			}
			
			fw.webView.clearHistory();
			fw.webView.setWebChromeClient(new SilentFullChromeClient(fw));
			
			fw.webView.setWebViewClient(new WebPageClient(l, fw.activity, "FullWebView", fw.openExternally));
			
			int paintVersion = Build.VERSION.SDK_INT;
			if (paintVersion >= Build.VERSION_CODES.HONEYCOMB) {
				Logger.debug("onsetBackgroundToTransparent");
				try {
					Method method = View.class.getMethod("setLayerType", int.class,
							Paint.class);
					method.invoke(fw.webView,
							android.view.View.LAYER_TYPE_SOFTWARE, new Paint());
				} catch (Exception e) {
					Logger.debug("setBackgroundToTransparent error: "
							+ e.getMessage());
				}
			}
			
			WebSettings settings = fw.webView.getSettings();
			settings.setSupportZoom(false);
			settings.setJavaScriptEnabled(true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				settings.setAllowUniversalAccessFromFileURLs(false);
			}
			settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
			
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			
			String cachePath = fw.webView.getContext().getDir("databases", 0)
					.getPath();
			settings.setDatabaseEnabled(true);
			settings.setDomStorageEnabled(true);
			settings.setDatabasePath(cachePath);
			
			settings.setUserAgentString(ApiSettings.getUserAgent());
			
			fw.webView.setOnKeyListener(new FullBackKeyListener(fw, l));
			
		}
		
		fw.dialog.show();
		
		owner.webView.loadUrl(url, owner.headers);
	}
}
