/*
 * Row variant whose constructors each forward unchanged to the matching ProfileNavItem
 * constructor; it adds no fields or methods, so only its type sets it apart from the base class.
 */
package com.tallavik.android.ui.activity.profilenav.databinding;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.view.View;

public class ProfileNavItemRightIcon extends ProfileNavItem
{
	/**
	 * Resource-id forms look up title and icon through the Context; without round the icon is not
	 * round, and without id the row keeps DEFAULT_ID.
	 */
	public ProfileNavItemRightIcon(final Context context, final int title, final int icon, final View.OnClickListener listener)
	{
		super(context, title, icon, listener);
	}

	public ProfileNavItemRightIcon(final Context context, final int title, final int icon, final View.OnClickListener listener, final boolean round)
	{
		super(context, title, icon, listener, round);
	}

	public ProfileNavItemRightIcon(final Context context, final int title, final int icon, final View.OnClickListener listener, final int id)
	{
		super(context, title, icon, listener, id);
	}

	public ProfileNavItemRightIcon(final Context context, final int title, final int icon, final View.OnClickListener listener, final boolean round, final int id)
	{
		super(context, title, icon, listener, round, id);
	}

	/**
	 * Drawable forms use the given objects directly, so no Context is needed; passing null for
	 * either hides it.
	 */
	public ProfileNavItemRightIcon(final SpannableString title, final Drawable icon, final View.OnClickListener listener)
	{
		super(title, icon, listener);
	}

	public ProfileNavItemRightIcon(final SpannableString title, final Drawable icon, final View.OnClickListener listener, final boolean round)
	{
		super(title, icon, listener, round);
	}

	public ProfileNavItemRightIcon(final SpannableString title, final Drawable icon, final View.OnClickListener listener, final int id)
	{
		super(title, icon, listener, id);
	}

	public ProfileNavItemRightIcon(final SpannableString title, final Drawable icon, final View.OnClickListener listener, final boolean round, final int id)
	{
		super(title, icon, listener, round, id);
	}
}
