/*
 * Builds a PKCS #10 certificate signing request for a key pair with Spongy Castle. The signature
 * algorithm follows the private key's algorithm: RSA keys get SHA256withRSA, EC keys get
 * SHA256withECDSA, and any other name is passed through unchanged. The subject is always the fixed
 * distinguished name in CN_PATTERN. JCESigner is a ContentSigner that buffers the bytes written to
 * it and signs them with a JCA Signature.
 */
package com.tallavik.android.auth.certificate;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.HashMap;
import java.util.Map;

import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.operator.ContentSigner;
import org.spongycastle.operator.OperatorCreationException;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.pkcs.PKCS10CertificationRequest;
import org.spongycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.spongycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

public class CsrHelper {

    private static final String EC_SIGNATURE_ALGORITHM = "SHA256withECDSA";
    private static final String DEFAULT_SIGNATURE_ALGORITHM = "SHA256withRSA";

    // CN := Common Name, O := Organization, OU := Organization Unit
    private static final String CN_PATTERN = "CN=Razer Certificate, O=Razer, OU=Razer APAC";

    private static final String TAG = "CsrHelper";

    /**
     * Spongy Castle helpers
     */
    private static class JCESigner implements ContentSigner {
        private String mAlgo;
        private ByteArrayOutputStream outputStream;
        private Signature signature;

        /**
         * The keys are lower-cased names, so they match mAlgo, which the constructor also
         * lower-cases.
         */
        private static Map<String, AlgorithmIdentifier> ALGOS = new HashMap<>();

        static {
            ALGOS.put(DEFAULT_SIGNATURE_ALGORITHM.toLowerCase(),
                    new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.840.113549.1.1.11")));
            ALGOS.put("SHA1withRSA".toLowerCase(),
                    new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.840.113549.1.1.5")));
            ALGOS.put(EC_SIGNATURE_ALGORITHM.toLowerCase(),
                    new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.3.6.1.5.5.7.8.3")));
        }

        /**
         * The Signature is initialised for signing right away. Any GeneralSecurityException, such
         * as an unknown algorithm or an unsuitable key, is rethrown as IllegalArgumentException.
         */
        public JCESigner(PrivateKey privateKey, String algo) {
            this.mAlgo = algo.toLowerCase();

            try {
                outputStream = new ByteArrayOutputStream();
                signature = Signature.getInstance(algo);

                signature.initSign(privateKey);
            } catch (GeneralSecurityException e) {
                Log.e(TAG, Log.getStackTraceString(e));
                throw new IllegalArgumentException(e.getMessage());
            }
        }

        @Override
        public AlgorithmIdentifier getAlgorithmIdentifier() {
            // Throws for any algorithm name that has no entry in ALGOS.
            AlgorithmIdentifier algorithmIdentifier = ALGOS.get(this.mAlgo);

            if (algorithmIdentifier == null)
                throw new IllegalArgumentException("Does not support algo: " + this.mAlgo);

            return algorithmIdentifier;
        }

        @Override
        public ByteArrayOutputStream getOutputStream() {
            return outputStream;
        }

        @Override
        public byte[] getSignature() {
            try {
                // Signs every byte written so far to the output stream. A signing failure is
                // logged and gives null instead of an exception.
                signature.update(outputStream.toByteArray());
                return signature.sign();
            } catch (GeneralSecurityException e) {
                Log.e(TAG, Log.getStackTraceString(e));
                return null;
            }
        }
    }

    static PKCS10CertificationRequest generateCSR(KeyPair kp) throws IOException, OperatorCreationException {
        // RFC 2986 - PKCS #10
        String algorithm = kp.getPrivate().getAlgorithm();

        // The names are matched without regard to case. For example, a key reporting "ec" still
        // maps to SHA256withECDSA.
        if (algorithm.equalsIgnoreCase("RSA"))
            algorithm = DEFAULT_SIGNATURE_ALGORITHM;
        else if (algorithm.equalsIgnoreCase("EC"))
            algorithm = EC_SIGNATURE_ALGORITHM;

        ContentSigner signGen = new JcaContentSignerBuilder(algorithm).build(kp.getPrivate());

        X500Name x500Name = new X500Name(CN_PATTERN);

        PKCS10CertificationRequestBuilder p10Builder =
                new JcaPKCS10CertificationRequestBuilder(x500Name, kp.getPublic());
        PKCS10CertificationRequest result = p10Builder.build(signGen);

        // Rebuilds the request from its DER encoding, so the caller gets an object parsed from the
        // encoded bytes.
        return new PKCS10CertificationRequest(result.getEncoded());
    }
}
