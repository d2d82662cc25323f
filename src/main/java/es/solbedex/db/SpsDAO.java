/*
 * Looks up one SP model by its NIF and DIR3 pair.
 */
package es.solbedex.db;

public interface SpsDAO {

	SpsModel getSp(String nif, String dir3);
}
