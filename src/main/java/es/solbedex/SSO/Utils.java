/*
 * Two static helpers. addBCProvider makes the BouncyCastle JCA provider available, doing nothing
 * if a provider named "BC" is already registered. getStreamBytes decompresses a GZIP-compressed
 * byte array into a new byte array, reading it in 512-byte chunks.
 */
package es.solbedex.SSO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.Provider;
import java.security.Security;
import java.util.zip.GZIPInputStream;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utils {
	final static Logger logger = LoggerFactory.getLogger(Utils.class);
	
	public static void addBCProvider() {
		 if (Security.getProvider(Constants.PROVIDER_BC_NAME) == null) {
			// Runs in a privileged block. It first records the provider's class name in the first
			// free security.provider.N property, then adds the provider at runtime. Any error is
			// logged only at debug level and swallowed.
			AccessController.doPrivileged(new PrivilegedAction<Integer>() {

	            @Override
	            public Integer run() {

	                try {
	                    final int LIMIT = 50;
	                    Provider p = new BouncyCastleProvider();
	                    // register the provider in the first free security.provider.N slot
	                    for (int i = 1; i <= LIMIT; i++) {
	                        try {
	                            // For example, if security.provider.1 to 9 are set, slot 10 gets
	                            // the class name. Slots run up to LIMIT, and any exception stops
	                            // the scan.
	                            if (Security.getProperty("security.provider." + i) == null) {
	                                Security.setProperty("security.provider." + i, p.getClass().getName());
	                                break;
	                            }
	                        } catch (Exception e) {
	                        	if (logger.isDebugEnabled()) {
	                                logger.debug("Error al agregar el proveedor " + Constants.PROVIDER_BC_NAME, e);
	                            }
	                        	break;
	                        }
	                    }
	                    if (logger.isDebugEnabled()) {
	                        logger.debug("Agregando el proveedor " + Constants.PROVIDER_BC_NAME);

	                    }
	                    // Security.addProvider returns the position the provider was given, or -1
	                    // if one of the same name is already installed; the caller ignores this
	                    // value.
	                    return Security.addProvider(p);
	                } catch (Throwable e) {
	                	if (logger.isDebugEnabled()) {
	                        logger.debug("Error al agregar el proveedor " + Constants.PROVIDER_BC_NAME, e);
	                    }
	                    return null;
	                }
	            }
	        });
		 }
	}
	
	/**
	 * The input must be GZIP data; otherwise the GZIPInputStream constructor throws IOException to
	 * the caller. Nested try-with-resources close all three streams even on failure.
	 */
	public static byte[] getStreamBytes(byte[] msg) throws IOException {
		int BUF_SIZE = 512;
		int bytesRead = 0;
		byte[] data = null;
		try (ByteArrayInputStream bis = new ByteArrayInputStream(msg)) {
			try (GZIPInputStream zis = new GZIPInputStream(bis)) {
				try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
		
					if (logger.isDebugEnabled()) {
						logger.debug("Leyendo " + zis.available() + " bytes");
					}
					data = new byte[BUF_SIZE];
						// read returns -1 only at the end of the data; a return of 0 writes
						// nothing and the loop carries on.
						while ((bytesRead = zis.read(data, 0, BUF_SIZE)) >= 0) {
							bos.write(data, 0, bytesRead);
						}				
				
				return bos.toByteArray();
				}
			}
		}		
	}
}
