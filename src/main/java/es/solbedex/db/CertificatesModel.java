/*
 * Holds one certificate row as a mutable bean with the raw certificate bytes, alias, subject,
 * issuer, serial, expiry, state and last-change time. The nested camposTabla enum names the
 * columns in the same order as the constructor parameters and the numbered list below. The state
 * field is typed as CertStateType.
 */
package es.solbedex.db;

import java.sql.Timestamp;

public class CertificatesModel {

    /**
     * With no toString override, each constant's toString() is its exact name, so these can serve
     * as column labels the way AttributeModel.TableFields does in Attribute.
     */
    public enum camposTabla {
        ID,
        CERT_VALUE,
        ALIAS,
        SUBJECT,
        ISSUER,
        SERIAL, 
        EXPIRATION, 
        STATE, 
        LAST_CHANGE
        
    };
    private int id;
    /**
     * The constructor stores the given array reference itself, and getCert_value returns it
     * directly, so any change made to the array through one holder is seen by all.
     */
    private byte[] certValue;
    private String alias;
    private String subject;
    private String issuer;
    private String serial;
    private Timestamp expiration;
    private CertStateType state;
    private Timestamp lastChange;

    /*
	 * 1 =>	id
	 * 2 => cert_value
	 * 3 => alias
	 * 4 => subject
	 * 5 => issuer
	 * 6 => serial
	 * 7 => expiration
	 * 8 => state
	 * 9 => last_change
     */

    public CertificatesModel(int id, byte[] cert, String alias, String subject, String issuer, String serial, Timestamp expiration, CertStateType state, Timestamp lastChange ) {
        this.id = id;
        this.certValue  = cert;
        this.alias = alias;
        this.subject  = subject;
        this.issuer = issuer;
        this.serial = serial;
        this.expiration = expiration;
        this.state = state;
        this.lastChange = lastChange;
    }

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    /**
     * The accessors for certValue and lastChange use underscore names, so bean tools expose them
     * as cert_value and last_change properties.
     */
    public byte[] getCert_value() {
        return certValue;
    }
    public void setCert_value(byte[] cert_value) {
        this.certValue = cert_value;
    }
    public String getAlias() {
        return alias;
    }
    public void setAlias(String alias) {
        this.alias = alias;
    }
    public String getSubject() {
        return subject;
    }
    public void setSubject(String subject) {
        this.subject = subject;
    }
    public String getIssuer() {
        return issuer;
    }
    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }
    public String getSerial() {
        return serial;
    }
    public void setSerial(String serial) {
        this.serial = serial;
    }
    public Timestamp getExpiration() {
        return expiration;
    }
    public void setExpiration(Timestamp expiration) {
        this.expiration = expiration;
    }
    public CertStateType getState() {
        return state;
    }
    public void setState(CertStateType state) {
        this.state = state;
    }
    public Timestamp getLast_change() {
        return lastChange;
    }
    public void setLast_change(Timestamp last_change) {
        this.lastChange = last_change;
    }


    
    
}
