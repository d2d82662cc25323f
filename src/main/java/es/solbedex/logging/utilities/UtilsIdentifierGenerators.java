/*
 * Generates identifiers in two ways: numeric ids built from a cached timestamp, a two-digit tag
 * from the local IP and a three-digit counter, and prefixed random UUID strings for XML ids. The
 * counter, timestamp, formatter and IP tag are static state shared by every call. They are touched
 * only through the synchronized generateNumbersUniqueId.
 */
package es.solbedex.logging.utilities;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

public final class UtilsIdentifierGenerators {

    /**
     * private constructor to prevent a default public one from being
     * generated.
     */
    private UtilsIdentifierGenerators() {
        super();
    }

    /**
     * Runs from 1 to 999 between rollovers; the first id of the process ends in "001".
     */
    private static int counter = 0;

    /**
     * Read at class load and re-read only when the counter rolls over.
     */
    private static String currentTimeMillis = System.currentTimeMillis() + "";

    private static DecimalFormat formatter = new DecimalFormat("000");

    /**
     * Computed once on first use and cached for the rest of the process.
     */
    private static String twoCipherIpRepresentation = null;

    /**
     * With timestamp string T, IP tag "90" and counter 5, the result is T + "90" + "005". On
     * reaching 1000 the counter becomes 0 and T is re-read, so the next id ends in "000".
     */
    public static synchronized String generateNumbersUniqueId() {

        counter++;
        if (counter >= 1000) {
            counter = 0;
            currentTimeMillis = System.currentTimeMillis() + "";
        }
        final String indice = formatter.format(counter);

        return currentTimeMillis + getTwoCipherIpRepresentation() + indice;

    }

    /**
     * Returns a two digits number from the local IP value (number in the
     * range [0..99]); a random one if the local host cannot be resolved or
     * its address is not a dotted IPv4 one.
     */
    private static String getTwoCipherIpRepresentation() {
        if (StringUtils.isEmpty(twoCipherIpRepresentation)) {
            String ipNode = null;
            InetAddress inetAddress;
            String[] parts;
            int addingResult = -1;
            final String ipNumberSeparator = "\\.";

            try {
                inetAddress = InetAddress.getLocalHost();
                ipNode = inetAddress.getHostAddress();
                parts = ipNode.split(ipNumberSeparator);

                final int partialAdding1 = Integer.parseInt(parts[0]) * 5;
                final int partialAdding2 = Integer.parseInt(parts[1]) * 3;
                final int partialAdding3 = Integer.parseInt(parts[2]) * 2;

                addingResult = partialAdding1 + partialAdding2 + partialAdding3
                        + Integer.parseInt(parts[3]);

                // Adds the hundreds back into the last two digits until the value is below 100:
                // 1476 gives 76+14 = 90.
                while (addingResult >= 100) {
                    final int rest = addingResult / 100;
                    addingResult %= 100;
                    addingResult += rest;
                }
            } catch (UnknownHostException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
                // An address that does not parse as four dotted numbers, such as an IPv6 one,
                // lands here and gets a random value from 0 to 98.
                addingResult = (int) (Math.random() * 99);
            }

            // Pads to two digits, so 7 becomes "07"; the tag is always two characters.
            if (addingResult < 10) {
                twoCipherIpRepresentation = Integer.toString(0)
                        + Integer.toString(addingResult);
            } else {
                twoCipherIpRepresentation = Integer.toString(addingResult);
            }
        }
        return twoCipherIpRepresentation;
    }

    public static String createIDXML() {
        return "Id-" + UUID.randomUUID().toString();
    }

    public static String createIDTstInfoXML() {
        return "TSTInfo-Id-" + UUID.randomUUID().toString();
    }

    public static String createIDPreviousTimestampXML() {
        return "PreviousTimestamp-Id-" + UUID.randomUUID().toString();
    }

    /**
     * The id is digits only, so parsing always succeeds.
     */
    public static BigInteger createRandomBigInteger() {
        return new BigInteger(generateNumbersUniqueId());
    }

}
