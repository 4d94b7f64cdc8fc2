/*
 * Volley error listener that takes no action; retrying and reporting a failed request are done by
 * the ErrorCallback given to the same DownloadRequest.
 */
package jp.evrabex.nativegame.core.adr.download;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class DiscardErrorListener implements Response.ErrorListener {
	final Downloader downloader;

	public DiscardErrorListener(Downloader downloader) {
		this.downloader = downloader;
	}

	@Override
	public final void onErrorResponse(VolleyError volleyError) {
	}
}
