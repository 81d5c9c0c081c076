/*
 * Turns a COP XML reply into a UserProfile. In this ParseXml override of CopResponse, each element
 * child of the first User element becomes a UserProfileItem holding the element name, its text and
 * its optional "access" attribute. The items are wrapped in one UserProfile, which GetUserProfile
 * exposes.
 */
package com.tallavik.android.core.cop;

import com.tallavik.android.core.Logger;
import com.tallavik.android.core.UserProfile;
import com.tallavik.android.core.UserProfileItem;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UserProfileResponse extends CopResponse {
	
	private UserProfile m_userProfile;
	
	/**
	 * Package-private, so only code in this package can create it.
	 */
	UserProfileResponse() {
	}
	
	public UserProfile GetUserProfile() {
		return m_userProfile;
	}
	
	@Override
	protected void ParseXml(String xml) {
		try {
			List<UserProfileItem> itemList = new ArrayList<UserProfileItem>();
			// getBytes uses the platform default charset, and the parser decodes the bytes from
			// there.
			ByteArrayInputStream bais = new ByteArrayInputStream(xml.getBytes());
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// keep external entities out where the parser allows it
			try {
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ignored) {
			}
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(bais); // parse xml
			// Only the first User element is read. If none exists, item(0) is null, and the
			// resulting exception is caught below, leaving the profile null.
			NodeList nodeList = doc.getElementsByTagName("User").item(0).getChildNodes();
			for (int index = 0; index < nodeList.getLength(); index++) {
				Node node = nodeList.item(index);
				String key = node.getNodeName();
				// the ID node is skipped
				if (node.getNodeType() == Node.ELEMENT_NODE && !key.equalsIgnoreCase("ID")) {
					String val = "";
					if (node.getTextContent() != null)
						val = node.getTextContent();
					// Stays null when the element has no "access" attribute.
					String attr = null;
					if (node.hasAttributes()) {
						Node a = node.getAttributes().getNamedItem("access");
						if (a != null)
							attr = a.getNodeValue();
					}
					itemList.add(new UserProfileItem(key, val, attr));
				}
			}


			m_userProfile = new UserProfile(itemList);
		} catch (Exception ex) {
			Logger.e("UserProfileResponse", "Failed to parse response", ex);
		}
	}
}
