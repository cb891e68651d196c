/*
 * Holds one sale line: its goods, quantity, gross value, tax fields and the records linked to it.
 * Linked entities (sale, goods, seller, price table, main element) are cached in transient fields
 * beside their ids. Each getter reloads through the DAO layer when the cache is empty or its id no
 * longer matches the stored id, and each setter keeps the id and the cache in step. Child lists
 * (elements, containers, releases, value complements) load by the item's id on first access, or
 * start empty while the item has no id. Discount and surcharge totals are summed from the
 * complement list on every call. Subtotal shares are written when set, item discounts and
 * surcharges are rewritten only when already stored, and commissions change only in memory.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.daos.ElementoDao;
import daldanor.daos.LiberacaoDao;
import daldanor.daos.MercadoriaComposicaoPrecoDao;
import daldanor.daos.MercadoriaDao;
import daldanor.daos.TabelaPrecoDao;
import daldanor.daos.UsuarioDao;
import daldanor.daos.VendaDao;
import daldanor.daos.VendaItemCompValorDao;
import daldanor.daos.VendaItemElementoDao;
import daldanor.daos.VendaItemVasilhameDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Item of a sale. valorTotal is the gross value (quantity times unit price); discounts and
 * surcharges are kept as value complements (valores). Item complements belong to the item itself;
 * subtotal complements are its share of a sale-level adjustment. The net value is the gross value
 * less every discount plus every surcharge.
 */
public class VendaItem extends Entity<Long> {

	private static final long serialVersionUID = -6917312404812675573L;
	private long vendaId;
	/**
	 * Transient, so a deserialized item carries only vendaId and getVenda loads the sale again on
	 * first use.
	 */
	private transient Venda venda;
	private int mercadoriaId;
	private transient Mercadoria mercadoria;
	/**
	 * Transient and without an id field beside it, so it is lost on serialization and never
	 * reloaded; getCompostoMercadoria then returns null.
	 */
	private transient Mercadoria compostoMercadoria;
	private int numItem;
	private String codigoInformado;
	private String compostoInformado;
	private double qtdeComposicao;
	private double qtde;
	private double valorTotal;
	/**
	 * Zero or negative means no display price was set, and the getter falls back to the gross unit
	 * price.
	 */
	private double valorUnitarioDisplay;
	private boolean cancelado;
	private boolean mercadoriaOferta;
	private long pedidoComanda;
	private int vendedorId;
	private transient Usuario vendedor;
	private int tabelaPrecoId;
	private transient TabelaPreco tabelaPreco;
	private int tabelaPrecoIdAnterior;
	private int elementoPrincipalId;
	private transient Elemento elementoPrincipal;
	private long vendaItemAssociadoId;
	/**
	 * Not transient, unlike the cached entities, so it travels with the item when serialized.
	 */
	private DispositivoEntrada dispositivoEntrada;
	private String ncm;
	private String extIpi;
	private int origem;
	private String cest;
	private String cfop;
	private String csosn;
	private String cstIcms;
	private double aliqIcms;
	private double aliqIcmsOriginal;
	private double bcIcms;
	private double vrIcms;
	private double redBaseIcms;
	private double aliqFCP;
	private String cstPis;
	/**
	 * Boxed, unlike the PIS base and value, so a missing rate can be null rather than zero; the
	 * same holds for the other three Double rates.
	 */
	private Double aliqPis;
	private Double aliqPisValor;
	private double bcPis;
	private double vrPis;
	private String cstCofins;
	private Double aliqCofins;
	private Double aliqCofinsValor;
	private double bcCofins;
	private double vrCofins;
	private double vrTribAproxNacionalFederal;
	private double vrTribAproxImportadosFederal;
	private double vrTribAproxEstadual;
	private double vrTribAproxMunicipal;
	/**
	 * Not transient, so complements added in memory travel with a serialized item; a null list
	 * makes getValores query by id.
	 */
	private List<VendaItemCompValor> valores;
	private List<Liberacao> liberacoes;
	/**
	 * Transient, so after deserialization this list and vasilhames are null and load again from
	 * the database on first access.
	 */
	private transient List<VendaItemElemento> elementos;
	private transient List<VendaItemVasilhame> vasilhames;

	/**
	 * A new item, with empty complement and release lists.
	 */
	public static VendaItem newVendaItem() {
		VendaItem item = new VendaItem();
		// Non-null lists here make getValores and getLiberacoes keep entries added in memory after
		// the item gets an id, instead of replacing them with a query.
		item.valores = new ArrayList<>();
		item.liberacoes = new ArrayList<>();
		return item;
	}

	public void setVendaId(long vendaId) {
		this.vendaId = vendaId;
	}

	public Venda getVenda() {
		// A cached sale whose own id is null, not yet stored, is kept as it is; only a stored sale
		// with a different id forces a reload.
		if (venda == null || (venda.getId() != null && venda.getId() != vendaId)) {
			// vendaId 0 means no sale, so the result is null and no query runs.
			venda = vendaId == 0 ? null : Dao.getDaoMov(VendaDao.class).find(vendaId);
		}
		return venda;
	}

	public void setVenda(Venda venda) {
		// A sale without an id gives vendaId 0, but getVenda still returns the cached object
		// because its null id skips the reload test.
		this.vendaId = venda != null && venda.getId() != null ? venda.getId() : 0;
		this.venda = venda;
	}

	public Mercadoria getMercadoria() {
		// Unlike the seller and the main element, there is no zero check here, so a mercadoriaId
		// of 0 is still passed to find.
		if (mercadoria == null || mercadoria.getId() != mercadoriaId) {
			mercadoria = Dao.getDao(MercadoriaDao.class).find(mercadoriaId);
		}
		return mercadoria;
	}

	public void setMercadoria(Mercadoria mercadoria) {
		this.mercadoriaId = mercadoria != null ? mercadoria.getId() : 0;
		this.mercadoria = mercadoria;
	}

	/**
	 * The composition the item was sold in, when known in this session.
	 */
	public Mercadoria getCompostoMercadoria() {
		return compostoMercadoria;
	}

	public void setCompostoMercadoria(Mercadoria compostoMercadoria) {
		this.compostoMercadoria = compostoMercadoria;
	}

	public int getNumItem() {
		return numItem;
	}

	public void setNumItem(int numItem) {
		this.numItem = numItem;
	}

	public String getCodigoInformado() {
		return codigoInformado;
	}

	public void setCodigoInformado(String codigoInformado) {
		this.codigoInformado = codigoInformado;
	}

	/**
	 * Code of the composition the item belongs to; null for an item sold alone.
	 */
	public String getCompostoInformado() {
		return compostoInformado;
	}

	public void setCompostoInformado(String compostoInformado) {
		this.compostoInformado = compostoInformado;
	}

	public double getQtdeComposicao() {
		return qtdeComposicao;
	}

	public void setQtdeComposicao(double qtdeComposicao) {
		this.qtdeComposicao = qtdeComposicao;
	}

	public double getQtde() {
		return qtde;
	}

	public void setQtde(double qtde) {
		this.qtde = qtde;
	}

	public double getValorTotal() {
		return valorTotal;
	}

	public void setValorTotal(double valorTotal) {
		this.valorTotal = valorTotal;
	}

	/**
	 * Gross unit price, valorTotal over qtde.
	 */
	public double getValorUnitario() {
		// For example, valorTotal 10.50 over qtde 3 gives 3.50; qtde 0 returns 0 instead of the
		// Infinity or NaN a double division would give.
		return qtde == 0 ? 0 : valorTotal / qtde;
	}

	/**
	 * Unit price shown to the customer: the one set on registration, or the gross unit price.
	 */
	public double getValorUnitarioDisplay() {
		return valorUnitarioDisplay > 0 ? valorUnitarioDisplay : getValorUnitario();
	}

	public void setValorUnitarioDisplay(double valorUnitarioDisplay) {
		this.valorUnitarioDisplay = valorUnitarioDisplay;
	}

	public boolean isCancelado() {
		return cancelado;
	}

	public void setCancelado(boolean cancelado) {
		this.cancelado = cancelado;
	}

	public boolean isMercadoriaOferta() {
		return mercadoriaOferta;
	}

	public void setMercadoriaOferta(boolean mercadoriaOferta) {
		this.mercadoriaOferta = mercadoriaOferta;
	}

	/**
	 * Number of the order or comanda the item came from; 0 when none.
	 */
	public long getPedidoComanda() {
		return pedidoComanda;
	}

	public void setPedidoComanda(long pedidoComanda) {
		this.pedidoComanda = pedidoComanda;
	}

	public void setVendedorId(int vendedorId) {
		this.vendedorId = vendedorId;
	}

	public Usuario getVendedor() {
		// Zero means no seller: null is returned with no query, and any cached object is left in
		// place.
		if (vendedorId == 0) {
			return null;
		}
		if (vendedor == null || vendedor.getId() != vendedorId) {
			vendedor = Dao.getDao(UsuarioDao.class).find(vendedorId);
		}
		return vendedor;
	}

	public void setVendedor(Usuario vendedor) {
		this.vendedorId = vendedor != null ? vendedor.getId() : 0;
		this.vendedor = vendedor;
	}

	public int getTabelaPrecoId() {
		return tabelaPrecoId;
	}

	public void setTabelaPrecoId(int tabelaPrecoId) {
		this.tabelaPrecoId = tabelaPrecoId;
	}

	public TabelaPreco getTabelaPreco() {
		if (tabelaPreco == null || tabelaPreco.getId() != tabelaPrecoId) {
			tabelaPreco = Dao.getDao(TabelaPrecoDao.class).find(tabelaPrecoId);
		}
		return tabelaPreco;
	}

	public void setTabelaPreco(TabelaPreco tabelaPreco) {
		this.tabelaPrecoId = tabelaPreco != null ? tabelaPreco.getId() : 0;
		this.tabelaPreco = tabelaPreco;
	}

	/**
	 * Table the item had before a finalizadora moved it to its own table; 0 when none.
	 */
	public int getTabelaPrecoIdAnterior() {
		return tabelaPrecoIdAnterior;
	}

	public void setTabelaPrecoIdAnterior(int tabelaPrecoIdAnterior) {
		this.tabelaPrecoIdAnterior = tabelaPrecoIdAnterior;
	}

	/**
	 * Sale price of the item's goods in the table with this code. Inside a composition the
	 * composition's price for that level is used when it has one.
	 */
	public double getPrecoMercadoriaPorTabela(int codigoTabela) {
		if (!StringUtil.nullOrEmpty(compostoInformado)) {
			// Looks up the price by composition code, goods id and table code; an absent row or a
			// value of zero or less falls through to the goods' own current price.
			MercadoriaComposicaoPreco preco = Dao.getDao(MercadoriaComposicaoPrecoDao.class).buscaEntidade(compostoInformado, mercadoriaId, codigoTabela);
			if (preco != null && preco.getValor() > 0) {
				return preco.getValor();
			}
		}
		return getMercadoria().getPrecoAtual(codigoTabela);
	}

	public int getElementoPrincipalId() {
		return elementoPrincipalId;
	}

	public Elemento getElementoPrincipal() {
		if (elementoPrincipalId == 0) {
			return null;
		}
		if (elementoPrincipal == null || elementoPrincipal.getId() != elementoPrincipalId) {
			elementoPrincipal = Dao.getDao(ElementoDao.class).find(elementoPrincipalId);
		}
		return elementoPrincipal;
	}

	public void setElementoPrincipal(Elemento elementoPrincipal) {
		this.elementoPrincipalId = elementoPrincipal != null ? elementoPrincipal.getId() : 0;
		this.elementoPrincipal = elementoPrincipal;
	}

	/**
	 * Id of the main item this one was registered with (elements, containers); 0 when none.
	 */
	public long getVendaItemAssociadoId() {
		return vendaItemAssociadoId;
	}

	public void setVendaItemAssociadoId(long vendaItemAssociadoId) {
		this.vendaItemAssociadoId = vendaItemAssociadoId;
	}

	public DispositivoEntrada getDispositivoEntrada() {
		return dispositivoEntrada;
	}

	public void setDispositivoEntrada(DispositivoEntrada dispositivoEntrada) {
		this.dispositivoEntrada = dispositivoEntrada;
	}

	public List<VendaItemElemento> getElementos() {
		if (elementos == null) {
			// Loaded once and cached, so rows written elsewhere afterwards are not seen; an item
			// without an id gets an empty list that is kept even after the id is set.
			elementos = id == null ? new ArrayList<>() : Dao.getDaoMov(VendaItemElementoDao.class).list("vendaItemId = " + id + " order by id");
		}
		return elementos;
	}

	public List<VendaItemVasilhame> getVasilhames() {
		if (vasilhames == null) {
			vasilhames = id == null ? new ArrayList<>() : Dao.getDaoMov(VendaItemVasilhameDao.class).list("vendaItemId = " + id + " order by id");
		}
		return vasilhames;
	}

	public List<Liberacao> getLiberacoes() {
		if (liberacoes == null) {
			// Releases are matched on referenciaId, not on a vendaItemId column as the other lists
			// are.
			liberacoes = id == null ? new ArrayList<>() : Dao.getDaoMov(LiberacaoDao.class).list("referenciaId = " + id + " order by id");
		}
		return liberacoes;
	}

	public Liberacao getLiberacao(Operacao operacao) {
		// Returns the first release of the type in id order; later ones of the same type are not
		// reached.
		for (Liberacao lib : getLiberacoes()) {
			if (lib.getTipo() == operacao) {
				return lib;
			}
		}
		return null;
	}

	/* Complementos de valor */

	public List<VendaItemCompValor> getValores() {
		if (valores == null) {
			recarregaItensCompValores();
		}
		return valores;
	}

	/**
	 * Reads the complements again from the database, dropping the ones held in memory.
	 */
	public void recarregaItensCompValores() {
		// With no id the list becomes empty, so anything added before the item was stored is
		// dropped here.
		valores = id == null ? new ArrayList<>() : Dao.getDaoMov(VendaItemCompValorDao.class).list("vendaItemId = " + id + " order by id");
	}

	public VendaItemCompValor getItemCompValor(TipoCompVendaItem tipo) {
		for (VendaItemCompValor vic : getValores()) {
			// Returns the first entry of the type only; for subtotal kinds split per complemento,
			// the other entries are not returned.
			if (vic.getTipoComplemento() == tipo) {
				return vic;
			}
		}
		return null;
	}

	/**
	 * Sets the value of the complement of this kind (and of this complemento, when
	 * porComplemento), creating it when needed. A zero value creates nothing. Only the list in
	 * memory changes.
	 */
	private VendaItemCompValor defineCompValor(TipoCompVendaItem tipo, String complemento, boolean porComplemento, double valor, double percentual) {
		VendaItemCompValor vic = null;
		for (VendaItemCompValor v : getValores()) {
			// When porComplemento is false, any entry of the type matches whatever its
			// complemento, and the first one in list order is reused.
			if (v.getTipoComplemento() == tipo && (!porComplemento || Objects.equals(v.getDadosComplementar(), complemento))) {
				vic = v;
				break;
			}
		}
		if (vic == null) {
			// With no matching entry, a zero value and zero percent return null and add nothing;
			// an existing entry is instead set to zero and stays in the list.
			if (valor == 0 && percentual == 0) {
				return null;
			}
			vic = new VendaItemCompValor();
			vic.setTipoComplemento(tipo);
			// The link to the item is left unset while the item has no id; persisteCompValor sets
			// it when saving.
			if (id != null) {
				vic.setVendaItem(this);
			}
			getValores().add(vic);
		}
		vic.setValor(valor);
		vic.setPercentual(percentual);
		// A null complemento keeps the entry's previous text. A non-null one replaces it, so with
		// porComplemento false an entry with "3" called with "5" becomes "5".
		if (complemento != null) {
			vic.setDadosComplementar(complemento);
		}
		return vic;
	}

	/**
	 * Subtotal shares are stored at once, since the sale-level apportionment only updates the item.
	 */
	private void persisteCompValor(VendaItemCompValor vic) {
		// Nothing is written while the item has no id; the entry then exists only in the list in
		// memory.
		if (vic == null || id == null) {
			return;
		}
		// Set again because defineCompValor skips the link when the entry was created before the
		// item had an id.
		vic.setVendaItem(this);
		VendaItemCompValorDao dao = Dao.getDaoMov(VendaItemCompValorDao.class);
		// An entry without its own id is inserted, otherwise updated in place.
		if (vic.getId() == null) {
			dao.insert(vic);
		} else {
			dao.update(vic);
		}
	}

	private double soma(TipoCompVendaItem... tipos) {
		double ret = 0;
		for (VendaItemCompValor vic : getValores()) {
			// Each entry is added once per matching type in the arguments, so a type passed twice
			// is counted twice.
			for (TipoCompVendaItem tipo : tipos) {
				if (vic.getTipoComplemento() == tipo) {
					ret += vic.getValor();
				}
			}
		}
		return ret;
	}

	/**
	 * Sum of the discounts (desconto true) or surcharges, of subtotal kinds or of item kinds.
	 */
	private double soma(boolean desconto, Boolean subTotal) {
		double ret = 0;
		for (VendaItemCompValor vic : getValores()) {
			TipoCompVendaItem tipo = vic.getTipoComplemento();
			// A null subTotal takes both item and subtotal kinds; entries with no type, or a type
			// that is neither a discount nor a surcharge, are left out of every total.
			if (tipo != null && (desconto ? tipo.isDesconto() : tipo.isAcrescimo()) && (subTotal == null || tipo.isSubTotal() == subTotal)) {
				ret += vic.getValor();
			}
		}
		return ret;
	}

	public void setDesconto(double desconto, double percentual, TipoCompVendaItem tipo) {
		// With porComplemento false there is one entry per discount type, so a second call with
		// the same type overwrites the first value.
		atualizaGravado(defineCompValor(tipo, null, false, desconto, percentual));
	}

	public void setAcrescimo(double acrescimo, double percentual) {
		atualizaGravado(defineCompValor(TipoCompVendaItem.ACRESCIMOITEM, null, false, acrescimo, percentual));
	}

	/**
	 * A complement already stored is stored again at once (a discount cleared when the price is
	 * fixed too); a new one is stored by whoever validates it.
	 */
	private void atualizaGravado(VendaItemCompValor vic) {
		if (vic != null && vic.getId() != null) {
			Dao.getDaoMov(VendaItemCompValorDao.class).update(vic);
		}
	}

	public void setComissao(double comissao, double percentual, TipoCompVendaItem tipo) {
		// Unlike setDesconto and setAcrescimo, nothing is written here, even for an entry already
		// stored.
		defineCompValor(tipo, null, false, comissao, percentual);
	}

	/**
	 * With separaPorTipoComp each complemento (e.g. the finalizadora id) keeps its own share.
	 */
	public void setDescontoSubTotal(double desconto, TipoCompVendaItem tipo, String complemento, double percentual, boolean separaPorTipoComp) {
		persisteCompValor(defineCompValor(tipo, complemento, separaPorTipoComp, desconto, percentual));
	}

	public void setDescontoSubTotal(double desconto, TipoCompVendaItem tipo, String complemento, double percentual) {
		// Defaults to one entry per type: a new share overwrites the previous one and takes its
		// complemento when that is non-null.
		setDescontoSubTotal(desconto, tipo, complemento, percentual, false);
	}

	public void setAcrescimoSubTotal(double acrescimo, TipoCompVendaItem tipo, String complemento, double percentual, boolean separaPorTipoComp) {
		persisteCompValor(defineCompValor(tipo, complemento, separaPorTipoComp, acrescimo, percentual));
	}

	public void setAcrescimoSubTotal(double acrescimo, TipoCompVendaItem tipo, String complemento, double percentual) {
		setAcrescimoSubTotal(acrescimo, tipo, complemento, percentual, false);
	}

	/**
	 * Item discounts other than the order's and the price table's (manual, promotion, CRM...).
	 */
	public double getDesconto() {
		// For example, if the item kinds sum to 5.00, of which the order gives 2.00 and the price
		// table 1.00, the result is 2.00.
		return soma(true, false) - getDescontoPedido() - getDescontoTabelaPreco();
	}

	public double getDescontoPedido() {
		return soma(TipoCompVendaItem.DESCONTOPEDIDOSITEM);
	}

	public double getDescontoTabelaPreco() {
		return soma(TipoCompVendaItem.DESCONTOTABELAPRECOITEM);
	}

	/**
	 * Every discount of the item itself, without the subtotal shares.
	 */
	public double getTotalDescontos() {
		return soma(true, false);
	}

	/**
	 * Shares of the sale-level discounts.
	 */
	public double getDescontoSubTotal() {
		return soma(true, true);
	}

	public double getDescontoCRMSubtotal() {
		return soma(TipoCompVendaItem.DESCONTOCRMSUBTOTAL);
	}

	public double getDescontoPedidoSubTotal() {
		return soma(TipoCompVendaItem.DESCONTOPEDIDOSUBTOTAL);
	}

	public double getDescontoFinalizadora(String complemento) {
		// Only entries whose complemento equals the argument are summed; a null argument matches
		// only entries with a null complemento.
		return somaComplemento(TipoCompVendaItem.DESCONTOFINALIZADORA, complemento);
	}

	/**
	 * All discounts, item and subtotal.
	 */
	public double getTotaisDescontos() {
		return soma(true, null);
	}

	public double getTodosDescontos() {
		return getTotaisDescontos();
	}

	public double getAcrescimo() {
		return soma(TipoCompVendaItem.ACRESCIMOITEM);
	}

	public double getAcrescimoPedido() {
		return soma(TipoCompVendaItem.ACRESCIMOPEDIDOSITEM);
	}

	/**
	 * Shares of the sale-level surcharges.
	 */
	public double getAcrescimoSubTotal() {
		return soma(false, true);
	}

	public double getAcrescimoPedidoSubTotal() {
		return soma(TipoCompVendaItem.ACRESCIMOPEDIDOSUBTOTAL);
	}

	public double getAcrescimoFinalizadora(String complemento) {
		return somaComplemento(TipoCompVendaItem.ACRESCIMOFINALIZADORA, complemento);
	}

	/**
	 * All surcharges, item and subtotal.
	 */
	public double getTotaisAcrescimos() {
		return soma(false, null);
	}

	private double somaComplemento(TipoCompVendaItem tipo, String complemento) {
		double ret = 0;
		for (VendaItemCompValor vic : getValores()) {
			if (vic.getTipoComplemento() == tipo && Objects.equals(vic.getDadosComplementar(), complemento)) {
				ret += vic.getValor();
			}
		}
		return ret;
	}

	/**
	 * Net value: gross value less all discounts plus all surcharges.
	 */
	public double getValorLiquidoTotal() {
		// For example, valorTotal 20.00 with discounts of 2.00 on the item and 1.00 from the
		// subtotal, plus a surcharge of 0.50, gives 17.50, unrounded.
		return valorTotal - getTotaisDescontos() + getTotaisAcrescimos();
	}

	/**
	 * Net value rounded to cents.
	 */
	public double getValorLiquido() {
		return MathUtil.round2(getValorLiquidoTotal());
	}

	/**
	 * Net value without the promotion (pack) discount.
	 */
	public double getValorLiquidoSemPack() {
		// Adds the pack discount back to the unrounded net value before rounding: a net 17.50 with
		// a pack discount of 1.50 gives 19.00.
		return MathUtil.round2(getValorLiquidoTotal() + soma(TipoCompVendaItem.DESCONTOPACK));
	}

	public double getValorUnitarioLiquidoSemPack() {
		// Divides the rounded value, so 19.00 over qtde 4 gives 4.75; qtde 0 returns 0.
		return qtde == 0 ? 0 : getValorLiquidoSemPack() / qtde;
	}

	/* Tributos */

	public String getNcm() {
		return ncm;
	}

	/**
	 * The tax fields from here on are plain stored values; no method in this class derives a base
	 * or an amount from them or from the net value, so they do not follow changes in the
	 * complements on their own.
	 */
	public void setNcm(String ncm) {
		this.ncm = ncm;
	}

	public String getExtIpi() {
		return extIpi;
	}

	public void setExtIpi(String extIpi) {
		this.extIpi = extIpi;
	}

	public int getOrigem() {
		return origem;
	}

	public void setOrigem(int origem) {
		this.origem = origem;
	}

	public String getCest() {
		return cest;
	}

	public void setCest(String cest) {
		this.cest = cest;
	}

	public String getCfop() {
		return cfop;
	}

	public void setCfop(String cfop) {
		this.cfop = cfop;
	}

	public String getCsosn() {
		return csosn;
	}

	public void setCsosn(String csosn) {
		this.csosn = csosn;
	}

	public String getCstIcms() {
		return cstIcms;
	}

	public void setCstIcms(String cstIcms) {
		this.cstIcms = cstIcms;
	}

	public double getAliqIcms() {
		return aliqIcms;
	}

	public void setAliqIcms(double aliqIcms) {
		// Stored as given, apart from aliqIcmsOriginal; setting one rate leaves the other
		// unchanged.
		this.aliqIcms = aliqIcms;
	}

	public double getAliqIcmsOriginal() {
		return aliqIcmsOriginal;
	}

	public void setAliqIcmsOriginal(double aliqIcmsOriginal) {
		this.aliqIcmsOriginal = aliqIcmsOriginal;
	}

	public double getBcIcms() {
		return bcIcms;
	}

	public void setBcIcms(double bcIcms) {
		this.bcIcms = bcIcms;
	}

	public double getVrIcms() {
		return vrIcms;
	}

	public void setVrIcms(double vrIcms) {
		this.vrIcms = vrIcms;
	}

	public double getRedBaseIcms() {
		return redBaseIcms;
	}

	public void setRedBaseIcms(double redBaseIcms) {
		this.redBaseIcms = redBaseIcms;
	}

	public double getAliqFCP() {
		return aliqFCP;
	}

	public void setAliqFCP(double aliqFCP) {
		this.aliqFCP = aliqFCP;
	}

	public String getCstPis() {
		return cstPis;
	}

	public void setCstPis(String cstPis) {
		this.cstPis = cstPis;
	}

	public Double getAliqPis() {
		return aliqPis;
	}

	public void setAliqPis(Double aliqPis) {
		// Accepts null, which the boxed type keeps apart from a zero rate; the same holds for the
		// other three Double rate setters.
		this.aliqPis = aliqPis;
	}

	public Double getAliqPisValor() {
		return aliqPisValor;
	}

	public void setAliqPisValor(Double aliqPisValor) {
		this.aliqPisValor = aliqPisValor;
	}

	public double getBcPis() {
		return bcPis;
	}

	public void setBcPis(double bcPis) {
		this.bcPis = bcPis;
	}

	public double getVrPis() {
		return vrPis;
	}

	public void setVrPis(double vrPis) {
		this.vrPis = vrPis;
	}

	public String getCstCofins() {
		return cstCofins;
	}

	public void setCstCofins(String cstCofins) {
		this.cstCofins = cstCofins;
	}

	public Double getAliqCofins() {
		return aliqCofins;
	}

	public void setAliqCofins(Double aliqCofins) {
		this.aliqCofins = aliqCofins;
	}

	public Double getAliqCofinsValor() {
		return aliqCofinsValor;
	}

	public void setAliqCofinsValor(Double aliqCofinsValor) {
		this.aliqCofinsValor = aliqCofinsValor;
	}

	public double getBcCofins() {
		return bcCofins;
	}

	public void setBcCofins(double bcCofins) {
		this.bcCofins = bcCofins;
	}

	public double getVrCofins() {
		return vrCofins;
	}

	public void setVrCofins(double vrCofins) {
		this.vrCofins = vrCofins;
	}

	public double getVrTribAproxNacionalFederal() {
		return vrTribAproxNacionalFederal;
	}

	public void setVrTribAproxNacionalFederal(double vrTribAproxNacionalFederal) {
		this.vrTribAproxNacionalFederal = vrTribAproxNacionalFederal;
	}

	public double getVrTribAproxImportadosFederal() {
		return vrTribAproxImportadosFederal;
	}

	public void setVrTribAproxImportadosFederal(double vrTribAproxImportadosFederal) {
		this.vrTribAproxImportadosFederal = vrTribAproxImportadosFederal;
	}

	public double getVrTribAproxEstadual() {
		return vrTribAproxEstadual;
	}

	public void setVrTribAproxEstadual(double vrTribAproxEstadual) {
		this.vrTribAproxEstadual = vrTribAproxEstadual;
	}

	public double getVrTribAproxMunicipal() {
		return vrTribAproxMunicipal;
	}

	public void setVrTribAproxMunicipal(double vrTribAproxMunicipal) {
		this.vrTribAproxMunicipal = vrTribAproxMunicipal;
	}
}
