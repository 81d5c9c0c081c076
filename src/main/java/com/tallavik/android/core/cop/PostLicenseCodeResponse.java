/*
 * Turns a license reply into a list of App objects with a DOM parser. It finds the first AppList
 * element, makes one App per child node, and copies the text of recognized child elements into
 * that App. Each Parse call replaces the list, and the caught parse failures are logged rather
 * than thrown.
 */
package com.tallavik.android.core.cop;

import com.tallavik.android.core.App;
import com.tallavik.android.core.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PostLicenseCodeResponse extends CopResponse {
  private List<App> appList = new ArrayList<>();
  private static final String TAG = "GetLicenseCodeResponse";

  public List<App> GetAppList(){
    return appList;
  }

  @Override
  public void Parse(String resultStr) {
    // A new list is made on each call, so a list obtained earlier from GetAppList keeps its old
    // contents.
    appList = new ArrayList<>();
    // The string is encoded with the platform default charset, which is UTF-8 on Android. A null
    // resultStr throws NullPointerException, which the catch below does not cover.
    final InputStream responseStream = new ByteArrayInputStream(resultStr.getBytes());

    final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    DocumentBuilder documentBuilder = null;
    Document document = null;

    try {
      documentBuilder = factory.newDocumentBuilder();
      // Any external entity or DTD resolves to empty input, so nothing is loaded from outside the
      // reply.
      documentBuilder.setEntityResolver(new EntityResolver() {
        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
          return new InputSource(new StringReader(""));
        }
      });
      document = documentBuilder.parse(responseStream);

      if (document != null && document.hasChildNodes()) {
        NodeList appListNodes = document.getElementsByTagName("AppList");
        if (appListNodes != null) {
          // Only the first AppList in document order is read.
          Node appNodeList = appListNodes.item(0);
          if (appNodeList != null && appNodeList.hasChildNodes()) {
            NodeList appNodes = appNodeList.getChildNodes();
            if (appNodes != null) {
              for (int i = 0; i < appNodes.getLength(); i++) {
                // Each child node of AppList yields one App, whatever its node type. Fields with
                // no matching child element are left unset.
                NodeList appDetailList = appNodes.item(i).getChildNodes();
                App app = new App();
                if (appDetailList != null) {
                  for (int j = 0; j < appDetailList.getLength(); j++) {
                    Node node = appDetailList.item(j);
                    if (node != null) {
                      // The text is the joined text of the node's descendants. A name seen twice
                      // keeps the later value, and unrecognized names are skipped.
                      String text = "";
                      if (node.getTextContent() != null) {
                        text = node.getTextContent();
                      }
                      if (node.getNodeName().equals("AppID")) {
                        app.setAppId(text);
                      } else if (node.getNodeName().equals("LicenseCode")) {
                        app.setLicenseCode(text);
                      } else if (node.getNodeName().equals("LicenseExpire")) {
                        app.setLicenseExpiry(text);
                      } else if (node.getNodeName().equals("ResultCode")) {
                        app.setResultCode(text);
                      } else if (node.getNodeName().equals("ResultMsg")) {
                        app.setResultMessage(text);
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
    }
    catch (ParserConfigurationException | SAXException | IOException | DOMException ex) {
      // After such a failure the list keeps the Apps that were added before the error.
      Logger.e(TAG, "Exception", ex);
    }
  }
}
