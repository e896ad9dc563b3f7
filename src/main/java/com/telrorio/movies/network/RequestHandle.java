/*
 * Wraps the Volley request that ApiClient.fetch queued; keeps it but offers no methods.
 */
package com.telrorio.movies.network;

import com.android.volley.Request;

public class RequestHandle {

    /**
     * The request being tracked
     */
    private final Request<?> request;

    public RequestHandle(Request<?> request) {
        this.request = request;
    }
}
