/*
 * Base response parser for the decrypted body. It sets success when the JSON "status" is 200 and
 * otherwise records a message. Subclasses call super.parse, read extra fields from json while
 * isSuccess holds, then clear json.
 */
package jp.evrabex.nativegame.core.adr.response;

import org.json.JSONObject;

import jp.evrabex.nativegame.core.adr.common.Logger;

public class ApiResponse {

    protected JSONObject json = null;

    protected String errorMessage = null;

    protected boolean success = false;

    public final String getErrorMessage() {
        return errorMessage;
    }

    public final boolean isSuccess() {
        return success;
    }

    /**
     * Returns false only for null, empty or unparseable input. A well-formed reply with a non-200
     * status still returns true with success false.
     */
    public boolean parse(String data) {
        if (null != data && data.length() > 0) {
            try {

                Logger.verbose(this.getClass().getSimpleName() + data);
                json = new JSONObject(data);

                if (null != json) {
                    // optInt gives 0 when "status" is missing, so such a reply counts as a
                    // failure.
                    final int status = json.optInt("status");

                    if (status == 200) {
                        success = true;

                    } else {
                        // Uses the server's "message" when present, else the fixed fallback text.
                        errorMessage = json.optString("message",
                                "Server response: NOT success");
                    }
                } else {
                    errorMessage = "Cannot convert json string to json object";
                    return false;
                }
            } catch (Exception e) {
                errorMessage = "Error init json object from json string: "
                        + e.toString();

                Logger.error(e);

                return false;
            }
        } else {
            errorMessage = "Json string is null or empty";
            return false;
        }

        return true;
    }
}
