/*
 * Wires the launcher screen's controls. The spinner is filled from the genres array and reports
 * picks back to this activity, which swaps in a new movie-list fragment for each genre. The
 * toolbar menu and the favourites button each start another activity.
 */
package com.telrorio.movies.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telrorio.movies.R;
import com.telrorio.movies.genre.GenreMoviesFragment;

/**
 * Launcher screen: the genre picked in the spinner ("Popular Downloads" first) is shown by a
 * GenreMoviesFragment. The toolbar's search item opens SearchActivity, and the favourites button
 * opens FavouritesActivity.
 */
public class BrowseActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        Spinner genreSpinner = findViewById(R.id.spinner_genre);
        genreSpinner.setAdapter(ArrayAdapter.createFromResource(this, R.array.genres, android.R.layout.simple_spinner_dropdown_item));
        genreSpinner.setOnItemSelectedListener(this);

        findViewById(R.id.button_favourites).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(BrowseActivity.this, FavouritesActivity.class));
            }
        });
    }

    /**
     * Android reports the spinner's initial selection as well, so the first genre's fragment
     * appears without any user action. Each pick builds a new fragment whose only argument is the
     * item's text under the key genre. replace drops the earlier fragment, so the container holds
     * one genre list at a time.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Bundle arguments = new Bundle();
        arguments.putString("genre", String.valueOf(parent.getItemAtPosition(position)));
        GenreMoviesFragment fragment = new GenreMoviesFragment();
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout_genre_movies, fragment).commit();
    }

    /**
     * With nothing selected, the fragment last shown stays in place.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_browse_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the search item is acted on here. Every item, the search item included, still goes
        // on to the superclass's handling, whose result is returned.
        if (item.getItemId() == R.id.menu_search) {
            startActivity(new Intent(this, SearchActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }
}
