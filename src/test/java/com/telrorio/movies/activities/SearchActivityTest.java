/*
 * Checks the search screen: submitting from the keyboard or the menu, the result count message,
 * the analytics event and item taps, a term containing a space or an ampersand, the empty and
 * no-match cases, the clear button, and how Up and Back leave the screen.
 */
package com.telrorio.movies.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrorio.movies.AppTest;
import com.telrorio.movies.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

public class SearchActivityTest extends AppTest {

    @Test
    public void searchListsTheMatchingMovies() throws Exception {
        SearchActivity activity = Robolectric.setupActivity(SearchActivity.class);
        EditText searchInput = activity.findViewById(R.id.editText_search);
        searchInput.setText("night");
        // Submitting from the keyboard's search action must work the same as the menu item used in
        // the other tests.
        searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        TextView message = activity.findViewById(R.id.textView_message);
        waitUntil(() -> message.getText().toString().equals("2 result(s) found."));
        assertEquals(Arrays.asList("Night Harbor", "Night Garden"),
                itemTexts(activity.findViewById(R.id.recyclerView_movie_list), R.id.textView_title));
        // The event records the term exactly as typed.
        assertEquals("MOVIE_SEARCH Bundle[{QUERY_TERM=night}]", ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg);

        bindItem(activity.findViewById(R.id.recyclerView_movie_list), 0).itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MovieDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(101L, started.getLongExtra("movie_id", -1));
        assertEquals("Night Harbor", started.getStringExtra("movie_title"));
    }

    @Test
    public void aTermWithASpaceOrAnAmpersandIsSentWhole() throws Exception {
        SearchActivity activity = Robolectric.setupActivity(SearchActivity.class);
        EditText searchInput = activity.findViewById(R.id.editText_search);
        TextView message = activity.findViewById(R.id.textView_message);
        searchInput.setText("paper lanterns");
        // The space must reach the server inside one term; one match means the whole phrase was
        // searched.
        shadowOf(activity).clickMenuItem(R.id.menu_search);
        waitUntil(() -> message.getText().toString().equals("1 result(s) found."));

        searchInput.setText("paper&lanterns");
        shadowOf(activity).clickMenuItem(R.id.menu_search);
        // The ampersand is part of the term, so it must be sent as one value rather than splitting
        // the query; no movie matches it.
        waitUntil(() -> message.getText().toString().equals("No result(s) found."));
    }

    @Test
    public void anEmptyFieldSendsNothing() throws Exception {
        SearchActivity activity = Robolectric.setupActivity(SearchActivity.class);
        shadowOf(activity).clickMenuItem(R.id.menu_search);
        // Nothing should be sent, so there is no condition to poll; the pause and one idle give
        // any stray reply time to land before the checks.
        Thread.sleep(200);
        shadowOf(activity.getMainLooper()).idle();

        assertEquals("", ((TextView) activity.findViewById(R.id.textView_message)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar_loading).getVisibility());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").isEmpty());
    }

    @Test
    public void aTermThatMatchesNothingSaysSo() throws Exception {
        SearchActivity activity = Robolectric.setupActivity(SearchActivity.class);
        ((EditText) activity.findViewById(R.id.editText_search)).setText("zebra");
        shadowOf(activity).clickMenuItem(R.id.menu_search);

        TextView message = activity.findViewById(R.id.textView_message);
        waitUntil(() -> message.getText().toString().equals("No result(s) found."));
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recyclerView_movie_list)).getAdapter().getItemCount());
    }

    @Test
    public void theClearButtonShowsOnlyWithText() {
        SearchActivity activity = Robolectric.setupActivity(SearchActivity.class);
        EditText searchInput = activity.findViewById(R.id.editText_search);
        View clearButton = activity.findViewById(R.id.imageButton_clear);
        // Typing shows the clear button, and clearing the text hides it again.
        searchInput.setText("iron");
        assertEquals(View.VISIBLE, clearButton.getVisibility());

        clearButton.performClick();
        assertEquals("", searchInput.getText().toString());
        assertEquals(View.GONE, clearButton.getVisibility());
    }

    @Test
    public void upAndBackReturnToBrowse() {
        // Each pass opens a new screen; Up on the first and Back on the second must both start the
        // browse screen and finish this one.
        for (boolean up : new boolean[] {true, false}) {
            SearchActivity activity = Robolectric.setupActivity(SearchActivity.class);
            if (up) {
                shadowOf(activity).clickMenuItem(android.R.id.home);
            } else {
                activity.onBackPressed();
            }
            assertEquals(BrowseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }
}
