package es.solbedex.db;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.cache.Cache;

/**
 * Serves IdPs from two caches: one holds models keyed by IdP code, the other holds each SP id's
 * ordered list of IdP codes. Both caches must be set through the setters before any lookup.
 */
public class IdpsCachedProxy implements IdpsDAO {
		
	private final Idps idpDelegate;
	
	private Cache<String, IdpsModel> idpsCache;
	
	private Cache<Integer, List<String>> spIdpsCache;

	public IdpsCachedProxy(Idps delegate) {
		this.idpDelegate = delegate;
	}
	
	/**
	 * Gets the list of {@code IdpsModel} for the {@link SpsModel} identified by {@code spId}
	 * 
	 * @param spId	The ID for the {@code SpsModel}
	 * @return a {@code List} of {@code IdpsModel} entities
	 * 
	 */
	@Override
	public List<IdpsModel> getIdps(int spId) {
		
		// Keeps the delegate's IDP_ORDER order and resolves each code through the model cache.
		List<String> idpCodes = getIdpCodes(spId);
		List<IdpsModel> idps = new ArrayList<IdpsModel>();
		for (String idpCode : idpCodes) {
			idps.add(getIdp(idpCode));
		}
		return idps;
	}
	
	/**
	 * Gets the codes of the {@code IdpsModel} entities for the {@link SpsModel} identified by {@code spId},
	 * loading them from the delegate and caching them when not cached yet.
	 * 
	 * @param spId	The ID for the {@code SpsModel}
	 * @return a {@code List} of IdP codes
	 * 
	 */
	protected List<String> getIdpCodes(int spId) {
		
		List<String> idpCodes = spIdpsCache.get(spId);
		
		if (null == idpCodes) {
			idpCodes = new ArrayList<String>();
			List<IdpsModel> idps = idpDelegate.getIdps(spId);
			// A database error gives no list: nothing is cached, so the next lookup asks again.
			if (idps == null) {
				return idpCodes;
			}
			for (IdpsModel idp : idps) {
				idpCodes.add(idp.getCode());
			}
			// An empty list is cached too, so an SP without IdPs is not queried again.
			spIdpsCache.put(spId, idpCodes);
		}

		return idpCodes;
	}	
	
	/**
	 * Gets a filtered list of {@code IdpsModel} for the {@link SpsModel} identified by {@code spId}
	 * 
	 * @param spId	The ID for the {@code SpsModel}
	 * @param secLev the {@code Securitylevel}
	 * @param mobDev 1 if the request is made from a mobile device
	 * @return a {@code List} of {@code IdpsModel} entities
	 * 
	 */
	@Override
	public List<IdpsModel> getIdps(int spId, int secLev, int mobDev) {
		
		List<IdpsModel> idps = getIdps(spId);
		
		// Applies the same rules as the SQL in Idps.getIdps(int, int, int), so the two must be
		// kept in step.
		List<IdpsModel> result = idps.stream()
				.filter(idp -> idp.getLoa() >= secLev)
				.filter(idp -> !idp.isMobileDevice() || (mobDev == 1))
				.collect(Collectors.toList());

		return result;
	}	
	
	/**
	 * Gets an {@code IdpsModel} entity from the cache, loading and caching it from the delegate when absent.
	 * 
	 * @param idpCode the code of the IdP to find.
	 * @return the {@code IdpsModel} entity
	 */
	@Override
	public IdpsModel getIdp(String idpCode) {
		
		IdpsModel idps = idpsCache.get(idpCode);
		if (null == idps) {
			idps = idpDelegate.getIdp(idpCode);
			// For an unknown code this caches the delegate's empty model, so later lookups skip
			// the database.
			idpsCache.put(idpCode, idps);
		}
		return idps;
	}

	@Override
	public boolean isEnabledForSp(String idpCode, SpsModel sp, int secLev) {
		
		List<IdpsModel> idps = getIdps (sp.getId(), secLev, 1);
		boolean isEnabled = false;
		for (IdpsModel aux: idps){
			if (aux.getCode().equalsIgnoreCase(idpCode)){
				isEnabled = true;
			}
		}
		return isEnabled;
	}

	public void setIdpsCache(Cache<String, IdpsModel> cache) {
		this.idpsCache = cache;
	}

	public void setSpIdpsCache(Cache<Integer, List<String>> cache) {
		this.spIdpsCache = cache;
	}
}
