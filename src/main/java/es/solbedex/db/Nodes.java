/*
 * Reads and writes rows of the NODE table through JDBC, converting each row to or from a
 * NodesModel. A NodesModel holds a node status, a sync status, a name, an IP address, observations
 * and a set of timestamp columns. Each public method opens its own connection with getConn, using
 * the JNDI name given to the constructor, and runs one prepared statement. Every connection,
 * statement and result set is closed before the method returns, so nothing is kept between calls.
 * The two enum columns are written as ordinals and read back into constants by index. Errors are
 * logged and never thrown: the writer returns -1 and the readers return null.
 */
package es.solbedex.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Nodes extends Table {
	
	/**
	 * Shared by every instance. Failures are logged at error level with a short message, and stack
	 * traces are printed only when debug logging is on.
	 */
	static final Logger logger = 
			LoggerFactory.getLogger(Nodes.class.getName());
	
	/**
	 * Shared error message logged by all four read methods when loading fails, so one log search
	 * finds a failure in any of them.
	 */
	public static final String ERROR_CARGAR_NODOS_BDD = "Se produjo un error al cargar los nodos de BBDD";
	
	/**
	 * Passed to getConn on every call. It is set once in the constructor and never reassigned, so
	 * an instance always uses the same data source.
	 */
	private String jndiName = null; 
	
	
	/**
	 * Metodo constructor
	 */
	public Nodes(String jndiName)
	{
		this.jndiName = jndiName;
	}
	
	/**
	 * Metodo para insertar o actualizar informacion relativa a a un nodo de la BD 
	 * @param node modelo con la informacion a insertar o actualizar en la base de datos
	 * @param update indica si la operacion es de una actualizacion (true) o de una insercion (false)
	 * @return numero de filas afectadas si la operacion ha tenido exito. -1 si se ha producido algun error.
	 */
	public int createOrUpdateNode(NodesModel node, boolean update){
		
		// Before the method returns, this value is overwritten either by executeUpdate or by the
		// catch block, so callers see a row count or -1.
		int resultado = -2;
		
		Connection conn = null;
		PreparedStatement preparedStatement = null;
		try{
			// Obtencion de conexion con la BD
			conn = this.getConn(jndiName);
			// Both branches bind the same 17 node values at indexes 1 to 17 in the same order;
			// only the update also binds the ID, at 18, for its WHERE clause. Adding a column
			// therefore means changing both SQL strings and both binding lists together.
			String sql = "";
			if(update)
			{
				sql += "UPDATE NODE "
					+  "SET "
					+  "NAME = ?, "
					+  "IP = ?, "
					+  "STATUS = ?, "
				    +  "MODIFICATION_DATE = ?, "
					+  "SYNC_STATUS = ?, "
				    +  "SYNC_DATE = ?, "
					+  "OBSERVATIONS = ?, "
					+  "SYNC_TS_SP_DATE = ?, "
					+  "SYNC_TS_IDP_DATE = ?, "
					+  "SYNC_KS_DATE = ?, "
					+  "SYNC_LOGO_DATE = ?, "
					+  "SYNC_PA_TEXT_DATE = ?, "
					+  "SYNC_IDP_SES_DATE = ?, "
					+  "SYNC_TS_AP_DATE = ?, "
					+  "SYNC_PROXY2_SES_DATE = ?, "
					+  "SYNC_CAD_CERT_DATE = ?, "
					+  "SYNC_ENC_KEY_DATE = ? "
					+  " WHERE " 
					+ "ID = ?";
				
				preparedStatement = conn.prepareStatement(sql);

				preparedStatement.setString(1, node.getName());
				preparedStatement.setString(2, node.getIP());
				// Enums are stored by ordinal, so the second declared constant is written as 1.
				// Reordering or inserting constants in NodeStatusType or SyncStatusType changes
				// the meaning of rows already stored. A null status or sync status throws
				// NullPointerException on ordinal(), and the catch turns that into -1.
				preparedStatement.setInt(3, node.getStatus().ordinal());
				preparedStatement.setTimestamp(4, node.getModification_date());
				preparedStatement.setInt(5, node.getSync_status().ordinal());
				preparedStatement.setTimestamp(6, node.getSync_date());
				preparedStatement.setString(7, node.getObservations());
				preparedStatement.setTimestamp(8, node.getSync_ts_sp_date());
				preparedStatement.setTimestamp(9, node.getSync_ts_idp_date());
				preparedStatement.setTimestamp(10, node.getSync_ks_date());
				preparedStatement.setTimestamp(11, node.getSync_logo_date());
				preparedStatement.setTimestamp(12, node.getSync_pa_text_date());
				preparedStatement.setTimestamp(13, node.getSync_idp_ses_date());
				preparedStatement.setTimestamp(14, node.getSync_ts_ap_date());
				preparedStatement.setTimestamp(15, node.getSync_proxy2_ses_date());
				preparedStatement.setTimestamp(16, node.getSync_cad_cert_date());
				preparedStatement.setTimestamp(17, node.getSync_enc_key_date());
				// The ID is the only key of the update. A model whose ID matches no row updates
				// nothing, and the method returns 0 rather than -1.
				preparedStatement.setInt(18, node.getId());
			}
			else // Insercion
			{
				// The insert never binds an ID. The ID comes from NODE_ID_SEQ.NEXTVAL, so getId on
				// the model is ignored and the new ID is not returned to the caller. The VALUES
				// list holds the sequence call plus 17 placeholders, one per name in the 18-column
				// list.
				sql += "INSERT INTO NODE (" 
						+ "ID"
						+ ", NAME"
						+ ", IP"
						+ ", STATUS"
						+ ", MODIFICATION_DATE"
						+ ", SYNC_STATUS"
						+ ", SYNC_DATE"
						+ ", OBSERVATIONS"
						+ ", SYNC_TS_SP_DATE"
						+ ", SYNC_TS_IDP_DATE"
						+ ", SYNC_KS_DATE"
						+ ", SYNC_LOGO_DATE"
						+ ", SYNC_PA_TEXT_DATE"
						+ ", SYNC_IDP_SES_DATE"
						+ ", SYNC_TS_AP_DATE"
						+ ", SYNC_PROXY2_SES_DATE"
						+ ", SYNC_CAD_CERT_DATE"
						+ ", SYNC_ENC_KEY_DATE"
						+ ") "
						+ "VALUES (NODE_ID_SEQ.NEXTVAL, "
						+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"; 
				preparedStatement = conn.prepareStatement(sql);

				preparedStatement.setString(1, node.getName());
				preparedStatement.setString(2, node.getIP());
				preparedStatement.setInt(3, node.getStatus().ordinal());
				preparedStatement.setTimestamp(4, node.getModification_date());
				preparedStatement.setInt(5, node.getSync_status().ordinal());
				preparedStatement.setTimestamp(6, node.getSync_date());
				preparedStatement.setString(7, node.getObservations());
				preparedStatement.setTimestamp(8, node.getSync_ts_sp_date());
				preparedStatement.setTimestamp(9, node.getSync_ts_idp_date());
				preparedStatement.setTimestamp(10, node.getSync_ks_date());
				preparedStatement.setTimestamp(11, node.getSync_logo_date());
				preparedStatement.setTimestamp(12, node.getSync_pa_text_date());
				preparedStatement.setTimestamp(13, node.getSync_idp_ses_date());
				preparedStatement.setTimestamp(14, node.getSync_ts_ap_date());
				preparedStatement.setTimestamp(15, node.getSync_proxy2_ses_date());
				preparedStatement.setTimestamp(16, node.getSync_cad_cert_date());
				preparedStatement.setTimestamp(17, node.getSync_enc_key_date());
					
			}

			// Row count reported by the driver. For an update, 0 means the WHERE clause matched
			// nothing.
			resultado = preparedStatement.executeUpdate();
		}
		catch (Exception e) 
		{
			// Every exception lands here, SQL or runtime, including a failure inside getConn. So
			// -1 covers connection, binding and execution failures alike.
			resultado = -1;
			logger.error("Se produjo un error al insertar o actualizar un nodo en CLAVE/NODE: [" 
					+ node.getId() + "," + node.getName() + "," + node.getIP() + "," + node.getStatus() + "," 
					+ node.getModification_date() + "," + node.getSync_status() + "," 
					+ node.getSync_date() + "," + node.getObservations() + "]");
			// The stack trace goes out with an empty message at debug level, so it appears only
			// when debug logging is enabled.
			logger.debug("", e);
		}finally {
				
			// Cierre de la conexion con la BD
			if (conn != null) {
				// The inner try/finally closes the connection even when closing the statement
				// throws. The outer catch only logs, so a close failure never changes the value
				// already stored in resultado. If getConn failed, conn is null and this whole
				// block is skipped.
				try {
					try {
						if (preparedStatement != null) {
							preparedStatement.close();
						}
					} finally {
						// Skips closing a connection that already reports itself closed.
						if (!conn.isClosed()) {
							conn.close();
						}
					}
				} catch (SQLException sqlExcept) {
					logger.error("Se produjo un error al cerrar la conexion");
					logger.debug("", sqlExcept);
				}
			}
		}

		return resultado;
	}

	
	/**
	 * Método para obtener todos los nodos de la BD
	 * @return listado de todos los nodos de la BD (ArrayList). Null si se produce algun error
	 */
	public ArrayList<NodesModel> getAllNodes(){
		// Starts empty, so a table with no rows returns an empty list, which callers can tell
		// apart from null, the error result.
		ArrayList<NodesModel> nodes = new ArrayList<NodesModel>();
		NodesModel nodesModel = null;
		
		// With no WHERE clause, every row of NODE is loaded into the list at once.
		String sqlSelect = "SELECT * FROM NODE";

		// Try-with-resources closes the statement and then the connection, in reverse order of
		// opening, whether the body finishes normally or throws.
		try (Connection conn = this.getConn(jndiName);
				PreparedStatement preparedStatement = conn.prepareStatement(sqlSelect);) {


			try (ResultSet res = preparedStatement.executeQuery();) {
				while (res.next()) 
				{
					// Columns are read by the names in camposTabla rather than by position. The
					// column order of SELECT * therefore does not matter, but each of those names
					// must exist as a column of NODE.
					int id = res.getInt(NodesModel.camposTabla.ID.toString());
					String name = res.getString(NodesModel.camposTabla.NAME.toString());
					String ip = res.getString(NodesModel.camposTabla.IP.toString());
					int status = res.getInt(NodesModel.camposTabla.STATUS.toString());
					Timestamp modificationDate = 
							res.getTimestamp(NodesModel.camposTabla.MODIFICATION_DATE.toString());
					Timestamp syncDate = 
							res.getTimestamp(NodesModel.camposTabla.SYNC_DATE.toString());
					int syncStatus = res.getInt(NodesModel.camposTabla.SYNC_STATUS.toString());
					String observations = res.getString(NodesModel.camposTabla.OBSERVATIONS.toString());
					Timestamp syncTsSpDate = res.getTimestamp(NodesModel.camposTabla.SYNC_TS_SP_DATE.toString()); 
					Timestamp syncTsIdpDate = res.getTimestamp(NodesModel.camposTabla.SYNC_TS_IDP_DATE.toString());
					Timestamp syncKsDate = res.getTimestamp(NodesModel.camposTabla.SYNC_KS_DATE.toString());
					Timestamp syncLogoDate = res.getTimestamp(NodesModel.camposTabla.SYNC_LOGO_DATE.toString());
					Timestamp syncPaTextDate = res.getTimestamp(NodesModel.camposTabla.SYNC_PA_TEXT_DATE.toString());
					Timestamp syncTsApDate = res.getTimestamp(NodesModel.camposTabla.SYNC_TS_AP_DATE.toString());
					Timestamp syncIdpSesDate = res.getTimestamp(NodesModel.camposTabla.SYNC_IDP_SES_DATE.toString());
					Timestamp syncProxy2SesDate = res.getTimestamp(NodesModel.camposTabla.SYNC_PROXY2_SES_DATE.toString());
					Timestamp syncCadCertDate = res.getTimestamp(NodesModel.camposTabla.SYNC_CAD_CERT_DATE.toString());
					Timestamp syncEncKeyDate = res.getTimestamp(NodesModel.camposTabla.SYNC_ENC_KEY_DATE.toString());
					
					// values()[status] turns the stored ordinal back into its constant. A stored
					// number with no matching constant throws ArrayIndexOutOfBoundsException; the
					// catch then drops every row read so far and returns null. A NULL STATUS or
					// SYNC_STATUS column reads as 0 through getInt, so it becomes the first
					// declared constant.
					nodesModel = new NodesModel(id, name, ip, 
							NodeStatusType.values()[status], modificationDate, 
							syncDate, SyncStatusType.values()[syncStatus], 
							observations, syncTsSpDate, syncTsIdpDate, syncKsDate, syncLogoDate, syncPaTextDate, syncTsApDate, 
							syncIdpSesDate, syncProxy2SesDate, syncCadCertDate, syncEncKeyDate);

					nodes.add(nodesModel);
				}
			}
			
		} catch (Exception e) {
			logger.error(ERROR_CARGAR_NODOS_BDD);
			if (logger.isDebugEnabled()) {
				logger.error("", e);
			}
			// A single unreadable row makes the whole result null instead of a partial list.
			nodes = null;
		}

		return nodes;
	}
	
	
	/**
	 * Método para obtener nodos de la BD por fecha de ultima modificacion
	 * @param dateModificationParam fecha de ultima modificacion
	 * @return listado de los nodos de la BD cuya fecha de modificacion sea mayor a la pasada por parametro (ArrayList). Null si se produce algun error.
	 */
	public ArrayList<NodesModel> getNodesByModificationDate(Timestamp dateModificationParam){
		ArrayList<NodesModel> nodes = new ArrayList<NodesModel>();
		NodesModel nodesModel = null;
		
		// The comparison is strict. A node modified exactly at dateModificationParam is left out,
		// so passing the newest MODIFICATION_DATE already seen returns only rows changed after it.
		String sqlSelect = "SELECT * FROM NODE WHERE MODIFICATION_DATE > ?";

		try (Connection conn = this.getConn(jndiName);
				PreparedStatement preparedStatement = conn.prepareStatement(sqlSelect);) {

			preparedStatement.setTimestamp(1, dateModificationParam);
			
			
			try (ResultSet res = preparedStatement.executeQuery();) {
				while (res.next()) 
				{

					// Same column-by-name mapping as getAllNodes. The mapping is written out
					// separately in all four readers, so a new column must be read and passed to
					// the constructor in each of them.
					int id = res.getInt(NodesModel.camposTabla.ID.toString());
					String name = res.getString(NodesModel.camposTabla.NAME.toString());
					String ip = res.getString(NodesModel.camposTabla.IP.toString());
					int status = res.getInt(NodesModel.camposTabla.STATUS.toString());
					Timestamp modificationDate = 
							res.getTimestamp(NodesModel.camposTabla.MODIFICATION_DATE.toString());
					Timestamp syncDate = 
							res.getTimestamp(NodesModel.camposTabla.SYNC_DATE.toString());
					int syncStatus = res.getInt(NodesModel.camposTabla.SYNC_STATUS.toString());
					String observations = res.getString(NodesModel.camposTabla.OBSERVATIONS.toString());
					Timestamp syncTsSpDate = res.getTimestamp(NodesModel.camposTabla.SYNC_TS_SP_DATE.toString()); 
					Timestamp syncTsIdpDate = res.getTimestamp(NodesModel.camposTabla.SYNC_TS_IDP_DATE.toString());
					Timestamp syncKsDate = res.getTimestamp(NodesModel.camposTabla.SYNC_KS_DATE.toString());
					Timestamp syncLogoDate = res.getTimestamp(NodesModel.camposTabla.SYNC_LOGO_DATE.toString());
					Timestamp syncPaTextDate = res.getTimestamp(NodesModel.camposTabla.SYNC_PA_TEXT_DATE.toString());
					Timestamp syncTsApDate = res.getTimestamp(NodesModel.camposTabla.SYNC_TS_AP_DATE.toString());
					Timestamp syncIdpSesDate = res.getTimestamp(NodesModel.camposTabla.SYNC_IDP_SES_DATE.toString());
					Timestamp syncProxy2SesDate = res.getTimestamp(NodesModel.camposTabla.SYNC_PROXY2_SES_DATE.toString());
					Timestamp syncCadCertDate = res.getTimestamp(NodesModel.camposTabla.SYNC_CAD_CERT_DATE.toString());
					Timestamp syncEncKeyDate = res.getTimestamp(NodesModel.camposTabla.SYNC_ENC_KEY_DATE.toString());
					
					nodesModel = new NodesModel(id, name, ip, 
							NodeStatusType.values()[status], modificationDate, 
							syncDate, SyncStatusType.values()[syncStatus], 
							observations, syncTsSpDate, syncTsIdpDate, syncKsDate, syncLogoDate, syncPaTextDate, syncTsApDate, 
							syncIdpSesDate, syncProxy2SesDate, syncCadCertDate, syncEncKeyDate);
					
					nodes.add(nodesModel);
				}
			}
			
		} catch (Exception e) {
			logger.error(ERROR_CARGAR_NODOS_BDD);
			if (logger.isDebugEnabled()) {
				logger.error("", e);
			}
			// As in getAllNodes, a failure on any row discards the rows already collected.
			nodes = null;
		}

		return nodes;
	}
	
	
	/**
	 * Metodo para hacer consultas por estado a la base de datos
	 * @param statusParam estado de los nodos
	 * @return listado de los nodos de la BD con el estado pasado por parametro (ArrayList). Null si se produce algun error.
	 */
	public ArrayList<NodesModel> getNodesByStatus(String statusParam){
		ArrayList<NodesModel> nodes = new ArrayList<NodesModel>();
		NodesModel node = null;
		
		// createOrUpdateNode writes STATUS as the enum ordinal, so statusParam is matched against
		// those stored numbers, not against constant names.
		String sqlSelect = "SELECT * FROM NODE WHERE STATUS=?";

		try (Connection conn = this.getConn(jndiName);
				PreparedStatement preparedStatement = conn.prepareStatement(sqlSelect);) {
		
			// Bound as a string although STATUS is written with setInt. Any conversion between the
			// two is left to the driver and the database.
			preparedStatement.setString(1, statusParam);
			
			try (ResultSet res = preparedStatement.executeQuery();) {
				while (res.next()) 
				{
					int id = res.getInt(NodesModel.camposTabla.ID.toString());
					String name = res.getString(NodesModel.camposTabla.NAME.toString());
					String ip = res.getString(NodesModel.camposTabla.IP.toString());
					int status = res.getInt(NodesModel.camposTabla.STATUS.toString());
					Timestamp modificationDate = 
							res.getTimestamp(NodesModel.camposTabla.MODIFICATION_DATE.toString());
					Timestamp syncDate = 
							res.getTimestamp(NodesModel.camposTabla.SYNC_DATE.toString());
					int syncStatus = res.getInt(NodesModel.camposTabla.SYNC_STATUS.toString());
					String observations = res.getString(NodesModel.camposTabla.OBSERVATIONS.toString());
					Timestamp syncTsSpDate = res.getTimestamp(NodesModel.camposTabla.SYNC_TS_SP_DATE.toString()); 
					Timestamp syncTsIdpDate = res.getTimestamp(NodesModel.camposTabla.SYNC_TS_IDP_DATE.toString());
					Timestamp syncKsDate = res.getTimestamp(NodesModel.camposTabla.SYNC_KS_DATE.toString());
					Timestamp syncLogoDate = res.getTimestamp(NodesModel.camposTabla.SYNC_LOGO_DATE.toString());
					Timestamp syncPaTextDate = res.getTimestamp(NodesModel.camposTabla.SYNC_PA_TEXT_DATE.toString());
					Timestamp syncTsApDate = res.getTimestamp(NodesModel.camposTabla.SYNC_TS_AP_DATE.toString());
					Timestamp syncIdpSesDate = res.getTimestamp(NodesModel.camposTabla.SYNC_IDP_SES_DATE.toString());
					Timestamp syncProxy2SesDate = res.getTimestamp(NodesModel.camposTabla.SYNC_PROXY2_SES_DATE.toString());
					Timestamp syncCadCertDate = res.getTimestamp(NodesModel.camposTabla.SYNC_CAD_CERT_DATE.toString());
					Timestamp syncEncKeyDate = res.getTimestamp(NodesModel.camposTabla.SYNC_ENC_KEY_DATE.toString());
					
					// The status of each row is rebuilt from its stored ordinal, the same way as
					// in the other readers.
					node = new NodesModel(id, name, ip, 
							NodeStatusType.values()[status], modificationDate, 
							syncDate, SyncStatusType.values()[syncStatus], 
							observations, syncTsSpDate, syncTsIdpDate, syncKsDate, syncLogoDate, syncPaTextDate, syncTsApDate, 
							syncIdpSesDate, syncProxy2SesDate, syncCadCertDate, syncEncKeyDate);
					nodes.add(node);
				}
			}
			
		} catch (Exception e) {
			logger.error(ERROR_CARGAR_NODOS_BDD);
			if (logger.isDebugEnabled()) {
				logger.error("", e);
			}
			// Null here, for any failure, while a status with no nodes yields an empty list.
			nodes = null;
		}

		return nodes;
	}
	
	/**
	 * Obtiene un nodo de la base de datos a partir de su nombre
	 * @param nodeName nombre del nodo a cargar
	 * @return node modelo con la información de un nodo, si se ha localizado previamente en la BD. Null si no está o si se produce algun error.
	 */
	public NodesModel getNodeByName(String nodeName){
		
		NodesModel node = null;
		
		// The name is the only filter, and nothing in this method requires names to be unique.
		String sqlSelect = "SELECT * FROM NODE WHERE NAME = ?";

		try (Connection conn = this.getConn(jndiName);
				PreparedStatement preparedStatement = conn.prepareStatement(sqlSelect);) {

			preparedStatement.setString(1, nodeName);
			
			try (ResultSet res = preparedStatement.executeQuery();) {
				// Iterates over every match and overwrites node each time, so with duplicate names
				// the last row read wins. Without ORDER BY, that row is whichever one the database
				// returns last.
				while (res.next()) 
				{
					int id = res.getInt(NodesModel.camposTabla.ID.toString());
					String name = res.getString(NodesModel.camposTabla.NAME.toString());
					String ip = res.getString(NodesModel.camposTabla.IP.toString());
					int status = res.getInt(NodesModel.camposTabla.STATUS.toString());
					Timestamp modificationDate = 
							res.getTimestamp(NodesModel.camposTabla.MODIFICATION_DATE.toString());
					Timestamp syncDate = 
							res.getTimestamp(NodesModel.camposTabla.SYNC_DATE.toString());
					int syncStatus = res.getInt(NodesModel.camposTabla.SYNC_STATUS.toString());
					String observations = res.getString(NodesModel.camposTabla.OBSERVATIONS.toString());
					Timestamp syncTsSpDate = res.getTimestamp(NodesModel.camposTabla.SYNC_TS_SP_DATE.toString()); 
					Timestamp syncTsIdpDate = res.getTimestamp(NodesModel.camposTabla.SYNC_TS_IDP_DATE.toString());
					Timestamp syncKsDate = res.getTimestamp(NodesModel.camposTabla.SYNC_KS_DATE.toString());
					Timestamp syncLogoDate = res.getTimestamp(NodesModel.camposTabla.SYNC_LOGO_DATE.toString());
					Timestamp syncPaTextDate = res.getTimestamp(NodesModel.camposTabla.SYNC_PA_TEXT_DATE.toString());
					Timestamp syncTsApDate = res.getTimestamp(NodesModel.camposTabla.SYNC_TS_AP_DATE.toString());
					Timestamp syncIdpSesDate = res.getTimestamp(NodesModel.camposTabla.SYNC_IDP_SES_DATE.toString());
					Timestamp syncProxy2SesDate = res.getTimestamp(NodesModel.camposTabla.SYNC_PROXY2_SES_DATE.toString());
					Timestamp syncCadCertDate = res.getTimestamp(NodesModel.camposTabla.SYNC_CAD_CERT_DATE.toString());
					Timestamp syncEncKeyDate = res.getTimestamp(NodesModel.camposTabla.SYNC_ENC_KEY_DATE.toString());
					
					// Only the most recent row survives. Earlier matches are replaced, not
					// collected.
					node = new NodesModel(id, name, ip, 
							NodeStatusType.values()[status], modificationDate, 
							syncDate, SyncStatusType.values()[syncStatus], 
							observations, syncTsSpDate, syncTsIdpDate, syncKsDate, syncLogoDate, syncPaTextDate, syncTsApDate, 
							syncIdpSesDate, syncProxy2SesDate, syncCadCertDate, syncEncKeyDate);
				}
			}
			
		} catch (Exception e) {
			logger.error(ERROR_CARGAR_NODOS_BDD);
			if (logger.isDebugEnabled()) {
				logger.error("", e);
			}
			// Both an error and the absence of any row with that name produce null, so the caller
			// cannot tell them apart. Only the log shows which one happened.
			node = null;
		}

		return node;
	}
	

}
