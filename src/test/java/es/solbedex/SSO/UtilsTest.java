/*
 * Checks two Utils helpers: addBCProvider must leave a provider registered under
 * Constants.PROVIDER_BC_NAME, and getStreamBytes must turn GZIP data back into the exact original
 * bytes and throw IOException for bytes with no GZIP header.
 */
package es.solbedex.SSO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.Security;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

public class UtilsTest {

	@Test
	public void registersBouncyCastle() {
		Utils.addBCProvider();
		assertNotNull(Security.getProvider(Constants.PROVIDER_BC_NAME));
	}

	@Test
	public void inflatesGzipBytes() throws IOException {
		// (byte) i wraps every 256 steps, so the 1500 bytes hold each byte value several times.
		byte[] data = new byte[1500];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		ByteArrayOutputStream gz = new ByteArrayOutputStream();
		try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
			out.write(data);
		}
		assertArrayEquals(data, Utils.getStreamBytes(gz.toByteArray()));
	}

	@Test(expected = IOException.class)
	public void refusesBytesThatAreNotGzip() throws IOException {
		Utils.getStreamBytes("plain text".getBytes());
	}
}
