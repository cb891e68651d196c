/*
 * Holds one payment line together with what hangs off it: the owning sale or other operation, the
 * finalizadora used, the amounts, and lazily loaded documents, installments and releases. Related
 * entities are kept as ids with cached objects that the getters reload through the DAOs when the
 * cache is missing or points at another id. Documents are read by type through
 * getFinalizadoraDocValor, on which the string, integer and date readers build.
 * setCredenciadoraTEF reads the TEF network and brand documents and writes the acquirer's CNPJ
 * back through defineDocumento, which reaches the database only once this payment has an id.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.daos.CredenciadoraTEFItemDao;
import daldanor.daos.FinalizadoraDao;
import daldanor.daos.FinalizadoraValorDocDao;
import daldanor.daos.FinalizadoraValorParcelaDao;
import daldanor.daos.LiberacaoDao;
import daldanor.daos.OutrasOperacoesDao;
import daldanor.daos.VendaDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A payment of a sale (vendaId) or of another register operation (outrasOperacoesId). valor is
 * the amount tendered and valorTroco the change given back from it; a change paid through another
 * finalizadora is a payment of its own with a negative valor.
 */
public class FinalizadoraValor extends Entity<Long> {

	private static final long serialVersionUID = 7419470815726346178L;
	/**
	 * 0 means the payment belongs to no sale; getVenda then returns null without a query.
	 */
	private long vendaId;
	private transient Venda venda;
	private long outrasOperacoesId;
	private transient OutrasOperacoes outrasOperacoes;
	private int finalizadoraId;
	private transient Finalizadora finalizadora;
	private int numItem;
	private double valor;
	private double desconto;
	/**
	 * Stored independently of desconto; nothing in this class derives one from the other, and the
	 * same holds for juroPercentual and juro.
	 */
	private double descontoPercentual;
	private double juro;
	private double juroPercentual;
	/**
	 * Part of valor; getValorLiquido does not subtract it.
	 */
	private double valorTroco;
	private double saldo;
	private Date vencimento;
	private boolean cancelado;
	private boolean pago;
	private String viaCancelamento1;
	private String viaCancelamento2;
	private List<FinalizadoraValorDoc> documentos;
	private List<FinalizadoraValorParcela> parcelas;
	private List<Liberacao> liberacoes;

	public void setVendaId(long vendaId) {
		this.vendaId = vendaId;
	}

	public Venda getVenda() {
		if (vendaId == 0) {
			return null;
		}
		// Reloads only when nothing is cached or the cached sale's id differs from vendaId, so an
		// unsaved sale with a null id stays cached. A null lookup leaves vendaId unchanged, so the
		// next call queries again.
		if (venda == null || (venda.getId() != null && venda.getId() != vendaId)) {
			venda = Dao.getDaoMov(VendaDao.class).find(vendaId);
		}
		return venda;
	}

	public void setVenda(Venda venda) {
		// An unsaved sale gives vendaId 0, and getVenda returns null until vendaId is set again.
		this.vendaId = venda != null && venda.getId() != null ? venda.getId() : 0;
		this.venda = venda;
	}

	public void setOutrasOperacoesId(long outrasOperacoesId) {
		this.outrasOperacoesId = outrasOperacoesId;
	}

	public OutrasOperacoes getOutrasOperacoes() {
		if (outrasOperacoesId == 0) {
			return null;
		}
		if (outrasOperacoes == null || (outrasOperacoes.getId() != null && outrasOperacoes.getId() != outrasOperacoesId)) {
			outrasOperacoes = Dao.getDaoMov(OutrasOperacoesDao.class).find(outrasOperacoesId);
		}
		return outrasOperacoes;
	}

	public void setOutrasOperacoes(OutrasOperacoes outrasOperacoes) {
		this.outrasOperacoesId = outrasOperacoes != null && outrasOperacoes.getId() != null ? outrasOperacoes.getId() : 0;
		this.outrasOperacoes = outrasOperacoes;
	}

	/**
	 * The sale when the payment belongs to one, otherwise the other operation.
	 */
	public Finalizacao getFinalizacao() {
		Venda v = getVenda();
		// Both Venda and OutrasOperacoes are returned as Finalizacao; the result is null when both
		// ids are 0.
		return v != null ? v : getOutrasOperacoes();
	}

	public void setFinalizadoraId(int finalizadoraId) {
		this.finalizadoraId = finalizadoraId;
	}

	public Finalizadora getFinalizadora() {
		// Unlike getVenda there is no zero check, so a finalizadoraId of 0 still goes to
		// FinalizadoraDao.find.
		if (finalizadora == null || finalizadora.getId() != finalizadoraId) {
			finalizadora = Dao.getDao(FinalizadoraDao.class).find(finalizadoraId);
		}
		return finalizadora;
	}

	public void setFinalizadora(Finalizadora finalizadora) {
		this.finalizadoraId = finalizadora != null ? finalizadora.getId() : 0;
		this.finalizadora = finalizadora;
	}

	public int getNumItem() {
		return numItem;
	}

	public void setNumItem(int numItem) {
		this.numItem = numItem;
	}

	public double getValor() {
		return valor;
	}

	public void setValor(double valor) {
		this.valor = valor;
	}

	public double getDesconto() {
		return desconto;
	}

	public void setDesconto(double desconto) {
		this.desconto = desconto;
	}

	public double getDescontoPercentual() {
		return descontoPercentual;
	}

	public void setDescontoPercentual(double descontoPercentual) {
		this.descontoPercentual = descontoPercentual;
	}

	public double getJuro() {
		return juro;
	}

	public void setJuro(double juro) {
		this.juro = juro;
	}

	public double getJuroPercentual() {
		return juroPercentual;
	}

	public void setJuroPercentual(double juroPercentual) {
		this.juroPercentual = juroPercentual;
	}

	/**
	 * Amount tendered less the payment's discount plus its interest, change included.
	 */
	public double getValorLiquido() {
		// Example: valor 100, desconto 5 and juro 2.5 give 97.5; valorTroco is not subtracted.
		return MathUtil.round2(valor - desconto + juro);
	}

	public double getValorTroco() {
		return valorTroco;
	}

	public void setValorTroco(double valorTroco) {
		this.valorTroco = valorTroco;
	}

	/**
	 * Balance left to the customer after this payment (convênio).
	 */
	public double getSaldo() {
		return saldo;
	}

	public void setSaldo(double saldo) {
		this.saldo = saldo;
	}

	public Date getVencimento() {
		return vencimento;
	}

	public void setVencimento(Date vencimento) {
		this.vencimento = vencimento;
	}

	public boolean isCancelado() {
		return cancelado;
	}

	public void setCancelado(boolean cancelado) {
		this.cancelado = cancelado;
	}

	/**
	 * For a TEF finalizadora, true once the transaction was approved.
	 */
	public boolean isPago() {
		return pago;
	}

	public void setPago(boolean pago) {
		this.pago = pago;
	}

	/**
	 * A TEF transaction was made for this payment.
	 */
	public boolean isTef() {
		// Requires pago as well, so an unapproved attempt on a TEF finalizadora gives false;
		// isUtilizaTEF comes from the finalizadora, which getFinalizadora may load first.
		return pago && getFinalizadora() != null && getFinalizadora().isUtilizaTEF();
	}

	public List<FinalizadoraValorDoc> getDocumentos() {
		if (documentos == null) {
			// Without an id the payment gets an empty in-memory list, and that list stays cached
			// after the payment is saved, so the rows are not re-read; with an id the rows come in
			// id order.
			documentos = id == null ? new ArrayList<>() : Dao.getDaoMov(FinalizadoraValorDocDao.class).list("finalizadoraValorId = " + id + " order by id");
		}
		return documentos;
	}

	public FinalizadoraValorDoc getFinalizadoraDocValor(FinalizadoraDocTipo tipo) {
		for (FinalizadoraValorDoc doc : getDocumentos()) {
			// The first document of the given type wins, in the order that getDocumentos returns.
			if (doc.getDocTipo() == tipo) {
				return doc;
			}
		}
		return null;
	}

	public String getDocumentoString(FinalizadoraDocTipo tipo) {
		FinalizadoraValorDoc doc = getFinalizadoraDocValor(tipo);
		return doc != null ? doc.getValor() : null;
	}

	/**
	 * Null when the document is missing or not a number.
	 */
	public Integer getDocumentoInteger(FinalizadoraDocTipo tipo) {
		String valorDoc = getDocumentoString(tipo);
		try {
			// Trims before parsing, so " 12 " gives 12, while "12a" or a value beyond the int
			// range gives null.
			return StringUtil.nullOrEmpty(valorDoc) ? null : Integer.valueOf(valorDoc.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public Date getDocumentoDate(FinalizadoraDocTipo tipo) {
		String valorDoc = getDocumentoString(tipo);
		// Null or empty text returns null without calling parseAnyDate.
		return StringUtil.nullOrEmpty(valorDoc) ? null : DateUtils.parseAnyDate(valorDoc.trim());
	}

	/**
	 * The document that identifies the customer, as configured on the finalizadora.
	 */
	public FinalizadoraValorDoc getDocCliente() {
		for (FinalizadoraValorDoc doc : getDocumentos()) {
			if (doc.isIdentificadorCliente()) {
				return doc;
			}
		}
		return null;
	}

	/**
	 * Without the installment rows of a credit plan this is null.
	 */
	public List<FinalizadoraValorParcela> getParcelas() {
		if (parcelas == null && id != null) {
			List<FinalizadoraValorParcela> lista = Dao.getDaoMov(FinalizadoraValorParcelaDao.class).list("finalizadoraValorId = " + id + " order by parcela");
			// An empty result is stored as null, so a payment with no installment rows queries
			// again on every call; with no id the getter returns whatever setParcelas left, which
			// is null by default.
			parcelas = lista.isEmpty() ? null : lista;
		}
		return parcelas;
	}

	public void setParcelas(List<FinalizadoraValorParcela> parcelas) {
		this.parcelas = parcelas;
	}

	public List<Liberacao> getLiberacoes() {
		if (liberacoes == null) {
			// Rows are matched on referenciaId alone; as with documents, a payment without an id
			// caches an empty list.
			liberacoes = id == null ? new ArrayList<>() : Dao.getDaoMov(LiberacaoDao.class).list("referenciaId = " + id + " order by id");
		}
		return liberacoes;
	}

	public Liberacao getLiberacao(Operacao operacao) {
		for (Liberacao lib : getLiberacoes()) {
			// The first release of the given operation type wins, in id order for stored rows.
			if (lib.getTipo() == operacao) {
				return lib;
			}
		}
		return null;
	}

	/**
	 * TEF receipts of the transaction: the customer copy (TEF_VIA1) and the store copy (TEF_VIA2).
	 */
	public List<String> getViasTef() {
		// Missing or empty copies are dropped, so a payment with only TEF_VIA2 yields a
		// one-element list, and one with neither yields an empty list.
		return vias(getDocumentoString(FinalizadoraDocTipo.TEF_VIA1), getDocumentoString(FinalizadoraDocTipo.TEF_VIA2));
	}

	public String getViaTefCliente() {
		return getDocumentoString(FinalizadoraDocTipo.TEF_VIA1);
	}

	/**
	 * Receipts of the TEF cancellation, customer copy first.
	 */
	public List<String> getViasCancTef() {
		return vias(viaCancelamento1, viaCancelamento2);
	}

	public String getViaCancelamento1() {
		return viaCancelamento1;
	}

	public void setViaCancelamento1(String viaCancelamento1) {
		this.viaCancelamento1 = viaCancelamento1;
	}

	public String getViaCancelamento2() {
		return viaCancelamento2;
	}

	public void setViaCancelamento2(String viaCancelamento2) {
		this.viaCancelamento2 = viaCancelamento2;
	}

	private static List<String> vias(String via1, String via2) {
		List<String> ret = new ArrayList<>(2);
		if (!StringUtil.nullOrEmpty(via1)) {
			ret.add(via1);
		}
		if (!StringUtil.nullOrEmpty(via2)) {
			ret.add(via2);
		}
		return ret;
	}

	/**
	 * Looks up the acquirer of the card from the network (TEF_REDE) and brand (TEF_CODIGO_BANDEIRA)
	 * of the transaction for the given TEF type, and records its CNPJ as a document.
	 * Nothing changes when no acquirer matches.
	 */
	public void setCredenciadoraTEF(FinalizadoraTipo tipoTEF) {
		Integer rede = getDocumentoInteger(FinalizadoraDocTipo.TEF_REDE);
		// A missing or non-numeric network document, or a null type, leaves the documents
		// untouched.
		if (rede == null || tipoTEF == null) {
			return;
		}
		Integer bandeira = getDocumentoInteger(FinalizadoraDocTipo.TEF_CODIGO_BANDEIRA);
		CredenciadoraTEFItem encontrado = null;
		// The first row whose brand equals the transaction's brand wins; otherwise the first row
		// returned is kept. Example: with rows for brands 3 and 7, brand 7 picks the second row,
		// while brand 9 or no brand picks the first.
		for (CredenciadoraTEFItem item : Dao.getDao(CredenciadoraTEFItemDao.class).list("rede = " + rede + " and tipoTEF = " + tipoTEF.getCodigo())) {
			if (bandeira != null && item.getBandeira() == bandeira) {
				encontrado = item;
				break;
			}
			if (encontrado == null) {
				encontrado = item;
			}
		}
		CredenciadoraTEF credenciadora = encontrado != null ? encontrado.getCredenciadoraTEF() : null;
		if (credenciadora == null) {
			return;
		}
		// Overwrites an existing CNPJ document of this type instead of adding a second one.
		defineDocumento(FinalizadoraDocTipo.TEF_CNPJ_CREDENCIADORA_NFCE, credenciadora.getCnpj());
	}

	private void defineDocumento(FinalizadoraDocTipo tipo, String valorDoc) {
		FinalizadoraValorDoc doc = getFinalizadoraDocValor(tipo);
		if (doc == null) {
			// A new document is linked to this payment and added to the cached list, which
			// getDocumentos loads first if needed.
			doc = new FinalizadoraValorDoc();
			doc.setDocTipo(tipo);
			doc.setFinalizadoraValor(this);
			getDocumentos().add(doc);
		}
		doc.setValor(valorDoc);
		// Without a payment id the change stays in memory; a document created then keeps a null
		// id, and a later call for the same type inserts it once the payment has an id.
		if (id != null) {
			FinalizadoraValorDocDao dao = Dao.getDaoMov(FinalizadoraValorDocDao.class);
			if (doc.getId() == null) {
				dao.insert(doc);
			} else {
				dao.update(doc);
			}
		}
	}
}
