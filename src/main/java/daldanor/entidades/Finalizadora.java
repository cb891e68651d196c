/*
 * Holds the settings of one Finalizadora as an entity with an Integer id: its tipo, TEF kind,
 * troco and sangria limits, printing flags and the price tables it is barred from. The linked
 * Finalizadora for troco, the Bandeira and the ConfigServico are each kept as an id field plus a
 * transient cached object. Each getter loads the object through Dao.getDao(...).find when the
 * cache is empty or holds a different id. Each object setter copies the object's id, or a null or
 * 0 id when given null, so that id and cache stay matched. The documentos list and the
 * tabelasPreco list are built on first access and then reused. A few getters derive values instead
 * of returning a field: getTipoTEFChar, getViasComprovante, getCodigoErp and getTipoDescricao.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.common.utils.Utils;
import daldanor.daos.BandeiraDao;
import daldanor.daos.ConfigServicoDao;
import daldanor.daos.FinalizadoraDao;
import daldanor.daos.FinalizadoraDocDao;
import daldanor.entidades.servicos.ConfigServico;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class Finalizadora extends Entity<Integer> {
	private static final long serialVersionUID = 1463757451445778498L;

	private int codigo;
	private int codigoIntegracao;
	private FinalizadoraTipo tipo;
	private String descricao;
	private TipoTEF tipoTEF;
	private double valorMinimo;
	/**
	 * Nullable id of the Finalizadora used for troco; null means none is set. It is what gets
	 * persisted, while finalizadoraTroco is only a cache of the loaded object.
	 */
	private Integer finalizadoraTrocoId;
	/**
	 * Transient, so Java serialization skips it; after deserialization it is null and
	 * getFinalizadoraTroco rebuilds it from finalizadoraTrocoId.
	 */
	private transient Finalizadora finalizadoraTroco;
	private boolean solicitaLiberacaoTroco;
	private double valorMaximoTrocoSemLiberacao;
	private boolean bloqueiaEmCupomDesconto;
	private boolean liberadaEmOperacoesVenda;
	private boolean liberadaEmOperacoesRec;
	/**
	 * Comma-separated list of price table ids in text form; it is the source that getTabelasPreco
	 * parses.
	 */
	private String proibeParaTabelasPrecos;
	/**
	 * Parsed cache of proibeParaTabelasPrecos, built once by getTabelasPreco or assigned through
	 * setTabelasPreco.
	 */
	private List<Integer> tabelasPreco;
	private double descontoPermitidoSemLiberacao;
	private FinalizadoraModoSangria modoSangria;
	private double valorAvisoSangria;
	private double valorBloqueioSangria;
	private boolean sangriaDetalhada;
	private Double porcentagemLimiteSangria;
	private boolean reutilizaIdentInicioCupom;
	private ModuloAutorizador moduloAutorizador;
	private boolean utilizaCodCliAutorizador;
	private boolean utilizaSenhaCliAutorizador;
	private boolean liberaClienteBloqueado;
	private boolean imprimeNome;
	private boolean imprimeSaldo;
	private boolean imprimeEndereco;
	private boolean abreGaveta;
	private boolean imprimeCheque;
	private Solicita solicitaLeituraCMC7;
	private boolean permiteTroca;
	private String textoAdicional;
	private int viasComprovante;
	/**
	 * Filled lazily by getDocumentos and reused on every later call.
	 */
	private List<FinalizadoraDoc> documentos;
	private boolean utilizaTEF;
	private boolean sugereValor;
	private FinalizadoraComprovante finalizadoraComprovante;
	private boolean exibeSaldoEmTela;
	private boolean desconsideraDadosCrm;
	private boolean exibeQrCodeTela;
	private FinalizadoraTipoDesconto tipoDesconto;
	private String tipoDescontoValue;
	/**
	 * 0 when no Bandeira is set, as setBandeira(null) writes it.
	 */
	private int bandeiraId;
	private transient Bandeira bandeira;
	private int configServicoId;
	private transient ConfigServico configServico;
	/**
	 * Transient and with no persisted counterpart, so it falls back to false after
	 * deserialization.
	 */
	private transient boolean cashback;
	
	public int getCodigo() {
		return codigo;
	}
	
	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}
	
	public int getCodigoIntegracao() {
		return codigoIntegracao;
	}

	public void setCodigoIntegracao(int codigoIntegracao) {
		this.codigoIntegracao = codigoIntegracao;
	}

	public FinalizadoraTipo getTipo() {
		return tipo;
	}
	
	public void setTipo(FinalizadoraTipo tipo) {
		this.tipo = tipo;
	}
	
	public String getDescricao() {
		return descricao;
	}
	
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	
	public TipoTEF getTipoTEF() {
		return tipoTEF;
	}
	
	public boolean isExibeQrCodeTela() {
		return exibeQrCodeTela;
	}

	public void setExibeQrCodeTela(boolean exibeQrCodeTela) {
		this.exibeQrCodeTela = exibeQrCodeTela;
	}

	/**
	 * Collapses the debit TEF kinds to "D" and the credit kinds to "C". A null tipoTEF, or any
	 * other kind, gives null, so callers must handle null.
	 */
	public String getTipoTEFChar() {
		if (tipoTEF == null) {
			return null;
		}
		
		switch (tipoTEF) {
		case DEBITO_VISTA:
		case DEBITO_PRE:
		case DEBITO_CDC:
		case DEBITO_PARCELADO:
			return "D";
			
		case CREDITO_VISTA:
		case CREDITO_PARCELADO_ADM:
		case CREDITO_PARCELADO_LOJA:
			return "C";

		default:
			return null;
		}
	}
	
	public void setTipoTEF(TipoTEF tipoTEF) {
		this.tipoTEF = tipoTEF;
	}
	
	public double getValorMinimo() {
		return valorMinimo;
	}
	
	public void setValorMinimo(double valorMinimo) {
		this.valorMinimo = valorMinimo;
	}
	
	/**
	 * @return a finalizadora usada para devolver o troco. Pode ser null.
	 */
	public Finalizadora getFinalizadoraTroco() {
		// Reloads when nothing is cached or when finalizadoraTrocoId was changed through
		// setFinalizadoraTrocoId after the cache was filled. The call to setFinalizadoraTroco then
		// realigns the id with whatever find returned.
		if (finalizadoraTroco == null || !Objects.equals(finalizadoraTrocoId, finalizadoraTroco.getId())) {
			setFinalizadoraTroco(Dao.getDao(FinalizadoraDao.class).find(finalizadoraTrocoId));
		}
		return finalizadoraTroco;
	}
	
	/**
	 * Writes the id from the object so the comparison in getFinalizadoraTroco matches and no
	 * reload happens on the next read.
	 */
	public void setFinalizadoraTroco(Finalizadora finalizadoraTroco) {
		if (finalizadoraTroco != null) {
			this.finalizadoraTrocoId = finalizadoraTroco.getId();
		}
		else {
			this.finalizadoraTrocoId = null;
		}
		this.finalizadoraTroco = finalizadoraTroco;
	}
	
	/**
	 * Changes only the id. The stale cached object is replaced on the next getFinalizadoraTroco,
	 * because its id no longer matches.
	 */
	public void setFinalizadoraTrocoId(Integer finalizadoraTrocoId) {
		this.finalizadoraTrocoId = finalizadoraTrocoId;
	}

	public boolean isSolicitaLiberacaoTroco() {
		return solicitaLiberacaoTroco;
	}
	
	public void setSolicitaLiberacaoTroco(boolean solicitaLiberacaoTroco) {
		this.solicitaLiberacaoTroco = solicitaLiberacaoTroco;
	}
	
	public double getValorMaximoTrocoSemLiberacao() {
		return valorMaximoTrocoSemLiberacao;
	}
	
	public void setValorMaximoTrocoSemLiberacao(double valorMaximoTrocoSemLiberacao) {
		this.valorMaximoTrocoSemLiberacao = valorMaximoTrocoSemLiberacao;
	}
	
	public boolean isBloqueiaEmCupomDesconto() {
		return bloqueiaEmCupomDesconto;
	}
	
	public void setBloqueiaEmCupomDesconto(boolean bloqueiaEmCupomDesconto) {
		this.bloqueiaEmCupomDesconto = bloqueiaEmCupomDesconto;
	}
	
	public boolean isLiberadaEmOperacoesVenda() {
		return liberadaEmOperacoesVenda;
	}
	
	public void setLiberadaEmOperacoesVenda(boolean liberadaEmOperacoesVenda) {
		this.liberadaEmOperacoesVenda = liberadaEmOperacoesVenda;
	}
	
	public boolean isLiberadaEmOperacoesRec() {
		return liberadaEmOperacoesRec;
	}
	
	public void setLiberadaEmOperacoesRec(boolean liberadaEmOperacoesRec) {
		this.liberadaEmOperacoesRec = liberadaEmOperacoesRec;
	}
	
	public String getProibeParaTabelasPrecos() {
		return proibeParaTabelasPrecos;
	}
	
	public void setProibeParaTabelasPrecos(String proibeParaTabelasPrecos) {
		this.proibeParaTabelasPrecos = proibeParaTabelasPrecos;
	}
	
	public List<Integer> getTabelasPreco() {
		// Parses only once. Changing proibeParaTabelasPrecos later does not rebuild the list
		// unless tabelasPreco is first set to null. While both fields are null, the method returns
		// null.
		if (tabelasPreco == null && proibeParaTabelasPrecos != null) {
			tabelasPreco = new ArrayList<>();
			// A blank string yields an empty list, not null.
			if (!proibeParaTabelasPrecos.trim().isEmpty()) { // evita erro de conversão quando o valor for vazio
				// Only the whole string is trimmed. For example, "3,7" gives [3, 7], but in "3, 7"
				// the part " 7" makes Integer.parseInt throw NumberFormatException.
				List<String> ids = Arrays.asList(proibeParaTabelasPrecos.trim().split(","));
				for (String id : ids) {
					tabelasPreco.add(Integer.parseInt(id));
				}
			}
		}
		return tabelasPreco;
	}
	
	public void setTabelasPreco(List<Integer> tabelasPreco) {
		this.tabelasPreco = tabelasPreco;
	}
	
	public double getDescontoPermitidoSemLiberacao() {
		return descontoPermitidoSemLiberacao;
	}
	
	public void setDescontoPermitidoSemLiberacao(double descontoPermitidoSemLiberacao) {
		this.descontoPermitidoSemLiberacao = descontoPermitidoSemLiberacao;
	}
	
	public FinalizadoraModoSangria getModoSangria() {
		return modoSangria;
	}
	
	public void setModoSangria(FinalizadoraModoSangria modoSangria) {
		this.modoSangria = modoSangria;
	}
	
	public double getValorAvisoSangria() {
		return valorAvisoSangria;
	}
	
	public void setValorAvisoSangria(double valorAvisoSangria) {
		this.valorAvisoSangria = valorAvisoSangria;
	}
	
	public double getValorBloqueioSangria() {
		return valorBloqueioSangria;
	}
	
	public void setValorBloqueioSangria(double valorBloqueioSangria) {
		this.valorBloqueioSangria = valorBloqueioSangria;
	}
	
	public boolean isSangriaDetalhada() {
		return sangriaDetalhada;
	}
	
	public void setSangriaDetalhada(boolean sangriaDetalhada) {
		this.sangriaDetalhada = sangriaDetalhada;
	}
	
	public boolean isReutilizaIdentInicioCupom() {
		return reutilizaIdentInicioCupom;
	}
	
	public void setReutilizaIdentInicioCupom(boolean reutilizaIdentInicioCupom) {
		this.reutilizaIdentInicioCupom = reutilizaIdentInicioCupom;
	}
	
	public ModuloAutorizador getModuloAutorizador() {
		return moduloAutorizador;
	}
	
	public void setModuloAutorizador(ModuloAutorizador moduloAutorizador) {
		this.moduloAutorizador = moduloAutorizador;
	}
	
	public boolean isUtilizaCodCliAutorizador() {
		return utilizaCodCliAutorizador;
	}
	
	public void setUtilizaCodCliAutorizador(boolean utilizaCodCliAutorizador) {
		this.utilizaCodCliAutorizador = utilizaCodCliAutorizador;
	}
	
	public boolean isUtilizaSenhaCliAutorizador() {
		return utilizaSenhaCliAutorizador;
	}
	
	public void setUtilizaSenhaCliAutorizador(boolean utilizaSenhaCliAutorizador) {
		this.utilizaSenhaCliAutorizador = utilizaSenhaCliAutorizador;
	}
	
	public boolean isLiberaClienteBloqueado() {
		return liberaClienteBloqueado;
	}
	
	public void setLiberaClienteBloqueado(boolean liberaClienteBloqueado) {
		this.liberaClienteBloqueado = liberaClienteBloqueado;
	}
	
	public boolean isImprimeNome() {
		return imprimeNome;
	}
	
	public void setImprimeNome(boolean imprimeNome) {
		this.imprimeNome = imprimeNome;
	}
	
	public boolean isImprimeSaldo() {
		return imprimeSaldo;
	}
	
	public void setImprimeSaldo(boolean imprimeSaldo) {
		this.imprimeSaldo = imprimeSaldo;
	}
	
	public boolean isImprimeEndereco() {
		return imprimeEndereco;
	}
	
	public void setImprimeEndereco(boolean imprimeEndereco) {
		this.imprimeEndereco = imprimeEndereco;
	}
	
	public boolean isAbreGaveta() {
		return abreGaveta;
	}
	
	public void setAbreGaveta(boolean abreGaveta) {
		this.abreGaveta = abreGaveta;
	}
	
	public boolean isImprimeCheque() {
		return imprimeCheque;
	}
	
	public void setImprimeCheque(boolean imprimeCheque) {
		this.imprimeCheque = imprimeCheque;
	}
	
	public Solicita getSolicitaLeituraCMC7() {
		return solicitaLeituraCMC7;
	}
	
	public void setSolicitaLeituraCMC7(Solicita solicitaLeituraCMC7) {
		this.solicitaLeituraCMC7 = solicitaLeituraCMC7;
	}
	
	public boolean isPermiteTroca() {
		return permiteTroca;
	}
	
	public void setPermiteTroca(boolean permiteTroca) {
		this.permiteTroca = permiteTroca;
	}
	
	public String getTextoAdicional() {
		return textoAdicional;
	}
	
	public void setTextoAdicional(String textoAdicional) {
		this.textoAdicional = textoAdicional;
	}
	
	public int getViasComprovante() {
		// An unset value of 0 counts as one copy. For example, 0 gives 1 and 2 gives 2, while
		// negative values are returned unchanged.
		if (this.viasComprovante == 0) {
			return 1;
		}
		return viasComprovante;
	}
	
	public void setViasComprovante(int viasComprovante) {
		this.viasComprovante = viasComprovante;
	}
	
	public List<FinalizadoraDoc> getDocumentos() {
		if (documentos == null) {
			documentos = new ArrayList<>();
			// Filters the FinalizadoraDoc rows by this entity's id, ordered by their own id. The
			// returned list is the cached instance itself, so changes to it persist for this
			// object.
			documentos.addAll(Dao.getDao(FinalizadoraDocDao.class).list("finalizadoraId = " + id + " order by id"));
		}
		return documentos;
	}
	
	public boolean isUtilizaTEF() {
		return utilizaTEF;
	}

	/**
	 * @param utilizaTEF indica se a finalizadora vai usar TEF.
	 */
	public void setUtilizaTEF(boolean utilizaTEF) {
		this.utilizaTEF = utilizaTEF;
	}

	public String getTipoDescricao() {
		// Requires tipo to be set; a null tipo throws NullPointerException here.
		return getTipo().getDescricao();
	}

	public boolean isSugereValor() {
		return sugereValor;
	}

	public void setSugereValor(boolean sugereValor) {
		this.sugereValor = sugereValor;
	}

	public boolean isTipoCheque() {
		// True only for the CHEQUE_VISTA and CHEQUE_PRE tipos.
		return Utils.in(tipo, FinalizadoraTipo.CHEQUE_VISTA, FinalizadoraTipo.CHEQUE_PRE);
	}
	
	public FinalizadoraComprovante getFinalizadoraComprovante() {
		return finalizadoraComprovante;
	}

	public void setFinalizadoraComprovante(FinalizadoraComprovante finalizadoraComprovante) {
		this.finalizadoraComprovante = finalizadoraComprovante;
	}
	
	public boolean isExibeSaldoEmTela() {
		return exibeSaldoEmTela;
	}
	
	public void setExibeSaldoEmTela(boolean exibeSaldoEmTela) {
		this.exibeSaldoEmTela = exibeSaldoEmTela;
	}
	
	public int getCodigoErp() {
		// Prefers the integration code when it is positive. For example, codigoIntegracao 0 with
		// codigo 15 gives 15, and codigoIntegracao 120 gives 120.
		return codigoIntegracao > 0 ? codigoIntegracao : codigo;
	}
	
	public boolean isDesconsideraDadosCrm() {
		return desconsideraDadosCrm;
	}

	public void setDesconsideraDadosCrm(boolean desconsideraDadosCrm) {
		this.desconsideraDadosCrm = desconsideraDadosCrm;
	}

	/**
	 * Depends only on tipo, through FinalizadoraTipo.isTipoTEF; the utilizaTEF flag and tipoTEF
	 * play no part.
	 */
	public boolean isCartao() { return FinalizadoraTipo.isTipoTEF(tipo);};

	public Double getPorcentagemLimiteSangria() {
		return porcentagemLimiteSangria;
	}

	public void setPorcentagemLimiteSangria(Double porcentagemLimiteSangria) {
		this.porcentagemLimiteSangria = porcentagemLimiteSangria;
	}

	public FinalizadoraTipoDesconto getTipoDesconto() {
		return tipoDesconto;
	}

	public void setTipoDesconto(FinalizadoraTipoDesconto tipoDesconto) {
		this.tipoDesconto = tipoDesconto;
	}

	public String getTipoDescontoValue() {
		return tipoDescontoValue;
	}

	public void setTipoDescontoValue(String tipoDescontoValue) {
		this.tipoDescontoValue = tipoDescontoValue;
	}

	public void setBandeiraId(int bandeiraId) {
		this.bandeiraId = bandeiraId;
	}
	
	public Bandeira getBandeira() {
		// The int bandeiraId is compared with the cached Bandeira's id. A mismatch, or an empty
		// cache, triggers a fresh find that also rewrites bandeiraId through setBandeira.
		if (bandeira == null || bandeiraId != bandeira.getId()) {
			setBandeira(Dao.getDao(BandeiraDao.class).find(bandeiraId));
		}
		return bandeira;
	}
	
	/**
	 * Keeps bandeiraId matched with the cached object; null resets the id to 0.
	 */
	public void setBandeira(Bandeira bandeira) {
		if (bandeira != null) {
			this.bandeiraId = bandeira.getId();
		} else {
			this.bandeiraId = 0;			
		}
		this.bandeira = bandeira;
	}

	/**
	 * Sets only configServicoId. The cached ConfigServico is replaced on the next
	 * getConfigServico, once its id differs.
	 */
	public void setConfigServidoId(int configServicoId) {
		this.configServicoId = configServicoId;
	}
	
	public ConfigServico getConfigServico() {
		// Same reload rule as getBandeira: an empty cache or a differing id leads to a find by
		// configServicoId, and setConfigServico stores the result.
		if (configServico == null || configServicoId != configServico.getId()) {
			setConfigServico(Dao.getDao(ConfigServicoDao.class).find(configServicoId));
		}
		return configServico;
	}
	
	public void setConfigServico(ConfigServico configServico) {
		if (configServico != null) {
			this.configServicoId = configServico.getId();
		} else {
			this.configServicoId = 0;			
		}
		this.configServico = configServico;
	}

	public void setCashback(boolean cashback) {
		this.cashback = cashback;
	}

	public boolean isCashback() {
		return cashback;

	}
}
