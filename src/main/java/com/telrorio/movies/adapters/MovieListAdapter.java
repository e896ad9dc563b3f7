/*
 * Fills the movie grid used by the browse, search and favourites screens from a list of movies.
 * Each bind sets the title and year, starts an asynchronous cover load, and attaches a click that
 * reports the movie to the MovieClickListener given at construction. The list is used as given;
 * its size is the item count.
 */
package com.telrorio.movies.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.telrorio.movies.R;
import com.telrorio.movies.listeners.MovieClickListener;
import com.telrorio.movies.network.MovieListResponse;

import java.util.List;

/**
 * Grid items of movies: cover, title and year. Tapping an item calls onMovieClick with the movie's
 * id and title.
 */
public class MovieListAdapter extends RecyclerView.Adapter<MovieListAdapter.MovieViewHolder> {

    private final Context context;
    private final List<MovieListResponse.Movie> movies;
    private final MovieClickListener movieClickListener;

    public MovieListAdapter(Context context, List<MovieListResponse.Movie> movies, MovieClickListener movieClickListener) {
        this.context = context;
        this.movies = movies;
        this.movieClickListener = movieClickListener;
    }

    @Override
    public MovieViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MovieViewHolder(LayoutInflater.from(context).inflate(R.layout.item_movie, parent, false));
    }

    @Override
    public void onBindViewHolder(MovieViewHolder holder, int position) {
        final MovieListResponse.Movie movie = movies.get(position);
        holder.titleText.setText(movie.getTitleEnglish());
        // The year is a number, so it is turned into text first, e.g. 2019 becomes "2019"; passing
        // the raw int to setText would be read as a string resource id.
        holder.yearText.setText(String.valueOf(movie.getYear()));
        // The same drawable serves while loading and on failure, so a missing or broken cover URL
        // still leaves a sized image in the cell.
        Glide.with(context)
                .load(movie.getLargeCoverImage())
                .centerCrop()
                .placeholder(R.drawable.ic_image_not_available)
                .error(R.drawable.ic_image_not_available)
                .into(holder.coverImage);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the English title, the same text shown in the cell; the browse test sees
                // item 1 report id 102 with title Night Garden.
                movieClickListener.onMovieClick(movie.getId(), movie.getTitleEnglish());
            }
        });
    }

    @Override
    public int getItemCount() {
        return movies.size();
    }

    static class MovieViewHolder extends RecyclerView.ViewHolder {
        final ImageView coverImage;
        final TextView titleText;
        final TextView yearText;

        MovieViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.imageView_cover);
            titleText = itemView.findViewById(R.id.textView_title);
            yearText = itemView.findViewById(R.id.textView_year);
        }
    }
}
