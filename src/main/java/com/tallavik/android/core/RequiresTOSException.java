/*
 * Pulls a session token and a scope from a server reply that is either a JSON object or XML. If
 * the JSON object has a message field, that message is parsed as XML for the Tos scope; otherwise
 * the object supplies session_token and an optional tos_scope.
 */
package com.tallavik.android.core;

import java.io.Reader;
import java.io.StringReader;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;

public class RequiresTOSException extends Exception {

    public String tosOauth2session_token;
    public String tosScope;

    public RequiresTOSException(String response) {
        super(response);
        try {
            JSONObject json = new JSONObject(response);
            // Throwing jumps into the XML branch, with response now holding the message text.
            if (json.has("message")) {
                response = json.getString("message");
                // the message holds an XML payload, parsed below
                throw new JSONException("");
            } else {
                // A JSON object without session_token throws here, so its raw text reaches the XML
                // parser, which fails silently and leaves both fields null; non-JSON text is
                // parsed as XML directly.
                tosOauth2session_token = json.getString("session_token");
                if (json.has("tos_scope"))
                    tosScope = json.getString("tos_scope");
            }
        } catch (JSONException je) {
            SAXBuilder builder = new SAXBuilder();
            // external entities are never loaded
            builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            try {
                Reader in = new StringReader(response);
                Document doc = builder.build(in);
                Element root = doc.getRootElement();
                Element tos = root.getChild("Tos");
                tosScope = tos.getChild("scope").getText();
            } catch (Exception ex) {
            }
        }
    }

}
