/*
 * Base for API calls. A subclass sets path in its constructor, fills params through putParam and
 * overrides createResponse to supply the matching ApiResponse subclass. ApiCallTask then either
 * serialises params as JSON or appends them to the path through buildUrl.
 */
package jp.evrabex.nativegame.core.adr.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import jp.evrabex.nativegame.core.adr.common.Logger;
import jp.evrabex.nativegame.core.adr.response.ApiResponse;

public class ApiRequest {

    String path;

    public Map<String, Object> params = new HashMap<String, Object>();

    public ApiResponse createResponse() {
        // Throws a checked Exception without declaring it, so a subclass that does not override
        // this fails in ApiCallTask's catch.
        throw ApiRequest.<RuntimeException>sneakyThrow(new Exception("Unhandle"));
    }

    public final String buildUrl(boolean withParameters) {
        // With empty params the result still ends in '?', for example "/p?".
        return withParameters ? path + '?' + buildQueryString() : path;
    }

    protected final void putParam(String name, Object value) {
        params.put(name, value);
    }

    private String buildQueryString() {
        try {
            String queryString = "";

            if (!params.isEmpty()) {

                StringBuilder parameters = new StringBuilder();
                boolean isFirst = true;
                // HashMap order is undefined, so parameter order can vary between calls. Keys are
                // not encoded. Values are UTF-8 URL-encoded, so a space becomes "+", and a null
                // value throws from toString.
                for (String name : params.keySet()) {
                    Object item = params.get(name);
                    if (isFirst) {
                        parameters.append(name + "=" + URLEncoder.encode(item.toString(), "utf-8"));
                        isFirst = false;
                    } else {
                        parameters.append("&" + name + "=" + URLEncoder.encode(item.toString(), "utf-8"));
                    }
                }
                queryString = parameters.toString();
                Logger.verbose(queryString);
            }

            return queryString;
        } catch (UnsupportedEncodingException e) {
            throw ApiRequest.<RuntimeException>sneakyThrow(e);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
