/*
 * Runs one API request on a thread of its own. start stores the callback and request, resets the
 * flags and starts a Thread on this Runnable. run posts to the base URL plus the request path with
 * headers from ApiSettings, and without a query it encrypts the params map as JSON for the body.
 * On status 200 it reads and decrypts the body, parses it with the request's own response type and
 * reports to the listener. All tasks share one static cipher, built from the settings key on first
 * use.
 */
package jp.evrabex.nativegame.core.adr.config.apiclient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import jp.evrabex.nativegame.core.adr.common.Logger;
import jp.evrabex.nativegame.core.adr.config.ApiSettings;
import jp.evrabex.nativegame.core.adr.config.ResponseCallback;
import jp.evrabex.nativegame.core.adr.request.ApiRequest;
import jp.evrabex.nativegame.core.adr.response.ApiResponse;
import jp.evrabex.nativegame.core.adr.utils.AesCipher;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class ApiCallTask implements Runnable {
    protected ResponseCallback listener = null;
    protected ApiRequest request = null;
    /**
     * withQuery true sends params in the URL and no body, since the entity then stays null.
     * aborted only suppresses the network call and later callbacks, and finished marks that run
     * got past its key check.
     */
    protected boolean withQuery = false, aborted = false, finished = false;
    private Thread worker = null;
    /**
     * Static, so every task in the process uses the same instance after the first one creates it.
     */
    private static AesCipher encryptor = null;

    /**
     * Resets all flags so a task object can be started again. If the thread cannot be created, the
     * error reaches the listener on the caller's thread.
     */
    protected final void start(ResponseCallback l,
            ApiRequest r) {
        listener = l;
        request = r;
        withQuery = false;
        aborted = false;
        finished = false;

        try {
            worker = new Thread(this);
            worker.start();
        } catch (Exception e) {
            if (null != listener) {
                listener.onError(e.toString());
            }

            Logger.error(e.getMessage());
        }
    }

    @Override
    public void run() {
        // This return sits outside the try, so no callback fires and finished stays false after
        // start.
        if (null == ApiSettings.getEncryptionKey() || ApiSettings.getEncryptionKey().isEmpty()) {
            return;
        }
        HttpClient client = new DefaultHttpClient();
        try {
            // With withQuery true the URL becomes the path plus '?' and the encoded params, for
            // example "/p?a=1".
            HttpPost post = new HttpPost(ApiSettings.getBaseUrl()
                    + request.buildUrl(withQuery));
            // The body is the cipher's output string rather than raw JSON.
            post.setHeader("Content-Type", "text/plain");
            post.setHeader("x-appid", ApiSettings.getAppId());
            post.setHeader("x-appversion", ApiSettings.getAppVersion());
            post.setHeader("x-devicetype", "ANDROID");
            post.setHeader("x-sessionid", ApiSettings.getSessionId());

            post.setHeader("X-Requested-With", "XMLHttpRequest");

            post.setHeader("User-Agent", ApiSettings.getUserAgent());
            StringEntity entity = null;

            if (!withQuery) {
                // An empty params map gives "", which is still encrypted and sent.
                String json = request.params.isEmpty() ? "" : new JSONObject(
                        request.params).toString();
                Logger.debug("json = " + json);
                // encrypt the message before sending
                if (null == encryptor) {
                    encryptor = new AesCipher(ApiSettings.getEncryptionKey());
                }
                String encryptedMsg = encryptor.encrypt(json);
                entity = new StringEntity(encryptedMsg);
                Logger.debug("CallAPI url = " + ApiSettings.getBaseUrl()
                        + request.buildUrl(withQuery) + " RequestString: "
                        + encryptedMsg);
            }

            // This check comes after the body is built but before execute. Once the call is under
            // way, abort can only stop the listener from being told.
            if (aborted)
                return;

            post.setEntity(entity);
            HttpResponse response = client.execute(post);
            int responseCode = response.getStatusLine().getStatusCode();
            // Only exactly 200 counts as success. Any other code, even another 2xx, reports for
            // example "Response ErrorCode: 500".
            if (responseCode == 200) {
                // With no listener the body is never read or decrypted.
                if (null != listener) {
                    String enResponseString = readStream(
                            response.getEntity().getContent()).toString();
                    
                    // decrypt the Response
                    if (null == encryptor) {
                        encryptor = new AesCipher(ApiSettings.getEncryptionKey());
                    }
                   
                    Logger.debug("[Response]CallAPI url = " + ApiSettings.getBaseUrl() + request
                            .buildUrl(withQuery) + " Response: " + enResponseString);
                    String responseString = encryptor.decrypt(enResponseString);
            
                    Logger.debug("DecryptResponse: " + responseString);

                    // The return value of parse is ignored, so onSuccess fires even when the
                    // server status was not 200. Listeners must check isSuccess and
                    // getErrorMessage.
                    if (responseString.length() > 0) {
                        ApiResponse apiResponse = request.createResponse();

                        apiResponse.parse(responseString);

                        if (!aborted)
                            listener.onSuccess(apiResponse);
                    } else {
                        if (!aborted)
                            listener.onError("Response is empty");
                    }
                }
            } else {
                if (null != listener && !aborted)
                    listener.onError("Response ErrorCode: " + responseCode);
            }
        } catch (Exception e) {
            // Network, JSON, cipher and request errors all end here, reported as the exception's
            // toString and then logged.
            if (null != listener && !aborted)
                listener.onError(e.toString());

            Logger.error(e.getMessage());
        } finally {
            // Runs on every path after the key check, including the early return on abort.
            finished = true;
        }
    }

    /**
     * Joins lines without their terminators, so "a\nb" becomes "ab". The reader uses the platform
     * default charset. On an IOException mid-read it returns what it has read so far.
     */
    private static StringBuilder readStream(InputStream is) {
        StringBuilder sb = new StringBuilder();
        BufferedReader r = new BufferedReader(new InputStreamReader(is));
        try {
            for (String line = r.readLine(); line != null; line = r.readLine()) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                r.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return sb;
    }

}
