/*
 * Handles the server's answer to a push registration request. On a successful response it replaces
 * the stored registration with this ID and notifies the service; errors are only logged.
 */
package jp.evrabex.nativegame.core.adr.push.gcm;

import android.content.Context;

import jp.evrabex.nativegame.core.adr.config.ResponseCallback;
import jp.evrabex.nativegame.core.adr.response.ApiResponse;
import jp.evrabex.nativegame.core.adr.common.Logger;

/**
 * レスポンスハンドリング
 */
final class RegistrationCallback implements ResponseCallback {

	final BaseIntentService service;
	final String regId;
	final Context context;

	RegistrationCallback(BaseIntentService service, String regId, Context context) {
		this.service = service;
		this.regId = regId;
		this.context = context;
	}

	@Override
	public final void onSuccess(ApiResponse response) {
		Logger.debug("onResponseSuccess regId = " + regId);
		if (response != null && response.isSuccess()) {
			// Clearing before storing leaves only the newly confirmed ID. A null or unsuccessful
			// response leaves both the stored data and the service untouched.
			GcmRegistrar.clear(context);
			GcmRegistrar.store(context, regId);
			service.onRegistered();
		}
	}

	@Override
	public final void onError(String msg) {
		Logger.debug("onResponseFailed msg = " + msg);
	}
}
