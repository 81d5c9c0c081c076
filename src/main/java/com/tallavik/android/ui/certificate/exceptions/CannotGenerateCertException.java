/*
 * Checked exception that carries only a message, passed unchanged to Exception, so callers must
 * catch or declare it.
 */
package com.tallavik.android.ui.certificate.exceptions;

public class CannotGenerateCertException extends Exception {

    public CannotGenerateCertException(String msg) {
        super(msg);
    }
}
