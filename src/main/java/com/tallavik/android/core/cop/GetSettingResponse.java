/*
 * Holds a COP setting reply: Parse registers android.sax listeners on the Name, Path, Data and
 * UpdateTimestamp children of Setting, which fill the fields when the document is parsed, and
 * GetData later downloads bytes from the URL taken from Data.
 */
package com.tallavik.android.core.cop;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;

import com.tallavik.android.core.HttpUtility;

public class GetSettingResponse extends CopResponse{
	
	private String m_name;
	private String m_path;
	private long m_timestamp; 
	private String m_dataUrl;

	/**
	 * @return the path
	 */
	public String GetPath() {
		return m_path;
	}
	

	/**
	 * @return the name
	 */
	public String GetName() {
		return m_name;
	}
	

	/**
	 * @return the timestamp
	 */
	public long GetTimestamp() {
		return m_timestamp;
	}

	/**
	 * Each call performs a new download from the stored URL; nothing is cached.
	 */
	public byte[] GetData() {

		return HttpUtility.getInstance().HttpGetBytes(m_dataUrl);
	}

	@Override
	protected void Parse(RootElement responseRoot) {
		
		// Listeners take effect only once the parser reaches these elements; before that the
		// fields stay null or 0.
		Element settingElement = responseRoot.getChild("Setting");
		
		Element nameElement = settingElement.getChild("Name");
		nameElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				m_name = body;
			}
		});
		
		Element pathElement = settingElement.getChild("Path");
		pathElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				m_path = body;
			}
		});

		Element dataElement = settingElement.getChild("Data");
		dataElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				m_dataUrl = body;
			}
		});

		Element timestampElement = settingElement.getChild("UpdateTimestamp");
		timestampElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				// An unparseable timestamp is printed and leaves m_timestamp at its prior value, 0
				// unless set before.
				try
				{
					m_timestamp = Long.parseLong(body);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
