package com.tallavik.android.core;

/**
 * Checked exception raised by the SDK when the server or the local state refuses the request; no message.
 */
public class BadRequestException extends Exception
{
    public BadRequestException()
    {
        super();
    }
}
