/*
 * Gives every RecyclerView item the same fixed pixel gap, with no position-based exceptions.
 */
package com.dalnevo.reader.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表项之间的竖直间距；grid 为 true 时（网格列表）单元格右侧也留出间距
 */
public class VerticalSpaceDecoration extends RecyclerView.ItemDecoration {

    private final int space;
    private final boolean grid;

    public VerticalSpaceDecoration(int space) {
        this(space, false);
    }

    public VerticalSpaceDecoration(int space, boolean grid) {
        this.space = space;
        this.grid = grid;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Applied to every item, the last included, so a gap also follows the final row; in grid
        // mode even the rightmost cell gets one.
        outRect.bottom = space;
        if (grid) {
            outRect.right = space;
        }
    }
}
