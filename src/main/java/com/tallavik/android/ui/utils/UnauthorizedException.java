/*
 * Checked exception that carries only a message string.
 */
package com.tallavik.android.ui.utils;

public class UnauthorizedException extends Exception {

    public UnauthorizedException(String mesage) {
        super(mesage);
    }
}
