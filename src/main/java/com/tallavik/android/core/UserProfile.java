/*
 * Holds a user's profile as a list of name/value items plus an avatar bitmap. The list-taking
 * constructor fetches the avatar item's value over HTTP into the bitmap and then removes that item
 * from the list. The no-argument constructor starts with an empty list and no avatar.
 */
package com.tallavik.android.core;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class UserProfile
{


    private List<UserProfileItem> m_profileItems = null;
    private Bitmap m_avatar = null;

    /**
     * Stores the caller's list itself, so the avatar removal in DownloadAvatar also changes the
     * caller's list.
     */
    public UserProfile(List<UserProfileItem> profileItems)
    {
        m_profileItems = profileItems;
        DownloadAvatar();
    }

    public UserProfile()
    {
        m_profileItems = new ArrayList<UserProfileItem>();
    }

    /**
     * Scans the items in order, comparing names without regard to case, and returns the first
     * match or null.
     */
    public UserProfileItem GetItem(String name)
    {
        for (int i = 0; i < m_profileItems.size(); i++)
        {
            if (m_profileItems.get(i).Name.equalsIgnoreCase(name))
                return m_profileItems.get(i);
        }
        return null;
    }

    public Bitmap GetAvatar()
    {
        return m_avatar;
    }

    public void SetAvatar(Bitmap avatar)
    {
        m_avatar = avatar;
    }
    public List<UserProfileItem> GetProfileItems()
    {
        return m_profileItems;
    }

    private void DownloadAvatar()
    {
        UserProfileItem item = GetItem("avatar");
        if (item != null && !TextUtils.isEmpty(item.Value))
        {
            m_avatar = HttpUtility.getInstance().HttpGetBitmap(item.Value);
            m_profileItems.remove(item);
        }
        else
        {
            Logger.i("UserProfile", "Avatar not found");
        }
    }

}
