package jp.evrabex.nativegame.core.adr.request;

import jp.evrabex.nativegame.core.adr.response.ApiResponse;
import jp.evrabex.nativegame.core.adr.response.MessageResponse;

/**
 * Sends the GCM registration id to the server. The answer is parsed as a MessageResponse.
 */
public final class PushRegisterRequest extends ApiRequest {

    private static String PATH = "/api/push/register_adr";

    private static String REGISTRATION_ID_KEY = "registration_id";

    public PushRegisterRequest() {
        super();
        this.path = PATH;
    }

    @Override
    public final ApiResponse createResponse() {
        return new MessageResponse();
    }

    public final void setRegistrationId(String registrationId) {
        putParam(REGISTRATION_ID_KEY, registrationId);
    }
}
