/*
 * Reads and writes movie records in the SQLite database held by DatabaseHelper, converting rows to
 * and from MovieListResponse.Movie and Torrent objects. Each public method opens the shared
 * writable database through openDatabase, does its query or write, and calls closeDatabase in a
 * finally block. The private genre and torrent readers follow the same pattern for the rows
 * getMovie attaches. Failures are logged at debug level and swallowed, so callers see an empty
 * list, an empty Movie or an unchanged table instead of an exception.
 */
package com.telrorio.movies.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telrorio.movies.network.MovieListResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * This class will be used to control and manage Favorites from database.
 */
public class SessionManager {

    /**
     * Shared helper from DatabaseHelper.getInstance, so every SessionManager uses the same
     * database file.
     */
    private DatabaseHelper dbHelper;

    /**
     * Connection shared by all methods of this instance; openDatabase reuses it while it is open,
     * and closeDatabase closes it after each operation.
     */
    private SQLiteDatabase database;

    private final String tag = this.getClass().getSimpleName();

    /**
     * Holds no connection yet; the first operation opens one through openDatabase.
     */
    public SessionManager(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
    }

    /**
     * Returns the stored torrents of one movie, filling only quality, hash and url. An unknown id
     * or any error gives an empty list.
     */
    private List<MovieListResponse.Torrent> getTorrents(final long movieId) {
        List<MovieListResponse.Torrent> torrents = new ArrayList<>();
        Cursor cursor = null;
        String sqlQuery = "SELECT * FROM torrent WHERE movie_id = " + movieId + ";";
        try {
            openDatabase();
            cursor = database.rawQuery(sqlQuery, null);
            // An empty result skips the loop, and the cursor is then closed in finally.
            if(cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                for(int movieIdx = 0; movieIdx < cursor.getCount(); movieIdx++) {
                    cursor.moveToPosition(movieIdx);

                    //Retrieving Torrent data from DB.
                    MovieListResponse.Torrent torrent = new MovieListResponse
                            .Torrent();
                    torrent.setQuality(cursor.getString(cursor.getColumnIndex("quality")));
                    torrent.setHash(cursor.getString(cursor.getColumnIndex("hash")));
                    torrent.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                    torrents.add(torrent);
                }
                // Closed here on success; the isClosed check in finally keeps it from being closed
                // twice.
                cursor.close();
            }
        } catch (Exception e) {
            Log.d(tag, e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            closeDatabase();
        }
        return torrents;
    }

    /**
     * Returns the genre names stored for one movie, in the order the query yields them. The list
     * is empty when none are stored or the read fails.
     */
    private List<String> getGenres(final long movieId) {
        List<String> genres = new ArrayList<>();
        Cursor cursor = null;
        String sqlQuery = "SELECT * FROM movie_genre_mapping WHERE movie_id = " + movieId + ";";
        try {
            openDatabase();
            cursor = database.rawQuery(sqlQuery, null);
            if(cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                for(int movieIdx = 0; movieIdx < cursor.getCount(); movieIdx++) {
                    // moveToPosition selects the row by index on each pass, so the earlier
                    // moveToFirst does not change which rows are read.
                    cursor.moveToPosition(movieIdx);

                    //Retrieving Genre text data from DB.
                    genres.add(cursor.getString(cursor.getColumnIndex("genre")));
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.d(tag, e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            closeDatabase();
        }
        return genres;
    }

    /**
     * Opens a writable {@link SQLiteDatabase} from {@link DatabaseHelper} unless an open
     * instance is already held.
     */
    private synchronized void openDatabase() {
        try {
            // A held connection is reused while open and replaced only once it has been closed.
            if(database != null) {
                if (!database.isOpen()) {
                    database = dbHelper.getWritableDatabase();
                }
            } else {
                database = dbHelper.getWritableDatabase();
            }
        } catch (Exception e) {
            // On failure the field keeps its previous value, so the caller's next database call
            // throws and lands in the caller's own catch block.
            Log.d(tag, e.getMessage());
        }
    }

    /**
     * Method to close the opened {@link SQLiteDatabase} instance.
     * This is used in conjunction with {@link SessionManager#openDatabase()} to close an already
     * open instance to database.
     */
    private synchronized void closeDatabase() {
        try {
            // If openDatabase never obtained a connection, this throws and the catch below only
            // logs it.
            if (database.isOpen()) {
                database.close();
            }
        } catch (Exception e) {
            Log.d(tag, e.getMessage());
        }
    }

    /**
     * Reads a movie with its torrents and genres from the database.
     * @param movieId id of the movie in format "movie_id"
     * @return {@link MovieListResponse.Movie} object, empty if the movie could not be read
     */
    public MovieListResponse.Movie getMovie(final long movieId) {
        Cursor cursor = null;
        MovieListResponse.Movie movie = null;
        // Selects only the columns copied into the Movie below; other stored columns, such as
        // summary, are not read.
        String sqlQuery = "SELECT movie_id, title_english, year, large_cover_image, background_image_original, description_full, yt_trailer_code, rating, language, slug, is_favourite, imdb_code, runtime FROM movie WHERE movie_id = "
                + movieId + ";";
        try {
            openDatabase();
            cursor = database.rawQuery(sqlQuery, null);
            if(cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                long id = cursor.getLong(cursor.getColumnIndex("movie_id"));
                String titleEnglish = cursor.getString(cursor.getColumnIndex("title_english"));
                long year = cursor.getLong(cursor.getColumnIndex("year"));
                String coverImage = cursor.getString(cursor.getColumnIndex("large_cover_image"));
                String backgroundImage = cursor.getString(cursor.getColumnIndex("background_image_original"));
                String descriptionFull = cursor.getString(cursor.getColumnIndex("description_full"));
                String ytTrailerCode = cursor.getString(cursor.getColumnIndex("yt_trailer_code"));
                double rating = cursor.getDouble(cursor.getColumnIndex("rating"));
                String language = cursor.getString(cursor.getColumnIndex("language"));
                long runtime = cursor.getLong(cursor.getColumnIndex("runtime"));
                String slug = cursor.getString(cursor.getColumnIndex("slug"));
                String imdbCode = cursor.getString(cursor.getColumnIndex("imdb_code"));
                // Only a stored 1 marks the movie as favourite (selected); 0 or any other value
                // reads as not favourite.
                boolean isFavourite = cursor.getInt(cursor.getColumnIndex("is_favourite")) == 1;
                movie = new MovieListResponse.Movie();
                movie.setId(id);
                movie.setTitleEnglish(titleEnglish);
                movie.setYear(year);
                movie.setLargeCoverImage(coverImage);
                movie.setBackgroundImageOriginal(backgroundImage);
                movie.setDescriptionFull(descriptionFull);
                movie.setYtTrailerCode(ytTrailerCode);
                movie.setRating(rating);
                movie.setLanguage(language);
                movie.setRuntime(runtime);
                movie.setSlug(slug);
                movie.setImdbCode(imdbCode);
                movie.setSelected(isFavourite);

                // Getting torrent data.
                movie.setTorrents(getTorrents(movieId));

                // Getting Genre Text data.
                movie.setGenres(getGenres(movieId));

                cursor.close();
            }
        } catch (Exception e) {
            Log.d(tag, e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            closeDatabase();
        }
        // Callers never receive null: a missing row or a failure yields a Movie built with the
        // default constructor.
        return movie == null ? new MovieListResponse.Movie() : movie;
    }

    /**
     * Returns the list of movies marked as as favourite. The response does not contain entire
     * data values of a movie entry in
     * database.<br/>It will contain only 4 parameters like,
     * <ul>
     *     <li><strong>{@link long} id</strong> : id of movie in format <i>movie_id</i></li>
     *     <li><strong>{@link String} title_english</strong> : English translated title of the movie
     *     in format <i>title_english</i></li>
     *     <li><strong>{@link long} year</strong> : Release year of the movie in format <i>year</i></li>
     *     <li><strong>{@link String} large_cover_image</strong> : Main cover image for the movie in
     *     format <i>large_cover_image</i></li>
     * </ul>
     * @return {@link List<MovieListResponse.Movie>}
     */
    public List<MovieListResponse.Movie> getFavorites() {
        List<MovieListResponse.Movie> movies = new ArrayList<>();
        Cursor cursor = null;
        // Only rows whose flag is exactly 1 are listed, matching how getMovie reads the flag.
        String sqlQuery = "SELECT movie_id, title_english, year, large_cover_image FROM movie WHERE is_favourite = 1;";
        try {
            openDatabase();
            cursor = database.rawQuery(sqlQuery, null);
            if(cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                for(int movieIdx = 0; movieIdx < cursor.getCount(); movieIdx++) {
                    cursor.moveToPosition(movieIdx);

                    //Retrieving Movie main data from DB.
                    long id = cursor.getLong(cursor.getColumnIndex("movie_id"));
                    String titleEnglish = cursor.getString(cursor.getColumnIndex("title_english"));
                    // The year is read as text and parsed to a long. If parsing throws, the catch
                    // below logs it and the returned list holds only the movies read before that
                    // row.
                    String year = cursor.getString(cursor.getColumnIndex("year"));
                    String imageUrl = cursor.getString(cursor.getColumnIndex("large_cover_image"));

                    // Putting data inside model
                    MovieListResponse.Movie movie = new MovieListResponse.Movie();
                    movie.setId(id);
                    movie.setTitleEnglish(titleEnglish);
                    movie.setYear(Long.parseLong(year));
                    movie.setLargeCoverImage(imageUrl);

                    movies.add(movie);
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.d(tag, e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            closeDatabase();
        }
        return movies;
    }

    /**
     * Method to set or unset favourite flag for given movie.
     * @param movieId unique id of a movie eg. 1, 5, 2335 etc.
     * @param value Specify whether you want to add the movie to favourite or remove.
     */
    public void setFavourite(long movieId, int value) {
        final ContentValues flagValueUpdate = new ContentValues();
        try {
            openDatabase();
            flagValueUpdate.put("is_favourite", value);
            // The value is written as given, while getMovie and getFavorites treat only 1 as
            // favourite. An id with no stored row updates nothing.
            database.update("movie", flagValueUpdate, "movie_id = ?", new String[] {String.valueOf(movieId)});
            flagValueUpdate.clear();
        } catch (Exception e) {
            Log.d(tag, e.getMessage());
        } finally {
            flagValueUpdate.clear();
            closeDatabase();
        }
    }

    /**
     * Stores each movie with its genres and torrents, replacing what was stored for it. A movie
     * already stored keeps its is_favourite flag; a new one is stored as not favourite.
     */
    public void saveMovies(List<MovieListResponse.Movie> movies) {
        try {
            openDatabase();
            database.beginTransaction();
            // A null list throws here; the catch logs it, and because setTransactionSuccessful
            // never runs, endTransaction in finally rolls the transaction back. Any exception
            // part-way through likewise discards the writes of the earlier movies in this call.
            for (MovieListResponse.Movie movie : movies) {
                String[] movieIdArgs = new String[] {String.valueOf(movie.getId())};
                ContentValues movieValues = new ContentValues();
                movieValues.put("movie_id", movie.getId());
                movieValues.put("imdb_code", movie.getImdbCode());
                movieValues.put("title_english", movie.getTitleEnglish());
                movieValues.put("slug", movie.getSlug());
                movieValues.put("year", movie.getYear());
                movieValues.put("rating", movie.getRating());
                movieValues.put("runtime", movie.getRuntime());
                movieValues.put("description_full", movie.getDescriptionFull());
                movieValues.put("yt_trailer_code", movie.getYtTrailerCode());
                movieValues.put("language", movie.getLanguage());
                movieValues.put("large_cover_image", movie.getLargeCoverImage());
                movieValues.put("background_image_original", movie.getBackgroundImageOriginal());
                // The update omits is_favourite, so an existing row's flag is untouched. Only when
                // no row matched is the flag added and the row inserted.
                if (database.update("movie", movieValues, "movie_id = ?", movieIdArgs) == 0) {
                    movieValues.put("is_favourite", 0);
                    database.insert("movie", null, movieValues);
                }
                // A null genre list leaves the stored genres as they are, while a non-null list,
                // even an empty one, replaces them. SQLiteDatabase.insert returns -1 rather than
                // throwing on a duplicate key, so a repeated genre is skipped without ending the
                // transaction.
                if (movie.getGenres() != null) {
                    database.delete("movie_genre_mapping", "movie_id = ?", movieIdArgs);
                    for (String genre : movie.getGenres()) {
                        ContentValues genreValues = new ContentValues();
                        genreValues.put("movie_id", movie.getId());
                        genreValues.put("genre", genre);
                        database.insert("movie_genre_mapping", null, genreValues);
                    }
                }
                // Same replace rule as for genres. Only url, hash and quality are stored, so the
                // other torrent columns stay null.
                if (movie.getTorrents() != null) {
                    database.delete("torrent", "movie_id = ?", movieIdArgs);
                    for (MovieListResponse.Torrent torrent : movie.getTorrents()) {
                        ContentValues torrentValues = new ContentValues();
                        torrentValues.put("movie_id", movie.getId());
                        torrentValues.put("url", torrent.getUrl());
                        torrentValues.put("hash", torrent.getHash());
                        torrentValues.put("quality", torrent.getQuality());
                        database.insert("torrent", null, torrentValues);
                    }
                }
            }
            // Reached only when the loop finished without an exception; without this mark,
            // endTransaction rolls back.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d(tag, e.getMessage());
        } finally {
            // Checks inTransaction because beginTransaction may not have run if opening the
            // database or beginning the transaction failed.
            if (database != null && database.inTransaction()) {
                database.endTransaction();
            }
            closeDatabase();
        }
    }

    /**
     * Sets is_favourite to 0 on every stored movie, since a null where clause matches all rows;
     * the movies themselves are kept.
     */
    public void clearFavourites() {
        final ContentValues flagValueUpdate = new ContentValues();
        try {
            openDatabase();
            flagValueUpdate.put("is_favourite", 0);
            database.update("movie", flagValueUpdate, null, null);
            flagValueUpdate.clear();
        } catch (Exception e) {
            Log.d(tag, e.getMessage());
        } finally {
            flagValueUpdate.clear();
            closeDatabase();
        }
    }
}
