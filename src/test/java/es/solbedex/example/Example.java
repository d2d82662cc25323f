package es.solbedex.example;

import es.solbedex.SSO.AuthClaveRequest;
import es.solbedex.SSO.SessionsImpl;
import es.solbedex.SSO.StatusToken;
import es.solbedex.db.Log;
import es.solbedex.db.Logs;

/**
 * The README's example: the library used as the proxy uses it, on the stand-ins of the tests
 * (simple-jndi binding jdbc/clave to H2 in Oracle mode).
 */
public class Example {

	public static void main(String[] args) throws Exception {
		Logs logs = new Logs("jdbc/clave");
		logs.createLog("INFO", "00001", "Proxy started", "example-saml-id");
		for (Log log : logs.getLogs(Log.camposTabla.SAMLID, "example-saml-id")) {
			System.out.println("Log row: id=" + log.getId() + " date=" + log.getDate() + " type=" + log.getType()
					+ " code=" + log.getCode() + " desc=" + log.getDesc() + " samlId=" + log.getSamlId());
		}

		SessionsImpl sessions = SessionsImpl.getInstance();
		StatusToken token = new StatusToken("example-session");
		token.setCurrentAuthTx(new AuthClaveRequest());
		sessions.put(token.getId(), token);
		StatusToken kept = sessions.get("example-session");
		System.out.println("Session: id=" + kept.getId() + " transaction=" + kept.getCurrentAuthTx().getProcessId()
				+ " created=" + kept.getCreationDate() + " valid=" + sessions.checkSessionExpiration(kept));
	}
}
