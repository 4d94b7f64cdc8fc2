/*
 * Carries one purchase's JSON text and its signature as received, unparsed.
 */
package jp.evrabex.nativegame.core.adr.billing.iab.model;

/**
 * Google Playから受け取った購入情報(JSON)とその署名
 */
public final class PurchaseData {
	public String json;
	public String signature;

	public PurchaseData(String json, String signature) {
		this.json = json;
		this.signature = signature;
	}
}
