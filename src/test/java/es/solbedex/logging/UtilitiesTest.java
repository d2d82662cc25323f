/*
 * Exercises the logging utilities: JKSUtil reading keystore settings from an XML properties file
 * and saving, loading and querying a keystore; UtilsFile writing bytes; and
 * UtilsIdentifierGenerators producing identifiers. The keystore test chains these steps, saving
 * and reloading the store with the path and password read from the XML.
 */
package es.solbedex.logging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import es.solbedex.logging.utilities.JKSUtil;
import es.solbedex.logging.utilities.UtilsFile;
import es.solbedex.logging.utilities.UtilsIdentifierGenerators;

public class UtilitiesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void keystoreConfLoadSaveAndCertificateAlias() throws Exception {
		String dir = folder.getRoot().getAbsolutePath() + File.separator;
		Files.write(new File(dir + "keystore.xml").toPath(), ("<properties><entry key=\"keyStorePath\">./ks.p12</entry>"
				+ "<entry key=\"keyStorePassword\">storepass</entry></properties>").getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir + "nopass.xml").toPath(),
				"<properties><entry key=\"keyStorePath\">/abs/ks.p12</entry></properties>".getBytes(StandardCharsets.UTF_8));

		String[] conf = JKSUtil.getKeystoreConf(dir, "keystore.xml");
		// A relative path is appended to the folder as it is, without normalising the ./ part.
		assertEquals(dir + "./ks.p12", conf[0]);
		assertEquals("storepass", conf[1]);
		String[] noPass = JKSUtil.getKeystoreConf(dir, "nopass.xml");
		// An absolute path is kept unchanged, and a missing password entry reads as null.
		assertEquals("/abs/ks.p12", noPass[0]);
		assertNull(noPass[1]);
		// A missing file still returns the array, with a null path.
		assertNull(JKSUtil.getKeystoreConf(dir, "missing.xml")[0]);

		KeyStore.PrivateKeyEntry entry = TestKeys.selfSigned("util");
		KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
		store.load(null, null);
		store.setKeyEntry("key", entry.getPrivateKey(), "storepass".toCharArray(), entry.getCertificateChain());
		store.setCertificateEntry("trusted", entry.getCertificate());
		JKSUtil.saveJKS(conf[0], conf[1], store);

		KeyStore loaded = JKSUtil.loadJKS(conf[0], conf[1]);
		// Only the certificate-only entry counts: the private key alias and an absent alias both
		// give false.
		assertTrue(JKSUtil.containsAliasInKeyStore(loaded, "trusted"));
		assertFalse(JKSUtil.containsAliasInKeyStore(loaded, "key"));
		assertFalse(JKSUtil.containsAliasInKeyStore(loaded, "absent"));
	}

	@Test
	public void writesBytesToANamedFileOnly() throws Exception {
		File target = new File(folder.getRoot(), "out.bin");
		byte[] data = new byte[3000];
		// A nonzero last byte shows that the whole buffer was written, not a shorter prefix.
		data[2999] = 7;
		UtilsFile.writeFile(data, target.getAbsolutePath());
		assertArrayEquals(data, Files.readAllBytes(target.toPath()));

		// A blank name writes nothing and raises no error.
		UtilsFile.writeFile(data, " ");
		assertFalse(new File(" ").exists());
	}

	@Test
	public void generatesDistinctIdentifiers() {
		Set<String> ids = new HashSet<>();
		// 1500 calls in a row must all give digits-only strings with no repeats.
		for (int i = 0; i < 1500; i++) {
			String id = UtilsIdentifierGenerators.generateNumbersUniqueId();
			assertTrue(id, id.matches("\\d+"));
			ids.add(id);
		}
		assertEquals(1500, ids.size());
		assertTrue(UtilsIdentifierGenerators.createRandomBigInteger().compareTo(BigInteger.ZERO) > 0);
		// Id- followed by 36 lowercase hex digits and hyphens, the length of a textual UUID.
		assertTrue(UtilsIdentifierGenerators.createIDXML().matches("Id-[0-9a-f-]{36}"));
		assertTrue(UtilsIdentifierGenerators.createIDTstInfoXML().startsWith("TSTInfo-Id-"));
		assertTrue(UtilsIdentifierGenerators.createIDPreviousTimestampXML().startsWith("PreviousTimestamp-Id-"));
	}
}
