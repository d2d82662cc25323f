/*
 * Read-through cache in front of Sps.getSp, keyed by SpsKey. setSpsCache must be called before
 * getSp, or the cache field is still null.
 */
package es.solbedex.db;

import javax.cache.Cache;

public class SpsCachedProxy implements SpsDAO {

	private final Sps delegate;
	private Cache<SpsKey, SpsModel> spsCache;
	
	public SpsCachedProxy(Sps delegate) {
		this.delegate = delegate;
	}
	
	@Override
	public SpsModel getSp(String nif, String dir3) {
		// The key compares strings exactly, so "A1" and "a1" are cached separately even though the
		// query treats them alike.
		SpsModel sp = spsCache.get(new SpsKey(nif, dir3));
		if (sp == null) {
			sp = delegate.getSp(nif, dir3);
			// La caché no admite valores nulos
			if (sp != null) {
				spsCache.put(new SpsKey(nif, dir3), sp);
			}
		}
		return sp;
	}

	public void setSpsCache(Cache<SpsKey, SpsModel> spsCache) {
		this.spsCache = spsCache;
	}

}
