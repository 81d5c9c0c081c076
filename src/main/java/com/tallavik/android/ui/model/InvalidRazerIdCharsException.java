/*
 * A checked exception that carries only a message and adds no other state.
 */
package com.tallavik.android.ui.model;

public class InvalidRazerIdCharsException extends Exception
{
    public InvalidRazerIdCharsException(String msg)
    {
        super(msg);
    }
}
