/*
 * Holds a row's title, subtext, elevation and ID, and mirrors each setter onto the bound holder.
 * The adapter assigns viewHolder when the row is bound; until then setters only store the value,
 * and the next bind applies it.
 */
package com.tallavik.android.ui.activity.account.databinding;

import android.content.Context;
import android.text.SpannableString;

import com.tallavik.android.ui.activity.account.AccountAdapter;

public class AccountItem {
    /**
     * Set by the holder's setData and null before the first bind.
     */
    public AccountAdapter.AccountViewHolder viewHolder;
    public String mainText = null;
    private SpannableString subText = null;
    /**
     * -1 means unset; the holder applies elevation only when it is above -1.
     */
    private float elevation = -1;
    /**
     * Marks an item with no explicit ID; the adapter lets many items share only this value.
     */
    public static final int DEFAULT_ID = -1;
    private int mItemId;
    protected Context mContext;

    public AccountItem(Context context, String mainText, SpannableString subText) {
        this(context, mainText, subText, DEFAULT_ID);
    }

    public AccountItem(Context context, String mainText, SpannableString subText, int itemId) {
        mContext = context;
        init(mainText, subText, itemId);
    }

    public AccountItem(Context context, int mainText, int subText) {
        this(context, mainText, subText, DEFAULT_ID);
    }

    /**
     * Resource ID 0 means no text: the title becomes an empty string and the subtext an empty
     * SpannableString, which the holder hides.
     */
    public AccountItem(Context context, int mainText, int subText, int itemId) {
        this(context,
                mainText == 0 ? "" : context.getString(mainText),
                subText == 0 ? SpannableString.valueOf("") : SpannableString.valueOf(context.getString(subText)),
                itemId);
    }

    private void init(String mainText, SpannableString subText, int itemId) {
        this.mainText = mainText;
        this.subText = subText;
        this.mItemId = itemId;
    }

    public int getId() {
        return mItemId;
    }

    public float getElevation() {
        return elevation;
    }

    /**
     * Stores the value first so a later rebind shows it, then updates the bound row if there is
     * one.
     */
    public void setElevation(float elevation) {
        this.elevation = elevation;
        if (viewHolder != null)
            viewHolder.setElevation(elevation);
    }

    public SpannableString getSubText() {
        return subText;
    }

    public void setSubText(SpannableString text) {
        subText = text;
        if (viewHolder != null)
            viewHolder.setSubTitle(text);
    }

    public String getTitle() {
        return mainText;
    }

    public void setTitle(String text) {
        mainText = text;
        if (viewHolder != null)
            viewHolder.setTitle(text);
    }
}
