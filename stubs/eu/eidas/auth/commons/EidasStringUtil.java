/*
 * Stand-in for the eIDAS node commons class of the same name, which no reachable registry serves.
 * Only the members this library calls: plain Base64 over java.util.Base64.
 */
package eu.eidas.auth.commons;

import java.util.Base64;

public final class EidasStringUtil {

    private EidasStringUtil() {
    }

    public static String encodeToBase64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    public static byte[] decodeBytesFromBase64(String base64) {
        return Base64.getDecoder().decode(base64);
    }
}
