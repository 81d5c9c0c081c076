/*
 * Row variant that forwards each constructor unchanged to the matching ProfileNavItem constructor
 * and adds no state or behavior, so it differs from the base class only by its type.
 */
package com.tallavik.android.ui.activity.profilenav.databinding;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.view.View;

public class ProfileNavItemLeftIcon extends ProfileNavItem
{
	/**
	 * Resource ids are resolved through the Context, and a null Context hides both title and icon.
	 * Leaving out round gives false, and leaving out id keeps DEFAULT_ID.
	 */
	public ProfileNavItemLeftIcon(final Context context, final int title, final int icon, final View.OnClickListener listener)
	{
		super(context, title, icon, listener);
	}
	
	public ProfileNavItemLeftIcon(final Context context, final int title, final int icon, final View.OnClickListener listener, final boolean round)
	{
		super(context, title, icon, listener, round);
	}
	
	public ProfileNavItemLeftIcon(final Context context, final int title, final int icon, final View.OnClickListener listener, final int id)
	{
		super(context, title, icon, listener, id);
	}
	
	public ProfileNavItemLeftIcon(final Context context, final int title, final int icon, final View.OnClickListener listener, final boolean round, final int id)
	{
		super(context, title, icon, listener, round, id);
	}
	
	/**
	 * Drawable forms skip resource lookup and need no Context; a null title or icon hides that
	 * part of the row.
	 */
	public ProfileNavItemLeftIcon(final SpannableString title, final Drawable icon, final View.OnClickListener listener)
	{
		super(title, icon, listener);
	}
	
	public ProfileNavItemLeftIcon(final SpannableString title, final Drawable icon, final View.OnClickListener listener, final boolean round)
	{
		super(title, icon, listener, round);
	}
	
	public ProfileNavItemLeftIcon(final SpannableString title, final Drawable icon, final View.OnClickListener listener, final int id)
	{
		super(title, icon, listener, id);
	}
	
	public ProfileNavItemLeftIcon(final SpannableString title, final Drawable icon, final View.OnClickListener listener, final boolean round, final int id)
	{
		super(title, icon, listener, round, id);
	}
}
