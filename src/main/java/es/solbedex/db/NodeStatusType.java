package es.solbedex.db;

/**
 * Status of a node. Nodes stores the ordinal in NODE.STATUS, so the order of the constants is part
 * of the stored format.
 */
public enum NodeStatusType {

	active ("Activo"),
	inactive ("Inactivo");

	private final String description;

	NodeStatusType(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

}
