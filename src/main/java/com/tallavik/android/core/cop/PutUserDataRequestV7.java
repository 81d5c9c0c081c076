/*
 * Builds and sends user updates to the /7/user/post path. The constructor assembles an XML body
 * from an optional password change and whichever UserDataV7 fields are set. It stores the body in
 * the inherited m_request, and Execute sends it and parses the reply into the CopResponse that
 * GetResponse returns. Two static helpers build add-email and remove-email bodies by hand and post
 * them straight through ApiRequestHelper to the same path. They return the raw reply text without
 * parsing it.
 */
package com.tallavik.android.core.cop;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;

import com.tallavik.android.core.ApiRequestHelper;
import com.tallavik.android.core.IRazerUser;
import com.tallavik.android.core.Logger;
import com.tallavik.android.core.SynapseSDK;
import com.tallavik.android.core.UnauthorizedException;
import com.tallavik.android.core.UsageException;
import com.tallavik.android.core.UserDataV7;
import com.tallavik.android.core.WSException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class PutUserDataRequestV7 extends CopRequest
{
	private CopResponse m_response;

	/**
	 * Password tags go out only when both passwords are non-empty and differ; if the old and new
	 * password are the same text, neither tag is sent.
	 */
	public PutUserDataRequestV7(IRazerUser currentUser, String oldPassword, String newPassword, UserDataV7 userData)
	{
		StringBuilder request = new StringBuilder();

		request.append("<COP>\n");
		request.append("  <User>\n");

		request.append("    ").append(BuildTag("ID", currentUser.GetId()));
		request.append("    ").append(BuildTag("Token", currentUser.GetToken()));
		if (!TextUtils.isEmpty(oldPassword) && !TextUtils.isEmpty(newPassword) && !TextUtils.equals(oldPassword, newPassword))
		{
			if (!TextUtils.isEmpty(newPassword))
				request.append("    ").append(BuildTag("new-password", newPassword));
			if (!TextUtils.isEmpty(oldPassword))
				request.append("    ").append(BuildTag("password", oldPassword));
		}

		if (userData.HasRazerId())
			request.append("    ").append(BuildTag("razer-id", userData.GetRazerId()));
		if (userData.HasLastName())
			request.append("    ").append(BuildTag("LastName", userData.GetLastName()));
		if (userData.HasFirstName())
			request.append("    ").append(BuildTag("FirstName", userData.GetFirstName()));
		if (userData.HasNickname())
			request.append("    ").append(BuildTag("Nickname", userData.GetNickname()));

		if (userData.HasCity())
			request.append("    ").append(BuildTag("City", userData.GetCity()));
		if (userData.HasCountry())
			request.append("    ").append(BuildTag("Country", userData.GetCountry()));
		if (userData.HasGender())
			request.append("    ").append(BuildTag("Gender", userData.GetGender().name()));

		if (userData.HasBirthdate())
		{
			GregorianCalendar cal = new GregorianCalendar();
			cal.setTime(userData.GetBirthdate());

			request.append("    ").append(BuildTag("BirthYear", cal.get(Calendar.YEAR)));
			request.append("    ").append(BuildTag("BirthMonth", cal.get(Calendar.MONTH) + 1));
			// Calendar.MONTH is zero-based, so a March birth date gives MONTH 2 and BirthMonth 3;
			// fields are read in the default time zone.
			request.append("    ").append(BuildTag("BirthDay", cal.get(Calendar.DAY_OF_MONTH)));
		}

		// The wrapper is emitted when weight, height or either unit field is set. Time zone and
		// the three on/off flags live only inside it, so none of them is sent when those four
		// fields are all unset. Once the wrapper is emitted, the flags are always written as 1 or
		// 0.
		if (userData.HasWeight() || userData.HasHeight() || userData.HasWeightFitnessUnit() || userData.HasHeightFitnessUnit())
		{

			request.append("    ").append("<fitnessInfo>\n");
			if(userData.HasWeight())
			request.append("      ").append(BuildTag("weight", userData.GetWeight()));
			if(userData.HasHeight())
			request.append("      ").append(BuildTag("height", userData.GetHeight()));
			if(userData.HasWeightFitnessUnit())
			request.append("      ").append(BuildTag("unit-weight", userData.GetWeightFitnessUnit().name().toLowerCase(Locale.US)));
			if(userData.HasHeightFitnessUnit())
			request.append("      ").append(BuildTag("unit-height", userData.GetHeightFitnessUnit().name().toLowerCase(Locale.US)));
			if (userData.HasTimezone())
				request.append("      ").append(BuildTag("time-zone", userData.GetTimezone()));
			request.append("      ").append(BuildTag("push-notifications", userData.IsPushNotificationEnabled() ? "1" : "0"));
			request.append("      ").append(BuildTag("automatic-time-zone", userData.IsAutoTimezoneEnabled() ? "1" : "0"));
			request.append("      ").append(BuildTag("automatic-location", userData.IsAutoLocationEnabled() ? "1" : "0"));
			request.append("    ").append("</fitnessInfo>\n");
		}

		if (userData.HasLanguage())
			request.append("    ").append(BuildTag("Language", userData.GetLanguage().GetCopValue()));
		if (userData.HasLocale())
			request.append("    ").append(BuildTag("Locale", userData.GetLocale()));
		// BuildAvatarString brings its own indentation and yields an empty string for a null
		// bitmap.
		if (userData.HasAvatar())
			request.append(BuildAvatarString(userData.GetAvatar()));

		// AboutMe is the last element inside User, after the avatar.
		if (userData.HasAboutMe())
			request.append("    ").append(BuildTag("AboutMe", userData.GetAboutMe()));

		request.append("  </User>\n");
		// Zero-padded to four digits, so 42 is sent as 0042.
		request.append("  <ServiceCode>").append(String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n");
		request.append("</COP>\n");
		m_request = request.toString();
		m_response = new CopResponse();
	}

	@Override
	protected String GetUrl()
	{
		return URL.concat("/7/user/post");
	}

	/**
	 * IOException reaches the caller; other failures, including parse errors, are logged and
	 * return false. Unlike the older request, the reply text is kept only in a local.
	 */
	public boolean Execute() throws IOException
	{
		try
		{
			String rawResponse = ExecuteRequest();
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
	 * PNG ignores the quality of 100; Base64.DEFAULT wraps the encoded text across lines inside
	 * the Avatar element.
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

	/**
	 * Concatenates the body directly instead of using BuildTag. ID and Token go in as they are,
	 * with no line breaks, while the email passes through TextUtils.htmlEncode so characters such
	 * as < and & become entities. The login element requests an add with primary set to 1. The
	 * call posts synchronously, and the caller receives the raw reply and must interpret it.
	 */
	public static String postEmailChange(IRazerUser currentUser, String newEmail) throws WSException, UsageException, UnauthorizedException, IOException {
		StringBuilder request = new StringBuilder();

		request.append("<COP>\n");
		request.append("  <User>\n");

		request.append("    <ID>"+currentUser.GetId()+"</ID>");
		request.append("    <Token>"+currentUser.GetToken()+"</Token>");

		request.append("    <login>")
				.append("<email>" + TextUtils.htmlEncode(newEmail) +"</email>")
				.append("<method>" + "add" +"</method>")
				.append("<primary>" + 1 +"</primary>")
				.append("</login>");


		request.append("  </User>\n");
		request.append("  <ServiceCode>").append(String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n");
		request.append("</COP>\n");

		String body = request.toString();
		String strUrl = URL.concat("/7/user/post");
		String res = ApiRequestHelper.rawPostRawUrl(strUrl, 200, body, false, null);

		return res;
	}

	/**
	 * Mirrors postEmailChange with method remove and no primary element; the newEmail argument is
	 * the address being removed.
	 */
	public static String postRemoveEmail(IRazerUser currentUser, String newEmail) throws WSException, UsageException, UnauthorizedException, IOException {
		StringBuilder request = new StringBuilder();

		request.append("<COP>\n");
		request.append("  <User>\n");

		request.append("    <ID>"+currentUser.GetId()+"</ID>");
		request.append("    <Token>"+currentUser.GetToken()+"</Token>");

		request.append("    <login>")
				.append("<email>" + TextUtils.htmlEncode(newEmail) +"</email>")
				.append("<method>" + "remove" +"</method>")
				.append("</login>");


		request.append("  </User>\n");
		request.append("  <ServiceCode>").append(String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n");
		request.append("</COP>\n");

		String body = request.toString();
		String strUrl = URL.concat("/7/user/post");
		String res = ApiRequestHelper.rawPostRawUrl(strUrl, 200, body, false, null);

		return res;
	}
}
