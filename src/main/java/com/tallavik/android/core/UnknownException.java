/*
 * Checked exception carrying only the message the thrower supplies.
 */
package com.tallavik.android.core;

public class UnknownException extends Exception
{
    public UnknownException(String message)
    {
        super(message);
    }
}
