/*
 * Shows one movie's details. The movie is chosen by a link's query string or by intent extras,
 * then fetched from the movie details API; if the request fails, the copy stored in SessionManager
 * is shown instead. showMovie fills the views, sets movieId and isFavourite, and wires the share,
 * trailer, subtitle and IMDb actions; the options menu uses those two fields to toggle the stored
 * favourite flag. As the SearchListener, it opens magnet links in an installed torrent client, or
 * downloads .torrent URLs into the public Download folder with TorrentDownloadTask once storage
 * permission is granted. onPause closes the shared download streams and cancels the task.
 */
package com.telrorio.movies.activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.android.volley.VolleyError;
import com.telrorio.movies.R;
import com.telrorio.movies.adapters.DownloadsAdapter;
import com.telrorio.movies.database.SessionManager;
import com.telrorio.movies.interfaces.RequestParams;
import com.telrorio.movies.listeners.SearchListener;
import com.telrorio.movies.models.QueryParam;
import com.telrorio.movies.network.ApiClient;
import com.telrorio.movies.network.MovieListResponse;
import com.telrorio.movies.network.ResponseListener;
import com.telrorio.movies.utils.AppUtils;
import com.telrorio.movies.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every view field is bound once in onCreate and is filled later, on the main thread, by showMovie
 * after the details request finishes or fails.
 */
public class MovieDetailActivity extends AppCompatActivity implements SearchListener {
    ProgressBar loadingProgress;
    ImageView movieImage, playButton,backgroundImage;
    TextView genresText, yearText, ratingText, summaryText, synopsisLabel, runningTimeText, languageText;
    Button subtitlesButton, imdbButton;
    RecyclerView downloadsList;
    SessionManager movieDatabase;

    /**
     * Stays 0 until showMovie runs, and onOptionsItemSelected ignores the favourites item while it
     * is 0, so the item does nothing before a movie is shown.
     */
    private long movieId;
    /**
     * Copied from the shown movie's selected flag; onPrepareOptionsMenu reads it to choose the
     * favourites item's title and icon.
     */
    private boolean isFavourite;
    AdView adView;

    /**
     * Shared by TorrentDownloadTask, which opens both streams, and onPause, which closes them to
     * stop a running download; as static fields they are shared across every instance of this
     * activity.
     */
    private static InputStream downloadInputStream;
    private static OutputStream downloadOutputStream;

    TorrentDownloadTask downloadTask;

    /**
     * Every entry must be granted before a download starts; the whole array is requested together
     * with permissionRequestCode.
     */
    private String[] storagePermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * onRequestPermissionsResult matches this code to pick its message; a result with any other
     * code keeps the generic "Something went wrong" text.
     */
    private int permissionRequestCode = 131;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_movie_detail);

        setSupportActionBar(findViewById(R.id.toolbar));

        this.loadingProgress = findViewById(R.id.progressBar_loading);
        this.movieImage = findViewById(R.id.imageView_movie_image);
        this.playButton = findViewById(R.id.imageView_play);
        this.backgroundImage = findViewById(R.id.imageView_background);
        this.genresText = findViewById(R.id.textView_genres);
        this.ratingText = findViewById(R.id.textView_rating);
        this.yearText = findViewById(R.id.textView_year);
        this.summaryText = findViewById(R.id.textView_summary);
        this.synopsisLabel = findViewById(R.id.textView_label_synopsis);
        this.runningTimeText = findViewById(R.id.textView_running_time);
        this.languageText = findViewById(R.id.textView_language);
        this.subtitlesButton = findViewById(R.id.button_get_subtitles);
        this.imdbButton = findViewById(R.id.button_view_more_on_imdb);

        this.downloadsList = findViewById(R.id.recyclerView_downloads);
        downloadsList.setHasFixedSize(true);
        downloadsList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        downloadsList.addItemDecoration(new DividerItemDecoration(MovieDetailActivity.this, DividerItemDecoration.VERTICAL));

        movieDatabase = new SessionManager(this);

        // A data URI takes precedence over extras, and a missing intent, id or title finishes the
        // activity without loading anything.
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getData() != null) {
                // Opened from a movie link: id and title come from the query string
                if (StringUtils.isNotEmpty(intent.getDataString())) {
                    // getQueryParameter decodes values, so a link ending in
                    // "?id=123&title=The%20Matrix" gives the id "123" and the title "The Matrix".
                    String movieIDFromUri = Uri.parse(intent.getDataString()).getQueryParameter("id");
                    String movieTitleFromUri = Uri.parse(intent.getDataString()).getQueryParameter("title");
                    if (StringUtils.isNotEmpty(movieIDFromUri) && StringUtils.isNotEmpty(movieTitleFromUri)) {
                        ActionBar actionBar = getSupportActionBar();
                        if (actionBar != null) {
                            actionBar.setDisplayHomeAsUpEnabled(true);
                            actionBar.setTitle(movieTitleFromUri);

                            VectorDrawableCompat drawable = VectorDrawableCompat.create(this.getResources(), R.drawable.ic_arrow_back_white_24dp, null);
                            if (drawable != null) {
                                actionBar.setHomeAsUpIndicator(DrawableCompat.wrap(drawable));
                            }
                        }
                        loadMovieDetails(movieIDFromUri);
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            } else if (intent.getExtras() != null && StringUtils.isNotEmpty(intent.getExtras().getString("movie_title"))
                    && intent.getExtras().getLong("movie_id", -1) != -1) {
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setTitle(intent.getExtras().getString("movie_title"));
                    VectorDrawableCompat drawable = VectorDrawableCompat.create(this.getResources(), R.drawable.ic_arrow_back_white_24dp, null);
                    if (drawable != null) {
                        actionBar.setHomeAsUpIndicator(DrawableCompat.wrap(drawable));
                    }
                }
                // The long id becomes a string, so both routes call loadMovieDetails with the same
                // argument type.
                loadMovieDetails(String.valueOf(intent.getExtras().getLong("movie_id")));
            } else {
                finish();
            }
        } else {
            finish();
        }

        // The banner ad is requested after the intent is handled, whichever route was taken.
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Called from both the network success path and the error fallback; the click listeners set up
     * here capture this movie, so later taps act on the movie shown most recently.
     */
    private void showMovie(final MovieListResponse.Movie movie) {
        this.movieId = movie.getId();

        // Any exception from the background drawable is caught and ignored, so a failure here does
        // not stop the rest of the screen from filling.
        try {
            // View.setBackground exists only from API 16 (JELLY_BEAN); older versions must use
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                movieImage.setBackground(getResources().getDrawable(R.drawable.rounded_corners));
            } else {
                movieImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_corners));
            }
        } catch (Exception e) {
        }

        try {
            // The cover uses one image both as the placeholder while loading and as the error
            // image.
            Glide.with(this)
                    .load(movie.getLargeCoverImage())
                    .centerCrop()
                    .error(R.drawable.ic_image_not_available).placeholder(R.drawable.ic_image_not_available)
                    .into(movieImage);
        } catch (Exception e) {
        }

        try {
            // thumbnail(0.2f) shows a 20%-size version first; fallback keeps the area black when
            // the URL is null, while error shows the not-available image for a failed load.
            Glide.with(this)
                    .load(movie.getBackgroundImageOriginal())
                    .centerCrop()
                    .placeholder(R.color.black)
                    .error(R.drawable.ic_image_not_available)
                    .fallback(R.color.black)
                    .thumbnail(0.2f)
                    .into(backgroundImage);
        } catch (Exception e) {
        }

        // Genres are joined with "/", e.g. ["Action", "Drama"] gives "Action/Drama"; a null or
        // empty list gives "NA".
        StringBuilder genresString = new StringBuilder();
        if (movie.getGenres() == null || movie.getGenres().size() == 0) {
            genresString.append("NA");
        } else {
            for (int i = 0; i < movie.getGenres().size(); i++) {
                genresString.append(movie.getGenres().get(i));
                if (i != movie.getGenres().size() - 1) {
                    genresString.append("/");
                }
            }
        }
        genresText.setText(genresString.toString());

        ratingText.setText(String.valueOf(movie.getRating()));

        VectorDrawableCompat starDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_star_white_24dp, null);
        if (starDrawable != null) {
            Drawable starOverlayDrawable = DrawableCompat.wrap(starDrawable);
            ratingText.setCompoundDrawablesWithIntrinsicBounds(starOverlayDrawable, null, null, null);
        }
        yearText.setText(String.valueOf(movie.getYear()));
        this.findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareMovie(movie);
            }
        });
        synopsisLabel.setText("Synopsis");
        summaryText.setText(movie.getDescriptionFull());
        this.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playTrailer(movie.getYtTrailerCode());
            }
        });
        this.languageText.setText(movie.getLanguage());

        // A runtime of 0 is treated as unknown and shown as "NA" rather than "0 mins".
        if (movie.getRuntime() == 0) {
            runningTimeText.setText("Running time: NA");
        } else {
            runningTimeText.setText("Running time: " + movie.getRuntime() + " mins");
        }

        // The adapter is set only when there are torrents; otherwise the list keeps whatever
        // adapter it had, which is none on the first show.
        if (!(movie.getTorrents() == null || movie.getTorrents().size() == 0)) {
            // The activity itself is passed last; it implements SearchListener, whose two methods
            // handle magnet URIs and torrent URLs.
            DownloadsAdapter downloadsAdapter = new DownloadsAdapter(MovieDetailActivity.this, movie.getTitleEnglish(), movie.getTorrents(), movie.getYear(), this);
            downloadsList.setAdapter(downloadsAdapter);
        }

        // Asks for the options menu to be prepared again, so the favourites item can reflect this
        // movie's stored flag.
        invalidateOptionsMenu();
        isFavourite = movie.isSelected();
        subtitlesButton.setVisibility(View.VISIBLE);
        imdbButton.setVisibility(View.VISIBLE);
        // Both buttons become visible once a movie is shown, but they are enabled only when there
        // is an IMDb code, because both links are built from it.
        if (StringUtils.isNotEmpty(movie.getImdbCode())) {
            subtitlesButton.setEnabled(true);
            imdbButton.setEnabled(true);
            subtitlesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent subtitlesIntent = new Intent(Intent.ACTION_VIEW,
                            android.net.Uri.parse("https://www.yifysubtitles.com/movie-imdb/" + movie.getImdbCode()));
                    // resolveActivity returns null when no installed app handles the VIEW intent,
                    // so a toast is shown instead of calling startActivity.
                    if (subtitlesIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(subtitlesIntent);
                    } else {
                        Toast.makeText(MovieDetailActivity.this, "No app found to perform the action.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            imdbButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent imdbIntent = new Intent(Intent.ACTION_VIEW,
                            android.net.Uri.parse("https://www.imdb.com/title/" + movie.getImdbCode() + "/"));
                    if (imdbIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(imdbIntent);
                    } else {
                        Toast.makeText(MovieDetailActivity.this, "No app found to perform the action.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            subtitlesButton.setEnabled(false);
            imdbButton.setEnabled(false);
        }
    }

    /**
     * Builds a plain-text message from a greeting line, the English title with the year in
     * parentheses, and a link, then lets the user pick the target app from a chooser.
     */
    private void shareMovie(MovieListResponse.Movie movie) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");

        StringBuilder shareMovieBody = new StringBuilder();
        shareMovieBody.append("Hey! Checkout this awesome movie I found.");
        shareMovieBody.append("\n");
        shareMovieBody.append(movie.getTitleEnglish());
        if (StringUtils.isNotEmpty(String.valueOf(movie.getYear()))) {
            shareMovieBody.append(" (");
            shareMovieBody.append(movie.getYear());
            shareMovieBody.append(")");
        }
        shareMovieBody.append("\n");

        try {
            // This link carries the same "id" and "title" query parameters that onCreate reads
            // from intent data, so a shared link can reopen this screen. The title is
            // percent-encoded, e.g. "The Matrix" becomes "The%20Matrix". A missing slug becomes
            // "NA". If the URI cannot be built, the text is shared without a link.
            java.net.URL url = new URI("https://yts.mx/movie/" + StringUtils.defaultIfEmpty(movie.getSlug(), "NA") +
                    "?id=" + String.valueOf(movie.getId()) + "&title=" +
                    Uri.encode(movie.getTitleEnglish())).toURL();
            shareMovieBody.append(url.toString());
        } catch (URISyntaxException | MalformedURLException e) {
            e.printStackTrace();
        }

        share.putExtra(Intent.EXTRA_TEXT, shareMovieBody.toString());

        Intent shareIntent = Intent.createChooser(share, "Share via");
        startActivity(shareIntent);
    }

    /**
     * Shows the progress bar until either callback hides it. The request asks for cast and images
     * as well as the movie, and the query parameters are appended to the details endpoint URL.
     */
    private void loadMovieDetails(final String movieId) {
        this.loadingProgress.setVisibility(View.VISIBLE);

        List<QueryParam> queryParams = new ArrayList<>();
        queryParams.add(new QueryParam(RequestParams.ParamType.MOVIE_ID, movieId));
        queryParams.add(new QueryParam(RequestParams.ParamType.WITH_CAST, String.valueOf(true)));
        queryParams.add(new QueryParam(RequestParams.ParamType.WITH_IMAGES, String.valueOf(true)));

        String fetchMovieDetailsUrl = AppUtils.appendQueryParams("https://yts.mx/api/v2/movie_details.json", queryParams);

        ApiClient.INSTANCE.fetch(fetchMovieDetailsUrl, new ResponseListener<MovieListResponse>() {

            // Falls back to the locally stored movie when the request fails
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingProgress.setVisibility(View.GONE);
                // Offline fallback: the movie is looked up in local storage by the same id string
                // that was sent to the API.
                MovieListResponse.Movie movie = movieDatabase.getMovie(Long.parseLong(movieId));
                showMovie(movie);
            }

            @Override
            public void onResponse(MovieListResponse response) {
                loadingProgress.setVisibility(View.GONE);
                // A response without a movie only hides the progress bar, leaving the screen
                // unfilled.
                if (response != null && response.getData() != null && response.getData().getMovie() != null) {
                    // The fresh movie is saved first; the selected flag is then read back from
                    // storage and copied onto it, so the favourite state shown comes from local
                    // storage and not from the response.
                    movieDatabase.saveMovies(Collections.singletonList(response.getData().getMovie()));
                    response.getData().getMovie().setSelected(movieDatabase.getMovie(response.getData().getMovie().getId()).isSelected());
                    showMovie(response.getData().getMovie());
                }
            }

        }, MovieListResponse.class);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_movie_detail_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu != null) {
            MenuItem favouritesItem = menu.findItem(R.id.menu_mark_as_favourites);
            if (favouritesItem != null) {
                if (isFavourite) {
                    favouritesItem.setTitle(R.string.remove_from_favourites);
                    favouritesItem.setIcon(R.drawable.ic_favorite_white_24dp);
                } else {
                    favouritesItem.setTitle(R.string.mark_as_favourite);
                    favouritesItem.setIcon(R.drawable.ic_favorite_border_white_24dp);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The Up arrow behaves like Back, which finishes this activity.
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.menu_mark_as_favourites && this.movieId != 0) {
            if (item.getTitle().toString().equalsIgnoreCase(getString(R.string.mark_as_favourite))) {
                movieDatabase.setFavourite(movieId, 1);
                Toast.makeText(this, "Added to Favourites", Toast.LENGTH_SHORT).show();
                item.setTitle(R.string.remove_from_favourites);
                item.setIcon(R.drawable.ic_favorite_white_24dp);
            } else {
                movieDatabase.setFavourite(movieId, 0);
                Toast.makeText(this, "Removed from Favourites", Toast.LENGTH_SHORT).show();
                item.setTitle(R.string.mark_as_favourite);
                item.setIcon(R.drawable.ic_favorite_border_white_24dp);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, so the
     * exception means false.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager packageManager = getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The market scheme is opened by an installed store app; when no app handles it, the same
     * package page is opened on the web instead.
     */
    private void openInPlayStore(String packageName) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Returns true only when every entry in storagePermissions is granted; a single missing grant
     * makes it false.
     */
    private boolean hasStoragePermission() {
        boolean hasPermission = true;
        for (String permission : storagePermissions) {
            if (checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;
            }
        }
        return hasPermission;
    }

    @Override
    public void onSearch(String magnetUri) {
        // The magnet URI is opened only when the torrent client package is installed.
        // Otherwise its store page is opened instead.
        if (isAppInstalled("com.utorrent.client")) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(magnetUri)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            openInPlayStore("com.utorrent.client");
        }
    }

    @Override
    public void onSearchWithFilters(String movieTitle, String quality, String torrentURL) {
        // Without the permission, the download is not queued: only the permission request is made,
        // and the user must tap the download again after granting it.
        if (hasStoragePermission()) {
            downloadTask = new TorrentDownloadTask();
            Toast.makeText(this, "Downloading...", Toast.LENGTH_SHORT).show();
            // The argument order must be title, quality, URL, because doInBackground reads
            // params[0], params[1] and params[2] in that order.
            downloadTask.execute(movieTitle, quality, torrentURL);
        } else {
            ActivityCompat.requestPermissions(this, storagePermissions, permissionRequestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        String resultMsg = "Something went wrong. Try again.";

        if (requestCode == this.permissionRequestCode) {
            // Only the first result is checked, since storagePermissions holds one permission; an
            // empty result array, which happens when the request is interrupted, counts as denied.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                resultMsg = "Permission required!";
            } else {
                resultMsg = "Enjoy Downloading Torrents.";
            }
        }

        Toast.makeText(this, resultMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Tries the YouTube app scheme first and falls back to the web watch page when no app handles
     * it; an empty or null code does nothing.
     */
    public void playTrailer(String trailerCode) {
        if (StringUtils.isNotEmpty(trailerCode)) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    android.net.Uri.parse("vnd.youtube:" + trailerCode));
            Intent webIntent = new Intent(Intent.ACTION_VIEW,
                    android.net.Uri.parse("http://www.youtube.com/watch?v=" + trailerCode));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                startActivity(webIntent);
            }
        }
    }

    @Override
    protected void onPause() {
        // Closing the shared streams and cancelling the task stops an active download when the
        // screen is left. The task also checks isCancelled between chunks.
        try {
            if (downloadInputStream != null) {
                downloadInputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (downloadOutputStream != null) {
                downloadOutputStream.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        if (downloadTask != null && !downloadTask.isCancelled()) {
            downloadTask.cancel(true);
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back finishes the activity directly instead of relying on the default back handling.
        finish();
    }

    /**
     * Downloads a .torrent file into the public Download folder.
     * Parameters: movie title, quality, torrent URL.
     */
    private class TorrentDownloadTask extends AsyncTask<String, Object, String> {
        /**
         * Looked up once when the task is constructed on the main thread; the snackbar is attached
         * to it after the download.
         */
        CoordinatorLayout rootLayout;

        public TorrentDownloadTask() {
            this.rootLayout = findViewById(R.id.coordinatorLayout_parent);
        }

        /**
         * Strips any query string and takes the text after the last dot, cut at "%" or "/" and
         * lower-cased, e.g. "/files/Movie.TORRENT?x=1" gives "torrent"; a string with no dot at
         * all gives null.
         */
        private String getFileExtension(String url) {
            if (url.contains("?")) url = url.substring(0, url.indexOf("?"));
            if (url.lastIndexOf(".") == -1) return null;
            else {
                String ext = url.substring(url.lastIndexOf(".") + 1);
                if (ext.contains("%")) ext = ext.substring(0, ext.indexOf("%"));
                if (ext.contains("/")) ext = ext.substring(0, ext.indexOf("/"));
                return ext.toLowerCase();
            }
        }

        /**
         * Downloads params[2] into "<external storage>/Download/<title> <quality>.torrent" and
         * returns that path, or null on a non-200 response, a directory that could not be created,
         * a rejected name, cancellation or any exception.
         */
        protected String doInBackground(String... params) {
            HttpURLConnection connection = null;
            String destinationFile = null;
            try {
                URL url = new URL(params[2]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }

                downloadInputStream = connection.getInputStream();
                // The Download folder is created with mkdirs when missing; if that fails, nothing
                // is written and null is returned.
                File downloadDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Download");
                boolean successCreatingFile;
                if (!downloadDirectory.exists()) {
                    successCreatingFile = downloadDirectory.mkdirs();
                } else {
                    successCreatingFile = true;
                }
                if (successCreatingFile) {
                    // The file name joins title and quality with a space, e.g. "Inception" and
                    // "1080p" give "Inception 1080p.torrent".
                    File targetFile = new File(downloadDirectory, params[0] + " " + params[1] + ".torrent");
                    // Compares canonical paths so that a title such as "../x", which would resolve
                    // outside the Download folder, is refused before any file is opened.
                    if (!targetFile.getCanonicalPath().startsWith(downloadDirectory.getCanonicalPath() + File.separator)) {
                        return null;
                    }
                    downloadOutputStream = new FileOutputStream(targetFile);
                    byte data[] = new byte[4096];
                    int count;
                    // Copies in 4096-byte chunks and checks for cancellation before each write, so
                    // a cancelled task stops within one chunk and returns null.
                    while ((count = downloadInputStream.read(data)) != -1) {
                        if (isCancelled()) {
                            downloadInputStream.close();
                            return null;
                        }

                        downloadOutputStream.write(data, 0, count);
                    }
                    // Set only after the whole stream has been copied, so a partial or failed
                    // download returns null.
                    destinationFile = targetFile.getPath();
                }
            } catch (Exception e) {
            } finally {
                // Runs on every exit path, including the early returns, closing both shared
                // streams and disconnecting the connection.
                try {
                    if (downloadOutputStream != null)
                        downloadOutputStream.close();
                    if (downloadInputStream != null)
                        downloadInputStream.close();
                } catch (IOException ignored) {

                }
                if (connection != null)
                    connection.disconnect();
            }
            return destinationFile;
        }

        /**
         * Shows nothing for a null or empty path, or when the root layout was not found. The OPEN
         * action shares the file through a FileProvider content URI with authority
         * "<package>.fileprovider", a MIME type guessed from the file extension, and read
         * permission granted to the receiving app.
         */
        protected void showDownloadSnackbar(final String result) {
            if (StringUtils.isNotEmpty(result) && rootLayout != null) {
                Snackbar.make(rootLayout, "Torrent Downloaded", Snackbar.LENGTH_LONG)
                        .setAction("OPEN", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    MimeTypeMap mime = MimeTypeMap.getSingleton();
                                    Intent openIntent = new Intent(Intent.ACTION_VIEW);
                                    String type = mime.getMimeTypeFromExtension(getFileExtension(result));
                                    openIntent.setDataAndType(FileProvider.getUriForFile(MovieDetailActivity.this,
                                            getPackageName() + ".fileprovider", new File(result)), type);
                                    openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    try {
                                        startActivity(openIntent);
                                    } catch (ActivityNotFoundException ex) {
                                        ex.printStackTrace();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).show();
            }
        }

        /**
         * Runs on the main thread after doInBackground returns; a cancelled task goes to
         * onCancelled instead, so it shows no snackbar.
         */
        @Override
        protected void onPostExecute(String result) {
            showDownloadSnackbar(result);
        }
    }
}
