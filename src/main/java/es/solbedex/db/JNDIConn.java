package es.solbedex.db;

import java.sql.Connection;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens database connections from a javax.sql.DataSource looked up by its JNDI name.
 */
public class JNDIConn {

	static final Logger logger = LoggerFactory.getLogger(JNDIConn.class.getName());

	private JNDIConn() {
	}

	/**
	 * Returns a new connection from the DataSource bound under name, which the caller must close,
	 * or null when the lookup or the connection fails.
	 */
	public static Connection makeConnection(String name) {
		try {
			DataSource dataSource = (DataSource) new InitialContext().lookup(name);
			return dataSource.getConnection();
		} catch (Exception ex) {
			logger.error("No se pudo obtener la conexion de BBDD " + name, ex);
			return null;
		}
	}
}
