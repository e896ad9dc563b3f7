package com.telrorio.movies.listeners;

/**
 * Callbacks for a search by genre, sort and provider, and for a free-text search.
 */
public interface SearchListener {

    void onSearchWithFilters(String genre, String sortBy, String providerId);

    void onSearch(String searchText);
}
