/*
 * Builds the XML bodies for user-registration calls to the COP service and runs them. Each
 * constructor writes a full <COP> document into the inherited m_request, then picks a response
 * parser and an endpoint path. Execute sends that body through ExecuteRequest, passes the reply to
 * the chosen parser and returns the parser's success flag. GetUrl joins the inherited URL with the
 * path the constructor stored. Every body ends with the service code, formatted as four digits.
 */
package com.tallavik.android.core.cop;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;

import com.tallavik.android.core.Logger;
import com.tallavik.android.core.SignupRequest;
import com.tallavik.android.core.SynapseSDK;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

public class RegisterRequest extends CopRequest
{
	/**
	 * Parser chosen by the constructor: a RegisterResponse for the first three constructors, a
	 * plain CopResponse for the five-argument one.
	 */
	private CopResponse m_response;
	/**
	 * Path appended to URL in GetUrl; its version segment depends on the constructor (5, 7 or 1).
	 */
	private String m_url;

	/**
	 * Registration from a SignupRequest profile. Each optional profile field is written only when
	 * its Has... check is true, so absent fields produce no tags at all.
	 */
	public RegisterRequest(SignupRequest request)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("<COP>\n  <User>\n");

		if(request.UserProfile.HasRazerId())
			sb.append("    ").append(BuildTag("razer-id", request.UserProfile.GetRazerId()));

		sb.append("    ").append(BuildTag("password", request.GetPassword()));
		sb.append("    ").append(BuildTag("email", request.GetEmail()));
		sb.append("    ").append(BuildTag("phone", request.GetPhone()));
		// The flag is inverted: the tag carries true when the caller did not ask to transfer the
		// phone.
		sb.append("    ").append(BuildTag("phone-conflict-check", !request.GetTrasnferPhone()));

		if(request.HasSocialNetwork())
		{
			String xml =  request.GetSocialNetwork().BuidXml();
			// Inserting six spaces after each newline indents the nested XML under <sns>. trim
			// then strips the outer whitespace, including any final newline, which the next check
			// puts back so </sns> starts on its own line.
			xml = xml.replaceAll("\n","\n      ").trim();

			if (!xml.endsWith("\n")) {
				xml += "\n";
			}

			sb.append("    <sns>\n      ");
			sb.append(xml);
			sb.append("    </sns>\n");
		}

		if(request.UserProfile.HasLastName())
			sb.append("    ").append(BuildTag("LastName", request.UserProfile.GetLastName()));
		if(request.UserProfile.HasFirstName())
			sb.append("    ").append(BuildTag("FirstName", request.UserProfile.GetFirstName()));
		if(request.UserProfile.HasNickname())
			sb.append("    ").append(BuildTag("Nickname", request.UserProfile.GetNickname()));
		if(request.UserProfile.HasGender())
			sb.append("    ").append(BuildTag("Gender", request.UserProfile.GetGender().name()));
		if(request.UserProfile.HasBirthdate())
		{
			Calendar c = Calendar.getInstance();
			c.setTime(request.UserProfile.GetBirthdate());
			int day = c.get(Calendar.DATE);
			// Calendar.MONTH counts from zero, so a January birthdate reads 0 here and is sent as
			// BirthMonth 1. The fields use the default time zone of Calendar.getInstance.
			int month = c.get(Calendar.MONTH) + 1;
			int year = c.get(Calendar.YEAR);

			sb.append("    ").append(BuildTag("BirthYear", year));
			sb.append("    ").append(BuildTag("BirthMonth", month));
			sb.append("    ").append(BuildTag("BirthDay", day));
		}

		// The <fitnessInfo> wrapper is written only when at least one of its three children will
		// be, so no empty element is sent.
		if(request.UserProfile.HasWeight() || request.UserProfile.HasHeight() || request.UserProfile.HasFitnessUnit())
		{
			sb.append("    <fitnessInfo>\n");

			if(request.UserProfile.HasWeight())
				sb.append("      ").append(BuildTag("weight", request.UserProfile.GetWeight()));

			if(request.UserProfile.HasHeight())
				sb.append("      ").append(BuildTag("height", request.UserProfile.GetHeight()));

			if(request.UserProfile.HasFitnessUnit())
				sb.append("      ").append(BuildTag("unit", request.UserProfile.GetFitnessUnit().name().toLowerCase(Locale.US)));

			sb.append("    </fitnessInfo>\n");
		}

		if(request.UserProfile.HasLanguage())
			sb.append("    ").append(BuildTag("Language", request.UserProfile.GetLanguage().GetCopValue()));

		if(request.UserProfile.HasLocale())
			sb.append("    ").append(BuildTag("Locale", request.UserProfile.GetLocale()));

		if (request.UserProfile.HasAvatar())
		{
			sb.append(BuildAvatarString(request.UserProfile.GetAvatar()));
		}

		sb.append("  </User>\n");
		sb.append("  <ServiceCode>");
		// The service code is zero-padded to four digits, so 7 is sent as 0007; Locale.ENGLISH
		// keeps the digits ASCII.
		sb.append(String.format(Locale.ENGLISH,"%04d", SynapseSDK.GetInstance().GetServiceCode()));
		sb.append("</ServiceCode>\n");
		sb.append("</COP>\n");

		m_request = sb.toString();
		m_response = new RegisterResponse();
		m_url = "/5/user/put";
	}

	/**
	 * Version-7 registration. The ID and Token tags appear only when non-empty, while email and
	 * password are written even when empty. Language is always en.
	 */
	public RegisterRequest(String a_email, String a_password, boolean a_newsLetterOn, String a_razerID, String a_nickname, String a_readToken, String a_consentToken, String a_userId, String a_token)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("<COP>\n  <User>\n");
		if (!TextUtils.isEmpty(a_userId)) {
			sb.append("    <ID>").append(a_userId).append("</ID>\n");
		}
		if (!TextUtils.isEmpty(a_token)) {
			sb.append("    <Token>").append(a_token).append("</Token>\n");
		}
		sb.append("    <email>").append(Sanitize(a_email)).append("</email>\n");
		sb.append("    <password>").append(Sanitize(a_password)).append("</password>\n");
		// The newsletter choice is sent as 1 or 0 rather than true or false.
		sb.append("\t<Newsletter>").append(a_newsLetterOn ? 1 : 0).append("</Newsletter>\n");

		if(!TextUtils.isEmpty(a_nickname))
			sb.append("    <Nickname>").append(Sanitize(a_nickname)).append("</Nickname>\n");

		if(!TextUtils.isEmpty(a_razerID))
			sb.append("    <razer-id>").append(Sanitize(a_razerID)).append("</razer-id>\n");

		sb.append("    <Language>en</Language>\n");
		sb.append("  </User>\n");

		// The Tos block is added only when both tokens are non-empty; a single token on its own is
		// dropped.
		if(!TextUtils.isEmpty(a_readToken) && !TextUtils.isEmpty(a_consentToken))
		{
			sb.append("  <Tos>\n");
			sb.append("<read-token>");
			sb.append(a_readToken).append("</read-token><consent-token>");
			sb.append(a_consentToken).append("</consent-token>");
			sb.append("  </Tos>\n");
		}
		sb.append("  <ServiceCode>");
		sb.append(String.format(Locale.ENGLISH,"%04d", SynapseSDK.GetInstance().GetServiceCode()));
		sb.append("</ServiceCode>\n");
		sb.append("</COP>\n");

		m_request = sb.toString();
		m_response = new RegisterResponse();
		m_url = "/7/user/put";
	}

	/**
	 * Minimal version-7 registration that sends only email, password and the fixed language.
	 */
	public RegisterRequest(String a_email, String a_password)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("<COP>\n  <User>\n");
		sb.append("    <email>").append(Sanitize(a_email)).append("</email>\n");
		sb.append("    <password>").append(Sanitize(a_password)).append("</password>\n");
		sb.append("    <Language>en</Language>\n");
		sb.append("  </User>\n");
		sb.append("  <ServiceCode>");
		sb.append(String.format(Locale.ENGLISH,"%04d", SynapseSDK.GetInstance().GetServiceCode()));
		sb.append("</ServiceCode>\n");
		sb.append("</COP>\n");

		m_request = sb.toString();
		m_response = new RegisterResponse();
		m_url = "/7/user/put";
	}

	/**
	 * The email value goes into the <ID> element, and both password fields are sent as given. This
	 * variant parses with a plain CopResponse.
	 */
	public RegisterRequest(String a_email, String a_razerId, String a_nickname, String a_password1, String a_password2)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("<COP>\n  <User>\n");
		sb.append("    <ID>").append(Sanitize(a_email)).append("</ID>\n");
		sb.append("    <Password1>").append(Sanitize(a_password1)).append("</Password1>\n");
		sb.append("    <Password2>").append(Sanitize(a_password2)).append("</Password2>\n");

		if(!TextUtils.isEmpty(a_razerId))
			sb.append("    <razer-id>").append(Sanitize(a_razerId)).append("</razer-id>\n");

		if(!TextUtils.isEmpty(a_nickname))
			sb.append("    <Nickname>").append(Sanitize(a_nickname)).append("</Nickname>\n");

		sb.append("    <Language>en</Language>\n");
		sb.append("  </User>\n");
		sb.append("  <ServiceCode>");
		sb.append(String.format(Locale.ENGLISH,"%04d", SynapseSDK.GetInstance().GetServiceCode()));
		sb.append("</ServiceCode>\n");
		sb.append("</COP>\n");

		m_request = sb.toString();
		m_response = new CopResponse();
		m_url = "/1/user/put";
	}

	/**
	 * An IOException is rethrown so network failures reach the caller. Any other exception, such
	 * as a parse error, is logged and reported as false.
	 */
	public boolean Execute() throws IOException
	{
		try
		{
			String responseStr = ExecuteRequest();
			m_response.Parse(responseStr);
			return m_response.IsSucces();
		}
		catch (IOException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			Logger.e("RegisterRequest", "Execute failed", e);
			return false;
		}
	}

	public CopResponse GetResponse()
	{
		return m_response;
	}

	/**
	 * The cast holds only for objects built by the first three constructors. After the
	 * five-argument constructor it throws ClassCastException.
	 */
	public RegisterResponse GetV5Response()
	{
		return (RegisterResponse)m_response;
	}

	@Override
	protected String GetUrl()
	{
		return URL.concat(m_url);
	}

	/**
	 * A null bitmap yields an empty string, so the caller appends nothing. Otherwise the image is
	 * encoded as lossless PNG. Base64.DEFAULT inserts line breaks, so the Avatar text can span
	 * several lines.
	 */
	private String BuildAvatarString(Bitmap avatarBitmap)
	{
		if (avatarBitmap == null)
			return "";

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		avatarBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

		StringBuilder sb = new StringBuilder();
		sb.append("    <Avatar>").append(Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)).append("</Avatar>\n");
		return sb.toString();
	}
}
