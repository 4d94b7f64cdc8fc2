/*
 * Receives a failed request's error with the fields needed to retry it.
 */
package jp.evrabex.nativegame.core.adr.download;

import com.android.volley.VolleyError;

public interface ErrorCallback
{
    void onError(VolleyError error, String url, String fileName, String checksum, String id, String savePath);
}
