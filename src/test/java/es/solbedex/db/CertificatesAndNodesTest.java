/*
 * Runs Certificates and Nodes against the TestDb database, reset by TestDb.clear before each test.
 * The certificate test inserts nine rows whose aliases, states and change dates make each query
 * keep a known set of ids; the node test inserts, updates and queries two nodes. Both check the
 * failure results too: null for lists and -1 for counts or writes.
 */
package es.solbedex.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class CertificatesAndNodesTest {

	private static final Timestamp JANUARY = Timestamp.valueOf("2026-01-01 00:00:00");
	private static final Timestamp MARCH = Timestamp.valueOf("2026-03-01 00:00:00");
	private static final Timestamp JUNE = Timestamp.valueOf("2026-06-01 00:00:00");

	@Before
	public void setUp() throws Exception {
		TestDb.clear();
	}

	private static List<Integer> ids(List<CertificatesModel> certs) {
		List<Integer> ids = new ArrayList<>();
		for (CertificatesModel cert : certs) {
			ids.add(cert.getId());
		}
		return ids;
	}

	@Test
	public void certificatesByGroupStateAndChangeDate() throws Exception {
		// Each row is id, alias, state number and last change. idP_d and AP_f test that group
		// matching ignores case, and ssp_b still falls in the SP group.
		Object[][] rows = {{1, "sp_a", 2, JANUARY}, {2, "ssp_b", 2, JUNE}, {3, "idp_c", 3, JANUARY}, {4, "idP_d", 2, JUNE},
				{5, "ap_e", 2, JUNE}, {6, "AP_f", 1, JANUARY}, {7, "proxy_sign_1", 2, JUNE},
				{8, "proxy_sign_2", 0, JANUARY}, {9, "proxy_cipher_1", 3, JANUARY}};
		for (Object[] row : rows) {
			// Each certificate value is one byte equal to the row id, so a fetched value shows its
			// row; (byte) (int) first unboxes the Object, then narrows it.
			TestDb.exec("INSERT INTO CERTIFICATE (ID, CERT_VALUE, ALIAS, SUBJECT, STATE, LAST_CHANGE) VALUES (?, ?, ?, 'CN=x', ?, ?)",
					row[0], new byte[] {(byte) (int) row[0]}, row[1], row[2], row[3]);
		}
		Certificates certificates = new Certificates(TestDb.JNDI);

		// getSpCertificates is expected to return all nine rows, whatever the alias.
		assertEquals(9, certificates.getSpCertificates().size());
		CertificatesModel idp = certificates.getCertificate("idp_c");
		assertEquals(CertStateType.inactive, idp.getState());
		assertArrayEquals(new byte[] {3}, idp.getCert_value());
		assertNull(certificates.getCertificate("absent"));
		// Only the June rows are later than MARCH, listed by id: 2, 4, 5, 7.
		assertEquals(Arrays.asList(2, 4, 5, 7), ids(certificates.getLastChangesCertificates(MARCH)));

		// A null date means no date filter; with MARCH each group keeps only its June rows.
		assertEquals(Arrays.asList(1, 2), ids(certificates.getCertificateSP(null)));
		assertEquals(Arrays.asList(2), ids(certificates.getCertificateSP(MARCH)));
		assertEquals(Arrays.asList(3, 4), ids(certificates.getCertificateIDP(null)));
		assertEquals(Arrays.asList(4), ids(certificates.getCertificateIDP(MARCH)));
		assertEquals(Arrays.asList(5, 6), ids(certificates.getCertificatesAP(null)));
		assertEquals(Arrays.asList(5), ids(certificates.getCertificatesAP(MARCH)));
		assertEquals(Arrays.asList(7, 8, 9), ids(certificates.getCertificateNotSpAndNotIdpAndNotAp(null)));
		assertEquals(Arrays.asList(7), ids(certificates.getCertificateNotSpAndNotIdpAndNotAp(MARCH)));

		assertEquals(2, certificates.countCertificateSP(null));
		assertEquals(1, certificates.countCertificateSP(MARCH));
		assertEquals(1, certificates.countCertificateIDP(MARCH));
		assertEquals(2, certificates.countCertificateAP(null));
		assertEquals(1, certificates.countCertificateNotSpAndNotIdpAndNotAp(MARCH));

		// Of the two proxy_sign rows only id 7 with state 2 is kept, while id 8 with state 0 is
		// dropped; proxy_cipher_1 with state 3 is the only encryption match.
		assertEquals(Arrays.asList(7), ids(certificates.findActiveOrInactiveSignatureCertificates()));
		assertEquals(Arrays.asList(9), ids(certificates.findActiveOrInactiveEncryptionCertificates()));

		Certificates unknown = new Certificates(TestDb.UNKNOWN);
		assertNull(unknown.getCertificateSP(MARCH));
		assertEquals(-1, unknown.countCertificateAP(null));
	}

	private static NodesModel node(int id, String name, NodeStatusType status, Timestamp modified) {
		// The test later reads JUNE back as sync_ts_ap_date and MARCH as sync_idp_ses_date, which
		// fixes where these two arguments go.
		return new NodesModel(id, name, "127.0.0.1", status, modified, JANUARY, SyncStatusType.synced, "obs", null, null,
				null, null, null, JUNE, MARCH, null, null, null);
	}

	@Test
	public void nodesInsertUpdateAndQueries() throws Exception {
		Nodes nodes = new Nodes(TestDb.JNDI);
		assertEquals(1, nodes.createOrUpdateNode(node(0, "node-a", NodeStatusType.active, JANUARY), false));
		assertEquals(1, nodes.createOrUpdateNode(node(0, "node-b", NodeStatusType.inactive, JUNE), false));

		NodesModel a = nodes.getNodeByName("node-a");
		assertEquals(SyncStatusType.synced, a.getSync_status());
		assertEquals(JUNE, a.getSync_ts_ap_date());
		assertEquals(MARCH, a.getSync_idp_ses_date());
		assertEquals(2, nodes.getAllNodes().size());
		assertEquals(Arrays.asList("node-b"), names(nodes.getNodesByModificationDate(MARCH)));
		// The status filter takes the ordinal as a string, the number stored in NODE.STATUS.
		assertEquals(Arrays.asList("node-a"), names(nodes.getNodesByStatus("" + NodeStatusType.active.ordinal())));

		NodesModel changed = node(a.getId(), "node-a", NodeStatusType.inactive, JUNE);
		changed.setObservations("updated");
		assertEquals(1, nodes.createOrUpdateNode(changed, true));
		assertEquals("updated", nodes.getNodeByName("node-a").getObservations());
		assertEquals(2, nodes.getNodesByStatus("" + NodeStatusType.inactive.ordinal()).size());
		// Updating an id that has no row gives 0, not -1.
		assertEquals(0, nodes.createOrUpdateNode(node(999, "ghost", NodeStatusType.active, JUNE), true));

		assertEquals(-1, nodes.createOrUpdateNode(node(0, "no-status", null, JUNE), false));
		assertNull(nodes.getNodeByName("absent"));
		assertNull(new Nodes(TestDb.UNKNOWN).getAllNodes());

		// With OBSERVATIONS renamed, the insert is expected to fail with -1; finally renames the
		// column back even when the assertion fails, so the table keeps its shape for later tests.
		TestDb.exec("ALTER TABLE NODE ALTER COLUMN OBSERVATIONS RENAME TO OBSERVATIONS_AWAY");
		try {
			assertEquals(-1, nodes.createOrUpdateNode(node(0, "node-c", NodeStatusType.active, JUNE), false));
		} finally {
			TestDb.exec("ALTER TABLE NODE ALTER COLUMN OBSERVATIONS_AWAY RENAME TO OBSERVATIONS");
		}
	}

	private static List<String> names(List<NodesModel> list) {
		List<String> names = new ArrayList<>();
		for (NodesModel node : list) {
			names.add(node.getName());
		}
		return names;
	}
}
