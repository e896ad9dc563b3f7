/*
 * Gson model of a YTS JSON reply: ApiClient parses the whole body into MovieListResponse, whose
 * data object has a movies list and a single movie field, both built from Movie with its Torrent
 * entries. Fields are matched to JSON keys by @SerializedName; ApiClient builds a plain Gson,
 * which ignores @Expose. Keys missing from the reply leave object fields null and numeric fields
 * 0.
 */
package com.telrorio.movies.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Root object of each reply; ApiClient.fetch hands it to onResponse only when it is non-null.
 */
public class MovieListResponse {

    /**
     * Null when the reply has no data key; the fragment checks this before reading movies.
     */
    @Expose
    @SerializedName("data")
    private MovieData data;

    public MovieData getData() {
        return data;
    }

    public class MovieData {

        /**
         * Filled from list_movies replies; the fragment treats null and empty alike and shows an
         * empty grid.
         */
        @Expose
        @SerializedName("movies")
        private List<Movie> movies;

        /**
         * Single-movie key; stays null when the reply carries only a list.
         */
        @Expose
        @SerializedName("movie")
        private Movie movie;

        /**
         * Returns the stored list itself, so changes made by callers affect this response.
         */
        public List<Movie> getMovies() {
            return movies;
        }

        public Movie getMovie() {
            return movie;
        }
    }

    /**
     * One movie entry; entries from a list reply are shown in the grid and passed to
     * SessionManager.saveMovies.
     */
    public static class Movie {

        /**
         * Primitive, so a missing id parses as 0.
         */
        @Expose
        @SerializedName("id")
        private long id;

        @Expose
        @SerializedName("imdb_code")
        private String imdbCode;

        @Expose
        @SerializedName("title_english")
        private String titleEnglish;

        @Expose
        @SerializedName("slug")
        private String slug;

        /**
         * Year, rating and runtime are primitives; absent keys leave 0, not null.
         */
        @Expose
        @SerializedName("year")
        private long year;

        @Expose
        @SerializedName("rating")
        private double rating;

        @Expose
        @SerializedName("runtime")
        private long runtime;

        @Expose
        @SerializedName("description_full")
        private String descriptionFull;

        @Expose
        @SerializedName("yt_trailer_code")
        private String ytTrailerCode;

        @Expose
        @SerializedName("language")
        private String language;

        @Expose
        @SerializedName("background_image_original")
        private String backgroundImageOriginal;

        @Expose
        @SerializedName("large_cover_image")
        private String largeCoverImage;

        /**
         * The null initialisers are overwritten only when the reply carries the key, so callers
         * must null-check these lists.
         */
        @Expose
        @SerializedName("genres")
        private List<String> genres = null;

        @Expose
        @SerializedName("torrents")
        private List<Torrent> torrents = null;

        @Expose
        @SerializedName("cast")
        private List<Object> cast = null;

        private boolean selected;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getImdbCode() {
            return imdbCode;
        }

        public void setImdbCode(String imdbCode) {
            this.imdbCode = imdbCode;
        }

        public String getTitleEnglish() {
            return titleEnglish;
        }

        public void setTitleEnglish(String titleEnglish) {
            this.titleEnglish = titleEnglish;
        }

        public String getSlug() {
            return slug;
        }

        public void setSlug(String slug) {
            this.slug = slug;
        }

        public long getYear() {
            return year;
        }

        public void setYear(long year) {
            this.year = year;
        }

        public double getRating() {
            return rating;
        }

        public void setRating(double rating) {
            this.rating = rating;
        }

        public long getRuntime() {
            return runtime;
        }

        public void setRuntime(long runtime) {
            this.runtime = runtime;
        }

        public String getDescriptionFull() {
            return descriptionFull;
        }

        public void setDescriptionFull(String descriptionFull) {
            this.descriptionFull = descriptionFull;
        }

        public String getYtTrailerCode() {
            return ytTrailerCode;
        }

        public void setYtTrailerCode(String ytTrailerCode) {
            this.ytTrailerCode = ytTrailerCode;
        }

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public String getBackgroundImageOriginal() {
            return backgroundImageOriginal;
        }

        public void setBackgroundImageOriginal(String backgroundImageOriginal) {
            this.backgroundImageOriginal = backgroundImageOriginal;
        }

        public String getLargeCoverImage() {
            return largeCoverImage;
        }

        public void setLargeCoverImage(String largeCoverImage) {
            this.largeCoverImage = largeCoverImage;
        }

        public List<String> getGenres() {
            return genres;
        }

        public void setGenres(List<String> genres) {
            this.genres = genres;
        }

        public List<Torrent> getTorrents() {
            return torrents;
        }

        public void setTorrents(List<Torrent> torrents) {
            this.torrents = torrents;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    /**
     * Torrent entry with url, hash and quality strings, each null when absent from the reply.
     */
    public static class Torrent {

        @Expose
        @SerializedName("url")
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Expose
        @SerializedName("hash")
        private String hash;

        @Expose
        @SerializedName("quality")
        private String quality;

        public String getHash() {
            return hash;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }

        public String getQuality() {
            return quality;
        }

        public void setQuality(String quality) {
            this.quality = quality;
        }
    }
}
