/*
 * Holds one document attached to an OutrasOperacoes as a JSON string. setObject serializes any
 * object into that string, and the parent's carregaClazzDecode reads it back. The link to the
 * parent is stored as an id, and the cached parent is reloaded through the movement DAO whenever
 * the id no longer matches.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.common.serializer.DaldanorGson;
import daldanor.daos.OutrasOperacoesDao;

public class OutrasOperacoesItem extends Entity<Long> {
	private static final long serialVersionUID = 4723488750181956514L;
	
	private long outrasOperacoesId;
	private transient OutrasOperacoes outrasOperacoes;
	private String documento;
	
	public OutrasOperacoes getOutrasOperacoes() {
		// Reloads when no parent is cached, or when the cached parent has no id while
		// outrasOperacoesId is non-zero, or when the two ids differ.
		if (outrasOperacoes == null || (outrasOperacoes.getId() == null ? outrasOperacoesId != 0 : outrasOperacoesId != outrasOperacoes.getId())) {
			setOutrasOperacoes(Dao.getDaoMov(OutrasOperacoesDao.class).find(outrasOperacoesId));
		}
		return outrasOperacoes;
	}
	
	public void setOutrasOperacoes(OutrasOperacoes outrasOperacoes) {
		// A parent that has not been saved yet has no id, so the stored link falls back to 0.
		if (outrasOperacoes != null && outrasOperacoes.getId() != null) {
			outrasOperacoesId = outrasOperacoes.getId();
		} else {
			outrasOperacoesId = 0;
		}
		this.outrasOperacoes = outrasOperacoes;
	}
	
	public void setDocumento(String documento) {
		this.documento = documento;
	}

	public String getDocumento() {
		return documento;
	}
	
	public void setObject(Object object) {
		// A null object leaves any existing document unchanged instead of clearing it.
		if(object != null) {
			documento = DaldanorGson.getGson().toJson(object);
		}
	}
}
