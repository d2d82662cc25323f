/*
 * Holds one SP table row as read by Sps, with a getter and setter for each value. camposTabla
 * gives the column labels that Sps reads by constant name.
 */
package es.solbedex.db;

public class SpsModel {

	private int id;
	private String name;
	private String nif;
	private String dir3;
	/**
	 * Kept as the raw column integer; isEnabled turns it into a boolean.
	 */
	private int enabled;
	private String spDependency;
	/**
	 * The false default is always overwritten by the sole constructor, so it never shows.
	 */
	private boolean sspAuthEnabled = false;
	/**
	 * Filled from the constructor's text argument, which Sps reads from CUSTOM_DESC.
	 */
	private String customDesc = null;
	private int logoId;
	/**
	 * A boxed Long, so it can be null when set through the setter, though Sps always passes a
	 * number.
	 */
	private Long mobilityService;

	public enum camposTabla {
		ID, NAME, NIF, DIR3, ENABLED, SPDEPENDENCY, SSP_AUTH_ENABLED, CUSTOM_DESC, LOGO_ID, MOBILITY_SERVICE
	}

	/**
	 * Arguments are taken by position: customDesc comes from text and logoId from aLogoId.
	 */
	public SpsModel(int id, String name, String nif, String dir3, int enabled, String spDependency, boolean sspAuthEnabled, 
			String text, int aLogoId, Long mobilityService) {
		this.id = id;
		this.name = name;
		this.nif = nif;
		this.dir3 = dir3;
		this.enabled = enabled;
		this.spDependency = spDependency;
		this.sspAuthEnabled = sspAuthEnabled;
		this.customDesc = text;
		this.logoId = aLogoId;
		this.mobilityService = mobilityService;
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

	public String getNif() {
		return nif;
	}

	public void setNif(String nif) {
		this.nif = nif;
	}

	public String getDir3() {
		return dir3;
	}

	public void setDir3(String dir3) {
		this.dir3 = dir3;
	}

	public int getEnabled() {
		return enabled;
	}
	
	public void setEnabled(int enabled) {
		this.enabled = enabled;
	}

	/**
	 * True only for exactly 1; for example, 0, 2 or -1 all give false.
	 */
	public boolean isEnabled() {
		return this.enabled == 1 ? true : false;
	}
	
	public String getSpDependency() {
		return spDependency;
	}
	
	public void setSpDependency(String spDependency) {
		this.spDependency = spDependency;
	}

	public boolean getSspAuthEnabled() {
		return sspAuthEnabled;
	}
	
	public void setSspAuthEnabled(boolean sspAuthEnabled) {
		this.sspAuthEnabled = sspAuthEnabled;
	}

	public String getCustom_desc() {
		return customDesc;
	}
	
	public void setCustom_desc(String customDesc) {
		this.customDesc = customDesc;
	}

	public int getLogoId() {
		return this.logoId;
	}
	
	public void setLogoId(int aLogoId) {
		this.logoId = aLogoId;
	}

	public Long getMobilityService() {
		return mobilityService;
	}

	public void setMobilityService(Long mobilityService) {
		this.mobilityService = mobilityService;
	}



}
