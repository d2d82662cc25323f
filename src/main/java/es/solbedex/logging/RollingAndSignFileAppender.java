package es.solbedex.logging;

import es.solbedex.logging.signer.CadesSigner;
import es.solbedex.logging.utilities.JKSUtil;
import es.solbedex.logging.utilities.UtilsFile;
import es.solbedex.logging.utilities.UtilsValidation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.TreeSet;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * <p>
 * Appender que se encarga de rotar y firmar los ficheros de diario. Para firmar se crea un hilo para que vaya firmando los ficheros
 * mientras sigue escribiendo.
 * 
 * El comportamiento de la firma se configura en el fichero LogSigner.properties.
 * </p>
 * 
 */
public class RollingAndSignFileAppender extends ClaveFileAppender {


    private static final Logger LOGGER                      = Logger.getLogger (RollingAndSignFileAppender.class);
    
    /**
     * Atributo para obtener fecha de rotación.
     */
    private SimpleDateFormat sdf = null;

    
    /**
     * Constructor.
     */
    public RollingAndSignFileAppender () {
        
        super ();
        
        // The default pattern; activateOptions reads it again once the configuration has set it.
        this.sdf = new SimpleDateFormat (this.getDatePattern ());
        
    }    

    @Override
    public void activateOptions () {
        
        super.activateOptions ();
        this.sdf = new SimpleDateFormat (this.getDatePattern ());
        
    }

    @Override
    protected final void rollOver () throws IOException {
       
        LOGGER.trace ("Comprobando si hay que rotar el log");

        //Obtenemos el log rotado
        String datedFilename = this.fileName + this.sdf.format (this.getNow ());
        
        //Basta mirar si el fichero que se crea en este appender ya existe (su nombre está planificado)
        if (this.getScheduledFilename ().equals (datedFilename)) {
            
            super.rollOver ();
            return;
            
        }
        
        LOGGER.trace ("Antes de que se ejecute la lógica del padre y cambie el nombre al fichero de log actual");
                        
        //En este momento se guarda el file al cual se proverá la rotación
        File logFile = new File (this.getFile ());
        Date fecha = new Date (logFile.lastModified ());
        // The suffix comes from the file's last-modified time, not from now, so the signed file is
        // the one named after the period it was written in.
        String fullPathLogFile = logFile.getAbsolutePath () + this.sdf.format (fecha);
        
        super.rollOver ();
        
        LOGGER.trace ("Se lanza el hilo que se encarga de firmar y almacenar el fichero de diario");

        // One thread per rollover, at minimum priority, so signing never blocks logging.
        Thread t = new Thread (
                new LogSigner (fullPathLogFile));

        t.setPriority (Thread.MIN_PRIORITY);
        
        t.start ();
        
    }
    
    public class LogSigner implements Runnable {

        public static final String PROPERTIES_NAME_FILE         = "LogSigner.properties";
        public static final String SIGN_KEYSTORE_PATH           = "sign.keystore.path";                      
        public static final String SIGN_KEYSTORE_TYPE           = "sign.keystore.type";
        public static final String SIGN_KEYSTORE_PASS           = "sign.keystore.password";
        public static final String SIGN_KEYSTORE_ALIAS          = "sign.keystore.alias";
        public static final String SIGN_KEYSTORE_ALIAS_PASS     = "sign.keystore.alias.password";
        public static final String SIGN_DELETE_ORIGINAL         = "sign.delete.original";
        public static final String SIGN_INCLUDE_ORIGINAL        = "sign.include.original";
        public static final String SIGN_OUTPUT_DIRECTORY        = "sign.output.directory";
        public static final String CLAVE_PROXY2_REPOSITORY      = "CLAVE_PROXY2_REPOSITORY";
        private String fullPathLogFile                          = null;
        private Logger signerLogger                             = Logger.getLogger (LogSigner.class);

        /**
         * Contructor por defecto.
         * 
         * @param fullPathLogFileParam Ruta completa del fichero de diario (incluidos nombre y extensión)
         */
        public LogSigner (String fullPathLogFileParam) {
            
            this.fullPathLogFile = fullPathLogFileParam;
            
        }

        
        /**
         * Permite obtener el keystore que se va a utilizar para firmar el diario.
         * 
         * @return {@link KeyStore}
         * @throws RuntimeException Cuando hay error
         */      
        public KeyStore getKeyStoreSign (Properties confParameters) throws RuntimeException{

            KeyStore res                                    = null;

            if (LOGGER.isDebugEnabled ())  {
                
                LOGGER.debug ("Obtención del keyStore para la validación de la firma");
                
            }

            try {
                
                res = JKSUtil.loadJKS (confParameters.getProperty (SIGN_KEYSTORE_PATH), confParameters.getProperty (SIGN_KEYSTORE_PASS));
                
            } catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException e) {
                
                throw new RuntimeException ("Error al obtener el keystore " + e.getMessage ());
                
            }

            return res;
            
        }
        
        
        /**
         * 
         * Método run de la interfaz Runnable donde se llama a la lógica para firmar el fichero de diario.
         * 
         */
        @Override
        @SuppressWarnings ("PMD.AvoidInstanceofChecksInCatchClause")
        public final void run () {
           
            this.signerLogger.trace ("Se indica el inicio de la tarea de firma y custodia del diario");
            
            File logFile                            = new File (this.fullPathLogFile);
            
            this.signerLogger.trace ("Obtenemos el nombre corto y la cantidad de bytes que ocupa el fichero y los mostramos.");
            long numeroDeBytes = logFile.length ();
            this.signerLogger.trace (Long.toString (numeroDeBytes));
            
            byte [] signature                       = null;
            String errorMsg                         = "Error in signing thread";
            
            Properties confParameters               = new Properties ();
            
            // If the rotated file is missing, FileNotFoundException is caught below and the
            // properties stay empty.
            try (InputStream is = new FileInputStream (logFile)) {
                
                // If loading fails, nothing is signed and finally keeps the original.
                confParameters = loadConfigs (PROPERTIES_NAME_FILE);
                
                String aliasCert = confParameters.getProperty (SIGN_KEYSTORE_ALIAS);
                String aliasPass = confParameters.getProperty (SIGN_KEYSTORE_ALIAS_PASS);
                String algorithm = "SHA1withRSA";
                String keyStorePath = confParameters.getProperty (SIGN_KEYSTORE_PATH);
                boolean includeOriginal = true;
                
                if(confParameters.getProperty (SIGN_INCLUDE_ORIGINAL) != null){
                    
                    // parseBoolean is true only for "true" in any case; any other value means
                    // false.
                    includeOriginal = Boolean.parseBoolean (confParameters.getProperty (SIGN_INCLUDE_ORIGINAL));
                    
                }

                // A path not found as given is retried relative to the repository path. They are
                // joined without a separator, so the repository value must end with one.
                if (!(new File (keyStorePath)).exists ()) {
                    
                    confParameters.setProperty (SIGN_KEYSTORE_PATH, this.getConfigFilePath () + keyStorePath);
                    
                }
                
                KeyStore ks = getKeyStoreSign (confParameters);
                Certificate cert = ks.getCertificate (aliasCert);
                // With no certificate, signature stays null. Nothing is written and the original
                // is kept.
                if (cert == null) {
                    
                    this.signerLogger.error ("Certficate for alias " + aliasCert + " was null in keystore " + keyStorePath);
                    
                } else {
                
                    // errorMsg tracks the current step so the catch log shows where it failed.
                    errorMsg = aliasCert;
                    
                    PrivateKey pk = (PrivateKey) ks.getKey (aliasCert, aliasPass.toCharArray ());
                    
                    Certificate[] certs = new Certificate[1];
                    certs[0] = cert;

                    errorMsg = this.fullPathLogFile;
                    // The whole log is read into memory before signing.
                    byte [] dataToSign = IOUtils.toByteArray (is);

                    this.signerLogger.trace ("Iniciamos la firma del diario");
                    errorMsg = "Firmamos el fichero de eventos";
                    KeyStore.PrivateKeyEntry privateKeyEntry = new KeyStore.PrivateKeyEntry (pk, certs);
                    
                    signature = (new CadesSigner ()).sign (dataToSign,
                            algorithm,
                            "explicit mode",
                            privateKeyEntry,
                            includeOriginal,
                            "CAdES-BES",
                            null);

                }
                
            }catch (Exception e) {

                this.signerLogger.error (errorMsg +" "+ e.getMessage (), e);

            } finally {
                
                // Runs before the signature is written. The original is deleted only once it has
                // been signed; deletion is the default when the property is absent.
                boolean deleteOriginal = true;
            
                if (confParameters.getProperty (SIGN_DELETE_ORIGINAL) != null){
                    
                     deleteOriginal = Boolean.parseBoolean (confParameters.getProperty (SIGN_DELETE_ORIGINAL));
                    
                }
                
                if(deleteOriginal && signature != null) logFile.delete ();

            }
            
            if (signature != null) {
                
                // By default the signature goes next to the rotated log.
                String signDirectory                = logFile.getParent ();
                String signDirProperty                = confParameters.getProperty (SIGN_OUTPUT_DIRECTORY);
                
                try {
                    
                    if (UtilsValidation.isValid (signDirProperty)) {
                        
                        signDirectory = signDirProperty;
                    }
                    
                } catch (Exception e) {
                    
                    this.signerLogger.error (errorMsg +" "+ e.getMessage (), e);
                    
                }
                
                // A configured directory that does not exist falls back to the log's own
                // directory.
                if(!(new File (signDirectory)).exists ()){
                    
                    this.signerLogger.warn ("si no existe el directorio configurado se almacena en el directorio de los logs");
                    
                    signDirectory = logFile.getParent ();
                    
                }
                
                // The signature name is the rotated log name plus ".csig".
                String signatureName                = logFile.getName () + ".csig";
                File signatureFile                  = new File (signDirectory + File.separator + signatureName);
     
                UtilsFile.writeFile (signature, signatureFile.getAbsolutePath ());

                this.signerLogger.trace (signatureFile.getAbsolutePath ());
                
            }
            
        }

        /**
         * 
         * Carga determinada configuración.
         * 
         * @param fileName Nombre del fichero para cargar la configuración
         * 
         * @return {@link Properties}
         * 
         * @throws IOException Error de entrada
         * 
         */
        private Properties loadConfigs (String fileName) throws IOException {

            Properties properties = new Properties () {
                private static final long serialVersionUID = -4296719341993407539L;

                /**
                 * Devuelve las claves ordenadas.
                 */
                @Override
                public synchronized Enumeration <Object> keys () {
                    
                    // Sorted keys give a stable order when the properties are enumerated or
                    // stored; loading is not affected.
                    return Collections.enumeration (new TreeSet <Object> (super.keySet ()));
                    
                }
                
            };
            
            // The path is joined without a separator.
            File f = new File (getConfigFilePath () + fileName);
            
            // Opening fails with FileNotFoundException when the file is missing or is a directory,
            // and the exception propagates to run.
            try (FileReader fileReader = new FileReader (f)) {
            
                if (f.isDirectory ()) {
    
                    throw new IOException ("Unable to read properties:" + f.getAbsolutePath ());
                    
                } else {
    
                    if (!f.exists ()) {
                        
                        f.createNewFile (); 
                        
                    }
                    
                    properties.load (fileReader);
                
                }
                
            }
            
            return properties;
            
        }

        /**
         * Obtiene la ruta de la config file.
         * 
         * @return String con la ruta de la configuración.
         */
        private String getConfigFilePath () {
            
            // The system property takes precedence over the environment variable. If neither is
            // set, this returns null.
            return System.getProperty (CLAVE_PROXY2_REPOSITORY) != null ?
                    System.getProperty (CLAVE_PROXY2_REPOSITORY) :
                        System.getenv (CLAVE_PROXY2_REPOSITORY);
            
        }

    }
}
