/*
 * Shows the favourite movies held by SessionManager in a grid and opens a detail screen for a
 * tapped one. onCreate sets up the action bar, the store and the grid layout once. onResume reads
 * the favourites again each time the screen comes to the front and sets a new adapter, so changes
 * made elsewhere appear on return. The clear-all menu item empties the store and closes the
 * screen.
 */
package com.telrorio.movies.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.telrorio.movies.R;
import com.telrorio.movies.adapters.MovieListAdapter;
import com.telrorio.movies.database.SessionManager;
import com.telrorio.movies.listeners.MovieClickListener;
import com.telrorio.movies.network.MovieListResponse;
import com.telrorio.movies.utils.AppUtils;
import com.telrorio.movies.utils.AutoFitGridLayoutManager;
import com.telrorio.movies.utils.ItemSpacingDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Favourites list screen. Clearing all favourites closes the activity.
 * Clicking on an item opens the movie details.
 */
public class FavouritesActivity extends AppCompatActivity implements MovieClickListener {

    /**
     * Created in onCreate, then read in every onResume and used by the clear-all menu action.
     */
    SessionManager favouriteStore;

    RecyclerView movieRecyclerView;
    TextView messageView;

    @Override
    public void onMovieClick(long movieId, String movieTitle) {
        // The id and title go under the "movie_id" and "movie_title" extra keys, which the detail
        // screen must read with the same names.
        Intent intent = new Intent(FavouritesActivity.this, MovieDetailActivity.class);
        intent.putExtra("movie_id", movieId);
        intent.putExtra("movie_title", movieTitle);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // The up arrow in onOptionsItemSelected also calls this, so both ways of leaving just
        // finish the activity.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourites);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.favourites);
            VectorDrawableCompat arrowIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_arrow_back_white_24dp, null);
            if(arrowIcon != null) {
                actionBar.setHomeAsUpIndicator(DrawableCompat.wrap(arrowIcon));
            }
        }

        // onCreate always runs before onResume, so the store exists before the first read of
        // favourites.
        favouriteStore = new SessionManager(this);

        messageView = findViewById(R.id.textView_message);
        movieRecyclerView = findViewById(R.id.recyclerView_movie_list);
        setupRecyclerView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_favourite_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_clear_all: {
                // The store is cleared before finish, so the list is never redrawn with the
                // cleared data.
                favouriteStore.clearFavourites();
                finish();
            }
            break;
        }
        // The super call runs even for handled items, and its result is returned in every case.
        return super.onOptionsItemSelected(item);
    }

    /***
     * Sets up recycler view and necessary item decoration
     */
    private void setupRecyclerView() {
        // Tells RecyclerView that item changes never change its own size.
        movieRecyclerView.setHasFixedSize(true);
        movieRecyclerView.setLayoutManager(new AutoFitGridLayoutManager(this, 500));
        movieRecyclerView.addItemDecoration(new ItemSpacingDecoration(2, AppUtils.dpToPx(this, 10), true));
    }

    @Override
    protected void onResume() {
        List<MovieListResponse.Movie> favMovieRecords = favouriteStore.getFavorites();
        // Both a null and an empty list take the else branch.
        if (favMovieRecords != null && favMovieRecords.size() != 0) {
            messageView.setVisibility(View.GONE);
            MovieListAdapter movieListAdapter = new MovieListAdapter(this, favMovieRecords, this);
            movieRecyclerView.setAdapter(movieListAdapter);
        } else {
            messageView.setVisibility(View.VISIBLE);
            // Setting an empty adapter, instead of keeping the old one, drops rows that were
            // removed from favourites since the last visit.
            MovieListAdapter movieListAdapter = new MovieListAdapter(this, new ArrayList<MovieListResponse.Movie>(), this);
            movieRecyclerView.setAdapter(movieListAdapter);
        }
        super.onResume();
    }
}
