/*
 * Writes a byte array to a named file, copying it through a 1024-byte buffer. Invalid input and
 * I/O errors are logged, not thrown, so callers get no signal of failure.
 */
package es.solbedex.logging.utilities;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

public final class UtilsFile {
    /** Logger */
    private static final Logger LOGGER = Logger.getLogger(UtilsFile.class);
    /** constant for buffer size */
    static final int BUFFER_SIZE = 1024;

    /**
     * Private constructor; this is a utility class.
     */
    private UtilsFile() {
        super();
    }

    /**
     * Null data, or a filename that UtilsValidation.isValid rejects, logs an error and writes
     * nothing. An existing file is overwritten, and an empty array produces an empty file.
     */
    public static void writeFile(final byte[] data, final String filename) {

        if (data != null && UtilsValidation.isValid(filename)) {
            try (FileOutputStream fos = new FileOutputStream(new File(filename));
                 ByteArrayInputStream bais = new ByteArrayInputStream(data)){

                final byte[] buffer = new byte[BUFFER_SIZE];
                // read returns -1 at the end of the data, which ends the loop; each pass writes
                // only the bytes actually read.
                for (int bytesRead = 0; (bytesRead = bais.read(buffer)) >= 0;) {
                    fos.write(buffer, 0, bytesRead);
                }
            } catch (IOException e) {
                LOGGER.error(e);
            }
        } else {
            LOGGER.error("Error");
        }
    }

}
