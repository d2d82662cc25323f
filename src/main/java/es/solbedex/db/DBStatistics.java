/*
 * Records and reads one row per authentication request in the ESTADISTICAS table, keyed by
 * SAML_ID, over JDBC connections obtained through getConn with a JNDI name. A row is usually
 * started by createStatistic or createOrUpdateStatisticSP and later completed by the
 * updateStatistic, updateStatisticIDP, updateStatisticLOA and updateStatisticResultado methods.
 * Before binding, each write method except the request-based createStatistic normalizes its
 * inputs: null strings become placeholders, over-long strings are cut, and out-of-range levels are
 * reset. Every update method first runs an UPDATE by SAML_ID and, when no row matched, falls back
 * to an INSERT, so the row exists whichever of these runs first. The int-returning writers give
 * the affected row count or -1 after logging, while the readers return all rows, one filtered page
 * of StatisticsLog objects, or a filtered count.
 */
package es.solbedex.db;

import eu.eidas.auth.commons.protocol.IAuthenticationRequestNoMetadata;
import eu.eidas.auth.commons.protocol.eidas.LevelOfAssurance;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DBStatistics extends Table {

	/**
	 * Shared by all methods; every catch block logs a one-line message, and writes the stack trace
	 * at error level only when debug logging is enabled.
	 */
	static final Logger logger = LoggerFactory.getLogger(DBStatistics.class.getName());
	
    /**
     * Logged when a null version is replaced by DESCONOCIDO, and in updateStatisticResultado when
     * a null or empty version is replaced by N/A.
     */
    public static final String EVENTO_NULO_INSERTA_VALOR_DEFECTO = "La versi\u00f3n del evento es nulo. Se inserta un valor por defecto";
	
	/**
	 * Common prefix of every INSERT built in this class; each method appends its own column list
	 * and placeholder list.
	 */
	public static final String INSERT_ESTADISTICAS = "INSERT INTO ESTADISTICAS ";
	public static final String ERROR_CERRAR_CONEXION = "Se produjo un error al cerrar la conexi\u00f3n";
	public static final String IDENTIFICADOR_USUARIO_NULO_INSERTA_VALOR_DEFECTO = "El identificador de usuario del evento es nulo. Se inserta un valor por defecto";
	/**
	 * Written as SAML_ID when the caller passes no id, so all such rows share this same SAML_ID
	 * value and an UPDATE by that id matches every one of them.
	 */
	public static final String SIN_ID = "Sin-ID";
	public static final String AND = " AND ";
	/**
	 * UPPER is applied only to the bound parameter, not to the column, so the stored value is
	 * compared as it is.
	 */
	public static final String LIKE_UPPER = " LIKE UPPER(?) ";
	public static final String EQUALS_QUESTION_MARK = " = ? ";
	/**
	 * Messages containing {} are SLF4J templates; the offending value is filled in at the
	 * placeholder.
	 */
	public static final String RESULTADO_SUPERIOR_MAXIMO = "El resultado es superior al tama\u00f1o m\u00e1ximo. Se trunca su valor: {}";
	public static final String UPDATE_STATISTIC = "updateStatistic::: {}";
	public static final String RESULTADO_NULO = "El resultado del evento es nulo. Se inserta un valor por defecto";
	public static final String IDENTIFICADOR_EVENTO_SUPERIOR_MAXIMO = "El identificador de usuario del evento es superior al tama\u00f1o m\u00e1ximo. Se trunca su valor: {}";
    public static final String IDENTIFICADOR_EVENTO_NULO = "El identificador de usuario del evento es nulo. Se inserta un valor por defecto.";
	public static final String NOMBRE_SP_NULO = "El nombre del SP es nulo. Se inserta un valor por defecto";
	public static final String NOMBRE_SP_SUPERIOR_MAXIMO = "El nombre del SP es superior al tama\u00f1o m\u00e1ximo. Se trunca su valor: {}";
	public static final String CODIGO_EVENTO_NULO = "El c\u00f3digo del evento es nulo. Se inserta un valor por defecto";
	public static final String NOMBRE_APLICACION_SUPERIOR_MAXIMO = "El nombre de la aplicaci\u00f3n es superior al tama\u00f1o m\u00e1ximo. Se trunca su valor: {}";
	/**
	 * Placeholder stored in place of null strings by the normalizing blocks;
	 * updateStatisticResultado uses N/A instead.
	 */
	public static final String DESCONOCIDO = "Desconocido";
	/**
	 * Debug template for four semicolon-separated values, reused by several methods to log the
	 * values they bind.
	 */
	public static final String FOUR_PARAMS = "[{};{};{};{}]";
	public static final String IDP_SUPERIOR_MAXIMO = "El IdP escogido es superior al tama\u00f1o m\u00e1ximo. Se trunca su valor: {}";
	public static final String VERSION_SUPERIOR_MAXIMO = "La versi\u00f3n es superior al tama\u00f1o m\u00e1ximo. Se trunca su valor: {}";
	/**
	 * Resource name handed to getConn on every call; each method opens its own connection and
	 * closes it through try-with-resources, so no connection is kept between calls.
	 */
	private String jndiName = null;

	/**
	 * Only stores the name; nothing is looked up or opened until a method runs.
	 */
	public DBStatistics (String jndiName) {

		this.jndiName = jndiName;
	}

	/**
	 * Inserts a new row straight from an authentication request, with no null handling or
	 * truncation: the request id goes to SAML_ID, the provider name to SP, the assertion consumer
	 * service URL to APLICACION, and the parsed level of assurance to QAA_SOLICITADO. Returns the
	 * inserted row count, or -1 when anything inside the try block throws, including reading the
	 * request or parsing its level.
	 */
	public int createStatistic(IAuthenticationRequestNoMetadata samlAuthnRequest) {

		// Only an initial value: on every path that finishes it is replaced, either by the
		// executeUpdate count or by -1 in the catch.
		int resultadoInsert = -2;

		try (Connection conn = getConn(jndiName)) {

			String sqlUpdate = INSERT_ESTADISTICAS+
					"(SAML_ID,SP,APLICACION,QAA_SOLICITADO) "+
					" VALUES (?,?,?,?)";

		
				try (PreparedStatement preparedStatement = conn.prepareStatement(sqlUpdate)) {
							
				preparedStatement.setString(1, samlAuthnRequest.getId());
				preparedStatement.setString(2, samlAuthnRequest.getProviderName());
				preparedStatement.setString(3, samlAuthnRequest.getAssertionConsumerServiceURL());			
				// The stored number is the ordinal of the LevelOfAssurance constant, so it depends
				// on the enum's declaration order rather than on the level's text.
				preparedStatement.setInt(4, LevelOfAssurance.fromString(samlAuthnRequest.getLevelOfAssurance()).ordinal());

				resultadoInsert = preparedStatement.executeUpdate();
			}
		} catch (Exception e){
			// Any exception, SQL or not, is reduced to -1; the caller gets no exception and only
			// the log shows what failed.
			resultadoInsert = -1;
			
			logger.error("Se produjo un error al crear nuevo evento en "+ 
						"CLAVE/ESTADISTICAS" +": ["+
						samlAuthnRequest.getId() + "," +
						samlAuthnRequest.getProviderName() + "," + 
						samlAuthnRequest.getAssertionConsumerServiceURL() + "," +
						samlAuthnRequest.getLevelOfAssurance() +
						"]");

			// The full stack trace is written only when debug is on, so normal logs keep just the
			// summary line above.
			if (logger.isDebugEnabled()) {
				logger.error("", e);
			}
		}
		return resultadoInsert;
	}

	/**
	 * Inserts a new row from separate values after normalizing them. It never runs an UPDATE, so a
	 * second call with an existing SAML id is not merged into that row; the outcome depends on how
	 * the table treats the repeated key. Returns the insert count or -1 after an exception.
	 */
	public int createStatistic(String samlId, String providerName, String spApplication, int qaa) {

		int resultadoInsert = -2;

        // Null becomes DESCONOCIDO; a name longer than 100 characters keeps only its first 99,
        // e.g. a 130-character name is stored as 99 characters.
        if (providerName == null) {
            logger.warn(NOMBRE_SP_NULO);
            providerName = DESCONOCIDO;

        } else if (providerName.length() > 100 ) {
            logger.debug(NOMBRE_SP_SUPERIOR_MAXIMO, providerName);
            providerName = providerName.substring(0, 99);
        }

        if (spApplication == null) {
            logger.warn(CODIGO_EVENTO_NULO);
            spApplication = DESCONOCIDO;

        } else if (spApplication.length() > 100 ) {
            logger.debug(NOMBRE_APLICACION_SUPERIOR_MAXIMO, spApplication);
            spApplication = spApplication.substring(0, 99);
        }

        // Only negative levels are reset to 1 here; values above 6 pass through unchanged, while
        // the update methods accept just 0 to 6.
        if (qaa < 0) {
        	logger.warn("El QAA es menor que cero. Se inserta un valor por defecto");
        	qaa = 1;
        }

        // A null id is replaced by SIN_ID, so the insert still has a SAML_ID value to bind.
        if (samlId == null) {
            logger.warn(IDENTIFICADOR_USUARIO_NULO_INSERTA_VALOR_DEFECTO);
            samlId = SIN_ID;

        } else if (samlId.length() > 100 ) {
            logger.debug(IDENTIFICADOR_EVENTO_SUPERIOR_MAXIMO, samlId);
            samlId = samlId.substring(0, 99);
        }

		try (Connection conn = getConn(jndiName)) {
			
			String sqlUpdate = INSERT_ESTADISTICAS+
					"(SAML_ID,SP,APLICACION,QAA_SOLICITADO) "+
					" VALUES (?,?,?,?)";

			// Only the SQL text and the bound values are logged, at debug level.
			logger.debug("createStatistic::: {}", sqlUpdate);
			logger.debug(FOUR_PARAMS, samlId, providerName, spApplication, qaa);		
			
			try (PreparedStatement preparedStatement = conn.prepareStatement(sqlUpdate)) {
			
				preparedStatement.setString(1, samlId);
				preparedStatement.setString(2, providerName);
				preparedStatement.setString(3, spApplication);
				preparedStatement.setInt(4, qaa);

				resultadoInsert = preparedStatement.executeUpdate();
			}
		} catch (Exception e){
			resultadoInsert = -1;

			logger.error("Se produjo un error al crear nuevo evento en "+ 
					"CLAVE/ESTADISTICAS" +": ["+
					samlId + "," +
					providerName + "," + 
					spApplication + "," + 
					qaa +
			"]");

            if (logger.isDebugEnabled()) {
            	logger.error("", e);
            }
		}
		return resultadoInsert;
	}

	/**
	 * Fills the result columns IDP, QAA_DEVUELTO, RESULTADO, TIPO_CERTIFICADO and OID on the row
	 * with this SAML id. providerName, spApplication and qaaSolicitado are used only when no row
	 * matches and the fallback INSERT creates the row. Returns the UPDATE count when it is at
	 * least 1, otherwise the INSERT count, or -1 after any exception.
	 */
	public int updateStatistic(String samlId, String providerName, String spApplication, 
			int qaaSolicitado, String idp, int qaaDevuelto, int tipoCertificado, 
			String oid, String resultado) {

		int resultadoUpdate = -2;
		
        // All inputs are normalized up front, so both the UPDATE and the fallback INSERT bind the
        // same adjusted values.
        if (samlId == null) {
        	logger.warn(IDENTIFICADOR_USUARIO_NULO_INSERTA_VALOR_DEFECTO);
            samlId = SIN_ID;

        } else if (samlId.length() > 100 ) {
        	logger.debug(IDENTIFICADOR_EVENTO_SUPERIOR_MAXIMO, samlId);
            samlId = samlId.substring(0, 99);
        }
        
        if (providerName == null) {
        	logger.warn(NOMBRE_SP_NULO);
        	providerName = DESCONOCIDO;

        } else if (providerName.length() > 100 ) {
        	logger.debug(NOMBRE_SP_SUPERIOR_MAXIMO, providerName);
        	providerName = providerName.substring(0, 99);
        }

        if (spApplication == null) {
        	logger.warn(CODIGO_EVENTO_NULO);
        	spApplication = DESCONOCIDO;

        } else if (spApplication.length() > 100 ) {
        	logger.debug(NOMBRE_APLICACION_SUPERIOR_MAXIMO, spApplication);
        	spApplication = spApplication.substring(0, 99);
        }

        // Each QAA must lie between 0 and 6; anything outside becomes 1, e.g. 7 and -2 both end up
        // stored as 1.
        if (6 < qaaSolicitado || qaaSolicitado < 0) {
        	logger.warn("El QAA solicitado es menor que cero. Se inserta un valor por defecto");
        	qaaSolicitado = 1;
        }
        
        
        // After this block idp is never null, though it can still be an empty string, which the
        // later conditions treat as absent.
        if (idp == null) {
        	logger.warn("El IdP escogido es nulo. Se inserta un valor por defecto");
        	idp = DESCONOCIDO;
        	
        } else if(idp.length() > 100 ){
        	logger.debug(IDP_SUPERIOR_MAXIMO, idp);
        	idp = idp.substring(0, 99);
        }
        
        if (6 < qaaDevuelto || qaaDevuelto < 0) {
        	logger.warn("El QAA devuelto es menor que cero. Se inserta un valor por defecto");
        	qaaDevuelto = 1;
        }
        
        // Types above 99 become 0; negative types are kept and handled at binding time, where the
        // UPDATE stores 0 and the INSERT leaves the column out.
        if (tipoCertificado > 99 ) {
        	logger.debug("El tipo de certificado es superior al tama\u00f1o m\u00e1ximo. Se trunca su valor: {}", tipoCertificado);
        	tipoCertificado = 0;
        }
        
        if (oid == null) {
        	logger.warn("El oid del evento es nulo. Se inserta un valor por defecto");
        	oid = DESCONOCIDO;
        	
        } else if (oid.length() > 40 ) {
        	logger.debug("El oid es superior al tama\u00f1o m\u00e1ximo. Se trunca su valor: {}", oid);
        	oid = oid.substring(0, 39);
        }
        
        if(resultado == null) {
        	logger.warn(RESULTADO_NULO);
        	resultado = DESCONOCIDO;
        	
        } else if (resultado.length() > 250 ) {
        	logger.debug(RESULTADO_SUPERIOR_MAXIMO, resultado);
        	resultado = resultado.substring(0, 249);
        }

		try (Connection conn = getConn(jndiName)) {

			// The SET order fixes positions 1 to 5 for the five result columns and 6 for SAML_ID;
			// contador below must advance exactly once per placeholder in this order.
			String sqlUpdate = "UPDATE ESTADISTICAS SET IDP = ? ,QAA_DEVUELTO = ? ,RESULTADO = ?, TIPO_CERTIFICADO = ? ,OID = ? " +
					" WHERE SAML_ID = ? ";

			logger.debug(UPDATE_STATISTIC, sqlUpdate);
			logger.debug(FOUR_PARAMS, samlId, idp, qaaDevuelto, resultado);
			
			try (PreparedStatement updateStatement = conn.prepareStatement(sqlUpdate)) {

				// contador tracks the next parameter position, so inserting a column means adding
				// one increment at the matching place.
				int contador = 0;	

	            contador++;
	            if (idp != null && !idp.isEmpty()) {
	                updateStatement.setString(contador, idp);
	            } else {
	                updateStatement.setString(contador, "");
	            }
	            
	            contador++;
	            // A returned QAA of 0 is bound as 0 either way, since the range check has already
	            // turned any negative into 1.
	            if (qaaDevuelto > 0) {
	                updateStatement.setInt(contador, qaaDevuelto);
	            } else {
	                updateStatement.setInt(contador, 0);
	            }
	            
	            contador++;
	            if (resultado != null && !resultado.isEmpty()) {
	                updateStatement.setString(contador, resultado);
	            } else {
	                updateStatement.setString(contador, "");
	            }
	            
	            contador++;
	            // Negative certificate types are stored as 0 by the UPDATE.
	            if (tipoCertificado >= 0) {
	                updateStatement.setInt(contador, tipoCertificado);
	            } else {
	                updateStatement.setInt(contador, 0);
	            }
	            
	            contador++;
	            if (oid != null && !oid.isEmpty()) {
	                updateStatement.setString(contador, oid);
	            } else {
	                updateStatement.setString(contador, "");
	            }
	            
	            contador++;
	            updateStatement.setString(contador, samlId);

				// The count is the number of rows whose SAML_ID equals the id; zero means the row
				// does not exist yet and triggers the INSERT.
				resultadoUpdate = updateStatement.executeUpdate();

				// The column list, the placeholder list and the binding block below apply the same
				// five conditions in the same order; changing one without the others makes the
				// placeholder count disagree with the bound parameters. Example: idp X,
				// qaaDevuelto 0, resultado OK, tipoCertificado -1 and oid empty give
				// (SAML_ID,SP,APLICACION,QAA_SOLICITADO,IDP,RESULTADO) with six placeholders.
				if(resultadoUpdate < 1){
					String sqlInsert = INSERT_ESTADISTICAS+
							"(SAML_ID,SP,APLICACION,QAA_SOLICITADO";


		            if (idp != null && !idp.isEmpty()) {
		            	sqlInsert += ",IDP";
		            } 
		            
		            if (qaaDevuelto > 0) {
		            	sqlInsert += ",QAA_DEVUELTO";
		            } 
		            
		            if (resultado != null && !resultado.isEmpty()) {
		            	sqlInsert += ",RESULTADO";
		            } 
		            
		            if (tipoCertificado >= 0) {
		            	sqlInsert += ",TIPO_CERTIFICADO";
		            } 
		            
		            if (oid != null && !oid.isEmpty()) {
		            	sqlInsert += ",OID";
		            } 
		            
		            // The first four placeholders belong to the fixed columns SAML_ID, SP,
		            // APLICACION and QAA_SOLICITADO.
		            sqlInsert += ") "+
							" VALUES (?,?,?,?";

		            if (idp != null && !idp.isEmpty()) {
		            	sqlInsert += ",?";
		            } 

		            if (qaaDevuelto > 0) {
		            	sqlInsert += ",?";
		            } 
		            
		            if (resultado != null && !resultado.isEmpty()) {
		            	sqlInsert += ",?";
		            } 
		            
		            if (tipoCertificado >= 0) {
		            	sqlInsert += ",?";
		            } 
		            
		            if (oid != null && !oid.isEmpty()) {
		            	sqlInsert += ",?";
		            } 
		            
		            sqlInsert += ")";


		            // Logged with the UPDATE label even though the text is the INSERT statement.
		            logger.debug(UPDATE_STATISTIC, sqlInsert);
		            logger.debug("[{};{};{};{};{};{};{};{};{}]", samlId, 
		            												providerName, 
		            												spApplication,
		            												qaaSolicitado, 
		            												idp, 
		            												qaaDevuelto, 
		            												resultado, 
					            									tipoCertificado,
		            												oid);

		            
		            // contador restarts at 0 for the new statement; unlike the UPDATE, it advances
		            // only when a column was added, so positions stay packed.
		            try (PreparedStatement insertStatement = conn.prepareStatement(sqlInsert)) {
			            contador = 0;

			            contador++;
						insertStatement.setString(contador, samlId);
			            contador++;
			            insertStatement.setString(contador, providerName);
			            contador++;
			            insertStatement.setString(contador, spApplication);			            
			            contador++;
			            insertStatement.setInt(contador, qaaSolicitado);			            
			            
			            if (idp != null && !idp.isEmpty()) {
			            	contador++;
			                insertStatement.setString(contador, idp);
			            } 

			            if (qaaDevuelto > 0) {
			            	contador++;
			                insertStatement.setInt(contador, qaaDevuelto);
			            } 
			            
			            if (resultado != null && !resultado.isEmpty()) {
			            	contador++;
			                insertStatement.setString(contador, resultado);
			            } 
			            
			            if (tipoCertificado >= 0) {
			            	contador++;
			                insertStatement.setInt(contador, tipoCertificado);
			            } 
			            
			            if (oid != null && !oid.isEmpty()) {
			            	contador++;
			                insertStatement.setString(contador, oid);
			            } 

						// The insert count overwrites the zero from the UPDATE, so a successful
						// fallback returns the insert count instead of 0.
						resultadoUpdate = insertStatement.executeUpdate();
					}
				}
			}

		} catch (Exception e){
			resultadoUpdate = -1;
			
			logger.error("Se produjo un error al actualizar evento en "+ 
					"CLAVE/ESTADISTICAS" +": [{},{},{},{},{},{}]",
					samlId, idp, qaaDevuelto, resultado, tipoCertificado, oid);

			if (logger.isDebugEnabled()) {
				logger.error("", e);
			}
		}
		return resultadoUpdate;
	}

	/**
	 * Sets IDP, QAA_DEVUELTO and RESULTADO on the row with this SAML id. The version, provider,
	 * application and requested QAA are written only when no row matches and the fallback INSERT
	 * creates the row with all eight columns. Returns the update count, the insert count after a
	 * fallback, or -1 after an exception.
	 */
	public int updateStatistic(String samlId, String providerName, String spApplication, 
			int qaaSolicitado, String idp, int qaaDevuelto, String resultado, String version) {

		int resultadoUpdate = -2;

        if (samlId == null) {
        	logger.warn(IDENTIFICADOR_USUARIO_NULO_INSERTA_VALOR_DEFECTO);
            samlId = SIN_ID;

        } else if (samlId.length() > 100 ) {
        	logger.debug(IDENTIFICADOR_EVENTO_SUPERIOR_MAXIMO, samlId);
            samlId = samlId.substring(0, 99);
        }
        
        if (providerName == null) {
        	logger.warn(NOMBRE_SP_NULO);
        	providerName = DESCONOCIDO;

        } else if (providerName.length() > 100 ) {
        	logger.debug(NOMBRE_SP_SUPERIOR_MAXIMO, providerName);
        	providerName = providerName.substring(0, 99);
        }

        if (spApplication == null) {
            logger.debug(CODIGO_EVENTO_NULO);
            spApplication = DESCONOCIDO;

        } else if (spApplication.length() > 100 ) {
        	logger.debug(NOMBRE_APLICACION_SUPERIOR_MAXIMO, spApplication);
            spApplication = spApplication.substring(0, 99);
        }

        // Same 0 to 6 range as the other update methods; out-of-range values become 1.
        if (6 < qaaSolicitado || qaaSolicitado < 0) {
        	logger.warn("El QAA solicitado es menor que cero. Se inserta un valor por defecto");
        	qaaSolicitado = 1;
        }
        
        
        if (idp == null) {
        	logger.warn("El IdP escogido es nulo. Se inserta un valor por defecto");
        	idp = DESCONOCIDO;
        	
        } else if(idp.length() > 100 ){
        	logger.debug(IDP_SUPERIOR_MAXIMO, idp);
        	idp = idp.substring(0, 99);
        }
        
        if (6 < qaaDevuelto || qaaDevuelto < 0) {
            logger.debug("El QAA devuelto es menor que cero. Se inserta un valor por defecto");
        	qaaDevuelto = 1;
        }
        
        if(resultado == null) {
        	logger.warn(RESULTADO_NULO);
        	resultado = DESCONOCIDO;
        	
        } else if (resultado.length() > 250 ) {
        	logger.debug(RESULTADO_SUPERIOR_MAXIMO, resultado);
        	resultado = resultado.substring(0, 249);
        }
        
        // Versions longer than 30 characters keep their first 29; null becomes DESCONOCIDO. The
        // value is only used by the INSERT below.
        if(version == null) {
        	logger.warn(EVENTO_NULO_INSERTA_VALOR_DEFECTO);
        	version = DESCONOCIDO;
        	
        } else if (version.length() > 30 ) {
        	logger.debug(VERSION_SUPERIOR_MAXIMO, version);
        	version = version.substring(0, 29);
        }
		
		try (Connection conn = getConn(jndiName)) {

			// Positions 1 to 3 are the three SET columns and 4 is the SAML id; VERSION_CLAVE is
			// not touched by this UPDATE.
			String sqlUpdate = "UPDATE ESTADISTICAS SET IDP = ? ,QAA_DEVUELTO = ? ,RESULTADO = ? " +
					" WHERE SAML_ID = ? ";

			logger.debug(UPDATE_STATISTIC, sqlUpdate);
			logger.debug(FOUR_PARAMS, samlId, idp, qaaDevuelto, resultado);
			try (PreparedStatement updateStatement = conn.prepareStatement(sqlUpdate)) {
				int contador = 0;	

	            contador++;
	            if (idp != null && !idp.isEmpty()) {
	                updateStatement.setString(contador, idp);
	            } else {
	                updateStatement.setString(contador, "");
	            }
	            
	            contador++;
	            if (qaaDevuelto > 0) {
	                updateStatement.setInt(contador, qaaDevuelto);
	            } else {
	                updateStatement.setInt(contador, 0);
	            }
	            
	            contador++;
	            if (resultado != null && !resultado.isEmpty()) {
	                updateStatement.setString(contador, resultado);
	            } else {
	                updateStatement.setString(contador, "");
	            }
	            
	            contador++;
	            updateStatement.setString(contador, samlId);

				resultadoUpdate = updateStatement.executeUpdate();

				// Unlike the nine-argument variant, this INSERT always lists all eight columns and
				// binds an empty string or 0 for empty values, so its placeholder count is fixed.
				if(resultadoUpdate < 1){
	            	
					String sqlInsert = INSERT_ESTADISTICAS+
							"(SAML_ID,SP,APLICACION,QAA_SOLICITADO,IDP,QAA_DEVUELTO,RESULTADO,VERSION_CLAVE)"+
							" VALUES (?,?,?,?,?,?,?,?) ";

		            logger.debug(UPDATE_STATISTIC, sqlInsert);
		            logger.debug("[{};{};{};{};{};{};{};{}]", samlId, 
		            												providerName, 
		            												spApplication,
		            												qaaSolicitado, 
		            												idp, 
		            												qaaDevuelto, 
		            												resultado,
		            												version);
		            try (PreparedStatement insertStatement = conn.prepareStatement(sqlInsert)) {
			            contador = 0;

			            contador++;
						insertStatement.setString(contador, samlId);
			            contador++;
			            insertStatement.setString(contador, providerName);
			            contador++;
			            insertStatement.setString(contador, spApplication);			            
			            contador++;
						// qaaSolicitado is bound without a zero check; the range check above
						// already keeps it between 0 and 6.
						insertStatement.setInt(contador, qaaSolicitado);			            
			            contador++;
			            if (idp != null && !idp.isEmpty()) {
			                insertStatement.setString(contador, idp);
			            } else {
			                insertStatement.setString(contador, "");
			            }
			            
			            contador++;
			            if (qaaDevuelto > 0) {
			                insertStatement.setInt(contador, qaaDevuelto);
			            } else {
			                insertStatement.setInt(contador, 0);
			            }
			            
			            contador++;
			            if (resultado != null && !resultado.isEmpty()) {
			                insertStatement.setString(contador, resultado);
			            } else {
			                insertStatement.setString(contador, "");
			            }
			            contador++;
			            if (version != null && !version.isEmpty()) {
			                insertStatement.setString(contador, version);
			            } else {
			                insertStatement.setString(contador, "");
			            }
	
						resultadoUpdate = insertStatement.executeUpdate();
					}
				}
			}

		} catch (Exception e){
			resultadoUpdate = -1;
			
			logger.error("Se produjo un error al actualizar evento en "+ 
					"CLAVE/ESTADISTICAS" +": [{},{},{},{}]",
					samlId, idp, qaaDevuelto, resultado);

			if (logger.isDebugEnabled()) {
				logger.error("", e);
			}
		}
		return resultadoUpdate;
	}

	/**
	 * Writes the request-side columns SP, APLICACION, QAA_SOLICITADO and IDP for a SAML id. When
	 * no row matches, it inserts the row together with VERSION_CLAVE, which the UPDATE never
	 * writes. Returns the update count, the insert count after a fallback, or -1 after an
	 * exception.
	 */
	public int createOrUpdateStatisticSP(String samlId, String providerName, String spApplication, 
			int qaaSolicitado, String idp, String version) {

		int resultadoUpdate = -2;
		
        if (samlId == null) {
            logger.warn(IDENTIFICADOR_EVENTO_NULO);
            samlId = SIN_ID;

        } else if (samlId.length() > 100 ) {
            logger.debug(IDENTIFICADOR_EVENTO_SUPERIOR_MAXIMO, samlId);
            samlId = samlId.substring(0, 99);
        }
        
        if (providerName == null) {
            logger.warn(NOMBRE_SP_NULO);
            providerName = DESCONOCIDO;

        } else if (providerName.length() > 100 ) {
            // Over-long provider names are cut to 99 characters here without a log line, unlike
            // the other fields.
            providerName = providerName.substring(0, 99);
        }

        if (spApplication == null) {
            logger.warn("El nombre de la aplicaci\u00f3n es nula. Se inserta un valor por defecto");
            spApplication = DESCONOCIDO;

        } else if (spApplication.length() > 100 ) {
            logger.debug(NOMBRE_APLICACION_SUPERIOR_MAXIMO, spApplication);
            spApplication = spApplication.substring(0, 99);
        }

        // Requested levels outside 0 to 6 become 1, e.g. 9 is stored as 1.
        if (6 < qaaSolicitado || qaaSolicitado < 0) {
            logger.warn("El QAA solicitado es menor que 0. Se inserta un valor por defecto");
            qaaSolicitado = 1;
        }
        
        
        if (idp == null) {
            logger.warn("El IDP escogido es nulo. Se inserta un valor por defecto");
            idp = DESCONOCIDO;
        	
        } else if(idp.length() > 100 ){
            logger.debug("El IDP escogido es superior al tama\u00f1o m\u00e1ximo. Se trunca su valor: {}", idp);
        	idp = idp.substring(0, 99);
        }

        if (version == null) {
            logger.warn(EVENTO_NULO_INSERTA_VALOR_DEFECTO);
            version = DESCONOCIDO;
        	
        } else if (version.length() > 30 ) {
        	logger.debug(VERSION_SUPERIOR_MAXIMO, version);
        	version = version.substring(0, 29);
        }

		try (Connection conn = getConn(jndiName)) {

			// Positions 1 to 4 are the SET columns in this order and 5 is the SAML id.
			String sqlUpdate = "UPDATE ESTADISTICAS SET SP = ?, APLICACION = ?, QAA_SOLICITADO = ?, IDP = ?" +
					" WHERE SAML_ID = ?";

			logger.debug("updateStatisticSP:::{}", sqlUpdate);
			logger.debug("[{};{};{};{};{}]", samlId, providerName, spApplication, qaaSolicitado, idp);

			try (PreparedStatement updateStatement = conn.prepareStatement(sqlUpdate)) {
				int contador = 0;
	            contador++;
	            if (providerName != null && !providerName.isEmpty()) {
	                updateStatement.setString(contador, providerName);
	            } else {
	                updateStatement.setString(contador, "");
	            }	            
	            contador++;
	            if (spApplication != null && !spApplication.isEmpty()) {
	                updateStatement.setString(contador, spApplication);
	            } else {
	                updateStatement.setString(contador, "");
	            }	            
	            contador++;
	            // A requested QAA of 0 is bound as 0 either way; negatives were already turned
	            // into 1 by the range check.
	            if (qaaSolicitado > 0) {
	                updateStatement.setInt(contador, qaaSolicitado);
	            } else {
	                updateStatement.setInt(contador, 0);
	            }	            
	            contador++;
	            if (idp != null && !idp.isEmpty()) {
	                updateStatement.setString(contador, idp);
	            } else {
	                updateStatement.setString(contador, "");
	            }	            
	            contador++;
	            updateStatement.setString(contador, samlId);

				resultadoUpdate = updateStatement.executeUpdate();

				if(resultadoUpdate < 1){
	            	
					// IDP is included only when non-empty, while VERSION_CLAVE is always included,
					// so the closing ",?)" is always the version's placeholder. Example: an empty
					// idp gives (SAML_ID,SP,APLICACION,QAA_SOLICITADO,VERSION_CLAVE) VALUES
					// (?,?,?,?,?).
					String sqlInsert = INSERT_ESTADISTICAS+
							"(SAML_ID,SP,APLICACION,QAA_SOLICITADO";

		            if (idp != null && !idp.isEmpty()) {
		            	sqlInsert += ",IDP";
		            } 
		            
		            sqlInsert += ",VERSION_CLAVE";
		            
		            sqlInsert += ") "+
							" VALUES (?,?,?,?";
		            
		            if (idp != null && !idp.isEmpty()) {
		            	sqlInsert += ",?";
		            } 
		            
		            sqlInsert += ",?)";

		            logger.debug("createStatisticSP:::{}", sqlInsert);
		            logger.debug("[{};{};{};{};{};{}]", samlId, providerName, spApplication, qaaSolicitado, idp, version);

					try (PreparedStatement insertStatement = conn.prepareStatement(sqlInsert)) {
			            contador = 0;
			            contador++;
			            insertStatement.setString(contador, samlId);
			            contador++;
			            insertStatement.setString(contador, providerName);            
			            contador++;
			            insertStatement.setString(contador, spApplication);			            
			            contador++;
			            insertStatement.setInt(contador, qaaSolicitado);	            
			            if (idp != null && !idp.isEmpty()) {
			            	contador++;
			            	insertStatement.setString(contador, idp);
			            }
			            contador++;
			            // The version always comes last; its position is 6 when an IDP was bound
			            // and 5 when it was not.
			            insertStatement.setString(contador, version);
			            resultadoUpdate = insertStatement.executeUpdate();
	        		}
	            }
	        }
		} catch (Exception e){
			resultadoUpdate = -1;
			
			logger.error("Se produjo un error al actualizar evento en "+ 
					"CLAVE/ESTADISTICAS" +": [{},{},{},{};{}]",
					samlId, providerName, spApplication, qaaSolicitado, idp);

			if (logger.isDebugEnabled()) {
				logger.error("", e);
			}
		}
		return resultadoUpdate;
	}

	/**
	 * Records the chosen identity provider for a SAML id. When no row matches, it inserts a row
	 * holding only SAML_ID and, if non-empty, IDP. Returns the update or insert count, or -1 after
	 * an exception.
	 */
	public int updateStatisticIDP(String samlId, String idp) {

		int resultadoUpdate = -2;
		
        if (samlId == null) {
        	logger.warn(IDENTIFICADOR_EVENTO_NULO);
            samlId = SIN_ID;

        } else if (samlId.length() > 100 ) {
        	logger.debug(IDENTIFICADOR_EVENTO_SUPERIOR_MAXIMO, samlId);
            samlId = samlId.substring(0, 99);
        }
        
        // A null idp is stored as DESCONOCIDO, so the IDP column is written in both the UPDATE and
        // the INSERT unless the caller passed an empty string.
        if (idp == null) {
            logger.warn("El IDP escogido es nulo. Se inserta un valor por defecto");
            idp = DESCONOCIDO;
        	
        } else if(idp.length() > 100 ){
            logger.debug(IDP_SUPERIOR_MAXIMO, idp);
        	idp = idp.substring(0, 99);
        }
        
		try (Connection conn = getConn(jndiName)) {

			String sqlUpdate = "UPDATE ESTADISTICAS SET IDP = ?" +
					" WHERE SAML_ID = ?";

			logger.debug("updateStatisticIDP:::{}", sqlUpdate);
			logger.debug("[{};{}]", samlId, idp);

			try (PreparedStatement updateStatement = conn.prepareStatement(sqlUpdate)) {
				int contador = 0;
				contador++;
	            if (idp != null && !idp.isEmpty()) {
	                updateStatement.setString(contador, idp);
	            } else {
	                updateStatement.setString(contador, "");
	            }	            
	            contador++;
	            updateStatement.setString(contador, samlId);

				resultadoUpdate = updateStatement.executeUpdate();

				if(resultadoUpdate < 1){
					// This method supplies no values for SP, APLICACION or the QAA columns; a
					// later call such as createOrUpdateStatisticSP fills those in by updating the
					// same SAML id.
					String sqlInsert = INSERT_ESTADISTICAS+
							"(SAML_ID";

		            if (idp != null && !idp.isEmpty()) {
		            	// The leading space in ", IDP" is harmless; the column and its placeholder
		            	// are added under the same condition.
		            	sqlInsert += ", IDP";
		            } 
		            
		            sqlInsert += ")  VALUES (?";
		            
		            if (idp != null && !idp.isEmpty()) {
		            	sqlInsert += ",?";
		            } 

		            sqlInsert += ")";

		            logger.debug("updateStatisticIDP:::{}", sqlInsert);
		            logger.debug("[{};{}]", samlId, idp);

					try (PreparedStatement insertStatement = conn.prepareStatement(sqlInsert)) {
			            contador = 0;
			            contador++;
			            insertStatement.setString(contador, samlId);
			            
			            if (idp != null && !idp.isEmpty()) {
			            	contador++;
			                insertStatement.setString(contador, idp);
			            } 
	
			            resultadoUpdate = insertStatement.executeUpdate();
					}
				}
			}

		} catch (Exception e){
			resultadoUpdate = -1;
			
			logger.error("Se produjo un error al actualizar evento en "+ 
					"CLAVE/ESTADISTICAS" +": [{},{}]",
					samlId, idp);

			if (logger.isDebugEnabled()) {
				logger.error("", e);
			}
		}
		return resultadoUpdate;
	}

	/**
	 * Records the returned level, the certificate type and the OID for a SAML id, with the same
	 * update-then-insert fallback as the other writers. Returns the update count, the insert count
	 * after a fallback, or -1 after an exception.
	 */
	public int updateStatisticLOA(String samlId, int qaaDevuelto, int tipoCertificado, String oid) {

		int resultadoUpdate = -2;

        if (samlId == null) {
        	logger.warn(IDENTIFICADOR_EVENTO_NULO);
            samlId = SIN_ID;

        } else if (samlId.length() > 100 ) {
        	logger.debug(IDENTIFICADOR_EVENTO_SUPERIOR_MAXIMO, samlId);
            samlId = samlId.substring(0, 99);
        }
        
        // Returned levels outside 0 to 6 become 1.
        if (6 < qaaDevuelto || qaaDevuelto < 0) {
            logger.warn("El QAA devuelto es menor que 0. Se inserta un valor por defecto");
            qaaDevuelto = 1;
        }
        
        // Types above 99 become -1 here, not 0 as in updateStatistic; -1 and any other negative
        // are bound as -1 in the UPDATE and left out of the INSERT.
        if (tipoCertificado > 99 ) {
            logger.debug("El tipo de certificado es superior al tama\u00f1o m\u00e1ximo. Se trunca su valor: {}", tipoCertificado);
            tipoCertificado = -1;
        }
        
        if (oid == null) {
            logger.warn("El oid del evento es nulo. Se inserta un valor por defecto");
            oid = DESCONOCIDO;
        	
        } else if (oid.length() > 40 ) {
            logger.debug("El oid es superior al tama\u00f1o m\u00e1ximo. Se trunca su valor: {}", oid);
        	oid = oid.substring(0, 39);
        }

		try (Connection conn = getConn(jndiName)) {

			// Positions 1 to 3 are QAA_DEVUELTO, TIPO_CERTIFICADO and OID, and 4 is the SAML id.
			String sqlUpdate = "UPDATE ESTADISTICAS SET QAA_DEVUELTO = ?, TIPO_CERTIFICADO = ?, OID = ?" +
					" WHERE SAML_ID = ?";

			logger.debug("updateStatisticLOA:::{}", sqlUpdate);
			logger.debug("[{};{};{};{}]", samlId, qaaDevuelto, tipoCertificado, oid);

			try (PreparedStatement updateStatement = conn.prepareStatement(sqlUpdate)) {
				int contador = 0;
				contador++;
	            if (qaaDevuelto > 0) {
	                updateStatement.setInt(contador, qaaDevuelto);
	            } else {
	                updateStatement.setInt(contador, 0);
	            }	            
	            contador++;
	            if (tipoCertificado >= 0) {
	                updateStatement.setInt(contador, tipoCertificado);
	            } else {
	                updateStatement.setInt(contador, -1);
	            }	            
	            contador++;
	            if (oid != null && !oid.isEmpty()) {
	                updateStatement.setString(contador, oid);
	            } else {
	                updateStatement.setString(contador, "");
	            }	            
	            contador++;
	            updateStatement.setString(contador, samlId);

				resultadoUpdate = updateStatement.executeUpdate();

				if(resultadoUpdate < 1){
					// Columns and placeholders are added under the same conditions as the binding
					// below. Example: qaaDevuelto 3, tipoCertificado 150 (now -1) and oid X give
					// (SAML_ID,QAA_DEVUELTO,OID) VALUES (?,?,?), bound with the id, 3 and X in
					// that order.
					String sqlInsert = INSERT_ESTADISTICAS+
							"(SAML_ID";

		            if (qaaDevuelto > 0) {
		            	sqlInsert += ",QAA_DEVUELTO";
		            } 
		            
		            if (tipoCertificado >= 0) {
		            	sqlInsert += ",TIPO_CERTIFICADO";
		            } 

		            if (oid != null && !oid.isEmpty()) {
		            	sqlInsert += ",OID";
		            } 
		            
		            sqlInsert += ")  VALUES (?";
		            
		            if (qaaDevuelto > 0) {
		            	sqlInsert += ",?";
		            } 

		            if (tipoCertificado >= 0) {
		            	sqlInsert += ",?";
		            } 

		            if (oid != null && !oid.isEmpty()) {
		            	sqlInsert += ",?";
		            }
		            
		            sqlInsert += ")";

		            logger.debug("updateStatisticLOA:::{}", sqlInsert);
		            logger.debug("[{};{};{};{}]", samlId, qaaDevuelto, tipoCertificado, oid);

					try (PreparedStatement insertStatement = conn.prepareStatement(sqlInsert)) {
			            contador = 0;
			            contador++;
			            insertStatement.setString(contador, samlId);

			            if (qaaDevuelto > 0) {
			            	contador++;
			                insertStatement.setInt(contador, qaaDevuelto);
			            } 
			            
			            if (tipoCertificado >= 0) {
			            	contador++;
			                insertStatement.setInt(contador, tipoCertificado);
			            } 
			            
			            if (oid != null && !oid.isEmpty()) {
			            	contador++;
			                insertStatement.setString(contador, oid);
			            } 
			            
			            resultadoUpdate = insertStatement.executeUpdate();
					}
				}
			}

		} catch (Exception e){
			resultadoUpdate = -1;
			
			logger.error("Se produjo un error al actualizar evento en "+ 
					"CLAVE/ESTADISTICAS" +": [{},{};{};{}]",
					samlId, qaaDevuelto, tipoCertificado, oid);

			if (logger.isDebugEnabled()) {
				logger.error("", e);
			}			
		}
		return resultadoUpdate;
	}

	/**
	 * Stores the final result text for a SAML id, inserting a row with placeholder values when
	 * none exists. It returns nothing: failures are only logged, so a caller cannot tell whether
	 * the row was written.
	 */
	public void updateStatisticResultado(String samlId, String resultado, String version) {

        // Here an empty id is treated like null and replaced by SIN_ID; the other methods replace
        // only null.
        if (samlId != null && !samlId.isEmpty()) {

	        if (samlId.length() > 100 ) {
	        	logger.debug(IDENTIFICADOR_EVENTO_SUPERIOR_MAXIMO, samlId);
	            samlId = samlId.substring(0, 99);
	        }
        	
        } else {
        	logger.warn(IDENTIFICADOR_USUARIO_NULO_INSERTA_VALOR_DEFECTO);
        	samlId = SIN_ID;
        }

        // A null or empty result becomes N/A rather than DESCONOCIDO; longer than 250 characters
        // keeps the first 249.
        if (resultado != null && !resultado.isEmpty()) {
        	
			if (resultado.length() > 250 ) {
				logger.debug(RESULTADO_SUPERIOR_MAXIMO, resultado);
				resultado = resultado.substring(0, 249);
			}
		} else {
			logger.warn(RESULTADO_NULO);
			resultado = "N/A";
		}

		try (Connection conn = getConn(jndiName)) {

			String sqlUpdate = "UPDATE ESTADISTICAS SET RESULTADO = ?" +
					" WHERE SAML_ID = ?";

			try (PreparedStatement updateStatement = conn.prepareStatement(sqlUpdate)) {

				updateStatement.setString(1, resultado);
				updateStatement.setString(2, samlId);
				logger.debug("updateStatisticResultado: UPDATE ESTADISTICAS SET RESULTADO = '{}'" + 
						" WHERE SAML_ID = '{}'", 
						resultado, samlId);
				
				// Only the count is checked; when it is zero, the INSERT below creates the row.
				int resultadoUpdate = updateStatement.executeUpdate();
	
				if(resultadoUpdate < 1){

		            // Six columns with six fixed positions, bound by number rather than through a
		            // counter.
		            String sqlInsert = INSERT_ESTADISTICAS + 
		            		"(SAML_ID, SP, APLICACION, QAA_SOLICITADO, RESULTADO, VERSION_CLAVE" +
		            			 ") VALUES (?, ?, ?, ?, ?, ?)";
	
					try (PreparedStatement insertStatement = conn.prepareStatement(sqlInsert)) {
						insertStatement.setString(1, samlId);            
			            
	
			            // SP, APLICACION and QAA_SOLICITADO are not passed to this method, so N/A,
			            // N/A and 0 are always written, and the three warnings are logged every
			            // time this fallback runs.
			            logger.warn("El c\u00f3digo del SP es nulo. Se inserta un valor por defecto");
			            String sp = "N/A";
			            insertStatement.setString(2, sp);
			            
			            
			            logger.warn("El nombre de la aplicaci\u00f3n es nula. Se inserta un valor por defecto");
			            String application = "N/A";
			            insertStatement.setString(3, application);
			            
			            logger.warn("El QAA solicitado es nulo. Se inserta un valor por defecto");
			            int qaaSolicitado = 0;
						insertStatement.setInt(4, qaaSolicitado);
						
						insertStatement.setString(5, resultado);
						
						// The version is normalized only on this path because the UPDATE does not
						// touch VERSION_CLAVE; null or empty becomes N/A and more than 30
						// characters keeps the first 29.
						if (version != null && !version.isEmpty()) {
				        	
							if (version.length() > 30 ) {
								logger.debug(VERSION_SUPERIOR_MAXIMO, version);
								version = version.substring(0, 29);
							}
						} else {
							logger.warn(EVENTO_NULO_INSERTA_VALOR_DEFECTO);
							version = "N/A";
						}
						
						insertStatement.setString(6, version);
															
			            logger.debug("updateStatisticResultado: INSERT INTO ESTADISTICAS " + 
									"(SAML_ID, SP, APLICACION, QAA_SOLICITADO, RESULTADO, VERSION_CLAVE)" + 
									" VALUES ('{}', '{}', '{}', {}, '{}', '{}')", samlId, sp, application, qaaSolicitado, resultado, version);
						
						// The insert count is discarded; only an exception, caught below, marks a
						// failure, and that is just logged.
						insertStatement.executeUpdate();
					}
				}
			}
			
		} catch (Exception e){			
			logger.error("Se produjo un error al actualizar o insertar un evento en "+ 
					"CLAVE/ESTADISTICAS" +": [{},{}]",
					samlId, resultado);

			if (logger.isDebugEnabled()) {
				logger.error("", e);
			}
		}
	}
	
	/**
	 * Loads every row of ESTADISTICAS with no filter or paging. Returns an empty list for an empty
	 * table and null after any exception, so callers must check for both. TIPO_CERTIFICADO, OID
	 * and VERSION_CLAVE are not read into the StatisticsLog objects.
	 */
	public ArrayList<StatisticsLog> getStatistics() {
		ArrayList<StatisticsLog> statistics = new ArrayList<StatisticsLog>();
		
		try (Connection conn = getConn(jndiName)) {

			String sqlSelect = "SELECT * FROM ESTADISTICAS";
			
			try (PreparedStatement preparedStatement = conn.prepareStatement(sqlSelect)) {  
				
				try (ResultSet res = preparedStatement.executeQuery()) {
				    while (res.next()) {
				    	// Column labels come from the toString of the StatisticsLog.camposTabla
				    	// constants, so those texts must match the table's column names.
				    	String samlId = res.getString(StatisticsLog.camposTabla.SAML_ID.toString());
				    	Timestamp date = res.getTimestamp(StatisticsLog.camposTabla.FX_TRANSACCION.toString());
				    	String sp = res.getString(StatisticsLog.camposTabla.SP.toString());
				    	String aplicacion = res.getString(StatisticsLog.camposTabla.APLICACION.toString());				    	
				    	// getInt returns 0 for a SQL NULL, so a row whose QAA was never set reads
				    	// as 0.
				    	int qaaSolicitado = res.getInt(StatisticsLog.camposTabla.QAA_SOLICITADO.toString());
				    	String idp = res.getString(StatisticsLog.camposTabla.IDP.toString());
				    	int qaaDevuelto = res.getInt(StatisticsLog.camposTabla.QAA_DEVUELTO.toString());
				    	String resultado = res.getString(StatisticsLog.camposTabla.RESULTADO.toString());
				    	
				    	StatisticsLog statisticsLog = new StatisticsLog(samlId,date, sp, aplicacion, qaaSolicitado, idp, qaaDevuelto,resultado);

				    	statistics.add(statisticsLog);
				    }
				}
			}

		} catch (Exception e){
			logger.error("Se produjo un error al cargar las estad\u00edsticas");

			if (logger.isDebugEnabled()) {
				logger.error("", e);
			}

			// null, not an empty list, signals the failure.
			return null;
		}
		return statistics;
	}

	/**
	 * Returns one page of rows ordered by id descending, optionally narrowed by a single filter
	 * chosen by its label. pageNumber starts at 1. filterText must not be null: it is upper-cased
	 * before the try block, so a null throws out of the method instead of producing the null
	 * result that any failure inside the try gives.
	 */
	public ArrayList<StatisticsLog> getStatistics(int pageNumber, int logsPerPage, String selectedFilter, String filterText) {
		ArrayList<StatisticsLog> statistics = new ArrayList<StatisticsLog>();
		// The Id and QAA filters bind this upper-cased text; the LIKE filters on SP, application,
		// IdP and result replace it with the raw text wrapped in %, and UPPER(?) upper-cases it in
		// SQL.
		String finalFilterText = filterText.toUpperCase();
		Timestamp filterTimestamp = null;
		boolean dateFilter = false;

		try (Connection conn = getConn(jndiName)) {

			logger.debug("getLogs({},{}).Se obtiene conexi\u00f3n: {}", 
					pageNumber, logsPerPage, conn.isValid(0));
			
			// The innermost query filters and orders, the middle one numbers the ordered rows as
			// r__ and applies the upper bound, and the outer one applies the lower bound; rownum
			// is assigned before ORDER BY within one query, so numbering has to happen one level
			// above the ordering.
			String sqlQuery = "SELECT * FROM \t(\t SELECT a.*, rownum r__ " + 
					"\t FROM (SELECT * FROM ESTADISTICAS WHERE 1=1 ";
			
			// The filter applies only when a filter is chosen and the text is non-empty; the
			// binding block repeats exactly this test, so the two must stay identical.
			if(!"none".equals(selectedFilter) && !"".equals(filterText)){
				switch (selectedFilter) {
	    		case "Id":
	        		// No wildcards are added for Id, so the upper-cased text must match the whole
	        		// stored id, with % or _ in the text still acting as wildcards.
	        		sqlQuery += AND + StatisticsLog.camposTabla.SAML_ID + LIKE_UPPER;	        		
	        		break;
	    		case "Fecha (DD-MM-YYYY)":
	            	// Both sides go through TRUNC, so any time on the chosen day matches.
	            	sqlQuery += AND + " TRUNC(" + StatisticsLog.camposTabla.FX_TRANSACCION + ") = TRUNC(?) ";
	            	DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
	            	// Text that cannot be parsed with the dd-MM-yyyy pattern makes parse throw,
	            	// and the catch then returns null.
	            	Date date = dateFormat.parse(filterText);
					long time = date.getTime();
		            filterTimestamp = new Timestamp(time);
		            dateFilter = true;
	           	    break;
	    		case "SP":
	    			sqlQuery += AND + StatisticsLog.camposTabla.SP + LIKE_UPPER;
	    			finalFilterText = "%" + filterText + "%";
		        	break;	    		
	    		case "Aplicacion":
	    			sqlQuery += AND + StatisticsLog.camposTabla.APLICACION + LIKE_UPPER;
					finalFilterText = "%" + filterText + "%";
					break;
	    		// The QAA filters bind the upper-cased text as a string against the numeric
	    		// column.
	    		case "QAA solicitado":
	    			sqlQuery += AND + StatisticsLog.camposTabla.QAA_SOLICITADO + EQUALS_QUESTION_MARK;
					break;
	    		case "IdP":
	    			sqlQuery += AND + StatisticsLog.camposTabla.IDP + LIKE_UPPER;
					finalFilterText = "%" + filterText + "%";
					break;
	    		case "QAA devuelto":
	    			sqlQuery += AND + StatisticsLog.camposTabla.QAA_DEVUELTO + EQUALS_QUESTION_MARK;
					break;
	    		case "Resultado":
	    			sqlQuery += AND + StatisticsLog.camposTabla.RESULTADO + LIKE_UPPER;
					finalFilterText = "%" + filterText + "%";
					break;
	    		default:
	    			break;
		        }
			}
			
			// Worked example: pageNumber 3 and logsPerPage 10 keep rownum < 31 in the middle query
			// and r__ >= 21 in the outer one, giving rows 21 to 30. With pageNumber 0 the upper
			// bound becomes rownum < 1, so the page is empty.
			sqlQuery +=	"\t ORDER BY id DESC) a \t" + 
						" WHERE rownum < "+ 
						"((? * ?) + 1 ) \t" +
						")" + 
						"WHERE r__ >= "+
						"(((?-1) * ?) + 1)";
			
			logger.debug("getLogs.Query: {}", sqlQuery);
			
			try (PreparedStatement preparedStatement = conn.prepareStatement(sqlQuery)) {
				int index = 0;
				// When the filter applies, its value takes position 1 and the four paging values
				// move to 2 to 5; without it they take 1 to 4.
				if(!"none".equals(selectedFilter) && !"".equals(filterText)){
					// The date filter binds the parsed timestamp; every other filter binds
					// finalFilterText as a string.
					if(dateFilter) {
		            	logger.debug("getStatistics.filterTimestamp: {}", filterTimestamp);
			
			            index++;
			            preparedStatement.setTimestamp(index, filterTimestamp);
					} else {
			        	logger.debug("getStatistics.finalFilterText: {}", finalFilterText);
			        	
			            index++;
			            preparedStatement.setString(index, finalFilterText);
					}
				}
				
				// Order matches the SQL: pageNumber and logsPerPage for the upper bound, then both
				// again for the lower bound.
				index++;
				preparedStatement.setInt(index, pageNumber);
				index++;
				preparedStatement.setInt(index, logsPerPage);
				index++;
				preparedStatement.setInt(index, pageNumber);
				index++;
				preparedStatement.setInt(index, logsPerPage);
				
				try (ResultSet res = preparedStatement.executeQuery()) {

					while (res.next()) {
				    	// Rows are mapped the same way as in the unpaged getStatistics, reading
				    	// the same eight columns.
				    	String samlId = res.getString(StatisticsLog.camposTabla.SAML_ID.toString());
				    	Timestamp date = res.getTimestamp(StatisticsLog.camposTabla.FX_TRANSACCION.toString());
				    	String sp = res.getString(StatisticsLog.camposTabla.SP.toString());
				    	String aplicacion = res.getString(StatisticsLog.camposTabla.APLICACION.toString());				    	
				    	int qaaSolicitado = res.getInt(StatisticsLog.camposTabla.QAA_SOLICITADO.toString());
				    	String idp = res.getString(StatisticsLog.camposTabla.IDP.toString());
				    	int qaaDevuelto = res.getInt(StatisticsLog.camposTabla.QAA_DEVUELTO.toString());
				    	String resultado = res.getString(StatisticsLog.camposTabla.RESULTADO.toString());
				    	
				    	StatisticsLog statisticsLog = new StatisticsLog(samlId,date, sp, aplicacion, qaaSolicitado, idp, qaaDevuelto,resultado);

				    	statistics.add(statisticsLog);
				    }
				}
			}

		} catch (Exception e){
			logger.error("Se produjo un error al cargar las estad\u00edsticas");

			if (logger.isDebugEnabled()) {
				logger.error("", e);
			}

			return null;
		}
		return statistics;
	}
	
	/**
	 * Counts the rows that match the same filter labels as the paged getStatistics, with the same
	 * column conditions and bindings. A null filter or text, the label none, or empty text counts
	 * the whole table. Returns -1 after any exception, including an unparsable date.
	 */
	public int countStatistics(String selectedFilter, String filterText) {

		// Stays -1 when the query returns no row
		int count = -1;
		// Unlike the paged query, the text is upper-cased only after the null checks, so null
		// inputs are accepted here.
		String finalFilterText = "";
		Timestamp filterTimestamp = null;
		boolean dateFilter = false;

		try (Connection conn = getConn(jndiName)) {

			logger.debug("countStatistis().Se obtiene conexi\u00f3n: {}", conn.isValid(0));
			logger.debug("selectedFilter: {}", selectedFilter);
			logger.debug("filterText: {}", filterText);
			
			String sqlQuery = "SELECT COUNT(*) AS numstatistics FROM ESTADISTICAS WHERE 1=1 ";

			// The same test guards the binding below, so a parameter is bound only when a
			// condition was appended.
			if(selectedFilter != null && filterText != null && !"none".equals(selectedFilter) && !"".equals(filterText)) {
				finalFilterText = filterText.toUpperCase();
				
				switch (selectedFilter) {
					case "Id":
	        			sqlQuery += AND + StatisticsLog.camposTabla.SAML_ID + LIKE_UPPER;
	        			break;
	        		case "Fecha (DD-MM-YYYY)":
	                	sqlQuery += AND + " TRUNC(" + StatisticsLog.camposTabla.FX_TRANSACCION + ") = TRUNC(?) ";
		            	DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
		            	// An unparsable date throws here, and the catch returns -1.
		            	Date date = dateFormat.parse(filterText);
						long time = date.getTime();
			            filterTimestamp = new Timestamp(time);
			            dateFilter = true;
	               	    break;
	        		case "SP":
	        			sqlQuery += AND + StatisticsLog.camposTabla.SP + LIKE_UPPER;
	        			finalFilterText = "%" + filterText + "%";
			        	break;	    			    		
	        		case "Aplicacion":
	        			sqlQuery += AND + StatisticsLog.camposTabla.APLICACION +LIKE_UPPER;
	        			finalFilterText = "%" + filterText + "%";
	        			break;
	        		case "QAA solicitado":
	        			sqlQuery += AND + StatisticsLog.camposTabla.QAA_SOLICITADO +EQUALS_QUESTION_MARK;
	        			break;
	        		case "IdP":
	        			sqlQuery += AND + StatisticsLog.camposTabla.IDP +LIKE_UPPER;
	        			finalFilterText = "%" + filterText + "%";
	        			break;
	        		case "QAA devuelto":
	        			sqlQuery += AND + StatisticsLog.camposTabla.QAA_DEVUELTO + EQUALS_QUESTION_MARK;
	        			break;
	        		case "Resultado":
	        			sqlQuery += AND + StatisticsLog.camposTabla.RESULTADO +LIKE_UPPER;
	        			finalFilterText = "%" + filterText + "%";
	        			break;
	        		default:
	        			break;
		        }
			}

			try (PreparedStatement preparedStatement = conn.prepareStatement(sqlQuery)) {
				// At most one parameter exists in this query, so it always takes position 1.
				if(selectedFilter != null && filterText != null && !"none".equals(selectedFilter) && !"".equals(filterText)) {
					if(dateFilter) {
		            	logger.debug("getStatistics.filterTimestamp: {}", filterTimestamp);
			
			            preparedStatement.setTimestamp(1, filterTimestamp);
					} else {
			        	logger.debug("getStatistics.finalFilterText: {}", finalFilterText);
			        	
			            preparedStatement.setString(1, finalFilterText);
					}
				}
					
	            try(ResultSet res = preparedStatement.executeQuery()) {
					if (res.next()) {
					    // Read by the alias numstatistics defined in the SELECT; COUNT(*) yields
					    // one row, and 0 when nothing matches.
					    int numberOfRows = res.getInt("numstatistics");
					    logger.debug("countStatistics().numberOfRows: {}", numberOfRows);
					    count = numberOfRows;
					}
	            }
			}

		} catch (Exception e){
			logger.error("Se produjo un error al contar las estad\u00edsticas");

			if (logger.isDebugEnabled()) {
				logger.error("", e);
			}
			// -1 marks a failure, the same value as the initial count.
			return -1;
		}
		return count;
	}
}
