/*
 * Builds the update-point call with the payload, current point and time params. The reply is
 * parsed as a PurchaseInfoResponse.
 */
package jp.evrabex.nativegame.core.adr.request;

import jp.evrabex.nativegame.core.adr.response.ApiResponse;
import jp.evrabex.nativegame.core.adr.response.PurchaseInfoResponse;

public final class PointUpdateRequest extends ApiRequest {

    private static String PATH = "/api/purchase/update_point_adr";

    private static String PAYLOAD_KEY = "payload";

    private static String CURRENT_POINT_KEY = "current_point";

    private static String TIME_KEY = "time";

    public PointUpdateRequest() {
        super();
        // Set after super() so buildUrl sees this path.
        this.path = PATH;
    }

    @Override
    public final ApiResponse createResponse() {
        return new PurchaseInfoResponse();
    }

    public final void setPayload(String payload) {
        putParam(PAYLOAD_KEY, payload);
    }

    public final void setCurrentPoint(long currentPoint) {
        // The long is boxed to Long. It serialises as a JSON number, or as decimal text in a
        // query.
        putParam(CURRENT_POINT_KEY, currentPoint);
    }

    public final void setTime(long time) {
        putParam(TIME_KEY, time);
    }
}
