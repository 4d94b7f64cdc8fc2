/*
 * Volley GET request that returns the raw body bytes to a Response.Listener and errors to a
 * Response.ErrorListener. downloadAndVerify passes one RequestFuture as both, so it can wait on
 * the result.
 */
package jp.evrabex.nativegame.core.adr.download;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

import jp.evrabex.nativegame.core.adr.config.ApiSettings;

public final class ListenerRequest
  extends Request<byte[]>
{
  private ErrorCallback errorCallback = null;
  private String fileName;
  private String id;
  private String savePath;
  private Response.Listener<byte[]> responseListener;
  private String url;
  private String checksum;
  
  /**
   * A null listener simply drops the body.
   */
  protected void deliverResponse(byte[] data)
  {
    if (responseListener != null) {
      responseListener.onResponse(data);
    }
  }
  
  public ListenerRequest(String url, String fileName, String checksum, String id, String savePath, Response.Listener<byte[]> listener, Response.ErrorListener errorListener)
  {
    super(Method.GET, url, errorListener);
    responseListener = listener;
    this.url = url;
    this.fileName = fileName;
    this.checksum = checksum;
    this.id = id;
    this.savePath = savePath;
  }
  
  /**
   * The body is passed through unchanged; cache entries come from the response headers.
   */
  protected final Response<byte[]> parseNetworkResponse(NetworkResponse response)
  {
    return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
  }
  
  /**
   * Only a User-Agent header, taken from ApiSettings, is sent.
   */
  public final Map<String, String> getHeaders()
  {
    Map<String, String> headers = new HashMap<String, String>();
    headers.put("User-Agent", ApiSettings.getUserAgent());
    return headers;
  }
  
  /**
   * Any ErrorCallback is notified before the Volley error listener, which in downloadAndVerify
   * completes the future with the error.
   */
  public final void deliverError(VolleyError error)
  {
    if (errorCallback != null) {
      errorCallback.onError(error, url, fileName, checksum, id, savePath);
    }
    super.deliverError(error);
  }
}
