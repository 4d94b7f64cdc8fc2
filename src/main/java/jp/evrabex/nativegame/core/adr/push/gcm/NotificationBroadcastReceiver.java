/*
 * Handles the "notification_cancelled" broadcast by deleting stored notification history from the
 * default shared preferences. It reads the count under "prefPushNo", removes each "prefMsg" entry
 * from index 0 through that count, then removes the count itself.
 */
package jp.evrabex.nativegame.core.adr.push.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import jp.evrabex.nativegame.core.adr.common.Logger;

/**
 * Gcm通知を管理するクラス
 * ステータスバーの通知が削除されたことを判定し、通知の履歴を削除する
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Logger.debug("onReceive NotificationBroadcastReceiver action = " + action);

		if (action.equals("notification_cancelled")){
			int i, pushNo;

			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = preferences.edit();

			pushNo = preferences.getInt("prefPushNo", 0);
			if (pushNo > 0) {
				// The bound is inclusive, so a count of 3 removes prefMsg0 through prefMsg3, which
				// is four keys.
				for (i = 0; i <= pushNo; i++) {
					editor.remove("prefMsg" + i);
				}
			}
			editor.remove("prefPushNo");
			editor.commit();
		}
	}
}
