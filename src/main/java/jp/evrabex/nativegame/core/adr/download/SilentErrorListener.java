/*
 * Volley error listener for retry requests that takes no action; the FallbackErrorCallback on the
 * same request handles the failure.
 */
package jp.evrabex.nativegame.core.adr.download;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class SilentErrorListener implements Response.ErrorListener {
	final Downloader downloader;

	SilentErrorListener(Downloader downloader) {
		this.downloader = downloader;
	}

	@Override
	public final void onErrorResponse(VolleyError error) {
	}
}
