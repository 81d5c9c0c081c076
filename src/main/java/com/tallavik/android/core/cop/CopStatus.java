/*
 * Registers listeners that copy the Errno and Message text under the given Status element. Both
 * fields stay null until the parser reaches them.
 */
package com.tallavik.android.core.cop;

import android.sax.Element;
import android.sax.EndTextElementListener;

public class CopStatus
{
    public void Parse(Element status)
    {
        Element errno = status.getChild("Errno");
        errno.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                Errno = body;
            }
        });

        Element message = status.getChild("Message");
        message.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                Message = body;
            }
        });
    }

    public String Errno;
    public String Message;
}
