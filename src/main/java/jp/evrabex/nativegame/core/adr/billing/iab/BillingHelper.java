/*
 * Connects to Google Play's in-app billing service and turns its answers into BillingResult and
 * PurchaseData callbacks. setup binds the service and, once connected, reports the
 * isBillingSupported code to the setup listener. That listener, when it also implements
 * OnPurchaseFinishedListener, receives the outcomes of checkPurchases, purchase and
 * handleActivityResult. purchase opens the buy screen through the given Activity, whose
 * onActivityResult must pass the answer to handleActivityResult. The service, context and purchase
 * listener are instance state shared by all calls, so setup has to connect before the other
 * methods can reach the service.
 */
package jp.evrabex.nativegame.core.adr.billing.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import jp.evrabex.nativegame.core.adr.billing.iab.model.BillingResult;
import jp.evrabex.nativegame.core.adr.billing.iab.model.PurchaseData;
import jp.evrabex.nativegame.core.adr.common.AppContext;
import jp.evrabex.nativegame.core.adr.common.Logger;

/**
 * Google Playのアプリ内課金サービス(API 3)との接続と購入処理
 */
public final class BillingHelper {

	public interface OnSetupFinishedListener {
		void onSetupFinished(BillingResult result);
	}

	public interface OnPurchaseFinishedListener {
		void onPurchaseFinished(BillingResult result, PurchaseData receipt);
	}

	/** Request code of the purchase screen; its answer comes back through handleActivityResult. */
	public static final int PURCHASE_REQUEST_CODE = 10001;

	/**
	 * API version and item type passed to every service call below.
	 */
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	/**
	 * Code reported for local failures: exceptions, a missing buy intent, or a zero response that
	 * still cannot count as success.
	 */
	private static final int RESULT_ERROR = 6;

	private Context context;
	/**
	 * Null until onServiceConnected and again after a disconnect; checkSupported reports 3 while
	 * it is null.
	 */
	private IInAppBillingService service;
	/**
	 * Assigned only in setup, and only when the setup listener implements both interfaces.
	 */
	private OnPurchaseFinishedListener purchaseListener;

	/**
	 * Binds the billing service and tells the listener whether in-app billing is supported. A
	 * listener that is also an OnPurchaseFinishedListener gets every purchase outcome. The key is
	 * the caller's own; Google Play is not told it.
	 */
	public void setup(final OnSetupFinishedListener listener, long key) {
		// If AppContext holds no context, bindService throws inside the try below, and setup
		// reports 3.
		context = AppContext.getContext();
		if (listener instanceof OnPurchaseFinishedListener) {
			purchaseListener = (OnPurchaseFinishedListener) listener;
		}
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = IInAppBillingService.Stub.asInterface(binder);
				// Runs on the main thread when the bind completes, so the setup result arrives
				// after setup has returned.
				listener.onSetupFinished(checkSupported());
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				service = null;
			}
		};
		// The explicit package restricts the bind to Google Play's billing service.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		boolean bound = false;
		try {
			bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			Logger.error(e);
		}
		// A bind that returns false or throws is reported as 3 right away.
		if (!bound) {
			listener.onSetupFinished(new BillingResult(3, "Billing service unavailable"));
		}
	}

	private BillingResult checkSupported() {
		if (service == null) {
			return new BillingResult(3, "Billing service unavailable");
		}
		try {
			// The raw service code is passed through, and 0 counts as success in BillingResult.
			int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
			return new BillingResult(response, "isBillingSupported: response " + response);
		} catch (Exception e) {
			return new BillingResult(RESULT_ERROR, e.toString());
		}
	}

	/**
	 * 所有している購入を取得し、それぞれ成功としてOnPurchaseFinishedListenerへ渡す
	 */
	public void checkPurchases() {
		try {
			// Before a connection, service is null and the failure is only logged by the catch.
			Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
			int response = owned.getInt("RESPONSE_CODE");
			if (response != 0) {
				Logger.error("getPurchases failed: response " + response);
				return;
			}
			ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// The two lists are paired by index, so data i goes with signature i. Each owned
			// purchase reaches the same listener as a new purchase, with the message Owned.
			for (int i = 0; i < data.size(); i++) {
				purchaseListener.onPurchaseFinished(new BillingResult(0, "Owned"),
						new PurchaseData(data.get(i), signatures.get(i)));
			}
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	/**
	 * 商品を購入する: 購入画面を開き、その結果はhandleActivityResultで受け取る
	 * developerPayloadはサーバーのget_payloadで得たもので、購入データに入って返る
	 */
	public void purchase(Activity activity, String itemId, String developerPayload) {
		try {
			Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), itemId, ITEM_TYPE_INAPP, developerPayload);
			int response = buy.getInt("RESPONSE_CODE");
			PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
			// A zero response without an intent is still a failure and is reported as
			// RESULT_ERROR, so the listener never sees 0 from here. For example, response 7 is
			// passed on as 7, and response 0 with no intent becomes 6.
			if (response != 0 || buyIntent == null) {
				purchaseListener.onPurchaseFinished(new BillingResult(response == 0 ? RESULT_ERROR : response,
						"Unable to buy item: response " + response), null);
				return;
			}
			// On success nothing is reported here. The screen's answer returns with
			// PURCHASE_REQUEST_CODE, and the three zeros are the flag mask, flag values and extra
			// flags.
			activity.startIntentSenderForResult(buyIntent.getIntentSender(), PURCHASE_REQUEST_CODE, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			// Any exception, including a call before setup connects, is reported as a failed
			// purchase with no receipt.
			purchaseListener.onPurchaseFinished(new BillingResult(RESULT_ERROR, "Unable to buy item: " + e), null);
		}
	}

	/**
	 * 購入画面の結果を処理する。購入の結果でなければfalseを返す
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes are left to the activity's own handling.
		if (requestCode != PURCHASE_REQUEST_CODE) {
			return false;
		}
		// A missing RESPONSE_CODE extra reads as 0, while missing data reads as RESULT_ERROR.
		int response = data == null ? RESULT_ERROR : data.getIntExtra("RESPONSE_CODE", 0);
		String json = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		// Cancel is checked first, so a cancelled screen reports 1 whatever the response code.
		if (resultCode == Activity.RESULT_CANCELED) {
			purchaseListener.onPurchaseFinished(new BillingResult(1, "User canceled"), null);
		} else if (resultCode == Activity.RESULT_OK && response == 0 && json != null) {
			purchaseListener.onPurchaseFinished(new BillingResult(0, "Success"),
					new PurchaseData(json, data.getStringExtra("INAPP_DATA_SIGNATURE")));
		} else {
			// For example, RESULT_OK with response 0 but no purchase JSON reports 6, and a
			// non-zero code such as 7 is reported unchanged.
			purchaseListener.onPurchaseFinished(new BillingResult(response == 0 ? RESULT_ERROR : response,
					"Purchase failed: response " + response), null);
		}
		// Returns true even for failures, which tells the activity not to pass the result on.
		return true;
	}
}
