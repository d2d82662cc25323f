/*
 * Gathers audit details of one SAML operation through setters and renders them with toString as a
 * tab-indented, multi-line text block for logging. The fields are shared state that each setter
 * fills in, and toString reads all of them. The opType string decides which sections appear, so it
 * should be set before toString is called. Fields that were never set print as the text "null",
 * because StringBuilder appends null strings that way.
 */
package es.solbedex.logging.logger;

import eu.eidas.auth.commons.EidasStringUtil;

public class AuditLogger {
    private String origin;
    private String timestamp;
    private String inResponseTo;
    private String spApplication;
    private String providerName;
    private String opType;

    private String destination;
    private String message;
    private byte[] samlHash;

    private String msgId;
    /**
     * Printed under the label "Signing Aliases", and only for the "Clave receives request from SP"
     * operation.
     */
    private String sPMsgId;

    /**
     * Labelled "Required LOA" for request operations and "Obtained LOA" for response operations.
     */
    private String loa;
    private String consent;
    /**
     * Keeps its default of false when never set; it is printed only for the two request
     * operations.
     */
    private boolean isForceAuth;
    private String usedIdP;
    private String usedServer;

    private String processId;
    private String ssoId;
    private String processType;

    /**
     * The value matches the literal that toString compares against to pick the SP logout branch.
     */
    public static final String SP_SENT_LOGOUT = "A SP request close the session";
    public static final String SENT_LOGOUT_TO_SP = "An IdP responds to close a session";

    public void setOpType(String opType){
        this.opType=opType;
    }

    public void setDestination(String dest) {
        destination = dest;
    }

    public void setMessage(String msg) {
        message = msg;
    }

    public void setSamlHash(byte[] samlHash) {
        // The clone stores a private copy, so later changes to the caller's array do not alter the
        // logged hash. A null argument throws NullPointerException here, so a hash can never be
        // cleared through this setter.
        this.samlHash = samlHash.clone();
    }

    public void setMsgId(String theMsgId) {
        msgId = theMsgId;
    }

    public void setSPMsgId(String theSPMsgId) {
        sPMsgId = theSPMsgId;
    }

    public void setSpApplication(String spApplication) {
        this.spApplication = spApplication;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setTimestamp(String nTimetamp) {
        timestamp = nTimetamp;
    }

    public void setInResponseTo(String inResponseTo) {
        this.inResponseTo = inResponseTo;
    }

    public void setLoaLevel(String loaLevel) {
        this.loa = loaLevel;
    }

    public void setForceAuth(boolean isForceAuth) {
        this.isForceAuth = isForceAuth;
    }

    public void setConsent(String consent){
        this.consent=consent;
    }

    public void setUsedIdP(String usedIdP) {
        this.usedIdP = usedIdP;
    }

    public void setUsedServer(String serverName) {
        this.usedServer = serverName;
    }

    /**
     * This is the only getter; every other field is readable only through toString.
     */
    public String getUsedServer() {
        return this.usedServer;
    }

    public void setProcessId(String processId){
        this.processId=processId;
    }

    public void setSsoId(String ssoId){
        this.ssoId=ssoId;
    }

    public void setProcessType(String processType){
        this.processType=processType;
    }

    public String toString() {
        // The leading newline makes the block start on its own line after whatever the log prefix
        // is.
        StringBuilder stringBuilder = new StringBuilder("\n");
        stringBuilder.append("\tProcess").append("\n");
        stringBuilder.append("\t\tId --> ").append(processId).append("\n");
        stringBuilder.append("\t\tSSO Id --> ").append(ssoId).append("\n");
        stringBuilder.append("\t\tType --> ").append(processType).append("\n");
        stringBuilder.append("\t\tOperation").append("\n");
        stringBuilder.append("\t\t\tType\t--> ").append(opType).append("\n");
        stringBuilder.append("\t\t\tTimestamp\t\t--> ").append(timestamp).append("\n");
        stringBuilder.append("\t\t\tDestination\t\t--> ").append(destination).append("\n");
        stringBuilder.append("\t\t\tUsed Server\t\t--> ").append(usedServer).append("\n");

        stringBuilder.append("\t\tMessage SAML").append("\n");
        stringBuilder.append("\t\t\tId\t\t\t\t\t--> ").append(msgId).append("\n");

        // The hash line is left out entirely when no hash was set, rather than printed as "null".
        if (samlHash != null) {
            stringBuilder.append("\t\t\tHash\t\t\t\t--> ").
                    append(EidasStringUtil.encodeToBase64(samlHash)).
                    append("\n");
        }

        // Both SP-originated operations, login request and logout request, share the origin,
        // provider and application lines.
        if ("Clave receives request from SP".equals(opType)||"A SP request close the session".equals(opType)) {
            stringBuilder.append("\t\t\tOrigin\t\t\t\t--> ").append(origin).append("\n");
            stringBuilder.append("\t\t\tProvider Name\t\t--> ").append(providerName).append("\n");
            stringBuilder.append("\t\t\tSP Application\t\t--> ").append(spApplication).append("\n");

            // A login request adds signing aliases, LOA and force-auth. A logout request instead
            // reports the IdP that holds the session.
            if ("Clave receives request from SP".equals(opType)) {
                stringBuilder.append("\t\t\tSigning Aliases\t\t--> ").append(sPMsgId).append("\n");

                stringBuilder.append("\t\t\tRequired LOA\t\t--> ").append(loa).append("\n");
                stringBuilder.append("\t\t\tIs force auth\t\t--> ").append(Boolean.toString(isForceAuth)).append("\n");
            } else {
                //The case of logout from SP to IdP
                stringBuilder.append("\t\t\tUsed IdP\t\t\t--> ").append(usedIdP).append("\n");
            }
        }

        // This is a separate if, not an else, but opType can match only one literal, so at most
        // one of the two blocks contributes. The origin line in this branch ends with an extra
        // comma.
        if ("Clave generates request for IdP".equals(opType)) {
            stringBuilder.append("\t\t\tOrigin\t\t\t\t--> ").append(origin).append(",").append("\n");
            stringBuilder.append("\t\t\tProvider Name\t\t--> ").append(providerName).append("\n");
            stringBuilder.append("\t\t\tSP Application\t\t--> ").append(spApplication).append("\n");
            stringBuilder.append("\t\t\tRequired LOA\t\t--> ").append(loa).append("\n");
            stringBuilder.append("\t\t\tIs force auth\t\t--> ").append(Boolean.toString(isForceAuth)).append("\n");

        } else if ("Clave receives response from IdP".equals(opType)||
                "Clave generates response for SP".equals(opType)) {
            // Both response directions, IdP to Clave and Clave to SP, report the same three
            // fields.
            stringBuilder.append("\t\t\tObtained LOA\t\t--> ").append(loa).append("\n");
            stringBuilder.append("\t\t\tIn response to Id\t--> ").append(inResponseTo).append("\n");
            stringBuilder.append("\t\t\tUsed IdP\t\t\t--> ").append(usedIdP).append("\n");

        }

        // The content line is always written last, whatever the operation type, even when no
        // branch above matched.
        stringBuilder.append("\t\t\tContent\t\t\t\t--> ").append(message).append("\n");

        return stringBuilder.toString();
    }
}
