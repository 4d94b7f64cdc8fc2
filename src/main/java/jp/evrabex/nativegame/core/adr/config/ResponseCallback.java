/*
 * Receives an ApiCallTask's outcome: the parsed ApiResponse, or an error message.
 */
package jp.evrabex.nativegame.core.adr.config;

import jp.evrabex.nativegame.core.adr.response.ApiResponse;

/**
 * ApiCallTaskの結果を受け取るコールバック
 */
public interface ResponseCallback {
	void onSuccess(ApiResponse response);

	void onError(String message);
}
