/*
 * Holds the state of one session, as stored in SessionsImpl: its id, creation time, current
 * transaction, last selected IdP, and a log of transactions grouped in lists under string keys.
 * The creation time is fixed at construction and drives the one-hour expiry check in SessionsImpl.
 */
package es.solbedex.SSO;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StatusToken implements Serializable {


	private static final long serialVersionUID = 2500291762989941713L;
	final static Logger logger = LoggerFactory.getLogger(StatusToken.class);

	/**
	 * Static, so it is shared by every token, can be swapped through setDateFormat, and is not
	 * written when a token is serialized.
	 */
	private static DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy-HH:mm:ss.SSS");

	private String id = null;
	/**
	 * Each token gets its own concurrent map; getAuthTxLog returns it directly, so callers add
	 * their lists to it in place.
	 */
	private Map<String, List<AuthClaveRequest>> authTxLog = new ConcurrentHashMap<String, List<AuthClaveRequest>>();
	private AuthClaveRequest currentAuthTx; // current AuthTx
	private String lastSelectedIdP;
	private LocalDateTime creationDate;



	public StatusToken(String sessionId) {
		this.id = sessionId;
		// Starting with no transaction means SessionsImpl treats the token as expired until
		// setCurrentAuthTx is called.
		this.currentAuthTx = null;
		this.creationDate = LocalDateTime.now();
	}

	public String getId() {
		return id;
	}

	public LocalDateTime getCreationDate() {
		return creationDate;
	}


	public static DateFormat getDateFormat() {
		return dateFormat;
	}

	public static void setDateFormat(DateFormat dateFormat) {
		StatusToken.dateFormat = dateFormat;
	}

	public Map<String, List<AuthClaveRequest>> getAuthTxLog() {
		return authTxLog;
	}

	
	public AuthClaveRequest getCurrentAuthTx() {
		return currentAuthTx;
	}

	public void setCurrentAuthTx(AuthClaveRequest currentAuthTx) {
		this.currentAuthTx = currentAuthTx;
	}

	public String getLastSelectedIdP() {
		return lastSelectedIdP;
	}

	public void setLastSelectedIdP(String lastSelectedIdP) {
		this.lastSelectedIdP = lastSelectedIdP;
	}

}
