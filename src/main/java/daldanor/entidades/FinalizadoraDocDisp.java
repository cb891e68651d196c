/*
 * Links a FinalizadoraDoc to one DispositivoEntrada, storing the document as an id plus a
 * transient cached object. getFinalizadoraDoc loads that object on demand, and setFinalizadoraDoc
 * keeps the id matched with it, writing 0 when given null.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.FinalizadoraDocDao;

public class FinalizadoraDocDisp extends Entity<Integer> {
	private static final long serialVersionUID = 1690975210441724821L;

	private int finalizadoraDocId;
	private transient FinalizadoraDoc finalizadoraDoc;
	private DispositivoEntrada dispositivo;

	public FinalizadoraDoc getFinalizadoraDoc() {
		// An id of 0 means there is no link, so nothing is loaded and null is returned.
		if (finalizadoraDoc == null && finalizadoraDocId != 0) {
			setFinalizadoraDoc(Dao.getDao(FinalizadoraDocDao.class).find(finalizadoraDocId));					
		}
		// Reloads when the id was changed through setFinalizadoraDocId after caching.
		if (finalizadoraDoc != null && finalizadoraDocId != finalizadoraDoc.getId()) {
			setFinalizadoraDoc(Dao.getDao(FinalizadoraDocDao.class).find(finalizadoraDocId));			
		}
		return finalizadoraDoc;
	}
	
	public void setFinalizadoraDoc(FinalizadoraDoc finalizadoraDoc) {
		if (finalizadoraDoc != null) {
			this.finalizadoraDocId = finalizadoraDoc.getId();
		} else {
			this.finalizadoraDocId = 0;
		}
		this.finalizadoraDoc = finalizadoraDoc;
	}
	
	public DispositivoEntrada getDispositivo() {
		return dispositivo;
	}
	
	public void setDispositivo(DispositivoEntrada dispositivo) {
		this.dispositivo = dispositivo;
	}

	/**
	 * Changes only the id; the cached FinalizadoraDoc is replaced on the next getFinalizadoraDoc.
	 */
	public void setFinalizadoraDocId(int finalizadoraDocId) {
		this.finalizadoraDocId = finalizadoraDocId;
	}
	
}
