package es.solbedex.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/** The tests' database: the H2 stand-in bound in JNDI by src/test/resources, emptied per test. */
final class TestDb {

	static final String JNDI = "jdbc/clave";
	static final String UNKNOWN = "jdbc/unknown";

	private TestDb() {
	}

	static void exec(String sql, Object... params) throws SQLException {
		try (Connection conn = JNDIConn.makeConnection(JNDI); PreparedStatement ps = conn.prepareStatement(sql)) {
			bind(ps, params);
			ps.executeUpdate();
		}
	}

	/** The first column of the first row, or null when there is none. */
	static Object value(String sql, Object... params) throws SQLException {
		try (Connection conn = JNDIConn.makeConnection(JNDI); PreparedStatement ps = conn.prepareStatement(sql)) {
			bind(ps, params);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getObject(1) : null;
			}
		}
	}

	private static void bind(PreparedStatement ps, Object... params) throws SQLException {
		for (int i = 0; i < params.length; i++) {
			ps.setObject(i + 1, params[i]);
		}
	}

	static void clear() throws SQLException {
		for (String table : new String[] {"CONFIG_PARAMS", "SP", "IDP", "SP_IDP", "AP", "SP_AP", "ATTRIBUTE",
				"CERTIFICATE", "NODE", "LOGS", "ESTADISTICAS"}) {
			exec("DELETE FROM " + table);
		}
	}
}
