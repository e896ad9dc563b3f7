package com.telrorio.movies.network;

import com.a.a.p;

/**
 * Adds a typed success callback. ApiClient.fetch calls onResponse only with a non-null parsed
 * object, and sends parse failures to a(u).
 */
public interface ResponseListener<T> extends p.a_2 {

    void onResponse(T response);
}
