/*
 * Checked exception whose message is the string given to its constructor.
 */
package com.tallavik.android.auth.model;

public class InvalidRazerIdCharsException extends Exception
{
    public InvalidRazerIdCharsException(String invalidChars)
    {
        super(invalidChars);
    }
}
