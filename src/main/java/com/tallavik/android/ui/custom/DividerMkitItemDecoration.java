/*
 * Draws a horizontal divider drawable below each visible RecyclerView child except the last,
 * spanning the width inside the parent's padding. The drawable is loaded once in the constructor
 * and repositioned with setBounds for every divider on each draw pass.
 */
package com.tallavik.android.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tallavik.android.ui.R;

public class DividerMkitItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;

    public DividerMkitItemDecoration(Context context) {
        divider = ContextCompat.getDrawable(context, R.drawable.cux_rv_divider);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        // Stops one short of childCount so no divider is drawn under the last visible child. With
        // 3 children, dividers go below children 0 and 1 only.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider starts at the child's bottom edge plus its bottom margin and is as tall
            // as the drawable's intrinsic height.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }
}
