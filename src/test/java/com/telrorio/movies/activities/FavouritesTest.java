/*
 * Checks favourites end to end: toggling the mark on the detail screen and seeing it persist on
 * reopening, and the favourites screen listing, opening and clearing stored favourites, including
 * its empty state and how it closes.
 */
package com.telrorio.movies.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.telrorio.movies.AppTest;
import com.telrorio.movies.R;
import com.telrorio.movies.database.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class FavouritesTest extends AppTest {

    private static MenuItem favouriteItem(MovieDetailActivity activity) throws InterruptedException {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar menu may not hold the item right after the screen opens, so this waits for
        // it before returning it.
        waitUntil(() -> toolbar.getMenu().findItem(R.id.menu_mark_as_favourites) != null);
        return toolbar.getMenu().findItem(R.id.menu_mark_as_favourites);
    }

    @Test
    public void theDetailScreenMarksAndRemovesAFavourite() throws Exception {
        MovieDetailActivity activity = openMovie(102, "Night Garden");
        MenuItem item = favouriteItem(activity);
        assertEquals("Mark as favourite", item.getTitle().toString());
        activity.onOptionsItemSelected(item);
        assertEquals("Added to Favourites", ShadowToast.getTextOfLatestToast());
        assertEquals("Remove from favourites", item.getTitle().toString());

        // A new detail screen must read the saved favourite back; its title is polled because the
        // state is applied after the screen loads.
        MovieDetailActivity reopened = openMovie(102, "Night Garden");
        MenuItem reopenedItem = favouriteItem(reopened);
        waitUntil(() -> reopenedItem.getTitle().toString().equals("Remove from favourites"));
        reopened.onOptionsItemSelected(reopenedItem);
        assertEquals("Removed from Favourites", ShadowToast.getTextOfLatestToast());
        assertEquals("Mark as favourite", reopenedItem.getTitle().toString());
        // Removing the last favourite leaves the stored set empty, not just the menu title
        // changed.
        assertTrue(new SessionManager(reopened).getFavorites().isEmpty());
    }

    @Test
    public void theFavouritesScreenListsOpensAndClearsTheFavourites() throws Exception {
        // The grid is loaded first so that movies 101 and 103 are available on the device; the
        // favourites screen is read right after its setup with no waiting, so its rows come from
        // local storage.
        BrowseActivity browse = Robolectric.setupActivity(BrowseActivity.class);
        RecyclerView grid = browse.findViewById(R.id.recyclerView_movie_list);
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 5);
        SessionManager sessionManager = new SessionManager(browse);
        sessionManager.setFavourite(101, 1);
        sessionManager.setFavourite(103, 1);

        FavouritesActivity activity = Robolectric.setupActivity(FavouritesActivity.class);
        RecyclerView favourites = activity.findViewById(R.id.recyclerView_movie_list);
        assertEquals(View.GONE, activity.findViewById(R.id.textView_message).getVisibility());
        // Rows come back as 101 then 103, matching the order in which they were marked.
        assertEquals(Arrays.asList("Night Harbor", "Iron Meadow"), itemTexts(favourites, R.id.textView_title));
        assertEquals(Arrays.asList("2019", "2015"), itemTexts(favourites, R.id.textView_year));

        bindItem(favourites, 1).itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MovieDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(103L, started.getLongExtra("movie_id", -1));
        assertEquals("Iron Meadow", started.getStringExtra("movie_title"));

        // Clearing all both empties the stored favourites and closes the screen.
        shadowOf(activity).clickMenuItem(R.id.menu_clear_all);
        assertTrue(activity.isFinishing());
        assertTrue(sessionManager.getFavorites().isEmpty());
    }

    @Test
    public void withoutFavouritesTheScreenShowsItsMessageAndUpAndBackCloseIt() {
        FavouritesActivity activity = Robolectric.setupActivity(FavouritesActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textView_message).getVisibility());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recyclerView_movie_list)).getAdapter().getItemCount());
        // The home item closes the screen, and so does Back on a second instance.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());

        FavouritesActivity again = Robolectric.setupActivity(FavouritesActivity.class);
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }
}
