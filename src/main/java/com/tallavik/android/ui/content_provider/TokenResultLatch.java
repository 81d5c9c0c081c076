/*
 * Carries one token request's result: resultReceiver fills the public fields and counts down, and
 * the blocked /tokens query wakes and reads them.
 */
package com.tallavik.android.ui.content_provider;

import java.util.concurrent.CountDownLatch;

/**
 * Utility class to return token results
 */
public class TokenResultLatch extends CountDownLatch {

    public String accessToken;
    public String refreshToken;
    public long expiryTime;
    public String[] acceptedScopes;
    public String error;

    /**
     * query always creates it with count 1, so a single countDown releases the waiting thread.
     */
    public TokenResultLatch(int count) {
        super(count);
    }

}
