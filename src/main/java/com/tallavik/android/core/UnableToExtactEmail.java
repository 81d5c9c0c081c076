/*
 * Checked exception whose message the thrower supplies; it adds no fields.
 */
package com.tallavik.android.core;

public class UnableToExtactEmail extends Exception
{
    public UnableToExtactEmail(String message)
    {
        super(message);
    }
}
