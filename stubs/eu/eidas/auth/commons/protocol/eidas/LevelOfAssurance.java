/*
 * Stand-in for the eIDAS node commons enum of the same name, which no reachable registry serves.
 * Only the members this library calls: the three eIDAS levels and their lookup by URI.
 */
package eu.eidas.auth.commons.protocol.eidas;

public enum LevelOfAssurance {

    LOW("http://eidas.europa.eu/LoA/low"),
    SUBSTANTIAL("http://eidas.europa.eu/LoA/substantial"),
    HIGH("http://eidas.europa.eu/LoA/high");

    private final String value;

    LevelOfAssurance(String value) {
        this.value = value;
    }

    /** The constant for a level URI, or null for anything else. */
    public static LevelOfAssurance fromString(String value) {
        for (LevelOfAssurance level : values()) {
            if (level.value.equals(value)) {
                return level;
            }
        }
        return null;
    }
}
