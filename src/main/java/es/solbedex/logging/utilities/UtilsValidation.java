package es.solbedex.logging.utilities;

public final class UtilsValidation {

    /**
     * Private constructor; this is a utility class.
     */
    private UtilsValidation() {
        super();
    }

    /**
     * True for a string that is neither null nor blank.
     */
    public static boolean isValid(final String value) {
        return value != null && !value.trim().isEmpty();
    }

}
