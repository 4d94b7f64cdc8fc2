/*
 * Error callback for a download's first request. Like the retry callback, it moves to the next
 * server in ScreenSize.serverOrder or, when none is left, calls onError with checksum as the id.
 */
package jp.evrabex.nativegame.core.adr.download;

import com.android.volley.VolleyError;

import jp.evrabex.nativegame.core.adr.common.Logger;
import jp.evrabex.nativegame.core.adr.common.ScreenSize;

public final class RetryErrorCallback implements ErrorCallback {
	final Downloader downloader;
	final DownloadListener listener;
	final String name;

	public RetryErrorCallback(Downloader downloader,
			DownloadListener listener, String name) {
		this.downloader = downloader;
		this.listener = listener;
		this.name = name;
	}

	@Override
	public final void onError(VolleyError error, String url,
			String fileName, String checksum, String id, String savePath) {
		// With a serverOrder of length 1, the index is already 1 here, so the listener gets
		// onError at once; a null error yields an empty message.
		if (this.downloader.downloadIndex > ScreenSize.serverOrder.length - 1) {
			Logger.debug("asynDownload failed ID = " + checksum + " url = " + url);
			if (this.listener != null) {
				if (error != null) {
					this.listener.onError(checksum,
							error.getMessage());
				} else {
					this.listener.onError(checksum, "");
				}
			}
		} else {
			Logger.debug("asynDownload failed ID = " + checksum + " url = " + url);
			this.downloader.enqueueDownload(this.name, fileName, checksum, id,
					savePath, this.listener);
		}
	}
}
