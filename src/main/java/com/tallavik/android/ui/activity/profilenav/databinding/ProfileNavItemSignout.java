/*
 * Row with null Context and zero resources, so only its listener and id are kept.
 */
package com.tallavik.android.ui.activity.profilenav.databinding;

import android.view.View;

public class ProfileNavItemSignout extends ProfileNavItem
{
	public ProfileNavItemSignout(View.OnClickListener listener)
	{
		super(null, 0, 0, listener);
	}
	
	public ProfileNavItemSignout(View.OnClickListener listener, int id)
	{
		super(null, 0, 0, listener, id);
	}
}
