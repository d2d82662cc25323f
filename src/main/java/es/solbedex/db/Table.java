/*
 * Base for the table access classes. getConn returns JNDIConn.makeConnection's result for a JNDI
 * name, and Sps closes it after each query.
 */
package es.solbedex.db;

import java.sql.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Table {

	static final Logger logger = LoggerFactory.getLogger(Table.class.getName());

	
	protected static Connection getConn(String name) {
		return JNDIConn.makeConnection(name);		
	}
	
}
