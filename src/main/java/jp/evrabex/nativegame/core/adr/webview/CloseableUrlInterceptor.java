/*
 * Adds no methods; narrows UrlInterceptor for the full-screen view's listeners.
 */
package jp.evrabex.nativegame.core.adr.webview;

public interface CloseableUrlInterceptor extends UrlInterceptor {

}
