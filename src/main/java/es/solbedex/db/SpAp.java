/*
 * Table subclass whose constructor discards its jndiName argument and stores nothing.
 */
package es.solbedex.db;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpAp extends Table {

	static final Logger logger = LoggerFactory.getLogger(SpAp.class.getName());

	public SpAp(String jndiName) { 
		
	}
}
