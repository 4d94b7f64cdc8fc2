/*
 * Lets the hardware back key step back through the dialog web view's history, reaching the WebView
 * through the open task's owner.
 */
package jp.evrabex.nativegame.core.adr.webview;

import android.view.KeyEvent;
import android.view.View;

final class DialogBackKeyListener implements View.OnKeyListener {

	final DialogOpenTask owner;

	DialogBackKeyListener(DialogOpenTask owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean consumed = false;
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (keyCode == KeyEvent.KEYCODE_BACK)
				&& (owner.owner.webView.canGoBack())) {
			
			owner.owner.webView.goBack();
			consumed = true;
		}
		
		// Returning false when there is no history leaves the back key to other handlers.
		return consumed;
	}
}
