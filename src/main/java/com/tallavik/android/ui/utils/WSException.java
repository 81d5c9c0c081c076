/*
 * Checked exception pairing an integer code with a message. The no-argument form leaves the code
 * at 0, and toString prints e.g. "StatusCode:401, message:Denied".
 */
package com.tallavik.android.ui.utils;

public class WSException extends Exception
{

    public WSException(int code, String msg)
    {
        super(msg);
        this.code = code;
    }

    public WSException()
    {
        super();
    }

    public int code;

    public int getErrorCode()
    {
        return code;
    }

    @Override
    public String toString()
    {
        return "StatusCode:" + code + ", message:" + getMessage();
    }
}
