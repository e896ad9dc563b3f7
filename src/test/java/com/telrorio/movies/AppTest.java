/*
 * Base class for the Robolectric tests. Before each test it starts the local ApiServer if needed,
 * points the app at that server, and clears the database singleton. Its static helpers then drive
 * screens: waitUntil pumps the main looper until a reply has been applied, openMovie launches the
 * detail screen, and itemTexts and bindItem read list rows by binding them directly.
 */
package com.telrorio.movies;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrorio.movies.activities.MovieDetailActivity;
import com.telrorio.movies.stubs.ApiServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs each test against the stand-in API server of stubs/, with a fresh database.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static ApiServer server;

    @Before
    public void pointAppAtServer() throws Exception {
        // The server is kept in a static field, so it is created once and reused by every test in
        // the run.
        if (server == null) {
            server = new ApiServer(0);
        }
        // Set before every test, which also undoes a test that pointed the host elsewhere.
        System.setProperty("movies.api.host", server.getBaseUrl());
        // Clears the static instance field of DatabaseHelper through reflection, so the next
        // database use builds a new helper instead of reusing one from an earlier test.
        java.lang.reflect.Field helper = Class.forName("com.telrorio.movies.database.DatabaseHelper").getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    /** Runs the main looper, where replies are delivered, until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Replies are posted to the main looper, so each round runs any pending tasks and then
        // sleeps; 400 rounds of 10 ms give a reply about four seconds before the final assert
        // fails the test.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Opens the detail screen of a movie as the app does, and waits for its reply. */
    public static MovieDetailActivity openMovie(long movieId, String movieTitle) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovieDetailActivity.class)
                .putExtra("movie_id", movieId).putExtra("movie_title", movieTitle);
        MovieDetailActivity activity = Robolectric.buildActivity(MovieDetailActivity.class, intent).setup().get();
        waitUntil(() -> activity.findViewById(R.id.progressBar_loading).getVisibility() == View.GONE);
        return activity;
    }

    /** The text that each item of the list shows in the view of the given id. */
    public static List<String> itemTexts(RecyclerView list, int viewId) {
        List<String> texts = new ArrayList<>();
        // A null adapter yields an empty list rather than an exception, so this can be polled
        // before the screen has any data.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) bindItem(list, i).itemView.findViewById(viewId)).getText().toString());
        }
        return texts;
    }

    @SuppressWarnings("unchecked")
    public static RecyclerView.ViewHolder bindItem(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // Builds and binds a fresh holder for the position instead of reading laid-out children,
        // so every row can be read or clicked whether or not it is on screen.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }
}
