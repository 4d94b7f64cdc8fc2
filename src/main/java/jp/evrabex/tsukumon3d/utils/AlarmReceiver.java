/*
 * Shows a local notification when it receives a broadcast whose action is the LOCAL_PUSH string,
 * using the "alarm_message" extra as the text and AppConfig's app title.
 */
package jp.evrabex.tsukumon3d.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import jp.evrabex.nativegame.core.adr.common.Logger;
import jp.evrabex.nativegame.core.adr.utils.NativeAppHelper;
import jp.evrabex.tsukumon3d.MainActivity;
import jp.evrabex.tsukumon3d.config.AppConfig;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Check Intent is null or not
            if (intent != null && "jp.evrabex.tsukumon3dadr.LOCAL_PUSH".equals(intent.getAction())) {
                // getExtras returns null when the intent has no extras; the NullPointerException
                // on the next line is then caught below and no notification is shown.
                Bundle bundle = intent.getExtras();
                String mess = bundle.getString("alarm_message");
                // show notification
                new NativeAppHelper(context).showNotification(
                        AppConfig.appTitle,
                        MainActivity.class.getName(),
                        null,
                        mess,
                        null,
                        true
                );
                Logger.debug("on AlarmReceiver - mess = " + mess);
            }
        } catch (Exception e) {
            // Any exception, from missing extras or from showing the notification, is logged and
            // swallowed, so onReceive returns normally.
            Logger.debug("There was an error somewhere, but we still received an alarm");
            e.printStackTrace();
        }

    }
}
