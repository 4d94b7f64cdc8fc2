/*
 * Handles GCM intents on an IntentService worker thread while a shared partial wake lock keeps the
 * CPU running. handleIntent acquires the lock and starts the concrete service class.
 * onHandleIntent then dispatches registration results, messages and retry alarms, and releases the
 * lock in finally. A new registration id goes to the game server through ApiCallTask, and an
 * unregistration clears the stored id. SERVICE_NOT_AVAILABLE schedules a retry that registers
 * again with the constructor's sender ids.
 */
package jp.evrabex.nativegame.core.adr.push.gcm;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;

import jp.evrabex.nativegame.core.adr.common.Logger;
import jp.evrabex.nativegame.core.adr.config.ResponseCallback;
import jp.evrabex.nativegame.core.adr.config.apiclient.ApiCallTask;
import jp.evrabex.nativegame.core.adr.request.PushRegisterRequest;

/**
 * GCMのインテントを処理するIntentService
 * Receiverから渡されたインテントを、メッセージ、登録、リトライに振り分ける
 */
public abstract class BaseIntentService extends IntentService {

	private static final long RETRY_DELAY_MILLIS = 3000;

	/**
	 * Static, so handleIntent and the service share one lock, and every access synchronizes on the
	 * class.
	 */
	private static PowerManager.WakeLock wakeLock;

	private final String[] senderIds;

	protected BaseIntentService() {
		this(new String[0]);
	}

	protected BaseIntentService(String... senderIds) {
		// The name labels the IntentService worker thread.
		super("GCMIntentService");
		this.senderIds = senderIds;
	}

	protected abstract void onRegistered();

	protected abstract void onUnregistered();

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError();

	/**
	 * Starts the service className with the intent, holding a wake lock until it has handled it.
	 */
	static void handleIntent(Context context, Intent intent, String className) {
		synchronized (BaseIntentService.class) {
			if (wakeLock == null) {
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				// Created once. Wake locks count acquires by default, so each pending intent holds
				// one count until it is handled.
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "GCM_LIB");
			}
			wakeLock.acquire();
		}
		intent.setClassName(context, className);
		context.startService(intent);
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		try {
			Context context = getApplicationContext();
			String action = intent.getAction();
			if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
				handleRegistration(context, intent);
			} else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
				onMessage(context, intent);
			} else if (GcmRegistrar.ACTION_RETRY.equals(action)) {
				GcmRegistrar.register(context, senderIds);
			}
		} finally {
			synchronized (BaseIntentService.class) {
				// The isHeld check keeps a release without a matching acquire from throwing.
				if (wakeLock != null && wakeLock.isHeld()) {
					wakeLock.release();
				}
			}
		}
	}

	private void handleRegistration(Context context, Intent intent) {
		String registrationId = intent.getStringExtra("registration_id");
		String error = intent.getStringExtra("error");
		if (registrationId != null) {
			// サーバへ登録IDを送信し、成功したらRegistrationCallbackが保存する
			PushRegisterRequest request = new PushRegisterRequest();
			request.setRegistrationId(registrationId);
			new RegistrationTask().send(new RegistrationCallback(this, registrationId, context), request);
		} else if (intent.getStringExtra("unregistered") != null) {
			GcmRegistrar.clear(context);
			onUnregistered();
		} else if (error != null) {
			Logger.error("GCM registration error: " + error);
			if ("SERVICE_NOT_AVAILABLE".equals(error)) {
				Intent retry = new Intent(GcmRegistrar.ACTION_RETRY);
				retry.addCategory(context.getPackageName());
				AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				// ELAPSED_REALTIME does not wake the device, so the retry fires after 3000 ms or
				// at the next wake-up. The package-name category matches the filter set up in
				// GcmRegistrar.initialize.
				alarm.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + RETRY_DELAY_MILLIS,
						PendingIntent.getBroadcast(context, 0, retry, 0));
			}
			// Runs for every error, whether or not a retry was scheduled.
			onError();
		}
	}

	/** ApiCallTask.start is protected, so the registration is sent through this subclass. */
	private static final class RegistrationTask extends ApiCallTask {
		void send(ResponseCallback callback, PushRegisterRequest request) {
			start(callback, request);
		}
	}
}
