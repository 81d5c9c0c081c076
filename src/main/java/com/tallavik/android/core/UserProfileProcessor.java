/*
 * Wraps the user-data, profile and account-deletion requests behind one lazily created shared
 * instance. Each method builds a request object and runs Execute. On failure it asks the response
 * whether the token is still valid: a valid token means the server rejected the call, so a
 * CopException carrying the response is thrown, and otherwise InvalidTokenException is thrown. On
 * success the parsed data is returned, or nothing for updates. Email changes are passed straight
 * to static methods of PutUserDataRequestV7.
 */
package com.tallavik.android.core;

import com.tallavik.android.core.cop.DeleteUserProfileRequest;
import com.tallavik.android.core.cop.DeleteUserRequest;
import com.tallavik.android.core.cop.GetUserDataRequest;
import com.tallavik.android.core.cop.GetUserDataRequestV7;
import com.tallavik.android.core.cop.GetUserDataResponseV7;
import com.tallavik.android.core.cop.GetUserProfileRequest;
import com.tallavik.android.core.cop.PutUserDataRequest;
import com.tallavik.android.core.cop.PutUserDataRequestV7;
import com.tallavik.android.core.cop.PutUserProfileRequest;

import java.io.IOException;

public class UserProfileProcessor
{

	private static UserProfileProcessor instance = null;

	private UserProfileProcessor()
	{
		/**
		 * A private Constructor prevents any other class from instantiating.
		 */
	}

	/**
	 * Synchronized so that concurrent first calls cannot create two instances.
	 */
	public static synchronized UserProfileProcessor getInstance()
	{
		if (null == instance)
		{
			instance = new UserProfileProcessor();
		}
		return instance;
	}
	
	/**
	 * Delegates without the Execute and token checks used elsewhere, so errors surface only as the
	 * exceptions the static method throws.
	 */
	public String postEmailChange(IRazerUser razeUser, String email) throws IOException, UsageException, UnauthorizedException, WSException {
		return PutUserDataRequestV7.postEmailChange(razeUser, email);
	}
	
	public String postRemoveEmail(IRazerUser razeUser, String email) throws IOException, UsageException, UnauthorizedException, WSException {
		return PutUserDataRequestV7.postRemoveEmail(razeUser, email);
	}

	public UserData GetUserData(IRazerUser user) throws CopException, InvalidTokenException, NotLoggedInException,
			IOException
	{
		GetUserDataRequest req = new GetUserDataRequest(user);
		// A false result from Execute is the only failure signal, and the response is consulted
		// only then to pick the exception type.
		if (!req.Execute())
		{
			if (req.GetResponse().IsTokenValid())
				throw new CopException(req.GetResponse());
			else
				throw new InvalidTokenException();
		}
		return req.GetResponse().GetUserData();
	}

	/**
	 * Same flow as GetUserData, but with the V7 request and result type.
	 */
	public UserDataV7 GetUserDataV7(IRazerUser user) throws CopException, InvalidTokenException, NotLoggedInException,
			IOException
	{
		GetUserDataRequestV7 req = new GetUserDataRequestV7(user);
		if (!req.Execute())
		{
			if (req.GetResponse().IsTokenValid())
				throw new CopException(req.GetResponse());
			else
				throw new InvalidTokenException();
		}
		return req.GetResponse().GetUserDataV7();
	}
	
	/**
	 * Unlike the other update methods, a request that executes but whose response reports no
	 * success also throws CopException, even when the token is valid.
	 */
	public void jwtUpdateUserDataV7(String uuid, String jwtToken, UserDataV7 userProfile) throws IOException, CopException, InvalidTokenException
	{
		PutUserDataRequest req = new PutUserDataRequest(uuid, jwtToken, userProfile);
		if (!req.Execute())
		{
			if (req.GetResponse().IsTokenValid())
				throw new CopException(req.GetResponse());
			else
				throw new InvalidTokenException();
		}
		else if (!req.GetResponse().IsSucces())
		{
			throw new CopException(req.GetResponse());
		}
	}
	
	/**
	 * Uses the same two-string request constructor and error handling as the razerId/sessionToken
	 * overload below.
	 */
	public UserDataV7 jwtGetUserDataV7(String uuid, String anyToken) throws IOException, CopException, InvalidTokenException
	{
		GetUserDataRequestV7 req = new GetUserDataRequestV7(uuid, anyToken);
		if (!req.Execute())
		{
			if (req.GetResponse().IsTokenValid())
				throw new CopException(req.GetResponse());
			else
				throw new InvalidTokenException();
		}
		return req.GetResponse().GetUserDataV7();
	}

    public UserDataV7 GetUserDataV7(String razerId, String sessionToken) throws CopException,
            InvalidTokenException,
            IOException
    {
        GetUserDataRequestV7 req = new GetUserDataRequestV7(razerId, sessionToken);
        if (!req.Execute())
        {
            if (req.GetResponse().IsTokenValid())
                throw new CopException(req.GetResponse());
            else
                throw new InvalidTokenException();
        }
        return req.GetResponse().GetUserDataV7();
    }

    /**
     * Parses an already fetched response string locally, with no network call; a null input
     * returns null rather than throwing.
     */
    public UserDataV7 GetUserDataV7FromString(String res)
    {
        if (res!= null) {
            GetUserDataResponseV7 getUserDResponseV7 = new GetUserDataResponseV7();
            getUserDResponseV7.Parse(res);

            return getUserDResponseV7.GetUserDataV7();
        }
        return null;
    }

    /**
     * Returns true on success and throws on any failure, so it never returns false.
     */
    public boolean deleteAccount(IRazerUser user, String password) throws IOException, CopException, InvalidTokenException {

    	DeleteUserRequest deleteRequest = new DeleteUserRequest(user, password);
		if (!deleteRequest.Execute())
		{
			if (deleteRequest.GetResponse().IsTokenValid())
				throw new CopException(deleteRequest.GetResponse());
			else
				throw new InvalidTokenException();
		}
    	return true;
    }

	/**
	 * Package-private, like the methods below, so only code in this package can fetch or change
	 * profiles through these calls.
	 */
	UserProfile GetUserProfile(IRazerUser user) throws CopException, InvalidTokenException, IOException
	{
		GetUserProfileRequest req = new GetUserProfileRequest(user);
		if (!req.Execute())
		{
			if (req.GetResponse().IsTokenValid())
				throw new CopException(req.GetResponse());
			else
				throw new InvalidTokenException();
		}

		return req.GetResponse().GetUserProfile();
	}

	/**
	 * Only the execution result is checked, and nothing is returned on success.
	 */
	void DeleteUserProfile(IRazerUser user, String itemToDelete) throws CopException, InvalidTokenException, IOException
	{
		DeleteUserProfileRequest req = new DeleteUserProfileRequest(user, itemToDelete);
		if (!req.Execute())
		{
			if (req.GetResponse().IsTokenValid())
				throw new CopException(req.GetResponse());
			else
				throw new InvalidTokenException();
		}
	}

	/**
	 * Sends the whole profile. A UserProfile built from an item list has already had its avatar
	 * item removed, so the avatar item is not sent.
	 */
	void PutUserProfile(IRazerUser user, UserProfile profile) throws CopException, InvalidTokenException, IOException
	{
		PutUserProfileRequest req = new PutUserProfileRequest(user, profile);
		if (!req.Execute())
		{
			if (req.GetResponse().IsTokenValid())
				throw new CopException(req.GetResponse());
			else
				throw new InvalidTokenException();
		}
	}

	void PutUserData(IRazerUser user, UserData userdata) throws NotLoggedInException, CopException,
			InvalidTokenException, IOException
	{
		PutUserDataRequest req = new PutUserDataRequest(user, userdata);
		if (!req.Execute())
		{
			if (req.GetResponse().IsTokenValid())
				throw new CopException(req.GetResponse());
			else
				throw new InvalidTokenException();
		}
	}

	/**
	 * Passes both passwords along with the data; like deleteAccount, it returns true or throws.
	 */
	boolean PutUserDataV7(IRazerUser raiderUser, String oldPassword, String newPassword, UserDataV7 userData)
			throws NotLoggedInException, CopException, InvalidTokenException, IOException
	{
		PutUserDataRequestV7 req = new PutUserDataRequestV7(raiderUser, oldPassword, newPassword, userData);
		if (!req.Execute())
		{
			if (req.GetResponse().IsTokenValid())
				throw new CopException(req.GetResponse());
			else
				throw new InvalidTokenException();
		}
		return true;
	}

}
