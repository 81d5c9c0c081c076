/*
 * Holds a public-key type and integer algorithm id; toString prints both.
 */
package com.tallavik.android.auth.model;

public class WebauthnPublicKeyParam {
    public String type;
    public int alg;

    @Override
    public String toString() {
        return "type:" + type + " alg:" + alg;
    }
}
