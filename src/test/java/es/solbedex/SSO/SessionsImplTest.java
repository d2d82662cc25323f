/*
 * Exercises the store from SessionsImpl.getInstance with StatusToken and AuthClaveRequest:
 * storing, finding and removing sessions by key, merging a second put into the kept token,
 * refusing blank keys, the one-hour expiry rule, the MD5 SAML id and Java serialization of a token
 * with its transactions. Tests that store a session use a key of their own and remove it at the
 * end.
 */
package es.solbedex.SSO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;

public class SessionsImplTest {

	private final SessionsImpl sessions = SessionsImpl.getInstance();

	/**
	 * Builds a token whose current transaction carries only the given HTTP relay state, the value
	 * the update test compares.
	 */
	private static StatusToken token(String id, String relayState) {
		StatusToken token = new StatusToken(id);
		AuthClaveRequest tx = new AuthClaveRequest();
		tx.setHttpRelayState(relayState);
		token.setCurrentAuthTx(tx);
		return token;
	}

	@Test
	public void keepsSessionsById() {
		StatusToken token = token("s-keep", "rs1");
		sessions.put("s-keep", token);

		assertSame(token, sessions.get("s-keep"));
		// Key and token id are both s-keep here, and the SAML id lookup is expected to return that
		// string.
		assertEquals("s-keep", sessions.getSamlIdFromSesionId("s-keep"));
		assertTrue(toList().contains("s-keep"));

		sessions.remove("s-keep");
		assertNull(sessions.get("s-keep"));
		assertNull(sessions.getSamlIdFromSesionId("s-keep"));
	}

	/**
	 * getActiveSessions yields an iterator, so its ids are copied into a list for contains checks.
	 */
	private ArrayList<String> toList() {
		ArrayList<String> ids = new ArrayList<>();
		sessions.getActiveSessions().forEachRemaining(ids::add);
		return ids;
	}

	@Test
	public void secondPutUpdatesRelayStateAndRequestOfTheKeptToken() {
		StatusToken first = token("s-update", "old");
		sessions.put("s-update", first);
		StatusToken second = token("s-update", "new");
		// A second put under the same key keeps the first token; only its current transaction's
		// relay state changes, from old to new.
		sessions.put("s-update", second);

		assertSame(first, sessions.get("s-update"));
		assertEquals("new", first.getCurrentAuthTx().getHttpRelayState());
		sessions.remove("s-update");
	}

	@Test
	public void blankKeysAreRefused() {
		// A key of one space counts as blank, so the put is dropped; null and empty keys then give
		// null rather than throwing.
		sessions.put(" ", token(" ", "rs"));
		assertNull(sessions.get(" "));
		assertNull(sessions.get(null));
		assertNull(sessions.getSamlIdFromSesionId(""));
		assertFalse(toList().contains(" "));
	}

	@Test
	public void sessionLivesOneHourAndNeedsATransaction() throws Exception {
		StatusToken token = token("s-exp", "rs");
		assertTrue(sessions.checkSessionExpiration(token));

		// creationDate is moved by reflection to 61 minutes ago, one minute past the hour, which
		// must turn the result false.
		Field creation = StatusToken.class.getDeclaredField("creationDate");
		creation.setAccessible(true);
		creation.set(token, LocalDateTime.now().minusMinutes(61));
		assertFalse(sessions.checkSessionExpiration(token));

		// A token with no current transaction and a null token both give false as well.
		assertFalse(sessions.checkSessionExpiration(new StatusToken("no-tx")));
		assertFalse(sessions.checkSessionExpiration(null));
	}

	@Test
	public void derivesSamlIdAsLowerCaseHexMd5() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", SessionsImpl.deriveSAMLId("abc"));
		assertNull(SessionsImpl.deriveSAMLId(null));
	}

	@Test
	public void transactionsSerializeWithTheirToken() throws Exception {
		AuthClaveRequest tx = new AuthClaveRequest();
		assertNotNull(tx.getProcessId());
		assertNotEquals(tx.getProcessId(), new AuthClaveRequest().getProcessId());
		tx.setRelayState("relay");
		tx.getBinaryIdpSamlResponse().put("idp", new byte[] {1, 2});
		StatusToken token = new StatusToken("s-ser");
		token.setCurrentAuthTx(tx);
		token.getAuthTxLog().put("sp", new ArrayList<>(Collections.singletonList(tx)));

		// The round trip only works if everything reachable from the token, including the
		// byte-array map and the transaction log, is Serializable.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(token);
		}
		StatusToken read;
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			read = (StatusToken) in.readObject();
		}

		assertEquals("s-ser", read.getId());
		assertEquals(tx.getProcessId(), read.getCurrentAuthTx().getProcessId());
		assertEquals("relay", read.getCurrentAuthTx().getRelayState());
		assertEquals(2, read.getCurrentAuthTx().getBinaryIdpSamlResponse().get("idp").length);
		assertEquals(tx.getProcessId(), read.getAuthTxLog().get("sp").get(0).getProcessId());
	}
}
