/*
 * Reads a keystore path and password from an XML configuration file and loads or saves a Java
 * keystore. getKeystoreConf builds the XML path from idpconf plus the file name, parses it with
 * getDom, and looks up each value with getDataFromXML. Its results are meant to be passed to
 * loadJKS, and saveJKS writes a keystore back. The methods share only the logger.
 */
package es.solbedex.logging.utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JKSUtil {
    /** Logger */
    final static Logger logger = Logger.getLogger(JKSUtil.class.getName());
	
    /**
     * Returns a two-slot array: slot 0 is the keystore path, slot 1 the password. Either slot is
     * null when its entry is not found. If parsing fails, getDom returns null, getDataFromXML then
     * catches the resulting exception and returns null, so both slots stay null instead of an
     * exception being thrown.
     */
    public static String[] getKeystoreConf(String idpconf, String keystorexml) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
    	
    	// Plain concatenation, so idpconf must end with a separator: "/etc/idp/" + "keystore.xml".
    	String URI = idpconf + keystorexml;
    	Document dom = getDom(URI);    	
    	
    	String keystoreinfo[] = new String[2];
    	try {
    		keystoreinfo[0] = getDataFromXML(dom, "entry", "key", "keyStorePath");
    		// A path starting with "." is resolved against idpconf, so "./ks.jks" becomes
    		// "/etc/idp/./ks.jks"; other paths are used as given.
    		if (keystoreinfo[0] != null && keystoreinfo[0].startsWith(".")) {
    			keystoreinfo[0] = idpconf + keystoreinfo[0];
    		}
    		keystoreinfo[1] = getDataFromXML(dom, "entry", "key", "keyStorePassword");
    	}
    	catch (Exception e) {
    		logger.error("Error getting keystore path or password from xml. Error: " + e);
    	}
    	
		return keystoreinfo;
    	
    }
	
    /**
     * Returns true only when the alias exists and holds a certificate entry; an alias that holds a
     * key entry gives false.
     */
    public static boolean containsAliasInKeyStore(KeyStore keystore, String alias) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
    	
        boolean exists = keystore.containsAlias(alias);
        
        if (exists) {
        	exists = keystore.isCertificateEntry(alias);
        }
        
		return exists;
    	
    }

    /**
     * Uses the platform's default keystore type. A missing file raises FileNotFoundException, and
     * a null password fails at toCharArray. The stream is closed before the keystore is returned.
     */
    public static KeyStore loadJKS(String keystoreLocation, String password) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
    	
    	File file = new File(keystoreLocation);
    	   
    	try (FileInputStream is = new FileInputStream(file)){
    		
            KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
            keystore.load(is, password.toCharArray());
            
            return keystore;
    	}
    	
    }
    
    public static void saveJKS(String keystoreLocation, String password, KeyStore storeToSave) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
    	
    	File file = new File(keystoreLocation);
    	
    	// FileOutputStream truncates any existing file at this location before the store is
    	// written.
    	try (FileOutputStream out = new FileOutputStream(file)){
            	
    		storeToSave.store(out, password.toCharArray());
    	}
    	
    }
    
    /**
     * Any parse or configuration error is logged and yields null rather than an exception, so
     * callers must handle a null Document.
     */
    private static Document getDom(String path) {
    	Document doc = null;
        try {

            File file = new File(path);
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", false);
            docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-dtd-grammar", false);
            docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // DOCTYPE stays allowed, but external entities are never resolved
            docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            doc = docBuilder.parse(file);

        } catch (Exception e) {
            logger.error("Error creating DOM: " + e);
        }
        
		return doc;
    }
    
    /**
     * Returns the text of the first element named tag whose attribute nameItem has the text
     * nodeName; for example, an entry element with key="keyStorePath" and body "/x.jks" gives
     * "/x.jks". Later duplicates are ignored. An element lacking the attribute throws inside the
     * loop, which ends the whole search with null.
     */
    private static String getDataFromXML(Document doc, String tag , String nameItem, String nodeName ) {
    	
    	try {

	        NodeList nodeList = doc.getElementsByTagName(tag);
	
	        for (int i = 0; i < nodeList.getLength(); i++) {
	
	            Node node = nodeList.item(i);
	            NamedNodeMap attr = node.getAttributes();
	            Node nodeAttr = attr.getNamedItem(nameItem);
	            if(nodeAttr.getFirstChild().getNodeValue().equals(nodeName)){
	            	// An empty matching element has no first child, so this throws and the method
	            	// returns null.
	            	return node.getFirstChild().getNodeValue();                
	            }
	        }
	
    	} catch(Exception e) {
    		logger.error(e.getMessage(), e);
    		return null;
    	}
	    
	    return null;
    }  
}
