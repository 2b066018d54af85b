/*
 * Checks that RsaJoseCrypto opens a compact RS256 JWS only when the signature verifies against the
 * RSA modulus it is given. Fresh 2048-bit key pairs sign payloads with jose4j. decryptJws must
 * return the payload for the matching key and null for every other case.
 */
package com.skplanet.payment.common.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.jose4j.jws.AlgorithmIdentifiers;
import org.jose4j.jws.JsonWebSignature;
import org.junit.Test;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;

public class RsaJoseCryptoTest {

    /**
     * Builds the three dot-separated base64url parts: header, payload, and the signature over
     * both.
     */
    private static String sign(KeyPair keys, String payload) throws Exception {
        JsonWebSignature jws = new JsonWebSignature();
        jws.setPayload(payload);
        jws.setAlgorithmHeaderValue(AlgorithmIdentifiers.RSA_USING_SHA256);
        jws.setKey(keys.getPrivate());
        return jws.getCompactSerialization();
    }

    @Test
    public void opensOnlyWhatTheServersKeySigned() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair server = generator.generateKeyPair();
        KeyPair other = generator.generateKeyPair();
        // decryptJws is given only the server key's modulus, written in hexadecimal.
        String modulus = ((RSAPublicKey) server.getPublic()).getModulus().toString(16);
        RsaJoseCrypto crypto = RsaJoseCrypto.getInstance();

        assertEquals("{\"a\":1}", crypto.decryptJws(modulus, sign(server, "{\"a\":1}")));
        assertNull(crypto.decryptJws(modulus, sign(other, "{\"a\":1}")));
        String signed = sign(server, "{\"a\":1}");
        String[] parts = signed.split("\\.");
        // Dropping the payload's first character breaks the signature but keeps the three-part
        // shape, so a tampered token must also give null.
        assertNull(crypto.decryptJws(modulus, parts[0] + "." + parts[1].substring(1) + "." + parts[2]));
    }
}
