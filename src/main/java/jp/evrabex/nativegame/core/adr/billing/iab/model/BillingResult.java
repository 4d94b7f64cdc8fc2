/*
 * Holds a billing response code and message. isFailure only negates isSuccess, so a cancel (1)
 * counts as failure too.
 */
package jp.evrabex.nativegame.core.adr.billing.iab.model;

/**
 * 課金処理の結果
 * response: 0 成功、1 ユーザーによるキャンセル、その他は失敗
 */
public final class BillingResult {
	public int response;
	public String message;

	public BillingResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}
