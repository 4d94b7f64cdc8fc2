/*
 * Lets callers claim a link; returning true stops WebPageClient's default handling.
 */
package jp.evrabex.nativegame.core.adr.webview;

public interface UrlInterceptor {

	public abstract boolean handleUrl(String url);
}
