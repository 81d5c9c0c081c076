/*
 * Base class for COP calls: a subclass builds its XML body into m_request and supplies GetUrl,
 * then calls ExecuteRequest (POST) or ExecuteGetRequest (GET with an authorization header).
 * Timeouts, connection failures and other non-IO errors come back as fail-response XML from
 * Utilities instead of exceptions, so callers parse a COP document in every case. Other
 * IOExceptions are rethrown. SanitizeXml produces a copy of a document with sensitive element text
 * masked, for logging.
 */
package com.tallavik.android.core.cop;

import android.text.TextUtils;

import com.tallavik.android.core.HttpUtility;
import com.tallavik.android.core.Logger;
import com.tallavik.android.core.SynapseSDK;
import com.tallavik.android.core.Utilities;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public abstract class CopRequest {
    /**
     * Static and mutable, and shared by every subclass and by CheckRazerIdRequest, so changing it
     * redirects all of them.
     */
    public static String URL = "https://cop.example";
    public static String USER_AGENT;

    /**
     * Content type attached to every POST body built in ExecuteRequest.
     */
    static final MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("text/x-markdown; charset=utf-8");

    /**
     * Filled by subclass constructors before ExecuteRequest reads it.
     */
    protected String m_request;


    /**
     * & is replaced first so the ampersands added by the later replacements are not escaped again;
     * "a<b&c" becomes "a&lt;b&amp;c". Quotes are left as they are, and a null string throws.
     */
    protected static String Sanitize(String string)
    {
        return string.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Only the value is escaped; for example, ("Name","x&y") gives "<Name>x&amp;y</Name>\n".
     */
    protected static String BuildTag(String tag, String value)
    {
        return "<" + tag + ">" + Sanitize(value) + "</" + tag + ">\n";
    }

    protected String BuildTag(String tag, boolean value)
    {
        return BuildTag(tag, (value) ? "true" : "false");
    }

    protected String BuildTag(String tag, int value)
    {
        return BuildTag(tag, String.valueOf(value));
    }

    protected String BuildTag(String tag, float value)
    {
        return BuildTag(tag, String.valueOf(value));
    }

    protected abstract String GetUrl();

    /**
     * On success timeTaken covers request build and network time, and an empty or null body is
     * replaced with error 4444. Timeouts and connection failures give error 3801 XML and return
     * normally; their catch clauses must stay above IOException because both types are subclasses
     * of it.
     */
    public String ExecuteRequest() throws IOException
    {
        long timeTaken = 0;
        String xmlResponse = null;
        try
        {
            String url = GetUrl();
            LogRequest(m_request, url);
            Request.Builder builder = OAuthRequest.createRequestBuilder().url(url).post(RequestBody.create(MEDIA_TYPE_MARKDOWN, m_request));
            Date startDate = new Date();
            final Request request = builder.build();

            xmlResponse = HttpUtility.getInstance().getStringResponse(request);

            Date endDate = new Date();
            timeTaken = endDate.getTime() - startDate.getTime();
            if (TextUtils.isEmpty(xmlResponse))
            {
                xmlResponse = Utilities.getInstance().GetFailResponse(4444, "No response from COP server");
            }
        }
        catch (SocketTimeoutException e)
        {
            Logger.e("razerAPI", "ExecuteRequest failed, SocketTimeoutException", e);
            xmlResponse = Utilities.getInstance().GetFailResponse(3801,"Connection timed out - please check your Internet connection.");
        }
        catch(ConnectException e)
        {
            Logger.e("razerAPI", "ExecuteRequest failed, IOException", e);
            xmlResponse = Utilities.getInstance().GetFailResponse(3801,"Could not connect to server - please try again.");
        }
        catch (IOException e)
        {
            Logger.e("razerAPI", "ExecuteRequest failed, IOException", e);
            xmlResponse = Utilities.getInstance().GetFailResponse(3801,"Connection failed - please try again.");
            // The rethrow means the fail response assigned just above is neither logged nor
            // returned.
            throw e;
        }
        catch (Exception e)
        {
            Logger.e("razerAPI", "ExecuteRequest failed", e);
            xmlResponse = Utilities.getInstance().GetFailResponse(3801,e.toString());
        }
        LogResponse(xmlResponse, timeTaken);

        return xmlResponse;
    }

    /**
     * Sends no body. Every IOException, including timeouts, propagates instead of becoming fail
     * XML, and only other exceptions give the 3801 response. The header value looks like "Nix
     * 0012" for service code 12.
     */
    public String ExecuteGetRequest() throws IOException
    {
        long timeTaken = 0;
        String xmlResponse = null;
        try
        {
            String url = GetUrl();
            Request.Builder builder = OAuthRequest.createRequestBuilder().url(url);

            Logger.i("CopRequest", "Setting authorization header: " +
                    String.format(Locale.ENGLISH, "Nix %04d", SynapseSDK.GetInstance().GetServiceCode()));
            builder.addHeader("AUTHORIZATION", String.format(Locale.ENGLISH, "Nix %04d", SynapseSDK.GetInstance().GetServiceCode()));

            Date startDate = new Date();
            final Request request = builder.build();

            xmlResponse = HttpUtility.getInstance().getStringResponse(request);

            Date endDate = new Date();
            timeTaken = endDate.getTime() - startDate.getTime();
            if (TextUtils.isEmpty(xmlResponse))
            {
                xmlResponse = Utilities.getInstance().GetFailResponse(4444, "No response from COP server");
            }
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            Logger.e("razerAPI", "ExecuteRequest failed", e);
            xmlResponse = Utilities.getInstance().GetFailResponse(3801,e.toString());
        }
        LogResponse(xmlResponse, timeTaken);

        return xmlResponse;
    }

    private void LogRequest(String object, String url)
    {
        String logRequest = SanitizeXml(object);

    }

    private void LogResponse(String response, long time)
    {
        // Puts each pair of adjacent tags on separate lines before masking.
        response = response.replaceAll("><", ">\n<");
        String logResponse = SanitizeXml(response);

    }

    /**
     * Parses the input, replaces the text of each listed element with "...", and serializes the
     * result. ID values beginning with the prefix tested below and Data values starting with
     * "http" are kept. Tag lookup is case-sensitive, which is why "password" is listed apart from
     * "Password". Any parse or transform error returns "Sanitization Error".
     */
    private String SanitizeXml(String input)
    {
        String[] forbiddenTags = new String[] {
                "ID",
                "Token",
                "Password",
                "OldPassword",
                "Password1",
                "Password2",
                "Data",
                "Avatar",
                "password"
        };
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // server responses must not pull in entity content
        factory.setExpandEntityReferences(false);
        try
        {
            DocumentBuilder builder = factory.newDocumentBuilder();
            // External entities resolve to empty input, so no outside content is read during the
            // parse.
            builder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            InputStream stream = new ByteArrayInputStream(input.getBytes());
            org.w3c.dom.Document dom = builder.parse(stream);
            org.w3c.dom.Element element = dom.getDocumentElement();
            for (String forbiddenTag : forbiddenTags)
            {
                NodeList nodes = element.getElementsByTagName(forbiddenTag);
                for (int j = 0; j < nodes.getLength(); j++)
                {
                    // if we are logging a user's ID, allow RZR ids to be logged
                    Node node = nodes.item(j);
                    if (forbiddenTag.equals("ID") && node.getTextContent().startsWith("RZR"))
                    {
                        continue;
                    }

                    // allow URLs in Data to be logged
                    if (forbiddenTag.equalsIgnoreCase("Data") && node.getTextContent().startsWith("http"))
                    {
                        continue;
                    }

                    // setTextContent replaces all child nodes, nested elements included; for
                    // example, <ID>abc</ID> becomes <ID>...</ID>.
                    node.setTextContent("...");
                }

            }

            Source source = new DOMSource(dom);
            StringWriter stringWriter = new StringWriter();
            Result result = new StreamResult(stringWriter);
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.transform(source, result);
            return stringWriter.toString();
        }
        catch (Exception e)
        {
            Logger.e("razerAPI", "Sanitization failed", e);
            return "Sanitization Error";
        }
    }
}
