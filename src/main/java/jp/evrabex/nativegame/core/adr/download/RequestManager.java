/*
 * Process-wide holder of one Volley RequestQueue shared by all downloads. The first call to
 * getInstance fixes the instance, and later Context arguments are ignored.
 */
package jp.evrabex.nativegame.core.adr.download;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public final class RequestManager
{
    private static Context context;
    private static RequestManager instance;
    private RequestQueue requestQueue;

    private RequestManager(Context context)
    {
        // The context is stored before the queue is built because getRequestQueue reads it; the
        // queue itself is built from the application context.
        RequestManager.context = context;
        requestQueue = getRequestQueue();
    }

    public static synchronized RequestManager getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new RequestManager(context);
        }
        return instance;
    }

    private RequestQueue getRequestQueue()
    {
        if (requestQueue == null)
        {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public final <T> void addToRequestQueue(Request<T> req)
    {
        getRequestQueue().add(req);
    }
}
