/*
 * Builds the verify-purchase call with the data and signature strings. The reply is parsed as a
 * VerifyPurchaseResponse.
 */
package jp.evrabex.nativegame.core.adr.request;

import jp.evrabex.nativegame.core.adr.response.ApiResponse;
import jp.evrabex.nativegame.core.adr.response.VerifyPurchaseResponse;

public final class VerifyPurchaseRequest extends ApiRequest {

    private static String PATH = "/api/purchase/verify_purchase_adr";

    private static String DATA_KEY = "data";

    private static String SIGNATURE_KEY = "signature";

    public VerifyPurchaseRequest() {
        super();
        this.path = PATH;
    }

    @Override
    public final ApiResponse createResponse() {
        return new VerifyPurchaseResponse();
    }

    /**
     * Each setter writes one map key, so a second call overwrites the first.
     */
    public final void setData(String data) {
        putParam(DATA_KEY, data);
    }

    public final void setSignature(String signature) {
        putParam(SIGNATURE_KEY, signature);
    }
}
