/*
 * Builds a COP XML request that adds or removes an email or phone login on a user's account,
 * optionally carrying an old and a new password. The request is posted to "/5/user/post". Both
 * constructors delegate to set, which fills the inherited m_request and creates a fresh
 * CopResponse. Execute then sends the text through ExecuteRequest and parses the reply into that
 * response.
 */
package com.tallavik.android.core.cop;

import android.text.TextUtils;

import com.tallavik.android.core.IRazerUser;
import com.tallavik.android.core.Logger;
import com.tallavik.android.core.LoginType;
import com.tallavik.android.core.SynapseSDK;

import java.util.Locale;

public class UpdateLoginRequest extends CopRequest {
    public enum UpdateType {
        Add,
        Remove
    }

    private CopResponse m_response;

    public UpdateLoginRequest(IRazerUser user, String loginId, LoginType type, UpdateType updateType) {
        set(user, loginId, "", "", type, updateType);
    }

    public UpdateLoginRequest(IRazerUser user, String loginId, String oldpassword, String newpassword, LoginType type, UpdateType updateType) {
        set(user, loginId, oldpassword, newpassword, type, updateType);
    }

    /**
     * Only LoginType Email or Phone and UpdateType Add or Remove are accepted. Any other value
     * stops construction with IllegalArgumentException before any XML is built.
     */
    private void set(IRazerUser user, String loginId, String oldPassword, String password, LoginType type, UpdateType updateType) {

        String sType;
        if (type == LoginType.Email)
            sType = "email";
        else if (type == LoginType.Phone)
            sType = "phone";
        else
            throw new IllegalArgumentException("Invalid login ID type: " + type.name());

        String sUpdate;
        if (updateType == UpdateType.Add)
            sUpdate = "add";
        else if (updateType == UpdateType.Remove)
            sUpdate = "remove";
        else
            throw new IllegalArgumentException("Invalid update type: " + updateType.name());

        StringBuilder sb = new StringBuilder();

        sb.append("<COP>\n");
        sb.append("  <User>\n");
        sb.append("    ").append(BuildTag("ID", user.GetId()));
        sb.append("    ").append(BuildTag("Token", user.GetToken()));
        // The password pair is written only when an old password is given. The short constructor
        // passes "", so the pair is left out. With an old password, the new one is written even if
        // it is empty.
        if(!TextUtils.isEmpty(oldPassword)) {
            sb.append("    ").append(BuildTag("password", oldPassword));
            sb.append("    ").append(BuildTag("new-password", password));
        }
        sb.append("    <login>\n");
        sb.append("      ").append(BuildTag(sType, loginId));
        sb.append("      ").append(BuildTag("method", sUpdate));
        sb.append("    </login>\n");
        sb.append("  </User>\n");
        // Service code is zero-padded to four digits, e.g. 42 becomes "0042". Locale.ENGLISH keeps
        // the digits ASCII whatever the device locale is.
        sb.append("  <ServiceCode>").append(String.format(Locale.ENGLISH,"%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n");
        sb.append("</COP>\n");

        m_request = sb.toString();

        m_response = new CopResponse();
    }

    /**
     * Any failure while sending or parsing is logged and reported as false. The partly filled
     * response stays reachable through GetResponse.
     */
    public boolean Execute() {
        try {
            String sResponse = ExecuteRequest();
            m_response.Parse(sResponse);
            return m_response.IsSucces();
        } catch (Exception ex) {
            Logger.e("UpdateLoginRequest", "Execute failed", ex);
        }

        return false;
    }

    public CopResponse GetResponse() {
        return m_response;
    }

    @Override
    protected String GetUrl() {
        return URL.concat("/5/user/post");
    }
}
