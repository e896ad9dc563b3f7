/*
 * Holds the one Volley request queue that every screen's request goes through, plus a static
 * handle to the running Application. getInstance returns null until onCreate has stored it. The
 * queue is built lazily on the first addToRequestQueue call. Each request's tag is set before the
 * request is queued.
 */
package com.telrorio.movies;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * Application that holds the one Volley RequestQueue every request goes through.
 */
public class App extends Application {

    /**
     * Setting that points the API host (https://yts.mx in the code) at another server, such as
     * the stand-in of stubs/ on this machine. Unset, the code's host is used.
     */
    private static final String API_HOST_SETTING = "movies.api.host";

    private static App instance;

    private RequestQueue requestQueue;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public <T> Request<T> addToRequestQueue(Request<T> request, String tag) {
        request.setTag(tag);
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this, new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    // The setting is read on every request rather than once when the queue is
                    // built, so changing it later, as a test does mid-run, redirects the very next
                    // request. Only that literal host prefix is swapped; any other URL passes
                    // through unchanged.
                    String apiHost = System.getProperty(API_HOST_SETTING);
                    return apiHost == null ? originalUrl : originalUrl.replace("https://yts.mx", apiHost);
                }
            }));
        }
        return requestQueue.add(request);
    }
}
