/*
 * A blank row with no text, built with resource IDs 0, whose height the adapter applies when
 * binding through setUi.
 */
package com.tallavik.android.ui.activity.account.databinding;

import android.content.Context;
import android.view.ViewGroup;

public class AccountItemSpacer extends AccountItem {
    /**
     * Holds a height in pixels, not a resource ID: setHeightRes stores the resolved dimension, and
     * the initial 1 is used as one pixel.
     */
    private int heightRes = 1;
    public static final int DEFAULT_HEIGHT = 1;

    public AccountItemSpacer(Context context) {
        super(context, 0, 0);
    }

    public AccountItemSpacer(Context context, int heightRes) {
        super(context, 0, 0);
        setHeightRes(heightRes);
    }

    /**
     * Writes the height into the root's existing layout params; does nothing before the row is
     * bound.
     */
    public void setUi() {
        if (viewHolder != null) {
            ViewGroup.LayoutParams params = viewHolder.getRoot().getLayoutParams();
            params.height = heightRes;
            viewHolder.getRoot().setLayoutParams(params);
        }
    }

    public int getHeightRes() {
        return heightRes;
    }

    public void setHeightRes(int heightRes) {
        // getDimension returns pixels as a float that the cast truncates, so a dimension of 1.5
        // pixels becomes 1.
        this.heightRes = (int) mContext.getResources().getDimension(heightRes);

        if (viewHolder != null)
            setUi();
    }
}
