/*
 * Each profile field is a nullable reference, with null meaning absent, so every Has* method is a
 * null check and the getters return the field as it is. The fields are protected so that a
 * subclass such as UserDataV7 can fill them directly while parsing. E-mail logins sit in one list,
 * read by index or by their primary flag.
 */
package com.tallavik.android.core;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A user's profile as COP user get/put carry it. Each Has* tells whether the field is set, so
 * that requests only send what is present.
 */
public class UserData
{
	public enum FitnessUnit
	{
		METRIC,
		IMPERIAL
	}

	protected String m_razerId;
	protected String m_lastName;
	protected String m_firstName;
	protected String m_nickname;
	protected Gender m_gender;
	protected Date m_birthdate;
	/**
	 * A boxed Float lets null mean unset; call GetWeight or GetHeight only when the matching Has*
	 * is true, because unboxing a null Float throws NullPointerException.
	 */
	protected Float m_weight;
	protected Float m_height;
	protected FitnessUnit m_fitnessUnit;
	protected Language m_language;
	protected String m_locale;
	protected Bitmap m_avatar;
	/**
	 * Starts empty and is never reassigned, so the count and the lookups need no null check;
	 * UserDataV7.read clears and refills it.
	 */
	protected List<LoginData> m_emails = new ArrayList<LoginData>();

	public boolean HasRazerId() { return m_razerId != null; }
	public String GetRazerId() { return m_razerId; }
	public void SetRazerId(String razerId) { m_razerId = razerId; }

	public boolean HasLastName() { return m_lastName != null; }
	public String GetLastName() { return m_lastName; }
	public void SetLastName(String lastName) { m_lastName = lastName; }

	public boolean HasFirstName() { return m_firstName != null; }
	public String GetFirstName() { return m_firstName; }
	public void SetFirstName(String firstName) { m_firstName = firstName; }

	public boolean HasNickname() { return m_nickname != null; }
	public String GetNickname() { return m_nickname; }
	public void SetNickname(String nickname) { m_nickname = nickname; }

	public boolean HasGender() { return m_gender != null; }
	public Gender GetGender() { return m_gender; }
	public void SetGender(Gender gender) { m_gender = gender; }

	public boolean HasBirthdate() { return m_birthdate != null; }
	public Date GetBirthdate() { return m_birthdate; }
	public void SetBirthdate(Date birthdate) { m_birthdate = birthdate; }

	public boolean HasWeight() { return m_weight != null; }
	public float GetWeight() { return m_weight; }
	public void SetWeight(float weight) { m_weight = weight; }

	public boolean HasHeight() { return m_height != null; }
	public float GetHeight() { return m_height; }
	public void SetHeight(float height) { m_height = height; }

	public boolean HasFitnessUnit() { return m_fitnessUnit != null; }
	public FitnessUnit GetFitnessUnit() { return m_fitnessUnit; }
	public void SetFitnessUnit(FitnessUnit unit) { m_fitnessUnit = unit; }

	public boolean HasLanguage() { return m_language != null; }
	public Language GetLanguage() { return m_language; }
	public void SetLanguage(Language language) { m_language = language; }

	public boolean HasLocale() { return m_locale != null; }
	public String GetLocale() { return m_locale; }
	public void SetLocale(String locale) { m_locale = locale; }

	public boolean HasAvatar() { return m_avatar != null; }
	public Bitmap GetAvatar() { return m_avatar; }
	public void SetAvatar(Bitmap avatar) { m_avatar = avatar; }

	public int GetEmailLoginCount() { return m_emails.size(); }

	/**
	 * The index-th e-mail login, or null past the end.
	 */
	public LoginData GetEmailLogin(int index)
	{
		// The bounds check replaces the exception List.get would throw; with two logins, index 2
		// or -1 gives null.
		return index >= 0 && index < m_emails.size() ? m_emails.get(index) : null;
	}

	/**
	 * The first e-mail login marked primary, else the first one, else null.
	 */
	public LoginData GetPrimaryEmail()
	{
		// The first match wins: with logins [a, b primary, c primary] it returns b; with none
		// primary it returns a; on an empty list GetEmailLogin(0) gives null.
		for (LoginData login : m_emails)
		{
			if (login.Primary)
				return login;
		}
		return GetEmailLogin(0);
	}
}
