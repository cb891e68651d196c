/*
 * Describes one document field tied to a Finalizadora: its tipo, size, limits, default value and
 * whether it is required. It links back to its Finalizadora by id plus a transient cache that is
 * loaded on demand. getDispositivosEntrada lazily loads the FinalizadoraDocDisp rows that point to
 * it, and getDispositivos maps those rows to their DispositivoEntrada values. getListaOpcoes turns
 * the opcoes text into key/value pairs.
 */
package daldanor.entidades;

import daldanor.common.exceptions.UserException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.common.tuples.Tuple2;
import daldanor.daos.FinalizadoraDao;
import daldanor.daos.FinalizadoraDocDispDao;

import java.util.ArrayList;
import java.util.List;

public class FinalizadoraDoc extends Entity<Integer> {
	private static final long serialVersionUID = 6648517504569355862L;

	private int finalizadoraId;
	/**
	 * Transient cache for finalizadoraId; it is null after deserialization until getFinalizadora
	 * reloads it.
	 */
	private transient Finalizadora finalizadora;
	private FinalizadoraDocTipo tipo;
	private String descricao;
	private boolean identificadorCliente;
	private int tamanho;
	private boolean obrigatorio;
	/**
	 * The minimum, maximum and default values are kept as text, whatever type the field has.
	 */
	private String valorMinimo;
	private String valorMaximo;
	private String valorPadrao;
	private boolean imprimeCupom;
	private String nomeCampoIntegracao;
	private List<FinalizadoraDocDisp> dispositivosEntrada;
	/**
	 * Comma-separated "key:value" pairs that are parsed by getListaOpcoes.
	 */
	private String opcoes;
	
	public Finalizadora getFinalizadora() {
		// An id of 0 means there is no link, so no lookup is made and null is returned.
		if (finalizadora == null && finalizadoraId != 0) {
			setFinalizadora(Dao.getDao(FinalizadoraDao.class).find(finalizadoraId));
		}
		// Covers an id changed through setFinalizadoraId after the cache was filled; the matching
		// record is loaded again.
		if (finalizadora != null && finalizadoraId != finalizadora.getId()) {
			setFinalizadora(Dao.getDao(FinalizadoraDao.class).find(finalizadoraId));			
		}
		return finalizadora;
	}
	
	public void setFinalizadora(Finalizadora finalizadora) {
		if (finalizadora != null) {
			this.finalizadoraId = finalizadora.getId();
		} else {
			this.finalizadoraId = 0;
		}
		this.finalizadora = finalizadora;
	}
	
	public FinalizadoraDocTipo getTipo() {
		return tipo;
	}
	
	public void setTipo(FinalizadoraDocTipo tipo) {
		this.tipo = tipo;
	}
	
	public String getDescricao() {
		return descricao;
	}
	
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	
	public boolean isIdentificadorCliente() {
		return identificadorCliente;
	}
	
	public void setIdentificadorCliente(boolean identificadorCliente) {
		this.identificadorCliente = identificadorCliente;
	}

	public int getTamanho() {
		return tamanho;
	}

	public void setTamanho(int tamanho) {
		this.tamanho = tamanho;
	}

	public boolean isObrigatorio() {
		return obrigatorio;
	}
	
	public void setObrigatorio(boolean obrigatorio) {
		this.obrigatorio = obrigatorio;
	}
	
	public String getValorMinimo() {
		return valorMinimo;
	}
	
	public void setValorMinimo(String valorMinimo) {
		this.valorMinimo = valorMinimo;
	}
	
	public String getValorMaximo() {
		return valorMaximo;
	}
	
	public void setValorMaximo(String valorMaximo) {
		this.valorMaximo = valorMaximo;
	}
	
	public String getValorPadrao() {
		return valorPadrao;
	}
	
	public void setValorPadrao(String valorPadrao) {
		this.valorPadrao = valorPadrao;
	}
	
	public boolean isImprimeCupom() {
		return imprimeCupom;
	}
	
	public void setImprimeCupom(boolean imprimeCupom) {
		this.imprimeCupom = imprimeCupom;
	}
	
	public List<FinalizadoraDocDisp> getDispositivosEntrada() {
		if (dispositivosEntrada == null) {
			dispositivosEntrada = new ArrayList<>();			
			// Selects the rows whose finalizadoraDocId equals this entity's id. The list is then
			// cached, so later rows are not seen on this object.
			dispositivosEntrada.addAll(Dao.getDao(FinalizadoraDocDispDao.class).list("finalizadoraDocId = " + id));
		}
		return dispositivosEntrada;
	}
	
	public List<DispositivoEntrada> getDispositivos() {
		// Does not trigger loading: it returns null until getDispositivosEntrada has run or the
		// list is otherwise filled. Callers needing data should call getDispositivosEntrada first.
		if (dispositivosEntrada == null) {
			return null;
		}
		List<DispositivoEntrada> ret = new ArrayList<>(dispositivosEntrada.size());
		for (FinalizadoraDocDisp d : dispositivosEntrada) {
			ret.add(d.getDispositivo());
		}
		return ret;
	}

	public void setFinalizadoraId(int finalizadoraId) {
		this.finalizadoraId = finalizadoraId;
	}

	public String getNomeCampoIntegracao() {
		return nomeCampoIntegracao;
	}

	public void setNomeCampoIntegracao(String nomeCampoIntegracao) {
		this.nomeCampoIntegracao = nomeCampoIntegracao;
	}

	public String getOpcoes() {
		return this.opcoes;
	}
	
	public List<Tuple2<String, String>> getListaOpcoes() {
		try {
			List<Tuple2<String, String>> ret = new ArrayList<>();
			// Requires opcoes to be non-null. For example, "A:x,B:y" gives the pairs (A, x) and
			// (B, y), and any text after a second ':' in a pair is ignored.
			for (String valor: this.opcoes.split(",")) {
				String[] campos = valor.split(":");
				
				Tuple2<String, String> retorno = new Tuple2<>();
				retorno.a = campos[0];
				// A pair without a value, such as "A" or "A:", leaves only one element after the
				// split, so this index throws.
				retorno.b = campos[1];
				
				ret.add(retorno);
			}
			
			return ret;
		} catch (IndexOutOfBoundsException e) {
			DaldanorLogger.error(e);
			throw new UserException("Falha no processo, houve um erro interno.");
		}
	}

	public void setOpcoes(String opcoes) {
		this.opcoes = opcoes;
	}
}
