/*
 * Row with no Context, title or icon: init receives nulls, so only the listener and optional id
 * are kept.
 */
package com.tallavik.android.ui.activity.profilenav.databinding;

import android.view.View;

public class ProfileNavItemRazerIdWebsite extends ProfileNavItem
{

	public ProfileNavItemRazerIdWebsite(View.OnClickListener listener)
	{
		super(null, 0, 0, listener);
	}
	
	public ProfileNavItemRazerIdWebsite(View.OnClickListener listener, int id)
	{
		super(null, 0, 0, listener, id);
	}

}
