/*
 * Holds one IDP table row as a mutable, serializable bean. Idps fills it through the all-arguments
 * constructor, with column labels taken from the nested enum, and IdpsCachedProxy keeps instances
 * in a cache keyed by code. After construction, fields change only through the setters;
 * transientLogoAlias has no column and is set only through its setter.
 */
package es.solbedex.db;

import java.io.Serializable;

public class IdpsModel implements Serializable {
	
	/**
	 * Idps uses each constant's toString(), which for an enum without an override is its name, as
	 * the result-set column label, so renaming a constant breaks the mapping unless the column is
	 * renamed too.
	 */
	public enum camposTabla { 
		ID, CODE, DENOMINATION, ENABLED, DESCRIPTION, IDP_ORDER, 
		URL_REDIRECT, URL_REGISTER, LOA, CONSENT_SCREEN, LOGOUT_ENABLED, 
		MOBILE_DEVICE, LOGO_ID, ENABLED_FOR_SP, 
		TEXT_TITLE_EN, TEXT_DESCRIPTION_EN, TEXT_TITLE_ES, TEXT_DESCRIPTION_ES, 
		TEXT_TITLE_CA, TEXT_DESCRIPTION_CA, TEXT_TITLE_GL, TEXT_DESCRIPTION_GL,
		TEXT_TITLE_EU, TEXT_DESCRIPTION_EU, ORGANISM, PHONE, FIRSTNAME, LASTNAME_1, LASTNAME_2, EMAIL}

	private int id;
	private String code;
	private String denomination;
	/**
	 * Always true for rows loaded by Idps, since every one of its queries selects ENABLED = 1.
	 */
	private boolean enabled;
	private String description;
	/**
	 * IDP_ORDER value; the list queries sort by it in ascending order.
	 */
	private int idpOrder;
	private String urlRedirect;
	private String urlRegister;
	/**
	 * Compared with the requested security level: the filtered lookup keeps the IdP only when loa
	 * >= secLev, so an IdP with loa 3 passes for levels up to 3.
	 */
	private int loa;
	private boolean consentScreen;
	private boolean logoutEnabled;
	/**
	 * When true, the filtered lookups include this IdP only for mobDev 1.
	 */
	private boolean mobileDevice;
	private int logoId;
	/**
	 * Stored as read from ENABLED_FOR_SP; the lookups in Idps select by the SP_IDP link, not by
	 * this value.
	 */
	private String enabledSp;
	private String textTitleEn;
	private String textDescriptionEn; 
	private String textTitleEs;
	private String textDescriptionEs;
	private String textTitleCa;
	private String textDescriptionCa;
	private String textTitleGl;
	private String textDescriptionGl;
	private String textTitleEu;
	private String textDescriptionEu;
	/**
	 * Not in camposTabla and not set by either constructor, so it stays null until
	 * setTransientLogoAlias is called.
	 */
	private String transientLogoAlias;
	/**
	 * Read with getInt, so a NULL PHONE column becomes 0.
	 */
	private int phone;
	private String firstname;
	private String lastname1;
	private String lastname2;
	private String email;
	private String organism;
	
	
	/**
	 * Leaves every int at 0, every boolean false and every String null; Idps.getIdp returns such
	 * an instance when no row matches.
	 */
	public IdpsModel(){};
	
	/**
	 * The parameter order differs from the field order: order goes into idpOrder, and organism
	 * comes before phone, so callers must pass arguments in this signature's order.
	 */
	public IdpsModel (int id, String code, String denomination, boolean enabled,
			String description, int order, String urlRedirect, String urlRegister,
			int loa, boolean consentScreen, boolean logoutEnabled,
			boolean mobileDevice, int logoId, String enabledSp, String titleEng,
			String descriptionEng, String titleSpa, String descriptionSpa,
			String titleCat, String descriptionCat, String titleGal,
			String descriptionGal, String titleEus, String descriptionEus, String organism, int phone,
			String firstname, String lastname1, String lastname2, String email) {
		super();
		this.id = id;
		this.code = code;
		this.denomination = denomination;
		this.enabled = enabled;
		this.description = description;
		this.idpOrder = order;
		this.urlRedirect = urlRedirect;
		this.urlRegister = urlRegister;
		this.loa = loa;
		this.consentScreen = consentScreen;
		this.logoutEnabled = logoutEnabled;
		this.mobileDevice = mobileDevice;
		this.logoId = logoId;
		this.enabledSp = enabledSp;
		this.textTitleEn = titleEng;
		this.textDescriptionEn = descriptionEng;
		this.textTitleEs = titleSpa;
		this.textDescriptionEs = descriptionSpa;
		this.textTitleCa = titleCat;
		this.textDescriptionCa = descriptionCat;
		this.textTitleGl = titleGal;
		this.textDescriptionGl = descriptionGal;
		this.textTitleEu = titleEus;
		this.textDescriptionEu = descriptionEus;
		this.organism = organism;
		this.phone = phone;
		this.firstname = firstname;
		this.lastname1 = lastname1;
		this.lastname2 = lastname2;
		this.email = email;
	}


	public int getId() {
		return id;
	}


	public void setId(int id) {
		this.id = id;
	}

	/**
	 * isEnabledForSp matches codes without regard to case, while Idps.getIdp selects them with
	 * CODE = ? in SQL.
	 */
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDenomination() {
		return denomination;
	}

	public void setDenomination(String denomination) {
		this.denomination = denomination;
	}


	public boolean isEnabled() {
		return enabled;
	}


	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}


	public String getDescription() {
		return description;
	}


	public void setDescription(String description) {
		this.description = description;
	}


	public int getIdpOrder() {
		return idpOrder;
	}


	public void setIdpOrder(int idpOrder) {
		this.idpOrder = idpOrder;
	}


	public String getUrlRedirect() {
		return urlRedirect;
	}


	public void setUrlRedirect(String urlRedirect) {
		this.urlRedirect = urlRedirect;
	}


	public String getUrlRegister() {
		return urlRegister;
	}


	public void setUrlRegister(String urlRegister) {
		this.urlRegister = urlRegister;
	}


	public int getLoa() {
		return loa;
	}


	public void setLoa(int loa) {
		this.loa = loa;
	}


	public boolean isConsentScreen() {
		return consentScreen;
	}


	public void setConsentScreen(boolean consentScreen) {
		this.consentScreen = consentScreen;
	}


	public boolean isLogoutEnabled() {
		return logoutEnabled;
	}


	public void setLogoutEnabled(boolean logoutEnabled) {
		this.logoutEnabled = logoutEnabled;
	}


	public boolean isMobileDevice() {
		return mobileDevice;
	}


	public void setMobileDevice(boolean mobileDevice) {
		this.mobileDevice = mobileDevice;
	}


	public int getLogoId() {
		return logoId;
	}


	public void setLogoId(int logoId) {
		this.logoId = logoId;
	}


	public String getTextTitleEn() {
		return textTitleEn;
	}


	public void setTextTitleEn(String textTitleEn) {
		this.textTitleEn = textTitleEn;
	}


	public String getTextDescriptionEn() {
		return textDescriptionEn;
	}


	public void setTextDescriptionEn(String textDescriptionEn) {
		this.textDescriptionEn = textDescriptionEn;
	}


	public String getTextTitleEs() {
		return textTitleEs;
	}


	public void setTextTitleEs(String textTitleEs) {
		this.textTitleEs = textTitleEs;
	}


	public String getTextDescriptionEs() {
		return textDescriptionEs;
	}


	public void setTextDescriptionEs(String textDescriptionEs) {
		this.textDescriptionEs = textDescriptionEs;
	}


	public String getTextTitleCa() {
		return textTitleCa;
	}


	public void setTextTitleCa(String textTitleCa) {
		this.textTitleCa = textTitleCa;
	}


	public String getTextDescriptionCa() {
		return textDescriptionCa;
	}


	public void setTextDescriptionCa(String textDescriptionCa) {
		this.textDescriptionCa = textDescriptionCa;
	}


	public String getTextTitleGl() {
		return textTitleGl;
	}


	public void setTextTitleGl(String textTitleGl) {
		this.textTitleGl = textTitleGl;
	}


	public String getTextDescriptionGl() {
		return textDescriptionGl;
	}


	public void setTextDescriptionGl(String textDescriptionGl) {
		this.textDescriptionGl = textDescriptionGl;
	}


	public String getTextTitleEu() {
		return textTitleEu;
	}


	public void setTextTitleEu(String textTitleEu) {
		this.textTitleEu = textTitleEu;
	}


	public String getTextDescriptionEu() {
		return textDescriptionEu;
	}


	public void setTextDescriptionEu(String textDescriptionEu) {
		this.textDescriptionEu = textDescriptionEu;
	}


	public String getTransientLogoAlias() {
		return transientLogoAlias;
	}


	public void setTransientLogoAlias(String transientLogoAlias) {
		this.transientLogoAlias = transientLogoAlias;
	}


	public String getEnabledSp() {
		return enabledSp;
	}


	public void setEnabledSp(String enabledSp) {
		this.enabledSp = enabledSp;
	}


	public int getPhone() {
		return phone;
	}


	public void setPhone(int phone) {
		this.phone = phone;
	}


	public String getFirstname() {
		return firstname;
	}


	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}


	public String getLastname1() {
		return lastname1;
	}


	public void setLastname1(String lastname1) {
		this.lastname1 = lastname1;
	}


	public String getLastname2() {
		return lastname2;
	}


	public void setLastname2(String lastname2) {
		this.lastname2 = lastname2;
	}


	public String getEmail() {
		return email;
	}


	public void setEmail(String email) {
		this.email = email;
	}


	/**
	 * Filled from the ORGANISM column and passed to the constructor just before phone.
	 */
	public String getOrganism() {
		return organism;
	}


	public void setOrganism(String organism) {
		this.organism = organism;
	}
	
}
