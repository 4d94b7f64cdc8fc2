/*
 * Handles the body of a download's first request: it rebuilds the URL of the server just tried
 * from downloadIndex minus one and hands the bytes to a SaveFileTask, whose SaveCallbackImpl
 * handles the outcome.
 */
package jp.evrabex.nativegame.core.adr.download;

import jp.evrabex.nativegame.core.adr.common.ScreenSize;

public final class DataForwarder implements DataCallback<byte[]> {
	final Downloader downloader;
	final String name;
	final DownloadListener listener;

	public DataForwarder(Downloader downloader, String name,
			DownloadListener listener) {
		this.downloader = downloader;
		this.name = name;
		this.listener = listener;
	}

	@Override
	public final void onData(byte[] data, String fileName, String checksum,
			String id, String savePath) {
		String fullUrl = ScreenSize.serverUrls[ScreenSize.serverOrder[this.downloader.downloadIndex - 1] - 1]
				+ this.name;
		// The argument order makes id the MD5 to verify and checksum the value reported on
		// success.
		new SaveFileTask(this.downloader.context, fullUrl, fileName, checksum,
				id, savePath, new SaveCallbackImpl(this.downloader,
						this.listener, checksum, this.name)).execute(new byte[][] { data });
	}
}
