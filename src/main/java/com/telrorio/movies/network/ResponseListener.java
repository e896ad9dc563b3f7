package com.telrorio.movies.network;

import com.android.volley.Response;

/**
 * Adds a typed success callback. ApiClient.fetch calls onResponse only with a non-null parsed
 * object, and sends parse failures to onErrorResponse.
 */
public interface ResponseListener<T> extends Response.ErrorListener {

    void onResponse(T response);
}
