/*
 * Turns a COP license reply into a list of App objects: Parse rebuilds the list from the first
 * AppList element in the XML, copying known child fields of each entry into a new App, and
 * GetAppList returns the current list. Parse replaces rather than appends, so the list reflects
 * the latest call.
 */
package com.tallavik.android.core.cop;

import com.tallavik.android.core.App;
import com.tallavik.android.core.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class GetLicenseCodeResponse extends CopResponse {

    private final static String TAG = "GetLicenseCodeResponse";
    /**
     * Starts empty so GetAppList never returns null before Parse is called.
     */
    private List<App> appList = new ArrayList<>();

    public List<App> GetAppList() {
        return appList;
    }


    @Override
    public void Parse(String xml) {

        // A fresh list each call means a second parse keeps no entries from the first; if parsing
        // fails partway, the list holds only the apps read before the failure.
        appList = new ArrayList<>();

        // getBytes uses the platform default charset to encode the text for the parser.
        ByteArrayInputStream inStream = new ByteArrayInputStream(xml.getBytes());
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Refuse DOCTYPE declarations where the parser supports it
        try {
            // Not every parser implementation knows this feature, so rejection is ignored and
            // entity expansion is still turned off below.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
        }
        factory.setExpandEntityReferences(false);

        DocumentBuilder builder = null;
        try {
            builder = factory.newDocumentBuilder();
            Document document = builder.parse(inStream);

            if (document != null && document.hasChildNodes()) {

                NodeList licenseCodeListElementNodeList = document.getElementsByTagName("AppList");
                if (licenseCodeListElementNodeList != null) {

                    // Only the first AppList is read; later ones are ignored.
                    Node licenseCodeListNode = licenseCodeListElementNodeList.item(0);

                    if (licenseCodeListNode != null && licenseCodeListNode.hasChildNodes()) {

                        NodeList licenseNodeList = licenseCodeListNode.getChildNodes();

                        if (licenseNodeList != null) {

                            for (int i = 0; i < licenseNodeList.getLength(); i++) {

                                // Each child of AppList is treated as one App entry, and its own
                                // children are scanned for field elements.
                                NodeList appNodeList = licenseNodeList.item(i).getChildNodes();
                                App app = new App();

                                if (appNodeList != null) {

                                    for (int j = 0; j < appNodeList.getLength(); j++) {

                                        Node appNode = appNodeList.item(j);

                                        if (appNode != null) {

                                            // A missing text value becomes an empty string, so
                                            // setters never receive null from here.
                                            String value = "";
                                            if (appNode.getTextContent() != null) {
                                                value = appNode.getTextContent();
                                            }
                                            // Field names are matched exactly and
                                            // case-sensitively; unknown elements are skipped.
                                            // LicenseExpire and ResultMsg map to the expiry and
                                            // message setters.
                                            if (appNode.getNodeName().equals("AppID")) {
                                                app.setAppId(value);
                                            } else if (appNode.getNodeName().equals("LicenseCode")) {
                                                app.setLicenseCode(value);
                                            } else if (appNode.getNodeName().equals("LicenseExpire")) {
                                                app.setLicenseExpiry(value);
                                            } else if (appNode.getNodeName().equals("ResultCode")) {
                                                app.setResultCode(value);
                                            } else if (appNode.getNodeName().equals("ResultMsg")) {
                                                app.setResultMessage(value);
                                            }
                                        }

                                    }
                                    appList.add(app);
                                }

                            }

                        }
                    }
                }
            }
        } catch (DOMException ex) {
            // Parse errors are only logged; the caller sees whatever list was built before the
            // failure.
            Logger.e(TAG, "Exception", ex);
        } catch (IOException ex) {
            Logger.e(TAG, "Exception", ex);
        } catch (SAXException ex) {
            Logger.e(TAG, "Exception", ex);
        } catch (ParserConfigurationException ex) {
            Logger.e(TAG, "Exception", ex);
        }
    }
}
