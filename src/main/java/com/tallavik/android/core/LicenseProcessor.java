/*
 * Turns three kinds of license-code request into either the response's app list or an exception.
 * Each method builds its request from the user and arguments, calls Execute, and on success
 * returns GetAppList from the response. On failure it throws CopException wrapping the response
 * when the response reports the token as valid, and InvalidTokenException when it does not. The
 * lazily created singleton holds no state.
 */
package com.tallavik.android.core;

import com.tallavik.android.core.cop.GetLicenseCodeRequest;
import com.tallavik.android.core.cop.PostLicenseCodeRequest;
import com.tallavik.android.core.cop.PutLicenseCodeRequest;

import java.util.List;

public class LicenseProcessor
{
	private LicenseProcessor()
	{
	}

	private static LicenseProcessor instance = null;

	/**
	 * Synchronized so that concurrent first calls create a single instance.
	 */
	public static synchronized LicenseProcessor getInstance()
	{
		if (instance == null)
			instance = new LicenseProcessor();
		return instance;
	}

	public List<App> GetLicense(IRazerUser user, String appId) throws CopException, InvalidTokenException,
			NotLoggedInException
	{
		GetLicenseCodeRequest request = new GetLicenseCodeRequest(user, appId);
		// The token check decides the exception type, so callers can tell a rejected token from
		// other failures by catching InvalidTokenException separately.
		if (request.Execute())
			return request.GetResponse().GetAppList();
		else if (request.GetResponse().IsTokenValid())
			throw new CopException(request.GetResponse());
		else
			throw new InvalidTokenException();
	}

	public List<App> PutLicense(IRazerUser user, String appId, String licenseCode) throws CopException,
			InvalidTokenException, NotLoggedInException
	{
		PutLicenseCodeRequest request = new PutLicenseCodeRequest(user, appId, licenseCode);
		if (request.Execute())
			return request.GetResponse().GetAppList();
		else if (request.GetResponse().IsTokenValid())
			throw new CopException(request.GetResponse());
		else
			throw new InvalidTokenException();
	}

	public List<App> PostLicense(IRazerUser user, String appId, String language, String serialNumber,
								 String productCode, String edition, String layout, boolean validation)
			throws CopException, InvalidTokenException, NotLoggedInException
	{
		PostLicenseCodeRequest request = new PostLicenseCodeRequest(user, appId, language, serialNumber, productCode,
				edition, layout, validation);
		if (request.Execute())
			return request.GetResponse().GetAppList();
		else if (request.GetResponse().IsTokenValid())
			throw new CopException(request.GetResponse());
		else
			throw new InvalidTokenException();
	}
}
