package com.telrorio.movies.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.telrorio.movies.App;

import org.json.JSONObject;

/**
 * Api Client.
 * Only adds the request to the request queue. Doesn't cancel the requests.
 */

public class ApiClient {

    /**
     * One shared client. Its gson instance is built once and reused by every fetch.
     */
    public static final ApiClient INSTANCE = new ApiClient();

    private final Gson gson;

    /**
     * A single static instance is shared by every request this client sends.
     */
    private static final DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(
            600000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

    private ApiClient() {
        gson = new Gson();
    }


    /**
     * Returns right after queueing the request. The listener gets exactly one of onResponse or
     * onErrorResponse per reply handled here.
     */
    public <T> RequestHandle fetch(String url, final ResponseListener<T> listener, final Class<T> clazz) {

        // Build listeners that will notify the callback when things happen
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    T parsedResponse;
                    try {
                        // Turns the JSON object back into text and parses that text into clazz.
                        parsedResponse = gson.fromJson(String.valueOf(response), clazz);
                    } catch (Exception exception) {
                        // An exception thrown by parsing is passed on as a VolleyError, so it
                        // never escapes this callback.
                        exception.printStackTrace();
                        listener.onErrorResponse(new VolleyError(exception));
                        return;
                    }

                    if (parsedResponse != null) {
                        listener.onResponse(parsedResponse);
                    } else {
                        listener.onErrorResponse(new VolleyError("Gson Parsing Error."));
                    }
                } else {
                    listener.onErrorResponse(new VolleyError("Null Object Received"));
                }
            }
        };

        // Make the request with high priority
        JsonObjectRequest req = new JsonObjectRequest(url, null, successListener, listener) {
            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }

        };

        req.setRetryPolicy(retryPolicy);
        req.setShouldCache(false);
        Request<JSONObject> request = App.getInstance().addToRequestQueue(req, "GET");
        return new RequestHandle(request);
    }
}
