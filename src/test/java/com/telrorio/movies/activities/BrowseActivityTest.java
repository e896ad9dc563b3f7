/*
 * Checks the launcher screen: the first genre's grid loads on its own, picking another genre
 * replaces its contents, tapping a movie starts the detail screen with its id and title and logs
 * an analytics event, and the menu and favourites button start their screens.
 */
package com.telrorio.movies.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.telrorio.movies.AppTest;
import com.telrorio.movies.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

public class BrowseActivityTest extends AppTest {

    @Test
    public void showsPopularDownloadsThenThePickedGenre() throws Exception {
        BrowseActivity activity = Robolectric.setupActivity(BrowseActivity.class);
        // The first genre's five movies load with no selection made, because the spinner reports
        // its initial item on its own.
        waitUntil(() -> itemTexts(activity.findViewById(R.id.recyclerView_movie_list), R.id.textView_title).size() == 5);

        ((Spinner) activity.findViewById(R.id.spinner_genre)).setSelection(1);
        // Position 1 of the genres array is requested as a new fragment; the grid must come to
        // show exactly these two titles, in this order.
        waitUntil(() -> itemTexts(activity.findViewById(R.id.recyclerView_movie_list), R.id.textView_title)
                .equals(Arrays.asList("Night Harbor", "Iron Meadow")));
    }

    @Test
    public void tappingAMovieOpensItsDetails() throws Exception {
        BrowseActivity activity = Robolectric.setupActivity(BrowseActivity.class);
        RecyclerView grid = activity.findViewById(R.id.recyclerView_movie_list);
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 5);

        // Item 1 is the second movie of the first genre's list, which the server returns as id
        // 102.
        bindItem(grid, 1).itemView.performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MovieDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(102L, started.getLongExtra("movie_id", -1));
        assertEquals("Night Garden", started.getStringExtra("movie_title"));
        // The event's bundle carries the title with its space turned into an underscore.
        assertEquals("MOVIE_CLICKED Bundle[{MOVIE_TITLE=Night_Garden}]", ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg);
    }

    @Test
    public void opensSearchAndFavourites() {
        BrowseActivity activity = Robolectric.setupActivity(BrowseActivity.class);
        shadowOf(activity).clickMenuItem(R.id.menu_search);
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.button_favourites).performClick();
        assertEquals(FavouritesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
