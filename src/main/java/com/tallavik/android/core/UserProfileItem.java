/*
 * Represents one named profile value with an access level, which is either given directly or
 * parsed from text.
 */
package com.tallavik.android.core;

public class UserProfileItem
{

    public static enum AccessType
    {
        UNDEFINED,
        PUBLIC,
        FRIENDS,
        PRIVATE
    }
    public String Name;
    public String Value;
    public AccessType Access;

    /**
     * The access text goes through FromString; the other constructor stores the enum as given.
     */
    public UserProfileItem(String name, String value, String access)
    {
        Name = name;
        Value = value;
        Access = FromString(access);
    }

    /**
     * Matching ignores case, so "Friends" gives FRIENDS, while null or any other text, such as
     * "everyone", gives UNDEFINED.
     */
    private AccessType FromString(String access)
    {
        if (access == null)
            return AccessType.UNDEFINED;

        if (access.equalsIgnoreCase("public"))
            return AccessType.PUBLIC;
        else if (access.equalsIgnoreCase("private"))
            return AccessType.PRIVATE;
        else if (access.equalsIgnoreCase("friends"))
            return AccessType.FRIENDS;

        return AccessType.UNDEFINED;
    }

    public UserProfileItem(String name, String value, AccessType access)
    {
        Name = name;
        Value = value;
        Access = access;
    }

}
