/*
 * Holds a point-of-sale terminal's configuration together with lazily loaded related data: its
 * store, devices, payment methods, history entries and fixed operator. Foreign keys are kept as
 * ids beside cached objects. The getters reload through the DAOs when the cache is empty or its id
 * no longer matches, and the setters keep the id in step with the object. The lists are fetched
 * once by this terminal's id and then cached.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.HistoricoDao;
import daldanor.daos.LojaDao;
import daldanor.daos.PdvDao;
import daldanor.daos.PdvDispositivoDao;
import daldanor.daos.PdvFinalizadoraDao;
import daldanor.daos.UsuarioDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Pdv extends Entity<Integer> {
	private static final long serialVersionUID = -3696622622832152121L;

	/**
	 * Stored as Integer but returned as int by getCodigo, so reading it before a code is set fails
	 * on unboxing.
	 */
	private Integer codigo;
	private int lojaId;
	private transient Loja loja;
	private boolean ativo;
	private String guidDispositivo;
	private PdvTipo tipo;
	private PdvDispositivoTEF pdvDispositivoTEF;
	private PdvDispositivoImpressao dispositivoImpressao;
	private boolean checkidentconsfinvnd;

	private PdvOpcoesFinalizacaoVenda opcoesFinalizacaoVenda;

	private List<PdvFinalizadora> finalizadoras;
	private List<Historico> historicos;
	private List<PdvDispositivo> dispositivos;
	
	private boolean satLocal, nfLocal, mobile, vendaForaEstabelecimento;
	
	private PdvComportamento comportamento;
	private int operadorFixoId;
	private Usuario operadorFixo;
	
	private String descLoja;

	public PdvDispositivoTEF getPdvDispositivoTEF() {
		return pdvDispositivoTEF;
	}

	public void setPdvDispositivoTEF(PdvDispositivoTEF pdvDispositivoTEF) {
		this.pdvDispositivoTEF = pdvDispositivoTEF;
	}

	public PdvDispositivoImpressao getDispositivoImpressao() {
		return dispositivoImpressao;
	}

	public void setDispositivoImpressao(PdvDispositivoImpressao dispositivoImpressao) {
		this.dispositivoImpressao = dispositivoImpressao;
	}

	public boolean isCheckidentconsfinvnd() {
		return checkidentconsfinvnd;
	}

	public void setCheckidentconsfinvnd(boolean checkidentconsfinvnd) {
		this.checkidentconsfinvnd = checkidentconsfinvnd;
	}

	public PdvOpcoesFinalizacaoVenda getOpcoesFinalizacaoVenda() {
		return opcoesFinalizacaoVenda;
	}

	public void setOpcoesFinalizacaoVenda(PdvOpcoesFinalizacaoVenda opcoesFinalizacaoVenda) {
		this.opcoesFinalizacaoVenda = opcoesFinalizacaoVenda;
	}

	public int getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
	}

	public Loja getLoja() {
		// With lojaId 0 and nothing cached this returns null without querying. Otherwise a cached
		// store whose id differs from lojaId is replaced.
		if (loja == null && lojaId != 0) {
			setLoja(Dao.getDao(LojaDao.class).find(lojaId));
		}
		if (loja != null) {
			if (loja.getId() != lojaId) {
				setLoja(Dao.getDao(LojaDao.class).find(lojaId));
			}
		}
		return loja;
	}

	public void setLoja(Loja loja) {
		if (loja != null) {
			lojaId = loja.getId();
		} else {
			lojaId = 0;
		}
		this.loja = loja;
	}

	public boolean isAtivo() {
		return ativo;
	}

	public void setAtivo(boolean ativo) {
		this.ativo = ativo;
	}

	public String getGuidDispositivo() {
		return guidDispositivo;
	}

	public void setGuidDispositivo(String guidDispositivo) {
		this.guidDispositivo = guidDispositivo;
	}

	public void setLojaId(int lojaId) {
		this.lojaId = lojaId;
	}
	
	/**
	 * Each device's reference fields are filled once, right after loading, so callers of this list
	 * always get them populated.
	 */
	public List<PdvDispositivo> getDispositivos() {
		if (dispositivos == null) {
			dispositivos = Dao.getDao(PdvDispositivoDao.class).list("pdvId = " + id);
			for (PdvDispositivo pdvDispositivo : dispositivos) {
				pdvDispositivo.preencheCamposReferencia();
			}
		}
		return dispositivos;
	}
	
	/**
	 * Repeats the getLoja reload and then builds the label. For example, a store with no sigla and
	 * code 3, on a terminal with code 12, gives "Loja3 - 12". A store must be resolvable, since
	 * loja is dereferenced without a null check.
	 */
	public String getLojaCodigo() {
		String sigla = null;
		if (loja == null && lojaId != 0) {
			setLoja(Dao.getDao(LojaDao.class).find(lojaId));
		}
		if (loja != null) {
			if (loja.getId() != lojaId) {
				setLoja(Dao.getDao(LojaDao.class).find(lojaId));
			}
		}
		if(loja.getSigla() != null){
			sigla = loja.getSigla();
		}else{
			sigla = "Loja"+loja.getCodigo();
		}
		return String.valueOf(sigla + " - " + codigo);
	}

	public List<PdvFinalizadora> getFinalizadoras() {
		if (finalizadoras == null) {
			finalizadoras = new ArrayList<>();
			finalizadoras.addAll(Dao.getDao(PdvFinalizadoraDao.class).list("pdvId = " + id));
			// The list is sorted by each payment method's own code, not by the link row order, and
			// this happens only on the first load.
			Collections.sort(finalizadoras, (a, b) -> Integer.compare(a.getFinalizadora().getCodigo(), b.getFinalizadora().getCodigo()));
		}
		return finalizadoras;
	}

	public List<Historico> getHistoricos() {
		if (historicos == null) {
			historicos = new ArrayList<>();
			// The filter is only tipo = 1 and does not include this terminal's id, so each Pdv
			// caches the same set.
			historicos.addAll(Dao.getDao(HistoricoDao.class).list("tipo = 1"));
		}
		return historicos;
	}

	public void setDescLoja(String descLoja) {
		this.descLoja = descLoja;
	}

	public String getDescLoja() {
		// Fetched once from the DAO using lojaId. A later setLojaId does not refresh it unless
		// setDescLoja(null) is called.
		if (descLoja == null) {
			descLoja = Dao.getDao(PdvDao.class).descLoja(lojaId);
		}
		return descLoja;
	}

	public PdvTipo getTipo() {
		return tipo;
	}

	public void setTipo(PdvTipo tipo) {
		this.tipo = tipo;
	}

	public boolean isSatLocal() {
		return satLocal;
	}

	public void setSatLocal(boolean satLocal) {
		this.satLocal = satLocal;
	}

	public boolean isNfLocal() {
		return nfLocal;
	}

	public void setNfLocal(boolean nfLocal) {
		this.nfLocal = nfLocal;
	}

	public boolean isMobile() {
		return mobile;
	}

	public void setMobile(boolean mobile) {
		this.mobile = mobile;
	}

	public boolean isVendaForaEstabelecimento() {
		return vendaForaEstabelecimento;
	}

	public void setVendaForaEstabelecimento(boolean vendaForaEstabelecimento) {
		this.vendaForaEstabelecimento = vendaForaEstabelecimento;
	}

	public PdvComportamento getComportamento() {
		return comportamento;
	}

	public void setComportamento(PdvComportamento comportamento) {
		this.comportamento = comportamento;
	}

	public int getOperadorFixoId() {
		return operadorFixoId;
	}

	public void setOperadorFixoId(int operadorFixoId) {
		this.operadorFixoId = operadorFixoId;
	}

	public Usuario getOperadorFixo() {
		// Reloads when nothing is cached or the id changed. An id of 0 is also passed to find.
		if(operadorFixo == null || operadorFixoId != this.operadorFixo.getId()) {
			setOperadorFixo(Dao.getDao(UsuarioDao.class).find(this.operadorFixoId));
		}
		return operadorFixo;
	}

	public void setOperadorFixo(Usuario operadorFixo) {
		// Null resets the id to 0, matching the other reference setters.
		if(operadorFixo != null) {
			this.operadorFixoId = operadorFixo.getId();
		} else {
			this.operadorFixoId = 0;
		}
		this.operadorFixo = operadorFixo;
	}
}
