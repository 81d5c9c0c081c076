/*
 * Header row that always passes no icon (resource 0 or null), so isIconVisible is false and the
 * icon is not round; the title, listener and optional id go to ProfileNavItem unchanged.
 */
package com.tallavik.android.ui.activity.profilenav.databinding;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;

public class ProfileNavItemHeader extends ProfileNavItem
{
	private static final String TAG = ProfileNavItemHeader.class.getSimpleName();
	
	public ProfileNavItemHeader(Context context, int title, View.OnClickListener listener)
	{
		super(context, title, 0, listener);
	}	

	public ProfileNavItemHeader(Context context, int title, View.OnClickListener listener, int id)
	{
		super(context, title, 0, listener, id);
	}

	public ProfileNavItemHeader(SpannableString title, View.OnClickListener listener)
	{
		super(title, null, listener);
	}

	public ProfileNavItemHeader(SpannableString title, View.OnClickListener listener, int id)
	{
		super(title, null, listener, id);
	}
}
