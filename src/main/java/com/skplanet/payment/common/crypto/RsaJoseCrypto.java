/*
 * Checks a JWS compact serialization against an RSA public key built from a hex modulus and the
 * exponent 65537, and returns the signed payload only when the signature holds. createPublicKey
 * supplies the key to decryptJws, and every checked failure along the way is logged and swallowed,
 * so callers see null rather than an exception.
 */
package com.skplanet.payment.common.crypto;

import com.skplanet.payment.common.utils.Logger;

import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import org.jose4j.jws.JsonWebSignature;
import org.jose4j.lang.JoseException;

public class RsaJoseCrypto {

    public static RsaJoseCrypto getInstance() {
        return new RsaJoseCrypto();
    }

    /**
     * Returns null when the RSA algorithm is missing or the spec is rejected; a hexModulus that is
     * not valid hex throws NumberFormatException from BigInteger, which is not caught here.
     */
    public Key createPublicKey(String hexModulus) {
        final String PUBLIC_EXPONENT = "010001";

        PublicKey key = null;

        try {
            RSAPublicKeySpec rsaPublicKeySpec = new RSAPublicKeySpec(new BigInteger(hexModulus, 16),
                    new BigInteger(PUBLIC_EXPONENT, 16));
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            key = keyFactory.generatePublic(rsaPublicKeySpec);
        } catch (NoSuchAlgorithmException e) {
            Logger.logException(e.getLocalizedMessage(), e);
        } catch (InvalidKeySpecException e) {
            Logger.logException(e.getLocalizedMessage(), e);
        }

        return key;
    }

    public String decryptJws(String hexModulus, String jwsPayload) {
        String payload = null;

        Key publicKey = createPublicKey(hexModulus);

        JsonWebSignature jws = new JsonWebSignature();

        try {
            jws.setCompactSerialization(jwsPayload);
        } catch (JoseException e) {
            Logger.logException(e.getLocalizedMessage(), e);
        }

        jws.setKey(publicKey);

        // Stays false if parsing or verification threw, so the payload is never read from an
        // unverified or unparsed object.
        boolean verfied = false;
        try {
            verfied = jws.verifySignature();
        } catch (JoseException e) {
            Logger.logException(e.getLocalizedMessage(), e);
        }

        if (verfied) {
            try {
                payload = jws.getPayload();
            } catch (JoseException e) {
                Logger.logException(e.getLocalizedMessage(), e);
            }
        }

        return payload;
    }
}
