/*
 * Builds an X.509 trust manager whose only trust anchor is one embedded PEM server certificate,
 * picked by the level that SettingStore reports, and adds a subject-name and validity-date check
 * on server chains. The constructor calls loadKeyStore to parse the chosen PEM into a fresh
 * in-memory key store. It feeds that store to a TrustManagerFactory and keeps the first manager
 * the factory yields. All three X509TrustManager callbacks delegate to that stored manager;
 * checkServerTrusted then also scans the chain itself and throws unless some certificate matches.
 */
package com.skplanet.payment.common.network;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import com.skplanet.payment.common.utils.Logger;
import com.skplanet.payment.elevenpay.setting.SettingStore;

/**
 * The level is read once, in the constructor, so a level change only affects instances created
 * afterwards.
 */
public class PinnedCertTrustManager implements X509TrustManager {

	// 적용할 SSL 인증서를 spec에 적용하기 위해서는 먼저 PEM 형식으로 변환해야 한다.
	// 결과에 BEGIN/END CERTIFICATE 라인은 반드시 포함되어야 한다.

	// domain 적용시 서버 인증서 (PEM)
	private final String domainCertPem =
			"-----BEGIN CERTIFICATE-----\n" +
			"MIIFTzCCBDegAwIBAgIQa+B+HXFbofsUaRD/l//SwzANBgkqhkiG9w0BAQsFADCB\n" +
			"kDELMAkGA1UEBhMCR0IxGzAZBgNVBAgTEkdyZWF0ZXIgTWFuY2hlc3RlcjEQMA4G\n" +
			"A1UEBxMHU2FsZm9yZDEaMBgGA1UEChMRQ09NT0RPIENBIExpbWl0ZWQxNjA0BgNV\n" +
			"BAMTLUNPTU9ETyBSU0EgRG9tYWluIFZhbGlkYXRpb24gU2VjdXJlIFNlcnZlciBD\n" +
			"QTAeFw0xNTA5MDEwMDAwMDBaFw0xODExMjkyMzU5NTlaMFsxITAfBgNVBAsTGERv\n" +
			"bWFpbiBDb250cm9sIFZhbGlkYXRlZDEeMBwGA1UECxMVRXNzZW50aWFsU1NMIFdp\n" +
			"bGRjYXJkMRYwFAYDVQQDDA0qLnN5cnVwLmNvLmtyMIIBIjANBgkqhkiG9w0BAQEF\n" +
			"AAOCAQ8AMIIBCgKCAQEAxftRnezV+zAwUI9h7SwZLh7wrIgtdh+g9UtUVUoGreKb\n" +
			"fGTkAq9ew8vjPkYzxYD4BTisQCs0uvNAAFMKjMnRzBBzx9O1lsrYp51npt2/LsOO\n" +
			"wB880icZIcGuCQTRkJtC9NAQwmhm0lTla1J05ryQ6c/LstQmiD0lDBwBs31haTkF\n" +
			"PBFDDElRQcFxyMMQgk3sYPgtbwN8NLd/YrtzGz1PgXF+0ZambJ2IywcI6P3Bi4nj\n" +
			"3r0nwkeoksV/C+E+Tm5b91d/mN7nkJ4gXfW7WETVlxbyaBcxmJvXnnHu7fxvcNtv\n" +
			"Eqsvab8xietHYPGHE5vNBdF6uLG4yVjwrRauTa0+KQIDAQABo4IB1zCCAdMwHwYD\n" +
			"VR0jBBgwFoAUkK9qOpRaC9iQ6hJWc99DtDoo2ucwHQYDVR0OBBYEFJ6G7RWYvpzS\n" +
			"hRprzmRlicy5g373MA4GA1UdDwEB/wQEAwIFoDAMBgNVHRMBAf8EAjAAMB0GA1Ud\n" +
			"JQQWMBQGCCsGAQUFBwMBBggrBgEFBQcDAjBPBgNVHSAESDBGMDoGCysGAQQBsjEB\n" +
			"AgIHMCswKQYIKwYBBQUHAgEWHWh0dHBzOi8vc2VjdXJlLmNvbW9kby5jb20vQ1BT\n" +
			"MAgGBmeBDAECATBUBgNVHR8ETTBLMEmgR6BFhkNodHRwOi8vY3JsLmNvbW9kb2Nh\n" +
			"LmNvbS9DT01PRE9SU0FEb21haW5WYWxpZGF0aW9uU2VjdXJlU2VydmVyQ0EuY3Js\n" +
			"MIGFBggrBgEFBQcBAQR5MHcwTwYIKwYBBQUHMAKGQ2h0dHA6Ly9jcnQuY29tb2Rv\n" +
			"Y2EuY29tL0NPTU9ET1JTQURvbWFpblZhbGlkYXRpb25TZWN1cmVTZXJ2ZXJDQS5j\n" +
			"cnQwJAYIKwYBBQUHMAGGGGh0dHA6Ly9vY3NwLmNvbW9kb2NhLmNvbTAlBgNVHREE\n" +
			"HjAcgg0qLnN5cnVwLmNvLmtyggtzeXJ1cC5jby5rcjANBgkqhkiG9w0BAQsFAAOC\n" +
			"AQEAVbhsCRn57INZQxI66kMtQ4FEIWejxPyUNKkwPmNHtKHtqJrJwf+Zvsg7q9fV\n" +
			"HSSTscVIg4/YgeUccz2kO5EHlIGFqSiL4lENpvzwOK2OWCahlb7flsDYbgbl5kBx\n" +
			"pX/ZJiRpbFOGwbXQaSHkT33sFf8OOUsLu38A8fEYR5VpNZ4KzqadYwb5JnXJzvB8\n" +
			"MxqgaYSCpU+r5f+OZV4qvXyJQHknPCHs+dqANOasZZPzCwWNkfQHGpQXdrT15s4H\n" +
			"CgMMQq3iMe4rUhw0ulsUy5Ip9acRCD60XMoSPzibD66Zp+ZDJLntKErbfsenrUIL\n" +
			"XM080nlmbR/711dXINM8M/AFYw==\n" +
			"-----END CERTIFICATE-----";

	// ev 적용시 서버 인증서 (PEM)
	private final String evCertPem =
			"-----BEGIN CERTIFICATE-----\n" +
			"MIIIQzCCByugAwIBAgIQee+JYmOhGqsNLow+vP1cdjANBgkqhkiG9w0BAQsFADCB\n" +
			"kjELMAkGA1UEBhMCR0IxGzAZBgNVBAgTEkdyZWF0ZXIgTWFuY2hlc3RlcjEQMA4G\n" +
			"A1UEBxMHU2FsZm9yZDEaMBgGA1UEChMRQ09NT0RPIENBIExpbWl0ZWQxODA2BgNV\n" +
			"BAMTL0NPTU9ETyBSU0EgRXh0ZW5kZWQgVmFsaWRhdGlvbiBTZWN1cmUgU2VydmVy\n" +
			"IENBMB4XDTE2MDcyODAwMDAwMFoXDTE3MDgyNzIzNTk1OVowggFyMRUwEwYDVQQF\n" +
			"EwwxMDQtODYtMzY5NjgxEzARBgsrBgEEAYI3PAIBAxMCS1IxHTAbBgNVBA8TFFBy\n" +
			"aXZhdGUgT3JnYW5pemF0aW9uMQswCQYDVQQGEwJLUjEOMAwGA1UEERMFMTM0ODcx\n" +
			"FDASBgNVBAgTC0d5ZW9uZ2dpLWRvMSAwHgYDVQQHExdCdW5kYW5nLWd1LCBTZW9u\n" +
			"Z25hbS1zaTEXMBUGA1UECRMOMjY0LCBQYW5neW8tcm8xGzAZBgNVBAoTElNLIFBs\n" +
			"YW5ldCBDby4gTHRkLjEZMBcGA1UECxMQRGV2ZWxvcG1lbnQgVGVhbTFAMD4GA1UE\n" +
			"CxM3SG9zdGVkIGJ5IEtvcmVhIEluZm9ybWF0aW9uIENlcnRpZmljYXRlIEF1dGhv\n" +
			"cml0eSwgSW5jLjEjMCEGA1UECxMaQ09NT0RPIEVWIE11bHRpLURvbWFpbiBTU0wx\n" +
			"GDAWBgNVBAMTD3BheS5zeXJ1cC5jby5rcjCCASIwDQYJKoZIhvcNAQEBBQADggEP\n" +
			"ADCCAQoCggEBAIRCbH0YU0HO73DGxNQggH1r51qElCVsJH0dFqIFbjEj6QOyMuql\n" +
			"JbX8JW+3uHZ0UBt1gN55C4P92a60waKLUVnDjsW4yRbF+vD/nmbN0JP2XVCmcpqS\n" +
			"TsTh2Y4ZtAVTrdpKbv9Rg/iVJ4ZJxnGDemqLcn1Av9f+d3/Wmz1P8p5YqytSieX8\n" +
			"bMLavzVQOw5eor3Fhy1Qm42Q1tLNmgCOwU1t6w9mOLK2iQ+MlFRDmNmiAgh1hLGk\n" +
			"3FTe54/q3ZNHo/F74rlpCMGKfRjqRSKriEdycaMN/Dc/XyZSRZ0qf2++dtGemTgM\n" +
			"4KxIrFefyNRLKx4TgEzuX6dcXXmh8tTihIcCAwEAAaOCA7AwggOsMB8GA1UdIwQY\n" +
			"MBaAFDna/8ooFIqodBMIueQOqdL6fp1pMB0GA1UdDgQWBBQKLGy2rwqk6X/XRh8O\n" +
			"yuBf41A0GTAOBgNVHQ8BAf8EBAMCBaAwDAYDVR0TAQH/BAIwADAdBgNVHSUEFjAU\n" +
			"BggrBgEFBQcDAQYIKwYBBQUHAwIwRgYDVR0gBD8wPTA7BgwrBgEEAbIxAQIBBQEw\n" +
			"KzApBggrBgEFBQcCARYdaHR0cHM6Ly9zZWN1cmUuY29tb2RvLmNvbS9DUFMwVgYD\n" +
			"VR0fBE8wTTBLoEmgR4ZFaHR0cDovL2NybC5jb21vZG9jYS5jb20vQ09NT0RPUlNB\n" +
			"RXh0ZW5kZWRWYWxpZGF0aW9uU2VjdXJlU2VydmVyQ0EuY3JsMIGHBggrBgEFBQcB\n" +
			"AQR7MHkwUQYIKwYBBQUHMAKGRWh0dHA6Ly9jcnQuY29tb2RvY2EuY29tL0NPTU9E\n" +
			"T1JTQUV4dGVuZGVkVmFsaWRhdGlvblNlY3VyZVNlcnZlckNBLmNydDAkBggrBgEF\n" +
			"BQcwAYYYaHR0cDovL29jc3AuY29tb2RvY2EuY29tMIH6BgNVHREEgfIwge+CD3Bh\n" +
			"eS5zeXJ1cC5jby5rcoITYWxwcGdtYy5zeXJ1cC5jby5rcoIUcGF5LWF1dGguc3ly\n" +
			"dXAuY28ua3KCEHBnbWMuc3lydXAuY28ua3KCHHByaXZhdGUtcGF5LWF1dGguc3ly\n" +
			"dXAuY28ua3KCF3ByaXZhdGUtcGF5LnN5cnVwLmNvLmtygh9wcml2YXRlLXN0Z3Bh\n" +
			"eS1hdXRoLnN5cnVwLmNvLmtyghpwcml2YXRlLXN0Z3BheS5zeXJ1cC5jby5rcoIX\n" +
			"c3RncGF5LWF1dGguc3lydXAuY28ua3KCEnN0Z3BheS5zeXJ1cC5jby5rcjCCAQQG\n" +
			"CisGAQQB1nkCBAIEgfUEgfIA8AB2AGj2mPgfZIK+OozuuSgdTPxxUV1nk9RE0Qpn\n" +
			"rLtPT/vEAAABVjCUvnAAAAQDAEcwRQIhAKWruji28I1P+QMto3xvodICxueCyLfY\n" +
			"YDg7IV+EucK/AiBBzHxUOJRPuwhypnWtPBnw3JV2gUIR0NPdgmOQmymS5QB2AFYU\n" +
			"Bpov18Ls0/XhvUSyPsdGdrm8mRFcwO+UmFXWidDdAAABVjCUvbUAAAQDAEcwRQIg\n" +
			"HAlZXyw/mlGZOiEDV6Ael29Ygm6mx360By7h2cJUXWwCIQCezXC41fq383Bmnr2R\n" +
			"Yp34Ws4usFh89byUZUNf0tnLNjANBgkqhkiG9w0BAQsFAAOCAQEASdTt8SWRArC+\n" +
			"I7Hni07Y0kYowtrdto4hIjptq1GBt0SKM+AnHWHLVmeFZ0091FJKbY18y3VKZhsj\n" +
			"z9LdnqV3AOM9gSaSzkMHET13Ba6/u+vxTHKyeO9z/vfyWCIPT5Y92JDHXfp5mdHn\n" +
			"ApFnmkQpf0qdcluWIuIU7CYr2sTmzxhNtxxSocUYRU/tRdaSyWp4Ct++8cSgf0dI\n" +
			"XATlH0O4hO67VvDaPEGmDRVSErVcqcdkbHUYKeCMfkelqi7MKB2fMGh/bvGI2ZAU\n" +
			"IDwgu81dyP5PC7PfL7x//QolmM2TVtnHL/qbtldodQ0Ip+yQEcVe6VznGnjo4fF2\n" +
			"1IjUf3WOVA==\n" +
			"-----END CERTIFICATE-----";

	/**
	 * Set once in the constructor and used by every callback; it stays null only if construction
	 * threw.
	 */
	private X509TrustManager defaultTrustManager = null;

	/**
	 * 생성자
	 * @throws java.security.KeyStoreException, java.security.NoSuchAlgorithmException
	 */
	public PinnedCertTrustManager() throws KeyStoreException,
			NoSuchAlgorithmException {
		// loadKeyStore returns null after logging a parse or key store error, and
		// TrustManagerFactory.init with a null key store uses the platform's default trust source
		// instead of failing.
		KeyStore tmpTrustStore = loadKeyStore();

		// get a "X509" trust manager factory instance
		TrustManagerFactory tmpTrustFactory = TrustManagerFactory.getInstance("X509");

		// init the trust manager factory
		tmpTrustFactory.init(tmpTrustStore);

		// the getTrustManagers() returns an array of one X509 trust manager
		TrustManager[] trustManagers = tmpTrustFactory.getTrustManagers();

		// An empty array is reported as NoSuchAlgorithmException, so callers see one checked
		// exception type for an unusable factory.
		if (trustManagers.length == 0) {
			throw new NoSuchAlgorithmException("X509 trust manager not supported");
		}
		Logger.logDebug("trustmanagers.length : " + trustManagers.length);
		// Only the first manager is kept; the cast relies on the "X509" factory putting an
		// X509TrustManager at index 0, otherwise a ClassCastException escapes the constructor.
		defaultTrustManager = (X509TrustManager) trustManagers[0];
	}

	/**
	 * KeyStore 정보 load.
	 * @return KeyStore
	 */
	private KeyStore loadKeyStore() {
		String certPem;

		// 적용할 SSL 인증서 결정 
		switch (SettingStore.getLevel()) {
			// Levels 0 and 1 select the domain certificate; levels 2 and 3 select the EV
			// certificate.
			case 0:
			case 1:
				certPem = domainCertPem;
				break;
			case 2:
			case 3:
				certPem = evCertPem;
				break;
			// Any other level, such as 4 or -1, throws an unchecked exception that propagates out
			// of the constructor.
			default:
				throw new RuntimeException("Not found url type.");
		}

		// TRUSTED CERTIFICATE
		ByteArrayInputStream caInput = new ByteArrayInputStream(certPem.getBytes());
		X509Certificate certificate;
		try {
			// CertificateFactory needs the BEGIN/END lines kept in the PEM text to parse it;
			// getBytes uses the platform charset, and PEM text is plain ASCII.
			certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(caInput);
			// The subject DN string also serves as the key store alias for the single entry.
			String certificateSN = certificate.getSubjectX500Principal().getName();
			Logger.logDebug(certificateSN);

			// Create the KeyStore
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with a null stream and null password initialises an empty key store; calling
			// setCertificateEntry on an unloaded store throws KeyStoreException.
			ks.load(null, null);
			ks.setCertificateEntry(certificateSN, certificate);

			return ks;
		} catch (CertificateException e) {
			// Each failure is only logged as a warning and then falls through to the null return
			// below.
			Logger.logWarning(e.getMessage());
		} catch (NoSuchAlgorithmException e) {
			Logger.logWarning(e.getMessage());
		} catch (KeyStoreException e) {
			Logger.logWarning(e.getMessage());
		} catch (IOException e) {
			Logger.logWarning(e.getMessage());
		}

		return null;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		Logger.logDebug("_in_");
		// Client chains get no extra checks beyond the validation against the pinned key store.
		defaultTrustManager.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		Logger.logDebug("_in_");
		Logger.logDebug("authType : " + authType);
		Logger.logDebug("chains.length : " + chain.length);
		// Runs first and throws if the chain does not validate against the pinned certificate, so
		// the scan below only sees chains that already passed that check.
		defaultTrustManager.checkServerTrusted(chain, authType);

		// certificated date 와 subjectDN 검증
		for (X509Certificate certificate : chain) {
			Logger.logDebug("SubjectDN : " + certificate.getSubjectDN().getName());
			// Matching is by substring on the whole DN string, so any attribute containing one of
			// the three names qualifies; the first matching certificate that is currently valid
			// ends the check successfully.
			if ( certificate.getSubjectDN().getName().contains("payservice.example") ||
				 certificate.getSubjectDN().getName().contains("paywallet.example") ||
				 certificate.getSubjectDN().getName().contains("shopmall.example")
			) { 
				Date date = new Date();
				// Both bounds are inclusive against the current time in milliseconds; for example,
				// a certificate whose notAfter equals now still passes, while one that expired a
				// millisecond earlier is skipped and the loop continues.
				if (certificate.getNotBefore().getTime() <= date.getTime() && certificate.getNotAfter().getTime() >= date.getTime()) {
					return;
				}
			} 
		}

		// Reached when no certificate matches both a name and the date window, including when the
		// chain is empty.
		throw new CertificateException("None of the TrustManagers trust this certificate chain");
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		Logger.logDebug("_in_");
		// Returns the issuers held by the delegate, which was built from the pinned key store.
		return defaultTrustManager.getAcceptedIssuers();
	}
}
