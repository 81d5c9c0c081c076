/*
 * SetRawUserData stores the text and passes its User element to read, which overwrites the fields
 * from child elements; a missing child sets a string field to null rather than keeping the old
 * value. The setters change fields only in memory and leave the stored raw text as it was, so
 * GetRawUserData can disagree with the getters after a Set call.
 */
package com.tallavik.android.core;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

import java.io.StringReader;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * The version-7 user data: UserData plus place, about-me, split fitness units, the three
 * fitness flags, the avatar URL, the uuid and registration date. It is built from, and keeps, the
 * raw COP user/get reply (stored in AccountManager and parsed again from there).
 */
public class UserDataV7 extends UserData
{
	private String m_uuid;
	private String m_city;
	private String m_country;
	private String m_aboutMe;
	private String m_timezone;
	private String m_avatarUrl;
	private FitnessUnit m_weightUnit;
	private FitnessUnit m_heightUnit;
	private boolean m_pushNotification;
	private boolean m_autoTimezone;
	private boolean m_autoLocation;
	private long m_registered;
	/**
	 * Holds the text last given to SetRawUserData, kept even when that text fails to parse.
	 */
	private String m_rawUserData;

	public String getUUID() { return m_uuid; }

	public boolean HasCity() { return m_city != null; }
	public String GetCity() { return m_city; }
	public void SetCity(String city) { m_city = city; }

	public boolean HasCountry() { return m_country != null; }
	public String GetCountry() { return m_country; }
	public void SetCountry(String country) { m_country = country; }

	public boolean HasAboutMe() { return m_aboutMe != null; }
	public String GetAboutMe() { return m_aboutMe; }
	public void SetAboutMe(String aboutMe) { m_aboutMe = aboutMe; }

	public boolean HasTimezone() { return m_timezone != null; }
	public String GetTimezone() { return m_timezone; }

	public boolean HasWeightFitnessUnit() { return m_weightUnit != null; }
	public FitnessUnit GetWeightFitnessUnit() { return m_weightUnit; }

	public boolean HasHeightFitnessUnit() { return m_heightUnit != null; }
	public FitnessUnit GetHeightFitnessUnit() { return m_heightUnit; }

	public boolean IsPushNotificationEnabled() { return m_pushNotification; }
	public boolean IsAutoTimezoneEnabled() { return m_autoTimezone; }
	public boolean IsAutoLocationEnabled() { return m_autoLocation; }

	public String GetAvatarUrl() { return m_avatarUrl; }
	public void SetAvatarUrl(String avatarUrl) { m_avatarUrl = avatarUrl; }

	/** Registration time in ms since the epoch, 0 when the reply had none. */
	public long getRegisteredDated() { return m_registered; }

	public LoginData getFirstPrimaryEmail() { return GetPrimaryEmail(); }

	public String GetRawUserData() { return m_rawUserData; }

	/**
	 * Keeps the raw reply and reads every field from its COP/User element. Unparseable text
	 * leaves the fields as they were.
	 */
	public void SetRawUserData(String rawUserData)
	{
		m_rawUserData = rawUserData;
		if (rawUserData == null)
			return;
		try
		{
			SAXBuilder builder = new SAXBuilder();
			builder.setExpandEntities(false);
			Document doc = builder.build(new StringReader(rawUserData));
			// User is looked up directly under the root, whatever the root is named; a reply
			// without it keeps the old fields but still replaces the raw text.
			Element user = doc.getRootElement().getChild("User");
			if (user != null)
				read(user);
		}
		catch (Exception e)
		{
			// A failure part-way through read, such as a non-numeric BirthMonth, leaves the fields
			// assigned before it updated and the rest as they were.
			Logger.e("UserDataV7", "cannot parse user data", e);
		}
	}

	private void read(Element user)
	{
		m_uuid = user.getChildText("ID");
		m_razerId = user.getChildText("razer-id");
		m_nickname = user.getChildText("Nickname");
		m_firstName = user.getChildText("FirstName");
		m_lastName = user.getChildText("LastName");
		m_city = user.getChildText("City");
		m_country = user.getChildText("Country");
		m_aboutMe = user.getChildText("AboutMe");
		m_locale = user.getChildText("Locale");
		m_avatarUrl = user.getChildText("avatar");
		// Reset first so that a missing or unknown Gender ends as null; the match ignores case, so
		// "Female" gives female.
		m_gender = null;
		for (Gender g : Gender.values())
		{
			if (g.name().equalsIgnoreCase(user.getChildText("Gender")))
				m_gender = g;
		}
		m_language = null;
		String language = user.getChildText("Language");
		for (Language l : Language.values())
		{
			// Undefined is skipped so it is never chosen; COP values must match exactly, case
			// included.
			if (l != Language.Undefined && l.GetCopValue().equals(language))
				m_language = l;
		}
		String year = user.getChildText("BirthYear");
		// The birthdate changes only when BirthYear is non-empty, and then BirthMonth and BirthDay
		// must be numbers. The month is 1-based in the reply and 0-based in GregorianCalendar, so
		// BirthMonth 3 becomes index 2, March.
		if (year != null && !year.isEmpty())
			m_birthdate = new GregorianCalendar(Integer.parseInt(year), Integer.parseInt(user.getChildText("BirthMonth")) - 1,
					Integer.parseInt(user.getChildText("BirthDay"))).getTime();
		String registered = user.getChildText("registered");
		m_registered = registered == null || registered.isEmpty() ? 0 : Long.parseLong(registered);
		Element fitness = user.getChild("fitnessInfo");
		// Without fitnessInfo, the weight, height, units, timezone and three flags keep their
		// previous values.
		if (fitness != null)
		{
			String weight = fitness.getChildText("weight");
			m_weight = weight == null || weight.isEmpty() ? null : Float.valueOf(weight);
			String height = fitness.getChildText("height");
			m_height = height == null || height.isEmpty() ? null : Float.valueOf(height);
			m_weightUnit = unit(fitness.getChildText("unit-weight"));
			m_heightUnit = unit(fitness.getChildText("unit-height"));
			m_timezone = fitness.getChildText("time-zone");
			// A flag is true only for the exact text "1"; "true" or "0" give false.
			m_pushNotification = "1".equals(fitness.getChildText("push-notifications"));
			m_autoTimezone = "1".equals(fitness.getChildText("automatic-time-zone"));
			m_autoLocation = "1".equals(fitness.getChildText("automatic-location"));
		}
		// Cleared even when logins is absent, so a reply with no logins leaves no e-mails.
		m_emails.clear();
		Element logins = user.getChild("logins");
		if (logins != null)
		{
			for (Element login : logins.getChildren("login"))
			{
				String created = login.getChildText("created");
				// A missing created gives 0; verified, primary and current are true only for "1".
				m_emails.add(new LoginData(login.getChildText("email"), "1".equals(login.getChildText("verified")),
						"1".equals(login.getChildText("primary")), created == null ? 0 : Long.parseLong(created),
						"1".equals(login.getChildText("current"))));
			}
		}
	}

	private static FitnessUnit unit(String value)
	{
		// Upper-cases with Locale.US so that "imperial" gives IMPERIAL under any device locale;
		// text naming no constant makes valueOf throw IllegalArgumentException, which
		// SetRawUserData catches.
		return value == null || value.isEmpty() ? null : FitnessUnit.valueOf(value.toUpperCase(Locale.US));
	}
}
