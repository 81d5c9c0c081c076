/*
 * Holds the data for one row of a profile navigation list: an optional title, an optional icon, a
 * click listener, an id and an elevation. Every constructor goes through init, which decides title
 * and icon visibility only from whether each value is null. The resource-id constructors resolve
 * strings and drawables through the Context first, and pass nulls when the Context is null. Once
 * an adapter assigns viewHolder, the title, icon and elevation setters both store the value and
 * push it to that holder; while viewHolder is null they only store it.
 */
package com.tallavik.android.ui.activity.profilenav.databinding;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.view.View;

import com.tallavik.android.ui.activity.profilenav.ProfileNavAdapter;

public class ProfileNavItem
{
	private static final String TAG = ProfileNavItem.class.getSimpleName();
	/**
	 * Id used by constructors without an id argument; mItemId keeps it until an id constructor or
	 * setId replaces it.
	 */
	public static final int DEFAULT_ID = -1;
	public int mItemId = DEFAULT_ID;
	public boolean isTitleVisible = false;
	public boolean isIconVisible = false;
	public boolean isIconRound = false;
	protected Context mContext;
	private Drawable iconDrawable = null;
	private SpannableString title;	
	protected View.OnClickListener mListener;	
	/**
	 * Assigned from outside; the setters below forward changes only while this is non-null.
	 */
	public ProfileNavAdapter.ProfileNavViewHolder viewHolder;
	/**
	 * Stays -1 until setElevation is called, since no constructor sets it.
	 */
	private float elevation = -1;

	/**
	 * A title id of 0 becomes an empty string, which is still non-null, so isTitleVisible ends up
	 * true; only a null Context leaves both title and icon hidden.
	 */
	public ProfileNavItem(Context context, int title, int icon, View.OnClickListener listener)
	{
		if (context != null)
		{
			mContext = context;
			init(SpannableString.valueOf((title == 0 ? "" : context.getString(title))), (icon != 0 ? context.getResources().getDrawable(icon) : null), listener, false);
		}
		else
		{
			init(null, null, listener, false);
		}

	}

	public ProfileNavItem(Context context, int title, int icon, View.OnClickListener listener, int id)
	{
		// Assigned before init, which never touches mItemId.
		mItemId = id;
		if (context != null)
		{
			mContext = context;
			init(SpannableString.valueOf((title == 0 ? "" : context.getString(title))), (icon != 0 ? context.getResources().getDrawable(icon) : null), listener, false);
		}
		else
		{
			init(null, null, listener, false);
		}

	}

	public ProfileNavItem(Context context, int title, int icon, View.OnClickListener listener, boolean round)
	{
		if (context != null)
		{
			mContext = context;
			init(SpannableString.valueOf((title == 0 ? "" : context.getString(title))), (icon != 0 ? context.getResources().getDrawable(icon) : null), listener, round);
		}
		else
		{
			init(null, null, listener, round);
		}

	}

	public ProfileNavItem(Context context, int title, int icon, View.OnClickListener listener, boolean round, int id)
	{
		mItemId = id;
		if (context != null)
		{
			mContext = context;
			init(SpannableString.valueOf((title == 0 ? "" : context.getString(title))), (icon != 0 ? context.getResources().getDrawable(icon) : null), listener, round);
		}
		else
		{
			init(null, null, listener, round);
		}

	}

	public ProfileNavItem(SpannableString title, Drawable icon, View.OnClickListener listener)
	{
		init(title, icon, listener, false);
	}

	public ProfileNavItem(SpannableString title, Drawable icon, View.OnClickListener listener, int id)
	{
		mItemId = id;
		init(title, icon, listener, false);
	}

	public ProfileNavItem(SpannableString title, Drawable icon, View.OnClickListener listener, boolean round)
	{
		init(title, icon, listener, round);
	}

	public ProfileNavItem(SpannableString title, Drawable icon, View.OnClickListener listener, boolean round, int id)
	{
		mItemId = id;
		init(title, icon, listener, round);
	}

	public View.OnClickListener getListener() {
		return mListener;
	}

	public int getId()
	{
		return mItemId;
	}

	public void setId(int id)
	{
		mItemId = id;
	}
	
	/**
	 * The title is copied into a new SpannableString, so spans added later to the caller's object
	 * are not seen here; the icon is kept by reference.
	 */
	private void init(SpannableString title, Drawable icon, View.OnClickListener listener, boolean round)
	{		
		if (title != null)
		{
			this.title = new SpannableString(title);

			isTitleVisible = true;
		}
		else
		{
			isTitleVisible = false;
		}

		if (icon != null)
		{
			this.iconDrawable = icon;

			isIconVisible = true;
		}
		else
		{
			isIconVisible = false;
		}

		mListener = listener;

		isIconRound = round;
	}

	public SpannableString getTitle() {
        return title;
    }

	/**
	 * Stores the title as given, without copying it and without changing isTitleVisible, then
	 * pushes it to the bound holder.
	 */
	public void setTitle(SpannableString title)
	{
		this.title = title;

		if (viewHolder != null)
		{
			viewHolder.setTitle(title);
		}
	}
	
	public float getElevation()
	{
		return elevation;
	}
	
	public void setElevation(float elevation)
	{
		this.elevation = elevation;
		
		if (viewHolder != null)
		{
			viewHolder.setElevation(elevation);
		}
	}

	public Drawable getIconDrawable() {
		return iconDrawable;
	}

	public void setIconDrawable(Drawable iconDrawable) {
		this.iconDrawable = iconDrawable;

		if (viewHolder != null)
		{
			viewHolder.setIcon(iconDrawable);
		}
	}

}
