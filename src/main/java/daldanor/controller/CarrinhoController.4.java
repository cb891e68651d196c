package daldanor.controller;

import daldanor.common.persistance.Dao;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.TiposUtl;
import daldanor.common.utils.Utils;
import daldanor.common.utils.Utl;
import daldanor.daos.VendaDao;
import daldanor.daos.VendaItemCompValorDao;
import daldanor.daos.VendaItemDao;
import daldanor.entidades.CodigoGS1;
import daldanor.entidades.Configs;
import daldanor.entidades.CsosnIcms;
import daldanor.entidades.CstIcms;
import daldanor.entidades.Loja;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.MercadoriaTribIcms;
import daldanor.entidades.Operacao;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.Pedido;
import daldanor.entidades.TipoCompVendaItem;
import daldanor.entidades.Usuario;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaItemCompValor;
import daldanor.entidades.VendaSATNFCe;
import daldanor.entidades.VendaSituacao;
import daldanor.pdv.Initializable;
import daldanor.pdv.Mensagem;
import daldanor.pdv.MsgErro;
import daldanor.pdv.workflow.TipoEventoWorkFlow;
import daldanor.service.VendaService;
import daldanor.tela.ComponenteSistema;
import daldanor.vasilhame.VasilhameService;
import java.util.Objects;

/**
 * Drives the current sale at the PDV: adds and changes items, applies discounts, surcharges and
 * commission, and checks the configured limits.
 */
public class CarrinhoController extends BaseController implements Initializable {
	
	protected Venda vendaAtual;
	private PdvLocal pdvLocal;
	private VendaDao vendaDao;
	private VendaItemDao vendaItemDao;
	private Loja loja;
	private VendaSATNFCe vendaSATNFCe;
	private VendaService vendaService;
	private VasilhameService vasilhameService;

	/**
	 * For this and the next limits, zero or less turns the check off.
	 */
	private double configValorMaximoItem;

	private double configValorMaximoCupom;

	private double configValorMinimoCupom;

	private int configNumeroMaximoDeItensNoCupom;

	private boolean configVendedorObrigatorio;

	private double configPesoMaximo;

	/**
	 * When set, new items take the pedido's auxiliary code and operator.
	 */
	private Pedido pedido;

	/**
	 * True when any SAT/NFC-e record is in a state already closed or sent or queued for SEFAZ; an
	 * empty list gives false.
	 */
	private boolean temRegistroEnvioSefaz() {
		for (VendaSATNFCe vendaSATNFCe : vendaAtual.getSatNFCe()) {
			if (Utils.in(vendaSATNFCe.getSituacao(), VendaSituacao.FECHADA, VendaSituacao.AGUARDANDO_ENVIO, VendaSituacao.AGUARDANDO_CANCELAMENTO,
					VendaSituacao.ENVIADA_CONTINGENCIA, VendaSituacao.CANCELADA_CONTIGENCIA,
					VendaSituacao.INUTILIZADA_CONTIGENCIA, VendaSituacao.ENVIADA_CONTINGENCIA_CANC, VendaSituacao.AGUARDANDO_CANC_INUT)) {
				return true;
			}
		}

		return false;
	}

	private void aplicaDescontoVenda(Usuario autorizador, double desconto, double percentual) {
		percentual = MathUtil.round2(percentual);

		// When both a fixed value and a percentage are given, the fixed value is dropped and the
		// percentage wins.
		desconto = desconto > 0 && percentual > 0 ? 0.0 : desconto;
		opPermitida(Operacao.DESCONTO_TOTAL, autorizador);

		if (desconto < 0) {
			msgErro("O desconto não pode ser menor que zero!");
			return;
		}

		// Example: net items 200.00 at 7.5% gives a discount of 15.00.
		double valorDesc = desconto > 0 ? desconto : MathUtil.round2(vendaAtual.getValorLiquidoItens() * percentual / 100);
		// The discount may not exceed what the apportionable sale value still allows after
		// payments already made.
		double descontoPermitido = vendaService.valorVendaPermitidoRateio(vendaAtual) - vendaAtual.getValorPago();
		if (valorDesc > descontoPermitido) {
			msgErro("Valor do desconto não pode ser maior que: " + Utl.formataMoeda(descontoPermitido));
			return;
		}

		if (!configService.asBoolean(Configs.PER_DESCONTO_PROMOCAO) && vendaAtual.temPromocao()) {
			msgErro("Proibido aplicar descontos em vendas com promoção!");
			return;
		}

		if (vendaAtual.isMercadoriaOferta() && !configService.asBoolean(Configs.PER_DESCONTO_VENDA_COM_MERCADORIA_OFERTA)) {
			msgErro("Proibido aplicar descontos em vendas com uma ou mais mercadorias em oferta!");
			return;
		}

		if (!configService.asBoolean(Configs.PER_BLOQ_SUB_ITEM_COM_DESC) && vendaAtual.temDescontosItens()) {
			msgErro("Desconto(s) não permitido no total em venda com item(s) que contém desconto(s)!");
			return;
		}

		// The percentage path sends the computed amount, so setVendaDesconto always receives a
		// money value with its percentage.
		if (percentual > 0) {
            desconto = valorDesc;
        }

		vendaService.setVendaDesconto(vendaAtual, desconto, percentual, true,  TipoCompVendaItem.DESCONTOSUBTOTAL);
	}

	private void aplicaAcrescimoVenda(Usuario autorizador, double acrescimo, double percentual) {
		// Zero for both clears the surcharge without asking for the ACRESCIMO_TOTAL permission.
		if (acrescimo == 0 && percentual == 0) {
			vendaService.setVendaAcrescimo(vendaAtual, 0.0, 0.0, TipoCompVendaItem.ACRESCIMOSUBTOTAL);
		} else {
			acrescimo = acrescimo > 0 && percentual > 0 ? 0.0 : acrescimo;
			opPermitida(Operacao.ACRESCIMO_TOTAL, autorizador);

			if (acrescimo < 0) {
				msgErro("O acréscimo não pode ser menor que zero!");
				return;
			}
			if (percentual > 0) {
                acrescimo = MathUtil.round2(vendaAtual.getValorLiquidoItens() * percentual / 100);
            }

			vendaService.setVendaAcrescimo(vendaAtual, acrescimo, percentual, TipoCompVendaItem.ACRESCIMOSUBTOTAL);
		}

		// If saving the sale fails, the surcharge is cleared to zero, not restored to an earlier
		// value, and the error is passed on.
		try {
			alteraVenda();
		} catch (Exception e) {
			vendaService.setVendaAcrescimo(vendaAtual, 0.0, 0.0, TipoCompVendaItem.ACRESCIMOSUBTOTAL);
			throw e;
		}
	}

	private void identificaCliente(String cpfCnpj) {
		opValida(Operacao.INDENTIFICA_CLIENTE);

		if (vendaAtual != null) {
			// An empty entry over an existing CPF/CNPJ keeps the old one unless the operator
			// confirms clearing it.
			if (!StringUtil.nullOrEmpty(vendaAtual.getCpfCnpj()) && cpfCnpj.isEmpty() && !confirma("Deseja limpar o CPF/CNPJ?")) {
                cpfCnpj = vendaAtual.getCpfCnpj();
            }

			vendaAtual.setCpfCnpj(cpfCnpj);
			alteraVenda();
		} else {
			pdvLocal.setCtxCpfCnpj(cpfCnpj);
			pdvLocal.setCtxUtilizaCpfCnpjNota(1);
		}

		tela.setTexto(ComponenteSistema.CPF_CNPJ_NOTA, cpfCnpj);
	}

	private MsgErro validaVendaAberta() {
		if (vendaAtual.getSituacao() != VendaSituacao.ABERTA) {
			return new MsgErro("Não é possível alterar uma venda " + vendaAtual.getSituacao().toString());
		}
		return null;
	}

	private void validaVenda() {
		// With no sale there is nothing to check.
		if (vendaAtual == null) {
            return;
        }

		verificaPdv();

		validaVendaAberta();

		if (vendaAtual.getItens().isEmpty()) {
			msgErro("Venda sem item!");
			return;
		}

		if (vendaAtual.getFinalizadoras().isEmpty()) {
			msgErro("Venda sem finalizadora!");
			return;
		}

		if (vendaAtual.getValorRestante() > 0) {
			msgErro("Valor restante para finalizar a venda " + vendaAtual.getValorRestante());
			return;
		}

		if (configValorMinimoCupom > 0 && vendaAtual.getValorLiquido() < configValorMinimoCupom) {
			msgErro("Valor mínimo da venda não atingido! " + MathUtil.formataValorMonetario(configValorMinimoCupom));
			return;
		}
	}

	private MsgErro insereItem(VendaItem item) {
		opValida(Operacao.REGISTRA_ITEM);

		// A limit of zero or less disables the item count check; only non-cancelled items count.
		if (vendaAtual.getNumItensNaoCancelados() + 1 > configNumeroMaximoDeItensNoCupom && configNumeroMaximoDeItensNoCupom > 0) {
			return new MsgErro("Número máximo de itens atingido: " + configNumeroMaximoDeItensNoCupom);
		}

		item.setPedidoComanda(pedido == null ? 0L : pedido.getCodigoAuxiliar());

		// A pedido's operator takes precedence over the sale's seller.
		if (pedido != null && pedido.getOperador() != null) {
			item.setVendedor(pedido.getOperador());
		} else {
			item.setVendedor(vendaAtual.getVendedor());
		}

		MsgErro erro = validaVendaItem(item, false);
		if (erro != null) {
            return erro;
        }

		// Numbered from the full item list, cancelled items included, so numbers keep growing
		// after cancellations.
		item.setNumItem(vendaAtual.getItens().size() + 1);

		// A workflow listener can veto the insert; the empty MsgErro carries no text.
		if (!notificaEvento(TipoEventoWorkFlow.REGISTRO_ITEM_ANTES, item)) {
			return new MsgErro();
		}

		this.vendaItemDao.insert(item);
		
		Usuario vendedor = item.getVendedor() == null ? vendaAtual.getVendedor() : item.getVendedor();

		if (vendedor != null && vendedor.getComissao() > 0) {
			// Example: net total 150.00 with 2.5% commission gives 3.75.
			double comissao = MathUtil.roundAbnt(item.getValorLiquidoTotal() * (vendedor.getComissao() / 100));
			aplicaComissaoItem(item, comissao, vendedor.getComissao());
		}

		VendaItem vItemAux = Utils.forAndFind(vendaAtual.getItens(), vItem -> {
            return ((Long) vItem.getId()).equals(item.getId()) ? vItem : null;
        });

		// Added only when no entry with the same id is already listed, so the item never appears
		// twice.
		if (vItemAux == null) {
			vendaAtual.getItens().add(item);
		}

		// Releases are saved with the item id, so this must follow the insert.
		if (item.getLiberacoes().size() > 0) {
			this.liberacaoDao.persiteLiberacoes(item.getLiberacoes(), item.getId(), vendaAtual.getPdv().getId().intValue());
		}

		return null;
	}

	public MsgErro alteraItem(VendaItem item) {
		MsgErro erro = validaVendaItem(item, true);
		if (erro != null) {
			return erro;
		}

		if (item.getVenda() == null) {
            item.setVenda(vendaAtual);
        }

		this.setTributosItem(item);
		this.vendaItemDao.update(item);
		
		if (item.getLiberacoes().size() > 0) {
			this.liberacaoDao.persiteLiberacoes(item.getLiberacoes(), item.getId(), vendaAtual.getPdv().getId().intValue());
		}

		// Only the last item is redrawn on screen.
		if (Objects.equals(item.getId(), vendaAtual.getUltimoItem().getId())) {
			tela.atualizaItem(item);
		}

		return null;
	}

	/**
	 * Checks run in order and the first failure is returned; null means the item is accepted.
	 */
	private MsgErro validaVendaItem(VendaItem item, boolean alterando) {
		Mercadoria mercadoria = item.getMercadoria();

		if (mercadoria == null) {
			return new MsgErro("A mercadoria deve ser informado!");
		}

		if (mercadoria != null && mercadoria.getUnidadeMedida() == null) {
			return new MsgErro("Unidade da mercadoria não configurada!");
		}

		// When altering, the item's value is already inside the sale total, so only its surcharge
		// is added; when inserting, its whole net value is. Example: sale 90.00, new item 15.00
		// gives 105.00 to test against the cap.
		double valorLiquidoVenda = vendaAtual.getValorLiquido() + (alterando ? item.getAcrescimo() : item.getValorLiquido());
		
		if (configValorMaximoCupom > 0 && valorLiquidoVenda > configValorMaximoCupom) {
            // Above 10000 the sale is refused even when the operator holds the release for the
            // configured maximum.
            if (!temLiberacaoOperador(Operacao.LIBERA_VALOR_MAXIMO_CUPOM, vendaAtual.getLiberacoes()) || valorLiquidoVenda > 10000) {
                return valorLiquidoVenda > 10000 ? new MsgErro("Valor Máximo Fiscal Atingido.")
                        : new MsgErro(Mensagem.VALOR_MAXIMO_VENDA_ATINGIDO);
            }
        }
		
		// Quantity must lie in (0, 100000].
		if (item.getQtde() <= 0) {
			return new MsgErro("Quantidade deve ser maior que zero");
		}
		
		if (item.getQtde() > 100000) {
			return new MsgErro("Quantidade máxima do item atingida");
		}

		if (item.getDesconto() < 0) {
            return new MsgErro("O desconto deve ser maior ou igual a zero!");
        }
		if (item.getAcrescimo() < 0) {
            return new MsgErro("O acrescimo deve ser maior ou igual a zero!");
        }

		// Fractional quantities are accepted only for fractional or scale goods.
		if (!mercadoria.isFracionada() && !mercadoria.isBalanca() && Utl.fracionado(item.getQtde())) {
			return new MsgErro("Mercadoria não aceita quantidade fracionada");
		}

		if (item.getTotaisDescontos() > (item.getValorTotal() + item.getAcrescimo())) {
			return new MsgErro("Valor desconto maior que valor do item");
		}

		if (item.getValorLiquido() < 0) {
			return new MsgErro("Valor líq deve ser maior ou igual a zero");
		}

		if (configVendedorObrigatorio && item.getVendedor() == null) {
			return new MsgErro("Obrigatório informar o vendedor");
		}

		if (item.getValorLiquido() == 0.0 && !temLiberacaoOperador(Operacao.LIBERA_VALOR_ZERO, item.getLiberacoes())) {
			return new MsgErro(Mensagem.VALOR_LIQUIDO_ZERO);
		}

		if (mercadoria.isBalanca() && item.getQtde() > configPesoMaximo && !temLiberacaoOperador(Operacao.LIBERA_PROD_PES_FORA, item.getLiberacoes())) {
			return new MsgErro(Mensagem.PESO_MAXIMO_ATINGIDO);
		}

		if (configValorMaximoItem > 0 && item.getValorTotal() > configValorMaximoItem && (!temLiberacaoOperador(Operacao.LIBERA_VALOR_MAXIMO_ITEM, item.getLiberacoes()) || item.getValorTotal() > 10000)) {
			return valorLiquidoVenda > 10000 ? new MsgErro("Valor Máximo Fiscal Atingido.")
					: new MsgErro(Mensagem.VALOR_MAXIMO_ITEM_ATINGIDO);
		}

		if (mercadoria.getMaximoItemCupom() > 0 && atingiuQtdeMaximaItemVenda(item)) {
			return new MsgErro("O item atingiu a quantidade máxima permitida no cupom");
		}

		boolean isEtiquetaBalanca = TiposUtl.isEtiquetaBalanca(item.getCodigoInformado());
		if (isEtiquetaBalanca && !CodigoGS1.isEanValido(item.getCodigoInformado())) {
			return new MsgErro("Informe um EAN válido!");
		}
		
		MercadoriaTribIcms tribIcms = mercadoria.getTribEstadual(loja.getGrupoFiscalIcms());
		// A CEST, when present, must have at least 7 characters.
		if (!StringUtil.nullOrEmpty(tribIcms.getCest())) {
			if(tribIcms.getCest().length() < 7) {
				return new MsgErro("CEST da mercadoria inválida!");
			}
		}
		
		if(tribIcms.getCstIcms() == CstIcms.CST_ICMS_00 && tribIcms.getAliqIcms().doubleValue() == 0d) {
			return new MsgErro("Alíquota ICMS obrigatória!");
		}
		
		// CSOSN 900 requires a CEST.
		if (tribIcms.getCsosn() == CsosnIcms.CSOSN_ICMS_900) {
			if(StringUtil.nullOrEmpty(tribIcms.getCest())) {
				return new MsgErro("Informe um CEST!");
			}
		}
		
		return null;
	}

	private boolean validaVendaItemVasilhame(VendaItem item) {
		// A flow value of 1 means containers are not handled per item; any other value handles
		// them here.
		final boolean procVasilhameNoItem = configService.asInt(Configs.VAS_FLUXO_VASILHAME) != 1;

		// An authorizer is asked for only when container processing fails and the item has no
		// release; the item is refused only if none is given.
		if (procVasilhameNoItem && !vasilhameService.processaVasilhame(item) && !temLiberacaoOperador(Operacao.LIBERA_ITEM_SEM_VASILHAME, item.getLiberacoes())) {
			Usuario u = solicitaAutorizador(Operacao.LIBERA_ITEM_SEM_VASILHAME);
			if (u == null) {
                return false;
            }
		}

		return true;
	}

	private boolean atingiuQtdeMaximaItemVenda(VendaItem item) {
		// Example: limit 5, two earlier lines with 3 in all, new qty 3 gives 6, over the limit.
		// Cancelled lines and this item's own line are skipped.
		double qtdeAcumulada = item.getQtde();

		// Reads the sale through the item, so the item must already carry its venda.
		for (VendaItem vendaItem : item.getVenda().getItens()) {
			if (vendaItem.getMercadoria().getId().equals(item.getMercadoria().getId()) && !vendaItem.isCancelado() && !vendaItem.getId().equals(item.getId())) {
                qtdeAcumulada += vendaItem.getQtde();
            }
		}

		return qtdeAcumulada > item.getMercadoria().getMaximoItemCupom();
	}

	private void aplicaComissaoItem(VendaItem item, double comissao, double percentual) {
		item.setComissao(comissao, percentual, TipoCompVendaItem.COMISSAOVENDEDOR);
		try {
			if (item.getValores() != null) {
				// Only the first COMISSAOVENDEDOR complement is saved: inserted when it has no id
				// yet, updated otherwise.
				for (VendaItemCompValor valor : item.getValores()) {
					VendaItemCompValorDao vendaItemCompValorDao = Dao.getDaoMov(VendaItemCompValorDao.class);
					if (valor.getTipoComplemento() == TipoCompVendaItem.COMISSAOVENDEDOR) {
						if (valor.getId() == null) {
                            vendaItemCompValorDao.insert(valor);
                        } else {
                            vendaItemCompValorDao.update(valor);
                        }
						break;
					}
				}
			}
		} catch (Exception e) {
			throw e;
		}
	}

	private MsgErro aplicaDescontoItem(Usuario autorizador, VendaItem item, double desconto, double percentual) {
		TipoCompVendaItem tipo = TipoCompVendaItem.DESCONTOITEM;
		opPermitida(Operacao.DESCONTO_ITEM, autorizador);
		// The discount is set before alteraItem so validation sees the new net value; on error or
		// exception it is zeroed, not restored.
		item.setDesconto(desconto, percentual, tipo);

		try {
			MsgErro erro = alteraItem(item);

			// The discount complement is persisted only when the change was accepted.
			if (erro == null) {
				if (item.getValores() != null) {
					for (VendaItemCompValor valor : item.getValores()) {
						VendaItemCompValorDao vendaItemCompValorDao = Dao.getDaoMov(VendaItemCompValorDao.class);
						if (valor.getTipoComplemento() == TipoCompVendaItem.DESCONTOITEM) {
							if (valor.getId() == null) {
                                vendaItemCompValorDao.insert(valor);
                            } else {
                                vendaItemCompValorDao.update(valor);
                            }
							break;
						}
					}
				}
			} else {
                item.setDesconto(0.0, 0.0, tipo);
            }

			return erro;

		} catch (Exception e) {
			item.setDesconto(0.0, 0.0, tipo);
			throw e;
		}
	}
	
	private MsgErro aplicaDescontoTabelaPreco(VendaItem item, double desconto, double percentual) {
		TipoCompVendaItem tipo = TipoCompVendaItem.DESCONTOTABELAPRECOITEM;
		// Same flow as item discount but with no permission check.
		item.setDesconto(desconto, percentual, tipo);

		try {
			MsgErro erro = alteraItem(item);

			if (erro == null) {
				if (item.getValores() != null) {
					for (VendaItemCompValor valor : item.getValores()) {
						VendaItemCompValorDao vendaItemCompValorDao = Dao.getDaoMov(VendaItemCompValorDao.class);
						if (valor.getTipoComplemento() == TipoCompVendaItem.DESCONTOTABELAPRECOITEM) {
							if (valor.getId() == null) {
                                vendaItemCompValorDao.insert(valor);
                            } else {
                                vendaItemCompValorDao.update(valor);
                            }
							break;
						}
					}
				}
			} else {
                item.setDesconto(0.0, 0.0, tipo);
            }

			return erro;

		} catch (Exception e) {
			item.setDesconto(0.0, 0.0, tipo);
			throw e;
		}
	}

	private MsgErro aplicaAcrescimoItem(Usuario autorizador, VendaItem item, double acrescimo, double percentual) {
		opPermitida(Operacao.ACRESCIMO_ITEM, null);
		item.setAcrescimo(acrescimo, percentual);

		try {
			MsgErro erro = alteraItem(item);

			// The surcharge complement is written whatever alteraItem returned; clearing on error
			// only touches the in-memory item.
			if (item.getValores() != null) {
				for (VendaItemCompValor valor : item.getValores()) {
					VendaItemCompValorDao vendaItemCompValorDao = Dao.getDaoMov(VendaItemCompValorDao.class);
					if (valor.getTipoComplemento() == TipoCompVendaItem.ACRESCIMOITEM) {
						if (valor.getId() == null) {
                            vendaItemCompValorDao.insert(valor);
                        } else {
                            vendaItemCompValorDao.update(valor);
                        }
						break;
					}
				}
			}

			if (erro != null) {
                item.setAcrescimo(0.0, 0.0);
            }

			return erro;

		} catch (Exception e) {
			item.setAcrescimo(0.0, 0.0);
			throw e;
		}
	}

	private MsgErro acertaValorItem(Usuario autorizador, VendaItem item, double novoValor) {
		opPermitida(Operacao.ACERTA_VALOR_ITEM, autorizador);

		double valorOriginal = item.getValorUnitarioDisplay();
		// Example: qty 3 at 4.99 gives a total of 14.97.
		item.setValorTotal(MathUtil.round2(item.getQtde() * novoValor));
		item.setValorUnitarioDisplay(novoValor);
		this.vendaDao.update(vendaAtual);
		tela.atualizaVenda(vendaAtual);

		// A price change drops any earlier item discount or surcharge.
		if (item.getDesconto() > 0) {
			item.setDesconto(0, 0, TipoCompVendaItem.DESCONTOITEM);
			mensagem("Desconto aplicado anteriormente removido pois o preço da mercadoria foi atualizado");
		}

		if (item.getAcrescimo() > 0) {
			item.setAcrescimo(0, 0);
			mensagem("Acréscimo aplicado anteriormente removido pois o preço da mercadoria foi atualizado");
		}

		item.setValorUnitarioDisplay(novoValor);
		this.vendaDao.update(vendaAtual);
		tela.atualizaVenda(vendaAtual);

		try {
			MsgErro erro = alteraItem(item);

			if (erro != null) {
				item.setValorTotal(valorOriginal);
			}

			return erro;
		} catch (Exception e) {
			item.setValorTotal(valorOriginal);
			throw e;
		}
	}

}
