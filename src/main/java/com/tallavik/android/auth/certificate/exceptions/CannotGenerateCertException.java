/*
 * Checked exception that carries a message when certificate generation fails.
 */
package com.tallavik.android.auth.certificate.exceptions;

public class CannotGenerateCertException extends Exception {
    public CannotGenerateCertException(final String message) {
        super(message);
    }
}
