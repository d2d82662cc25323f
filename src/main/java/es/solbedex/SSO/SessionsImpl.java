/*
 * Keeps one process-wide registry of StatusToken sessions keyed by a string id, reached through
 * the lazily created getInstance singleton. put, get and remove each lock the instance, log and
 * reject a null or blank key, and put merges into an existing session instead of replacing it.
 * checkSessionExpiration judges a token valid for one hour from its creation date, and only while
 * it has a current transaction. deriveSAMLId is a separate static helper that turns an id into its
 * MD5 hex digest.
 */
package es.solbedex.SSO;

import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionsImpl {
	static Logger logger = LoggerFactory.getLogger(SessionsImpl.class);

	/**
	 * Assigned only in the private constructor; after that, all reads and writes go through this
	 * instance's methods.
	 */
	private volatile Map<String, StatusToken> sessions = null;

	private static final int SESSIONS_INITIAL_CAPACITY = 16;

	/**
	 * 60,000 ms per minute, so SESSION_MAX_LIFE is 60 × 60,000 = 3,600,000 ms, which is one hour.
	 */
	private static final long A_MINUTE_IN_MSEG = 60000L;
	private static final long SESSION_MAX_LIFE = A_MINUTE_IN_MSEG * 60;

	/** Launch delay in milliseconds. */
	public static final long DAEMON_LAUNCH_DELAY = A_MINUTE_IN_MSEG * 5;

	/** Delay between system proves execution in milliseconds. */
	public static final long DAEMON_AUTO_DISCOVER_DELAY = A_MINUTE_IN_MSEG * 5;

	private static SessionsImpl instance = null;

	/**
	 * Synchronized on the class, so concurrent first calls still create only one instance.
	 */
	public static synchronized SessionsImpl getInstance() {
		if (instance == null) {
			instance = new SessionsImpl();
		}
		return instance;
	}

	private SessionsImpl() {

		sessions = new ConcurrentHashMap<String, StatusToken>(SESSIONS_INITIAL_CAPACITY);

		// The ConcurrentHashMap is wrapped, so each single map call also locks the wrapper, on top
		// of the instance lock that put, get and remove hold.
		sessions = Collections.synchronizedMap(sessions);

	}

	public Iterator<String> getActiveSessions() {
		// Iterates the live key set, not a snapshot, so sessions added or removed later may or may
		// not appear.
		return sessions.keySet().iterator();
	}

	public synchronized StatusToken get(final String key) {

		if (logger.isDebugEnabled()) {
			logger.debug("Recuperando la sesion " + key);
		}

		// A blank or unknown key returns null with an info log, so callers must handle null.
		if (key == null || key.trim().isEmpty() || !sessions.containsKey(key)) {
			logger.info("No se pudo encontrar la sesion " + key);
			return null;
		}

		return sessions.get(key);
	}

	public synchronized void remove(final String key) {
		if (logger.isDebugEnabled()) {
			logger.debug("Eliminando la sesion " + key);
		}

		if (key == null || key.trim().isEmpty()) {
			logger.error("No se pudo eliminar la sesion " + key);
			return;
		}

		// Removing an unknown key only logs an error; nothing is thrown.
		if (!sessions.containsKey(key)) {
			logger.error("No existe una sesion abierta con el identificador " + key);

		} else {
			sessions.remove(key);

		}

	}

	/**
	 * Hashes the UTF-8 bytes with MD5 and writes each of the 16 digest bytes as two lowercase hex
	 * digits, giving 32 characters. On any exception, such as null input, it logs and returns the
	 * input unchanged.
	 */
	public static String deriveSAMLId(String samlId2derive){

		String samlId = null;

		try {
			MessageDigest md = MessageDigest.getInstance("MD5");

			StringBuffer hexString = new StringBuffer();

			byte[] idDigest = md.digest(samlId2derive.getBytes("UTF-8"));


			for (int i=0; i<idDigest.length; i++) {

				// The mask 0xFF turns a signed byte into 0..255; for example, byte -1 becomes 255
				// and is written "ff". Values under 0x10 get a leading zero, so 0x0a is written
				// "0a" and not "a".
				if ((0xFF & idDigest[i]) < 0x10) {

					hexString.append("0"+Integer.toHexString((0xFF & idDigest[i])));

				}

				else {

					hexString.append(Integer.toHexString(0xFF & idDigest[i]));

				}

			}
			samlId = hexString.toString();

		} catch(Exception e){

			logger.error("No se pudo calcular el MD5 de samlId: " + samlId,e);

			samlId = samlId2derive;

		}

		return samlId;
	}
	/**
	 * Busca la sesion con identificador key
	 * @param key
	 * @return el identificador si existe, o null
	 */
	public String getSamlIdFromSesionId(String key) {

		String retVal = null;

		if (key != null && !key.trim().isEmpty()) {

			// A linear scan of all entries for a key equal to key; the result is therefore either
			// key itself or null.
			for (Iterator<Map.Entry<String, StatusToken>> it = sessions.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, StatusToken> entry = it.next();

				if (key.equals(entry.getKey())) {
					retVal = entry.getKey();
					break;
				}

			}
		}

		return retVal;
	}

	public boolean checkSessionExpiration(StatusToken statusToken) {
		if (logger.isDebugEnabled() && statusToken != null) {
			logger.info("Comprobando el periodo de vida de la sesion " + statusToken.getId());
			logger.info("Sesi\u00f3n creada en el instante " + statusToken.getCreationDate().toString());
			logger.info("Tiempo m\u00e1ximo de vida (mseg) " + SESSION_MAX_LIFE);
		}

		// A null token counts as not valid; only a non-null token goes on to the time check.
		return statusToken != null && isStillValid(statusToken);
	}

	private boolean isStillValid(StatusToken statusToken) {
		LocalDateTime currentDate = LocalDateTime.now();
		// The creation time has no zone, so it is read in the system default zone, the same zone
		// LocalDateTime.now used when StatusToken stored it.
		ZonedDateTime zdt = statusToken.getCreationDate().atZone(ZoneId.systemDefault());

		if (logger.isDebugEnabled()) {
			logger.info("Fecha actual " + currentDate.toString());
		}

		long creationDateMiliSeconds = zdt.toInstant().toEpochMilli();
		// Valid only if the age is at most SESSION_MAX_LIFE and a current transaction exists. For
		// example, a token created 61 minutes ago is 3,660,000 ms old, which exceeds 3,600,000, so
		// the result is false.
		boolean res = !(System.currentTimeMillis() - creationDateMiliSeconds > SESSION_MAX_LIFE || statusToken.getCurrentAuthTx() == null);

		if (logger.isDebugEnabled()) {
			logger.info("Sesion " + statusToken.getId() + ((res) ? " no" : "") + " expirada.");
		}

		return res;
	}

	public synchronized void put(final String key, final StatusToken value) {
		if (logger.isDebugEnabled()) {
			logger.debug("Introduciendo la sesion " + key);
		}

		if (key == null || key.trim().isEmpty()) {
			logger.error("No se pudo introducir la sesion con clave: -" + key + "-");
			return;
		}

		// For an existing key, the stored token is kept, and only httpRelayState and spSamlRequest
		// are copied from value's current transaction into it. The rest of value is dropped, and
		// both tokens must already have a current transaction.
		if (sessions.containsKey(key)) {
			logger.info("Ya existe otra sesion abierta con el identificador " + key + ". Actualizando...");
			StatusToken session = sessions.get(key);
			session.getCurrentAuthTx().setHttpRelayState(value.getCurrentAuthTx().getHttpRelayState());
			session.getCurrentAuthTx().setSpSamlRequest(value.getCurrentAuthTx().getSpSamlRequest());
		} else {
			sessions.put(key, value);
		}
	}

}
