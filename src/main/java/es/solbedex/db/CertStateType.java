/*
 * Lists the states a stored certificate can be in, each paired with a Spanish display description
 * that getDescription returns.
 */
package es.solbedex.db;

public enum CertStateType {
	
	deleted ("borrado"),
	revoked ("Revocado"),
	active ("Activo"),
	inactive ("Inactivo"),
	expired ("Caducado");
	
	private final String description;     

    CertStateType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

}
