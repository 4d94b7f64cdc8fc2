/*
 * Turns a SaveFileTask result into listener calls. A saved file gives onSuccess with the reported
 * checksum. A failed hash or write retries through the Downloader on the next server or, once
 * every server has been tried, ends in onError.
 */
package jp.evrabex.nativegame.core.adr.download;

import jp.evrabex.nativegame.core.adr.common.Logger;
import jp.evrabex.nativegame.core.adr.common.ScreenSize;

final class SaveCallbackImpl implements SaveCallback {
	final Downloader downloader;
	final DownloadListener callback;
	final String id;
	final String name;

	SaveCallbackImpl(Downloader downloader, DownloadListener callback,
			String id, String name) {
		this.downloader = downloader;
		this.callback = callback;
		this.id = id;
		this.name = name;
	}

	public final void onSaved(String result) {
		Logger.debug("saveFile success result = " + result);
		if (this.callback != null) {
			this.callback.onSuccess(result);
		}
	}

	public final void onSaveFailed(String url, String fileName,
			String checksum, String id, String savePath) {
		if (this.downloader.downloadIndex > ScreenSize.serverOrder.length - 1) {
			Logger.debug("asynDownload failed ID = " + checksum + " url = " + url);
			if (this.callback != null) {
				// A save failure has no VolleyError, so the message is empty.
				this.callback.onError(checksum, "");
			}
		} else {
			Logger.debug("saveFile failed ID = " + checksum + " url = " + url);
			this.downloader.enqueueDownload(this.name, fileName, checksum, id,
					savePath, this.callback);
		}
	}
}
