package com.tallavik.android.core;

/**
 * The LoginData class contains information of the login name 
 * and whether it has been verified or not
 * 
 */
public class LoginData
{
    /**
     * The login name
     */
    public String Login;
    /**
     * The verification status of the Login
     */
    public boolean Verified;
    public boolean Primary;
    public long createdTS;
    public boolean currentLogin;
    
    /**
     * The two- and no-argument constructors leave Primary, createdTS and currentLogin at false, 0
     * and false.
     */
    public LoginData()
    {
        Login = "";
        Verified = false;
    }
    
    public LoginData(String login,boolean verified)
    {
        Login = login;
        Verified = verified;
    }
    
    public LoginData(String login,boolean verified, boolean primary)
    {
        this(login,verified,primary,0,false);
    }
    
    public LoginData(String login,boolean verified, boolean primary, long created, boolean currentLogin)
    {
    	Login = login;
        Verified = verified;
        this.Primary = primary;
        this.createdTS = created;
        this.currentLogin = currentLogin;
    }

    /**
     * Equality compares only Login, case-sensitively, and ignores every other field. If obj has a
     * null Login, this throws NullPointerException.
     */
    @Override
    public boolean equals(Object obj) 
    {
        if (obj instanceof LoginData)
        {
            return ((LoginData)obj).Login.equals(this.Login);
        }
        return false;
    }

	@Override
	public String toString() {
		return "LoginData [Login=" + Login + ", Verified=" + Verified + "]";
	}
}
