/*
 * Parses a COP XML reply in one SAX pass. Parse(String) stores the raw text, then lets a subclass
 * register listeners through Parse(RootElement). It adds the Status and RequestStatus listeners,
 * runs the parser, and then calls the ParseXml hook with the same text. Success and token validity
 * are both judged only from the collected request-status error codes.
 */
package com.tallavik.android.core.cop;

import android.sax.Element;
import android.sax.RootElement;

import com.tallavik.android.core.CopException;
import com.tallavik.android.core.Logger;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

public class CopResponse
{
    public void Parse(String response)
    {
        setRawResponse(response);
        RootElement root = new RootElement("COP");
        // All listeners, the subclass's first, must be registered before the reader runs, because
        // values are only captured during that pass.
        Parse(root);

        Element status = root.getChild("Status");
        m_status.Parse(status);

        Element requestStatus = root.getChild("RequestStatus");
        m_requestStatus.Parse(requestStatus);

        try
        {
            // The platform's SAX parser through JAXP (the same one android.util.Xml uses on a
            // device), so the parse also runs on a JVM.
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setContentHandler(root.getContentHandler());
            reader.parse(new InputSource(new StringReader(response)));
        }
        catch (SAXException | ParserConfigurationException | IOException e)
        {
            Logger.e("CopResponse", "Failed to parse response", e);
            // A parse failure adds 422, which makes IsSucces false. Listeners may already have
            // filled some fields before the failure.
            m_requestStatus.ErrorCodes.add(422); // Invalid
        }

        // Runs even after a failed SAX parse.
        ParseXml(response);
    }

    protected void Parse(RootElement response)
    {
        // Should be overridden by the respective child
    }

    protected void ParseXml(String response)
    {
        // Should be overridden by the respective child
    }

    public boolean IsSucces()
    {
        return m_requestStatus.ErrorCodes.isEmpty();
    }

    public boolean IsTokenValid()
    {
        // True unless the authentication-failed code is present, so a reply that failed to parse,
        // with only 422, still counts as a valid token.
        return (!m_requestStatus.ErrorCodes.contains(CopException.CopError.AUTHENTICATION_FAILED.GetErrorCode()) );
    }

    public CopStatus GetStatus()
    {
        return m_status;
    }

    public CopRequestStatus GetRequestStatus()
    {
        return m_requestStatus;
    }

    /**
     * Returns 0 when there are no errors; for codes [401, 7] it returns 401.
     */
    public int GetFirstError()
    {
        return (m_requestStatus.ErrorCodes.size() > 0) ? m_requestStatus.ErrorCodes.get(0) : 0;
    }

    /**
     * Created once per response and never cleared, so calling Parse twice on the same instance
     * accumulates error codes.
     */
    private CopStatus m_status = new CopStatus();
    private CopRequestStatus m_requestStatus = new CopRequestStatus();

    public String getRawResponse() {
        return mRawResponse;
    }

    public void setRawResponse(String mRawResponse) {
        this.mRawResponse = mRawResponse;
    }

    private String mRawResponse;
}
