/*
 * Loads rows of the SP table into SpsModel objects, opening a connection through Table.getConn
 * with the stored JNDI name on each call. getSps reads every row, getSp reads one row by NIF and
 * DIR3 compared without regard to case, and getLastChangedSps reads the rows modified after a
 * given date. All three map columns the same way, by the names of the SpsModel.camposTabla
 * constants. On any exception each method logs the error and returns null. So null means failure,
 * while an empty list means no rows matched.
 */
package es.solbedex.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Sps extends Table implements SpsDAO {

	static final Logger logger = LoggerFactory.getLogger(Sps.class.getName());

	/**
	 * Name handed to Table.getConn for every query; no connection is kept between calls.
	 */
	private String jndiName = null;

	public Sps(String jndiName) {
		this.jndiName = jndiName;
	}

	public ArrayList<SpsModel> getSps() {
		SpsModel sp = null;
		ArrayList<SpsModel> sps = new ArrayList<SpsModel>();
		String sqlSelect = "SELECT * FROM SP";
		// Try-with-resources closes the statement and the connection even when reading fails,
		// before the catch block runs.
		try (Connection conn = Table.getConn(jndiName); PreparedStatement preparedStatement = conn.prepareStatement(sqlSelect);) {
			try (ResultSet res = preparedStatement.executeQuery()) {
				/*
				 * Pillamos todos los datos que hay en la BBDD y los metemos en el arraylist
				 */
				while (res.next()) {
					// Each label is the constant's name, so renaming a constant breaks the lookup
					// for that column.
					int id = res.getInt(SpsModel.camposTabla.ID.toString());
					String name = res.getString(SpsModel.camposTabla.NAME.toString());
					String nif = res.getString(SpsModel.camposTabla.NIF.toString());
					String dir3 = res.getString(SpsModel.camposTabla.DIR3.toString());
					int enabled = res.getInt(SpsModel.camposTabla.ENABLED.toString());
					String spDependency = res.getString(SpsModel.camposTabla.SPDEPENDENCY.toString());
					// JDBC getInt returns 0 for a SQL NULL, so a null flag becomes false below,
					// like any value other than 1.
					int sspAuthEnabled = res.getInt(SpsModel.camposTabla.SSP_AUTH_ENABLED.toString());
					String text = res.getString(SpsModel.camposTabla.CUSTOM_DESC.toString());
					int logoId = res.getInt(SpsModel.camposTabla.LOGO_ID.toString());
					// getLong also yields 0 for a SQL NULL, so the mobilityService built here is
					// never null.
					Long mobilityService = res.getLong(SpsModel.camposTabla.MOBILITY_SERVICE.toString());
					sp = new SpsModel(id, name, nif, dir3, enabled, spDependency, (sspAuthEnabled == 1), text, logoId,
							mobilityService);
					sps.add(sp);
				}
			}
		} catch (Exception e) {
			logger.error("Se produjo un error al cargar los SPs de BBDD");
			if (logger.isDebugEnabled())
				logger.error("", e);
			// Drops any rows already gathered, so callers get null rather than a partial list.
			sps = null;
		}
		return sps;
	}
	
	@Override
	public SpsModel getSp(String nif, String dir3) {
		SpsModel sps = null;
		// LOWER on both sides lets, for example, a nif of "a1" match a stored "A1".
		String sqlSelect = "SELECT * FROM SP WHERE LOWER(NIF)=LOWER(?) AND LOWER(DIR3)=LOWER(?)";
		try (Connection conn = Table.getConn(jndiName); PreparedStatement preparedStatement = conn.prepareStatement(sqlSelect);) {
			preparedStatement.setString(1, nif);
			preparedStatement.setString(2, dir3);
			try (ResultSet res = preparedStatement.executeQuery()) {
				// Si hay varias coincidencias se queda la última
				while (res.next()) {
					int id = res.getInt(SpsModel.camposTabla.ID.toString());
					String name = res.getString(SpsModel.camposTabla.NAME.toString());
					int enabled = res.getInt(SpsModel.camposTabla.ENABLED.toString());
					String spDependency = res.getString(SpsModel.camposTabla.SPDEPENDENCY.toString());
					int sspAuthEnabled = res.getInt(SpsModel.camposTabla.SSP_AUTH_ENABLED.toString());
					String text = res.getString(SpsModel.camposTabla.CUSTOM_DESC.toString());
					int logoId = res.getInt(SpsModel.camposTabla.LOGO_ID.toString());
					Long mobilityService = res.getLong(SpsModel.camposTabla.MOBILITY_SERVICE.toString());
					// Built with the caller's nif and dir3, not the stored column values, so their
					// letter case follows the arguments.
					sps = new SpsModel(id, name, nif, dir3, enabled, spDependency, (sspAuthEnabled == 1), text, logoId,
							mobilityService);
				}
			}
		} catch (Exception e) {
			logger.error("Se produjo un error al cargar el SP de BBDD");
			if (logger.isDebugEnabled())
				logger.error("", e);
			sps = null;
		}
		// Null both when no row matched and when the query failed.
		return sps;
	}
	
	public List<SpsModel> getLastChangedSps(Date lastUpdate) {
		ArrayList<SpsModel> res = new ArrayList<>();
		String sqlSelect = "SELECT * FROM SP WHERE SP.DATE_MODIFICATION > ?";
        try (Connection conn = Table.getConn(jndiName); PreparedStatement preparedStatement = conn.prepareStatement(sqlSelect)) {
        	// A null lastUpdate throws here, inside the try, so it is logged and the method
        	// returns null. The comparison is strictly greater, so a row changed exactly at
        	// lastUpdate is left out.
        	preparedStatement.setTimestamp(1, new Timestamp(lastUpdate.getTime()));
			try (ResultSet rs = preparedStatement.executeQuery()) {
				while (rs.next()) {
					int id = rs.getInt(SpsModel.camposTabla.ID.toString());
					String name = rs.getString(SpsModel.camposTabla.NAME.toString());
					String nif = rs.getString(SpsModel.camposTabla.NIF.toString());
					String dir3 = rs.getString(SpsModel.camposTabla.DIR3.toString());
					int enabled = rs.getInt(SpsModel.camposTabla.ENABLED.toString());
					String spDependency = rs.getString(SpsModel.camposTabla.SPDEPENDENCY.toString());
					int sspAuthEnabled = rs.getInt(SpsModel.camposTabla.SSP_AUTH_ENABLED.toString());
					String text = rs.getString(SpsModel.camposTabla.CUSTOM_DESC.toString());
					int logoId = rs.getInt(SpsModel.camposTabla.LOGO_ID.toString());
					Long mobilityService = rs.getLong(SpsModel.camposTabla.MOBILITY_SERVICE.toString());
					SpsModel sp = new SpsModel(id, name, nif, dir3, enabled, spDependency, (sspAuthEnabled == 1), text, logoId,
							mobilityService);
					res.add(sp);
				}
			}
		} catch (Exception e) {
			logger.error("Se produjo un error al cargar los logos de BBDD");
			if (logger.isDebugEnabled())
				logger.error("", e);
			res = null;
		}
		return res;
	}
}
