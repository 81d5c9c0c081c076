// Stand-in for the Facebook Android SDK (see FacebookSdk): the error a Facebook login reports.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
