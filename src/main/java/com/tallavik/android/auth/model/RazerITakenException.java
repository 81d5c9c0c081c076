package com.tallavik.android.auth.model;

/**
 * Checked exception raised when account creation or recovery refuses the given value.
 */
public class RazerITakenException extends Exception
{
    public RazerITakenException()
    {
        super();
    }
}
