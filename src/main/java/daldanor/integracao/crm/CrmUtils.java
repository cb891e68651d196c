/*
 * Converts point-of-sale entities into the CRM transfer objects of this package: a sale with its
 * items and payments becomes a CrmVenda, products become CrmMercadoria, and an other-operation
 * record becomes CrmValeGas. vendaToCrm copies the sale header, then walks the items and the
 * payments. For each item it calls getPdvConfig for the scale-digit setting and the two private
 * mappers for each complement value. getPdvConfig reads settings through ConfigPdvDao, from the
 * most specific scope to the most general. All methods are static and keep no state between calls.
 */
package daldanor.integracao.crm;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.persistance.Dao;
import daldanor.common.utils.CrmUtil;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.TiposUtl;
import daldanor.daos.ConfigPdvDao;
import daldanor.entidades.ConfigPdv;
import daldanor.entidades.Configs;
import daldanor.entidades.Finalizadora;
import daldanor.entidades.FinalizadoraDocTipo;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.Loja;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.OutrasOperacoes;
import daldanor.entidades.Pdv;
import daldanor.entidades.TipoCompVendaItem;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaItemCompValor;
import daldanor.entidades.VendaSATNFCe;
import daldanor.entidades.VendaSituacao;

import java.util.ArrayList;
import java.util.List;

public final class CrmUtils {

	/**
	 * Builds the CRM copy of a sale and leaves out cancelled items and payments. Items tied to an
	 * order (pedidoComanda above zero) are sent only when utilizaPedidoCrm is true. If a mapper
	 * does not know a complement type, it throws ApplicationException and the whole conversion
	 * fails.
	 */
	public static CrmVenda vendaToCrm(Venda venda, CrmTipo crmTipo, boolean utilizaPedidoCrm) {
		CrmVenda crmVenda = new CrmVenda();

		crmVenda.setCoo(venda.getCoo());
		crmVenda.setDataHora(venda.getDataHora());
		crmVenda.setCodigoLoja(venda.getPdv().getLoja().getCodigo());
		crmVenda.setCnpjLoja(venda.getPdv().getLoja().getCnpj());
		crmVenda.setCodigoPdv(venda.getPdv().getCodigo());
		crmVenda.setCodigoOperador(venda.getOperador().getCodigo());
		crmVenda.setCpfCnpj(venda.getCpfCnpjCliente());
		crmVenda.setCanceladoAberto(venda.isCanceladoAberto());
		// The transaction id is pulled by key from the sale's complementary data; the full data is
		// also sent as context further down.
		String transationId = CrmUtil.trataValorDadosComplementares(venda.getDadosComplementar(), "transactionId");
		crmVenda.setTransacaoId(transationId);
		crmVenda.setVendaCancelada(venda.getSituacao() == VendaSituacao.CANCELADA);
		crmVenda.setValorLiquido(venda.getValorLiquido());
		crmVenda.setValorBruto(venda.getValorBruto());
		crmVenda.setNnf(venda.getnNF());
		crmVenda.setTipoEmissao(venda.isSat() ? "SAT" : "NFCE");
		crmVenda.setNomeOperador(venda.getOperador().getNome());

		// The SAT/NFC-e record is looked up for the sale's current situation. Without one, the
		// series becomes "0" and the access key an empty string, so neither is null.
		VendaSATNFCe satNfce = venda.getVendaSATNFCe(venda.getSituacao());
		if (satNfce != null) {
			crmVenda.setNrSerieSat(String.valueOf(satNfce.getnSerieSat()));
			crmVenda.setChaveAcesso(satNfce.getChaveCFe());
		} else {
			crmVenda.setNrSerieSat("0");
			crmVenda.setChaveAcesso("");
		}

		crmVenda.setValorTroco(venda.getValorTroco());
		crmVenda.setDescontoSubTotal(venda.getDesconto());
		crmVenda.setAcrescimoSubTotal(venda.getAcrescimo());
		crmVenda.setValorAproxTrib(venda.getVrTribAprox());
		crmVenda.setContext(venda.getDadosComplementar());
		// When the sale carries a CRM subtotal discount, its promotion code is sent and the CRM
		// discount replaces the plain subtotal discount set above; this must stay after that
		// assignment or it would be overwritten.
		VendaItemCompValor itemCompSub = venda.getPrimeiroCompValor(TipoCompVendaItem.DESCONTOCRMSUBTOTAL);
		if (itemCompSub != null) {
			crmVenda.setCodigoPomocaoSubTotal(itemCompSub.getDadosComplementar());
			crmVenda.setDescontoSubTotal(venda.getDescontoCrm());
		}

		List<VendaItem> itens = venda.getItens();
		// An indexed loop makes each item's index its position in the full list, skipped items
		// included, so the indices sent can have gaps: 0, 2, 3 when item 1 is cancelled.
		for (int i = 0; i < itens.size(); i++) {
			VendaItem vi = itens.get(i);

			if (vi.isCancelado()) {
				continue;
			}

			if (vi.getPedidoComanda() > 0L && !utilizaPedidoCrm) {
				continue;
			}

			VendaItemCompValor compValor = vi.getItemCompValor(TipoCompVendaItem.DESCONTOCRMITEM);

			CrmVendaItem cvi = new CrmVendaItem();

			cvi.setIndex(i);
			Mercadoria merc = vi.getMercadoria();
			String codigoMercadoria = StringUtil.nullOrEmpty(merc.getCodigoIntegracao()) ? merc.getCodigo() : merc.getCodigoIntegracao();

			Loja loja = null;
			if (venda.getPdv() != null) {
				loja = venda.getPdv().getLoja();
			}

			// The digit count is looked up again for each kept item; with no store it is null and
			// scale labels are not decoded.
			String strDigitosBalanca = getPdvConfig(loja, venda.getPdv(), Configs.BAL_NUMERO_DIGITOS);
			String codigo = vi.getCodigoInformado();
			// The EAN comes from the code as typed. For a scale label with a digit count, the
			// characters after the first are taken and leading zeros dropped: "2012340001234" with
			// 4 gives "0123", then "123". Codes of 8 to 14 characters are kept as typed; anything
			// else becomes the CRM product code.
			if (TiposUtl.isEtiquetaBalanca(codigo) && strDigitosBalanca != null) {
				int qtdeDigitosBalanca = Integer.parseInt(strDigitosBalanca);
				codigo = codigo.substring(1, qtdeDigitosBalanca + 1);
				codigo = String.valueOf(Integer.parseInt(codigo));
			} else if (codigo.length() >= 8 && codigo.length() <= 14) {
				// Nao Faz nada.
			} else {
				codigo = codigoMercadoria;
			}

			cvi.setCodigo(codigoMercadoria);
			cvi.setEan(codigo);
			cvi.setDescricaoMercadoria(merc.getDescricaoReduzida());
			cvi.setCodigoPromocao(compValor != null ? compValor.getDadosComplementar() : null);
			// Quantity is in base units: 2 packages with qtdeEmbalagem 6 give 12. The unit value
			// divides the item total by this multiplied quantity, so a total of 30.00 gives 2.50.
			cvi.setQtde(vi.getQtde() * merc.getQtdeEmbalagem());
			cvi.setValorBruto(MathUtil.round2(vi.getValorTotal()));
			cvi.setValorLiquido(MathUtil.round2(vi.getValorLiquido()));
			cvi.setValorUnitario(MathUtil.round2(vi.getValorTotal() / cvi.getQtde()));
			cvi.setSiglaUnidadeMedida(vi.getMercadoria().getUnidadeMedida().getSiglaFiscal());
			crmVenda.getItens().add(cvi);

			// Every complement value is copied, including the CRM discount already used for the
			// promotion code, each with its mapped type, change kind and description.
			for (VendaItemCompValor valor : vi.getValores()) {
				CrmVendaItemCompValor crmCompValor = new CrmVendaItemCompValor();
				TipoCompVendaItem tipo = valor.getTipoComplemento();
				crmCompValor.setTipo(mapperVendaItemCompValor(tipo));
				crmCompValor.setTipoAlteracao(mapperVendaItemTipoAlteracao(tipo));
				crmCompValor.setDescricao(tipo.getDescricao());
				crmCompValor.setValor(valor.getValor());
				cvi.getCompValor().add(crmCompValor);
			}
		}

		// Card fields start as empty strings, so they are never null even when the payment has no
		// TEF documents.
		for (FinalizadoraValor fv : venda.getFinalizadoras()) {
			if (fv.isCancelado()) {
				continue;
			}
			CrmVendaFinaliz crmFin = new CrmVendaFinaliz();
			Finalizadora finaliz = fv.getFinalizadora();
			crmFin.setCodigo(finaliz.getCodigo());
			crmFin.setTipo(finaliz.getTipo().getCrmFinalizTipo());
			crmFin.setValorLiquido(fv.getValorLiquido());
			crmFin.setValorTroco(fv.getValorTroco());

			crmFin.setOperadora("");
			crmFin.setCodigoOperadora("");
			crmFin.setCodigoBandeira("");
			crmFin.setBandeira("");

			// TEF data is read only when documents exist. A missing installment count becomes 1,
			// missing network or brand values become empty strings, and NSU and BIN pass through
			// possibly null. The network goes into codigoOperadora, so operadora stays empty.
			if (!fv.getDocumentos().isEmpty()) {
				Integer totalParcela = fv.getDocumentoInteger(FinalizadoraDocTipo.PARCELAS);
				String rede = fv.getDocumentoString(FinalizadoraDocTipo.TEF_REDE);
				String codBandeira = fv.getDocumentoString(FinalizadoraDocTipo.TEF_CODIGO_BANDEIRA);
				String bandeira = fv.getDocumentoString(FinalizadoraDocTipo.TEF_BANDEIRA);
				String nsu = fv.getDocumentoString(FinalizadoraDocTipo.TEF_NSU);
				String bin = fv.getDocumentoString(FinalizadoraDocTipo.TEF_BIN);

				crmFin.setTotalParcelas(totalParcela == null ? 1 : totalParcela.intValue());
				crmFin.setCodigoOperadora(rede == null ? "" : rede);
				crmFin.setCodigoBandeira(codBandeira == null ? "" : codBandeira);
				crmFin.setBandeira(bandeira == null ? "" : bandeira);
				crmFin.setNsu(nsu);
				crmFin.setBin(bin);
			}

			crmFin.setDesconsideraDadosCrm(finaliz.isDesconsideraDadosCrm());
			crmVenda.getFinalizadoras().add(crmFin);
		}

		return crmVenda;
	}

	/**
	 * Tests discount, then surcharge, then no-op, so the first matching predicate wins; a type
	 * matching none throws ApplicationException.
	 */
	private static CrmVendaItemTipoAlteracaoMapper mapperVendaItemTipoAlteracao(TipoCompVendaItem tipo) {
		if (tipo.isDesconto()) {
			return CrmVendaItemTipoAlteracaoMapper.DESCONTO;
		} else if (tipo.isAcrescimo()) {
			return CrmVendaItemTipoAlteracaoMapper.ACRESCIMO;
		} else if (tipo.isNaoFazerNada()) {
			return CrmVendaItemTipoAlteracaoMapper.NAO_FAZ_NADA;
		}

		throw new ApplicationException("Não encontrado o tipo: " + tipo);
	}

	/**
	 * Maps each complement type to the CRM constant of the same name. An unlisted constant falls
	 * out of the switch and throws, so a new TipoCompVendaItem constant must be added here before
	 * vendaToCrm can send it.
	 */
	private static CrmVendaItemTipoCompValorMapper mapperVendaItemCompValor(TipoCompVendaItem tipo) {
		switch (tipo) {
		case DESCONTOITEM:
			return CrmVendaItemTipoCompValorMapper.DESCONTOITEM;
		case DESCONTOSUBTOTAL:
			return CrmVendaItemTipoCompValorMapper.DESCONTOSUBTOTAL;
		case ACRESCIMOITEM:
			return CrmVendaItemTipoCompValorMapper.ACRESCIMOITEM;
		case ACRESCIMOSUBTOTAL:
			return CrmVendaItemTipoCompValorMapper.ACRESCIMOSUBTOTAL;
		case DESCONTOPACK:
			return CrmVendaItemTipoCompValorMapper.DESCONTOPACK;
		case DESCONTOCRMITEM:
			return CrmVendaItemTipoCompValorMapper.DESCONTOCRMITEM;
		case DESCONTOCRMSUBTOTAL:
			return CrmVendaItemTipoCompValorMapper.DESCONTOCRMSUBTOTAL;
		case GORJETA:
			return CrmVendaItemTipoCompValorMapper.GORJETA;
		case DESCONTOPEDIDOSUBTOTAL:
			return CrmVendaItemTipoCompValorMapper.DESCONTOPEDIDOSUBTOTAL;
		case ACRESCIMOPEDIDOSUBTOTAL:
			return CrmVendaItemTipoCompValorMapper.ACRESCIMOPEDIDOSUBTOTAL;
		case COMISSAOVENDEDOR:
			return CrmVendaItemTipoCompValorMapper.COMISSAOVENDEDOR;
		case DESCONTOPEDIDOSITEM:
			return CrmVendaItemTipoCompValorMapper.DESCONTOPEDIDOSITEM;
		case ACRESCIMOPEDIDOSITEM:
			return CrmVendaItemTipoCompValorMapper.ACRESCIMOPEDIDOSITEM;
		case DESCONTOFINALIZADORA:
			return CrmVendaItemTipoCompValorMapper.DESCONTOFINALIZADORA;
		case ACRESCIMOFINALIZADORA:
			return CrmVendaItemTipoCompValorMapper.ACRESCIMOFINALIZADORA;
		case DESCONTOTABELAFINALIZADORA:
			return CrmVendaItemTipoCompValorMapper.DESCONTOTABELAFINALIZADORA;
		case DESCONTOITEMOUTROS:
			return CrmVendaItemTipoCompValorMapper.DESCONTOITEMOUTROS;
		case DESCONTOOUTROSSUBTOTAL:
			return CrmVendaItemTipoCompValorMapper.DESCONTOOUTROSSUBTOTAL;
		case DESCONTOTABELAPRECOITEM:
			return CrmVendaItemTipoCompValorMapper.DESCONTOTABELAPRECOITEM;
		case TAXAENTREGA:
			return CrmVendaItemTipoCompValorMapper.TAXAENTREGA;
		}

		throw new ApplicationException("Não encontrado o tipo: " + tipo);
	}

	public static CrmMercadoria mercadoriaToCrm(Mercadoria mercadoria) {
		CrmMercadoria mcrm = new CrmMercadoria();
		mcrm.setCodigo(mercadoria.getCodigo());
		mcrm.setCodigoIntegracao(mercadoria.getCodigoIntegracao());
		mcrm.setDescricao(mercadoria.getDescricao());
		mcrm.setSiglaUnidade(mercadoria.getUnidadeMedida().getSiglaFiscal());
		mcrm.setAtivo(mercadoria.isAtivo());
		mcrm.setPreco(mercadoria.getPrecoAtual(1));
		return mcrm;
	}

	/**
	 * Keeps, in input order, only products whose integration code and description are both
	 * non-empty; an empty input gives an empty list.
	 */
	public static List<CrmMercadoria> mercadoriasToCrm(List<Mercadoria> mercadorias) {
		List<CrmMercadoria> ret = new ArrayList<>(mercadorias.size());
		for (Mercadoria m : mercadorias) {
			if (!StringUtil.nullOrEmpty(m.getCodigoIntegracao()) && !StringUtil.nullOrEmpty(m.getDescricao())) {
				ret.add(mercadoriaToCrm(m));
			}
		}

		return ret;
	}

	/**
	 * Returns the value from the most specific scope found: store and PDV first, then store only,
	 * then the config name alone. With a null store no query runs and null is returned, as it is
	 * when no scope has an entry.
	 */
	public static String getPdvConfig(Loja loja, Pdv pdv, Configs config) {
		ConfigPdvDao cfgDao = Dao.getDao(ConfigPdvDao.class);
		ConfigPdv cfg;
		String filter;

		if (loja != null) {
			filter = "config = '" + config.toString() + "' and lojaid = " + loja.getId() + " and pdvId = " + pdv.getId();
			cfg = cfgDao.firstResult(filter);
			if (cfg != null) {
				return cfg.getValor();
			}

			filter = "config = '" + config.toString() + "' and lojaid = " + loja.getId();
			cfg = cfgDao.firstResult(filter);
			if (cfg != null) {
				return cfg.getValor();
			}

			filter = "config = '" + config.toString() + "' ";
			cfg = cfgDao.firstResult(filter);
			if (cfg != null) {
				return cfg.getValor();
			}
		}
		return null;
	}

	/**
	 * Requires the operation to have a PDV with a store, since both are dereferenced without
	 * checks.
	 */
	public static CrmValeGas outrasOperacoesToCrmValeGas(OutrasOperacoes outrasOperacoes) {
		CrmValeGas crmValeGas = new CrmValeGas();

		Pdv pdv = outrasOperacoes.getPdv();
		Loja loja = pdv.getLoja();

		crmValeGas.setCodigoLoja(loja.getCodigo());
		crmValeGas.setCodigoPdv(pdv.getCodigo());
		crmValeGas.setCpfCnpj(outrasOperacoes.getCpfCnpj());
		crmValeGas.setDataTransacao(outrasOperacoes.getDataHora());

		return crmValeGas;
	}

}
