/*
 * Extracts "payload" from the nested "data" object of a successful reply, then drops the parsed
 * JSON.
 */
package jp.evrabex.nativegame.core.adr.response;

import org.json.JSONException;
import org.json.JSONObject;

public final class GetPayloadResponse extends ApiResponse {

    private static String DATA_KEY = "data";

    private static String PAYLOAD_KEY = "payload";

    public String payload = null;

    @Override
    public final boolean parse(String json) {
        if (!super.parse(json)) {
            return false;
        }

        if (this.isSuccess()) {
            try {
                // optString turns a nested object into its text, which is parsed again. A missing
                // "data" gives "", which throws and leaves payload null while parse still returns
                // true.
                JSONObject data = new JSONObject(this.json.optString(DATA_KEY));
                payload = data.optString(PAYLOAD_KEY);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.json = null;

        return true;
    }
}
