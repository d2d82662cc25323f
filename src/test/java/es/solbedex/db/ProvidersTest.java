/*
 * Runs the database access classes against the JNDI data source the tests bind. Each test starts
 * from tables that TestDb.clear empties, plus the two service providers setUp inserts. Sps, Idps,
 * Ap and Attribute are read directly, while the cached proxies wrap a direct reader and get fresh
 * JCache caches from cache(). Deleting rows after a first read then shows which answers come from
 * the cache. Readers built on TestDb.UNKNOWN show the failure results: null lists, false checks,
 * or an SQLException for CustomProperties.
 */
package es.solbedex.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.cache.Cache;
import javax.cache.Caching;
import javax.cache.configuration.MutableConfiguration;

import org.junit.Before;
import org.junit.Test;

public class ProvidersTest {

	/**
	 * Counter that gives every cache created in this JVM its own name, because createCache on one
	 * CacheManager rejects a name already in use and the manager outlives single tests.
	 */
	private static int caches;

	@Before
	public void setUp() throws Exception {
		TestDb.clear();
		TestDb.exec("INSERT INTO SP (ID, NAME, NIF, DIR3, ENABLED, SSP_AUTH_ENABLED, MOBILITY_SERVICE, DATE_MODIFICATION) "
				+ "VALUES (1, 'Sp one', 'A111', 'E01', 1, 1, 5, ?)", Timestamp.valueOf("2026-01-01 00:00:00"));
		// The second row leaves MOBILITY_SERVICE unset and stores 2 in SSP_AUTH_ENABLED, which the
		// tests below expect to read as false.
		TestDb.exec("INSERT INTO SP (ID, NAME, NIF, DIR3, ENABLED, SSP_AUTH_ENABLED, DATE_MODIFICATION) "
				+ "VALUES (2, 'Sp two', 'B222', 'E02', 0, 2, ?)", Timestamp.valueOf("2026-06-01 00:00:00"));
	}

	private static <K, V> Cache<K, V> cache() {
		// Store-by-reference makes the cache hand back the very object put in it, which the
		// assertSame check on the cached provider depends on.
		MutableConfiguration<K, V> config = new MutableConfiguration<K, V>().setStoreByValue(false);
		return Caching.getCachingProvider().getCacheManager().createCache("cache" + caches++, config);
	}

	/**
	 * Links every inserted identity provider to service provider 1 only, so SP 1 is the one whose
	 * list the tests read.
	 */
	private static void idp(int id, String code, int enabled, int order, int loa, int mobile) throws SQLException {
		TestDb.exec("INSERT INTO IDP (ID, CODE, ENABLED, IDP_ORDER, LOA, MOBILE_DEVICE) VALUES (?, ?, ?, ?, ?, ?)", id, code,
				enabled, order, loa, mobile);
		TestDb.exec("INSERT INTO SP_IDP (SP_ID, IDP_ID) VALUES (1, ?)", id);
	}

	private static List<String> codes(List<IdpsModel> idps) {
		List<String> codes = new ArrayList<>();
		for (IdpsModel idp : idps) {
			codes.add(idp.getCode());
		}
		return codes;
	}

	@Test
	public void configurationLoadsAndResetsTheSyncFlag() throws Exception {
		TestDb.exec("INSERT INTO CONFIG_PARAMS VALUES ('flag.launch.sync', 'false')");
		TestDb.exec("INSERT INTO CONFIG_PARAMS VALUES ('empty', NULL)");
		CustomProperties config = new CustomProperties(TestDb.JNDI);
		Properties props = config.getProperties();
		assertEquals("false", props.getProperty("flag.launch.sync"));
		// A row whose value is NULL is left out rather than stored, since Properties cannot hold
		// null values.
		assertFalse(props.containsKey("empty"));

		// The reset writes true to the flag, and the value is then read back through a fresh
		// getProperties call.
		config.resetOnDemandFlag();
		assertEquals("true", config.getProperties().getProperty("flag.launch.sync"));
	}

	@Test(expected = SQLException.class)
	public void configurationWithoutDataSourceThrows() throws Exception {
		new CustomProperties(TestDb.UNKNOWN).getProperties();
	}

	@Test
	public void serviceProvidersByListNifAndDir3AndChange() {
		Sps sps = new Sps(TestDb.JNDI);
		List<SpsModel> all = sps.getSps();
		assertEquals(2, all.size());
		SpsModel one = all.get(0);
		assertEquals("Sp one", one.getName());
		assertTrue(one.isEnabled());
		assertTrue(one.getSspAuthEnabled());
		assertEquals(Long.valueOf(5), one.getMobilityService());
		assertFalse(all.get(1).getSspAuthEnabled());

		// Lookup by NIF and DIR3 ignores case, and both must match the same row, so B222 with E01
		// finds nothing.
		assertEquals(2, sps.getSp("b222", "e02").getId());
		assertNull(sps.getSp("B222", "E01"));
		// The cut-off lies between the two rows' modification times, so only SP 2, modified later,
		// is returned.
		List<SpsModel> changed = sps.getLastChangedSps(Timestamp.valueOf("2026-03-01 00:00:00"));
		assertEquals(1, changed.size());
		assertEquals(2, changed.get(0).getId());

		Sps unknown = new Sps(TestDb.UNKNOWN);
		// An unknown data source yields null from the list queries, not an empty list, even with a
		// null timestamp.
		assertNull(unknown.getSps());
		assertNull(unknown.getLastChangedSps(null));
	}

	@Test
	public void cachedServiceProviderIsServedWithoutTheDatabase() throws Exception {
		SpsCachedProxy proxy = new SpsCachedProxy(new Sps(TestDb.JNDI));
		proxy.setSpsCache(ProvidersTest.<SpsKey, SpsModel>cache());
		SpsModel sp = proxy.getSp("A111", "E01");
		assertEquals(1, sp.getId());
		assertNull(proxy.getSp("X", "Y"));

		// With the SP rows gone the same instance is still returned, so the first lookup was
		// cached; a cache miss here would give null.
		TestDb.exec("DELETE FROM SP");
		assertSame(sp, proxy.getSp("A111", "E01"));
	}

	@Test
	public void identityProvidersOfAnSpInOrderFilteredByLoaAndDevice() throws Exception {
		idp(10, "desk-high", 1, 2, 4, 0);
		idp(11, "mobile-high", 1, 1, 4, 1);
		idp(12, "desk-low", 1, 3, 2, 0);
		idp(13, "disabled", 0, 0, 4, 0);
		Idps idps = new Idps(TestDb.JNDI);

		// Ordered by IDP_ORDER (1, 2, 3); the disabled row is left out even though it has the
		// lowest order.
		assertEquals(Arrays.asList("mobile-high", "desk-high", "desk-low"), codes(idps.getIdps(1)));
		// Minimum LOA 3 drops desk-low (LOA 2), and device 0 also drops mobile-high, whose
		// MOBILE_DEVICE is 1.
		assertEquals(Arrays.asList("desk-high"), codes(idps.getIdps(1, 3, 0)));
		// With device 1, both the mobile provider and the desktop provider of LOA 4 pass.
		assertEquals(Arrays.asList("mobile-high", "desk-high"), codes(idps.getIdps(1, 3, 1)));
		assertEquals(4, idps.getIdp("desk-high").getLoa());
		// A disabled code gives a model with no fields set, not null.
		assertNull(idps.getIdp("disabled").getCode());
		SpsModel sp = new Sps(TestDb.JNDI).getSp("A111", "E01");
		// The code comparison ignores case, and desk-low fails only because its LOA 2 is below 3.
		assertTrue(idps.isEnabledForSp("MOBILE-HIGH", sp, 3));
		assertFalse(idps.isEnabledForSp("desk-low", sp, 3));
		// A failing data source makes the check false rather than throwing.
		assertFalse(new Idps(TestDb.UNKNOWN).isEnabledForSp("desk-high", sp, 3));
	}

	@Test
	public void cachedIdentityProvidersMatchTheDatabaseAndSkipIt() throws Exception {
		idp(10, "desk-high", 1, 2, 4, 0);
		idp(11, "mobile-high", 1, 1, 4, 1);
		idp(12, "desk-low", 1, 3, 2, 0);
		IdpsCachedProxy proxy = new IdpsCachedProxy(new Idps(TestDb.JNDI));
		proxy.setIdpsCache(ProvidersTest.<String, IdpsModel>cache());
		proxy.setSpIdpsCache(ProvidersTest.<Integer, List<String>>cache());

		// This first unfiltered read fills both caches: the models by code and the SP's list of
		// codes.
		assertEquals(Arrays.asList("mobile-high", "desk-high", "desk-low"), codes(proxy.getIdps(1)));
		TestDb.exec("DELETE FROM IDP");
		// From here on the IDP table is empty, so each answer comes from the cached models, with
		// the LOA and device filters applied to them.
		assertEquals(Arrays.asList("desk-high"), codes(proxy.getIdps(1, 3, 0)));
		assertEquals(Arrays.asList("mobile-high", "desk-high"), codes(proxy.getIdps(1, 3, 1)));
		assertTrue(proxy.isEnabledForSp("desk-high", new Sps(TestDb.JNDI).getSp("A111", "E01"), 4));
		assertEquals(2, proxy.getIdp("desk-low").getLoa());

		// A proxy whose caches are empty and whose reader fails answers false.
		IdpsCachedProxy failing = new IdpsCachedProxy(new Idps(TestDb.UNKNOWN));
		failing.setIdpsCache(ProvidersTest.<String, IdpsModel>cache());
		failing.setSpIdpsCache(ProvidersTest.<Integer, List<String>>cache());
		assertFalse(failing.isEnabledForSp("desk-high", new Sps(TestDb.JNDI).getSp("A111", "E01"), 4));
	}

	@Test
	public void attributeProvidersOfAnSpAndTheirReferenceAttribute() throws Exception {
		TestDb.exec("INSERT INTO AP (ID, DENOMINATION, ENABLED, NAME, EMAIL, SERVICE_URL) "
				+ "VALUES (20, 'Ap on', 1, 'Ana', 'ana@ap', 'https://ap/on')");
		TestDb.exec("INSERT INTO AP (ID, DENOMINATION, ENABLED) VALUES (21, 'Ap off', 0)");
		TestDb.exec("INSERT INTO SP_AP VALUES (1, 20)");
		TestDb.exec("INSERT INTO SP_AP VALUES (1, 21)");
		TestDb.exec("INSERT INTO ATTRIBUTE (ID, URI, NAME, REQUIRED, REFERENCE_ATTRIBUTE, AP_ID) "
				+ "VALUES (30, 'urn:ref', 'ref', 1, 1, 20)");
		TestDb.exec("INSERT INTO ATTRIBUTE (ID, URI, NAME, REFERENCE_ATTRIBUTE, AP_ID) VALUES (31, 'urn:other', 'o', 0, 20)");

		// AP 21 is linked to SP 1 but disabled, so only AP 20 comes back, with its id as a string.
		List<ApModel> aps = new Ap(TestDb.JNDI).getApsBySp(1);
		assertEquals(1, aps.size());
		ApModel ap = aps.get(0);
		assertEquals("20", ap.getId());
		assertEquals("Ap on", ap.getDenomination());
		assertTrue(ap.isEnabled());
		assertEquals("https://ap/on", ap.getServiceUrl());
		// SP 2 has no links and gets an empty list, while the unknown data source gives null.
		assertTrue(new Ap(TestDb.JNDI).getApsBySp(2).isEmpty());
		assertNull(new Ap(TestDb.UNKNOWN).getApsBySp(1));

		// Only attribute 30 has REFERENCE_ATTRIBUTE 1, so it is the one returned for AP 20; AP 21
		// has no attributes and gives null.
		AttributeModel attribute = new Attribute(TestDb.JNDI).getReferenceAttributesByAp("20");
		assertEquals("urn:ref", attribute.getUri());
		assertTrue(attribute.isRequired());
		assertNull(new Attribute(TestDb.JNDI).getReferenceAttributesByAp("21"));
	}
}
