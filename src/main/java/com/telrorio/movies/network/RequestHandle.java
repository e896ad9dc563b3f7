package com.telrorio.movies.network;

import com.a.a.n;

/**
 * Wraps the object returned when ApiClient.fetch queues a request.
 */
public class RequestHandle {

    /**
     * The request being tracked
     */
    private final n<?> request;

    public RequestHandle(n<?> request) {
        this.request = request;
    }
}
