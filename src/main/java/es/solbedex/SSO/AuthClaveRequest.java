/*
 * Holds the state of one authentication transaction, and is Serializable so the StatusToken that
 * holds it can be too. The state is a random process id, the service provider's request in both
 * parsed and raw byte form, and raw responses keyed by identity provider. It also carries the
 * response to return, a logout request, two relay states, the requested IdP, a request type, the
 * client IP, a force-authentication flag and a provider name. SessionsImpl.put copies
 * httpRelayState and spSamlRequest from a new instance into the session's current one.
 */
package es.solbedex.SSO;

import eu.eidas.auth.commons.protocol.IAuthenticationRequestNoMetadata;
import eu.eidas.auth.commons.protocol.IAuthenticationResponseNoMetadata;

import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.opensaml.common.impl.SecureRandomIdentifierGenerator;

public class AuthClaveRequest implements Serializable {

	private static final long serialVersionUID = 6975027225561658167L;
	/**
	 * Set only in the constructor; there is no setter, so it stays fixed for the life of the
	 * transaction.
	 */
	private String processId; // random identifier generated on creation
	private IAuthenticationRequestNoMetadata spSamlRequest = null; // data coming from AuthnRequest
	private byte[] binarySpSamlRequest = null; // AuthnRequest as byte array

	/**
	 * The constructor starts this as an empty HashMap, but setBinaryIdpSamlResponse can replace it
	 * with any map, including null.
	 */
	private Map<String, byte[]> binaryIdpSamlResponse = null; // AuthnResponse(s) as byte array. Map: idP (or SPSSO) as key and binary response as value
	private IAuthenticationResponseNoMetadata samlResponse = null; // AuthnResponse used to give response to Service Provider
	private byte[] logoutRequest = null;
	
	private String relayState = null;
	/**
	 * Kept apart from relayState; when a session is refreshed, SessionsImpl.put copies only this
	 * one, not relayState.
	 */
	private String httpRelayState = null;

	private String requestedIdp = null;
	private String reqType = null;  // Type of request

	private String ip;
	/**
	 * A Boolean object rather than a primitive, so null means the flag was never set, which
	 * differs from false.
	 */
	private Boolean forceAuth;
	private String providerName;

	/**
	 * Built once when the class loads and shared by every instance, so all process ids come from
	 * one generator.
	 */
	private static SecureRandomIdentifierGenerator SEC_RANDOM_ID_GEN; //Utility object for generating random IDs
	
	static {
		try {
	        	// The generator's constructor declares NoSuchAlgorithmException, hence the try
	        	// around it.
	        	SEC_RANDOM_ID_GEN = new SecureRandomIdentifierGenerator();
		} catch (NoSuchAlgorithmException e) {
	        	e.printStackTrace();
		}         
	}
	
	/**
	 * Every new transaction gets a fresh random processId and an empty response map; all other
	 * fields start null until set.
	 */
	public AuthClaveRequest() {
		processId = SEC_RANDOM_ID_GEN.generateIdentifier();
		this.binaryIdpSamlResponse = new HashMap<String, byte[]>();
	}

	public String getProcessId() {
		return processId;
	}


	public IAuthenticationRequestNoMetadata getSpSamlRequest() {
		return spSamlRequest;
	}


	public void setSpSamlRequest(IAuthenticationRequestNoMetadata aSpSamlRequest) {
		this.spSamlRequest = aSpSamlRequest;
	}


	public byte[] getBinarySpSamlRequest() {
		return binarySpSamlRequest;
	}


	public void setBinarySpSamlRequest(byte[] binarySpSamlRequest) {
		this.binarySpSamlRequest = binarySpSamlRequest;
	}


	/**
	 * Returns the stored map itself, so callers add per-IdP responses by writing into it directly.
	 */
	public Map<String, byte[]> getBinaryIdpSamlResponse() {
		return binaryIdpSamlResponse;
	}


	public void setBinaryIdpSamlResponse(Map<String, byte[]> aBinaryIdpSamlResponse) {
		this.binaryIdpSamlResponse = aBinaryIdpSamlResponse;
	}


	public IAuthenticationResponseNoMetadata getSamlResponse() {
		return samlResponse;
	}


	public void setSamlResponse(IAuthenticationResponseNoMetadata aSamlResponse) {
		this.samlResponse = aSamlResponse;
	}


	public byte[] getLogoutRequest() {
		return logoutRequest;
	}

	public void setLogoutRequest(byte[] logoutRequest) {
		this.logoutRequest = logoutRequest;
	}
	

	public String getRelayState() {
		return relayState;
	}


	public void setRelayState(String relayState) {
		this.relayState = relayState;
	}

	public String getHttpRelayState() {
		return httpRelayState;
	}


	public void setHttpRelayState(String httpRelayState) {
		this.httpRelayState = httpRelayState;
	}

	public String getRequestedIdp() {
		return requestedIdp;
	}

	public void setRequestedIdp(String requestedIdp) {
		this.requestedIdp = requestedIdp;
	}

	public String getReqType() {
		return reqType;
	}

	public void setReqType(String reqType) {
		this.reqType = reqType;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public Boolean getForceAuth() {
		return forceAuth;
	}

	public void setForceAuth(Boolean forceAuth) {
		this.forceAuth = forceAuth;
	}

	public String getProviderName() {
		return providerName;
	}

	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}


}
