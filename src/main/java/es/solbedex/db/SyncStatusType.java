package es.solbedex.db;

/**
 * Synchronization status of a node. Nodes stores the ordinal in NODE.SYNC_STATUS, so the order of
 * the constants is part of the stored format.
 */
public enum SyncStatusType {

	pending ("Pendiente"),
	synced ("Sincronizado"),
	error ("Error");

	private final String description;

	SyncStatusType(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

}
