/*
 * Names the query parameters a request may carry; QueryParam derives each one's key from the
 * constant's name.
 */
package com.telrorio.movies.interfaces;

/**
 * Query parameters of the movie API.
 */
public interface RequestParams {

    /**
     * Each name, in lower case, is the API's query key: MOVIE_ID is sent as movie_id.
     */
    enum ParamType {
        MOVIE_ID, WITH_CAST, WITH_IMAGES, QUERY_TERM, GENRE
    }
}
