/*
 * Stand-in for the eIDAS node commons interface of the same name, which no reachable registry
 * serves. This library calls none of its members; it only holds one in AuthClaveRequest, hence
 * Serializable.
 */
package eu.eidas.auth.commons.protocol;

import java.io.Serializable;

public interface IAuthenticationResponseNoMetadata extends Serializable {
}
