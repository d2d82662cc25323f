/*
 * Pairs two integer ids, idSp and idAp, with getters and setters; CamposTabla names their column
 * labels, SP_ID and AP_ID.
 */
package es.solbedex.db;

public class SpApModel {
	private int idSp;
	private int idAp;


	public enum CamposTabla{
		SP_ID, AP_ID
	}

	public SpApModel(int id_sp, int id_Ap) {

		this.idSp = id_sp;
		this.idAp = id_Ap;
	}


	public int getId_sp() {
		return idSp;
	}

	public int getId_Ap() {
		return idAp;
	}

	public void setId_sp(int id_sp) {
		this.idSp = id_sp;
	}

	public void setId_Ap(int id_Ap) {
		this.idAp = id_Ap;
	}
}
