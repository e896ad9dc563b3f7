/*
 * Binds each torrent of one movie to a row of the downloads list. Both buttons hand their work to
 * the SearchListener given at construction, so this adapter only chooses which call and which
 * values to pass. The list of torrents is used as given; its size is the row count.
 */
package com.telrorio.movies.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrorio.movies.R;
import com.telrorio.movies.listeners.SearchListener;
import com.telrorio.movies.network.MovieListResponse;

import java.util.List;

/**
 * One row per torrent of a movie, showing its quality. Download passes the .torrent's URL to
 * onSearchWithFilters(movieTitle, quality, url); Magnet passes the torrent's magnet URI to
 * onSearch.
 */
public class DownloadsAdapter extends RecyclerView.Adapter<DownloadsAdapter.DownloadViewHolder> {

    private final Context context;
    private final String movieTitle;
    private final List<MovieListResponse.Torrent> torrents;
    private final SearchListener searchListener;

    public DownloadsAdapter(Context context, String movieTitle, List<MovieListResponse.Torrent> torrents, long year, SearchListener searchListener) {
        this.context = context;
        this.movieTitle = movieTitle;
        this.torrents = torrents;
        this.searchListener = searchListener;
    }

    @Override
    public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DownloadViewHolder(LayoutInflater.from(context).inflate(R.layout.item_download, parent, false));
    }

    @Override
    public void onBindViewHolder(DownloadViewHolder holder, int position) {
        // The torrent is captured fresh on each bind, and the new listeners replace the old ones,
        // so a recycled holder's buttons always act on the row now shown.
        final MovieListResponse.Torrent torrent = torrents.get(position);
        holder.qualityText.setText(torrent.getQuality());
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the title given to the constructor, not one read from the torrent; every
                // row of one adapter sends the same title with its own quality and URL.
                searchListener.onSearchWithFilters(movieTitle, torrent.getQuality(), torrent.getUrl());
            }
        });
        holder.magnetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The magnet URI is the fixed prefix plus the torrent's hash exactly as returned,
                // so hash H gives magnet:?xt=urn:btih:H; no display name or tracker is added.
                searchListener.onSearch("magnet:?xt=urn:btih:" + torrent.getHash());
            }
        });
    }

    @Override
    public int getItemCount() {
        return torrents.size();
    }

    /**
     * Looks up the three views once when the row is inflated, so binding only sets text and
     * listeners.
     */
    static class DownloadViewHolder extends RecyclerView.ViewHolder {
        final TextView qualityText;
        final View downloadButton;
        final View magnetButton;

        DownloadViewHolder(View itemView) {
            super(itemView);
            qualityText = itemView.findViewById(R.id.textView_quality);
            downloadButton = itemView.findViewById(R.id.button_download);
            magnetButton = itemView.findViewById(R.id.button_magnet);
        }
    }
}
