/*
 * Reads rows of the CERTIFICATE table through JDBC and turns them into CertificatesModel objects
 * or row counts. Each public method gets its own connection from the JNDI name given at
 * construction, runs one query, and closes connection, statement and result set through
 * try-with-resources, so calls share no state beyond that name. Certificates are split by alias
 * prefix (sp/ssp, idp/idP, ap in any case, and everything else), and the reader and counter for
 * each group accept an optional timestamp that limits results to rows changed after it. On any
 * Exception the list readers return null and the counters return -1 instead of throwing.
 */
package es.solbedex.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import es.solbedex.db.CertificatesModel.camposTabla;

/**
 * Holds no state but the JNDI name; every method obtains a fresh connection through getConn,
 * inherited from Table, and closes it before returning.
 */
public class Certificates extends Table {
	static final Logger logger = LoggerFactory.getLogger(Certificates.class.getName());
	private static final String ERROR_CARGA_CERTIFICADOS_BD = "Se produjo un error al cargar los certificados de BBDD";
	/**
	 * Begins with a space and AND, so it can only be appended to a query that already has a WHERE
	 * clause; its single placeholder is always parameter index 1 because none of the base queries
	 * has its own.
	 */
	private static final String LAST_CHANGE = " AND LAST_CHANGE > ?";

	/**
	 * Must equal the alias given to COUNT(*) in the count queries, since the value is read back by
	 * this label.
	 */
	private static final String NUM_CERTS = "numcerts";
	/**
	 * SLF4J pattern whose {} is filled with the counted rows.
	 */
	private static final String NUMBER_OF_ROWS = "numberOfRows: {}";
	private static final String ERROR_CONTAR_CERTIFICADOS = "Se produjo un error al contar los certificados";

	/**
	 * Used unchanged by every query method to obtain its connection.
	 */
	private final String jndiName;

	public Certificates(String jndiName) {
		this.jndiName = jndiName;
	}

	/**
	 * Loads every row of CERTIFICATE with no alias or time filter. The list is empty for an empty
	 * table and null if the query or the mapping of any row fails.
	 */
	public ArrayList<CertificatesModel> getSpCertificates() {
		ArrayList<CertificatesModel> certs = new ArrayList<>();
		String sqlSelect = "SELECT * FROM CERTIFICATE";

		try (Connection conn = getConn(jndiName); PreparedStatement preparedStatement = conn.prepareStatement(sqlSelect)) {
			try (ResultSet res = preparedStatement.executeQuery()) {
				while (res.next()) {
					int id = res.getInt(camposTabla.ID.toString());
					byte[] certValue = res.getBytes(camposTabla.CERT_VALUE.toString());
					String alias = res.getString(camposTabla.ALIAS.toString());
					String subject = res.getString(camposTabla.SUBJECT.toString());
					String issuer = res.getString(camposTabla.ISSUER.toString());
					String serial = res.getString(camposTabla.SERIAL.toString());
					Timestamp expiration = res.getTimestamp(camposTabla.EXPIRATION.toString());
					int state = res.getInt(camposTabla.STATE.toString());
					Timestamp lastChange = res.getTimestamp(camposTabla.LAST_CHANGE.toString());
					// STATE holds an ordinal of CertStateType: a stored 1 maps to values()[1]. A
					// value outside 0..values().length-1 throws, and the catch below turns that
					// into a null result for the whole call, discarding rows already read.
					certs.add(
							new CertificatesModel(id, certValue, alias, subject, issuer, serial, expiration, CertStateType.values()[state], lastChange));
				}
			}
		} catch (Exception ex) {
			// Only the fixed message is always logged; the stack trace is added only when debug is
			// enabled, though it is then written at error level.
			logger.error(ERROR_CARGA_CERTIFICADOS_BD);
			if (logger.isDebugEnabled()) {
				logger.error("", ex);
			}
			return null;
		}

		return certs;
	}

	/**
	 * Selects four columns only, so the model gets null for the certificate bytes, subject,
	 * issuer, serial and expiration. Unlike the group readers, lastUpdate is always bound, with no
	 * branch for null.
	 */
	public ArrayList<CertificatesModel> getLastChangesCertificates(Timestamp lastUpdate) {
		ArrayList<CertificatesModel> certs = new ArrayList<>();
		String sqlSelect = "SELECT ID,ALIAS,STATE,LAST_CHANGE FROM CERTIFICATE WHERE LAST_CHANGE > ?";

		try (Connection conn = getConn(jndiName); PreparedStatement preparedStatement = conn.prepareStatement(sqlSelect)) {
			preparedStatement.setTimestamp(1, lastUpdate);
			try (ResultSet res = preparedStatement.executeQuery()) {
				while (res.next()) {
					int id = res.getInt(camposTabla.ID.toString());
					String alias = res.getString(camposTabla.ALIAS.toString());
					int state = res.getInt(camposTabla.STATE.toString());
					Timestamp lastChange = res.getTimestamp(camposTabla.LAST_CHANGE.toString());
					certs.add(new CertificatesModel(id, null, alias, null, null, null, null, CertStateType.values()[state], lastChange));
				}
			}
		} catch (Exception ex) {
			logger.error(ERROR_CARGA_CERTIFICADOS_BD);
			if (logger.isDebugEnabled()) {
				logger.error("", ex);
			}
			return null;
		}

		return certs;
	}

	/**
	 * Looks up by exact alias. If several rows share the alias, each pass overwrites the result,
	 * so the last row returned wins. No match and a failed query both yield null, so a caller
	 * cannot tell them apart.
	 */
	public CertificatesModel getCertificate(String alias) {
		CertificatesModel certs = null;
		String sqlSelect = "SELECT * FROM CERTIFICATE WHERE ALIAS=?";

		try (Connection conn = getConn(jndiName); PreparedStatement preparedStatement = conn.prepareStatement(sqlSelect)) {
			preparedStatement.setString(1, alias);
			try (ResultSet res = preparedStatement.executeQuery()) {
				while (res.next()) {
					int id = res.getInt(camposTabla.ID.toString());
					byte[] certValue = res.getBytes(camposTabla.CERT_VALUE.toString());
					String subject = res.getString(camposTabla.SUBJECT.toString());
					String issuer = res.getString(camposTabla.ISSUER.toString());
					String serial = res.getString(camposTabla.SERIAL.toString());
					Timestamp expiration = res.getTimestamp(camposTabla.EXPIRATION.toString());
					int state = res.getInt(camposTabla.STATE.toString());
					Timestamp lastChange = res.getTimestamp(camposTabla.LAST_CHANGE.toString());
					// The alias stored in the model is the parameter, not a value read back from
					// the row.
					certs = new CertificatesModel(id, certValue, alias, subject, issuer, serial, expiration, CertStateType.values()[state], lastChange);
				}
			}
		} catch (Exception ex) {
			logger.error(ERROR_CARGA_CERTIFICADOS_BD);
			if (logger.isDebugEnabled()) {
				logger.error("", ex);
			}
			return null;
		}

		return certs;
	}

	/**
	 * Returns rows whose alias starts with sp or ssp. With a non-null lastUpdate, only rows whose
	 * LAST_CHANGE is strictly later are kept: a row changed at exactly lastUpdate is left out.
	 */
	public ArrayList<CertificatesModel> getCertificateSP(Timestamp lastUpdate) {
		ArrayList<CertificatesModel> certs = new ArrayList<>();
		String sqlSelect = "SELECT * FROM CERTIFICATE WHERE (ALIAS LIKE 'sp%' OR ALIAS LIKE 'ssp%')";

		// The OR is bracketed so that the appended AND applies to both prefixes; without the
		// brackets the time filter would bind only to the ssp branch.
		if (null != lastUpdate) {
			sqlSelect = sqlSelect + LAST_CHANGE;
		}

		try (Connection conn = getConn(jndiName); PreparedStatement preparedStatement = conn.prepareStatement(sqlSelect)) {
			// The placeholder exists only when the fragment was appended, so the bind has to
			// repeat the same null test; setting parameter 1 on a query with no placeholder raises
			// an SQLException.
			if (null != lastUpdate) {
				preparedStatement.setTimestamp(1, lastUpdate);
			}

			try (ResultSet res = preparedStatement.executeQuery()) {
				while (res.next()) {
					int id = res.getInt(camposTabla.ID.toString());
					byte[] certValue = res.getBytes(camposTabla.CERT_VALUE.toString());
					String alias = res.getString(camposTabla.ALIAS.toString());
					String subject = res.getString(camposTabla.SUBJECT.toString());
					String issuer = res.getString(camposTabla.ISSUER.toString());
					String serial = res.getString(camposTabla.SERIAL.toString());
					Timestamp expiration = res.getTimestamp(camposTabla.EXPIRATION.toString());
					int state = res.getInt(camposTabla.STATE.toString());
					Timestamp lastChange = res.getTimestamp(camposTabla.LAST_CHANGE.toString());
					certs.add(
							new CertificatesModel(id, certValue, alias, subject, issuer, serial, expiration, CertStateType.values()[state], lastChange));
				}
			}
		} catch (Exception ex) {
			logger.error(ERROR_CARGA_CERTIFICADOS_BD);
			// Unlike the readers above, the stack trace here is logged at debug level itself.
			logger.debug("", ex);

			return null;
		}

		return certs;
	}

	/**
	 * Applies the same filter as getCertificateSP, so for the same lastUpdate it gives the size of
	 * that list, unless rows change between the two calls.
	 */
	public int countCertificateSP(Timestamp lastUpdate) {
		String sqlSelect = "SELECT COUNT(*) AS numcerts FROM CERTIFICATE WHERE (ALIAS LIKE 'sp%' OR ALIAS LIKE 'ssp%')";

		if (null != lastUpdate) {
			sqlSelect = sqlSelect + LAST_CHANGE;
		}

		try (Connection conn = getConn(jndiName); PreparedStatement preparedStatement = conn.prepareStatement(sqlSelect)) {
			if (null != lastUpdate) {
				preparedStatement.setTimestamp(1, lastUpdate);
			}

			try (ResultSet res = preparedStatement.executeQuery()) {
				// COUNT(*) returns one row even when nothing matches, giving 0, so the trailing -1
				// is reached only if no row comes back; -1 also signals an exception.
				if (res.next()) {
					int numberOfRows = res.getInt(NUM_CERTS);
					logger.debug(NUMBER_OF_ROWS, numberOfRows);

					return numberOfRows;
				}
			}
		} catch (Exception ex) {
			logger.error(ERROR_CONTAR_CERTIFICADOS);
			logger.debug("", ex);

			return -1;
		}

		return -1;
	}

	/**
	 * Matches the prefixes idP and idp as written; whether an alias such as IDP1 also matches
	 * depends on the database's case rules for LIKE.
	 */
	public ArrayList<CertificatesModel> getCertificateIDP(Timestamp lastUpdate) {
		ArrayList<CertificatesModel> certs = new ArrayList<>();
		String sqlSelect = "SELECT * FROM CERTIFICATE WHERE (ALIAS LIKE 'idP%' OR ALIAS LIKE 'idp%')";

		if (null != lastUpdate) {
			sqlSelect = sqlSelect + LAST_CHANGE;
		}

		try (Connection conn = getConn(jndiName); PreparedStatement preparedStatement = conn.prepareStatement(sqlSelect)) {
			if (null != lastUpdate) {
				preparedStatement.setTimestamp(1, lastUpdate);
			}
			try (ResultSet res = preparedStatement.executeQuery()) {
				while (res.next()) {
					int id = res.getInt(camposTabla.ID.toString());
					byte[] certValue = res.getBytes(camposTabla.CERT_VALUE.toString());
					String alias = res.getString(camposTabla.ALIAS.toString());
					String subject = res.getString(camposTabla.SUBJECT.toString());
					String issuer = res.getString(camposTabla.ISSUER.toString());
					String serial = res.getString(camposTabla.SERIAL.toString());
					Timestamp expiration = res.getTimestamp(camposTabla.EXPIRATION.toString());
					int state = res.getInt(camposTabla.STATE.toString());
					Timestamp lastChange = res.getTimestamp(camposTabla.LAST_CHANGE.toString());
					certs.add(
							new CertificatesModel(id, certValue, alias, subject, issuer, serial, expiration, CertStateType.values()[state], lastChange));
				}
			}
		} catch (Exception ex) {
			logger.error(ERROR_CARGA_CERTIFICADOS_BD);
			logger.debug("", ex);

			return null;
		}

		return certs;
	}

	/**
	 * Uses the same two patterns as getCertificateIDP in the other order, which selects the same
	 * rows, so the count matches that list.
	 */
	public int countCertificateIDP(Timestamp lastUpdate) {
		String sqlSelect = "SELECT COUNT(*) AS numcerts FROM CERTIFICATE WHERE (ALIAS LIKE 'idp%' OR ALIAS LIKE 'idP%')";

		if (null != lastUpdate) {
			sqlSelect = sqlSelect + LAST_CHANGE;
		}

		try (Connection conn = getConn(jndiName); PreparedStatement preparedStatement = conn.prepareStatement(sqlSelect)) {
			if (null != lastUpdate) {
				preparedStatement.setTimestamp(1, lastUpdate);
			}

			try (ResultSet res = preparedStatement.executeQuery()) {
				if (res.next()) {
					int numberOfRows = res.getInt(NUM_CERTS);
					logger.debug(NUMBER_OF_ROWS, numberOfRows);

					return numberOfRows;
				}
			}
		} catch (Exception ex) {
			logger.error(ERROR_CONTAR_CERTIFICADOS);
			logger.debug("", ex);

			return -1;
		}

		return -1;
	}

	/**
	 * Returns the rows that fall into none of the sp, ssp, idp, idP or ap groups. A row with a
	 * NULL alias makes NOT LIKE unknown in SQL and is excluded here as well as from every group.
	 */
	public ArrayList<CertificatesModel> getCertificateNotSpAndNotIdpAndNotAp(Timestamp lastUpdate) {
		ArrayList<CertificatesModel> certs = new ArrayList<>();
		// Only the ap test lowercases the alias, so AP1 is excluded here and listed by
		// getCertificatesAP, while an alias such as SP1 is compared as stored.
		String sqlSelect = "SELECT * FROM CERTIFICATE WHERE ALIAS NOT LIKE 'sp%' AND ALIAS NOT LIKE 'ssp%' AND ALIAS NOT LIKE 'idp%'"
				+ " AND ALIAS NOT LIKE 'idP%' AND LOWER(ALIAS) NOT LIKE 'ap%'";

		// No brackets are needed because every condition is joined by AND, so the time filter
		// narrows the whole set.
		if (null != lastUpdate) {
			sqlSelect = sqlSelect + LAST_CHANGE;
		}

		try (Connection conn = getConn(jndiName); PreparedStatement preparedStatement = conn.prepareStatement(sqlSelect)) {
			if (null != lastUpdate) {
				preparedStatement.setTimestamp(1, lastUpdate);
			}

			try (ResultSet res = preparedStatement.executeQuery()) {
				while (res.next()) {
					int id = res.getInt(camposTabla.ID.toString());
					byte[] certValue = res.getBytes(camposTabla.CERT_VALUE.toString());
					String alias = res.getString(camposTabla.ALIAS.toString());
					String subject = res.getString(camposTabla.SUBJECT.toString());
					String issuer = res.getString(camposTabla.ISSUER.toString());
					String serial = res.getString(camposTabla.SERIAL.toString());
					Timestamp expiration = res.getTimestamp(camposTabla.EXPIRATION.toString());
					int state = res.getInt(camposTabla.STATE.toString());
					Timestamp lastChange = res.getTimestamp(camposTabla.LAST_CHANGE.toString());
					certs.add(
							new CertificatesModel(id, certValue, alias, subject, issuer, serial, expiration, CertStateType.values()[state], lastChange));
				}
			}
		} catch (Exception ex) {
			logger.error(ERROR_CARGA_CERTIFICADOS_BD);
			logger.debug("", ex);

			return null;
		}

		return certs;
	}

	/**
	 * Lowercasing the alias makes the prefix test ignore case: ap01, Ap01 and AP01 all match.
	 */
	public ArrayList<CertificatesModel> getCertificatesAP(Timestamp lastUpdate) {
		ArrayList<CertificatesModel> certs = new ArrayList<>();
		String sqlSelect = "SELECT * FROM CERTIFICATE WHERE LOWER(ALIAS) LIKE 'ap%'";

		if (null != lastUpdate) {
			sqlSelect = sqlSelect + LAST_CHANGE;
		}

		try (Connection conn = getConn(jndiName); PreparedStatement preparedStatement = conn.prepareStatement(sqlSelect)) {
			if (null != lastUpdate) {
				preparedStatement.setTimestamp(1, lastUpdate);
			}

			try (ResultSet res = preparedStatement.executeQuery()) {
				while (res.next()) {
					int id = res.getInt(camposTabla.ID.toString());
					byte[] certValue = res.getBytes(camposTabla.CERT_VALUE.toString());
					String alias = res.getString(camposTabla.ALIAS.toString());
					String subject = res.getString(camposTabla.SUBJECT.toString());
					String issuer = res.getString(camposTabla.ISSUER.toString());
					String serial = res.getString(camposTabla.SERIAL.toString());
					Timestamp expiration = res.getTimestamp(camposTabla.EXPIRATION.toString());
					int state = res.getInt(camposTabla.STATE.toString());
					Timestamp lastChange = res.getTimestamp(camposTabla.LAST_CHANGE.toString());
					certs.add(
							new CertificatesModel(id, certValue, alias, subject, issuer, serial, expiration, CertStateType.values()[state], lastChange));
				}
			}
		} catch (Exception ex) {
			logger.error(ERROR_CARGA_CERTIFICADOS_BD);
			logger.debug("", ex);

			return null;
		}

		return certs;
	}

	/**
	 * Uses the same condition as getCertificateNotSpAndNotIdpAndNotAp, so for the same lastUpdate
	 * the count equals the size of that list.
	 */
	public int countCertificateNotSpAndNotIdpAndNotAp(Timestamp lastUpdate) {
		String sqlSelect = "SELECT COUNT(*) AS numcerts FROM CERTIFICATE WHERE ALIAS NOT LIKE 'sp%' AND ALIAS NOT LIKE 'ssp%' AND ALIAS NOT LIKE 'idp%'"
				+ " AND ALIAS NOT LIKE 'idP%' AND LOWER(ALIAS) NOT LIKE 'ap%'";

		if (null != lastUpdate) {
			sqlSelect = sqlSelect + LAST_CHANGE;
		}

		try (Connection conn = getConn(jndiName); PreparedStatement preparedStatement = conn.prepareStatement(sqlSelect)) {
			if (null != lastUpdate) {
				preparedStatement.setTimestamp(1, lastUpdate);
			}

			try (ResultSet res = preparedStatement.executeQuery()) {
				if (res.next()) {
					int numberOfRows = res.getInt(NUM_CERTS);
					logger.debug(NUMBER_OF_ROWS, numberOfRows);

					return numberOfRows;
				}
			}
		} catch (Exception ex) {
			logger.error(ERROR_CONTAR_CERTIFICADOS);
			logger.debug("", ex);

			return -1;
		}

		return -1;
	}

	/**
	 * Count that goes with getCertificatesAP, using the same lowercased prefix test.
	 */
	public int countCertificateAP(Timestamp lastUpdate) {
		String sqlSelect = "SELECT COUNT(*) AS numcerts FROM CERTIFICATE WHERE LOWER(ALIAS) LIKE 'ap%'";

		if (null != lastUpdate) {
			sqlSelect = sqlSelect + LAST_CHANGE;
		}

		try (Connection conn = getConn(jndiName); PreparedStatement preparedStatement = conn.prepareStatement(sqlSelect)) {
			if (null != lastUpdate) {
				preparedStatement.setTimestamp(1, lastUpdate);
			}

			try (ResultSet res = preparedStatement.executeQuery()) {
				if (res.next()) {
					int numberOfRows = res.getInt(NUM_CERTS);
					logger.debug(NUMBER_OF_ROWS, numberOfRows);

					return numberOfRows;
				}
			}
		} catch (Exception ex) {
			logger.error(ERROR_CONTAR_CERTIFICADOS);
			logger.debug("", ex);

			return -1;
		}

		return -1;
	}

	/**
	 * Filters on the raw STATE integers 2 and 3, the same ordinals that are mapped through
	 * CertStateType below, and takes no timestamp. In LIKE the underscore matches any single
	 * character, and lowering both sides makes the match ignore case.
	 */
	public ArrayList<CertificatesModel> findActiveOrInactiveSignatureCertificates() {
		ArrayList<CertificatesModel> certs = new ArrayList<>();
		String sqlSelect = "SELECT * FROM certificate WHERE (state = 2 OR state = 3) AND LOWER(alias) LIKE LOWER('proxy_sign_%')";

		try (Connection conn = getConn(jndiName); PreparedStatement preparedStatement = conn.prepareStatement(sqlSelect)) {
			try (ResultSet res = preparedStatement.executeQuery()) {
				while (res.next()) {
					int id = res.getInt(camposTabla.ID.toString());
					byte[] certValue = res.getBytes(camposTabla.CERT_VALUE.toString());
					String alias = res.getString(camposTabla.ALIAS.toString());
					String subject = res.getString(camposTabla.SUBJECT.toString());
					String issuer = res.getString(camposTabla.ISSUER.toString());
					String serial = res.getString(camposTabla.SERIAL.toString());
					Timestamp expiration = res.getTimestamp(camposTabla.EXPIRATION.toString());
					int state = res.getInt(camposTabla.STATE.toString());
					Timestamp lastChange = res.getTimestamp(camposTabla.LAST_CHANGE.toString());
					certs.add(
							new CertificatesModel(id, certValue, alias, subject, issuer, serial, expiration, CertStateType.values()[state], lastChange));
				}
			}
		} catch (Exception ex) {
			// The method name is put in front of the shared message so the log shows which lookup
			// failed.
			logger.error("Función 'findActiveOrInactiveSignatureCertificates': " + ERROR_CARGA_CERTIFICADOS_BD);
			if (logger.isDebugEnabled()) {
				logger.error("", ex);
			}
			return null;
		}

		return certs;
	}

	/**
	 * Same as findActiveOrInactiveSignatureCertificates but for aliases with the proxy_cipher_
	 * prefix, with the same underscore wildcard and case rules.
	 */
	public ArrayList<CertificatesModel> findActiveOrInactiveEncryptionCertificates() {
		ArrayList<CertificatesModel> certs = new ArrayList<>();
		String sqlSelect = "SELECT * FROM certificate WHERE (state = 2 OR state = 3) AND LOWER(alias) LIKE LOWER('proxy_cipher_%')";

		try (Connection conn = getConn(jndiName); PreparedStatement preparedStatement = conn.prepareStatement(sqlSelect)) {
			try (ResultSet res = preparedStatement.executeQuery()) {
				while (res.next()) {
					int id = res.getInt(camposTabla.ID.toString());
					byte[] certValue = res.getBytes(camposTabla.CERT_VALUE.toString());
					String alias = res.getString(camposTabla.ALIAS.toString());
					String subject = res.getString(camposTabla.SUBJECT.toString());
					String issuer = res.getString(camposTabla.ISSUER.toString());
					String serial = res.getString(camposTabla.SERIAL.toString());
					Timestamp expiration = res.getTimestamp(camposTabla.EXPIRATION.toString());
					int state = res.getInt(camposTabla.STATE.toString());
					Timestamp lastChange = res.getTimestamp(camposTabla.LAST_CHANGE.toString());
					certs.add(
							new CertificatesModel(id, certValue, alias, subject, issuer, serial, expiration, CertStateType.values()[state], lastChange));
				}
			}
		} catch (Exception ex) {
			// The message again names the method, with the stack trace logged only when debug is
			// enabled.
			logger.error("Función 'findActiveOrInactiveEncryptionCertificates': " + ERROR_CARGA_CERTIFICADOS_BD);
			if (logger.isDebugEnabled()) {
				logger.error("", ex);
			}
			return null;
		}

		return certs;
	}
}
