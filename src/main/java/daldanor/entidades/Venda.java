package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.common.utils.CrmUtil;
import daldanor.common.utils.MathUtil;
import daldanor.daos.FinalizadoraValorDao;
import daldanor.daos.LiberacaoDao;
import daldanor.daos.PdvDao;
import daldanor.daos.TabelaPrecoDao;
import daldanor.daos.UsuarioDao;
import daldanor.daos.VendaDao;
import daldanor.daos.VendaItemCompValorDao;
import daldanor.daos.VendaItemDao;
import daldanor.daos.VendaPedidoDao;
import daldanor.daos.VendaSATNFCeDao;
import daldanor.pdv.nf.VendaNF;
import daldanor.pdv.nf.VendaSatNfceNF;
import daldanor.pdv.nf.VendaSituacaoNF;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A sale. Its totals come from the items that are not cancelled: the gross value is the sum of
 * their gross values, desconto and acrescimo are the sums of their subtotal shares, and the net
 * value is the sum of their net values. The fiscal documents are the satNFCe records.
 */
public class Venda extends Entity<Long> implements Finalizacao {

	private static final long serialVersionUID = 5128732471909261548L;
	/** Subtotal complements cleared when the sale goes back to item registration. */
	private static final TipoCompVendaItem[] AJUSTES_SUBTOTAL = { TipoCompVendaItem.DESCONTOSUBTOTAL, TipoCompVendaItem.ACRESCIMOSUBTOTAL,
			TipoCompVendaItem.DESCONTOFINALIZADORA, TipoCompVendaItem.ACRESCIMOFINALIZADORA, TipoCompVendaItem.DESCONTOTABELAFINALIZADORA };
	private static final TipoCompVendaItem[] DESCONTOS_CRM = { TipoCompVendaItem.DESCONTOCRMITEM, TipoCompVendaItem.DESCONTOCRMSUBTOTAL };
	private static final String[] TAGS_DESCONTO_CRM = { CrmUtil.CUPONS_DESCONTO_UTILIZADO, CrmUtil.PERCENTUAL_DESCONTO_SUBTOTAL,
			CrmUtil.CUPOM_DESC_IDENT, CrmUtil.LISTA_DESCONTOS, CrmUtil.CUPONS_VOUCHERS_UTILIZADOS_ID };

	private int pdvId;
	private transient Pdv pdv;
	private int operadorId;
	private transient Usuario operador;
	private int vendedorId;
	private transient Usuario vendedor;
	private Date dataHora;
	private int coo;
	private int cooCancelado;
	private VendaSituacao situacao;
	private String cpfCnpj;
	private String cpfCnpjCliente;
	private String nome;
	private String rgCliente;
	private Date dataNascimentoCliente;
	private String dadosComplementar;
	private int tabelaPrecoId;
	private transient TabelaPreco tabelaPreco;
	private List<VendaItem> itens;
	private List<FinalizadoraValor> finalizadoras;
	private List<VendaSATNFCe> satNFCe;
	private List<Liberacao> liberacoes;
	private List<VendaPedido> pedidos;
	private transient Map<Integer, Vasilhame> vasilhames;

	/**
	 * A new sale, with empty child lists.
	 */
	public static Venda newVenda() {
		Venda venda = new Venda();
		venda.itens = new ArrayList<>();
		venda.finalizadoras = new ArrayList<>();
		venda.satNFCe = new ArrayList<>();
		venda.liberacoes = new ArrayList<>();
		venda.pedidos = new ArrayList<>();
		return venda;
	}

	public void setPdvId(int pdvId) {
		this.pdvId = pdvId;
	}

	@Override
	public Pdv getPdv() {
		if (pdv == null || pdv.getId() != pdvId) {
			pdv = Dao.getDao(PdvDao.class).find(pdvId);
		}
		return pdv;
	}

	public void setPdv(Pdv pdv) {
		this.pdvId = pdv != null ? pdv.getId() : 0;
		this.pdv = pdv;
	}

	public void setOperadorId(int operadorId) {
		this.operadorId = operadorId;
	}

	@Override
	public Usuario getOperador() {
		if (operador == null || operador.getId() != operadorId) {
			operador = Dao.getDao(UsuarioDao.class).find(operadorId);
		}
		return operador;
	}

	public void setOperador(Usuario operador) {
		this.operadorId = operador != null ? operador.getId() : 0;
		this.operador = operador;
	}

	public void setVendedorId(int vendedorId) {
		this.vendedorId = vendedorId;
	}

	public Usuario getVendedor() {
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

	@Override
	public Date getDataHora() {
		return dataHora;
	}

	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
	}

	@Override
	public int getCoo() {
		return coo;
	}

	public void setCoo(int coo) {
		this.coo = coo;
	}

	/**
	 * COO taken by the cancellation of the sale; 0 when it was not cancelled.
	 */
	public int getCooCancelado() {
		return cooCancelado;
	}

	public void setCooCancelado(int cooCancelado) {
		this.cooCancelado = cooCancelado;
	}

	public VendaSituacao getSituacao() {
		return situacao;
	}

	public void setSituacao(VendaSituacao situacao) {
		this.situacao = situacao;
	}

	/**
	 * CPF/CNPJ printed on the fiscal document.
	 */
	public String getCpfCnpj() {
		return cpfCnpj;
	}

	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}

	/**
	 * CPF/CNPJ of the identified customer (loyalty, CRM).
	 */
	public String getCpfCnpjCliente() {
		return cpfCnpjCliente;
	}

	public void setCpfCnpjCliente(String cpfCnpjCliente) {
		this.cpfCnpjCliente = cpfCnpjCliente;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getRgCliente() {
		return rgCliente;
	}

	public void setRgCliente(String rgCliente) {
		this.rgCliente = rgCliente;
	}

	public Date getDataNascimentoCliente() {
		return dataNascimentoCliente;
	}

	public void setDataNascimentoCliente(Date dataNascimentoCliente) {
		this.dataNascimentoCliente = dataNascimentoCliente;
	}

	/**
	 * Tagged data kept with the sale (see CrmUtil), such as the CRM transaction id.
	 */
	public String getDadosComplementar() {
		return dadosComplementar;
	}

	public void setDadosComplementar(String dadosComplementar) {
		this.dadosComplementar = dadosComplementar;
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

	/* Filhos */

	public List<VendaItem> getItens() {
		if (itens == null) {
			itens = id == null ? new ArrayList<>() : Dao.getDaoMov(VendaItemDao.class).list("vendaId = " + id + " order by id");
			for (VendaItem item : itens) {
				item.setVenda(this);
			}
		}
		return itens;
	}

	@Override
	public List<FinalizadoraValor> getFinalizadoras() {
		if (finalizadoras == null) {
			finalizadoras = id == null ? new ArrayList<>() : Dao.getDaoMov(FinalizadoraValorDao.class).list("vendaId = " + id + " order by id");
			for (FinalizadoraValor fv : finalizadoras) {
				fv.setVenda(this);
			}
		}
		return finalizadoras;
	}

	/**
	 * TEF payments still waiting for their transaction.
	 */
	public List<FinalizadoraValor> getFinalizadorasAbertas() {
		List<FinalizadoraValor> ret = new ArrayList<>();
		for (FinalizadoraValor fv : getFinalizadoras()) {
			if (!fv.isCancelado() && !fv.isPago() && fv.getFinalizadora().isUtilizaTEF()) {
				ret.add(fv);
			}
		}
		return ret;
	}

	public List<VendaSATNFCe> getSatNFCe() {
		if (satNFCe == null) {
			satNFCe = id == null ? new ArrayList<>() : Dao.getDaoMov(VendaSATNFCeDao.class).list("vendaId = " + id + " order by id");
			for (VendaSATNFCe registro : satNFCe) {
				registro.setVenda(this);
			}
		}
		return satNFCe;
	}

	public List<Liberacao> getLiberacoes() {
		if (liberacoes == null) {
			liberacoes = id == null ? new ArrayList<>() : Dao.getDaoMov(LiberacaoDao.class).list("referenciaId = " + id + " order by id");
		}
		return liberacoes;
	}

	public Liberacao getLiberacao(Operacao operacao) {
		for (Liberacao lib : getLiberacoes()) {
			if (lib.getTipo() == operacao) {
				return lib;
			}
		}
		return null;
	}

	public List<VendaPedido> getPedidos() {
		if (pedidos == null) {
			pedidos = id == null ? new ArrayList<>() : Dao.getDaoMov(VendaPedidoDao.class).list("vendaId = " + id + " order by id");
		}
		return pedidos;
	}

	/**
	 * Containers handled in this sale, by id; kept in memory only.
	 */
	public Map<Integer, Vasilhame> getVasilhames() {
		if (vasilhames == null) {
			vasilhames = new HashMap<>();
		}
		return vasilhames;
	}

	/**
	 * Reads every child list again from the database, item complements and releases included. The
	 * sale's own releases stay as held: the cancellation stores them after the sale is sent.
	 */
	public void recarregaFilhos() {
		itens = null;
		finalizadoras = null;
		satNFCe = null;
		pedidos = null;
		for (VendaItem item : getItens()) {
			item.recarregaItensCompValores();
			item.getLiberacoes();
		}
		for (FinalizadoraValor fv : getFinalizadoras()) {
			fv.getDocumentos();
			fv.getParcelas();
			fv.getLiberacoes();
		}
		getSatNFCe();
		getLiberacoes();
		getPedidos();
	}

	public VendaItem getUltimoItem() {
		List<VendaItem> lista = getItens();
		return lista.isEmpty() ? null : lista.get(lista.size() - 1);
	}

	/**
	 * 1-based position of the last item not cancelled; 0 when there is none.
	 */
	public int sugereUltimoItemVendido() {
		List<VendaItem> lista = getItens();
		for (int i = lista.size() - 1; i >= 0; i--) {
			if (!lista.get(i).isCancelado()) {
				return i + 1;
			}
		}
		return 0;
	}

	public int getNumItensNaoCancelados() {
		int ret = 0;
		for (VendaItem item : getItens()) {
			if (!item.isCancelado()) {
				ret++;
			}
		}
		return ret;
	}

	public boolean temMercadoria(Mercadoria mercadoria) {
		for (VendaItem item : getItens()) {
			if (!item.isCancelado() && mercadoria != null && item.getMercadoria() != null && item.getMercadoria().getId().equals(mercadoria.getId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Some item not cancelled has a promotion (pack) discount.
	 */
	public boolean temPromocao() {
		return getTipoCompVendaItem(TipoCompVendaItem.DESCONTOPACK) > 0;
	}

	public boolean isMercadoriaOferta() {
		for (VendaItem item : getItens()) {
			if (!item.isCancelado() && item.isMercadoriaOferta()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Some item not cancelled has a discount of its own.
	 */
	public boolean temDescontosItens() {
		for (VendaItem item : getItens()) {
			if (!item.isCancelado() && item.getTotalDescontos() > 0) {
				return true;
			}
		}
		return false;
	}

	/* Totais */

	/**
	 * Sum of the complements of this kind on the items not cancelled.
	 */
	public double getTipoCompVendaItem(TipoCompVendaItem tipo) {
		double ret = 0;
		for (VendaItem item : getItens()) {
			if (!item.isCancelado()) {
				for (VendaItemCompValor vic : item.getValores()) {
					if (vic.getTipoComplemento() == tipo) {
						ret += vic.getValor();
					}
				}
			}
		}
		return MathUtil.round2(ret);
	}

	public VendaItemCompValor getPrimeiroCompValor(TipoCompVendaItem tipo) {
		for (VendaItem item : getItens()) {
			VendaItemCompValor vic = item.isCancelado() ? null : item.getItemCompValor(tipo);
			if (vic != null) {
				return vic;
			}
		}
		return null;
	}

	public double getValorBruto() {
		double ret = 0;
		for (VendaItem item : getItens()) {
			if (!item.isCancelado()) {
				ret += item.getValorTotal();
			}
		}
		return MathUtil.round2(ret);
	}

	/**
	 * Discounts on the subtotal (the sum of the items' shares).
	 */
	@Override
	public double getDesconto() {
		double ret = 0;
		for (VendaItem item : getItens()) {
			if (!item.isCancelado()) {
				ret += item.getDescontoSubTotal();
			}
		}
		return MathUtil.round2(ret);
	}

	/**
	 * Surcharges on the subtotal (the sum of the items' shares).
	 */
	@Override
	public double getAcrescimo() {
		double ret = 0;
		for (VendaItem item : getItens()) {
			if (!item.isCancelado()) {
				ret += item.getAcrescimoSubTotal();
			}
		}
		return MathUtil.round2(ret);
	}

	/**
	 * Net value of the items before the subtotal adjustments.
	 */
	public double getValorLiquidoItens() {
		double ret = 0;
		for (VendaItem item : getItens()) {
			if (!item.isCancelado()) {
				ret += item.getValorLiquidoTotal() + item.getDescontoSubTotal() - item.getAcrescimoSubTotal();
			}
		}
		return MathUtil.round2(ret);
	}

	@Override
	public double getValorLiquido() {
		double ret = 0;
		for (VendaItem item : getItens()) {
			if (!item.isCancelado()) {
				ret += item.getValorLiquidoTotal();
			}
		}
		return MathUtil.round2(ret);
	}

	@Override
	public double getValorPago() {
		double ret = 0;
		for (FinalizadoraValor fv : getFinalizadoras()) {
			if (!fv.isCancelado()) {
				ret += fv.getValorLiquido();
			}
		}
		return MathUtil.round2(ret);
	}

	/**
	 * What is still to be paid; never negative, an overpayment is change.
	 */
	@Override
	public double getValorRestante() {
		double ret = MathUtil.round2(getValorLiquido() - getValorPago());
		return ret < 0 ? 0 : ret;
	}

	@Override
	public double getValorTroco() {
		double ret = 0;
		for (FinalizadoraValor fv : getFinalizadoras()) {
			if (!fv.isCancelado()) {
				ret += fv.getValorTroco();
			}
		}
		return MathUtil.round2(ret);
	}

	@Override
	public boolean temContravale() {
		for (FinalizadoraValor fv : getFinalizadoras()) {
			if (!fv.isCancelado() && fv.getFinalizadora().getTipo() == FinalizadoraTipo.CONTRAVALE) {
				return true;
			}
		}
		return false;
	}

	public boolean temFinalizadoraCartao() {
		for (FinalizadoraValor fv : getFinalizadoras()) {
			if (!fv.isCancelado() && fv.getFinalizadora().isCartao()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Every paid TEF card payment has its acquirer CNPJ recorded.
	 */
	public boolean temCredenciadoraTEF() {
		for (FinalizadoraValor fv : getFinalizadoras()) {
			if (!fv.isCancelado() && fv.isPago() && fv.getFinalizadora().isUtilizaTEF() && fv.getFinalizadora().isCartao()
					&& fv.getDocumentoString(FinalizadoraDocTipo.TEF_CNPJ_CREDENCIADORA_NFCE) == null) {
				return false;
			}
		}
		return true;
	}

	public double getDescontoItem() {
		return getTipoCompVendaItem(TipoCompVendaItem.DESCONTOITEM);
	}

	public double getDescontoItemCrm() {
		return getTipoCompVendaItem(TipoCompVendaItem.DESCONTOCRMITEM);
	}

	public double getDescontoItemPack() {
		return getTipoCompVendaItem(TipoCompVendaItem.DESCONTOPACK);
	}

	public double getDescontoItemOutros() {
		return getTipoCompVendaItem(TipoCompVendaItem.DESCONTOITEMOUTROS);
	}

	public double getDescontoTabelaPreco() {
		return getTipoCompVendaItem(TipoCompVendaItem.DESCONTOTABELAPRECOITEM);
	}

	public double getDescontoCrm() {
		return getTipoCompVendaItem(TipoCompVendaItem.DESCONTOCRMSUBTOTAL);
	}

	public double getDescontoSubtotal() {
		return getTipoCompVendaItem(TipoCompVendaItem.DESCONTOSUBTOTAL);
	}

	public double getDescontoSubtotalOutros() {
		return getTipoCompVendaItem(TipoCompVendaItem.DESCONTOOUTROSSUBTOTAL);
	}

	public double getVrTribAproxFederal() {
		double ret = 0;
		for (VendaItem item : getItens()) {
			if (!item.isCancelado()) {
				ret += item.getVrTribAproxNacionalFederal() + item.getVrTribAproxImportadosFederal();
			}
		}
		return MathUtil.round2(ret);
	}

	public double getVrTribAproxEstadual() {
		double ret = 0;
		for (VendaItem item : getItens()) {
			if (!item.isCancelado()) {
				ret += item.getVrTribAproxEstadual();
			}
		}
		return MathUtil.round2(ret);
	}

	public double getVrTribAproxMunicipal() {
		double ret = 0;
		for (VendaItem item : getItens()) {
			if (!item.isCancelado()) {
				ret += item.getVrTribAproxMunicipal();
			}
		}
		return MathUtil.round2(ret);
	}

	public double getVrTribAprox() {
		return MathUtil.round2(getVrTribAproxFederal() + getVrTribAproxEstadual() + getVrTribAproxMunicipal());
	}

	/**
	 * Removes the subtotal discounts and surcharges (manual and of finalizadoras) from the items,
	 * in memory and in the database.
	 */
	public void limpaDescontosAcrescimosSubTotal() {
		removeCompValores(AJUSTES_SUBTOTAL);
	}

	/**
	 * Removes the CRM discounts from the items and the CRM discount data from dadosComplementar.
	 * The transaction ids stay, so a cashback can still be reversed.
	 */
	public void limpaDadosCrm() {
		removeCompValores(DESCONTOS_CRM);
		for (String tag : TAGS_DESCONTO_CRM) {
			dadosComplementar = CrmUtil.removeTagDadosComplementar(dadosComplementar, tag);
		}
	}

	private void removeCompValores(TipoCompVendaItem[] tipos) {
		VendaItemCompValorDao dao = Dao.getDaoMov(VendaItemCompValorDao.class);
		for (VendaItem item : getItens()) {
			List<VendaItemCompValor> remover = new ArrayList<>();
			for (VendaItemCompValor vic : item.getValores()) {
				for (TipoCompVendaItem tipo : tipos) {
					if (vic.getTipoComplemento() == tipo) {
						remover.add(vic);
					}
				}
			}
			for (VendaItemCompValor vic : remover) {
				item.getValores().remove(vic);
				if (vic.getId() != null) {
					dao.delete(vic);
				}
			}
		}
	}

	/* Documentos fiscais */

	/**
	 * Last fiscal record whose situation is equivalent to the given one (an AGUARDANDO_ENVIO
	 * record counts as FECHADA).
	 */
	public VendaSATNFCe getVendaSATNFCe(VendaSituacao situacao) {
		VendaSATNFCe ret = null;
		for (VendaSATNFCe registro : getSatNFCe()) {
			if (registro.getSituacao() != null && registro.getSituacao().equivalente(situacao)) {
				ret = registro;
			}
		}
		return ret;
	}

	/**
	 * Most recent fiscal record of the sale, whatever its situation.
	 */
	public VendaSATNFCe getUltimoEnviadoSefaz() {
		List<VendaSATNFCe> lista = getSatNFCe();
		return lista.isEmpty() ? null : lista.get(lista.size() - 1);
	}

	/**
	 * Access key of the emitted document; null while nothing was emitted.
	 */
	public String getChaveCFe() {
		return getChaveCFe(VendaSituacao.FECHADA);
	}

	public String getChaveCFe(VendaSituacao situacao) {
		VendaSATNFCe registro = getVendaSATNFCe(situacao);
		return registro != null ? registro.getChaveCFe() : null;
	}

	public Date getDataHoraEmissaoCFe() {
		VendaSATNFCe emitido = getVendaSATNFCe(VendaSituacao.FECHADA);
		return emitido != null ? emitido.getDataHoraEmissaoCFe() : null;
	}

	/**
	 * Number of the emitted document, or of the last record that has one; 0 when none.
	 */
	public int getnNF() {
		VendaSATNFCe emitido = getVendaSATNFCe(VendaSituacao.FECHADA);
		if (emitido != null && emitido.getnNf() > 0) {
			return emitido.getnNf();
		}
		int ret = 0;
		for (VendaSATNFCe registro : getSatNFCe()) {
			if (registro.getnNf() > 0) {
				ret = registro.getnNf();
			}
		}
		return ret;
	}

	/**
	 * The sale was documented by a SAT (its keys carry the CFe prefix).
	 */
	public boolean isSat() {
		for (VendaSATNFCe registro : getSatNFCe()) {
			if (registro.getChaveCFe() != null && registro.getChaveCFe().startsWith("CFe")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Cancelled before any fiscal document was emitted.
	 */
	public boolean isCanceladoAberto() {
		return situacao != null && situacao.isCancelada() && getVendaSATNFCe(VendaSituacao.FECHADA) == null;
	}

	public boolean isCanceladaConfirmada() {
		return situacao == VendaSituacao.CANCELADA;
	}

	/**
	 * Fills the sale data sent to the NF-e/NFC-e service.
	 */
	public void decodeToVendaNF(VendaNF vendaNF) {
		vendaNF.setId(getId());
		vendaNF.setCoo(coo);
		vendaNF.setDataHora(dataHora);
		vendaNF.setValorLiquido(getValorLiquido());
		for (VendaSituacaoNF s : VendaSituacaoNF.values()) {
			if (situacao != null && s.name().equals(situacao.name())) {
				vendaNF.setSituacao(s);
			}
		}
		Pdv p = getPdv();
		if (p != null) {
			vendaNF.setCodigoPdv(p.getCodigo());
			vendaNF.setCnpjLoja(p.getLoja().getCnpj());
			vendaNF.setUf(p.getLoja().getUf() != null ? p.getLoja().getUf().getDescricao() : null);
		}
		List<VendaSatNfceNF> fiscais = new ArrayList<>();
		for (VendaSATNFCe registro : getSatNFCe()) {
			fiscais.add(registro.decodeToVendaSatNfceNF(registro));
		}
		vendaNF.setFiscais(fiscais);
	}
}
