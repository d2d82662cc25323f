/*
 * Loads IdP rows from the IDP table through JDBC, using a connection looked up by the JNDI name
 * given to the constructor. Both list queries keep only enabled IdPs linked to the SP through
 * SP_IDP, ordered by IDP_ORDER. Both go through queryIdps, which binds integer parameters by
 * position and hands the rows to loadIdps to build IdpsModel objects. getIdp runs its own query by
 * code and maps the columns the same way, and isEnabledForSp builds on the filtered list query.
 * Database errors are logged, not thrown: the lookups return null and isEnabledForSp returns
 * false.
 */
package es.solbedex.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import es.solbedex.db.IdpsModel.camposTabla;

/**
 * Holds no state but the JNDI name, so one instance serves every lookup; each call opens and
 * closes its own connection and statement.
 */
public class Idps extends Table implements IdpsDAO{

	/**
	 * Shared by every instance; a failing query is logged here with its stack trace.
	 */
	static final Logger logger = LoggerFactory.getLogger(Idps.class.getName());
	private String jndiName = null;
	
	public Idps(String jndiName) {		
		this.jndiName = jndiName;
	}
	
	/* (non-Javadoc)
	 * @see es.solbedex.db.IdpsDAO#getIdps(int)
	 */
	@Override
	public List<IdpsModel> getIdps (int spId) {
		// The subquery takes the IdP ids linked to the SP in SP_IDP, so a disabled or unlinked IdP
		// never appears, and an SP with no links gives an empty list.
		String sqlSelect = "SELECT * FROM IDP "
				+ "WHERE ENABLED = 1 "
				+ "AND ID IN (SELECT IDP_ID FROM SP_IDP WHERE SP_ID = ?)  "
				+ "ORDER BY IDP_ORDER ASC";
		return queryIdps(sqlSelect, Arrays.asList(spId));	
	}
	
	/* (non-Javadoc)
	 * @see es.solbedex.db.IdpsDAO#getIdps(int, int, int)
	 */
	@Override
	public List<IdpsModel> getIdps (int spId, int secLev, int mobDev) {
		// An IdP passes when its LOA is at least secLev and, if its MOBILE_DEVICE flag is 1, only
		// when mobDev is 1. For example, an IdP with LOA 2 and MOBILE_DEVICE 1 is dropped for
		// secLev 3, dropped for secLev 2 with mobDev 0, and kept for secLev 2 with mobDev 1; an
		// IdP with MOBILE_DEVICE 0 ignores mobDev.
		String sqlSelect = "SELECT * FROM IDP "
				+ "WHERE ENABLED = 1 "
				+ "AND LOA >= ? "
				+ "AND ((MOBILE_DEVICE = 0) OR (? = 1 AND MOBILE_DEVICE = 1) ) "
				+ "AND ID IN (SELECT IDP_ID FROM SP_IDP WHERE SP_ID = ?)  "
				+ "ORDER BY IDP_ORDER ASC";
		// The list order must match the placeholder order in the SQL: LOA, then the mobile check,
		// then SP_ID. Reordering it would bind the values to the wrong conditions.
		return queryIdps(sqlSelect, Arrays.asList(secLev, mobDev, spId));	
	}
	
	// Binds the integer parameters in order and loads the resulting IdPs; null on database error
	private List<IdpsModel> queryIdps(String sqlSelect, List <Integer> params) {
		
		try (Connection conn = getConn(jndiName);
			     PreparedStatement pStm = conn.prepareStatement(sqlSelect)) {
			
			// JDBC parameters are 1-based, hence i+1.
			for (int i = 0; i < params.size(); i++) {
				pStm.setInt(i+1, params.get(i));
			}			
		    ResultSet rs = pStm.executeQuery();
		    return loadIdps (rs);
		    		    
		}
		catch (Exception e) {
			logger.error("Se produjo un error al cargar los SPs de BBDD", e);
		}
		// This is reached only after a database error or a missing connection, so callers get
		// null here rather than an empty list.
		return null;
	}
	
	/**
	 * Maps every remaining row into a new IdpsModel in result-set order, so the IDP_ORDER sort
	 * from the query is kept; no rows gives an empty, non-null list. Columns are read by the enum
	 * constant names, which must match the IDP column labels.
	 */
	private List<IdpsModel> loadIdps(ResultSet rs)
			throws SQLException {
		ArrayList<IdpsModel> idps = new ArrayList<IdpsModel>();
		while (rs.next()){
			int id = rs.getInt(camposTabla.ID.toString());
			String code = rs.getString(camposTabla.CODE.toString());
			String denomination = rs.getString(camposTabla.DENOMINATION.toString());
			boolean enabled = rs.getBoolean(camposTabla.ENABLED.toString());
			String description = rs.getString(camposTabla.DESCRIPTION.toString());
			int idpOrder = rs.getInt(camposTabla.IDP_ORDER.toString());
			String urlRedirect = rs.getString(camposTabla.URL_REDIRECT.toString());
			String urlRegister = rs.getString(camposTabla.URL_REGISTER.toString());
			int loa = rs.getInt(camposTabla.LOA.toString());
			boolean consentScreen = rs.getBoolean(camposTabla.CONSENT_SCREEN.toString());
			boolean logoutEnabled = rs.getBoolean(camposTabla.LOGOUT_ENABLED.toString());
			boolean mobileDevice = rs.getBoolean(camposTabla.MOBILE_DEVICE.toString());

			int logoId = rs.getInt(camposTabla.LOGO_ID.toString());
			String enabledSp = rs.getString(camposTabla.ENABLED_FOR_SP.toString());
			String textTitleEng = rs.getString(camposTabla.TEXT_TITLE_EN.toString());
			String textDescriptionEng = rs.getString(camposTabla.TEXT_DESCRIPTION_EN.toString());
			String textTitleSpa = rs.getString(camposTabla.TEXT_TITLE_ES.toString());
			String textDescriptionSpa = rs.getString(camposTabla.TEXT_DESCRIPTION_ES.toString());
			String textTitleCat = rs.getString(camposTabla.TEXT_TITLE_CA.toString());
			String textDescriptionCat = rs.getString(camposTabla.TEXT_DESCRIPTION_CA.toString());
			String textTitleGal = rs.getString(camposTabla.TEXT_TITLE_GL.toString());
			String textDescriptionGal = rs.getString(camposTabla.TEXT_DESCRIPTION_GL.toString());
			String textTitleEus = rs.getString(camposTabla.TEXT_TITLE_EU.toString());
			String textDescriptionEus = rs.getString(camposTabla.TEXT_DESCRIPTION_EU.toString());
			String organism = rs.getString(camposTabla.ORGANISM.toString());

			// getInt and getBoolean give 0 and false for SQL NULL, so a missing phone, id, order,
			// level or flag becomes 0 or false in the model.
			int phone = rs.getInt(camposTabla.PHONE.toString());
			String firstname = rs.getString(camposTabla.FIRSTNAME.toString());
			String lastname1 = rs.getString(camposTabla.LASTNAME_1.toString());
			String lastname2 = rs.getString(camposTabla.LASTNAME_2.toString());
			String email = rs.getString(camposTabla.EMAIL.toString());

			// The arguments are positional and follow the IdpsModel constructor signature, where
			// organism comes before phone, not the column order.
			idps.add(new IdpsModel(id, code, denomination, enabled, description,
					idpOrder, urlRedirect, urlRegister, loa, consentScreen,
					logoutEnabled, mobileDevice, logoId, enabledSp,
					textTitleEng, textDescriptionEng, textTitleSpa,
					textDescriptionSpa, textTitleCat, textDescriptionCat,
					textTitleGal, textDescriptionGal, textTitleEus,
					textDescriptionEus, organism, phone, firstname, lastname1, lastname2, email ));
		}
		return idps;
	}	
	
	/* (non-Javadoc)
	 * @see es.solbedex.db.IdpsDAO#getIdp(java.lang.String)
	 */
	@Override
	public IdpsModel getIdp(String idpCode) {
		
		// Returned as is when no enabled IdP has this code, so a miss yields an empty model with
		// id 0 and a null code rather than null; null comes only from the catch block.
		IdpsModel idp = new IdpsModel();
		String sqlSelect = "SELECT * FROM IDP WHERE ENABLED = 1 AND CODE = ?";
		try (Connection conn = getConn(jndiName);
			     PreparedStatement pStm = conn.prepareStatement(sqlSelect)) {
			
			pStm.setString(1, idpCode);
		    try (ResultSet rs = pStm.executeQuery()) {
			    // If several enabled rows share the code, each one replaces the previous and the
			    // last row read wins.
			    while (rs.next()){
					int id = rs.getInt(camposTabla.ID.toString());
					String code = rs.getString(camposTabla.CODE.toString());
					String denomination = rs.getString(camposTabla.DENOMINATION.toString());
					boolean enabled = rs.getBoolean(camposTabla.ENABLED.toString());
					String description = rs.getString(camposTabla.DESCRIPTION.toString());
					int idpOrder = rs.getInt(camposTabla.IDP_ORDER.toString());
					String urlRedirect = rs.getString(camposTabla.URL_REDIRECT.toString());
					String urlRegister = rs.getString(camposTabla.URL_REGISTER.toString());
					int loa = rs.getInt(camposTabla.LOA.toString());
					boolean consentScreen = rs.getBoolean(camposTabla.CONSENT_SCREEN.toString());
					boolean logoutEnabled = rs.getBoolean(camposTabla.LOGOUT_ENABLED.toString());
					boolean mobileDevice = rs.getBoolean(camposTabla.MOBILE_DEVICE.toString());

					int logoId = rs.getInt(camposTabla.LOGO_ID.toString());
					String enabledSp = rs.getString(camposTabla.ENABLED_FOR_SP.toString());
					String textTitleEng = rs.getString(camposTabla.TEXT_TITLE_EN.toString());
					String textDescriptionEng = rs.getString(camposTabla.TEXT_DESCRIPTION_EN.toString());
					String textTitleSpa = rs.getString(camposTabla.TEXT_TITLE_ES.toString());
					String textDescriptionSpa = rs.getString(camposTabla.TEXT_DESCRIPTION_ES.toString());
					String textTitleCat = rs.getString(camposTabla.TEXT_TITLE_CA.toString());
					String textDescriptionCat = rs.getString(camposTabla.TEXT_DESCRIPTION_CA.toString());
					String textTitleGal = rs.getString(camposTabla.TEXT_TITLE_GL.toString());
					String textDescriptionGal = rs.getString(camposTabla.TEXT_DESCRIPTION_GL.toString());
					String textTitleEus = rs.getString(camposTabla.TEXT_TITLE_EU.toString());
					String textDescriptionEus = rs.getString(camposTabla.TEXT_DESCRIPTION_EU.toString());
					String organism = rs.getString(camposTabla.ORGANISM.toString());

					int phone = rs.getInt(camposTabla.PHONE.toString());
					String firstname = rs.getString(camposTabla.FIRSTNAME.toString());
					String lastname1 = rs.getString(camposTabla.LASTNAME_1.toString());
					String lastname2 = rs.getString(camposTabla.LASTNAME_2.toString());
					String email = rs.getString(camposTabla.EMAIL.toString());

					idp = new IdpsModel(id, code, denomination, enabled, description,
							idpOrder, urlRedirect, urlRegister, loa, consentScreen,
							logoutEnabled, mobileDevice, logoId, enabledSp,
							textTitleEng, textDescriptionEng, textTitleSpa,
							textDescriptionSpa, textTitleCat, textDescriptionCat,
							textTitleGal, textDescriptionGal, textTitleEus,
							textDescriptionEus, organism, phone, firstname, lastname1, lastname2, email );
				}
		    }
		}
		catch (Exception e) {
			logger.error("Se produjo un error al cargar los SPs de BBDD", e);
			return null;
		}
		return idp;
	}

	/* (non-Javadoc)
	 * @see es.solbedex.db.IdpsDAO#isEnabledForSp(java.lang.String, es.solbedex.db.SpsModel, int)
	 */
	@Override
	public boolean isEnabledForSp(String idpCode, SpsModel sp, int secLev) {
		
		// mobDev is fixed at 1, so IdPs flagged for mobile devices count as enabled too; only the
		// level and the SP link restrict the result.
		List<IdpsModel> idps = getIdps (sp.getId(), secLev, 1);
		boolean isEnabled = false;
		// On a database error there is no list, and the IdP counts as not enabled.
		if (idps == null) {
			return false;
		}
		// Codes are compared ignoring case. The loop does not stop at the first match, which
		// leaves the result unchanged.
		for (IdpsModel aux: idps){
			if (aux.getCode().equalsIgnoreCase(idpCode)){
				isEnabled = true;
			}
		}
		return isEnabled;
	}
}
