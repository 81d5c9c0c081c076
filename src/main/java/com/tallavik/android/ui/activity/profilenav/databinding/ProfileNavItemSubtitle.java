/*
 * Row with a title, an optional icon and a subtitle line whose visibility is tracked apart from
 * the title. Each constructor first builds the base row through ProfileNavItem, then calls this
 * class's init to store the subtitle and its visibility flag. The subtitle and visibility setters
 * store the value and forward it to the bound view holder when one is present, so an unbound item
 * can be changed freely before display.
 */
package com.tallavik.android.ui.activity.profilenav.databinding;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.view.View;

public class ProfileNavItemSubtitle extends ProfileNavItem
{
	protected boolean isSubtitleVisible;

	protected SpannableString subtitle;

	/**
	 * Resource-id constructors pass round as true. A subtitle id of 0 yields an empty string that
	 * is still stored, and visibility is true unless a flag is passed.
	 */
	public ProfileNavItemSubtitle(Context context, int title, int icon, int subtitle, View.OnClickListener listener)
	{
		super(context, title, icon, listener, true);
		
		if (context != null)
		{			
			String subtitleTxt = "";
			
			if (subtitle != 0)
			{
				subtitleTxt = context.getString(subtitle);
			}
			
			init(SpannableString.valueOf(subtitleTxt), true);
		}
		else
		{
			init(null, true);
		}
	}

	/**
	 * Same lookup, but with the visibility flag taken before the listener instead of defaulting to
	 * true.
	 */
	public ProfileNavItemSubtitle(Context context, int title, int icon, int subtitle, boolean subtitleVisible, View.OnClickListener listener)
	{
		super(context, title, icon, listener, true);
		
		if (context != null)
		{			
			String subtitleTxt = "";
			
			if (subtitle != 0)
			{
				subtitleTxt = context.getString(subtitle);
			}
			
			init(SpannableString.valueOf(subtitleTxt), subtitleVisible);
		}
		else
		{
			init(null, subtitleVisible);
		}
	}

	public ProfileNavItemSubtitle(Context context, int title, int icon, int subtitle, boolean subtitleVisible, View.OnClickListener listener, int id)
	{
		super(context, title, icon, listener, true, id);
		
		if (context != null)
		{			
			String subtitleTxt = "";
			
			if (subtitle != 0)
			{
				subtitleTxt = context.getString(subtitle);
			}
			
			init(SpannableString.valueOf(subtitleTxt), subtitleVisible);
		}
		else
		{
			init(null, subtitleVisible);
		}
	}

	public ProfileNavItemSubtitle(Context context, int title, int icon, int subtitle, View.OnClickListener listener, int id)
	{
		super(context, title, icon, listener, true, id);
		
		if (context != null)
		{			
			String subtitleTxt = "";
			
			if (subtitle != 0)
			{
				subtitleTxt = context.getString(subtitle);
			}
			
			init(SpannableString.valueOf(subtitleTxt), true);
		}
		else
		{
			init(null, true);
		}
	}

	/**
	 * Same as the flag-before-listener overload, except that this one takes the flag after the
	 * listener and also takes an id.
	 */
	public ProfileNavItemSubtitle(Context context, int title, int icon, int subtitle, View.OnClickListener listener, boolean subtitleVisible, int id)
	{
		super(context, title, icon, listener, true, id);
		
		if (context != null)
		{			
			String subtitleTxt = "";
			
			if (subtitle != 0)
			{
				subtitleTxt = context.getString(subtitle);
			}
			
			init(SpannableString.valueOf(subtitleTxt), subtitleVisible);
		}
		else
		{
			init(null, subtitleVisible);
		}
	}

	/**
	 * Subtitle is always visible and the icon is passed as round.
	 */
	public ProfileNavItemSubtitle(SpannableString title, Drawable icon, SpannableString subtitle, View.OnClickListener listener)
	{
		super(title, icon, listener, true);
		init(subtitle, true);
	}

	public ProfileNavItemSubtitle(SpannableString title, SpannableString subtitle, boolean subtitleVisible, View.OnClickListener listener)
	{
		super(title, null, listener, true);
		init(subtitle, subtitleVisible);
	}

	public ProfileNavItemSubtitle(SpannableString title, SpannableString subtitle, View.OnClickListener listener, int id)
	{
		super(title, null, listener, true, id);
		init(subtitle, true);
	}
	
	/**
	 * The only constructor here that passes round as false, and it takes the icon before the
	 * title.
	 */
	public ProfileNavItemSubtitle(Drawable drawable, SpannableString title, SpannableString subtitle, View.OnClickListener listener, boolean subtitleVisible, int id)
	{
		super(title, drawable, listener, false, id);
		init(subtitle, subtitleVisible);
	}

	public ProfileNavItemSubtitle(SpannableString title, SpannableString subtitle, View.OnClickListener listener, boolean subtitleVisible, int id)
	{
		super(title, null, listener, true, id);
		init(subtitle, subtitleVisible);
	}

	/**
	 * A null subtitle leaves the field unchanged instead of clearing it; a non-null one is kept by
	 * reference, whereas ProfileNavItem copies the title.
	 */
	private void init(SpannableString subtitle, boolean subtitleVisible)
	{
		if (subtitle != null)
		{
			this.subtitle = subtitle;
		}

		isSubtitleVisible  =  subtitleVisible;
	}

	public boolean isSubtitleVisible() {
		return isSubtitleVisible;
	}

	/**
	 * Changes only the flag; the stored subtitle text stays as it is.
	 */
	public void setIsSubtitleVisible(boolean isSubtitleVisible)
	{
		this.isSubtitleVisible = isSubtitleVisible;
		
		if (viewHolder != null)
		{
			viewHolder.setSubTitleVisible(this.isSubtitleVisible);
		}
	}

	public SpannableString getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(SpannableString subtitle)
	{
		this.subtitle = subtitle;
		
		if (viewHolder != null)
		{
			viewHolder.setSubText(subtitle);
		}
	}

}
