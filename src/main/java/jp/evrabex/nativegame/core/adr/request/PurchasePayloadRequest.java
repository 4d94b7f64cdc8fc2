/*
 * Builds the get-payload call for one package id. The reply is parsed as a GetPayloadResponse.
 */
package jp.evrabex.nativegame.core.adr.request;

import jp.evrabex.nativegame.core.adr.response.ApiResponse;
import jp.evrabex.nativegame.core.adr.response.GetPayloadResponse;

public final class PurchasePayloadRequest extends ApiRequest {

    private static String PATH = "/api/purchase/get_payload";

    private static String PACKAGE_ID_KEY = "package_id";

    public PurchasePayloadRequest() {
        super();
        this.path = PATH;
    }

    @Override
    public final ApiResponse createResponse() {
        return new GetPayloadResponse();
    }

    /**
     * The argument is stored under "package_id", and calling again replaces the earlier value.
     */
    public final void setPackageId(String itemId) {
        putParam(PACKAGE_ID_KEY, itemId);
    }
}
