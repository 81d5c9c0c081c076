/*
 * Checked exception that holds just the message given at construction.
 */
package com.tallavik.android.core;

public class UsageException extends Exception
{
    public UsageException(String message)
    {
        super(message);
    }
}
