/*
 * Gathers shared string constants: connection-mode keys, a date pattern, status and placeholder
 * values, and labels for the four stages of a request and response exchange. The private
 * constructor prevents instances.
 */
package es.solbedex.db;

public class ConstantsDB {

	public static final String JNDI_CONNECTION = "jndi";
	public static final String JDBC_CONNECTION = "jdbc";
	
	/**
	 * Read as a Java date pattern, this yields month, day, hour, minute and second with no year,
	 * ten digits in all.
	 */
	public static final String DATE_FORMAT = "MMddHHmmss";
	public static final String BASE_URI_KEY = "baseURI";
	public static final String N_A = "N/A";
	public static final String NO_DATA = "";
	public static final String OK = "OK";
	public static final String KO = "KO";
	public static final String ERROR = "ERROR";
	public static final String SSO = "SSO";
	
	public static final String OPTYPE_RECEIVED_REQ = "Clave receives request from SP";
	public static final String OPTYPE_GENERATED_REQ = "Clave generates request for IdP";
	public static final String OPTYPE_RECEIVED_RESP = "Clave receives response from IdP";
	public static final String OPTYPE_GENERATED_RESP = "Clave generates response for SP";

	private ConstantsDB() {
	}
}
