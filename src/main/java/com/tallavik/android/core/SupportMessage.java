package com.tallavik.android.core;

import android.os.Build;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Base64;

import com.tallavik.android.core.cop.CopRequest;
import com.tallavik.android.core.cop.CopResponse;
import com.tallavik.android.core.cop.OAuthRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

/**
 * What Feedback and CustomerSupport send alike: a COP request whose element carries category,
 * title, description, supplemental data, the app's log when asked and supplemental files
 * (Base64); the reply's ID is the new feedback or ticket id.
 */
public abstract class SupportMessage extends CopRequest
{
	public String Title;
	public String Description;
	public String SupplementalData = "Android " + Build.VERSION.RELEASE + ", " + OAuthRequest.getDeviceName();
	public boolean IncludeLogs;
	public List<File> SupplementalFiles;

	/**
	 * Builds the request with the given extra tags inside the element, sends it and returns the
	 * ID of the reply; a COP error becomes a FeedbackRefused.
	 */
	protected String send(String element, String category, String extra) throws IOException
	{
		StringBuilder sb = new StringBuilder("<COP>\n  <" + element + ">\n");
		sb.append("    ").append(BuildTag("Category", category));
		sb.append("    ").append(BuildTag("Title", Title == null ? "" : Title));
		sb.append("    ").append(BuildTag("Description", Description == null ? "" : Description));
		sb.append("    ").append(BuildTag("SupplementalData", SupplementalData == null ? "" : SupplementalData));
		sb.append(extra);
		if (IncludeLogs)
			sb.append("    ").append(BuildTag("Logs", Feedback.GetLogs()));
		if (SupplementalFiles != null)
		{
			for (File file : SupplementalFiles)
				sb.append("    <File name=\"").append(Sanitize(file.getName())).append("\">").append(encode(file)).append("</File>\n");
		}
		sb.append("  </").append(element).append(">\n");
		sb.append("  <ServiceCode>").append(String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n</COP>\n");
		m_request = sb.toString();
		final String[] id = new String[1];
		CopResponse response = new CopResponse()
		{
			@Override
			protected void Parse(RootElement root)
			{
				root.getChild(element).getChild("ID").setEndTextElementListener(new EndTextElementListener()
				{
					public void end(String body)
					{
						id[0] = body;
					}
				});
			}
		};
		response.Parse(ExecuteRequest());
		if (!response.IsSucces() || id[0] == null)
			throw new FeedbackRefused(response.GetFirstError(), response.GetRequestStatus().Message);
		return id[0];
	}

	private static String encode(File file) throws IOException
	{
		byte[] data = new byte[(int) file.length()];
		try (InputStream in = new FileInputStream(file))
		{
			int read = 0;
			while (read < data.length)
			{
				int n = in.read(data, read, data.length - read);
				if (n < 0)
					break;
				read += n;
			}
		}
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * The server refused the submission, or could not be reached (the COP error code says which).
	 */
	static class FeedbackRefused extends IOException
	{
		final int code;

		FeedbackRefused(int code, String message)
		{
			super(message);
			this.code = code;
		}
	}
}
