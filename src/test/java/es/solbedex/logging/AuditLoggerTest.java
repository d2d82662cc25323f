/*
 * Checks the text AuditLogger.toString builds, which picks its lines from the operation type.
 * entry() fills every field, so a line that is missing is missing because of the type, not for
 * lack of data.
 */
package es.solbedex.logging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import es.solbedex.db.ConstantsDB;
import es.solbedex.logging.logger.AuditLogger;

public class AuditLoggerTest {

	private static String entry(String opType) {
		AuditLogger audit = new AuditLogger();
		audit.setOpType(opType);
		audit.setProcessId("proc-1");
		audit.setOrigin("origin-1");
		audit.setLoaLevel("loa-3");
		audit.setUsedIdP("idp-1");
		audit.setInResponseTo("req-1");
		audit.setSPMsgId("alias-1");
		audit.setMessage("content-1");
		return audit.toString();
	}

	@Test
	public void requestFromSpShowsRequiredLoaAndSigningAliases() {
		String text = entry(ConstantsDB.OPTYPE_RECEIVED_REQ);
		// Entries open with the process block and end with the content line.
		assertTrue(text.startsWith("\n\tProcess\n\t\tId --> proc-1\n"));
		assertTrue(text.contains("Signing Aliases\t\t--> alias-1"));
		assertTrue(text.contains("Required LOA\t\t--> loa-3"));
		assertFalse(text.contains("Used IdP"));
		assertTrue(text.endsWith("Content\t\t\t\t--> content-1\n"));
	}

	@Test
	public void eachOperationTypeAddsItsOwnLines() {
		// A logout sent by an SP shows the IdP used but no LOA.
		String logout = entry(AuditLogger.SP_SENT_LOGOUT);
		assertTrue(logout.contains("Used IdP\t\t\t--> idp-1"));
		assertFalse(logout.contains("Required LOA"));

		String toIdp = entry(ConstantsDB.OPTYPE_GENERATED_REQ);
		// For a request sent on, the origin line ends with a comma.
		assertTrue(toIdp.contains("Origin\t\t\t\t--> origin-1,\n"));
		assertTrue(toIdp.contains("Required LOA\t\t--> loa-3"));

		for (String response : new String[] {ConstantsDB.OPTYPE_RECEIVED_RESP, ConstantsDB.OPTYPE_GENERATED_RESP}) {
			String text = entry(response);
			assertTrue(text.contains("Obtained LOA\t\t--> loa-3"));
			assertTrue(text.contains("In response to Id\t--> req-1"));
			assertFalse(text.contains("Origin"));
		}

		// Any other type keeps only the common lines, such as the content.
		String other = entry(AuditLogger.SENT_LOGOUT_TO_SP);
		assertFalse(other.contains("Origin") || other.contains("LOA") || other.contains("Used IdP"));
		assertTrue(other.contains("Content\t\t\t\t--> content-1"));
	}

	@Test
	public void hashLineShowsBase64OnlyWhenSet() {
		AuditLogger audit = new AuditLogger();
		assertFalse(audit.toString().contains("Hash"));
		audit.setSamlHash(new byte[] {1, 2, 3});
		// The hash line appears only once a hash is set, Base64 encoded: bytes 1, 2, 3 give AQID.
		assertTrue(audit.toString().contains("Hash\t\t\t\t--> AQID\n"));
	}
}
