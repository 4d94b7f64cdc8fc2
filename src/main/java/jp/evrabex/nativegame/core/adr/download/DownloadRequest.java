/*
 * Volley GET request that returns the raw response body and sends it to a DataCallback. Failures
 * go first to an ErrorCallback, which gets the request's own url, file name, checksum, id and save
 * path so it can try another server.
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

public final class DownloadRequest
  extends Request<byte[]>
{
  private DataCallback<byte[]> callback;
  private ErrorCallback errorCallback;
  private String checksum;
  private String fileName;
  private String id;
  private String savePath;
  private String url;
  
  /**
   * Volley calls this with the parsed bytes; the stored request fields travel along, so the
   * callback needs no other state to save or retry.
   */
  protected void deliverResponse(byte[] data)
  {
    callback.onData(data, fileName, checksum, id, savePath);
  }
  
  public DownloadRequest(String url, String fileName, String checksum, String id, String savePath, DataCallback<byte[]> callback, Response.ErrorListener errorListener, ErrorCallback errorCallback)
  {
    super(Method.GET, url, errorListener);
    this.callback = callback;
    this.errorCallback = errorCallback;
    this.url = url;
    this.fileName = fileName;
    this.checksum = checksum;
    this.id = id;
    this.savePath = savePath;
  }
  
  /**
   * The body is returned unchanged as bytes, with cache entries derived from the response headers.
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
   * The ErrorCallback runs before the Volley error listener, so retrying or failure reporting
   * happens even though that listener does nothing.
   */
  public final void deliverError(VolleyError error)
  {
    if (errorCallback != null) {
      errorCallback.onError(error, url, fileName, checksum, id, savePath);
    }
    super.deliverError(error);
  }
}
