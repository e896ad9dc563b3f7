/*
 * GridLayoutManager that picks its span count from the available width, or height when horizontal,
 * divided by a fixed column width.
 */
package com.telrorio.movies.utils;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AutoFitGridLayoutManager extends GridLayoutManager {

    private int columnWidth;
    private boolean needsLayout = true;

    public AutoFitGridLayoutManager(Context context, int columnWidth) {
        // Starts at one span; the real count is set on first layout.
        super(context, 1);
        setColumnWidth(columnWidth);
    }

    private void setColumnWidth(int newColWidth) {
        // Zero, negative or unchanged widths are ignored.
        if (newColWidth > 0 && newColWidth != columnWidth) {
            columnWidth = newColWidth;
            needsLayout = true;
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (needsLayout && columnWidth > 0) {
            // Span count is the space left after padding divided by the column width
            int totalSpace;
            if (getOrientation() == GridLayoutManager.VERTICAL) {
                totalSpace = getWidth() - getPaddingRight() - getPaddingLeft();
            } else {
                totalSpace = getHeight() - getPaddingTop() - getPaddingBottom();
            }
            // For 1080 px of usable width and 500 px columns, 1080 / 500 gives 2 spans; 400 px
            // gives 0, raised to 1.
            setSpanCount(Math.max(1, totalSpace / columnWidth));
            // Cleared so later layouts reuse the count; a changed width doesn't recompute it.
            needsLayout = false;
        }

        super.onLayoutChildren(recycler, state);
    }
}
