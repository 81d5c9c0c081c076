/*
 * A checked exception holding just its message, with no extra fields or behaviour.
 */
package com.tallavik.android.ui.model;

public class InvalidRazerIdLengthException extends Exception
{
    public InvalidRazerIdLengthException(String msg)
    {
        super(msg);
    }
}
