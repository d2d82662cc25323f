/*
 * Holds one node record: an id, name, IP address, node status, modification date, sync status and
 * date, free-text observations, and ten further per-item sync timestamps. The constructor fills
 * every field at once, and plain getters and setters read or replace each one. No method checks or
 * derives any value. The camposTabla constants are written as column labels, in the same style Sps
 * uses SpsModel's constants to read result-set columns.
 */
package es.solbedex.db;

import java.sql.Timestamp;

public class NodesModel {
	private int id;
	private String name;
	private String ip;
	private NodeStatusType status;
	/**
	 * Timestamps are stored as the very instances passed in, not copies. Changing one afterwards
	 * through its own setters also changes what this model returns.
	 */
	private Timestamp modificationDate;
	private Timestamp syncDate;
	private SyncStatusType syncStatus;
	private String observations;

	/**
	 * Ten sync timestamps, one per synchronised item, each set and read on its own. Any of them
	 * may be null, since nothing here checks.
	 */
	private Timestamp syncTsSpDate;
	private Timestamp syncTsIdpDate;
	private Timestamp syncKsDate;
	private Timestamp syncLogoDate;
	private Timestamp syncPaTextDate;
	private Timestamp syncTsApDate;
	private Timestamp syncIdpSesDate;
	private Timestamp syncProxy2SesDate;
	private Timestamp syncCadCertDate;
	private Timestamp syncEncKeyDate;

	/**
	 * Eighteen constants, one per field. Here SYNC_STATUS comes before SYNC_DATE, while the
	 * constructor takes sync_date before sync_status.
	 */
	public enum camposTabla {
		ID, NAME, IP, STATUS, MODIFICATION_DATE, SYNC_STATUS, SYNC_DATE, OBSERVATIONS, SYNC_TS_SP_DATE, SYNC_TS_IDP_DATE, SYNC_KS_DATE,
		SYNC_LOGO_DATE, SYNC_PA_TEXT_DATE, SYNC_TS_AP_DATE, SYNC_IDP_SES_DATE, SYNC_PROXY2_SES_DATE, SYNC_CAD_CERT_DATE,
		SYNC_ENC_KEY_DATE
	}

	/**
	 * Takes all eighteen values by position. The last ten are all Timestamps, so swapping two of
	 * them still compiles and quietly stores each date under the other item.
	 */
	public NodesModel(int id, String name, String ip, NodeStatusType status, Timestamp modification_date, 
			Timestamp sync_date, SyncStatusType sync_status, String observations, Timestamp sync_ts_sp_date, 
			Timestamp sync_ts_idp_date, Timestamp sync_ks_date, Timestamp sync_logo_date, Timestamp sync_pa_text_date,
			Timestamp sync_ts_ap_date, Timestamp sync_idp_ses_date, Timestamp sync_proxy2_ses_date, Timestamp sync_cad_cert_date,
			Timestamp sync_enc_key_date) {

		this.id = id;
		this.name = name;
		this.ip = ip;
		this.status = status;
		this.modificationDate = modification_date;
		this.syncDate = sync_date;
		this.syncStatus = sync_status;
		this.observations = observations;
		this.syncTsSpDate = sync_ts_sp_date;
		this.syncTsIdpDate = sync_ts_idp_date;
		this.syncKsDate = sync_ks_date;
		this.syncLogoDate = sync_logo_date;
		this.syncPaTextDate = sync_pa_text_date;
		this.syncTsApDate = sync_ts_ap_date;
		this.syncIdpSesDate = sync_idp_ses_date;
		this.syncProxy2SesDate = sync_proxy2_ses_date;
		this.syncCadCertDate = sync_cad_cert_date;
		this.syncEncKeyDate = sync_enc_key_date;
	}
	
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * For bean-style tools this property is named IP, unlike the underscored names such as
	 * Modification_date that the date accessors use.
	 */
	public String getIP() {
		return ip;
	}

	public void setIP(String ip) {
		this.ip = ip;
	}

	public NodeStatusType getStatus() {
		return status;
	}


	public void setStatus(NodeStatusType status) {
		this.status = status;
	}


	/**
	 * Returns the held Timestamp itself; a null given to the constructor or setter comes back as
	 * null.
	 */
	public Timestamp getModification_date() {
		return modificationDate;
	}


	public void setModification_date(Timestamp modification_date) {
		this.modificationDate = modification_date;
	}
	
	public SyncStatusType getSync_status(){
		return syncStatus;
	}

	public void setSync_status(SyncStatusType sync_status){
		this.syncStatus=sync_status;
	}
	
	public Timestamp getSync_date() {
		return syncDate;
	}

	public void setSync_date(Timestamp sync_date) {
		this.syncDate = sync_date;
	}

	public String getObservations() {
		return observations;
	}

	public void setObservations(String observations) {
		this.observations = observations;
	}

	public Timestamp getSync_ts_sp_date() {
		return syncTsSpDate;
	}

	public void setSync_ts_sp_date(Timestamp sync_ts_sp_date) {
		this.syncTsSpDate = sync_ts_sp_date;
	}

	public Timestamp getSync_ts_idp_date() {
		return syncTsIdpDate;
	}

	public void setSync_ts_idp_date(Timestamp sync_ts_idp_date) {
		this.syncTsIdpDate = sync_ts_idp_date;
	}

	public Timestamp getSync_ks_date() {
		return syncKsDate;
	}

	public void setSync_ks_date(Timestamp sync_ks_date) {
		this.syncKsDate = sync_ks_date;
	}
	
	

	public Timestamp getSync_logo_date() {
		return syncLogoDate;
	}

	public void setSync_logo_date(Timestamp sync_logo_date) {
		this.syncLogoDate = sync_logo_date;
	}

	public Timestamp getSync_pa_text_date() {
		return syncPaTextDate;
	}

	public void setSync_pa_text_date(Timestamp sync_pa_text_date) {
		this.syncPaTextDate = sync_pa_text_date;
	}

	public Timestamp getSync_ts_ap_date() {
		return syncTsApDate;
	}

	public void setSync_ts_ap_date(Timestamp sync_ts_ap_date) {
		this.syncTsApDate = sync_ts_ap_date;
	}

	public Timestamp getSync_idp_ses_date() {
		return syncIdpSesDate;
	}

	public void setSync_idp_ses_date(Timestamp sync_idp_ses_date) {
		this.syncIdpSesDate = sync_idp_ses_date;
	}

	public Timestamp getSync_proxy2_ses_date() {
		return syncProxy2SesDate;
	}

	public void setSync_proxy2_ses_date(Timestamp sync_proxy2_ses_date) {
		this.syncProxy2SesDate = sync_proxy2_ses_date;
	}

	public Timestamp getSync_cad_cert_date() {
		return syncCadCertDate;
	}

	public void setSync_cad_cert_date(Timestamp sync_cad_cert_date) {
		this.syncCadCertDate = sync_cad_cert_date;
	}

	public Timestamp getSync_enc_key_date() {
		return syncEncKeyDate;
	}

	public void setSync_enc_key_date(Timestamp sync_enc_key_date) {
		this.syncEncKeyDate = sync_enc_key_date;
	}
}
