/*
 * On dialog cancel, clears the loading flag and closes the full-screen web view, destroying its
 * WebView so the next open rebuilds it.
 */
package jp.evrabex.nativegame.core.adr.webview;

import android.content.DialogInterface;

final class FullWebCancelListener implements DialogInterface.OnCancelListener {
	
	final FullWebView owner;
	final CloseableUrlInterceptor listener;
	
	FullWebCancelListener(FullWebView owner, CloseableUrlInterceptor listener) {
		this.owner = owner;
		this.listener = listener;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		owner.loading = false;
		owner.close();
	}
}
