/*
 * Holds the RequestStatus section of a COP reply. Parse only registers SAX listeners on the given
 * element, so the fields are filled later, when CopResponse runs the parser. It must therefore be
 * called before parsing starts.
 */
package com.tallavik.android.core.cop;

import android.sax.Element;
import android.sax.EndTextElementListener;

import com.tallavik.android.core.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CopRequestStatus
{
    /**
     * ErrorCodes starts empty, and Timestamp defaults to the construction time in milliseconds
     * until a parsed value replaces it.
     */
    CopRequestStatus()
    {
        ErrorCodes = new ArrayList<Integer>();

        Timestamp = new Date().getTime();
    }

    void Parse(Element element)
    {
        Element errno = element.getChild("Errno");
        errno.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                Errno = body;
            }
        });

        Element message = element.getChild("Message");
        message.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                Message = body;
            }
        });

        Element timestamp = element.getChild("Timestamp");
        timestamp.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // A non-numeric Timestamp is ignored, which keeps the construction time.
                try
                {
                    Timestamp = Long.parseLong(body);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        Element server = element.getChild("Server");
        server.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                Server = body;
            }
        });

        // The listener fires for every ErrorList/Error/ErrorCode, so several codes accumulate in
        // document order. A code that does not parse, such as "12a", is logged and skipped, and so
        // does not count against success.
        Element errorList = element.getChild("ErrorList");
        Element error = errorList.getChild("Error");
        Element errorCode = error.getChild("ErrorCode");
        errorCode.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                try
                {
                    ErrorCodes.add(Integer.valueOf(body));
                }
                catch (Exception e)
                {
                    Logger.e("CopRequestStatus", "Failed to convert " + body + " to an Integer.", e);
                }
            }
        });
    }

    public String Errno;
    public String Message;
    /**
     * CopResponse treats an empty list as success and reads its first entry as the main error.
     */
    public List<Integer> ErrorCodes;
    public long Timestamp;
    public String Server;
}
