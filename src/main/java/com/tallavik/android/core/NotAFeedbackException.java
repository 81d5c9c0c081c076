/*
 * Checked exception that only carries the caller's message.
 */
package com.tallavik.android.core;

public class NotAFeedbackException extends Exception
{
    public NotAFeedbackException(String message)
    {
        super(message);
    }
}
