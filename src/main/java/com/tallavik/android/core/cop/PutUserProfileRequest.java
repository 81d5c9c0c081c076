/*
 * Sends a profile update to the /1/user/post path, built from a list of name/value profile items
 * plus an optional avatar. The constructor writes ID and Token, then one element per item through
 * BuildProfileString, which drops listed names and adds an access attribute. The body is stored in
 * the inherited m_request. Execute posts it and parses the reply into the CopResponse that
 * GetResponse returns.
 */
package com.tallavik.android.core.cop;

import android.graphics.Bitmap;
import android.util.Base64;

import com.tallavik.android.core.IRazerUser;
import com.tallavik.android.core.Logger;
import com.tallavik.android.core.SynapseSDK;
import com.tallavik.android.core.UserProfile;
import com.tallavik.android.core.UserProfileItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;

public class PutUserProfileRequest extends CopRequest
{
	private CopResponse m_response;
	
	public PutUserProfileRequest(IRazerUser razerUser, UserProfile userProfile)
	{
		StringBuilder request = new StringBuilder();

		request.append("<COP>\n");
		request.append("  <User>\n");
		// ID and Token are appended as raw text, not through BuildTag.
		request.append("    <ID>").append(razerUser.GetId()).append("</ID>\n");
		request.append("    <Token>").append(razerUser.GetToken()).append("</Token>\n");
		int size = userProfile.GetProfileItems().size();
		for(int i=0; i<size; i++)
		{
            request.append(BuildProfileString(userProfile.GetProfileItems().get(i)));
		}
        // Always called; a null avatar adds nothing.
        request.append(BuildAvatarString(userProfile.GetAvatar()));
		request.append("  </User>\n");
		request.append("  <ServiceCode>").append(String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n");
		request.append("</COP>\n");

		m_request = request.toString();
		m_response = new CopResponse();
	}
	
	@Override
	protected String GetUrl()
	{
		return URL.concat("/1/user/post");
	}

	/**
	 * IOException reaches the caller; any other exception is logged and yields false.
	 */
	public boolean Execute() throws IOException
	{
		try
		{
			String rawResponse = ExecuteRequest();
			m_response.Parse(rawResponse);
			return m_response.IsSucces();
		}
		catch (IOException webException)
		{
			throw webException;
		}
		catch (Exception e)
		{
			Logger.e(PutUserProfileRequest.class.getSimpleName(), "Execute failed", e);
			return false;
		}
	}

	public CopResponse GetResponse()
	{
		return m_response;
	}

    /**
     * Matching is case-insensitive, so an item named Password or ZIPCODE yields an empty string.
     * The item name becomes the element name as it stands, and only the value goes through
     * Sanitize.
     */
    private String BuildProfileString(UserProfileItem item)
    {
        // Populate this list with items to exclude here
        String[] exclude = { "contactemail", "id", "loginid",
                             "password", "phone", "phonetype",
                             "securityanswer", "securityquestion",
                             "zipcode" };
        for(String s : exclude)
        {
            if (item.Name.equalsIgnoreCase(s))
            {
                return "";
            }
        }

        StringBuilder s = new StringBuilder();

        s.append("    <").append(item.Name);

        // Append an access type string if it exists
        if (item.Access != UserProfileItem.AccessType.UNDEFINED)
        {
            s.append(" access=\"").append(GetAccessTypeAsString(item.Access)).append("\"");
        }

        s.append(">")
                .append(Sanitize(item.Value))
                .append("</")
                .append(item.Name)
                .append(">\n");

        return s.toString();
    }

    /**
     * PUBLIC and FRIENDS map to their lower-case names; every other value maps to private.
     */
    private String GetAccessTypeAsString(UserProfileItem.AccessType accessType)
    {
        switch (accessType)
        {
            case PUBLIC:
                return "public";
            case FRIENDS:
                return "friends";
            default:
                return "private";
        }
    }

    /**
     * PNG output ignores the quality of 100; Base64.DEFAULT wraps the encoded text across lines.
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
