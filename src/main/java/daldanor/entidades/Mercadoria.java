/*
 * Holds one merchandise record with an integer id, covering descriptive, fiscal, weighing and
 * packaging attributes plus links to related records. Related objects (unit, associated
 * merchandise, prices, composition, IBPT tax) live in transient fields. They are fetched on first
 * access through Dao.getDao lookups keyed by a stored id or by this.id, then cached on the
 * instance. Id setters clear the cached object and object setters sync the id, so the two stay
 * consistent. Price lookups fall back to table code 1 when a table has no usable price.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.MercadoriaComposicaoDao;
import daldanor.daos.MercadoriaDao;
import daldanor.daos.MercadoriaPrecoDao;
import daldanor.daos.MercadoriaTribIcmsDao;
import daldanor.daos.MercadoriaTribPcDao;
import daldanor.daos.TributoIBPTDao;
import daldanor.daos.UnidadeMedidaDao;

import java.util.List;
import java.util.Objects;

public class Mercadoria extends Entity<Integer> {

	private static final long serialVersionUID = -397964168085527071L;
	private TipoMercadoria tipo;
	private String codigoIntegracao;
	private String codigo;
	private String descricao;
	private String descricaoReduzida;
	private boolean ativo;
	private int unidadeMedidaId;
	/**
	 * Transient, so it is not serialized; after deserialization it is rebuilt from unidadeMedidaId
	 * on the next getUnidadeMedida.
	 */
	private transient UnidadeMedida unidadeMedida;
	private OrigemMercadoria origem;
	private String ncm;
	private String extipi;
	private boolean favorito;
	private String imagem;
	private int mercadoriaAssociadaId;
	private transient Mercadoria mercadoriaAssociada;
	private boolean destinadoConsumidorMaior;
	private double peso;
	private double margemPeso;
	private boolean balanca;
	private boolean fracionada;
	/**
	 * Not transient, unlike the lazily loaded relations, so a cached tax record is serialized with
	 * the object.
	 */
	private MercadoriaTribIcms mercadoriaTribIcms;
	private MercadoriaTribPc mercadoriaTribPc;
	private double maximoItemCupom;
	private MercadoriaMultiplicacaoTipo multiplicacao;
	private double qtdeMaxMultiplicacao;
	/**
	 * Defaults to 1, and setQtdeEmbalagem maps 0 to 1, keeping the value non-zero.
	 */
	private double qtdeEmbalagem = 1;
	private TipoControlePesoSelf controlePesoSelf;
	/**
	 * Exposed through getTaraMinima and setTaraMinima and paired with taraMaxima; the Minima name
	 * exists only in the accessors.
	 */
	private double tara;
	private double taraMaxima;
	private transient List<MercadoriaPreco> precos;
	private transient List<MercadoriaComposicao> composicao;
	private transient TributoIBPT tributoIBPT;
	
	private int secaoCodigo;
	private int grupoCodigo;
	private int subgrupoCodigo;
	/**
	 * Starts true, so a new record counts as valid until set otherwise.
	 */
	private boolean eanGtinValido = true;
	private boolean producao;
	
	public String getCodigo() {
		return codigo;
	}
	
	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}
	
	public String getCodigoIntegracao() {
		return codigoIntegracao;
	}

	public void setCodigoIntegracao(String codigoIntegracao) {
		this.codigoIntegracao = codigoIntegracao;
	}

	public String getDescricao() {
		return descricao;
	}
	
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	
	public String getDescricaoReduzida() {
		return descricaoReduzida;
	}
	
	public void setDescricaoReduzida(String descricaoReduzida) {
		this.descricaoReduzida = descricaoReduzida;
	}

	/**
	 * Loads only when nothing is cached and the id is non-zero. If find returns null,
	 * setUnidadeMedida resets the id to 0, so the lookup is not retried.
	 */
	public UnidadeMedida getUnidadeMedida() {
		if (unidadeMedida == null && unidadeMedidaId != 0) {
			setUnidadeMedida(Dao.getDao(UnidadeMedidaDao.class).find(unidadeMedidaId));
		}
		return unidadeMedida;
	}

	public void setUnidadeMedida(UnidadeMedida unidadeMedida) {
		if (unidadeMedida != null)
			this.unidadeMedidaId = unidadeMedida.getId();
		else
			this.unidadeMedidaId = 0;
		this.unidadeMedida = unidadeMedida;
	}
	
	public boolean isFavorito() {
		return favorito;
	}
	
	public void setFavorito(boolean favorito) {
		this.favorito = favorito;
	}

	public void setAtivo(boolean ativo) {
		this.ativo = ativo;
	}

	public boolean isAtivo() {
		return ativo;
	}
	
	public void setImagem(String imagem) {
		this.imagem = imagem;
	}

	public String getImagem() {
		return imagem;
	}
	
	public String getNcm() {
		return ncm;
	}
	
	public void setNcm(String ncm) {
		this.ncm = ncm;
	}
	
	public OrigemMercadoria getOrigem() {
		return origem;
	}
	
	public void setOrigem(OrigemMercadoria origem) {
		this.origem = origem;
	}
	
	public String getExtipi() {
		return extipi;
	}
	
	public void setExtipi(String extipi) {
		this.extipi = extipi;
	}
	
	public TipoMercadoria getTipo() {
		return tipo;
	}
	
	public void setTipo(TipoMercadoria tipo) {
		this.tipo = tipo;
	}


	/**
	 * Clearing the cached object makes the next getMercadoriaAssociada load the new id.
	 */
	public void setMercadoriaAssociadaId(int mercadoriaAssociadaId) {
		this.mercadoriaAssociadaId = mercadoriaAssociadaId;
		this.mercadoriaAssociada = null;
	}

	public int getMercadoriaAssociadaId() {
		return mercadoriaAssociadaId;
	}
	
	/**
	 * Only positive ids are looked up; 0 or a negative id yields null without a query.
	 */
	public Mercadoria getMercadoriaAssociada() {
		if (mercadoriaAssociada == null && mercadoriaAssociadaId > 0) {
			setMercadoriaAssociada(Dao.getDao(MercadoriaDao.class).find(mercadoriaAssociadaId));
		}
		return mercadoriaAssociada;
	}
	
	public void setMercadoriaAssociada(Mercadoria mercadoriaAssociada) {
		if (mercadoriaAssociada != null)
			this.mercadoriaAssociadaId = mercadoriaAssociada.getId();
		else
			this.mercadoriaAssociadaId = 0;
		this.mercadoriaAssociada = mercadoriaAssociada;
	}
	
	/**
	 * Loaded once with a filter built from this.id. An empty list is still non-null and stays
	 * cached, so setPrecos(null) is the way to force a reload.
	 */
	public List<MercadoriaPreco> getPrecos() {
		if (this.precos == null) {
			this.precos = Dao.getDao(MercadoriaPrecoDao.class).list("mercadoriaId = " + this.id);
		}
		return this.precos;
	}
	
	public void setPrecos(List<MercadoriaPreco> precos) {
		this.precos = precos;
	}
	
	public boolean isDestinadoConsumidorMaior() {
		return destinadoConsumidorMaior;
	}
	
	public void setDestinadoConsumidorMaior(boolean destinadoConsumidorMaior) {
		this.destinadoConsumidorMaior = destinadoConsumidorMaior;
	}
	
	/**
	 * Matches on the price table's codigo, not its id; the first match wins and null means none.
	 */
	public MercadoriaPreco getMercadoriaPreco(int tabela) {
		for (MercadoriaPreco pp : getPrecos()) {
			if (pp.getTabelaPreco().getCodigo() == tabela)
				return pp;
		}
		return null;
	}
	
	public void setUnidadeMedidaId(int unidadeMedidaId) {
		this.unidadeMedidaId = unidadeMedidaId;
		this.unidadeMedida = null;
	}
	
	public int getUnidadeMedidaId() {
		return unidadeMedidaId;
	}

	/**
	 * Falls back to table code 1 when the requested table is absent or its sale price is 0.
	 * Example: tabela 3 with precoVenda 0 returns table 1's precoAtual, and if table 1 is also
	 * absent the result is 0.
	 */
	public double getPrecoAtual(int tabela) {
		MercadoriaPreco pp = getMercadoriaPreco(tabela);
		if (pp == null || pp.getPrecoVenda() == 0) {
			pp = getMercadoriaPreco(1);
		}
		if (pp != null)
			return pp.getPrecoAtual();
		return 0;
	}
	
	/**
	 * Matches by table id and prefers the offer price over the sale price. A matching entry with
	 * both prices at 0 is skipped and the loop continues; when nothing qualifies the result is
	 * getPrecoAtual(1). Example: offer 4.50 and sale 5.00 returns 4.50.
	 */
	public double getPrecoPorTabelaId(int tabelaId) {
		for (MercadoriaPreco pp : getPrecos()) {
			if (pp.getTabelaPreco().getId() == tabelaId) {
				if (pp.getPrecoOferta() > 0)
					return pp.getPrecoOferta();
				if (pp.getPrecoVenda() > 0)
					return pp.getPrecoVenda();
			}
		}
		return getPrecoAtual(1);
	}

	/**
	 * Runs a query on every call with no caching, filtered by both the fiscal group and this
	 * merchandise; grupoFiscal must be non-null because its getId is called.
	 */
	public MercadoriaTribPc getTribFederal(GrupoFiscal grupoFiscal) {
		return Dao.getDao(MercadoriaTribPcDao.class).firstResult("grupoFiscalId = " + grupoFiscal.getId() + " and mercadoriaId = " + this.id);
	}
	
	/**
	 * Same query shape as getTribFederal, run against the ICMS DAO and likewise uncached.
	 */
	public MercadoriaTribIcms getTribEstadual(GrupoFiscal grupoFiscal) {
		return Dao.getDao(MercadoriaTribIcmsDao.class).firstResult("grupoFiscalId = " + grupoFiscal.getId() + " and mercadoriaId = " + this.id);
	}
	
	public double getPeso() {
		return peso;
	}
	
	public void setPeso(double peso) {
		this.peso = peso;
	}
	
	public double getMargemPeso() {
		return margemPeso;
	}
	
	public void setMargemPeso(double margemPeso) {
		this.margemPeso = margemPeso;
	}
	
	public boolean isBalanca() {
		return balanca;
	}
	
	public void setBalanca(boolean balanca) {
		this.balanca = balanca;
	}
	
	public boolean isFracionada() {
		return fracionada;
	}
	
	public void setFracionada(boolean fracionada) {
		this.fracionada = fracionada;
	}

	/**
	 * Reloads when nothing is cached or the cached record points to a different merchandise id,
	 * e.g. after this instance's id changed. A miss is replaced by a new empty record, so the
	 * getter does not return null.
	 */
	public MercadoriaTribIcms getMercadoriaTribIcms() {
		if (mercadoriaTribIcms == null || !Objects.equals(mercadoriaTribIcms.getMercadoria().getId(), id)) {
			mercadoriaTribIcms = Dao.getDao(MercadoriaTribIcmsDao.class).firstResult("mercadoriaId = " + this.id);
			if (mercadoriaTribIcms == null)
				mercadoriaTribIcms = new MercadoriaTribIcms();
		}
		return mercadoriaTribIcms;
	}

	public void setMercadoriaTribIcms(MercadoriaTribIcms mercadoriaTribIcms) {
		this.mercadoriaTribIcms = mercadoriaTribIcms;
	}
	
	/**
	 * Same reload and empty-record rule as getMercadoriaTribIcms, applied to MercadoriaTribPc.
	 */
	public MercadoriaTribPc getMercadoriaTribPc() {
		if (mercadoriaTribPc == null || !Objects.equals(mercadoriaTribPc.getMercadoria().getId(), id)) {
			mercadoriaTribPc = Dao.getDao(MercadoriaTribPcDao.class).firstResult("mercadoriaId = " + this.id);
			if (mercadoriaTribPc == null)
				mercadoriaTribPc = new MercadoriaTribPc();
		}
		return mercadoriaTribPc;
	}

	public void setMercadoriaTribPc(MercadoriaTribPc mercadoriaTribPc) {
		this.mercadoriaTribPc = mercadoriaTribPc;
	}
	
	public double getMaximoItemCupom() {
		return maximoItemCupom;
	}

	public void setMaximoItemCupom(double maximoItemCupom) {
		this.maximoItemCupom = maximoItemCupom;
	}

	public MercadoriaMultiplicacaoTipo getMultiplicacao() {
		return multiplicacao;
	}

	public void setMultiplicacao(MercadoriaMultiplicacaoTipo multiplicacao) {
		this.multiplicacao = multiplicacao;
	}

	public double getQtdeMaxMultiplicacao() {
		return qtdeMaxMultiplicacao;
	}

	public void setQtdeMaxMultiplicacao(double qtdeMaxMultiplicacao) {
		this.qtdeMaxMultiplicacao = qtdeMaxMultiplicacao;
	}

	/**
	 * Returns only what carregaMercadoriasComposicoesFilhos has cached, so it is null before that
	 * call.
	 */
	public List<MercadoriaComposicao> getComposicao() {
		return composicao;
	}

	/**
	 * Loads only for COMPOSICAO merchandise and only while the cache is empty. The loja and
	 * tabelaPreco passed to later calls are ignored until limpaComposicao clears the cache, and
	 * other types return whatever is already stored.
	 */
	public List<MercadoriaComposicao> carregaMercadoriasComposicoesFilhos(Loja loja, TabelaPreco tabelaPreco) {
		if (this.composicao == null && this.tipo == TipoMercadoria.COMPOSICAO) {
			this.composicao = Dao.getDao(MercadoriaComposicaoDao.class).getComposicao(this.getId(), loja, tabelaPreco);
		}
		return this.composicao;
	}
	
	public void limpaComposicao() {
		this.composicao = null;
	}
	
	/**
	 * Filters by the store's UF code, ncm and extipi; a null value becomes an empty literal, and
	 * coalesce makes a null extipi column match it. The first non-null result is cached whatever
	 * the loja, so a later call for a store in another UF reuses it, while a null result is
	 * queried again next time.
	 */
	private TributoIBPT getTributoIBPT(Loja loja) {
		if (tributoIBPT == null) {
			String filtro = "uf = " + loja.getUf().getCodigo();
			// aspas simples duplicadas para manter os valores como literais SQL
			filtro += " and  ncm = " + (getNcm() == null ? "''" : "'"+getNcm().replace("'", "''")+"'");
			filtro += " and coalesce(extipi,'') = " + (getExtipi() == null ? "''" : "'"+getExtipi().replace("'", "''")+"'");
			this.tributoIBPT = Dao.getDao(TributoIBPTDao.class).firstResult(filtro);
		}
		return tributoIBPT;
	}
	
	/**
	 * Each of these four tax getters returns 0 when no IBPT row matches the store and merchandise.
	 */
	public double getVrTribAproxNacionalFederal(Loja loja) {
		TributoIBPT tributo = getTributoIBPT(loja);
		if (tributo != null)
			return tributo.getNacionalFederal();
		return 0d;
	}
	
	public double getVrTribAproxImportadosFederal(Loja loja) {
		TributoIBPT tributo = getTributoIBPT(loja);
		if (tributo != null)
			return tributo.getImportadosFederal();
		return 0d;
	}
	
	public double getVrTribAproxEstadual(Loja loja) {
		TributoIBPT tributo = getTributoIBPT(loja);
		if (tributo != null)
			return tributo.getEstadual();
		return 0d;
	}
	
	public double getVrTribAproxMunicipal(Loja loja) {
		TributoIBPT tributo = getTributoIBPT(loja);
		if (tributo != null)
			return tributo.getMunicipal();
		return 0d;
	}

	public double getQtdeEmbalagem() {
		return qtdeEmbalagem;
	}

	/**
	 * Example: setQtdeEmbalagem(0) stores 1 and setQtdeEmbalagem(12) stores 12; negative values
	 * pass through unchanged.
	 */
	public void setQtdeEmbalagem(double qtdeEmbalagem) {
		if (qtdeEmbalagem == 0)
			qtdeEmbalagem = 1;
		this.qtdeEmbalagem = qtdeEmbalagem;
	}

	public TipoControlePesoSelf getControlePesoSelf() {
		return controlePesoSelf;
	}

	public void setControlePesoSelf(TipoControlePesoSelf controlePesoSelf) {
		this.controlePesoSelf = controlePesoSelf;
	}
	
	public double getTaraMinima() {
		return tara;
	}

	public void setTaraMinima(double tara) {
		this.tara = tara;
	}

	public double getTaraMaxima() {
		return taraMaxima;
	}

	public void setTaraMaxima(double taraMaxima) {
		this.taraMaxima = taraMaxima;
	}

	public int getSecaoCodigo() {
		return secaoCodigo;
	}

	public void setSecaoCodigo(int secaoCodigo) {
		this.secaoCodigo = secaoCodigo;
	}

	public int getGrupoCodigo() {
		return grupoCodigo;
	}

	public void setGrupoCodigo(int grupoCodigo) {
		this.grupoCodigo = grupoCodigo;
	}

	public int getSubgrupoCodigo() {
		return subgrupoCodigo;
	}

	public void setSubgrupoCodigo(int subgrupoCodigo) {
		this.subgrupoCodigo = subgrupoCodigo;
	}

	public boolean isEanGtinValido() {
		return eanGtinValido;
	}

	public void setEanGtinValido(boolean eanGtinValido) {
		this.eanGtinValido = eanGtinValido;
	}

	public boolean isProducao() {
		return producao;
	}

	public void setProducao(boolean producao) {
		this.producao = producao;
	}
	
}
