/*
 * Builds COP-shaped XML response strings locally, for a failure or a successful login, and maps
 * the device's default locale to a short language code. Both XML builders stamp the current time
 * in milliseconds. The class is reached through a lazily created shared instance, though
 * GetLocaleString is static and needs none.
 */
package com.tallavik.android.core;

import java.util.Locale;

public class Utilities
{

	private static Utilities instance = null;

	private Utilities()
	{
		/**
		 * A private Constructor prevents any other class from instantiating.
		 */
	}

	public static synchronized Utilities getInstance()
	{
		if (null == instance)
		{
			instance = new Utilities();
		}
		return instance;
	}

	/**
	 * The errno argument appears only as the single ErrorCode, both Errno elements are fixed at
	 * -1, and the message is inserted verbatim into both Message elements. For example, errno 7
	 * with message "timeout" gives Errno -1, Message timeout and ErrorCode 7.
	 */
	public String GetFailResponse(int errno, String message)
	{
		StringBuilder sb = new StringBuilder();

		sb.append("<COP>\n");
		sb.append("  <Status>\n");
		sb.append("    <Errno>-1</Errno>\n");
		sb.append("    <Message>");
		sb.append(message);
		sb.append("</Message>\n");
		sb.append("  </Status>\n");
		sb.append("  <RequestStatus>\n");
		sb.append("    <Errno>-1</Errno>\n");
		sb.append("    <Message>");
		sb.append(message);
		sb.append("</Message>\n");
		sb.append("    <ErrorList>\n");
		sb.append("      <Error>\n");
		sb.append("        <ErrorCode>");
		sb.append(errno);
		sb.append("</ErrorCode>\n");
		sb.append("      </Error>\n");
		sb.append("    </ErrorList>\n");
		sb.append("    <Timestamp>");
		sb.append(System.currentTimeMillis());
		sb.append("</Timestamp>\n");
		sb.append("    <Server>111.111.111.111</Server>\n");
		sb.append("  </RequestStatus>\n");
		sb.append("</COP>\n");

		return sb.toString();
	}

	/**
	 * Produces the same envelope as GetFailResponse, but with an XML declaration, a User element
	 * carrying the id and token, a fixed success message and ErrorCode 1.
	 */
	protected String getLogin(String anId, String aToken)
	{
		StringBuilder sb = new StringBuilder();
		


		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><COP>\n");
		sb.append("  <User>\n");
		sb.append("    <ID>");
		sb.append(anId);
		sb.append("</ID>\n");
		sb.append("    <Token>");
		sb.append(aToken);
		sb.append("</Token>\n");
		sb.append("  </User>\n");
		sb.append("  <Status>\n");
		sb.append("    <Errno>-1</Errno>\n");
		sb.append("    <Message>valid username and password</Message>\n");
		sb.append("  </Status>\n");
		sb.append("  <RequestStatus>\n");
		sb.append("    <Errno>-1</Errno>\n");
		sb.append("    <Message>valid username and password</Message>\n");
		sb.append("    <ErrorList>\n");
		sb.append("      <Error>\n");
		sb.append("        <ErrorCode>1</ErrorCode>\n");
		sb.append("      </Error>\n");
		sb.append("    </ErrorList>\n");
		sb.append("    <Timestamp>");
		sb.append(System.currentTimeMillis());
		sb.append("</Timestamp>\n");
		sb.append("    <Server>111.111.111.111</Server>\n");
		sb.append("  </RequestStatus>\n");
		sb.append("</COP>\n");

		return sb.toString();
	}

	/**
	 * Locale.equals compares language, country and variant, so only exact constants match: en_CA
	 * gives en and fr_CA gives fr, but de_AT matches neither GERMAN nor GERMANY and falls through
	 * to en.
	 */
	protected static String GetLocaleString()
	{
		String locale = "";
		Locale loc = Locale.getDefault();
		if (loc.equals(Locale.CANADA))
		{
			locale = "en";
		}
		else if (loc.equals(Locale.CANADA_FRENCH))
		{
			locale = "fr";
		}
		else if (loc.equals(Locale.CHINA))
		{
			locale = "zh-CN";
		}
		else if (loc.equals(Locale.CHINESE))
		{
			locale = "zh-CN";
		}
		else if (loc.equals(Locale.ENGLISH))
		{
			locale = "en";
		}
		else if (loc.equals(Locale.FRANCE))
		{
			locale = "fr";
		}
		else if (loc.equals(Locale.FRENCH))
		{
			locale = "fr";
		}
		else if (loc.equals(Locale.GERMAN))
		{
			locale = "de";
		}
		else if (loc.equals(Locale.GERMANY))
		{
			locale = "de";
		}
		else if (loc.equals(Locale.ITALIAN))
		{
			// Italian locales map to en, not it.
			locale = "en";
		}
		else if (loc.equals(Locale.ITALY))
		{
			locale = "en";
		}
		else if (loc.equals(Locale.JAPAN))
		{
			locale = "ja";
		}
		else if (loc.equals(Locale.JAPANESE))
		{
			locale = "ja";
		}
		else if (loc.equals(Locale.KOREA))
		{
			// Korean locales map to kr.
			locale = "kr";
		}
		else if (loc.equals(Locale.KOREAN))
		{
			locale = "kr";
		}
		else if (loc.equals(Locale.PRC))
		{
			locale = "zh-CN";
		}
		else if (loc.equals(Locale.SIMPLIFIED_CHINESE))
		{
			locale = "zh-CN";
		}
		else if (loc.equals(Locale.TAIWAN))
		{
			locale = "zh-TW";
		}
		else if (loc.equals(Locale.TRADITIONAL_CHINESE))
		{
			locale = "zh-TW";
		}
		else if (loc.equals(Locale.UK))
		{
			locale = "en";
		}
		else if (loc.equals(Locale.US))
		{
			locale = "en";
		}
		else if (loc.getLanguage().equals("ru"))
		{
			// Only Russian is matched on language alone, so ru_RU and ru_UA both give ru.
			locale = "ru";
		}
		else
		{
			// Any unmatched locale defaults to en.
			locale = "en";
		}
		return locale;
	}
}
