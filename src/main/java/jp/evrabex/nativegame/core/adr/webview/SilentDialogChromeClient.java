/*
 * Returning true from onConsoleMessage marks console messages as handled, so the dialog web view's
 * page console output is dropped.
 */
package jp.evrabex.nativegame.core.adr.webview;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

final class SilentDialogChromeClient extends WebChromeClient {

	final DialogOpenTask owner;

	SilentDialogChromeClient(DialogOpenTask owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		return true;
	}
}
