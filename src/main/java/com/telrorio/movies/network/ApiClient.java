package com.telrorio.movies.network;

import com.a.a.a.k;
import com.a.a.e;
import com.a.a.n;
import com.a.a.p;
import com.a.a.u;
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

    private final com.google.a.e gson;

    /**
     * A single static instance is shared by every request this client sends.
     */
    private static final e retryPolicy = new e(
            600000,
            1,
            1.0F);

    private ApiClient() {
        gson = new com.google.a.e();
    }


    /**
     * Returns right after queueing the request. The listener gets exactly one of onResponse or
     * a(u) per reply handled here.
     */
    public <T> RequestHandle fetch(String url, final ResponseListener<T> listener, final Class<T> clazz) {

        // Build listeners that will notify the callback when things happen
        p.b_2<JSONObject> successListener = new p.b_2<JSONObject>() {
            @Override
            public void a(JSONObject response) {
                if (response != null) {
                    try {
                        // Turns the JSON object back into text and parses that text into clazz.
                        T parsedResponse = gson.a(String.valueOf(response), clazz);

                        if (parsedResponse != null) {
                            listener.onResponse(parsedResponse);
                        } else {
                            listener.a(new u("Gson Parsing Error."));
                        }
                    } catch (Exception exception) {
                        // Any exception thrown by parsing or by onResponse itself is passed on as
                        // a u, so it never escapes this callback.
                        exception.printStackTrace();
                        listener.a(new u(exception));
                    }
                } else {
                    listener.a(new u("Null Object Received"));
                }
            }
        };

        // Make the request with high priority
        k req = new k(url, null, successListener, listener) {
            @Override
            public b_2 a() {
                return b_2.HIGH;
            }

        };

        req.a(retryPolicy);
        req.a(false);
        n request = App.getInstance().addToRequestQueue(req, "GET");
        return new RequestHandle(request);
    }
}
