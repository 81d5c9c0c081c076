/*
 * Authentication failure type built either from a CopResponse or from an error text, each passed
 * straight to the matching CopException constructor.
 */
package com.tallavik.android.core;

import com.tallavik.android.core.cop.CopResponse;

public class AuthenticationException extends CopException {
    private static final long serialVersionUID = -950171774250886835L;

    public AuthenticationException(CopResponse resp) {
        super(resp);
    }

    public AuthenticationException(String error) {
        super(error);
    }
}
