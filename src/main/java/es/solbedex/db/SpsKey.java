/*
 * Immutable key pairing nif and dir3 for the SP cache. equals and hashCode compare both strings
 * exactly and accept nulls through Objects, so equal pairs map to one entry.
 */
package es.solbedex.db;

import java.util.Objects;

public class SpsKey {

	private final String nif;
	private final String dir3;
	
	public SpsKey(String nif, String dir3) {
		this.nif = nif;
		this.dir3 = dir3;
	}

	public String getNif() {
		return nif;
	}

	public String getDir3() {
		return dir3;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		SpsKey spsKey = (SpsKey) o;
		return Objects.equals(nif, spsKey.nif) && Objects.equals(dir3, spsKey.dir3);
	}

	@Override
	public int hashCode() {
		return Objects.hash(nif, dir3);
	}
}
