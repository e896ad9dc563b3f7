/*
 * Not a check but a launcher: it opens the browse screen against the local ApiServer, waits for
 * the first genre's grid, and prints the window title, the selected genre and each movie as title
 * (year).
 */
package com.telrorio.movies;

import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.telrorio.movies.activities.BrowseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/**
 * The README's start command: launches BrowseActivity under Robolectric against the stand-in API
 * server of stubs/ and prints what the screen shows. Left out of the test run.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        BrowseActivity activity = Robolectric.setupActivity(BrowseActivity.class);
        RecyclerView grid = activity.findViewById(R.id.recyclerView_movie_list);
        // Waits for a non-empty grid, since the first genre's list arrives by a network reply
        // after setup.
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        List<String> titles = itemTexts(grid, R.id.textView_title);
        List<String> years = itemTexts(grid, R.id.textView_year);
        System.out.println(activity.getTitle() + " - genre: " + ((Spinner) activity.findViewById(R.id.spinner_genre)).getSelectedItem());
        // Titles and years are read from the same positions, so index i of both lists belongs to
        // the same movie.
        for (int i = 0; i < titles.size(); i++) {
            System.out.println("  " + titles.get(i) + " (" + years.get(i) + ")");
        }
    }
}
