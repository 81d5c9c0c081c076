/*
 * Static checks for sign-in input: email format, password rules written as regular expressions, a
 * plain minimum password length and a non-blank ID.
 */
package com.tallavik.android.auth.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

public class CredentialsModel
{
    public static boolean ValidateEmail(String user)
    {
        return !TextUtils.isEmpty(user) && Patterns.EMAIL_ADDRESS.matcher(user).matches();
    }

    /**
     * Returns a new rule for each input rule, in the same order, each marked broken when the
     * password fails its regex. A null password is checked as the empty string.
     */
    public static PasswordRuleModel[] ValidatePasswordAndGetReasons(Context context, String stringPass, PasswordRuleModel[] passwordRuleModels)
    {
        PasswordRuleModel[] result = new PasswordRuleModel[passwordRuleModels.length];

        if (null == stringPass)
        {
            stringPass = "";
        }

        for (int i = 0; i< passwordRuleModels.length; i++)
        {
            PasswordRuleModel author = passwordRuleModels[i];

            result[i] = new PasswordRuleModel(context.getApplicationContext(), author.getRegex(), author.getReason());
            // String.matches needs the whole password to match, so a rule must describe the full
            // string: for example, ".*[0-9].*" for "has a digit", since "[0-9]" alone fails
            // "abc1".
            result[i].setRuleBroken(!stringPass.matches(author.getRegex()));
        }

        return result;
    }

    public static boolean ValidatePassword(String StringPass, PasswordRuleModel[] passwordRuleModelArray)
    {
        if (null == StringPass)
        {
            StringPass = "";
        }

        // With no rule array, any non-empty password passes; otherwise the first rule that does
        // not match fails it.
        if (passwordRuleModelArray == null)
        {
            return !TextUtils.isEmpty(StringPass);
        }
        else
        {
            for (PasswordRuleModel ruleModel : passwordRuleModelArray)
            {
                if (!StringPass.matches(ruleModel.getRegex()))
                {
                    return false;
                }
            }

            return true;
        }
    }

    public static boolean ValidatePassword(String stringPass)
    {
        // Trims before counting, so "  abc12345 " (8 characters after trimming) passes, while
        // eight spaces fail.
        return stringPass != null && stringPass.trim().length() >= MIN_PASSWORD_LENGTH;
    }

    public static boolean ValidateRazerId(String razerId)
    {
        // The argument must be non-null because trim is called on it first; empty and
        // whitespace-only IDs fail.
        return !TextUtils.isEmpty(razerId.trim());
    }

    private static final int MIN_PASSWORD_LENGTH = 8;
}
