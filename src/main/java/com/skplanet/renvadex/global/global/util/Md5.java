/*
 * Hashes strings with MD5 in two forms. md5 returns the digest as 32 lowercase hex digits, and
 * md5forMab returns a decimal number built from the first eight digest bytes.
 */
package com.skplanet.renvadex.global.global.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import skt.tmall.mobile.util.Trace;

/**
 * MD5 관련 유틸 클래스
 *
 */
public class Md5 {

    /**
     * md5
     */
    public static String md5(String value) {

        // Null input returns the empty string. If MD5 is unavailable, the exception is logged and
        // the input itself is returned.
        String result = "";

        if(value == null) {
            return result;
        } else {
            result = value;
        }

        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");

            // getBytes uses the platform default charset, so the hash depends on it for non-ASCII
            // text.
            byte[] byteArray = value.getBytes();
            digest.update(byteArray, 0, byteArray.length);
            BigInteger i = new BigInteger(1, digest.digest());
            result =  i.toString(16);

            // BigInteger drops leading zero digits, so left-padding restores the fixed width of 32
            // hex digits.
            while(result.length() < 32) {
                result = "0" + result;
            }

        } catch (NoSuchAlgorithmException e) {
            Trace.e(e);
        }
        return result;
    }


    /**
     * MAB용 md5 구현
     */
    public static String md5forMab(String value) {
        try
        {
            // Null or empty input, or any failure, returns the input unchanged.
            if (value != null && value.length() != 0)
            {
                final MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(value.getBytes().clone());
                byte[] byteData = md.digest();

                long hash = 0L;

                int len = Math.min(8, byteData.length);
                for (int i = 0; i < len; ++i) {
                    // The first eight bytes are packed big-endian into a long. Because the top
                    // byte can set bit 63, the decimal result may be negative.
                    hash = (hash << 8) + (byteData[i] & 0xFF);
                }

                value = String.valueOf(hash);
            }
        } catch (Exception e) {
            Trace.e(e);
        }

        return value;
    }

}
