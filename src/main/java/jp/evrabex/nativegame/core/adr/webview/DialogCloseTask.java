/*
 * Hides the dialog web view on the UI thread, blanking its page first while keeping the WebView
 * and layout for the next open to reuse.
 */
package jp.evrabex.nativegame.core.adr.webview;

import android.os.Build;
import android.widget.RelativeLayout;

public final class DialogCloseTask implements Runnable {
	
	final DialogWebView dialogWebView;
	
	public DialogCloseTask(DialogWebView dialogWebView) {
		this.dialogWebView = dialogWebView;
	}
	
	@Override
	public final void run() {
		if (dialogWebView.webView != null) {
			// Below API 18 the page is cleared with clearView; newer levels load a blank page
			// instead.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				dialogWebView.webView.clearView();
			} else {
				dialogWebView.webView.loadUrl("about:blank");
			}
		}
		if (dialogWebView.layout != null) {
			dialogWebView.layout.setVisibility(RelativeLayout.GONE);
		}
	}
}
