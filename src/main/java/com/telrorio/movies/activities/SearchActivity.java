/*
 * Lets the user type a movie query, sends it as a query-term parameter to a remote movie list
 * endpoint through ApiClient, and shows the returned movies in a grid. onCreate must run first: it
 * binds every view field and creates the SessionManager that search() uses to store non-empty
 * results before showing them. A search starts from the keyboard's search action or the search
 * menu item. Tapping a result opens MovieDetailActivity, and back or the up arrow returns to
 * BrowseActivity.
 */
package com.telrorio.movies.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.android.volley.VolleyError;
import com.telrorio.movies.R;
import com.telrorio.movies.adapters.MovieListAdapter;
import com.telrorio.movies.database.SessionManager;
import com.telrorio.movies.listeners.MovieClickListener;
import com.telrorio.movies.interfaces.RequestParams;
import com.telrorio.movies.models.QueryParam;
import com.telrorio.movies.network.ApiClient;
import com.telrorio.movies.network.MovieListResponse;
import com.telrorio.movies.network.ResponseListener;
import com.telrorio.movies.utils.AppUtils;
import com.telrorio.movies.utils.AutoFitGridLayoutManager;
import com.telrorio.movies.utils.ItemSpacingDecoration;
import com.telrorio.movies.utils.StringUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends AppCompatActivity implements MovieClickListener {
    /**
     * Set in onCreate; search() writes each non-empty result list through it, and nothing else in
     * this activity uses it.
     */
    SessionManager movieDao;
    /**
     * Bound in onCreate, like every view field below, so none may be used before setContentView
     * has run.
     */
    EditText searchInput;
    ImageButton clearButton;
    ProgressBar progressBar;
    TextView messageView;
    RecyclerView recyclerView;
    AdView adView;

    /**
     * Replaces the adapter on each call rather than updating it, so a new search discards the
     * previous grid. Null or empty input still installs an adapter over an empty list, which
     * clears earlier results. Otherwise the message counts the movies, e.g. 3 movies give "3
     * result(s) found."
     */
    private void showResults(List<MovieListResponse.Movie> movies) {
        if (movies == null || movies.size() == 0) {
            messageView.setText("No result(s) found.");
            recyclerView.setAdapter(new MovieListAdapter(this, new ArrayList<MovieListResponse.Movie>(), this));
        } else {
            messageView.setText(String.valueOf(movies.size()) + " result(s) found.");
            recyclerView.setAdapter(new MovieListAdapter(this, movies, this));
        }
    }

    /**
     * Does nothing when StringUtils reports the box as empty. Otherwise it logs an analytics
     * event, hides the keyboard, builds the request URL with the text as the query-term parameter,
     * and shows the progress bar until either callback hides it.
     */
    private void search() {

        if (StringUtils.isNotEmpty(searchInput.getText().toString())) {

            Bundle eventBundle = new Bundle();
            // Spaces become underscores for the analytics value only, e.g. "star wars" is logged
            // as "star_wars"; the request below uses the text unchanged.
            eventBundle.putString("QUERY_TERM", searchInput.getText().toString().replace(" ", "_"));
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
            analytics.logEvent("MOVIE_SEARCH", eventBundle);

            AppUtils.hideKeyboard(this);

            List<QueryParam> params = new ArrayList<>();
            params.add(new QueryParam(RequestParams.ParamType.QUERY_TERM, searchInput.getText().toString()));
            String url = AppUtils.appendQueryParams("https://yts.mx/api/v2/list_movies.json", params);

            progressBar.setVisibility(View.VISIBLE);
            ApiClient.INSTANCE.fetch(url, new ResponseListener<MovieListResponse>() {
                @Override
                public void onResponse(MovieListResponse response) {
                    progressBar.setVisibility(View.GONE);
                    // A null response only hides the progress bar; the message and grid keep what
                    // the previous search left.
                    if (response != null) {
                        if (response.getData() == null || response.getData().getMovies() == null || response.getData().getMovies().size() == 0) {
                            showResults(null);
                        } else {
                            // Results are stored before they are shown, and entries already in the
                            // database keep their favourite flag.
                            movieDao.saveMovies(response.getData().getMovies());
                            showResults(response.getData().getMovies());
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    progressBar.setVisibility(View.GONE);
                    // Any network or parse error is shown the same way as an empty result.
                    showResults(null);
                }
            }, MovieListResponse.class);
        }
    }

    @Override
    public void onMovieClick(long movieId, String movieTitle) {

        Bundle eventBundle = new Bundle();
        // Spaces in the title become underscores in the logged value, as in search(); the intent
        // still carries the original title.
        eventBundle.putString("MOVIE_TITLE", movieTitle.replace(" ", "_"));
        FirebaseAnalytics.getInstance(this).logEvent("MOVIE_CLICKED", eventBundle);

        Intent movieDetailActivity = new Intent(this, MovieDetailActivity.class);
        movieDetailActivity.putExtra("movie_id", movieId);
        movieDetailActivity.putExtra("movie_title", movieTitle);
        startActivity(movieDetailActivity);
    }

    /**
     * Back always opens BrowseActivity and finishes this one, rather than returning to whatever
     * screen started the search.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, BrowseActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            VectorDrawableCompat icon = VectorDrawableCompat.create(getResources(), R.drawable.ic_arrow_back_white_24dp, null);
            if (icon != null) {
                actionBar.setHomeAsUpIndicator(DrawableCompat.wrap(icon));
            }
        }

        movieDao = new SessionManager(this);
        searchInput = findViewById(R.id.editText_search);
        clearButton = findViewById(R.id.imageButton_clear);
        progressBar = findViewById(R.id.progressBar_loading);
        messageView = findViewById(R.id.textView_message);
        recyclerView = findViewById(R.id.recyclerView_movie_list);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new AutoFitGridLayoutManager(this, 500));
        // The spacing is 10 dp converted to pixels for this screen's density.
        recyclerView.addItemDecoration(new ItemSpacingDecoration(2, AppUtils.dpToPx(this, 10), true));

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; returning false for other actions
                // lets the widget apply its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown only while the box holds text, so clearing the box
                // through the button below also hides the button again.
                if (s.length() >= 1) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires afterTextChanged above, which hides this button; the
                // results already shown stay in place.
                searchInput.setText("");
            }
        });

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the browse screen's menu, whose search item runs search() in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_browse_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_search:
                search();
                break;
            // The toolbar's up arrow, enabled in onCreate, takes the same path as the back button.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                // Do nothing
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
