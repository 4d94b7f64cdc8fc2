/*
 * Handles the body of a retry request the same way the first-request handler does. It rebuilds the
 * current server URL from downloadIndex minus one, which enqueueDownload left pointing at the
 * server just used, and starts a SaveFileTask that verifies and writes the bytes.
 */
package jp.evrabex.nativegame.core.adr.download;

import jp.evrabex.nativegame.core.adr.common.ScreenSize;

final class SaveDataCallback implements DataCallback<byte[]> {
	final Downloader downloader;
	final DownloadListener listener;
	final String name;

	SaveDataCallback(Downloader downloader, String name,
			DownloadListener listener) {
		this.downloader = downloader;
		this.name = name;
		this.listener = listener;
	}

	public final void onData(byte[] data, String fileName, String checksum,
			String id, String savePath) {
		String fullUrl = ScreenSize.serverUrls[ScreenSize.serverOrder[this.downloader.downloadIndex - 1] - 1]
				+ this.name;
		new SaveFileTask(this.downloader.context, fullUrl, fileName, checksum,
				id, savePath, new SaveCallbackImpl(this.downloader,
						this.listener, checksum, this.name)).execute(new byte[][] { data });
	}
}
