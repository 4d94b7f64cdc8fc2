/*
 * Returning true from onConsoleMessage marks console messages as handled, so the full-screen web
 * view's page console output is dropped.
 */
package jp.evrabex.nativegame.core.adr.webview;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

final class SilentFullChromeClient extends WebChromeClient {
	
	final FullWebView owner;
	
	SilentFullChromeClient(FullWebView owner) {
		this.owner = owner;
	}
	
	@Override
	public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		return true;
	}
}
