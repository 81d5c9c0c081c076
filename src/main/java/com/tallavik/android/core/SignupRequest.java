package com.tallavik.android.core;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * Every field is validated as it is set, so a constructed request always holds a non-empty,
 * well-formed email, phone and password.
 */
public class SignupRequest
{
    public final static String FIELD_EMAIL = "SignupRequest Email";
    public final static String FIELD_PHONE = "SignupRequest Phone";
    public final static String FIELD_PASSWORD = "SignupRequest Password";

    public UserData UserProfile;

    private String m_email;
    private String m_phone;
    private String m_password;
    private ISocialNetwork m_socialNetwork;
    private boolean m_transferPhone;

    /**
     * Constructs SignupRequest
     * @throws RazerArgumentException email/phone/password not valid
     */
    public SignupRequest(String email, String phone, String password) throws RazerArgumentException
    {
        // Created before the setters run. Any failing setter aborts construction with
        // RazerArgumentException.
        UserProfile = new UserData();
        SetEmail(email);
        SetPhone(phone);
        SetPassword(password);
        // Phone transfer defaults to true in both constructors.
        SetTransferPhone(true);
    }

    /**
     * Constructs SignupRequest
     * @throws RazerArgumentException email/phone/password not valid
     */
    public SignupRequest(String razerId, String email, String phone, String password) throws RazerArgumentException
    {
        UserProfile = new UserData();
        // A null or empty razerId leaves the profile's ID unset rather than storing an empty
        // value.
        if(!TextUtils.isEmpty(razerId))
        {
            UserProfile.SetRazerId(razerId); 
        }
        SetEmail(email);
        SetPhone(phone);
        SetPassword(password);
        SetTransferPhone(true);
    }

    /**
     * Gets the email address to be associated with the user's account.
     */
    public String GetEmail()
    {
        return m_email;
    }

    /**
     * Sets the email address to be associated with the user's account.
     * @param email
     * @throws RazerArgumentException email is null/empty/incorrect format
     */
    public void SetEmail(String email) throws RazerArgumentException
    {
        if (TextUtils.isEmpty(email))
        {
        	throw new RazerArgumentException(FIELD_EMAIL, "Email cannot be NULL or empty");
        }
        else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches())
        {
        	throw new RazerArgumentException(FIELD_EMAIL, "Email address is not well-formed");
        }
        this.m_email = email;
    }

    /**
     * Gets the phone number to be associated with the user's account.
     */
    public String GetPhone()
    {
        return m_phone;
    }

    /**
     * Sets the phone number to be associated with the user's account.
     * @param phone
     * @throws RazerArgumentException phone is null/empty/incorrect format
     */
    public void SetPhone(String phone) throws RazerArgumentException
    {
        if (TextUtils.isEmpty(phone))
        {
        	throw new RazerArgumentException(FIELD_PHONE, "Phone cannot be NULL or empty");
        }
        // Requires a leading '+' followed only by digits. Each of the 6 to 14 lazy optional groups
        // may match nothing, so 1 to 15 digits pass in total; e.g. "+6512345678" passes and
        // "6512345678" fails.
        Pattern phoneNumberPattern = Pattern.compile("^\\+(?:[0-9]??){6,14}[0-9]$");
        if (!phoneNumberPattern.matcher(phone).matches())
        {
        	throw new RazerArgumentException(FIELD_PHONE, "Phone number is not well-formed");
        }
        this.m_phone = phone;
    }

    /**
     * Gets the password to be associated with the user's account.
     */
    public String GetPassword()
    {
        return m_password;
    }

    /**
     * Sets the password to be associated with the user's account.
     * @param password
     * @throws RazerArgumentException password is null/empty/incorrect format
     */
    public void SetPassword(String password) throws RazerArgumentException
    {
        if (TextUtils.isEmpty(password))
        {
        	throw new RazerArgumentException(FIELD_PASSWORD, "Password cannot be NULL or empty");
        }
        // Both bounds are inclusive: 8 and 200 characters pass, 7 and 201 fail. Length counts
        // UTF-16 chars.
        if (password.length() < 8
                || password.length() > 200)
        {
        	throw new RazerArgumentException(FIELD_PASSWORD, "Password must be between 8 and 200 characters");
        }
        this.m_password = password;
    }

    /**
     * Whether SignupRequest has a social network specified.
     * See {@link #GetSocialNetwork()} and {@link #SetSocialNetwork(ISocialNetwork)}.
     * @return true if SignupRequest has a social network specified.
     */
    public boolean HasSocialNetwork()
    {
        return m_socialNetwork != null;
    }

    /**
     * Gets the social network to be associated with the user's account.
     * @return {@link ISocialNetwork} to be associated with the user's account or null,
     * if the user does not have a social network account.
     */
    public ISocialNetwork GetSocialNetwork()
    {
        return m_socialNetwork;
    }

    /**
     * Sets the social network to be associated with the user's account.
     * @param socialNetwork The {@link ISocialNetwork} to be associated with the user's account.
     */
    public void SetSocialNetwork(ISocialNetwork socialNetwork)
    {
        // Keeps the result of Clone() rather than the caller's instance. Null clears the network.
        m_socialNetwork = (socialNetwork == null) ? null : socialNetwork.Clone();
    }

    /**
     * Clears the social network from the user's account.
     */
    public void ClearSocialNetwork()
    {
        SetSocialNetwork(null);
    }

    /**
     * Gets whether the user's phone number should be transfered to another account
     * if it belongs to another user's account.
     */
    public boolean GetTrasnferPhone()
    {
        return m_transferPhone;
    }

    /**
     * Sets whether the user's phone number should be transfered to another account
     * if it belongs to another user's account.
     * @param transferPhone
     */
    public void SetTransferPhone(boolean transferPhone)
    {
        this.m_transferPhone = transferPhone;
    }
}
