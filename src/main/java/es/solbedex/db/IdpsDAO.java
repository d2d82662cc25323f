/*
 * Looks up IdPs per SP, filtered by level and device, or by code, and checks if one is enabled.
 */
package es.solbedex.db;

import java.util.List;

public interface IdpsDAO {

	public List<IdpsModel> getIdps (int spId);
	
	public List<IdpsModel> getIdps (int spId, int secLev, int mobDev);
	
	public IdpsModel getIdp(String idpCode);

	public boolean isEnabledForSp(String idpCode, SpsModel sp, int secLev);
}
