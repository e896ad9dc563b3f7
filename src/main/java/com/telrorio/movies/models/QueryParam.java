/*
 * Pairs a ParamType with its value and yields both as strings for a query.
 */
package com.telrorio.movies.models;

import com.telrorio.movies.interfaces.RequestParams;

import java.util.Locale;

/**
 * One key=value pair of a request's query string.
 */
public class QueryParam {

    private final RequestParams.ParamType type;

    private final String value;

    public QueryParam(RequestParams.ParamType type, String value) {
        this.type = type;
        this.value = value;
    }

    public String getKey() {
        return type.name().toLowerCase(Locale.ROOT);
    }

    public String getValue() {
        return value;
    }
}
