/*
 * Checked exception with an optional message; it adds no fields or behaviour beyond Exception.
 */
package com.tallavik.android.auth.model;

public class ConflictWithAccountManagerStorageException extends Exception
{
    public ConflictWithAccountManagerStorageException()
    {
    }

    public ConflictWithAccountManagerStorageException(String message)
    {
        super(message);
    }
}
