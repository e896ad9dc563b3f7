/*
 * Callback for a tapped movie, passing its id and title.
 */
package com.telrorio.movies.listeners;

public interface MovieClickListener {

    void onMovieClick(long movieId, String movieTitle);
}
