/*
 * Copies one string to the system clipboard when run, reading the Context from the given
 * NativeAppHelper at that moment, so helper.context must be set before the task runs. The task can
 * be posted to any thread or handler.
 */
package jp.evrabex.nativegame.core.adr.utils;

import android.content.Context;
import android.os.Build;

import jp.evrabex.nativegame.core.adr.common.Logger;

public final class ClipboardCopyTask implements Runnable {
	final NativeAppHelper helper;

	final String text;

	public ClipboardCopyTask(final NativeAppHelper helper,
			final String text) {
		this.helper = helper;
		this.text = text;
	}

	// API別クリップボードにコピーのアクション
	@SuppressWarnings("deprecation")
	@Override
	public final void run() {
		// Before Honeycomb only the android.text ClipboardManager exists and takes plain text.
		// Later versions wrap the text in a labelled ClipData set as the primary clip.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			Logger.info("oldCopyToClipBoard text = " + this.text);
			final android.text.ClipboardManager clipboard = (android.text.ClipboardManager) this.helper.context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(this.text);
		} else {
			Logger.info("newCopyToClipBoard text = " + this.text);
			final android.content.ClipboardManager clipboard = (android.content.ClipboardManager) this.helper.context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			final android.content.ClipData clip = android.content.ClipData
					.newPlainText("GNT_GAME", this.text);
			clipboard.setPrimaryClip(clip);
		}
	}
}
