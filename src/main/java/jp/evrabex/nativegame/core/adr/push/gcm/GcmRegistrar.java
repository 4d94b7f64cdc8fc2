/*
 * Registers the app with GCM, stores and clears its registration id, and manages a runtime
 * receiver for retry broadcasts. initialize and dispose bracket that receiver's lifetime.
 * register's answer arrives as a REGISTRATION intent that BaseIntentService handles. checkManifest
 * throws early when the manifest lacks what delivery needs.
 */
package jp.evrabex.nativegame.core.adr.push.gcm;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import jp.evrabex.expansiondownloader.Manifest;
import jp.evrabex.nativegame.core.adr.common.Logger;

/**
 * GCMへの登録と登録IDの保存を行うクラス
 */
public final class GcmRegistrar {

	static final String ACTION_RETRY = "com.google.android.gcm.intent.RETRY";

	private static final String PREFERENCES = "gcm_registration";
	private static final String PROPERTY_REG_ID = "regId";

	/** Class of the receiver that gets the retry broadcast; Receiver sets a subclass's name. */
	static String retryReceiverClassName = Receiver.class.getName();

	/**
	 * The null check makes repeated initialize or dispose calls do nothing.
	 */
	private static BroadcastReceiver retryReceiver;

	/**
	 * 再登録(リトライ)のブロードキャストを受けるレシーバーを登録する
	 */
	public static synchronized void initialize(Context context) {
		if (retryReceiver == null) {
			try {
				// The class needs a public no-argument constructor. A missing class, a failed
				// construction, or a class that is not a BroadcastReceiver falls back to Receiver.
				retryReceiver = (BroadcastReceiver) Class.forName(retryReceiverClassName).newInstance();
			} catch (Exception e) {
				Logger.error("Could not create " + retryReceiverClassName + ", using Receiver");
				retryReceiver = new Receiver();
			}
			IntentFilter filter = new IntentFilter(ACTION_RETRY);
			filter.addCategory(context.getPackageName());
			// Only senders holding C2D_MESSAGE can deliver to this receiver.
			context.registerReceiver(retryReceiver, filter, Manifest.permission.C2D_MESSAGE, null);
		}
	}

	public static synchronized void dispose(Context context) {
		if (retryReceiver != null) {
			// Must be the context initialize used, since Android unregisters a receiver only
			// through the context that registered it.
			context.unregisterReceiver(retryReceiver);
			retryReceiver = null;
		}
	}

	/**
	 * GCM(com.google.android.gsf)へ登録を要求する。結果はREGISTRATIONのブロードキャストで届く
	 */
	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
		intent.setPackage("com.google.android.gsf");
		// The PendingIntent identifies the calling package to the registration service.
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		// For example, sender ids 123 and 456 become 123,456.
		intent.putExtra("sender", TextUtils.join(",", senderIds));
		context.startService(intent);
	}

	/**
	 * Throws IllegalStateException when the manifest lacks the C2D_MESSAGE permission or a
	 * receiver for com.google.android.c2dm.intent.RECEIVE.
	 */
	public static void checkManifest(Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			// Throws NameNotFoundException when no installed package defines the permission.
			pm.getPermissionInfo(Manifest.permission.C2D_MESSAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + Manifest.permission.C2D_MESSAGE);
		}
		Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE");
		receive.setPackage(context.getPackageName());
		if (pm.queryBroadcastReceivers(receive, 0).isEmpty()) {
			throw new IllegalStateException("No receiver for action com.google.android.c2dm.intent.RECEIVE");
		}
	}

	static void store(Context context, String regId) {
		// commit writes synchronously.
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	static void clear(Context context) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().remove(PROPERTY_REG_ID).commit();
	}
}
