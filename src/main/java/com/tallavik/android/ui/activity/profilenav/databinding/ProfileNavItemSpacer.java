/*
 * Blank spacer row with no title, icon or listener, whose height is written into the bound
 * holder's root view.
 */
package com.tallavik.android.ui.activity.profilenav.databinding;

import android.content.Context;
import android.view.ViewGroup;

public class ProfileNavItemSpacer extends ProfileNavItem
{
	public static final int DEFAULT_HEIGHT = 1;
	/**
	 * Holds a pixel size once setHeightRes runs; the initial 1 is used as is.
	 */
	private int heightRes = DEFAULT_HEIGHT;
	
	public ProfileNavItemSpacer(Context context)
	{
		super(context, 0, 0, null);
	}
	
	public ProfileNavItemSpacer(Context context, int heightRes)
	{
		super(context, 0, 0, null);
		setHeightRes(heightRes);
	}
	
	public ProfileNavItemSpacer(Context context, int heightRes, int id)
	{
		super(context, 0, 0, null, id);
		setHeightRes(heightRes);
	}
	
	/**
	 * Writes the stored height into the root view's existing layout params and sets them again so
	 * the layout updates.
	 */
	public void setUi()
	{
		if (viewHolder != null)
		{
			ViewGroup.LayoutParams params = viewHolder.getRootView().getLayoutParams();
			params.height = heightRes;
			
			viewHolder.getRootView().setLayoutParams(params);
		}
	}

	public int getHeightRes() {
		return heightRes;
	}

	/**
	 * Takes a dimension resource id, resolves it through mContext and truncates it to int, so 8.5
	 * px becomes 8; mContext must be non-null here.
	 */
	public void setHeightRes(int heightRes) {		
		this.heightRes = (int)mContext.getResources().getDimension(heightRes);
		
		if (viewHolder != null)
		{
			setUi();
		}
	}
	
}
