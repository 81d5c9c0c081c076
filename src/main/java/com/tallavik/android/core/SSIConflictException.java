/*
 * Reads link_key, avatar, email and razer_id from a JSON reply, setting only the keys that are
 * present. A reply that is not a JSON object is only logged, leaving all four null. The raw reply
 * remains the exception message.
 */
package com.tallavik.android.core;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SSIConflictException extends Exception {

    public String link_key;
    public String avatar;
    public String email;
    public String razer_id;

    public SSIConflictException(String response) {
        super(response);
        try {
            JSONObject json = new JSONObject(response);
            if (json.has("link_key"))
                link_key = json.getString("link_key");
            if (json.has("avatar"))
                avatar = json.getString("avatar");
            if (json.has("email"))
                email = json.getString("email");
            if (json.has("razer_id"))
                razer_id = json.getString("razer_id");
            System.out.print("");
        } catch (JSONException je) {
            Log.e("exceptionCaught", "exception:" + je.getMessage());
        }
    }
}
