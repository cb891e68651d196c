package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.FinalizadoraValorDao;

/**
 * Document value typed or received for a payment (CPF, installments, TEF data and vouchers...).
 */
public class FinalizadoraValorDoc extends Entity<Long> {

	private static final long serialVersionUID = 2291870934061271935L;
	private long finalizadoraValorId;
	private transient FinalizadoraValor finalizadoraValor;
	private FinalizadoraDocTipo docTipo;
	private String valor;

	public void setFinalizadoraValorId(long finalizadoraValorId) {
		this.finalizadoraValorId = finalizadoraValorId;
	}

	public FinalizadoraValor getFinalizadoraValor() {
		if (finalizadoraValor == null || (finalizadoraValor.getId() != null && finalizadoraValor.getId() != finalizadoraValorId)) {
			setFinalizadoraValor(Dao.getDaoMov(FinalizadoraValorDao.class).find(finalizadoraValorId));
		}
		return finalizadoraValor;
	}

	/**
	 * A payment not stored yet leaves the id at 0; it is filled when the payment is inserted.
	 */
	public void setFinalizadoraValor(FinalizadoraValor finalizadoraValor) {
		this.finalizadoraValorId = finalizadoraValor != null && finalizadoraValor.getId() != null ? finalizadoraValor.getId() : 0;
		this.finalizadoraValor = finalizadoraValor;
	}

	public FinalizadoraDocTipo getDocTipo() {
		return docTipo;
	}

	public void setDocTipo(FinalizadoraDocTipo docTipo) {
		this.docTipo = docTipo;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

	/**
	 * True when the payment's finalizadora configures this document type as the one that
	 * identifies the customer.
	 */
	public boolean isIdentificadorCliente() {
		FinalizadoraValor fv = getFinalizadoraValor();
		if (fv == null || fv.getFinalizadora() == null) {
			return false;
		}
		for (FinalizadoraDoc doc : fv.getFinalizadora().getDocumentos()) {
			if (doc.getTipo() == docTipo) {
				return doc.isIdentificadorCliente();
			}
		}
		return false;
	}
}
