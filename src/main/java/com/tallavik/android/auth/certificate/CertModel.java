/*
 * Holds a user's EC key pair, certificate signing request and signed certificate, and derives the
 * uuid and expiry from the certificate. An instance can be built from a key pair and CSR, rebuilt
 * from AccountManager user data, or restored from a Parcel. `toBundle` writes the keys back under
 * the same user-data names the AccountManager constructor reads. `setSignedCert` is where the
 * uuid, expiry and verified flag are set, and the other paths call it after loading. The expiry
 * stored in a bundle is the padded one, 45 days early, so a model reloaded from an account carries
 * that padded date.
 */
package com.tallavik.android.auth.certificate;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;
import android.util.Log;

import com.tallavik.android.auth.certificate.exceptions.CustomRuntimeException;

import java.io.ByteArrayInputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CertModel implements Parcelable {
    private String mCsr;
    private KeyPair mKeyPair;
    private String mSignedCert;
    private String uuid;
    /**
     * Set from the certificate's notAfter by `setSignedCert`, then overwritten by the stored
     * expiry when loading from an account.
     */
    Date expiry;
    private boolean emailVerifiedCert = false;
    private static final String TAG = "CertModel";
    public static final Creator<CertModel> CREATOR = new Creator<CertModel>() {
        @Override
        public CertModel createFromParcel(Parcel in) {
            return new CertModel(in);
        }

        @Override
        public CertModel[] newArray(int size) {
            return new CertModel[size];
        }
    };

    /**
     * Every entry read here must exist on the account. A missing expiry string makes
     * `Long.parseLong` throw, and missing key strings end in the wrapped `CustomRuntimeException`.
     */
    public CertModel(AccountManager accountManager, Account account) {
        if(account==null)
        {
            throw new CustomRuntimeException("come on...");
        }
        String privKeyBase64 = accountManager.getUserData(account, "com.tallavik.account.sso.cert.private_key");
        String pubKeyBase64 = accountManager.getUserData(account, "com.tallavik.account.sso.cert.public_key");
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("EC");
            byte[] pubkey = Base64.decode(pubKeyBase64, Base64.DEFAULT);
            byte[] privkey = Base64.decode(privKeyBase64, Base64.DEFAULT);

            // The public key is decoded as an X.509 SubjectPublicKeyInfo and the private key as
            // PKCS#8, matching what `getEncoded` produces in the two base64 getters below.
            PublicKey pub = keyFactory.generatePublic(new X509EncodedKeySpec(pubkey));
            PrivateKey priv = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(privkey));

            mKeyPair = new KeyPair(pub,priv);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw new CustomRuntimeException(e);
        }

        mCsr = accountManager.getUserData(account, "com.tallavik.account.sso.cert.csr");
        setSignedCert(accountManager.getUserData(account,"com.tallavik.account.sso.cert.signedcert"));

        // Called after `setSignedCert`, so this stored value replaces the certificate's notAfter.
        // Since `toBundle` stores the padded expiry, the result is the date 45 days before
        // notAfter.
        String expiryDateString = accountManager.getUserData(account, "com.tallavik.cux.base.LONG_LAST_CERT_EXPIRY");
        expiry = new Date(Long.parseLong(expiryDateString));


    }

    /**
     * Reads fields in the exact order `writeToParcel` writes them. The uuid and expiry are not
     * parceled; they are rebuilt by passing the signed certificate back through `setSignedCert`.
     */
    CertModel(Parcel in) {
        mCsr = in.readString();
        mKeyPair=(KeyPair) in.readSerializable();
        mSignedCert = in.readString();
        if (mSignedCert != null) {
            setSignedCert(mSignedCert);
        }
    }


    CertModel(KeyPair keypair, String csr) {
        mKeyPair = keypair;
        mCsr = csr;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {

        dest.writeString(mCsr);
        dest.writeSerializable(mKeyPair);
        dest.writeString(mSignedCert);
    }


    public String getUUid() {
        return uuid;
    }
    public Date getExpiry() {
        return expiry;
    }
    public KeyPair getKeyPair() {
        return mKeyPair;
    }


    public String getCsr() {
        return mCsr;
    }

    public String getSignedCert() {
        return mSignedCert;
    }

    /**
     * The string is stored before parsing, so it is kept even when parsing fails. In that case the
     * expiry, uuid and verified flag keep their previous values.
     */
    public void setSignedCert(String s) {
        mSignedCert = s;
        String c = s;

        // Stripping the PEM markers and newlines leaves only the base64 body, which decodes to the
        // DER bytes the X509 factory parses.
        c = c.replace("-----END CERTIFICATE-----", "").replace("-----BEGIN CERTIFICATE-----", "").replaceAll("\n", "");
        byte[] certData = Base64.decode(c, Base64.DEFAULT);
        try {
            CertificateFactory certFact = CertificateFactory.getInstance("X509");
            X509Certificate cert = (X509Certificate)certFact.generateCertificate(new ByteArrayInputStream(certData));

            expiry =cert.getNotAfter();
            emailVerifiedCert = true;
            // the subject's CN holds the user's uuid
            String principal = cert.getSubjectDN().toString();
            // Takes the first comma-separated component that contains "CN=" and keeps everything
            // after its first '='. For a subject of "CN=abc-123, O=Org" the uuid becomes
            // "abc-123". A subject with no CN leaves the uuid unchanged.
            String[] tokens=principal.split(",");
            for (String t:tokens
                 ) {
                String temp = t.trim();
                if(temp.contains("CN="))
                {
                    uuid=temp.substring(temp.indexOf('=')+1);
                    break;
                }
            }

        } catch (CertificateException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    public boolean isEmailVerifiedCert() {
        return emailVerifiedCert;
    }

    /**
     * Moves the expiry back 45 calendar days. For example, a certificate that expires 100 days
     * from now yields a time 55 days from now. It needs a non-null expiry.
     */
    public long getPaddedExpiry() {
        Date date = getExpiry();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_MONTH, -45);
        long padded = cal.getTimeInMillis();
        return padded;
    }



    /**
     * Bundles the uuid, both keys and the signed certificate as user-data entries. The expiry is
     * stored as padded epoch milliseconds in string form; the CSR is not included.
     */
    Bundle toBundle() {

        Bundle result = new Bundle();
        result.putString("com.tallavik.account.uuid",uuid);
        result.putString("com.tallavik.account.sso.cert.public_key", getBase64PublicKey());
        result.putString("com.tallavik.account.sso.cert.private_key", getBase64Privatekey());
        result.putString("com.tallavik.account.sso.cert.signedcert", getSignedCert());

        result.putString("com.tallavik.cux.base.LONG_LAST_CERT_EXPIRY", String.valueOf(getPaddedExpiry()));

        return result;
    }

    /**
     * Returns null when no key pair is set, unlike `getPrivateKey`, which dereferences the key
     * pair directly.
     */
    String getBase64Privatekey() {
        if (mKeyPair == null) {
            return null;
        }
        return Base64.encodeToString(mKeyPair.getPrivate().getEncoded(), Base64.DEFAULT);
    }

    public PublicKey getPublicKey()
    {
        return  mKeyPair.getPublic();
    }

    public PrivateKey getPrivateKey()
    {
        return  mKeyPair.getPrivate();
    }
    String getBase64PublicKey() {
        if (mKeyPair == null) {
            return null;
        }
        return Base64.encodeToString(mKeyPair.getPublic().getEncoded(), Base64.DEFAULT);

    }

    @Override
    public String toString() {
        super.toString();
        String c = "UUID: " + uuid + "\n" +
                "client Padded expiry: " + (expiry == null ? null : ((SimpleDateFormat)SimpleDateFormat.getDateTimeInstance()).format(expiry)) + "\n" +
                "signedCert: " + mSignedCert + "\n";
        return c;
    }
}
