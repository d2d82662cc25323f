/*
 * Carries the twelve values of one AP row from the code that reads them to its callers. The
 * constructor takes every value at once and the class has only getters, so an instance keeps the
 * values it was built with, and the nested enum names the same twelve columns.
 */
package es.solbedex.db;

/**
 * Holder for one AP row, as Ap.getApsBySp reads it.
 */
public class ApModel {

	/**
	 * Ap passes these constant names to the ResultSet as column labels via toString().
	 */
	public enum TableFields {
		/**
		 * The constants run in the same order as the fields and the constructor parameters, from
		 * ID to ERROR_MANAGEMENT.
		 */
		ID, DENOMINATION, ENABLED, DESCRIPTION, ORGANIZATION, NAME, SURNAME1, SURNAME2, EMAIL, PHONE, SERVICE_URL,
		ERROR_MANAGEMENT
	}

	private String id;
	private String denomination;
	/**
	 * Primitive boolean, so unlike the other eleven fields it can never be null.
	 */
	private boolean enabled;
	private String description;
	private String organization;
	private String name;
	private String surname1;
	private String surname2;
	private String email;
	private String phone;
	private String serviceUrl;
	private String errorManagement;

	/**
	 * Stores each argument as given, with no check, so any String field may hold null.
	 */
	public ApModel(String id, String denomination, boolean enabled, String description, String organization,
			String name, String surname1, String surname2, String email, String phone, String serviceUrl,
			String errorManagement) {
		this.id = id;
		this.denomination = denomination;
		this.enabled = enabled;
		this.description = description;
		this.organization = organization;
		this.name = name;
		this.surname1 = surname1;
		this.surname2 = surname2;
		this.email = email;
		this.phone = phone;
		this.serviceUrl = serviceUrl;
		this.errorManagement = errorManagement;
	}

	public String getId() {
		return id;
	}

	public String getDenomination() {
		return denomination;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getDescription() {
		return description;
	}

	public String getOrganization() {
		return organization;
	}

	public String getName() {
		return name;
	}

	public String getSurname1() {
		return surname1;
	}

	public String getSurname2() {
		return surname2;
	}

	public String getEmail() {
		return email;
	}

	public String getPhone() {
		return phone;
	}

	public String getServiceUrl() {
		return serviceUrl;
	}

	public String getErrorManagement() {
		return errorManagement;
	}
}
