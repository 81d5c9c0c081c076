package com.tallavik.android.core;

import java.util.Locale;

/**
 * The device language in the form the backends take (the COP language codes).
 */
public class RazerBackedStandardsSynapseHelper
{
	/**
	 * The COP code of the device language ("zh-CN", "pt-BR", "de", …), "en" when COP has none.
	 */
	public static String getBackendFriendlyLanguage()
	{
		Locale locale = Locale.getDefault();
		String tagged = locale.getLanguage() + "-" + locale.getCountry();
		for (Language language : Language.values())
		{
			if (language.GetCopValue().equalsIgnoreCase(tagged))
				return language.GetCopValue();
		}
		for (Language language : Language.values())
		{
			if (language.GetCopValue().equalsIgnoreCase(locale.getLanguage()))
				return language.GetCopValue();
		}
		return Language.English.GetCopValue();
	}
}
