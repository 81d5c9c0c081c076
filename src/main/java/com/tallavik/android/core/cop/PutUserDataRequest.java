/*
 * Builds the XML body for a user update sent to the /5/user/post path, then reports whether the
 * reply signalled success. Each constructor writes ID and Token, then one element for each field
 * whose Has check passes, so unset fields are left out of the body. The finished text goes into
 * the inherited m_request, and a fresh CopResponse is created. Execute runs the inherited request,
 * keeps the reply text in rawResponse and parses it into that response, so GetResponse only holds
 * parsed data after Execute.
 */
package com.tallavik.android.core.cop;

import android.graphics.Bitmap;
import android.util.Base64;

import com.tallavik.android.core.IRazerUser;
import com.tallavik.android.core.Logger;
import com.tallavik.android.core.SynapseSDK;
import com.tallavik.android.core.UserData;
import com.tallavik.android.core.UserDataV7;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class PutUserDataRequest extends CopRequest
{
	/**
	 * Created empty by each constructor and filled by Execute; GetResponse hands out this same
	 * object.
	 */
	private CopResponse	m_response;
	/**
	 * Set before parsing, so the reply text is still available when Parse throws and Execute
	 * returns false.
	 */
	public String rawResponse;

	/**
	 * Optional fields are written in a fixed order and only when their Has check passes; ID and
	 * Token are written unconditionally.
	 */
	public PutUserDataRequest(String userId, String token, UserData userData)
	{
		StringBuilder request = new StringBuilder();

		request.append("<COP>\n");
		request.append("  <User>\n");

		request.append("    ").append(BuildTag("ID", userId));
		request.append("    ").append(BuildTag("Token", token));

		if (userData.HasRazerId())
			request.append("    ").append(BuildTag("razer-id", userData.GetRazerId()));
		if (userData.HasLastName())
			request.append("    ").append(BuildTag("LastName", userData.GetLastName()));
		if (userData.HasFirstName())
			request.append("    ").append(BuildTag("FirstName", userData.GetFirstName()));
		if (userData.HasNickname())
			request.append("    ").append(BuildTag("Nickname", userData.GetNickname()));
		if (userData.HasGender())
			request.append("    ").append(BuildTag("Gender", userData.GetGender().name()));

		if (userData.HasBirthdate())
		{
			// The calendar takes the device's default time zone, so the year, month and day below
			// are read in that zone.
			GregorianCalendar cal = new GregorianCalendar();
			cal.setTime(userData.GetBirthdate());

			request.append("    ").append(BuildTag("BirthYear", cal.get(Calendar.YEAR)));
			// Calendar.MONTH counts from zero, so one is added: a March birth date gives MONTH 2
			// and BirthMonth 3.
			request.append("    ").append(BuildTag("BirthMonth", cal.get(Calendar.MONTH) + 1));
			request.append("    ").append(BuildTag("BirthDay", cal.get(Calendar.DAY_OF_MONTH)));
		}

		// The wrapper is written only when at least one of its three children will be, so an empty
		// fitnessInfo is never sent.
		if (userData.HasWeight() || userData.HasHeight() || userData.HasFitnessUnit())
		{

			request.append("    ").append("<fitnessInfo>\n");
			if(userData.HasWeight())
			request.append("      ").append(BuildTag("weight", userData.GetWeight()));
			if(userData.HasHeight())
			request.append("      ").append(BuildTag("height", userData.GetHeight()));
			if(userData.HasFitnessUnit())
			request.append("      ").append(BuildTag("unit", userData.GetFitnessUnit().name().toLowerCase(Locale.US)));
			request.append("    ").append("</fitnessInfo>\n");
		}


		if (userData.HasLanguage())
			request.append("    ").append(BuildTag("Language", userData.GetLanguage().GetCopValue()));
		if (userData.HasLocale())
			request.append("    ").append(BuildTag("Locale", userData.GetLocale()));
		if (userData.HasAvatar())
			request.append(BuildAvatarString(userData.GetAvatar()));

		request.append("  </User>\n");
		// Zero-padded to four digits, so a service code of 7 is sent as 0007.
		request.append("  <ServiceCode>").append(String.format(Locale.US, "%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n");
		request.append("</COP>\n");
		m_request = request.toString();
		m_response = new CopResponse();
	}

	/**
	 * Same layout as the UserData constructor but with no fitnessInfo block.
	 */
	public PutUserDataRequest(String userId, String token, UserDataV7 userData)
	{
		StringBuilder request = new StringBuilder();

		request.append("<COP>\n");
		request.append("  <User>\n");

		request.append("    ").append(BuildTag("ID", userId));
		request.append("    ").append(BuildTag("Token", token));

		if (userData.HasRazerId())
			request.append("    ").append(BuildTag("razer-id", userData.GetRazerId()));
		if (userData.HasLastName())
			request.append("    ").append(BuildTag("LastName", userData.GetLastName()));
		if (userData.HasFirstName())
			request.append("    ").append(BuildTag("FirstName", userData.GetFirstName()));
		if (userData.HasNickname())
			request.append("    ").append(BuildTag("Nickname", userData.GetNickname()));
		if (userData.HasGender())
			request.append("    ").append(BuildTag("Gender", userData.GetGender().name()));

		if (userData.HasBirthdate())
		{
			GregorianCalendar cal = new GregorianCalendar();
			cal.setTime(userData.GetBirthdate());

			request.append("    ").append(BuildTag("BirthYear", cal.get(Calendar.YEAR)));
			request.append("    ").append(BuildTag("BirthMonth", cal.get(Calendar.MONTH) + 1));
			request.append("    ").append(BuildTag("BirthDay", cal.get(Calendar.DAY_OF_MONTH)));
		}

		if (userData.HasLanguage())
			request.append("    ").append(BuildTag("Language", userData.GetLanguage().GetCopValue()));
		if (userData.HasLocale())
			request.append("    ").append(BuildTag("Locale", userData.GetLocale()));
		if (userData.HasAvatar())
			request.append(BuildAvatarString(userData.GetAvatar()));

		request.append("  </User>\n");
		request.append("  <ServiceCode>").append(String.format(Locale.US, "%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n");
		request.append("</COP>\n");
		m_request = request.toString();
		m_response = new CopResponse();
	}

	/**
	 * Takes ID and token from the current user; there is no such shortcut for UserDataV7.
	 */
	public PutUserDataRequest(IRazerUser currentUser, UserData userData)
	{
		this(currentUser.GetId(), currentUser.GetToken(), userData);
	}

	@Override
	protected String GetUrl()
	{
		return URL.concat("/5/user/post");
	}

	/**
	 * IOException is rethrown so callers can tell transport failures apart; any other exception,
	 * such as one from Parse, is logged and reported as false.
	 */
	public boolean Execute() throws IOException
	{
		try
		{
			rawResponse = ExecuteRequest();
			m_response.Parse(rawResponse);

			return m_response.IsSucces();
		}
		catch (IOException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			Logger.e(PutUserDataRequest.class.getSimpleName(), "Execute failed", e);
			return false;
		}
	}

	public CopResponse GetResponse()
	{
		return m_response;
	}

	/**
	 * Compresses to PNG, which ignores the quality of 100, then Base64-encodes with DEFAULT, which
	 * wraps lines, inside an indented Avatar element; a null bitmap adds nothing.
	 */
	private String BuildAvatarString(Bitmap avatar)
	{
		if (avatar == null)
			return "";

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		avatar.compress(Bitmap.CompressFormat.PNG, 100, stream);

		StringBuilder s = new StringBuilder();

		s.append("    <Avatar>")
				.append(Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT))
				.append("</Avatar>\n");

		return s.toString();
	}
}
