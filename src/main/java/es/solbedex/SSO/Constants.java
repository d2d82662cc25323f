/*
 * Gathers in one place the names of algorithms and cipher transformations, the BouncyCastle
 * provider name, numeric sizes for keys, salts and PBKDF2 iterations, a separator and an
 * alphanumeric character set. All members are static final and none needs an instance. Of these,
 * the shown code uses only PROVIDER_BC_NAME, which Utils.addBCProvider uses to check whether the
 * provider is already registered.
 */
package es.solbedex.SSO;

public class Constants {
    /**
     * Name for local BouncyCastle provider.
     */
    public static final String PROVIDER_BC_NAME = "BC";
    
    /**
     * For computing hashes
     */
    public static final String DIGEST_ALG_SHA1 = "SHA1";
    public static final String DIGEST_ALG_SHA256 = "SHA256";

    /**
     * Algorithm used for deriving a cryptographical key from a password.
     */
    public static final String PBKDF2_ALGORITHM = "PBKDF2WithHmacSHA1";

    /**
     * RSA algorithms.
     */
	public static final String RSA_ALGORITHM = "RSA";
    /**
     * Cipher transformation strings in algorithm/mode/padding form, as passed to
     * Cipher.getInstance.
     */
    public static final String RSA_OAEP_KEY = "RSA/None/OAEPWithSHA1AndMGF1Padding";
    public static final String RSA_NONE = "RSA/None/NoPadding";
    public static final String RSA_ECB_PKCS1 = "RSA/ECB/PKCS1Padding";
    /**
     * Algorithm used for deriving a cryptographical key from a password.
     */
    public static final String PBEWITHSHA256AND256BITAES_CBC_BC_ALGORITHM = "PBEWithSHA256And256BitAES-CBC-BC";

    /**
    * Secret Key Algorithms.
    */
    public static final String AES_ALGORITHM = "AES";
    public static final String BLOWFISH_ALGORITHM = "Blowfish";
    public static final String BLOWFISH_CFB64_NO_PADDING = "Blowfish/CFB64/NoPadding";
    public static final String BLOWFISH_CFB64_PKCS5PADDING = "Blowfish/CFB64/PKCS5Padding";
    public static final String TRIDES_ALGORITHM = "DESede";
    public static final int AES_LENGTH = 128;

    public static final String HMAC_ALGORITHM = "HmacSHA256";

    public final static String SHA1PRNG_ALGORITHM = "SHA1PRNG";
    public static final int RSA_KEY_SIZE = 1024;
    public final static String AES_CBC_PKCS5PADDING_ALGORITHM = "AES/CBC/PKCS5Padding";
    
    /**
     * Both sizes are in bytes: 24 bytes is 192 bits of salt or hash output.
     */
    public static final int PBKDF_SALT_BYTE_SIZE = 24;
    public static final int HASH_BYTE_SIZE = 24;
    public static final int PBKDF2_ITERATIONS = 1000;
    public static final boolean PRINT_SALT = true;
    
    /**
     * Filled by the static block below with 62 characters in a fixed order: 26 uppercase, then 26
     * lowercase, then 10 digits. So index 0 is 'A', index 26 is 'a' and index 52 is '0'.
     */
    public static final char[] CHARSET_AZ_az_09_;
    static {
            final StringBuilder tmp = new StringBuilder();
            // Each loop relies on the letters and the digits having contiguous char codes, so
            // counting up from the first character to the last covers the whole range.
            for (char ch = 'A'; ch <= 'Z'; ++ch)
                    tmp.append(ch);
            for (char ch = 'a'; ch <= 'z'; ++ch)
                    tmp.append(ch);
            for (char ch = '0'; ch <= '9'; ++ch)
                    tmp.append(ch);
            CHARSET_AZ_az_09_ = tmp.toString().toCharArray();
    }
    
    public static final String SEPARATOR = ";";
}
