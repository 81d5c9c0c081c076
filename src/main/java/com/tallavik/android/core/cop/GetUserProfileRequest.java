package com.tallavik.android.core.cop;

import com.tallavik.android.core.IRazerUser;
import com.tallavik.android.core.Logger;
import com.tallavik.android.core.SynapseSDK;

import java.io.IOException;
import java.util.Locale;

/**
 * COP /1/user/get: the legacy profile, read into UserProfileItems by UserProfileResponse.
 */
public class GetUserProfileRequest extends CopRequest
{
    private UserProfileResponse m_response;

    public GetUserProfileRequest(IRazerUser user)
    {
        m_request = "<COP>\n" +
                "  <User>\n" +
                "    <ID>" + user.GetId() + "</ID>\n" +
                "    <Token>" + user.GetToken() + "</Token>\n" +
                "  </User>\n" +
                "  <ServiceCode>" + String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode()) + "</ServiceCode>\n" +
                "</COP>\n";
        m_response = new UserProfileResponse();
    }

    @Override
    protected String GetUrl()
    {
        return URL + "/1/user/get";
    }

    /**
     * I/O failures reach the caller; other failures are logged and returned as false.
     */
    public boolean Execute() throws IOException
    {
        try {
            m_response.Parse(ExecuteRequest());
            return m_response.IsSucces();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            Logger.e("GetUserProfileRequest", "Execute failed", e);
            return false;
        }
    }

    public UserProfileResponse GetResponse()
    {
        return m_response;
    }
}
