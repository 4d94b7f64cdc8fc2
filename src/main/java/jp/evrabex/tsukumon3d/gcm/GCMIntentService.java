/*
 * Registers the device for GCM push and shows incoming push messages as notifications when this
 * app's package is not the top task. initGCMService checks the API level and the Google services
 * framework package, registers with GcmRegistrar, then registers a GCMBroadcastReceiver on the
 * context passed to the constructor. disposeGCMService undoes both, so it needs an earlier
 * initGCMService on the same instance. onMessage copies the type, text and image URL of each
 * RECEIVE intent into fields and passes them to NativeAppHelper.
 */
package jp.evrabex.tsukumon3d.gcm;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.List;

import jp.evrabex.nativegame.core.adr.common.AppContext;
import jp.evrabex.nativegame.core.adr.common.Logger;
import jp.evrabex.nativegame.core.adr.push.gcm.BaseIntentService;
import jp.evrabex.nativegame.core.adr.push.gcm.GcmRegistrar;
import jp.evrabex.nativegame.core.adr.utils.NativeAppHelper;
import jp.evrabex.tsukumon3d.MainActivity;
import jp.evrabex.tsukumon3d.config.AppConfig;

public class GCMIntentService extends BaseIntentService {
    /**
     * Overwritten by each received message, so between calls they hold the last message's values.
     */
    private String messageType = "";
    private String messageText = "";
    private String bigImageUrl = "";
    private Context context;
    private GCMBroadcastReceiver broadcastReceiver = null;

    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    public GCMIntentService(Context parent) {
        context = parent;
    }

    public void initGCMService() {
        try {
            // This local, taken from AppContext, shadows the field only inside the try block; the
            // receiver registration further down uses the field.
            Context context = AppContext.getContext();

            int apiLevel = Build.VERSION.SDK_INT;
            // Build.VERSION_CODES.FROYO is API level 8, so older devices fail here.
            if (apiLevel < Build.VERSION_CODES.FROYO) {
                throw new UnsupportedOperationException("Device must be at least API Level 8" + " (instead of " + apiLevel + ")");
            }

            PackageManager pm = context.getPackageManager();
            try {
                // The lookup is used only for its NameNotFoundException, which is turned into an
                // UnsupportedOperationException.
                pm.getPackageInfo("com.google.android.gsf", 0);
            } catch (PackageManager.NameNotFoundException e) {
                throw new UnsupportedOperationException("Device does not have package com.google.android.gsf");
            }

            if (AppConfig.testMode) {
                // The manifest check runs only in test mode.
                GcmRegistrar.checkManifest(context);
            }

            Logger.debug("onRegister setup push");
            String pushId = "YOUR_GCM_SENDER_ID";
            String[] ids = {pushId};
            GcmRegistrar.initialize(context);
            // initialize is called before register, both with the AppContext context.
            GcmRegistrar.register(context, ids);

        } catch (Exception e) {
            // Every failure above, including both UnsupportedOperationException checks, ends up
            // here and skips registration, but the receiver setup below still runs.
            Logger.error("on InitGCM error: " + e.getMessage());
        }

        // The null check makes repeated initGCMService calls register a single receiver until
        // disposeGCMService clears the field.
        if (broadcastReceiver == null) {
            Logger.debug("setup Push == null");
            broadcastReceiver = new GCMBroadcastReceiver();
            String sMessageAction = "jp.evrabex.tsukumon3d.adr.ON_MESSAGE";
            IntentFilter messageFilter = new IntentFilter(sMessageAction);
            messageFilter.addCategory("jp.evrabex.tsukumon3d.adr.MSG_CATEGORY");
            // Registered on the constructor's context, the same context disposeGCMService
            // unregisters from.
            context.registerReceiver(broadcastReceiver, messageFilter);
        }
    }

    public void disposeGCMService() {
        context.unregisterReceiver(broadcastReceiver);
        broadcastReceiver = null;
        // Receives the AppContext context, the one that initGCMService passed to initialize and
        // register.
        GcmRegistrar.dispose(AppContext.getContext());
    }

    @Override
    protected final void onRegistered() {
    }

    @Override
    protected final void onUnregistered() {
    }

    @Override
    protected final void onMessage(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            Logger.debug("GCMIntentService onMessage GCM action = " + action);
            // Only GCM RECEIVE intents are processed. An exception while reading the extras ends the
            // method silently; any later one is logged.
            if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
                try {
                    messageType = intent.getStringExtra("type");
                    messageText = intent.getStringExtra("msg");
                    bigImageUrl = intent.getStringExtra("bigimg");
                    Logger.debug("type = " + messageType + " msg = " + messageText + " sBigImage = " + bigImageUrl);
                } catch (Exception e) {
                    return;
                }

                // show notification only when the app is not in the foreground
                NativeAppHelper appHelper = new NativeAppHelper(context);
                // getRunningTasks(1) returns at most one task, the one in front.
                List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager) appHelper.context.getSystemService(Context.ACTIVITY_SERVICE))
                        .getRunningTasks(1);
                // Example: with this app's package on top, sendFlg is false and nothing is shown;
                // with another package on top, or an empty list, it is true.
                boolean sendFlg = runningTasks.isEmpty()
                        || !runningTasks.get(0).topActivity.getPackageName().equals(appHelper.context.getPackageName());
                // A null or empty msg extra produces no notification, even when the app is in the
                // background.
                if (sendFlg && messageText != null && messageText.length() > 0) {
                    new NativeAppHelper(context).showNotification(
                            AppConfig.appTitle,
                            MainActivity.class.getName(),
                            messageType,
                            messageText,
                            bigImageUrl,
                            false
                    );
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    protected final void onError() {
    }
}
