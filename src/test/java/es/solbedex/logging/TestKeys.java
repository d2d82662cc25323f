/*
 * Builds a throwaway 2048-bit RSA key pair with a self-signed X.509 certificate for the logging
 * tests, returned as a keystore entry ready for setKeyEntry or for checking signatures.
 */
package es.solbedex.logging;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** Self-signed RSA keys for the tests. */
public final class TestKeys {

	private TestKeys() {
	}

	public static KeyStore.PrivateKeyEntry selfSigned(String cn) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair pair = generator.generateKeyPair();
		X500Name name = new X500Name("CN=" + cn);
		Date now = new Date();
		// Issuer and subject are the same name, the serial is the current time in milliseconds,
		// validity runs one day from now, and the certificate is signed with SHA256withRSA.
		X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
				BigInteger.valueOf(now.getTime()), now, new Date(now.getTime() + 86400000L), name, pair.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
		return new KeyStore.PrivateKeyEntry(pair.getPrivate(), new Certificate[] {cert});
	}
}
