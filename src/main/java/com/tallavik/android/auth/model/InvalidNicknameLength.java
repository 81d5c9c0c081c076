package com.tallavik.android.auth.model;

/**
 * Checked exception raised when account creation or recovery refuses the given value.
 */
public class InvalidNicknameLength extends Exception
{
    public InvalidNicknameLength()
    {
        super();
    }
}
