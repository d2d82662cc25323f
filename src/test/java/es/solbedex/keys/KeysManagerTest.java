package es.solbedex.keys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import java.util.Arrays;

import org.junit.Test;

import es.solbedex.SSO.Utils;
import es.solbedex.ofuscado.ObfuscatorManager;

public class KeysManagerTest {

	private static byte[] concat(byte[] first, byte[] second) {
		byte[] all = Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, all, first.length, second.length);
		return all;
	}

	@Test
	public void obfuscationIsUndoneWithTheSamePass() {
		byte[] clear = "secret-password".getBytes();
		byte[] obfuscated = ObfuscatorManager.obfuscate(clear.clone(), 123456789L);

		assertFalse(Arrays.equals(clear, obfuscated));
		assertArrayEquals(clear, ObfuscatorManager.undoObfuscate(obfuscated, 123456789L));
		assertFalse(Arrays.equals(clear, ObfuscatorManager.undoObfuscate(obfuscated, 987654321L)));
	}

	@Test
	public void seedGivesBlowfishKeyAndRotatesTheDatabaseHalf() throws Exception {
		KeysManager.feedSeed("12345678".getBytes());
		byte[] half = KeysManager.getHalfPassword();
		byte[] key = KeysManager.getBlowFishPBEKey().getEncoded();
		assertEquals(8, half.length);
		assertEquals(16, key.length);
		assertEquals("Blowfish", KeysManager.getBlowFishPBEKey().getAlgorithm());
		// The 16-byte Blowfish key is the 8-byte seed half followed by an 8-byte database half.
		assertArrayEquals(half, Arrays.copyOf(key, 8));
		byte[] bbdd = Arrays.copyOfRange(key, 8, 16);

		KeysManager.feedSeed("87654321".getBytes());
		// Feeding a new seed keeps the previous database half available as the old key.
		assertArrayEquals(bbdd, KeysManager.getOldBlowFishPBE().getEncoded());
		assertFalse(Arrays.equals(half, KeysManager.getHalfPassword()));
	}

	@Test
	public void passwordLongHashesTheDatabaseKeyAndKeepsTheOldOne() {
		KeysManager.setBbddKey(new byte[0]);
		long initial = KeysManager.getPasswordLong();
		KeysManager.setBbddKey(new byte[] {65, 66});
		long hash = KeysManager.getPasswordLong();
		// The hash folds each byte as h*31+b, starting from the empty-key value, so {65, 66} gives
		// (initial*31+65)*31+66.
		assertEquals(initial * 31 * 31 + 65 * 31 + 66, hash);

		KeysManager.setBbddKey(new byte[] {67});
		assertEquals(hash, KeysManager.getOldPasswordLong());
		assertNotEquals(hash, KeysManager.getPasswordLong());
	}

	@Test
	public void keyFromObfuscatedPasswordIsItsClearTextThenTheDatabaseHalf() throws Exception {
		KeysManager.feedSeed("abcdefgh".getBytes());
		byte[] bbdd = Arrays.copyOfRange(KeysManager.getBlowFishPBEKey().getEncoded(), 8, 16);
		// The password is encoded with the current password long, and genBlowFishPBEKey must undo
		// it with that same value.
		String obfuscated = new String(ObfuscatorManager.obfuscate("clave".getBytes(), KeysManager.getPasswordLong()));

		// The expected key is the clear bytes of clave followed by the database half, here 5 + 8 =
		// 13 bytes.
		assertArrayEquals(concat("clave".getBytes(), bbdd), KeysManager.genBlowFishPBEKey(obfuscated).getEncoded());
	}

	@Test
	public void shortSeedIsReplacedByItsSha1Digest() {
		Utils.addBCProvider();
		KeysManager.feedSeed(new byte[] {1, 2, 3, 4});
		// A 4-byte seed is not used directly: the half it produces is 20 bytes long.
		assertEquals(20, KeysManager.getHalfPassword().length);
	}
}
