/*
 * Checked exception whose message is the string given to its constructor.
 */
package com.tallavik.android.auth.model;

public class InvalidRazerIdLengthException extends Exception
{
    public InvalidRazerIdLengthException(String invalidChars)
    {
        super(invalidChars);
    }
}
