package es.solbedex.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Access to the LOGS table through a connection looked up by JNDI name. The getLogs variants
 * return null on any failure instead of throwing, while countLogs and the four-argument createLog
 * let SQLException reach the caller.
 */
public class Logs extends Table {


	/** Logger de la clase. */
	static final Logger logger = LoggerFactory.getLogger(Logs.class.getName());

	/** Nombre del campo SAMLID. */
	public static final String SAMLID = "SAMLID";

	public static final String ERROR_CARGAR_LOGS = "Se produjo un error al cargar los logs";

	public static final String AND = " AND ";

	/**
	 * UPPER is applied to the bound value only, not to the column.
	 */
	public static final String LIKE_UPPER = " LIKE UPPER(?) ";

	/** Nombre JNDI de la conexion a Base de datos. */
	private String jndiName = null;


	/**
	 * Constructor para la clase Logs.
	 * @param jndi Identificador
	 */
	public Logs(String jndi) {
		this.jndiName = jndi;
	}

	/**
	 * Obtiene todos los logs en CLAVE/LOGS.
	 *
	 * @return lista con los logs obtenidos, o null si se produce un error.
	 */
	public ArrayList<Log> getLogs() {
		ArrayList<Log> logs = new ArrayList<Log>();
		String sqlQuery = "SELECT * FROM LOGS";
		try (Connection conn = getConn(jndiName)) {
			try (PreparedStatement preparedStatement = conn.prepareStatement(sqlQuery)) {
				// isValid(0) means no timeout; the result is only used for logging.
				logger.debug("getLogs().Se obtiene conexion: {}", conn.isValid(0));
				// Obtenemos los logs de la tabla LOGS y los guardamos en
				// el arraylist.
				try (ResultSet res = preparedStatement.executeQuery()) {
					while (res.next()) {
						int id = res.getInt("ID");
						Timestamp date = res.getTimestamp("DATE");
						String type = res.getString("TYPE");
						String code = res.getString("CODE");
						String desc = res.getString("DESC");
						String samlID = res.getString(SAMLID);
						Log log = new Log(id, date, type, code, desc, samlID);
						logs.add(log);
					}
				}
			}
		} catch (Exception ex) {
			logger.error(ERROR_CARGAR_LOGS);
			// The stack trace is written only when debug logging is enabled; otherwise only the
			// fixed message appears.
			if (logger.isDebugEnabled()) {
				logger.error("", ex);
			}
			// Any rows already read are discarded: callers get null, not a partial list.
			logs = null;
		}
		return logs;
	}

	/**
	 * Obtiene los logs de CLAVE/LOGS filtrados, limitados y paginados.
	 *
	 * @param pageNumber Página actual
	 * @param logsPerPage Tamaño de página (logs por página)
	 * @param selectedFilter Filtro seleccionado
	 * @param filterText Texto libre de la query
	 * @return Lista de logs obtenidos de la página, o null si se produce un error
	 */
	public ArrayList<Log> getLogs(int pageNumber, int logsPerPage, String selectedFilter, String filterText) {
		ArrayList<Log> logs = new ArrayList<Log>();
		String sqlQuery;
		// A null filterText throws here; the exception is caught below and the method returns
		// null.
		String finalFilterText = filterText.toUpperCase();
		boolean dateFilter = false;
		Timestamp filterTimestamp = null;
		try (Connection conn = getConn(jndiName)) {
			logger.debug("getLogs({}, {}).Se obtiene conexion: {}", pageNumber, logsPerPage, conn.isValid(0));
			sqlQuery =  "SELECT * FROM "
					+ "\t(\t SELECT a.*, rownum r__ "
					+ "\t FROM (SELECT * FROM LOGS WHERE 1=1 ";

			if (!"none".equals(selectedFilter) && !"".equals(filterText)) {
				switch (selectedFilter.toUpperCase()) {
				case "ID":
					sqlQuery += AND + Log.camposTabla.ID + " = ? ";
					break;
				case "FECHA (DD-MM-YYYY)":
					// TRUNC on both sides compares by calendar day, so any time of day on the
					// chosen date matches.
					sqlQuery += AND + " TRUNC(\"" + Log.camposTabla.DATE + "\") = TRUNC(?) ";
					// SimpleDateFormat is lenient by default, so out-of-range days or months roll
					// over instead of failing. A text that does not parse throws ParseException,
					// and this method then returns null.
					DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
					//Necesaria conversion java.util.Date a java.sql.Timestamp
					Date date = dateFormat.parse(filterText);
					long time = date.getTime();
					filterTimestamp = new Timestamp(time);
					dateFilter = true;
					break;
				case "TIPO":
					sqlQuery += AND + Log.camposTabla.TYPE + LIKE_UPPER;
					// The user's text is wrapped in % so it matches anywhere in the column. This
					// replaces the upper-cased value set above.
					finalFilterText = "%" + filterText + "%";
					break;
				case "CODIGO":
					sqlQuery += AND + Log.camposTabla.CODE + LIKE_UPPER;
					finalFilterText = "%" + filterText + "%";
					break;
				case "DESCRIPCION":
					sqlQuery += AND + "\"" + Log.camposTabla.DESC + "\"" + LIKE_UPPER;
					finalFilterText = "%" + filterText + "%";
					break;
				case SAMLID:
					sqlQuery += AND + Log.camposTabla.SAMLID + LIKE_UPPER;
					finalFilterText = "%" + filterText + "%";
					break;
				default:
					// An unknown filter adds no placeholder, so it is bound as no filter at all.
					selectedFilter = "none";
					break;
				}
			}

			// Rows are numbered by rownum after the inner ORDER BY, so numbering follows id
			// descending. Page 3 with 10 per page keeps rownum < 31 and then r__ >= 21, i.e. rows
			// 21 to 30.
			sqlQuery += " ORDER BY id DESC) a "
					+ " WHERE rownum < ((? * ?) + 1 ) "
					+ " )WHERE r__ >= (((?-1) * ?) + 1)";
			logger.debug("getLogs.Query: {}", sqlQuery);
			// Placeholders are bound in textual order: the optional filter value first, then page
			// and size twice. The filter is bound only under the same condition that appended its
			// placeholder, so the page parameters land on the right indexes.
			try (PreparedStatement preparedStatement = conn.prepareStatement(sqlQuery)) {
				int indice = 0;
				if (!"none".equals(selectedFilter) && !"".equals(filterText)) {
					if (dateFilter) {
						logger.debug("getLogs.filterTimestamp: {}", filterTimestamp);
						preparedStatement.setTimestamp(++indice, filterTimestamp);
					} else {
						logger.debug("getLogs.finalFilterText: {}", finalFilterText);
						preparedStatement.setString(++indice, finalFilterText);
					}
				}

				preparedStatement.setInt(++indice, pageNumber);
				preparedStatement.setInt(++indice, logsPerPage);
				preparedStatement.setInt(++indice, pageNumber);
				preparedStatement.setInt(++indice, logsPerPage);
				// Obtenemos los logs de la tabla LOGS y los guardamos en
				// el arraylist.
				try (ResultSet res = preparedStatement.executeQuery()) {
					while (res.next()) {
						int id = res.getInt("ID");
						Timestamp date = res.getTimestamp("DATE");
						String type = res.getString("TYPE");
						String code = res.getString("CODE");
						String desc = res.getString("DESC");
						String samlID = res.getString(SAMLID);
						Log log = new Log(id, date, type, code, desc, samlID);
						logs.add(log);
					}
				}
			}
		} catch (Exception ex) {
			logger.error(ERROR_CARGAR_LOGS);
			if (logger.isDebugEnabled()) {
				logger.error("", ex);
			}
			logs = null;
		}
		return logs;
	}

	/**
	 * Obtiene todos los logs en CLAVE/LOGS con un valor en un campo determinado.
	 *
	 * @param campo nombre del campo
	 * @param valor valor que ha de contener el campo
	 * @return lista con los logs obtenidos, o null si se produce un error.
	 */
	public ArrayList<Log> getLogs(Log.camposTabla campo, Object valor) {
		ArrayList<Log> logs = new ArrayList<Log>();
		String sqlQuery;


		// Only enum constant names are concatenated into the SQL; the value is always bound as a
		// parameter.
		if (Log.camposTabla.ID.equals(campo)
				|| Log.camposTabla.CODE.equals(campo)) {
			sqlQuery = "SELECT * FROM LOGS WHERE " + campo.name() + " = ?";
		} else if (Log.camposTabla.DATE.equals(campo)) {
			// TRUNC on both sides compares by calendar day, as the paged date filter does.
			sqlQuery = "SELECT * FROM LOGS WHERE TRUNC(\"" + campo.name() + "\") = TRUNC(?)";
		} else  {
			// A null campo fails the equals checks and throws on name() here, before the try, so
			// the exception reaches the caller instead of producing null.
			// Quoted, as DESC is a reserved word.
			sqlQuery = "SELECT * FROM LOGS WHERE \"" + campo.name() + "\" LIKE ?";
			// String concatenation turns the value into text, so the LIKE branch always binds a
			// String whatever type was passed.
			valor = "%" + valor + "%";
		}
		try (Connection conn = getConn(jndiName)) {
			try (PreparedStatement preparedStatement = conn.prepareStatement(sqlQuery)) {
				logger.debug("getLogs(Log.camposTabla campo, Object valor).Se obtiene conexion: {}", conn.isValid(0));
				preparedStatement.setObject(1, valor);
				// Obtenemos los logs de la tabla LOGS y los guardamos en
				// el arraylist.
				try (ResultSet res = preparedStatement.executeQuery()) {
					while (res.next()) {
						int id = res.getInt("ID");
						Timestamp date = res.getTimestamp("DATE");
						String type = res.getString("TYPE");
						String code = res.getString("CODE");
						String desc = res.getString("DESC");
						String samlID = res.getString(SAMLID);
						Log log = new Log(id, date, type, code, desc, samlID);
						logs.add(log);
					}
				}
			}
		} catch (Exception ex) {
			logger.error(ERROR_CARGAR_LOGS);
			if (logger.isDebugEnabled()) {
				logger.error("", ex);
			}
			logs = null;
		}

		return logs;
	}


	/**
	 * Muestra el número de logs filtrados.
	 *
	 * @param selectedFilter Filtro seleccionado
	 * @param filterText Texto libre para la query
	 * @return Número de logs filtrados, o -1 si no se obtiene resultado
	 * @throws ParseException En caso de que no se indique la fecha en formato DD-MM-YYYY.
	 * @throws SQLException En caso de que falle la query
	 */
	public int countLogs(String selectedFilter, String filterText) throws ParseException, SQLException {
		// Stays -1 when the count query returns no row.
		int numberOfRows = -1;
		String sqlQuery;
		String finalFilterText = "";
		boolean dateFilter = false;
		Timestamp filterTimestamp = null;
		sqlQuery = "SELECT COUNT(*) AS numlogs FROM LOGS WHERE 1=1 ";
		// Null, "none" or empty input leaves only WHERE 1=1, so every row is counted.
		if (null != selectedFilter && null != filterText && !"none".equals(selectedFilter)
				&& !"".equals(filterText)) {
			finalFilterText = filterText.toUpperCase();
			switch (selectedFilter.toUpperCase()) {
			case "ID":
				sqlQuery += AND + Log.camposTabla.ID + " = ? ";
				break;
			case "FECHA (DD-MM-YYYY)":
				sqlQuery += AND + " TRUNC(\"" + Log.camposTabla.DATE + "\") = TRUNC(?) ";
				DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");

				// Necesaria conversion java.util.Date a java.sql.Timestamp
				Date date = dateFormat.parse(filterText);
				long time = date.getTime();
				filterTimestamp = new Timestamp(time);

				dateFilter = true;
				break;
			case "TIPO":
				sqlQuery += AND + Log.camposTabla.TYPE + LIKE_UPPER;
				finalFilterText = "%" + filterText + "%";
				break;
			case "CODIGO":
				sqlQuery += AND + Log.camposTabla.CODE + LIKE_UPPER;
				finalFilterText = "%" + filterText + "%";
				break;
			case "DESCRIPCION":
				sqlQuery += AND + "\"" + Log.camposTabla.DESC + "\"" + LIKE_UPPER;
				finalFilterText = "%" + filterText + "%";
				break;
			case SAMLID:
				sqlQuery += AND + Log.camposTabla.SAMLID + LIKE_UPPER;
				finalFilterText = "%" + filterText + "%";
				break;
			default:
				// An unknown filter adds no placeholder, so it is bound as no filter at all.
				selectedFilter = "none";
				break;
			}
		}

		// Unlike getLogs there is no catch here: SQL and connection errors propagate to the
		// caller.
		try (Connection conn = getConn(jndiName)) {
			try (PreparedStatement preparedStatement = conn.prepareStatement(sqlQuery)) {
				logger.debug("countLogs().Se obtiene conexion: {}", conn.isValid(0));
				logger.debug("selectedFilter: {}", selectedFilter);
				logger.debug("filterText: {}", filterText);
				// Must mirror the condition that added the placeholder above, otherwise index 1
				// has no parameter to fill.
				if (null != selectedFilter && null != filterText && !"none".equals(selectedFilter)
						&& !"".equals(filterText)) {
					if (dateFilter) {
						logger.debug("getLogs.filterTimestamp: {}", filterTimestamp);
						preparedStatement.setTimestamp(1, filterTimestamp);
					} else {
						logger.debug("getLogs.finalFilterText: {}", finalFilterText);
						preparedStatement.setString(1, finalFilterText);
					}
				}
				// Obtenemos el número de logs de la tabla LOGS.
				try (ResultSet res = preparedStatement.executeQuery()) {
					if (res.next()) {
						numberOfRows = res.getInt("numlogs");
						logger.debug("countLogs().numberOfRows: {}", numberOfRows);
					}
				}
			}
		}
		return numberOfRows;
	}

	/**
	 * Función para la creación de logs del sistema.
	 *
	 * @param newDate Fecha del log
	 * @param newType Tipo del log
	 * @param newCode Código del log
	 * @param newDesc Descripción del evento documentado
	 * @param newSamlID Identificador del usuario que ha producido el evento
	 * @return Número de filas insertadas, o -1 si se produce un error
	 * @throws SQLException Error SQL
	 */
	public int createLog(Timestamp newDate, String newType, String newCode, String newDesc, String newSamlID)
			throws SQLException {
		int resultadoInsert = -2;
		// Null date, type, code, description or SAML id get placeholder values, and over-long ones
		// are cut, so the insert is not rejected because of these fields.
		if (newDate == null) {
			logger.warn("El sello de tiempo del evento es nulo. Se inserta un valor por defecto");
			newDate = new Timestamp(System.currentTimeMillis());
		}

		if (newType == null) {
			logger.warn("El tipo de log del evento es nulo. Se inserta un valor por defecto");
			newType = "ERROR";
		} else if (newType.length() > 5) {
			logger.warn("El tipo de Log del evento es superior al tamaño máximo. Se trunca su valor: {}", newType);
			newType = newType.substring(0, 5);
		}
		if (newCode == null) {
			logger.warn("El codigo del evento es nulo. Se inserta un valor por defecto");
			newCode = "00001";
		} else if (newCode.length() > 5) {
			logger.warn("El codigo del evento es superior al tamaño máximo. Se trunca su valor: {}", newCode);
			newCode = newCode.substring(0, 5);
		}
		if (newDesc == null) {
			logger.warn("La descripcion del evento es nula. Se inserta un valor por defecto");
			newDesc = "N/A";
		} else if (newDesc.length() > 500) {
			logger.warn("La descripcion del evento es superior al tamaño máximo. Se trunca su valor: {}", newDesc);
			newDesc = newDesc.substring(0, 499);
		}
		if (newSamlID == null) {
			logger.warn("El identificador de usuario del evento es nulo. Se inserta un valor por defecto");
			newSamlID = "Sin-ID";
		} else if (newSamlID.length() > 100) {
			logger.warn("El identificador del evento es superior al tamaño máximo. Se trunca su valor: {}", newSamlID);
			newSamlID = newSamlID.substring(0, 99);
		}


		// DATE and DESC are SQL reserved words, hence the double quotes around those column names.
		String sqlUpdate = "INSERT INTO LOGS (\"DATE\", TYPE, CODE, \"DESC\", SAMLID) VALUES(?,?,?,?,?)";

		// A failure to get the connection is caught below as well, so this overload reports errors
		// by returning -1.
		try (Connection conn = getConn(jndiName)) {
			try (PreparedStatement preparedStatement = conn.prepareStatement(sqlUpdate)) {
				logger.debug("createLog(Timestamp newDate, String newType, String newCode, String newDesc, String newAplicacion, String newUsuario).Se obtiene conexion: {}", conn.isValid(0));
				preparedStatement.setTimestamp(1, newDate);
				preparedStatement.setString(2, newType);
				preparedStatement.setString(3, newCode);
				preparedStatement.setString(4, newDesc);
				preparedStatement.setString(5, newSamlID);

				resultadoInsert = preparedStatement.executeUpdate();
			}
		} catch (Exception ex) {
			resultadoInsert = -1;
			logger.error("Se produjo un error al crear nuevo evento en CLAVE/LOGS");
			if (logger.isDebugEnabled()) {
				logger.error("", ex);
			}
		}
		return resultadoInsert;
	}

	/**
	 * Función para la creación de logs del sistema.
	 *
	 * @param newType Tipo del log
	 * @param newCode Código del log
	 * @param newDesc Descripción del evento documentado
	 * @param newSamlID Identificador del usuario que ha producido el evento
	 * @return Número de filas insertadas, o -1 si se produce un error en la inserción
	 * @throws SQLException Error SQL al obtener la conexión
	 */
	public int createLog(String newType, String newCode, String newDesc, String newSamlID) throws SQLException {
		int resultadoInsert = -2;
		if (newType == null) {
			logger.warn("El tipo de log del evento es nulo. Se inserta un valor por defecto");
			newType = "ERROR";
		} else if (newType.length() > 5) {
			logger.warn("El tipo de Log del evento es superior al tamaño máximo. Se trunca su valor: {}", newType);
			newType = newType.substring(0, 5);
		}
		if (newCode == null) {
			logger.warn("El codigo del evento es nulo. Se inserta un valor por defecto");
			newCode = "00001";
		} else if (newCode.length() > 5) {
			logger.warn("El codigo del evento es superior al tamaño máximo. Se trunca su valor: {}", newCode);
			newCode = newCode.substring(0, 5);
		}
		if (newDesc == null) {
			logger.warn("La descripcion del evento es nula. Se inserta un valor por defecto");
			newDesc = "N/A";
		} else if (newDesc.length() > 500) {
			logger.warn("La descripcion del evento es superior al tamaño máximo. Se trunca su valor: {}", newDesc);
			newDesc = newDesc.substring(0, 499);
		}
		if (newSamlID == null) {
			logger.warn("El identificador de usuario del evento es nulo. Se inserta un valor por defecto");
			newSamlID = "Sin-ID";
		} else if (newSamlID.length() > 100) {
			logger.warn("El identificador del evento es superior al tamaño máximo. Se trunca su valor: {}", newSamlID);
			newSamlID = newSamlID.substring(0, 99);
		}

		// The connection is obtained outside the try, so an error getting it propagates as
		// SQLException rather than becoming -1.
		Connection conn = getConn(jndiName);
		logger.debug("createLog(String newType, String newCode, String newDesc, String newAplicacion, String newUsuario).Se obtiene conexion: {}",  conn.isValid(0));

		// No DATE value is sent from this overload.
		String sqlUpdate = "INSERT INTO LOGS (TYPE, CODE, \"DESC\", SAMLID) VALUES(?,?,?,?)";

		try (PreparedStatement preparedStatement = conn.prepareStatement(sqlUpdate)) {
			preparedStatement.setString(1, newType);
			preparedStatement.setString(2, newCode);
			preparedStatement.setString(3, newDesc);
			preparedStatement.setString(4, newSamlID);

			resultadoInsert = preparedStatement.executeUpdate();
		} catch (Exception ex) {
			resultadoInsert = -1;
			// The field values are included in the error message so the lost event can still be
			// found in the application log.
			logger.error("Se produjo un error al crear nuevo evento en CLAVE/LOGS: [" + newType + "," + newCode + "," + newDesc + "," + newSamlID + "]");
			if (logger.isDebugEnabled()) {
				logger.error("", ex);
			}
		} finally {
			// The connection is closed by hand here because it is not in a try-with-resources. A
			// failure while closing is only logged and does not change the returned value.
			try {
				if (conn != null) {
					logger.debug("createLog(String newType, String newCode, String newDesc, String newAplicacion, String newUsuario).Se cierra conexion: {}",  conn.isValid(0));
					if (!conn.isClosed()) {
						conn.close();
					}
				}
			} catch (SQLException sqlExcept) {
				logger.error("Se produjo un error al cerrar la conexion", sqlExcept);
			}
		}
		return resultadoInsert;
	}

}
