/*
 * Encrypts and decrypts UTF-8 strings with AES in CBC mode with PKCS5 padding, exchanging
 * ciphertext as Base64 text, and also offers MD5 hex hashing and UUID generation. Every cipher
 * method derives its 16-byte IV from the MD5 digest of a user number, so decryption succeeds only
 * with the same user number used to encrypt. That number is Conf.getUserID() in each method except
 * dataEncrypt2, which takes it as an argument. Keys come from the session manager's private key, a
 * caller-supplied string or Conf.ENCRYPT_KEY. Any exception is printed and turned into an empty
 * string rather than thrown.
 */
package com.skplanet.ec2sdk.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.manager.SessionManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * @category Crypto
 */
public class CryptoUtils {

	// AES/CBC 암호화 (키: 세션 개인키, IV: 회원번호의 MD5)
	public static String AES256Encrypt(String value) {
		// Stays empty if any step throws, for example a key that is not 16, 24 or 32 bytes long or
		// a null value.
		String encryptValue = "";
		String md5prefix = "";
		String memberNumber = Conf.getUserID();
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// md5prefix is empty, so the IV is the MD5 of the user number alone, taken in the
			// platform default charset; a null user ID hashes as the text "null".
			digest.update((md5prefix + memberNumber).getBytes());

			byte[] cryptKey = SessionManager.getInstance().getPrivateKey();
			// MD5 yields 16 bytes, the AES block size that CBC requires for its IV.
			byte[] iv = digest.digest();

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			AlgorithmParameterSpec ivSpec = new IvParameterSpec(iv);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(cryptKey, "AES"), ivSpec);

			// Base64.DEFAULT wraps long output into lines and ends it with a newline.
			encryptValue = Base64.encodeToString(cipher.doFinal(value.getBytes("UTF-8")), Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encryptValue;
	}

	// AES/CBC 복호화 (키: 세션 개인키, IV: 회원번호의 MD5)
	public static String AES256Decrypt(String encrypValue) {
		// With a different key or user ID, or with corrupted input, doFinal fails or yields
		// unreadable text; on failure the empty string is returned.
		String decryptValue = "";
		String md5prefix = "";
		String memberNumber = Conf.getUserID();
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update((md5prefix + memberNumber).getBytes());

			byte[] cryptkey = SessionManager.getInstance().getPrivateKey();
			byte[] iv = digest.digest();

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			AlgorithmParameterSpec ivSpec = new IvParameterSpec(iv);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(cryptkey, "AES"), ivSpec);

			byte[] decryptMessageByte = cipher.doFinal(Base64.decode(encrypValue, Base64.DEFAULT));
			decryptValue = new String(decryptMessageByte, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decryptValue;
	}

	// 주어진 키로 암호화
	public static String dataEncrypt(String key, String value) {
		String result = "";
		// Null or empty input returns "" before the key is touched.
		if (TextUtils.isEmpty(value)) {
			return result;
		}

		String md5prefix = "";
		String memberNumber = Conf.getUserID();
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update((md5prefix + memberNumber).getBytes());

			// The key string's default-charset bytes become the AES key directly, so a
			// 16-character ASCII key gives AES-128, and any other byte length makes init throw and
			// leaves the result empty.
			byte[] cryptkey = key.getBytes();
			byte[] iv = digest.digest();

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			AlgorithmParameterSpec ivSpec = new IvParameterSpec(iv);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(cryptkey, "AES"), ivSpec);

			result = Base64.encodeToString(cipher.doFinal(value.getBytes("UTF-8")), Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 주어진 키로 복호화
	public static String dataDecrypt(String key, String value) {
		String decryptValue = "";
		if (TextUtils.isEmpty(value)) {
			return decryptValue;
		}

		String md5prefix = "";
		String memberNumber = Conf.getUserID();
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update((md5prefix + memberNumber).getBytes());

			byte[] cryptkey = key.getBytes();
			byte[] iv = digest.digest();

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			AlgorithmParameterSpec ivSpec = new IvParameterSpec(iv);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(cryptkey, "AES"), ivSpec);

			byte[] decryptMessageByte = cipher.doFinal(Base64.decode(value, Base64.DEFAULT));

			decryptValue = new String(decryptMessageByte, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decryptValue;
	}

	// 암호화
	public static String dataEncrypt2(String usn, String value) {
		String encryptValue = "";
		// Works like dataEncrypt(String), but builds the IV from the given usn instead of the
		// current user ID; an empty value or an unset ENCRYPT_KEY returns "".
		if (!TextUtils.isEmpty(value)) {
			if (!TextUtils.isEmpty(Conf.ENCRYPT_KEY)) {
				String md5prefix = "";
				String memberNumber = usn;
				try {
					MessageDigest digest = MessageDigest.getInstance("MD5");
					digest.update((md5prefix + memberNumber).getBytes());

					byte[] cryptkey = Conf.ENCRYPT_KEY.getBytes();
					byte[] iv = digest.digest();

					Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
					AlgorithmParameterSpec ivSpec = new IvParameterSpec(iv);

					cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(cryptkey, "AES"), ivSpec);

					encryptValue = Base64.encodeToString(cipher.doFinal(value.getBytes("UTF-8")), Base64.DEFAULT);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return encryptValue;
	}

	// 암호화
	public static String dataEncrypt(String value) {
		String encryptValue = "";
		if (!TextUtils.isEmpty(value)) {
			// Without ENCRYPT_KEY set, the value is not encrypted and "" is returned.
			if (!TextUtils.isEmpty(Conf.ENCRYPT_KEY)) {
				String md5prefix = "";
				String memberNumber = Conf.getUserID();
				try {
					MessageDigest digest = MessageDigest.getInstance("MD5");
					digest.update((md5prefix + memberNumber).getBytes());

					byte[] cryptkey = Conf.ENCRYPT_KEY.getBytes();
					byte[] iv = digest.digest();

					Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
					AlgorithmParameterSpec ivSpec = new IvParameterSpec(iv);

					cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(cryptkey, "AES"), ivSpec);

					encryptValue = Base64.encodeToString(cipher.doFinal(value.getBytes("UTF-8")), Base64.DEFAULT);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return encryptValue;
	}

	// 복호화
	public static String dataDecrypt(String value) {
		String decryptValue = "";
		if (!TextUtils.isEmpty(value)) {
			if (!TextUtils.isEmpty(Conf.ENCRYPT_KEY)) {
				// Trimming strips surrounding whitespace, such as the trailing newline that
				// Base64.DEFAULT output ends with, before decoding.
				value = value.trim();
				String md5prefix = "";
				String memberNumber = Conf.getUserID();
				try {
					MessageDigest digest = MessageDigest.getInstance("MD5");
					digest.update((md5prefix + memberNumber).getBytes());

					byte[] cryptkey = Conf.ENCRYPT_KEY.getBytes();
					byte[] iv = digest.digest();

					Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
					AlgorithmParameterSpec ivSpec = new IvParameterSpec(iv);
					cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(cryptkey, "AES"), ivSpec);

					byte[] decryptMessageByte = cipher.doFinal(Base64.decode(value, Base64.DEFAULT));

					decryptValue = new String(decryptMessageByte, "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return decryptValue;
	}

	// MD5 해시의 16진수 문자열
	public static String getMD5Hash(String text) {
		String MD5 = "";
		// Null or empty text returns "" without hashing.
		if (TextUtils.isEmpty(text))
			return "";

		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(text.getBytes());

			byte byteData[] = md.digest();

			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < byteData.length; i++) {
				// Adding 0x100 forces three hex digits, and substring(1) keeps the last two, so
				// each byte becomes exactly two lowercase digits; for example, 0x0a becomes 0x10a,
				// then "10a", then "0a". The 16-byte digest gives 32 characters.
				sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
			}

			MD5 = sb.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return MD5;
	}

	public static String getRandomUUID() {
		// Removes the four hyphens, leaving 32 hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}
}
