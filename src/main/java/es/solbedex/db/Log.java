package es.solbedex.db;

import java.sql.Timestamp;

/**
 * Holder for one LOGS row, as Logs reads it.
 */
public class Log {

	/**
	 * Logs joins these constant names into its SQL as column names.
	 */
	public enum camposTabla {
		ID, DATE, TYPE, CODE, DESC, SAMLID
	}

	private int id;
	private Timestamp date;
	private String type;
	private String code;
	private String desc;
	private String samlId;

	public Log(int id, Timestamp date, String type, String code, String desc, String samlId) {
		this.id = id;
		this.date = date;
		this.type = type;
		this.code = code;
		this.desc = desc;
		this.samlId = samlId;
	}

	public int getId() {
		return id;
	}

	public Timestamp getDate() {
		return date;
	}

	public String getType() {
		return type;
	}

	public String getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}

	public String getSamlId() {
		return samlId;
	}
}
