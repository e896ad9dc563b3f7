/*
 * Checks, on a Robolectric application, that saving a movie whose id is already stored overwrites
 * its details but keeps its favourite mark and leaves the favourite count at one.
 */
package com.telrorio.movies.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telrorio.movies.AppTest;
import com.telrorio.movies.network.MovieListResponse;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

public class SessionManagerTest extends AppTest {

    /**
     * Every movie built here has id 7, so the second save in the test targets the same id as the
     * first.
     */
    private static MovieListResponse.Movie movie(String title, String... genres) {
        MovieListResponse.Movie movie = new MovieListResponse.Movie();
        movie.setId(7);
        movie.setTitleEnglish(title);
        movie.setYear(2001);
        movie.setGenres(Arrays.asList(genres));
        return movie;
    }

    @Test
    public void aMovieSavedAgainKeepsItsFavouriteFlagAndTakesTheNewDetails() {
        SessionManager sessionManager = new SessionManager(RuntimeEnvironment.getApplication());
        sessionManager.saveMovies(Collections.singletonList(movie("Old Title", "Drama", "War")));
        sessionManager.setFavourite(7, 1);
        sessionManager.saveMovies(Collections.singletonList(movie("New Title", "Drama")));

        MovieListResponse.Movie stored = sessionManager.getMovie(7);
        assertTrue(stored.isSelected());
        assertEquals("New Title", stored.getTitleEnglish());
        // The genres go from Drama and War to only Drama, so the old list is replaced, not merged
        // with the new one.
        assertEquals(Collections.singletonList("Drama"), stored.getGenres());
        assertEquals(1, sessionManager.getFavorites().size());
    }
}
