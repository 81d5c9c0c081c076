/*
 * Prepares AndroidKeyStore AES keys that need user authentication and reports whether fingerprint
 * unlock can be used. createInstance must run once before getinstance, which throws otherwise. The
 * constructor generates the "default_key" and "password_key" entries and records success in
 * isOkayTouseFinger. checkForFinger requires that flag, a secure keyguard, fingerprint hardware
 * and an enrolled finger. It then confirms the default key can initialize an AES/CBC/PKCS7 cipher
 * for encryption.
 */
package com.tallavik.android.ui.utils;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class FingerKeystoreHelper {
    private static FingerKeystoreHelper instance;
    /**
     * Only the application context is stored, so this static field does not keep the calling
     * Activity alive.
     */
    private static Context mContext;
    private KeyStore mKeyStore;
    private KeyGenerator mKeyGenerator;
    /**
     * Stays false if either key creation threw, making checkForFinger return false without
     * touching any system service.
     */
    private boolean isOkayTouseFinger = false;

    private FingerKeystoreHelper(Context context) {
        mContext = context.getApplicationContext();
        try {
            mKeyStore = KeyStore.getInstance("AndroidKeyStore");
            mKeyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            // Both aliases are generated again on each construction, once per process, with
            // invalidation on new biometric enrollment turned on.
            createKey("default_key", true);
            createKey("password_key", true);
            isOkayTouseFinger = true;
        } catch (Exception e) {
            Log.e("exceptionCaught", "exception:" + e.getMessage());
        }
    }

    public static FingerKeystoreHelper getinstance() {
        if (instance == null) {
            throw new RuntimeException("please call createInstance first");
        }
        return instance;
    }

    /**
     * Only the first call builds the helper; later calls with another activity are ignored.
     */
    public static void createInstance(Activity activity) {
        if (instance == null)
            instance = new FingerKeystoreHelper(activity);
    }

    public boolean checkForFinger(Context context) {
        try {
            if (!isOkayTouseFinger)
                return false;
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            if (!keyguardManager.isKeyguardSecure())
                return false;
            FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            boolean isHardAvailable = fingerprintManager.isHardwareDetected(), hasRegisteredFinger = fingerprintManager.hasEnrolledFingerprints();
            if (isHardAvailable && hasRegisteredFinger) {
                try {
                    Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                            + KeyProperties.BLOCK_MODE_CBC + "/"
                            + KeyProperties.ENCRYPTION_PADDING_PKCS7);
                    SecretKey key = (SecretKey) mKeyStore.getKey("default_key", null);
                    // init throws an InvalidKeyException subtype when the key has been permanently
                    // invalidated, for example by a new enrollment, so success here means the key
                    // is still usable.
                    cipher.init(Cipher.ENCRYPT_MODE, key);
                    System.out.print("");
                    return true;
                } catch (UnrecoverableEntryException | InvalidKeyException | KeyStoreException | NoSuchAlgorithmException | NoSuchPaddingException e) {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    public void createKey(String keyName, boolean invalidatedByBiometricEnrollment) throws CertificateException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, IOException {
        // An AndroidKeyStore instance must be loaded before use; null means there is no file or
        // password.
        mKeyStore.load(null);
        // Set the alias of the entry in Android KeyStore where the key will appear
        // and the constrains (purposes) in the constructor of the Builder
        KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyName,
                KeyProperties.PURPOSE_ENCRYPT |
                        KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                // Require the user to authenticate with a fingerprint to authorize every use
                // of the key
                .setUserAuthenticationRequired(true)
                .setEncryptionPaddings(
                        KeyProperties.ENCRYPTION_PADDING_PKCS7);
        // When true, enrolling a new fingerprint permanently invalidates this key.
        builder.setInvalidatedByBiometricEnrollment(invalidatedByBiometricEnrollment);
        mKeyGenerator.init(builder.build());

        mKeyGenerator.generateKey();
    }
}
