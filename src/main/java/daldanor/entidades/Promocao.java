/*
 * Entity for a group promotion: its validity window, the quantity range that triggers it, and a
 * discount given as a percentage, an amount or a unit price. Quantity bands are PromocaoFaixaValor
 * rows keyed by this promotion's id. They are read lazily through getPromocaoFaixaValores and
 * cached in a transient list.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.PromocaoFaixaValorDao;

import java.util.Date;
import java.util.List;

/**
 * Promotion over merchandise groups: buying from the trigger group (grupoGatilho) gives the
 * discount on the discount group (grupoDesconto, 0 for the trigger group itself).
 */
public class Promocao extends Entity<Integer> {
	private static final long serialVersionUID = -1872082665712176084L;

	private int codigo;
	private String descricao;
	private GrupoPromocaoTipo tipo;
	private Date inicio;
	private Date fim;
	private int grupoGatilho;
	private int grupoDesconto;
	/**
	 * Quantities are doubles, so fractional amounts such as 1.5 are representable.
	 */
	private double qtdeMin;
	private double qtdeMax;
	private double qtdeDesconto;
	/**
	 * These are boxed, unlike the quantities, so each discount form can be null rather than 0.
	 */
	private Double percentual;
	private Double valorDesconto;
	private Double valorUnitario;
	private boolean promoPorFaixa;
	private boolean exclusivoClienteCrm;
	private String mensagemNotificacaoPdv;
	/**
	 * Transient cache of the bands. It stays null until getPromocaoFaixaValores first runs.
	 */
	private transient List<PromocaoFaixaValor> promocaoFaixaValores;

	public int getCodigo() {
		return codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public GrupoPromocaoTipo getTipo() {
		return tipo;
	}

	public void setTipo(GrupoPromocaoTipo tipo) {
		this.tipo = tipo;
	}

	public Date getInicio() {
		return inicio;
	}

	public void setInicio(Date inicio) {
		this.inicio = inicio;
	}

	public Date getFim() {
		return fim;
	}

	public void setFim(Date fim) {
		this.fim = fim;
	}

	public double getQtdeMin() {
		return qtdeMin;
	}

	public void setQtdeMin(double qtdeMin) {
		this.qtdeMin = qtdeMin;
	}

	public double getQtdeMax() {
		return qtdeMax;
	}

	public void setQtdeMax(double qtdeMax) {
		this.qtdeMax = qtdeMax;
	}

	public double getQtdeDesconto() {
		return qtdeDesconto;
	}

	public void setQtdeDesconto(double qtdeDesconto) {
		this.qtdeDesconto = qtdeDesconto;
	}

	public Double getPercentual() {
		return percentual;
	}

	public void setPercentual(Double percentual) {
		this.percentual = percentual;
	}

	public Double getValorDesconto() {
		return valorDesconto;
	}

	public void setValorDesconto(Double valorDesconto) {
		this.valorDesconto = valorDesconto;
	}

	public Double getValorUnitario() {
		return valorUnitario;
	}

	public void setValorUnitario(Double valorUnitario) {
		this.valorUnitario = valorUnitario;
	}

	public boolean isPromoPorFaixa() {
		return promoPorFaixa;
	}

	public void setPromoPorFaixa(boolean promoPorFaixa) {
		this.promoPorFaixa = promoPorFaixa;
	}

	public boolean isExclusivoClienteCrm() {
		return exclusivoClienteCrm;
	}

	public void setExclusivoClienteCrm(boolean exclusivoClienteCrm) {
		this.exclusivoClienteCrm = exclusivoClienteCrm;
	}

	public String getMensagemNotificacaoPdv() {
		return mensagemNotificacaoPdv;
	}

	public void setMensagemNotificacaoPdv(String mensagemNotificacaoPdv) {
		this.mensagemNotificacaoPdv = mensagemNotificacaoPdv;
	}

	/**
	 * The accessors carry an Id suffix that the fields lack. The values are plain group ids, not
	 * group objects.
	 */
	public int getGrupoGatilhoId() {
		return grupoGatilho;
	}

	public void setGrupoGatilhoId(int grupoGatilho) {
		this.grupoGatilho = grupoGatilho;
	}

	public int getGrupoDescontoId() {
		return grupoDesconto;
	}

	public void setGrupoDescontoId(int grupoDesconto) {
		this.grupoDesconto = grupoDesconto;
	}

	/**
	 * Loaded once, ordered by qtde.
	 */
	public List<PromocaoFaixaValor> getPromocaoFaixaValores() {
		// Builds the where clause from this entity's id; for example, id 12 gives "promocaoId = 12
		// order by qtde". Call it only on a stored promotion, because a null id puts "null" into
		// the clause.
		if (promocaoFaixaValores == null) {
			promocaoFaixaValores = Dao.getDao(PromocaoFaixaValorDao.class).list("promocaoId = " + id + " order by qtde");
		}
		return promocaoFaixaValores;
	}
}
