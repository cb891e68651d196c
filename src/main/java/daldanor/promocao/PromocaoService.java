/*
 * Computes pack promotion discounts for the items of a sale and stores each discount as a
 * DESCONTOPACK complement value on the item. A single shared instance loads the store's active
 * promotions once per day, or whenever a reload is forced, and builds maps from product id to
 * promotion id for the trigger and discount groups. For each item, aplicaPromocaoItem looks up
 * those maps and sends the item to a type-specific processor. The processors keep running balances
 * in one VendaPromocao per promotion for the current sale, and write the amounts through
 * aplicaPromocao or aplicaPromocaoPorFaixa. aplicaPromocaoVenda clears the old pack values and
 * per-sale state and then replays every item in order. persistePromocao replaces the stored pack
 * rows, and isAtualizarVenda tells the caller whether items other than the current one changed.
 */
package daldanor.promocao;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.persistance.Dao;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.controller.PdvController;
import daldanor.daos.GrupoPromocaoItemDao;
import daldanor.daos.PromocaoDao;
import daldanor.daos.VendaItemCompValorDao;
import daldanor.entidades.Configs;
import daldanor.entidades.GrupoPromocaoTipo;
import daldanor.entidades.Promocao;
import daldanor.entidades.PromocaoFaixaValor;
import daldanor.entidades.TipoCompVendaItem;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaItemCompValor;
import daldanor.pdv.PdvDaldanor;
import daldanor.service.ConfigService;
import daldanor.tela.Tela;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

/**
 * Only the loading methods are synchronized. The per-sale fields promocoesVenda, atualizarVenda
 * and itensVendaDecrescente are shared by every call on the single instance.
 */
public class PromocaoService {
		
	private ConfigService configService;
	/**
	 * When true, a discount that would reach the item's net value stops one cent short.
	 * distribuiDescontoUmCentavo later moves those cents onto the promotion's highest-valued item.
	 */
	private boolean configNaoZerarItemPack;
	/**
	 * When true, distribuiDescontos walks itensVendaDecrescente from its end, so the cheapest
	 * items receive free units first.
	 */
	private boolean configAplicaPromocaoTotalizacao;
	/**
	 * When false, verificaDescontoItem deletes any manual item discount from an item that receives
	 * a promotion discount.
	 */
	private boolean permicaoDescontoProdutoOferta;
	/**
	 * When false, items linked to an order or comanda (pedidoComanda > 0) are never given a
	 * promotion.
	 */
	private boolean utlPackPedidoPdv;
	
	private static PromocaoService instance;
	/**
	 * Copy of the sale items sorted by valorTotal, highest first. It is rebuilt only in
	 * aplicaPromocaoVenda.
	 */
	private List<VendaItem> itensVendaDecrescente;

	/**
	 * Running state of one promotion within the current sale. For LEVE_X_PAGUE_Y, saldoGatilho and
	 * saldoDescontos count units not yet used. For DESCONTO_A_PARTIR_DE, saldoDescontos holds the
	 * units that can still be discounted. For A_CADA_X_LEVE_Y, saldoGatilho and saldoDescontos are
	 * money values. saldoQtdeMaxima is the remaining cap.
	 */
	private static class VendaPromocao {
		/**
		 * The key depends on the caller: the item position in the list walked by
		 * distribuiDescontos, the tier id in processaEscalonado, or the item number in
		 * processaACadaXLeveYPor.
		 */
		Map<Integer, Double> itens = new HashMap<>();
		double saldoGatilho;
		double saldoDescontos;
		double saldoQtdeMaxima;
		boolean aplicouRetroativo;
		List<VendaItem> itensPromocao = new ArrayList<>();
		/**
		 * Keyed by tier index. A tier is marked once the promotion count equals its qtdeMax, and
		 * is then not reapplied.
		 */
		Map<Integer, Boolean> aplicouFaixas = new HashMap<>();
		/**
		 * Set to 1 when the state is created and incremented by every later getVendaPromocao call,
		 * so it counts the item visits for this promotion.
		 */
		int qtdeItemPromocao;
		/**
		 * Id returned by Tela.adicionaNotificacao; 0 means no notification is on screen.
		 */
		int notificacao;
		/**
		 * While any promoted item has more than one unit or is fractional, distribuiDescontos
		 * keeps itensPromocao instead of resetting it.
		 */
		private boolean isItemMultiplicado() {
			for (VendaItem vi : itensPromocao) {
				if (vi.getQtde() > 1 || vi.getMercadoria().isFracionada()) {
					return true;
				}
			}
			return false;
		}
	}

	private final double UM_CENTAVO = 0.01D;

	/**
	 * carregaPromocoesAtivas(false) skips the reload when this equals today's date.
	 */
	private LocalDate dataUltimaCarga;
	/**
	 * While false, promotions flagged as exclusive to CRM customers are skipped.
	 */
	private boolean aplicaPackCrm;

	private Map<Integer, Promocao> promocoesAtivas;
	/**
	 * Product id to promotion id. A product found in the groups of several promotions keeps
	 * whichever entry the scan wrote last.
	 */
	private Map<Integer, Integer> itensGatilho;
	private Map<Integer, Integer> itensDesconto;

	/**
	 * Reset by iniciaVenda and limpaPromocaoMemoria; entries are created lazily by
	 * getVendaPromocao.
	 */
	private Map<Integer, VendaPromocao> promocoesVenda = new HashMap<>();
	/**
	 * Cleared at the start of each aplicaPromocaoItem. It is set when an item other than the
	 * current one was changed, or when cent adjustments were applied.
	 */
	private boolean atualizarVenda;

	/**
	 * The first call builds the instance, which reads the configs and loads the promotions.
	 */
	public static PromocaoService getInstance() {
		if (instance == null) {
			instance = new PromocaoService();
		}
		return instance;
	}
	

	private PromocaoService() {
		iniciaConfiguracoes();
		carregaPromocoesAtivas();		
	}

	/**
	 * The flags are read only here, so config changes take effect only after this method is called
	 * again.
	 */
	public void iniciaConfiguracoes() {
		configService = ConfigService.getInstance();
		configNaoZerarItemPack = ConfigService.getInstance().asBoolean(Configs.PER_NAO_ZERAR_ITEM_PACK);
		configAplicaPromocaoTotalizacao = configService.asBoolean(Configs.GER_PAK_APLICA_TOTALIZACAO);
		permicaoDescontoProdutoOferta = configService.asBoolean(Configs.PER_PAK_DESCONTO_PRODUTO_OFERTA);
		utlPackPedidoPdv = configService.asBoolean(Configs.GER_UTL_PACK_PEDIDO_PDV);
	}

	public synchronized void carregaPromocoesAtivas() {
		carregaPromocoesAtivas(true);
	}

	public synchronized void carregaPromocoesAtivas(boolean forcaCarga) {
		if (dataUltimaCarga != null
				&& dataUltimaCarga.isEqual(new LocalDate())
				&& !forcaCarga)
			return;

		itensGatilho = new HashMap<>();
		itensDesconto = new HashMap<>();

		promocoesAtivas = Dao.getDao(PromocaoDao.class).buscaPromocoesAtivas(PdvDaldanor.get().getCodigoLoja());
		// Maps group id to promotion id. If two promotions share a group, the one iterated last
		// wins.
		Map<Integer, Integer> gp = new HashMap<>(promocoesAtivas.size());
		for (Promocao p : promocoesAtivas.values()) {
			if (p.getGrupoDescontoId() > 0)
				gp.put(p.getGrupoDescontoId(), p.getId());
			if (p.getGrupoGatilhoId() > 0)
				gp.put(p.getGrupoGatilhoId(), p.getId());
		}
		GrupoPromocaoItemDao daoi = Dao.getDao(GrupoPromocaoItemDao.class);
		// Scans every group item, with no filter; the callback returns true for every row.
		daoi.scan(null, i -> {
			Integer promocaoId = gp.get(i.getGrupoPromocaoId());
			if (promocaoId != null) {
				Promocao p1 = promocoesAtivas.get(promocaoId);
				if (p1 != null) {
					// When the trigger and discount groups are the same, the product is put in
					// both maps.
					if (p1.getGrupoGatilhoId() == i.getGrupoPromocaoId())
						itensGatilho.put(i.getMercadoriaId(), p1.getId());
					if (p1.getGrupoDescontoId() == i.getGrupoPromocaoId())
						itensDesconto.put(i.getMercadoriaId(), p1.getId());
				}
			}
			return true;
		});

		// The date is stamped only after both maps are rebuilt.
		dataUltimaCarga = new LocalDate();
	}

	/**
	 * Creates the state on the first call for a promotion, with initial values that depend on the
	 * type; unknown types throw. Later calls only count. For a DESCONTO_A_PARTIR_DE promotion with
	 * tiers, reaching a tier's qtde (the first tier excluded) resets saldoDescontos to that tier's
	 * qtdeMax. For example, with tiers of qtde 1 and 3 and qtdeMax 2 and 5, the third call sets
	 * the balance to 5.
	 */
	private VendaPromocao getVendaPromocao(Promocao promocao) {
		VendaPromocao ret = promocoesVenda.get(promocao.getId());
		if (ret == null) {
			ret = new VendaPromocao();
			ret.qtdeItemPromocao = 1;
			promocoesVenda.put(promocao.getId(), ret);
			switch (promocao.getTipo()) {
				case LEVE_X_PAGUE_Y:
				case A_CADA_X_LEVE_Y:
					ret.saldoQtdeMaxima = promocao.getQtdeMax();
					break;
				case DESCONTO_A_PARTIR_DE:
					ret.saldoDescontos = promocao.getQtdeMax();
					break;
				case DESCONTO_ESCALONADO: {
					List<PromocaoFaixaValor> faixas = promocao.getPromocaoFaixaValores();
					for (PromocaoFaixaValor faixa : faixas) {
						ret.itens.put(faixa.getId(), 0D);
					}
					break;
				}
				default:
					throw new ApplicationException("Tipo de promoção não implementada");
			}
		} else {
			ret.qtdeItemPromocao++;
			// Only this type refreshes its balance on later calls; the other types keep their
			// initial values.
			if (promocao.getTipo().equals(GrupoPromocaoTipo.DESCONTO_A_PARTIR_DE)) {
				List<PromocaoFaixaValor> faixas = promocao.getPromocaoFaixaValores();
				if (promocao.isPromoPorFaixa() && faixas.size() > 0) {
					for (PromocaoFaixaValor faixa : faixas.subList(1, faixas.size())) {
						if (ret.qtdeItemPromocao == faixa.getQtde()) {
							ret.saldoDescontos = faixa.getQtdeMax();
						}
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Cancelled items, order-linked items (unless the config allows them) and items with a
	 * composite are skipped. A CRM-exclusive trigger promotion returns early, so the
	 * discount-group lookup is also skipped for that item.
	 */
	public void aplicaPromocaoItem(VendaItem item) {
		atualizarVenda = false;
		if (item.isCancelado()) return;
		
		/*
		 * Se o item estiver vinculado a um pedido
		 */
		if (item.getPedidoComanda() > 0L && !utlPackPedidoPdv) {
			return;
		}

		if (item.getCompostoInformado() != null) return;

		int mercadoriaId = item.getMercadoria().getId();
		Integer promocaoId = itensGatilho.get(mercadoriaId);
		if (promocaoId != null) {
			Promocao promocao = promocoesAtivas.get(promocaoId);
			if (promocao.isExclusivoClienteCrm() && !aplicaPackCrm) return;
			processaGrupoGatilho(item, promocao);
		}
		promocaoId = itensDesconto.get(mercadoriaId);
		if (promocaoId != null) {
			Promocao promocao = promocoesAtivas.get(promocaoId);
			if (promocao.isExclusivoClienteCrm() && !aplicaPackCrm) return;			
			processaGrupoDescontos(item, promocao);
		}

	}
	
	/**
	 * Used only when configAplicaPromocaoTotalizacao is set.
	 */
	private void ordenaItens(List<VendaItem> itens) {
		itensVendaDecrescente = new ArrayList<>(itens);
		Collections.sort(itensVendaDecrescente, new Comparator<VendaItem>() {
		    @Override
		    public int compare(VendaItem vi1, VendaItem vi2) {
		        return Double.compare(vi2.getValorTotal(), vi1.getValorTotal());
		    }
		});
	}
	
	public void aplicaPromocaoVenda(Venda venda) {
		Tela.get().limpaNotificacao();
		// Pack values are rebuilt from nothing, so replaying every item gives the same result
		// regardless of earlier calls.
		limpaPromocaoMemoria(venda);
		if (configAplicaPromocaoTotalizacao) {
			ordenaItens(venda.getItens());
		}
		for (VendaItem i: venda.getItens()) {
			// getItensAte reaches the other items through this back-reference.
			i.setVenda(venda);
			aplicaPromocaoItem(i);
		}
	}
	
	/**
	 * LEVE_X_PAGUE_Y with no discount group or the same group uses the single-balance path.
	 * Trigger items of any type without a case here, A_CADA_X_LEVE_Y included, raise
	 * ApplicationException.
	 */
	private void processaGrupoGatilho(VendaItem item, Promocao promocao) {
		VendaPromocao vp = getVendaPromocao(promocao);
		switch (promocao.getTipo()) {
			case LEVE_X_PAGUE_Y:
				boolean gruposIguais = promocao.getGrupoDescontoId() == 0 || promocao.getGrupoGatilhoId() == promocao.getGrupoDescontoId();
				if (gruposIguais) {
					processaLeveXPagueYIgual(item, promocao, vp);
				} else {
					processaLeveXPagueYDif(item, promocao, vp, true);
				}
				break;
			case DESCONTO_A_PARTIR_DE:
				if (promocao.isPromoPorFaixa()) {
					processaPartirDeFaixa(item, promocao, vp);
				} else {
					processaPartirDe(item, promocao, vp);
				}
				break;
			case DESCONTO_ESCALONADO:
				processaEscalonado(item, promocao, vp);
				break;
			default:
				throw new ApplicationException("Tipo de promoção não implementada");
		}
	}

	/**
	 * A LEVE_X_PAGUE_Y promotion with equal groups is ignored here, because its items were already
	 * counted on the trigger side. Types without a case here are silently ignored.
	 */
	private void processaGrupoDescontos(VendaItem item, Promocao promocao) {
		VendaPromocao vp = getVendaPromocao(promocao);
		switch (promocao.getTipo()) {
			case LEVE_X_PAGUE_Y:
				final boolean gruposDiferentes = promocao.getGrupoDescontoId() > 0 && promocao.getGrupoGatilhoId() != promocao.getGrupoDescontoId();
				if (gruposDiferentes) {
					processaLeveXPagueYDif(item, promocao, vp, false);
				}
				break;
			case A_CADA_X_LEVE_Y:
				processaACadaXLeveYPor(item, promocao, vp);
				break;
		}
	}

	private VendaItemCompValor getDescontoPackItem(VendaItem item) {
		for (VendaItemCompValor vic : item.getValores()) {
			if (vic.getTipoComplemento() == TipoCompVendaItem.DESCONTOPACK)
				return vic;
		}
		return null;
	}

	/**
	 * The unit discount comes from the percentage, else the fixed value, else the gap to the
	 * target unit price. It is multiplied by the new quantity plus the quantity already recorded,
	 * and the stored value is rewritten. For example, with a net unit price of 10.00, a 20%
	 * discount, 1 unit recorded and 2 new units, qtde is 3 and the discount is 6.00.
	 */
	private void aplicaPromocao(Promocao promocao, VendaItem item, double qtdeDescontos) {
		verificaDescontoItem(item);
		double desconto;
		if (Utils.ubx(promocao.getPercentual()) > 0D) {
			desconto = (item.getValorUnitarioLiquidoSemPack() * promocao.getPercentual()) / 100D;
		} else if (Utils.ubx(promocao.getValorDesconto()) > 0D) {
			desconto = promocao.getValorDesconto();
		} else if (Utils.ubx(promocao.getValorUnitario()) > 0D) {
			desconto = item.getValorUnitarioLiquidoSemPack() - promocao.getValorUnitario();
		} else {
			desconto = 0D;
		}
		if (desconto > 0D) {
			VendaItemCompValor vic = getDescontoPackItem(item);
			double qtde = (vic == null) ? qtdeDescontos : qtdeDescontos + vic.getQtde();
			desconto = MathUtil.round2(qtde * desconto);
			// A fixed-value discount that exceeds the item total falls back to the unit price
			// times the quantity.
			if (promocao.getValorDesconto() != null && desconto > item.getValorTotal()) {
				desconto = item.getValorUnitario() * qtde;
			}
			// The discount can never exceed the item's net value without pack.
			if (desconto >= item.getValorLiquidoSemPack()) {
				desconto = item.getValorLiquidoSemPack();
				if (configNaoZerarItemPack) {
					desconto -= UM_CENTAVO;
				}
			}
			if (vic == null) {
				vic = new VendaItemCompValor();
				item.getValores().add(vic);
				vic.setTipoComplemento(TipoCompVendaItem.DESCONTOPACK);
				vic.setVendaItem(item);
				// Stores the promotion code and type code joined by ";".
				vic.setDadosComplementar(promocao.getCodigo() + ";" + promocao.getTipo().getCodigo());
			}
			vic.setQtde(qtde);
			vic.setValor(desconto);
		}
	}

	/* LEVE X, PAGUE Y */
	private void processaLeveXPagueYIgual(VendaItem item, Promocao promocao, VendaPromocao vp) {
		// Every qtdeMin + qtdeDesconto units earn qtdeDesconto free units, limited by
		// saldoQtdeMaxima. Leftover units carry over to later items. For example, for "take 3, pay
		// 2" (qtdeMin 2, qtdeDesconto 1) with 7 units, n = 2, 2 units become free and saldoGatilho
		// keeps 1.
		boolean exibeNotificacao = vp.notificacao == 0;
		vp.saldoGatilho += item.getQtde();
		vp.itensPromocao.add(item);
		double n;
		double qtdeAlvo = promocao.getQtdeMin() + promocao.getQtdeDesconto();
		if (vp.saldoGatilho >= qtdeAlvo && vp.saldoQtdeMaxima > 0) {
			n = MathUtil.trunc(vp.saldoGatilho / qtdeAlvo);
			double saldoD = n * promocao.getQtdeDesconto();
			if (saldoD > vp.saldoQtdeMaxima) {
				saldoD = vp.saldoQtdeMaxima;
			}
			vp.saldoGatilho -= n * qtdeAlvo;
			vp.saldoQtdeMaxima -= saldoD;
			distribuiDescontos(item, promocao, vp, itensGatilho, saldoD);
			// The notification stays on screen while incomplete units remain.
			if (vp.saldoGatilho <= 0D) {
				exibeNotificacao = false;
				if (vp.notificacao > 0) {
					Tela.get().removeNotificacao(vp.notificacao);
					vp.notificacao = 0;
				}
			}
		}
		if (exibeNotificacao && !StringUtil.nullOrEmpty(promocao.getMensagemNotificacaoPdv())) {
			vp.notificacao = Tela.get().adicionaNotificacao(promocao.getMensagemNotificacaoPdv());
		}
	}

	/**
	 * Trigger and discount units are counted separately. Every qtdeMin trigger units unlock
	 * qtdeDesconto discount units, limited by the discount units present and by the cap. For
	 * example, with qtdeMin 2, qtdeDesconto 1, 4 trigger units and 1 discount unit, n falls from 2
	 * to 1, leaving saldoGatilho 2 and saldoDescontos 0.
	 */
	private void processaLeveXPagueYDif(VendaItem item, Promocao promocao, VendaPromocao vp, boolean isGatilho) {
		boolean exibeNotificacao = vp.notificacao == 0;
		vp.itensPromocao.add(item);
		double n, saldoD;
		if (isGatilho) {
			vp.saldoGatilho += item.getQtde();
		} else {
			vp.saldoDescontos += item.getQtde();
		}
		double qtdeAlvo = promocao.getQtdeMin();
		if (vp.saldoGatilho >= qtdeAlvo && vp.saldoDescontos >= promocao.getQtdeDesconto() && vp.saldoQtdeMaxima > 0) {
			n = MathUtil.trunc(vp.saldoGatilho / qtdeAlvo);
			saldoD = n * promocao.getQtdeDesconto();
			if (saldoD > vp.saldoDescontos) {
				n = MathUtil.trunc(vp.saldoDescontos / promocao.getQtdeDesconto());
				if (n == 0)
					return;
				saldoD = n * promocao.getQtdeDesconto();
			}
			if (saldoD > vp.saldoQtdeMaxima) {
				saldoD = vp.saldoQtdeMaxima;
			}
			vp.saldoGatilho -= n * qtdeAlvo;
			vp.saldoDescontos -= n * promocao.getQtdeDesconto();
			vp.saldoQtdeMaxima -= saldoD;
			distribuiDescontos(item, promocao, vp, itensDesconto, saldoD);
			if (vp.saldoGatilho <= 0D) {
				exibeNotificacao = false;
				if (vp.notificacao > 0) {
					Tela.get().removeNotificacao(vp.notificacao);
					vp.notificacao = 0;
				}
			}
		}
		if (exibeNotificacao && !StringUtil.nullOrEmpty(promocao.getMensagemNotificacaoPdv())) {
			vp.notificacao = Tela.get().adicionaNotificacao(promocao.getMensagemNotificacaoPdv());
		}
	}

	/* DESCONTO A PARTIR DE X COM PACK */
	private void processaPartirDe(VendaItem item, Promocao promocao, VendaPromocao vp) {
		if (vp.saldoDescontos > 0D) {
			vp.saldoGatilho += item.getQtde();
			if (vp.saldoGatilho >= promocao.getQtdeMin()) {
				if (!vp.aplicouRetroativo) {
					List<VendaItem> itens = getItensAte(item);
					double qtdeDescontos;
					for (int i = itens.size() - 1; i >= 0; i--) {
						VendaItem vi = itens.get(i);
						if (vi.isCancelado()) continue;
						Integer promocaoId = itensGatilho.get(vi.getMercadoria().getId());
						if (promocaoId != null && promocaoId.equals(promocao.getId())) {
							if (vp.saldoDescontos > vi.getQtde()) {
								qtdeDescontos = vi.getQtde();
							} else {
								qtdeDescontos = vp.saldoDescontos;
							}
							aplicaPromocao(promocao, vi, qtdeDescontos);
							vp.saldoDescontos -= qtdeDescontos;
							// Each discounted item overwrites the flag, so it reflects the last,
							// oldest item touched.
							atualizarVenda = i + 1 < itens.size();
							if (vp.saldoDescontos <= 0D)
								break;
						}
					}
					vp.aplicouRetroativo = true;
				} else {
					double qtdeDescontos;
					if (vp.saldoDescontos > item.getQtde()) {
						qtdeDescontos = item.getQtde();
					} else {
						qtdeDescontos = vp.saldoDescontos;
					}
					aplicaPromocao(promocao, item, qtdeDescontos);
					vp.saldoDescontos -= qtdeDescontos;
				}
				if (vp.notificacao > 0) {
					Tela.get().removeNotificacao(vp.notificacao);
					vp.notificacao = 0;
				}				
			} else if (vp.notificacao == 0) {
				if (vp.saldoDescontos > 0 && !StringUtil.nullOrEmpty(promocao.getMensagemNotificacaoPdv())) {
					vp.notificacao = Tela.get().adicionaNotificacao(promocao.getMensagemNotificacaoPdv());
				}
			}
		}
	}

	/**
	 * Each tier covers unit positions from qtde to qtdeMax. saldo is the number of this item's
	 * units that fall at or beyond the first tier's start. For example, with a first tier starting
	 * at 3, 1 unit already seen and 3 new units, saldo = 1 + 3 + 1 - 3 = 2 (positions 3 and 4).
	 */
	private void processaEscalonado(VendaItem item, Promocao promocao, VendaPromocao vp) {
		double saldo = 0, qtdeDescontos, descontar, saldoFaixa, maxAntes = 0D, utilizado;
		PromocaoFaixaValor faixa;
		boolean consumiu = false;
		int i;
		vp.itensPromocao.add(item);
		List<PromocaoFaixaValor> faixas = promocao.getPromocaoFaixaValores();
		for (i = 0; i < faixas.size(); i++) {
			faixa = faixas.get(i);
			utilizado = vp.itens.get(faixa.getId());
			// Positions still free in the tier. For example, a tier from 3 to 5 with 1 unit used
			// has 5 - 3 + 1 - 1 = 2 free.
			saldoFaixa = faixa.getQtdeMax() - faixa.getQtde() + 1 - utilizado;
			if (i == 0) {
				if (vp.saldoGatilho >= faixa.getQtde()) {
					saldo = item.getQtde();
				} else {
					saldo = vp.saldoGatilho + item.getQtde() + 1 - faixa.getQtde();
				}
				vp.saldoGatilho += item.getQtde();
				if (vp.saldoGatilho >= faixa.getQtde()) {
					if (vp.notificacao > 0) {
						Tela.get().removeNotificacao(vp.notificacao);
						vp.notificacao = 0;
					}
				} else if (vp.notificacao == 0 && !StringUtil.nullOrEmpty(promocao.getMensagemNotificacaoPdv())) {
					vp.notificacao = Tela.get().adicionaNotificacao(promocao.getMensagemNotificacaoPdv());
				}
				if (saldo <= 0D)
					return;
			}
			// Skips the positions between the previous tier's qtdeMax and this tier's start before
			// filling this tier.
			if (consumiu || vp.saldoGatilho < faixa.getQtde()) {
				descontar = faixa.getQtde() - maxAntes - 1;
				saldo = saldo - descontar;
				if (saldo <= 0D)
					return;
			}
			if (saldoFaixa > 0D) {
				if (saldo < saldoFaixa) {
					qtdeDescontos = saldo;
				} else {
					qtdeDescontos = saldoFaixa;
				}
				aplicaPromocaoPorFaixa(promocao, faixa, item, qtdeDescontos, saldoFaixa);
				utilizado += qtdeDescontos;
				vp.itens.put(faixa.getId(), utilizado);
				saldo -= qtdeDescontos;
				consumiu = true;
				if (saldo <= 0D) {
					if (configNaoZerarItemPack) {
						distribuiDescontoUmCentavo(promocao, vp);
						atualizarVenda = true;
					}
					return;
				}
			} else {
				consumiu = false;
			}
			maxAntes = faixa.getQtdeMax();
		}
	}

	/* A CADA X LEVE Y POR Z */
	private void processaACadaXLeveYPor(VendaItem item, Promocao promocao, VendaPromocao vp) {
		List<VendaItem> itens = getItensAte(item);
		if (vp.itensPromocao.isEmpty()) {
			vp.itensPromocao.addAll(itens);
		} else {
			vp.itensPromocao.add(item);
		}
		boolean exibeNotificacao = vp.notificacao == 0;
		double vezesPodeAplicar, saldoPromocao, valorAlvo = promocao.getQtdeMin();
		boolean ultimoInserido;
		vp.saldoGatilho = 0D;
		for (VendaItem i : itens) {
			int posicaoItem = itens.indexOf(i);
			ultimoInserido = posicaoItem == itens.size() - 1;
			// The newest item counts toward the total only when it has more than one unit.
			if (ultimoInserido && i.getQtde() <= 1) continue;
			if (i.isCancelado()) continue;
			vp.saldoGatilho += i.getValorLiquidoTotal();
		}
		vp.saldoGatilho = MathUtil.round2HalfUp(vp.saldoGatilho);
		vp.saldoGatilho -= vp.saldoDescontos;
		if (vp.saldoGatilho >= valorAlvo && vp.saldoDescontos < vp.saldoQtdeMaxima) {
			int totalPromo = 0;
			// With more than one discounted unit per application, vp.itens tracks the units
			// granted across items until the set is complete.
			if (promocao.getQtdeDesconto() > 1D) {
				for (Double v : vp.itens.values()) {
					totalPromo = (int) (totalPromo + v);
				}
			}
			vezesPodeAplicar = MathUtil.trunc(vp.saldoGatilho / valorAlvo);
			if (vp.saldoGatilho > vp.saldoQtdeMaxima) {
				vezesPodeAplicar = MathUtil.trunc(vp.saldoQtdeMaxima / valorAlvo);
			}
			if (vezesPodeAplicar > item.getQtde()) {
				vezesPodeAplicar = item.getQtde();
			}
			saldoPromocao = vezesPodeAplicar * promocao.getQtdeDesconto();
			if (saldoPromocao * valorAlvo > vp.saldoQtdeMaxima) {
				saldoPromocao = MathUtil.trunc(vp.saldoQtdeMaxima / valorAlvo);
			}
			// With one application and the set already complete, no new discount is granted.
			if (vezesPodeAplicar == 1D && (totalPromo == promocao.getQtdeDesconto())) {
				saldoPromocao = 0D;
			}
			double saldoDescPromo = saldoPromocao - totalPromo;
			if (saldoPromocao > 0D) {
				if (item.getQtde() >= saldoPromocao) {
					vp.itens.put(item.getNumItem(), saldoDescPromo);
					aplicaPromocao(promocao, item, saldoDescPromo);
				} else {
					vp.itens.put(item.getNumItem(), item.getQtde());
					aplicaPromocao(promocao, item, item.getQtde());
				}
				if (configNaoZerarItemPack) {
					distribuiDescontoUmCentavo(promocao, vp);
					atualizarVenda = true;
				}
			}
			if (promocao.getQtdeDesconto() > 1D) {
				if (item.getQtde() > 1D) {
					if ((totalPromo + saldoDescPromo) == promocao.getQtdeDesconto()) {
						totalPromo += saldoDescPromo;
					} else {
						totalPromo += item.getQtde();
					}
				} else if (totalPromo > 0) {
					totalPromo += item.getQtde();
				}
				// A completed set spends one target value and starts a new set.
				if (totalPromo == promocao.getQtdeDesconto()) {
					vp.saldoDescontos += valorAlvo;
					vp.itens.clear();
				}
			} else {
				vp.saldoDescontos += saldoPromocao * valorAlvo; 
			}			
			if (vp.saldoDescontos >= vp.saldoQtdeMaxima) {
				exibeNotificacao = false;
				if (vp.notificacao > 0) {
					Tela.get().removeNotificacao(vp.notificacao);
					vp.notificacao = 0;
				}
			}
		}
		if (exibeNotificacao) {
			if (!StringUtil.nullOrEmpty(promocao.getMensagemNotificacaoPdv())) {
				vp.notificacao = Tela.get().adicionaNotificacao(promocao.getMensagemNotificacaoPdv());
			}
		}
	}
		
	/* DESCONTOS POR FAIXA */ 
	private void aplicaPromocaoPorFaixa(Promocao promocao, PromocaoFaixaValor faixa, VendaItem item, double qtdeDescontos, double saldoFaixa) {
		verificaDescontoItem(item);
		double desconto;
		if (Utils.ubx(faixa.getPercentual()) > 0D) {
			desconto = (item.getValorUnitarioLiquidoSemPack() * faixa.getPercentual()) / 100D;
		} else if (Utils.ubx(faixa.getValorDesconto()) > 0D) {
			desconto = faixa.getValorDesconto();
		} else if (faixa.getValorUnitario() != null) {
			desconto = item.getValorUnitarioLiquidoSemPack() - faixa.getValorUnitario();
		} else {
			desconto = 0D;
		}
		if (desconto > 0D) {
			VendaItemCompValor vic = getDescontoPackItem(item);
			if (vic == null) {
				vic = new VendaItemCompValor();
				item.getValores().add(vic);
				vic.setTipoComplemento(TipoCompVendaItem.DESCONTOPACK);
				vic.setVendaItem(item);
				vic.setDadosComplementar(promocao.getCodigo() + ";" + promocao.getTipo().getCodigo());
				vic.setQtde(qtdeDescontos);
				desconto = MathUtil.round2(qtdeDescontos * desconto);		
			} else {
				vic.setQtde(vic.getQtde() + qtdeDescontos);
				desconto = vic.getValor() + MathUtil.round2(qtdeDescontos * desconto);		
			}
			if (desconto > item.getValorUnitario() * vic.getQtde()) {
				desconto = item.getValorUnitario() * vic.getQtde();
			}
			if (desconto >= item.getValorLiquidoSemPack()) {
				desconto = item.getValorLiquidoSemPack();
				if (configNaoZerarItemPack) {
					desconto -= UM_CENTAVO;
				}
			}
			vic.setValor(desconto);
		}
	}

	/**
	 * Removes the manual discount both from storage and from the item, after showing an error
	 * message.
	 */
	private void verificaDescontoItem(VendaItem item) {
		VendaItemCompValor vicDesconto = item.getItemCompValor(TipoCompVendaItem.DESCONTOITEM);
		if (vicDesconto != null && !permicaoDescontoProdutoOferta) {
			PdvController.getCarrinhoController().msgErro("Proibido aplicar desconto em item de promoção! Desconto será revertido!");
			VendaItemCompValorDao vicDao = Dao.getDaoMov(VendaItemCompValorDao.class);
			vicDao.delete(vicDesconto);
			item.getValores().remove(vicDesconto);
		}
	}

	/**
	 * Spreads saldoD free units over the group's items of this promotion, walking from the end of
	 * the list. vp.itens, keyed by list position, remembers the units already granted, so no item
	 * gets more units than it holds. For example, with saldoD 2 and single-unit items, the last
	 * two matching items get one unit each.
	 */
	private void distribuiDescontos(VendaItem item, Promocao promocao, VendaPromocao vp, Map<Integer, Integer> grupoDescontos, double saldoD) {
		double qtde, qtdeDescontos, qtdeUtilizar;
		Integer promocaoId;
		List<VendaItem> itens;
		if (configAplicaPromocaoTotalizacao) {
			itens = itensVendaDecrescente;
		} else {
			itens = getItensAte(item);			
		}
		for (int i = itens.size() - 1; i >= 0; i--) {
			VendaItem vi = itens.get(i);
			if (vi.isCancelado()) continue;
			promocaoId = grupoDescontos.get(vi.getMercadoria().getId());
			if (promocaoId != null && promocaoId.equals(promocao.getId())) {
				qtdeDescontos = Utils.ubx(vp.itens.get(i));
				qtde = vi.getQtde() - qtdeDescontos;
				if (qtde > 0D) {
					if (qtde >= saldoD) {
						qtdeUtilizar = saldoD;
					} else {
						qtdeUtilizar = qtde;
					}
					qtdeDescontos += qtdeUtilizar;
					vp.itens.put(i, qtdeDescontos);
					aplicaPromocao(promocao, vi, qtdeUtilizar);
					saldoD -= qtdeUtilizar;
					atualizarVenda = i + 1 < itens.size();
					if (saldoD <= 0D)
						break;
				}
			}
		}
		if (configNaoZerarItemPack) {
			distribuiDescontoUmCentavo(promocao, vp);
			// When every promoted item is a single unit, the list is emptied so the next set
			// starts fresh; A_CADA_X_LEVE_Y keeps it.
			if (!vp.isItemMultiplicado() && promocao.getTipo() != GrupoPromocaoTipo.A_CADA_X_LEVE_Y) {
				vp.itensPromocao = new ArrayList<>();
			}
			atualizarVenda = true;
		}
	}

	/**
	 * While a balance remains, picks the highest tier whose qtde is at or below the item count.
	 * Unless that tier is already fixed, it reprices all trigger items up to the current one with
	 * the tier, returning each old pack quantity to the balance first.
	 */
	private void processaPartirDeFaixa(VendaItem item, Promocao promocao, VendaPromocao vp) {
		boolean exibeNotificacao = vp.notificacao == 0;
		if (vp.saldoDescontos > 0D) {
			List<PromocaoFaixaValor> faixas = promocao.getPromocaoFaixaValores();
			for (int f = faixas.size() - 1; f >= 0; f--) {
				PromocaoFaixaValor faixa = faixas.get(f);
				if (vp.qtdeItemPromocao >= faixa.getQtde()) {
					boolean aplicou = Utils.ubx(vp.aplicouFaixas.get(f));
					if (!aplicou) {
						double qtdeVi;
						List<VendaItem> itens = getItensAte(item);
						for (int i = itens.size() - 1; i >= 0; i--) {
							VendaItem vi = itens.get(i);
							if (vi.isCancelado()) continue;
							Integer promocaoId = itensGatilho.get(vi.getMercadoria().getId());
							if (promocaoId != null && promocaoId.equals(promocao.getId())) {
								VendaItemCompValor vic = vi.getItemCompValor(TipoCompVendaItem.DESCONTOPACK);
								qtdeVi = vi.getQtde();
								if (qtdeVi > 1D) {
									// A multi-unit item takes the whole remaining balance once the
									// count reaches the tier's qtdeMax.
									if (vp.qtdeItemPromocao == faixa.getQtdeMax())
										qtdeVi = vp.saldoDescontos;
								}								
								if (vic != null) {
									vi.getValores().remove(vic);
									vp.saldoDescontos += vic.getQtde();
								}
								vp.saldoDescontos -= qtdeVi;
								aplicaPromocaoPorFaixa(promocao, faixa, vi, qtdeVi, 0D);
								if (configNaoZerarItemPack) {
									distribuiDescontoUmCentavo(promocao, vp);
									atualizarVenda = true;
								}
								atualizarVenda = i + 1 < itens.size();
							}
						}
						if (vp.qtdeItemPromocao == faixa.getQtdeMax()) { 
							vp.aplicouFaixas.put(f, true);
						}
					}
					exibeNotificacao = false;
					if (vp.notificacao > 0) {
						Tela.get().removeNotificacao(vp.notificacao);
						vp.notificacao = 0;
					}				
					break;
				}
			}
			if (exibeNotificacao && !StringUtil.nullOrEmpty(promocao.getMensagemNotificacaoPdv())) {
				vp.notificacao = Tela.get().adicionaNotificacao(promocao.getMensagemNotificacaoPdv());
			}		
		} else {
			// With no balance left, pack values are removed from all trigger items of this
			// promotion up to the current one.
			Integer promocaoId;
			VendaItemCompValor vic;
			List<VendaItem> itens = getItensAte(item);
			for (VendaItem vi : itens) {
				promocaoId = itensGatilho.get(vi.getMercadoria().getId());
				if (promocaoId != null && promocaoId.equals(promocao.getId())) {
					vic = vi.getItemCompValor(TipoCompVendaItem.DESCONTOPACK);
					if (vic != null) {
						vi.getValores().remove(vic);
					}
				}
			}
			atualizarVenda = true;
		}
	}	
	
	/**
	 * Items capped one cent below their net value each give that cent to the promotion's highest
	 * net-valued item. They are then dropped from itensPromocao so they are not counted again. For
	 * example, 3 capped items add 0.03.
	 */
	private void distribuiDescontoUmCentavo(Promocao promocao, VendaPromocao vp) {
		List<VendaItem> itens = vp.itensPromocao;
		List<VendaItem> itensUmCentavo = new ArrayList<>();
		VendaItem itemMaiorValor = null;
		agrupaItensUmCentavo(itens, itensUmCentavo, vp);
		itemMaiorValor = retornaItemMaiorValor(itens);
		if (itemMaiorValor != null && itensUmCentavo.size() > 0) {
			VendaItemCompValor vic = getDescontoPackItem(itemMaiorValor);
			if (vic == null) {
				vic = new VendaItemCompValor();
				itemMaiorValor.getValores().add(vic);
				vic.setTipoComplemento(TipoCompVendaItem.DESCONTOPACK);
				vic.setVendaItem(itemMaiorValor);
				vic.setDadosComplementar(promocao.getCodigo() + ";" + promocao.getTipo().getCodigo());
			}
			vic.setValor(vic.getValor() + (UM_CENTAVO * itensUmCentavo.size()));
			for (VendaItem vi : itensUmCentavo) {
				itens.remove(vi);
			}
			vp.itensPromocao = itens;
		}
	}
	
	private void agrupaItensUmCentavo(List<VendaItem> itens, List<VendaItem> itensUmCentavo, VendaPromocao vp) {
		VendaItemCompValor vic;
		for (VendaItem vi : itens) {
			vic = getDescontoPackItem(vi);
			// Only matches items whose pack discount equals the item's net value without pack minus
			// one cent, which is the value set by the cap in aplicaPromocao.
			if (vic != null && Math.abs(vic.getValor() - (vi.getValorLiquidoSemPack() - UM_CENTAVO)) < UM_CENTAVO / 2 && vp.itensPromocao.contains(vi)) {
				itensUmCentavo.add(vi);
			}
		}
	}
	
	/**
	 * Because of >=, ties go to the later item; an empty list gives null.
	 */
	private VendaItem retornaItemMaiorValor(List<VendaItem> itens) {
		VendaItem itemMaiorValor = null;
		for (VendaItem vi : itens) {
			if (itemMaiorValor == null || vi.getValorLiquido() >= itemMaiorValor.getValorLiquido()) {
				itemMaiorValor = vi;
			}
		}
		return itemMaiorValor;
	}

	/**
	 * When the item is the last one, the sale's own list is returned; otherwise a copy is built up
	 * to and including the item, matched by identity. Callers only read the result.
	 */
	private List<VendaItem> getItensAte(VendaItem itemAte) {
		List<VendaItem> itens = itemAte.getVenda().getItens();
		if (itens.get(itens.size() - 1) == itemAte)
			return itens;
		List<VendaItem> ret = new ArrayList<>(itens.size());
		for (VendaItem i : itens) {
			ret.add(i);
			if (i == itemAte)
				break;
		}
		return ret;
	}
	
	/**
	 * Resets the per-promotion state without touching the items' pack values.
	 */
	public void iniciaVenda() {
		promocoesVenda = new HashMap<>();
	}

	public void limpaPromocaoMemoria(Venda venda) {
		promocoesVenda = new HashMap<>();
		List<VendaItemCompValor> vals;
		VendaItemCompValor vic;
		int i;
		for (VendaItem vi : venda.getItens()) {
			vals = vi.getValores();
			i = 0;
			// The index advances only when nothing is removed, so no element is skipped after a
			// removal.
			while (i < vals.size()) {
				vic = vals.get(i);
				if (vic.getTipoComplemento() == TipoCompVendaItem.DESCONTOPACK) {
					vals.remove(i);
				} else {
					i++;
				}
			}
		}
	}
	
	/**
	 * Deletes the sale's stored pack rows, then inserts the current pack values of the
	 * non-cancelled items.
	 */
	public void persistePromocao(Venda venda) {
		if (venda == null) return;
		VendaItemCompValorDao vicDao = Dao.getDaoMov(VendaItemCompValorDao.class);
		vicDao.removePackVenda(venda);
		for (VendaItem item : venda.getItens()) {
			if (!item.isCancelado()) {
				for (VendaItemCompValor itemCompValor : item.getValores()) {
					if (itemCompValor.getTipoComplemento() == TipoCompVendaItem.DESCONTOPACK) {
						vicDao.insert(itemCompValor);
					}
				}
			}
		}
	}
	
	/**
	 * After aplicaPromocaoVenda this reflects only the last item processed, because each
	 * aplicaPromocaoItem call clears it first.
	 */
	public boolean isAtualizarVenda() {
		return atualizarVenda;
	}

	public void setAplicaPackCrm(boolean aplicaPackCrm) {
		this.aplicaPackCrm = aplicaPackCrm;
	}
}
