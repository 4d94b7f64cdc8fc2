package jp.evrabex.nativegame.core.adr.push.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.evrabex.nativegame.core.adr.common.Logger;

/**
 * 通知要求を受信して、IntentServiceインスタンスに転送するためのBroadcastReceiver。
 */
public class Receiver extends BroadcastReceiver {

	/**
	 * Indicates whether the retry receiver class name was already recorded.
	 */
	private static boolean nameRecorded = false;

	@Override
	public final void onReceive(Context context, Intent intent) {

		// record the custom retry receiver name, if it was set (only the 
		// first time)
		if (!nameRecorded) {
			// Static, so this runs once per process, on the first broadcast to this class or any
			// subclass.
			nameRecorded = true;
			String name = getClass().getName();
			// Only a subclass name is recorded; the base class leaves
			// GcmRegistrar.retryReceiverClassName unchanged.
			if (!name.equals(Receiver.class.getName())) {
				Logger.info("Setting the name of retry receiver class to " +
						name);
				GcmRegistrar.retryReceiverClassName = name;
			}
		}

		// Target is derived from the package, e.g. com.example becomes
		// com.example.gcm.GCMIntentService.
		BaseIntentService.handleIntent(
				context, intent, context.getPackageName() +
						".gcm.GCMIntentService");

		// 全てのコードが終了し、成功(キャンセルされない)したと判断。
		setResult(Activity.RESULT_OK, null /* data */, null /* extra */);
	}
}
