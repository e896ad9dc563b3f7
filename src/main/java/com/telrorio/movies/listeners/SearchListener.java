package com.telrorio.movies.listeners;

/**
 * Callbacks of a downloads row: download a movie's .torrent file, and open its magnet URI.
 */
public interface SearchListener {

    void onSearchWithFilters(String movieTitle, String quality, String torrentURL);

    void onSearch(String magnetUri);
}
