/*
 * Runs Logs against the LOGS table of TestDb, reset before each test: creating entries with or
 * without an explicit time, listing them all, paged and filtered reads with their counts, lookups
 * by one column, and null or -1 for an unknown data source.
 */
package es.solbedex.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class LogsTest {

	private final Logs logs = new Logs(TestDb.JNDI);

	@Before
	public void setUp() throws Exception {
		TestDb.clear();
	}

	private static void assertCodes(List<Log> list, String... expected) {
		List<String> codes = new ArrayList<>();
		for (Log log : list) {
			codes.add(log.getCode());
		}
		assertEquals(Arrays.asList(expected), codes);
	}

	@Test
	public void createsAndListsSystemLogs() throws Exception {
		assertEquals(1, logs.createLog(Timestamp.valueOf("2026-03-04 10:00:00"), "INFO", "00100", "first", "saml-1"));
		// With no timestamp the entry gets today's date, and a null SAML id is stored as Sin-ID.
		assertEquals(1, logs.createLog("WARN", "00200", "second", null));

		List<Log> all = logs.getLogs();
		assertEquals(2, all.size());
		Log first = all.get(0);
		assertEquals(Timestamp.valueOf("2026-03-04 10:00:00"), first.getDate());
		assertEquals("INFO", first.getType());
		assertEquals("first", first.getDesc());
		assertEquals("saml-1", first.getSamlId());
		Log second = all.get(1);
		assertEquals("Sin-ID", second.getSamlId());
		assertEquals(second.getDate().toLocalDateTime().toLocalDate(), LocalDate.now());
		assertEquals(2, logs.countLogs("none", ""));
	}

	@Test
	public void pagesNewestFirstWithEachFilter() throws Exception {
		logs.createLog(Timestamp.valueOf("2026-03-04 10:00:00"), "INFO", "00100", "ALPHA EVENT", "SAML-A");
		logs.createLog(Timestamp.valueOf("2026-03-05 11:00:00"), "WARN", "00200", "BETA EVENT", "SAML-B");
		logs.createLog(Timestamp.valueOf("2026-03-05 23:30:00"), "INFO", "00300", "gamma", "SAML-C");
		// Ids come from the database, so the oldest entry's id is read back rather than assumed.
		int firstId = logs.getLogs().get(0).getId();

		// Paging is newest first: page 1 holds 00300 and 00200, and page 2 the remaining 00100.
		assertCodes(logs.getLogs(1, 2, "none", ""), "00300", "00200");
		assertCodes(logs.getLogs(2, 2, "none", ""), "00100");
		assertCodes(logs.getLogs(1, 10, "Id", "" + firstId), "00100");
		// A date filter covers the whole day, so both 11:00 and 23:30 on 5 March match.
		assertCodes(logs.getLogs(1, 10, "Fecha (DD-MM-YYYY)", "05-03-2026"), "00300", "00200");
		// Text filters ignore case and match part of the value: inf finds both INFO rows, and
		// saml-c finds SAML-C.
		assertCodes(logs.getLogs(1, 10, "Tipo", "inf"), "00300", "00100");
		assertCodes(logs.getLogs(1, 10, "Codigo", "02"), "00200");
		assertCodes(logs.getLogs(1, 10, "Descripcion", "EVENT"), "00200", "00100");
		assertCodes(logs.getLogs(1, 10, "SAMLID", "saml-c"), "00300");
		assertNull(logs.getLogs(1, 10, "Fecha (DD-MM-YYYY)", "not a date"));

		assertEquals(1, logs.countLogs("Id", "" + firstId));
		assertEquals(2, logs.countLogs("Fecha (DD-MM-YYYY)", "05-03-2026"));
		assertEquals(2, logs.countLogs("Tipo", "inf"));
		assertEquals(1, logs.countLogs("Codigo", "02"));
		assertEquals(2, logs.countLogs("Descripcion", "EVENT"));
		assertEquals(1, logs.countLogs("SAMLID", "saml-c"));
		// A null filter and value count every row.
		assertEquals(3, logs.countLogs(null, null));
	}

	@Test
	public void findsLogsByField() throws Exception {
		logs.createLog("INFO", "00100", "alpha", "saml-a");
		logs.createLog("WARN", "00200", "beta", "saml-b");
		logs.createLog(Timestamp.valueOf("2026-03-05 11:00:00"), "INFO", "00300", "gamma", "saml-c");

		assertCodes(logs.getLogs(Log.camposTabla.CODE, "00200"), "00200");
		// These lookups match part of the value: -a fits only saml-a, and et fits only beta.
		assertCodes(logs.getLogs(Log.camposTabla.SAMLID, "-a"), "00100");
		assertCodes(logs.getLogs(Log.camposTabla.DESC, "et"), "00200");
		// A DATE lookup at midnight is expected to match the 11:00 entry of that day.
		assertCodes(logs.getLogs(Log.camposTabla.DATE, Timestamp.valueOf("2026-03-05 00:00:00")), "00300");
		// getLogs() lists entries oldest first, so index 1 is the WARN entry, 00200.
		int id = logs.getLogs().get(1).getId();
		assertCodes(logs.getLogs(Log.camposTabla.ID, id), "00200");
	}

	@Test
	public void unknownDataSourceGivesNullOrMinusOne() throws Exception {
		Logs unknown = new Logs(TestDb.UNKNOWN);
		assertNull(unknown.getLogs());
		assertNull(unknown.getLogs(1, 10, "none", ""));
		assertEquals(-1, unknown.createLog(null, "INFO", "1", "d", "s"));
	}
}
