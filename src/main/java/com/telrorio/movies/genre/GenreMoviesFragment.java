/*
 * Shows a grid of movies for one genre, fetched as JSON from the YTS list_movies endpoint.
 * onCreateView binds the views, sets up the grid, creates the SessionManager and calls loadMovies,
 * and each swipe-to-refresh calls it again. loadMovies builds the URL, shows the progress bar and
 * queues the request through ApiClient. Its callback hides the bar, stores a non-empty result in
 * the session and passes the list to showMovies, which replaces the adapter. The fragment is the
 * adapter's click listener, so a tapped movie logs an analytics event and opens
 * MovieDetailActivity.
 */
package com.telrorio.movies.genre;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.telrorio.movies.R;
import com.telrorio.movies.activities.MovieDetailActivity;
import com.telrorio.movies.adapters.MovieListAdapter;
import com.telrorio.movies.listeners.MovieClickListener;
import com.telrorio.movies.interfaces.RequestParams;
import com.telrorio.movies.database.SessionManager;
import com.telrorio.movies.models.QueryParam;
import com.telrorio.movies.network.ApiClient;
import com.telrorio.movies.network.MovieListResponse;
import com.telrorio.movies.network.ResponseListener;
import com.telrorio.movies.utils.AppUtils;
import com.telrorio.movies.utils.AutoFitGridLayoutManager;
import com.telrorio.movies.utils.ItemSpacingDecoration;
import com.telrorio.movies.utils.StringUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

public class GenreMoviesFragment extends Fragment implements MovieClickListener {

    /**
     * Bound in onCreateView; loadMovies and its callbacks use them, so they must be set before it
     * runs.
     */
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefresh;
    private int page = 0;

    /**
     * Created in onCreateView only while an activity is attached; onResponse writes each non-empty
     * result to it.
     */
    private SessionManager session;


    /**
     * Builds the list_movies URL from the "genre" string of getArguments() and fetches it. A missing or empty
     * genre falls back to Action, and "Popular Downloads" in any letter case gets no genre filter.
     */
    private void loadMovies() {

        String url;

        List<QueryParam> params = new ArrayList<>();
        // The genre value goes through appendQueryParams, which percent-encodes it, so "Film Noir"
        // becomes Film%20Noir in the query.
        if (getArguments() != null && StringUtils.isNotEmpty(getArguments().getString("genre"))) {
            // "Popular Downloads" lists all movies without a genre filter
            if ("Popular Downloads".equalsIgnoreCase(getArguments().getString("genre"))) {
                url = "https://yts.mx/api/v2/list_movies.json";
            } else {
                QueryParam param = new QueryParam(RequestParams.ParamType.GENRE, getArguments().getString("genre"));
                params.add(param);
                url = AppUtils.appendQueryParams("https://yts.mx/api/v2/list_movies.json", params);
            }
        } else {
            QueryParam param = new QueryParam(RequestParams.ParamType.GENRE, "Action");
            params.add(param);
            url = AppUtils.appendQueryParams("https://yts.mx/api/v2/list_movies.json", params);
        }
        // Shown before the request goes out and hidden again in onResponse or onErrorResponse.
        progressBar.setVisibility(View.VISIBLE);

        ApiClient.INSTANCE.fetch(url, new ResponseListener<MovieListResponse>() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // A failed request clears the grid to an empty list rather than keeping earlier
                // results.
                showMovies(null);
            }

            @Override
            public void onResponse(MovieListResponse response) {
                page = 0;
                progressBar.setVisibility(View.GONE);
                // A null response only hides the bar and leaves the current grid as it was.
                if (response != null) {
                    if (response.getData() != null && response.getData().getMovies() != null) {
                        // An empty list clears the grid without calling saveMovies.
                        if (response.getData().getMovies().size() == 0) {
                            showMovies(null);
                        } else {
                            session.saveMovies(response.getData().getMovies());
                            showMovies(response.getData().getMovies());
                        }
                    } else {
                        showMovies(null);
                    }
                }
            }
        }, MovieListResponse.class);
    }

    /**
     * Sets a fresh adapter every time, so earlier results are always replaced. Null or empty input
     * gives an empty list. Does nothing while getActivity() returns null.
     */
    private void showMovies(List<MovieListResponse.Movie> moviesList) {
        if (getActivity() != null) {
            if (moviesList == null || moviesList.size() == 0) {
                recyclerView.setAdapter(new MovieListAdapter(getActivity(), new ArrayList<MovieListResponse.Movie>(), this));
            } else {
                recyclerView.setAdapter(new MovieListAdapter(getActivity(), moviesList, this));
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_genre_wise_movies, container, false);
        progressBar = rootView.findViewById(R.id.progressBar_loading);
        recyclerView = rootView.findViewById(R.id.recyclerView_movie_list);
        swipeRefresh = rootView.findViewById(R.id.swipeRefreshLayout);
        // RecyclerView's own size is taken not to depend on the adapter's contents, so item
        // changes don't re-measure it.
        recyclerView.setHasFixedSize(true);

        if (getActivity() != null) {
            // Columns are 500 px wide; AutoFitGridLayoutManager turns the available width into a
            // span count at first layout.
            recyclerView.setLayoutManager(new AutoFitGridLayoutManager(getActivity(), 500));
            // Two columns and 10 dp of spacing, converted to pixels, with the outer edges spaced
            // too.
            recyclerView.addItemDecoration(new ItemSpacingDecoration(2, AppUtils.dpToPx(getActivity(), 10), true));
        }

        if (getActivity() != null) {
            session = new SessionManager(getActivity());
        }

        // Runs after the views and session are assigned, since the request and its callback use
        // both.
        loadMovies();

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once; the progress bar that loadMovies shows
                // marks the reload instead.
                swipeRefresh.setRefreshing(false);
                loadMovies();
            }
        });


        return rootView;
    }

    @Override
    public void onMovieClick(long movieId, String movieTitle) {

        // Ignored while the fragment is detached, since both the analytics call and the intent
        // need the activity.
        if (getActivity() != null) {

            Bundle bundle = new Bundle();
            // Spaces become underscores for the analytics value, so "The Matrix" is logged as
            // The_Matrix; the intent below keeps the original title.
            bundle.putString("MOVIE_TITLE", movieTitle.replace(" ", "_"));
            FirebaseAnalytics.getInstance(getActivity()).logEvent("MOVIE_CLICKED", bundle);

            Intent movieDetailsIntent = new Intent(getActivity(), MovieDetailActivity.class);
            movieDetailsIntent.putExtra("movie_id", movieId);
            movieDetailsIntent.putExtra("movie_title", movieTitle);
            startActivity(movieDetailsIntent);
        }
    }
}
