/*
 * Steps the full-screen web view back one page on a back-key press, consuming the key only when
 * there is history to go back to; otherwise the key is left to other handlers.
 */
package jp.evrabex.nativegame.core.adr.webview;

import android.view.KeyEvent;
import android.view.View;

final class FullBackKeyListener implements View.OnKeyListener {
	
	final FullWebView owner;
	final CloseableUrlInterceptor listener;
	
	FullBackKeyListener(FullWebView owner, CloseableUrlInterceptor listener) {
		this.owner = owner;
		this.listener = listener;
	}
	
	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean consumed = false;
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (keyCode == KeyEvent.KEYCODE_BACK)
				&& (owner.webView.canGoBack())) {
			
			owner.webView.goBack();
			consumed = true;
		}
		return consumed;
	}
}
