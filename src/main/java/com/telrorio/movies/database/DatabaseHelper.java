/*
 * Creates and opens the SQLite file that stores movies, their genres and their torrents, through
 * one shared helper returned by getInstance. The schema is created once at version 1, with genres
 * and torrents kept in their own tables keyed by movie_id.
 */
package com.telrorio.movies.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DatabaseHelper extends SQLiteOpenHelper {

    private static DatabaseHelper instance;

    private Context context;

    private DatabaseHelper(Context context) {
        super(context, "movies_app.db", null, 1);
        this.context = context;
    }

    /**
     * Synchronized so that concurrent first calls build only one helper. It keeps the application
     * context, so the shared instance does not hold an activity.
     */
    static synchronized DatabaseHelper getInstance(Context context) {
        if(instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE movie(movie_id REAL PRIMARY KEY, url VARCHAR(1000), imdb_code VARCHAR(50), title VARCHAR(1000), title_english VARCHAR(1000), title_long VARCHAR(1000), slug VARCHAR(1000), year REAL, rating REAL, runtime REAL, summary VARCHAR(1000), description_full VARCHAR(1000), synopsis VARCHAR(1000), yt_trailer_code VARCHAR(100), language VARCHAR(100), mpa_rating VARCHAR(50), state VARCHAR(50), date_uploaded DATETIME, date_uploaded_unix REAL, large_cover_image VARCHAR(1000), background_image_original VARCHAR(1000), download_count REAL, like_count REAL, description_intro VARCHAR(1000), is_favourite INTEGER);");
        // Composite keys reject a second row for the same movie and genre, or for the same movie,
        // url, hash and quality.
        db.execSQL("CREATE TABLE movie_genre_mapping(movie_id REAL, genre VARCHAR(50), PRIMARY KEY (movie_id, genre));");
        db.execSQL("CREATE TABLE torrent(movie_id REAL, url VARCHAR(1000), hash VARCHAR(1000), quality VARCHAR(10), seeds REAL, peers REAL, size REAL, size_bytes REAL, date_uploaded DATETIME, date_uploaded_unix REAL, PRIMARY KEY (movie_id, url, hash, quality));");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * SQLiteOpenHelper's default throws when the stored version is higher than 1; this override
     * lets the file open instead.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Downgrades are accepted without changes.
    }
}
