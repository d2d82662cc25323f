/*
 * Stand-in for the eIDAS node commons interface of the same name, which no reachable registry
 * serves. Only the members this library calls; the library's caller hands in its own request.
 * Serializable because AuthClaveRequest, which holds one, is.
 */
package eu.eidas.auth.commons.protocol;

import java.io.Serializable;

public interface IAuthenticationRequestNoMetadata extends Serializable {

    String getId();

    String getProviderName();

    String getAssertionConsumerServiceURL();

    /** The level of assurance as its URI, such as http://eidas.europa.eu/LoA/low. */
    String getLevelOfAssurance();
}
