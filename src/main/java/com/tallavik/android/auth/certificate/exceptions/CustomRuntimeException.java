package com.tallavik.android.auth.certificate.exceptions;

/**
 * Unchecked exception for misuse of the SDK (wrong thread, missing configuration) and wrapped failures.
 */
public class CustomRuntimeException extends RuntimeException
{
    public CustomRuntimeException(String message)
    {
        super(message);
    }

    public CustomRuntimeException(Throwable cause)
    {
        super(cause);
    }
}
