/*
 * Public contract for biometric WebauthN support: capability checks, plus credential creation,
 * assertion and fingerprint login that report results through a WebAuthnListener, plus listing and
 * deleting biometrics on the server.
 */
package com.tallavik.android.auth.services

import androidx.appcompat.app.AppCompatActivity

import java.io.IOException

interface WebauthN {
    fun isPhoneSupportBiometrics(): Boolean
    fun isBiometricConfiguredOnServer(): Boolean
    fun isFingerprintLoginAvailable(): Boolean
    fun startCreateCredentials(
        activity: AppCompatActivity,
        listener: WebAuthnListener
    )

    fun startAssertCredentials(
        activity: AppCompatActivity,
        listener: WebAuthnListener
    )

    /**
     * Declares IOException so that Java callers see it as a checked exception.
     */
    @Throws(IOException::class)
    fun startLoginWithFingerprint(
        activity: AppCompatActivity,
        listener: WebAuthnListener
    )

    fun getBiometricsConfiguredOnServer(): List<String>?
    fun requestDeleteBiometrics(): Boolean
}
