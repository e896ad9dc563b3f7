/*
 * Shows a genre fragment in BrowseActivity with no genre argument, waits for its grid to list two
 * titles, then makes a refresh fail against an unreachable host and expects an empty grid with the
 * progress bar hidden.
 */
package com.telrorio.movies.genre;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telrorio.movies.AppTest;
import com.telrorio.movies.R;
import com.telrorio.movies.activities.BrowseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Arrays;

public class GenreMoviesFragmentTest extends AppTest {

    @Test
    public void missingGenreFallsBackToActionAndAFailedReloadEmptiesTheGrid() throws Exception {
        BrowseActivity activity = Robolectric.setupActivity(BrowseActivity.class);
        GenreMoviesFragment fragment = new GenreMoviesFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout_genre_movies, fragment).commitNow();
        RecyclerView grid = fragment.getView().findViewById(R.id.recyclerView_movie_list);
        waitUntil(() -> itemTexts(grid, R.id.textView_title).equals(Arrays.asList("Night Harbor", "Iron Meadow")));

        // Pull to refresh, with the API out of reach.
        System.setProperty("movies.api.host", "http://localhost:1");
        // The listener is read by reflection from the private mListener field and called directly,
        // which starts the refresh without a touch gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(fragment.getView().findViewById(R.id.swipeRefreshLayout))).onRefresh();
        waitUntil(() -> grid.getAdapter().getItemCount() == 0);
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.progressBar_loading).getVisibility());
    }
}
