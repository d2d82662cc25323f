/*
 * Loads the enabled AP rows linked to a given SP through the SP_AP join table, turning each row
 * into an ApModel. A connection comes from the inherited getConn using the JNDI name given at
 * construction. Try-with-resources closes the connection, the statement and the result set.
 * Columns are read by the labels that ApModel.TableFields names give.
 */
package es.solbedex.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Ap extends Table {

	static final Logger logger = LoggerFactory.getLogger(Ap.class.getName());

	private String jndiName = null;

	public Ap(String jndiName) {
		this.jndiName = jndiName;
	}

	/**
	 * Returns an empty list when no enabled AP is linked to spId, and null when any exception
	 * occurs, so callers must tell the two cases apart.
	 */
	public List<ApModel> getApsBySp(int spId) {
		List<ApModel> aps = new ArrayList<ApModel>();
		String id;
		String denomination;
		boolean enabled;
		String description;
		String organization;
		String name;
		String surname1;
		String surname2;
		String email;
		String phone;
		String serviceUrl;
		String errorManagement;

		// Rows whose ENABLED value is not 1 are filtered out. Only AP columns are selected, so the
		// labels read below cannot clash with SP or SP_AP columns.
		String sql = "SELECT AP.* FROM AP, SP, SP_AP WHERE AP.ID = SP_AP.AP_ID AND SP.ID = SP_AP.SP_ID "
				+ "AND AP.ENABLED = 1 AND SP_AP.SP_ID = ?";

		try (Connection conn = getConn(jndiName);
				PreparedStatement ps = conn.prepareStatement(sql);) {

			ps.setInt(1, spId);

			try (ResultSet rs = ps.executeQuery();) {
				while (rs.next()) {
					id = rs.getString(ApModel.TableFields.ID.toString());
					denomination = rs.getString(ApModel.TableFields.DENOMINATION.toString());
					enabled = rs.getBoolean(ApModel.TableFields.ENABLED.toString());
					description = rs.getString(ApModel.TableFields.DESCRIPTION.toString());
					organization = rs.getString(ApModel.TableFields.ORGANIZATION.toString());
					name = rs.getString(ApModel.TableFields.NAME.toString());
					surname1 = rs.getString(ApModel.TableFields.SURNAME1.toString());
					surname2 = rs.getString(ApModel.TableFields.SURNAME2.toString());
					email = rs.getString(ApModel.TableFields.EMAIL.toString());
					phone = rs.getString(ApModel.TableFields.PHONE.toString());
					serviceUrl = rs.getString(ApModel.TableFields.SERVICE_URL.toString());
					errorManagement = rs.getString(ApModel.TableFields.ERROR_MANAGEMENT.toString());

					aps.add(new ApModel(id, denomination, enabled, description, organization, name, surname1, surname2,
							email, phone, serviceUrl, errorManagement));
				}
			}
		} catch (Exception ex) {
			// The stack trace is logged only when debug is enabled, and any models built so far
			// are discarded in favour of the null return.
			logger.error("Se produjo un error al cargar los SPs de BBDD");
			if (logger.isDebugEnabled()) {
				logger.error("", ex);
			}
			return null;
		}

		return aps;
	}

}
