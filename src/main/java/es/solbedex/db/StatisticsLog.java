/*
 * Holds one statistics entry: its samlId, the fxTransaccion time, sp, aplicacion, two qaa
 * integers, idp and resultado. The two constructors differ only in whether the time is given. The
 * getters and setters use underscored names for the camel-case fields.
 */
package es.solbedex.db;

import java.sql.Timestamp;

public class StatisticsLog {

	private String samlId;
	private Timestamp fxTransaccion;
	private String sp;
	private String aplicacion;
	/**
	 * Plain ints default to 0 and cannot hold null, unlike the String fields.
	 */
	private int qaaSolicitado;
	private String idp;
	private int qaaDevuelto;
	private String resultado;

	/**
	 * Eight labels in the same order as the fields, written as column names.
	 */
	public enum camposTabla {
		SAML_ID, FX_TRANSACCION, SP, APLICACION, QAA_SOLICITADO, IDP, QAA_DEVUELTO, RESULTADO
	}

	public StatisticsLog(String samlId, Timestamp date, String sp, String aplicacion, int qaaSolicitado, String idp, int qaaDevuelto, 
			String resultado) {
		this.samlId = samlId;
		this.fxTransaccion = date;
		this.sp = sp;
		this.aplicacion = aplicacion;
		this.qaaSolicitado = qaaSolicitado;
		this.idp = idp;
		this.qaaDevuelto = qaaDevuelto;
		this.resultado = resultado;
	}

	/**
	 * Same as the first constructor but leaves fxTransaccion null; any time must be set later
	 * through setFx_transaccion.
	 */
	public StatisticsLog(String samlId, String sp, String aplicacion, int qaaSolicitado, String idp, int qaaDevuelto, 
			String resultado) {
		this.samlId = samlId;
		this.fxTransaccion = null;
		this.sp = sp;
		this.aplicacion = aplicacion;
		this.qaaSolicitado = qaaSolicitado;
		this.idp = idp;
		this.qaaDevuelto = qaaDevuelto;
		this.resultado = resultado;
	}

	public String getSaml_id() {
		return samlId;
	}

	public void setSaml_id(String samlId) {
		this.samlId = samlId;
	}

	/**
	 * Returns the stored Timestamp instance. It is null when the second constructor was used and
	 * no setter call followed.
	 */
	public Timestamp getFx_transaccion() {
		return fxTransaccion;
	}

	public void setFx_transaccion(Timestamp fxTransaccion) {
		this.fxTransaccion = fxTransaccion;
	}

	public String getSp() {
		return sp;
	}

	public void setSp(String sp) {
		this.sp = sp;
	}

	public String getAplicacion() {
		return aplicacion;
	}

	public void setAplicacion(String aplicacion) {
		this.aplicacion = aplicacion;
	}

	public int getQaa_solicitado() {
		return qaaSolicitado;
	}

	public void setQaa_solicitado(int qaaSolicitado) {
		this.qaaSolicitado = qaaSolicitado;
	}

	public String getIdp() {
		return idp;
	}

	public void setIdp(String idp) {
		this.idp = idp;
	}

	public int getQaa_devuelto() {
		return qaaDevuelto;
	}

	public void setQaa_devuelto(int qaaDevuelto) {
		this.qaaDevuelto = qaaDevuelto;
	}

	public String getResultado() {
		return resultado;
	}

	public void setResultado(String resultado) {
		this.resultado = resultado;
	}
}
