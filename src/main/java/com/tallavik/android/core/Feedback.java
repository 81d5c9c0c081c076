package com.tallavik.android.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * A feedback message sent to COP /1/feedback/put: category, title, description, supplemental
 * data, the device id and alternate e-mail, the app's log when asked and supplemental files
 * (Base64). The server answers with the new feedback id.
 */
public class Feedback extends SupportMessage
{
	public enum Category
	{
		GENERAL,
		FEATURE_REQUEST,
		BUG_REPORT
	}

	public Category FeedbackCategory = Category.GENERAL;
	public String deviceId;
	public String alternateEmail;

	/**
	 * Sends the feedback; returns the id the server gave it. A refusal or no connection is an
	 * IOException carrying the server's message.
	 */
	public long Submit() throws IOException
	{
		String extra = "    " + BuildTag("email", alternateEmail == null ? "" : alternateEmail)
				+ "    " + BuildTag("device-id", deviceId == null ? "" : deviceId);
		return Long.parseLong(send("Feedback", FeedbackCategory.name(), extra));
	}

	@Override
	protected String GetUrl()
	{
		return URL + "/1/feedback/put";
	}

	/**
	 * This app's log (logcat -d), or "" where it cannot be read.
	 */
	public static String GetLogs()
	{
		StringBuilder sb = new StringBuilder();
		Process process = null;
		try
		{
			process = Runtime.getRuntime().exec(new String[] {"logcat", "-d", "-v", "time"});
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			try
			{
				String line;
				while ((line = reader.readLine()) != null)
					sb.append(line).append('\n');
			}
			finally
			{
				reader.close();
				process.getErrorStream().close();
				process.getOutputStream().close();
			}
		}
		catch (IOException e)
		{
			Logger.e("Feedback", "cannot read the log", e);
		}
		finally
		{
			if (process != null)
				process.destroy();
		}
		return sb.toString();
	}
}
