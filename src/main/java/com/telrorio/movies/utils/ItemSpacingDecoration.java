package com.telrorio.movies.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Pads grid items so that every gap between columns has the same total width.
 */
public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    private int spanCount;

    private boolean includeEdge;

    /**
     * @param spanCount    Number of columns
     * @param spacing      Spacing between items in pixels
     * @param includeEdge  Whether the outer edges of the grid get spacing too
     */
    public ItemSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        int position = parent.getChildAdapterPosition(view); // item position
        // The arithmetic assumes items fill the rows in order, left to right.
        int column = position % spanCount; // item column

        if (includeEdge) {
            // With spanCount 2 and spacing 10, column 0 gets left 10 and right 5, and column 1
            // gets left 5 and right 10. Every gap and both edges total 10.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;

            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        } else {
            // With spanCount 2 and spacing 10, column 0 gets right 5 and column 1 gets left 5, and
            // both outer edges get 0.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;

            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }

    }
}
