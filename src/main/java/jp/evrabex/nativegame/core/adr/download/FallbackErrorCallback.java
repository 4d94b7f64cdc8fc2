/*
 * Error callback for retry requests. Once every server in ScreenSize.serverOrder has been tried,
 * it reports onError with checksum as the id; otherwise it asks the Downloader to request the next
 * server.
 */
package jp.evrabex.nativegame.core.adr.download;

import com.android.volley.VolleyError;

import jp.evrabex.nativegame.core.adr.common.Logger;
import jp.evrabex.nativegame.core.adr.common.ScreenSize;

final class FallbackErrorCallback implements ErrorCallback {
	final Downloader downloader;
	final DownloadListener listener;
	final String name;

	FallbackErrorCallback(Downloader downloader, DownloadListener listener,
			String name) {
		this.downloader = downloader;
		this.listener = listener;
		this.name = name;
	}

	@Override
	public final void onError(VolleyError error, String url, String fileName,
			String checksum, String id, String savePath) {
		// downloadIndex counts requests already made: with two servers, 2 means both failed and 1
		// means one remains. A null error gives an empty message.
		if (this.downloader.downloadIndex > ScreenSize.serverOrder.length - 1) {
			Logger.debug("asynDownload failed ID = " + checksum + " url = " + url);
			if (this.listener != null) {
				if (error != null) {
					this.listener.onError(checksum, error.getMessage());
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
