/*
 * Runs DBStatistics against the ESTADISTICAS table of TestDb, reset before each test. It covers
 * rows made from an authentication request or from values, the update-or-insert methods keyed by
 * SAML_ID, paged and filtered reads, and null or -1 for an unknown data source. Several checks fix
 * how out-of-range input is stored: QAA values -3, 7, 8 and 9 come back as 1, certificate type 150
 * as -1, and a missing SP or OID as Desconocido.
 */
package es.solbedex.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import eu.eidas.auth.commons.protocol.IAuthenticationRequestNoMetadata;

public class DBStatisticsTest {

	private final DBStatistics statistics = new DBStatistics(TestDb.JNDI);

	@Before
	public void setUp() throws Exception {
		TestDb.clear();
	}

	/**
	 * Compares the SAML ids of the listed rows, in order, with the expected ones.
	 */
	private static void assertIds(List<StatisticsLog> list, String... expected) {
		List<String> ids = new ArrayList<>();
		for (StatisticsLog log : list) {
			ids.add(log.getSaml_id());
		}
		assertEquals(Arrays.asList(expected), ids);
	}

	/**
	 * Numeric columns come back as BigDecimal, and turning them into int lets assertEquals match
	 * int literals, which box to Integer, a type BigDecimal never equals.
	 */
	private static Object column(String column, String samlId) throws Exception {
		Object value = TestDb.value("SELECT " + column + " FROM ESTADISTICAS WHERE SAML_ID = ?", samlId);
		return value instanceof BigDecimal ? ((BigDecimal) value).intValue() : value;
	}

	@Test
	public void createsFromARequestAndFromValues() throws Exception {
		IAuthenticationRequestNoMetadata request = new IAuthenticationRequestNoMetadata() {
			public String getId() {
				return "REQ-1";
			}

			public String getProviderName() {
				return "SP-ONE";
			}

			public String getAssertionConsumerServiceURL() {
				return "https://sp/acs";
			}

			public String getLevelOfAssurance() {
				return "http://eidas.europa.eu/LoA/substantial";
			}
		};
		// SP and application come from the provider name and the consumer URL, and the substantial
		// LoA is expected to be stored as QAA 1.
		assertEquals(1, statistics.createStatistic(request));
		assertEquals(1, statistics.createStatistic("REQ-2", null, "APP", -3));

		List<StatisticsLog> all = statistics.getStatistics();
		assertEquals(2, all.size());
		StatisticsLog first = all.get(0);
		assertEquals("SP-ONE", first.getSp());
		assertEquals("https://sp/acs", first.getAplicacion());
		assertEquals(1, first.getQaa_solicitado());
		assertEquals("Desconocido", all.get(1).getSp());
		assertEquals(1, all.get(1).getQaa_solicitado());
		assertEquals(2, statistics.countStatistics(null, null));
	}

	@Test
	public void updateStatisticUpdatesElseInserts() throws Exception {
		// With no S-1 row the call inserts one; the returned QAA of 9 is stored as 1.
		assertEquals(1, statistics.updateStatistic("S-1", "SP", "APP", 2, "IDP-A", 9, 3, "1.2.3", "OK"));
		assertEquals(2, column("QAA_SOLICITADO", "S-1"));
		assertEquals(1, column("QAA_DEVUELTO", "S-1"));
		assertEquals(3, column("TIPO_CERTIFICADO", "S-1"));
		assertEquals("1.2.3", column("OID", "S-1"));

		// The same SAML id updates the row in place: the count stays 1 while the IdP, returned QAA
		// 4 and result change.
		assertEquals(1, statistics.updateStatistic("S-1", "SP", "APP", 2, "IDP-B", 4, 5, "4.5", "KO"));
		assertEquals(1, statistics.countStatistics("none", ""));
		assertEquals("IDP-B", column("IDP", "S-1"));
		assertEquals(4, column("QAA_DEVUELTO", "S-1"));
		assertEquals("KO", column("RESULTADO", "S-1"));

		// The eight-argument form also takes a version, and a later update leaves VERSION_CLAVE at
		// v2 while the IdP changes.
		assertEquals(1, statistics.updateStatistic("S-2", "SP", "APP", 3, "IDP-A", 7, "OK", "v2"));
		assertEquals(3, column("QAA_SOLICITADO", "S-2"));
		assertEquals(1, column("QAA_DEVUELTO", "S-2"));
		assertEquals("v2", column("VERSION_CLAVE", "S-2"));
		assertEquals(1, statistics.updateStatistic("S-2", "SP", "APP", 3, "IDP-C", 2, "KO", "v3"));
		assertEquals("IDP-C", column("IDP", "S-2"));
		assertEquals("v2", column("VERSION_CLAVE", "S-2"));
	}

	@Test
	public void partialUpdatesInsertWhenNoRowMatches() throws Exception {
		// The second call changes SP to SP-Y but keeps the first version, v1.
		assertEquals(1, statistics.createOrUpdateStatisticSP("S-3", "SP-X", "APP", 2, "IDP-A", "v1"));
		assertEquals(1, statistics.createOrUpdateStatisticSP("S-3", "SP-Y", "APP", 3, "IDP-A", "v9"));
		assertEquals("SP-Y", column("SP", "S-3"));
		assertEquals("v1", column("VERSION_CLAVE", "S-3"));

		assertEquals(1, statistics.updateStatisticIDP("S-3", "IDP-B"));
		assertEquals("IDP-B", column("IDP", "S-3"));
		// No S-4 row exists, so the IdP update inserts one.
		assertEquals(1, statistics.updateStatisticIDP("S-4", "IDP-C"));
		assertEquals("IDP-C", column("IDP", "S-4"));

		// QAA 3 is kept and type 150 becomes -1; the next call inserts S-5 with 8 stored as 1 and
		// a null OID as Desconocido.
		assertEquals(1, statistics.updateStatisticLOA("S-3", 3, 150, "9.9"));
		assertEquals(3, column("QAA_DEVUELTO", "S-3"));
		assertEquals(-1, column("TIPO_CERTIFICADO", "S-3"));
		assertEquals(1, statistics.updateStatisticLOA("S-5", 8, 2, null));
		assertEquals(1, column("QAA_DEVUELTO", "S-5"));
		assertEquals("Desconocido", column("OID", "S-5"));

		statistics.updateStatisticResultado("S-3", "OK", "v5");
		assertEquals("OK", column("RESULTADO", "S-3"));
		// An empty SAML id with null result and version makes a Sin-ID row with N/A in both, for
		// four rows: S-3, S-4, S-5, Sin-ID.
		statistics.updateStatisticResultado("", null, null);
		assertEquals("N/A", column("RESULTADO", "Sin-ID"));
		assertEquals("N/A", column("VERSION_CLAVE", "Sin-ID"));
		assertEquals(4, statistics.countStatistics("none", ""));
	}

	@Test
	public void pagesNewestFirstWithEachFilter() throws Exception {
		statistics.updateStatistic("ID-1", "SP-ALPHA", "APP-ONE", 2, "IDP-X", 3, 1, "1.1", "OK");
		statistics.updateStatistic("ID-2", "SP-BETA", "APP-TWO", 3, "IDP-Y", 4, 1, "1.1", "ERROR");
		statistics.updateStatistic("ID-3", "SP-ALPHA", "APP-TWO", 3, "IDP-X", 3, 1, "1.1", "OK");
		// Rows are expected to carry the date they were written, so today in the filter's
		// DD-MM-YYYY form matches all three.
		String today = new java.text.SimpleDateFormat("dd-MM-yyyy").format(new java.util.Date());

		// Newest first: page 1 of size 2 holds ID-3 and ID-2, and page 2 the remaining ID-1.
		assertIds(statistics.getStatistics(1, 2, "none", ""), "ID-3", "ID-2");
		assertIds(statistics.getStatistics(2, 2, "none", ""), "ID-1");
		// Text filters ignore case and match part of the value, as id-2, alpha, two, y and err
		// show.
		assertIds(statistics.getStatistics(1, 10, "Id", "id-2"), "ID-2");
		assertIds(statistics.getStatistics(1, 10, "Fecha (DD-MM-YYYY)", today), "ID-3", "ID-2", "ID-1");
		assertIds(statistics.getStatistics(1, 10, "Fecha (DD-MM-YYYY)", "01-01-2000"));
		assertIds(statistics.getStatistics(1, 10, "SP", "alpha"), "ID-3", "ID-1");
		assertIds(statistics.getStatistics(1, 10, "Aplicacion", "two"), "ID-3", "ID-2");
		assertIds(statistics.getStatistics(1, 10, "QAA solicitado", "2"), "ID-1");
		assertIds(statistics.getStatistics(1, 10, "IdP", "y"), "ID-2");
		assertIds(statistics.getStatistics(1, 10, "QAA devuelto", "3"), "ID-3", "ID-1");
		assertIds(statistics.getStatistics(1, 10, "Resultado", "err"), "ID-2");
		// A date that does not parse gives null here and -1 from countStatistics.
		assertNull(statistics.getStatistics(1, 10, "Fecha (DD-MM-YYYY)", "bad"));

		assertEquals(1, statistics.countStatistics("Id", "id-2"));
		assertEquals(3, statistics.countStatistics("Fecha (DD-MM-YYYY)", today));
		assertEquals(2, statistics.countStatistics("SP", "alpha"));
		assertEquals(2, statistics.countStatistics("Aplicacion", "two"));
		assertEquals(2, statistics.countStatistics("QAA solicitado", "3"));
		assertEquals(1, statistics.countStatistics("IdP", "y"));
		assertEquals(1, statistics.countStatistics("QAA devuelto", "4"));
		assertEquals(1, statistics.countStatistics("Resultado", "err"));
		assertEquals(-1, statistics.countStatistics("Fecha (DD-MM-YYYY)", "bad"));
	}

	@Test
	public void unknownDataSourceGivesNullOrMinusOne() {
		DBStatistics unknown = new DBStatistics(TestDb.UNKNOWN);
		assertEquals(-1, unknown.createStatistic("S", "SP", "APP", 1));
		assertEquals(-1, unknown.updateStatisticIDP("S", "IDP"));
		assertNull(unknown.getStatistics());
		assertEquals(-1, unknown.countStatistics(null, null));
	}
}
