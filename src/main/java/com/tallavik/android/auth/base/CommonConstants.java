package com.tallavik.android.auth.base;

import android.content.Context;

/**
 * The AccountManager account types of the SDK: the OAuth ("auth") account and the certificate
 * accounts.
 */
public class CommonConstants {
    public static String getAccountType(Context context) {
        return "com.tallavik.account";
    }

    public static String getAccountTypeCert(Context context) {
        return "com.tallavik.account.cert";
    }
}
