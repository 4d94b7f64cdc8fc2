/*
 * Shows a message as a Toast when run. NativeAppHelper.showToast posts it with runOnUiThread, and
 * the constructor always selects the long duration.
 */
package jp.evrabex.nativegame.core.adr.utils;

import android.widget.Toast;

/**
 * toastタスク
 */
final class ToastTask implements Runnable {
	final NativeAppHelper helper;
	final String message;
	final boolean longDuration;

	ToastTask(final NativeAppHelper helper, final String message) {
		this.helper = helper;
		this.longDuration = true;
		this.message = message;
	}

	@Override
	public final void run() {
		if (this.longDuration) {
			Toast.makeText(this.helper.context, this.message,
					Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this.helper.context, this.message,
					Toast.LENGTH_SHORT).show();
		}
	}
}
