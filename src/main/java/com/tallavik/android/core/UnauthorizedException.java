package com.tallavik.android.core;

/**
 * Server answered 401; the message carries the response body.
 */
public class UnauthorizedException extends Exception
{
    public UnauthorizedException(String body)
    {
        super(body);
    }
}
