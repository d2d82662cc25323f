/*
 * Loads key-value configuration from the CONFIG_PARAMS table into a Properties object, and sets
 * the on-demand sync flag in that same table back to 'true'. Each method opens its own connection
 * through the inherited getConn with the JNDI name set at construction. Each throws SQLException
 * if that connection is null and closes it in a finally block.
 */
package es.solbedex.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomProperties extends Table {

	static final Logger logger = LoggerFactory.getLogger(CustomProperties.class.getName());

	private String jndiName = null;

	public CustomProperties(String jndiName) {
		this.jndiName = jndiName;
	}

	/**
	 * Returns null, after logging, if preparing or running the query fails, while a null
	 * connection throws instead. An empty table gives an empty Properties.
	 */
	public Properties getProperties() throws Exception {
		Properties props = new Properties();
		Connection conn = getConn(jndiName);

		if (conn == null) {
			throw new SQLException("Unable to connect to BBDD");
		}

		String sqlQuery = "SELECT CONFIG_KEY,CONFIG_VALUE FROM CONFIG_PARAMS";
		try (PreparedStatement preparedStatement = conn.prepareStatement(sqlQuery);) {

			try (ResultSet res = preparedStatement.executeQuery();) {
				while (res.next()) {
					String key = res.getString("CONFIG_KEY");
					String value = res.getString("CONFIG_VALUE");
					// Properties rejects null keys and values
					if (key == null || value == null) {
						// Rows with a null key or value are skipped, so they never reach the
						// result.
						continue;
					}
					props.setProperty(key, value);
				}
			}

		} catch (Exception ex) {
			logger.error("Se produjo un error al cargar la configuracion de BBDD");
			if (logger.isDebugEnabled()) {
				logger.error("", ex);
			}
			return null;
		} finally {
			try {
				// The connection sits outside the try-with-resources, so it must be closed here.
				// Errors while closing are logged, not thrown.
				if (conn != null && !conn.isClosed()) {
					conn.close();
				}
			} catch (SQLException sqlExcept) {
				logger.error("Se produjo un error al cerrar la conexion", sqlExcept);
			}
		}

		return props;
	}

	/**
	 * Throws only when no connection is obtained or when checking or closing the connection fails.
	 * A failed UPDATE is logged and swallowed, so callers cannot tell whether the flag changed.
	 */
	public void resetOnDemandFlag() throws SQLException {
		Connection conn = getConn(jndiName);

		if (conn == null) {
			throw new SQLException("Unable to connect to BBDD");
		}

		logger.debug("Reset OnDemand. Se obtiene conexion: {}", conn.isValid(0));
		// The statement touches only the flag.launch.sync row. If that key is absent, nothing
		// changes and no error is raised.
		String sqlQuery = "UPDATE CONFIG_PARAMS SET config_value = 'true' WHERE config_key='flag.launch.sync'";
		try (PreparedStatement preparedStatement = conn.prepareStatement(sqlQuery);) {

			preparedStatement.executeUpdate();

		} catch (Exception ex) {
			logger.error("Se produjo un error al restablecer el flag de sincronizaci\u00F3n bajo demanda");
			if (logger.isDebugEnabled()) {
				logger.error("", ex);
			}
		} finally {
			try {
				logger.debug("getProperties(). Se cierra conexion: {}", conn.isValid(0));
				if (conn != null && !conn.isClosed()) {
					conn.close();
				}
			} catch (SQLException sqlExcept) {
				logger.error("Se produjo un error al cerrar la conexion", sqlExcept);
			}
		}
	}
}
