/*
 * Registers no element listeners, so this Parse reads no fields.
 */
package com.tallavik.android.core.cop;

import android.sax.RootElement;

public class PasswordResetResponse extends CopResponse
{
    @Override
    protected void Parse(RootElement root) {
    }
}
