/*
 * Receives the broadcasts that GCMIntentService registers it for, and only logs that one arrived.
 */
package jp.evrabex.tsukumon3d.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.evrabex.nativegame.core.adr.common.Logger;

public class GCMBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("GCMBroadcastReceiver onReceive");
    }
}
