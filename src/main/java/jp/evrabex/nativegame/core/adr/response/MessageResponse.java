/*
 * On success, copies the reply's "message" into a private field and then drops the parsed JSON.
 */
package jp.evrabex.nativegame.core.adr.response;

public final class MessageResponse extends ApiResponse {

    private static String MESSAGE_KEY = "message";

    private String message = null;

    @Override
    public final boolean parse(String data) {
        if (!super.parse(data)) {
            return false;
        }

        if (this.isSuccess()) {
            // Missing key yields "".
            message = json.optString(MESSAGE_KEY);
        }
        json = null;

        return true;
    }

}
