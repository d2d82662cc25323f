/*
 * Drives RollingAndSignFileAppender through log4j. setUp puts a signing key in a temporary
 * repository folder named by the CLAVE_PROXY2_REPOSITORY property. roll() writes the signer
 * settings and a back-dated audit.log, then logs one entry, and await() waits for the signature
 * the appender writes in the background. verify() checks the CMS signature against the test
 * certificate, while each test varies the settings: enveloping or detached output, output folder,
 * deletion of the original and date pattern. tearDown resets log4j and the property so no appender
 * or path carries over.
 */
package es.solbedex.logging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RollingAndSignFileAppenderTest {

	/**
	 * Daily rollover suffix; the rolled file's expected name is built from it with
	 * SimpleDateFormat.
	 */
	private static final String DAILY = "'.'yyyy-MM-dd";

	private static final byte[] OLD_LOG = "entries of an earlier day\n".getBytes(StandardCharsets.UTF_8);

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File repository;
	private File logs;
	private X509Certificate certificate;

	@Before
	public void setUp() throws Exception {
		repository = folder.newFolder("repository");
		logs = folder.newFolder("logs");
		// The trailing separator matters, so that names appended to this path land inside the
		// folder.
		System.setProperty("CLAVE_PROXY2_REPOSITORY", repository.getAbsolutePath() + File.separator);
		// The key and its one-certificate chain go into the repository keystore, and the same
		// certificate later verifies the signatures.
		KeyStore.PrivateKeyEntry entry = TestKeys.selfSigned("Log signer");
		certificate = (X509Certificate) entry.getCertificate();
		KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
		store.load(null, null);
		store.setKeyEntry("logsigner", entry.getPrivateKey(), "changeit".toCharArray(), entry.getCertificateChain());
		try (FileOutputStream out = new FileOutputStream(new File(repository, "logsigner.p12"))) {
			store.store(out, "changeit".toCharArray());
		}
	}

	@After
	public void tearDown() {
		LogManager.resetConfiguration();
		System.clearProperty("CLAVE_PROXY2_REPOSITORY");
	}

	/** Writes the signer's settings, rolls a log left from yesterday and returns the rolled file. */
	private File roll(Properties signer, String datePattern) throws Exception {
		try (FileOutputStream out = new FileOutputStream(new File(repository, "LogSigner.properties"))) {
			signer.store(out, null);
		}
		File log = new File(logs, "audit.log");
		Files.write(log.toPath(), OLD_LOG);
		// A modification time one day back makes the appender treat the existing content as an
		// earlier period's log, so the first event rolls it over.
		long yesterday = System.currentTimeMillis() - 86400000L;
		assertTrue(log.setLastModified(yesterday));

		Properties config = new Properties();
		config.setProperty("log4j.logger.audit", "INFO, SIGNED");
		config.setProperty("log4j.additivity.audit", "false");
		config.setProperty("log4j.appender.SIGNED", RollingAndSignFileAppender.class.getName());
		config.setProperty("log4j.appender.SIGNED.File", log.getAbsolutePath());
		config.setProperty("log4j.appender.SIGNED.DatePattern", datePattern);
		config.setProperty("log4j.appender.SIGNED.layout", "org.apache.log4j.PatternLayout");
		PropertyConfigurator.configure(config);
		Logger.getLogger("audit").info("first entry of today");

		// After the roll the active file holds only the new entry, and the old content has moved
		// to the rolled file.
		assertEquals("first entry of today\n", new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
		// The rolled name is audit.log followed by yesterday formatted with the same pattern the
		// appender was given.
		return new File(logs, "audit.log" + new SimpleDateFormat(datePattern).format(new Date(yesterday)));
	}

	private static byte[] await(File csig) throws Exception {
		// Signing runs off the logging thread, so this polls every 100 ms for up to 200 rounds,
		// about 20 seconds.
		for (int i = 0; i < 200 && !csig.exists(); i++) {
			Thread.sleep(100);
		}
		// A short extra wait lets the writer finish the file it has just created before it is
		// read.
		Thread.sleep(200);
		assertTrue(csig + " was not written", csig.exists());
		return Files.readAllBytes(csig.toPath());
	}

	private SignerInformation verify(CMSSignedData signed) throws Exception {
		SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
		// The signature must verify with the test certificate, embed that certificate, and sign
		// both the signing-time and the signing-certificate attributes.
		assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificate)));
		assertEquals(1, signed.getCertificates().getMatches(signer.getSID()).size());
		assertNotNull(signer.getSignedAttributes().get(CMSAttributes.signingTime));
		assertNotNull(signer.getSignedAttributes().get(PKCSObjectIdentifiers.id_aa_signingCertificate));
		return signer;
	}

	/**
	 * Settings as packaged on the classpath, which the tests copy and override.
	 */
	private static Properties shipped() throws Exception {
		Properties props = new Properties();
		try (InputStream in = RollingAndSignFileAppender.class.getResourceAsStream("/LogSigner.properties")) {
			props.load(in);
		}
		return props;
	}

	@Test
	public void rolledLogGetsAnEnvelopingCadesSignature() throws Exception {
		File rolled = roll(shipped(), DAILY);
		byte[] csig = await(new File(rolled.getPath() + ".csig"));

		CMSSignedData signed = new CMSSignedData(csig);
		verify(signed);
		// Enveloping output: the signed content is the old log, and the rolled file is left as it
		// was.
		assertArrayEquals(OLD_LOG, (byte[]) signed.getSignedContent().getContent());
		assertArrayEquals(OLD_LOG, Files.readAllBytes(rolled.toPath()));
	}

	@Test
	public void detachedSignatureInTheOutputFolderAndOriginalDeleted() throws Exception {
		File output = folder.newFolder("signatures");
		Properties props = shipped();
		props.setProperty("sign.include.original", "false");
		props.setProperty("sign.delete.original", "true");
		props.setProperty("sign.output.directory", output.getAbsolutePath());
		File rolled = roll(props, DAILY);
		byte[] csig = await(new File(output, rolled.getName() + ".csig"));

		// With the original excluded the signature carries no content, so it is verified by
		// supplying the old log bytes.
		assertNull(new CMSSignedData(csig).getSignedContent());
		verify(new CMSSignedData(new CMSProcessableByteArray(OLD_LOG), csig));
		assertFalse(rolled.exists());
	}

	@Test
	public void missingOutputFolderFallsBackToTheLogFolder() throws Exception {
		Properties props = shipped();
		// A nonexistent output folder makes the signature land next to the rolled log.
		props.setProperty("sign.output.directory", new File(folder.getRoot(), "absent").getAbsolutePath());
		File rolled = roll(props, DAILY);
		verify(new CMSSignedData(await(new File(rolled.getPath() + ".csig"))));
	}

	@Test
	public void datePatternSetByTheConfigurationNamesTheSignedFile() throws Exception {
		// Hourly pattern: the expected name, built from the same pattern, must match the file the
		// appender rolled to.
		File rolled = roll(shipped(), "'.'yyyy-MM-dd-HH");
		verify(new CMSSignedData(await(new File(rolled.getPath() + ".csig"))));
	}

	@Test
	public void rolledLogIsKeptWhenItCannotBeSigned() throws Exception {
		File rolled = new File(logs, "audit.log.2026-01-01");
		Files.write(rolled.toPath(), OLD_LOG);
		// LogSigner is an inner class and needs an appender instance; run here synchronously with
		// no signer settings written, signing cannot proceed, so the log must stay untouched and
		// no .csig may appear.
		new RollingAndSignFileAppender().new LogSigner(rolled.getAbsolutePath()).run();
		assertArrayEquals(OLD_LOG, Files.readAllBytes(rolled.toPath()));
		assertFalse(new File(rolled.getPath() + ".csig").exists());
	}
}
