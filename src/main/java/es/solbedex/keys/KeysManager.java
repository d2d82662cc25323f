package es.solbedex.keys;

import es.solbedex.SSO.Constants;
import es.solbedex.ofuscado.ObfuscatorManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Gestiona las claves de cifrado generadas a partir de una semilla aleatoria.
 * El digest de semillas cortas se calcula con el provider BouncyCastle ("BC").
 */
public class KeysManager {

    /**
     * Logger for key handling; only the short-seed warning in feedSeed uses it.
     */
    static final Logger logger = LoggerFactory.getLogger(KeysManager.class);

    private static SecureRandom random = null;

    private static long initialLong = 0;

    private static byte[] password = null;

    private static byte[] bbddPassword = null;

    private static byte[] oldPassword;

    /** Inicializa el generador aleatorio con una semilla nueva y calcula los passwords.
     *  Si la semilla tiene menos de 8 bytes se usa su digest SHA1. A partir de la semilla
     *  se obtienen dos bloques pseudoaleatorios (password y bbddPassword) de la misma
     *  longitud que la semilla; la clave de cifrado es su concatenación.
     */

    static {

        try {

            random = SecureRandom.getInstance("SHA1PRNG");

            feedSeed (null);

            // Drawn after feedSeed has reseeded the generator. It is the starting value of both
            // long hashes, so it changes with each class load.
            initialLong = random.nextLong();

        }

        catch (Exception ex) {

            // A failure here surfaces as ExceptionInInitializerError, and the class cannot be used
            // afterwards.
            throw new SecurityException (ex);

        }

    }

    /** Devuelve una copia del password.
     *
     * @return
     */

    public static byte[] getHalfPassword () {

        return password.clone();

    }

    /** Convierte el bbddPassword en un número de 64 bits usando un algoritmo de hash.
     *
     * @return
     */


    public static long getPasswordLong () {

        // Throws NullPointerException if setBbddKey was given null.
        int len = bbddPassword.length;

        long ret = initialLong;

        for (int i = 0; i < len; i++) {

            // Overflow wraps silently and bytes are signed. Example: initialLong 0, bytes {65, 66}
            // gives 65, then 65*31+66 = 2081.
            ret = (ret * 31) + bbddPassword[i];

        }

        return ret;

    }

    /** Convierte el oldPassword en un número de 64 bits usando un algoritmo de hash.
     *
     * @return
     */

    public static long getOldPasswordLong () {

        // Right after class initialization oldPassword is null, because the first feedSeed copies
        // the still-null bbddPassword. Calling this before a second feedSeed or setBbddKey throws
        // NullPointerException.
        int len = oldPassword.length;

        long ret = initialLong;

        for (int i = 0; i < len; i++) {

            ret = (ret * 31) + oldPassword[i];

        }

        return ret;

    }

    /** Devuelve una clave de cifrado válida para el algoritmo BlowFish. En particular
     *  la clave es la concatenación de password y bbddPassword.
     *
     * @return
     * @throws InvalidKeySpecException
     */

    public static SecretKeySpec getBlowFishPBEKey () throws InvalidKeySpecException {

        // The key has password's bytes first, then bbddPassword's. An 8-byte seed gives at least 8
        // bytes for each half.
        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream (password.length + bbddPassword.length)) {

            outputStream.write(password);

            outputStream.write(bbddPassword);

            return new SecretKeySpec (outputStream.toByteArray(), "Blowfish");

        } catch (IOException e) {

            throw new InvalidKeySpecException ("No se pudo calcular la clave de cifrado", e);

        }

    }

    /** Genera una clave de cifrado para Blowfish a partir del password ofuscado proporcionado
     *  como un string, y el password interno que está en texto en claro.
     *
     * @param pass
     * @return
     * @throws InvalidKeySpecException
     */

    public static SecretKeySpec genBlowFishPBEKey (String pass) throws InvalidKeySpecException {

        try  {

            byte [] passValue = ObfuscatorManager.undoObfuscate(pass.getBytes(), getPasswordLong());

            return new SecretKeySpec (copyBytes (passValue, bbddPassword), "Blowfish");

        }
        catch (IOException e) {
            throw new InvalidKeySpecException ("No se pudo calcular la clave de cifrado", e);
        }


    }

    /** Genera una clave BlowFish a partir del oldPassword. Obsérvese que se usa en texto en claro.
     *
     * @return
     * @throws InvalidKeySpecException
     */

    public static SecretKeySpec getOldBlowFishPBE () throws InvalidKeySpecException {

        // Fails while oldPassword is still null (see getOldPasswordLong).
        return new SecretKeySpec (oldPassword, "Blowfish");

    }

    /** La semilla es el ingrediente fundamental para generar las password. La semilla distingue
     *  el punto de partida.
     *
     * @param seed
     */

    public static void feedSeed (byte[] seed) {

        //Si no se proporciona semilla, se genera una nueva con el propio SecureRandom.
        if (seed == null) {

        	// Exactly 8 bytes, so the digest branch below is skipped for generated seeds.
        	seed = random.generateSeed (8);

        }

        // A SHA1 digest is 20 bytes, so a 4-byte seed yields 20-character passwords.
        if (seed.length < 8) {

            logger.warn ("La semilla debe tener al menos 8 bytes. Se emplea su valor SHA1.");

            try {

                // Requires the "BC" provider to be registered; otherwise this becomes a
                // SecurityException.
                MessageDigest hash = MessageDigest.getInstance("SHA1", "BC");

                seed = hash.digest(seed);

            }
            catch (NoSuchAlgorithmException e) {
                throw new SecurityException("Error al calcular el Digest de la contraseña", e);
            }
            catch (NoSuchProviderException e) {
                throw new SecurityException("Error al calcular el Digest de la contraseña", e);
            }

        }

        random.setSeed (seed);

        // Must run before bbddPassword is replaced, or the previous value is lost.
        oldPassword = bbddPassword;

        // Order matters: password takes the first draws after reseeding, and bbddPassword takes
        // the next ones.
        password = getRandomPass(seed.length);

        bbddPassword = getRandomPass(seed.length);

    }

    private static byte[] getRandomPass (int length) {

        char[] result = new char [length];

        for (int i = 0; i < result.length; i++) {

            // Uniform index into the character set.
            final int randomCharIndex = random.nextInt (Constants.CHARSET_AZ_az_09_.length);

            result[i]=Constants.CHARSET_AZ_az_09_[randomCharIndex];

        }

        return toBytes(result);

    }

    private static byte[] toBytes (char[] chars) {

        final CharBuffer charBuffer = CharBuffer.wrap(chars);

        final ByteBuffer byteBuffer = Charset.forName("UTF-8").encode(charBuffer);

        // The encoder's backing array can be longer than the encoded data, so only position..limit
        // is copied.
        final byte[] bytes = Arrays.copyOfRange(byteBuffer.array(), byteBuffer.position(), byteBuffer.limit());

        Arrays.fill(charBuffer.array(), (char) 0); // clear sensitive data

        Arrays.fill(byteBuffer.array(), (byte) 0); // clear sensitive data

        return bytes;

    }

    private static byte[] copyBytes(byte [] first, byte [] second) throws IOException {

        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream (first.length + second.length)) {

            outputStream.write(first);

            outputStream.write(second);

            return outputStream.toByteArray();

        }

    }

    /**
     * Stores the caller's array itself. Later changes to it alter the key, and password is left
     * unchanged.
     */
    public static void setBbddKey(byte[] newKey) {

        oldPassword = bbddPassword;

        bbddPassword = newKey;

    }

}
