/*
 * Holds one package-private JSON object field named publicKey and has no behaviour.
 */
package com.tallavik.android.auth.model;

import org.json.JSONObject;

public class PublicKeyCredentialCreationOptions
{
    JSONObject publicKey;
}
