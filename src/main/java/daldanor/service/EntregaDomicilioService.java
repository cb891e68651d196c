package daldanor.service;

import daldanor.common.persistance.Dao;
import daldanor.common.utils.StringUtil;
import daldanor.controller.BaseController;
import daldanor.controller.CarrinhoController;
import daldanor.daos.ClienteDao;
import daldanor.entidades.Cliente;
import daldanor.entidades.TipoCompVendaItem;
import daldanor.entidades.Venda;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.ConfigServicoEntrega;
import daldanor.entidades.servicos.TipoServico;
import daldanor.pdv.PdvDaldanor;

import java.util.ArrayList;
import java.util.List;

/**
 * Home delivery of the sale: with the delivery service active, a sale carrying a delivery fee is
 * delivered to the customer in context, in the boxes the operator informs when it closes.
 */
public class EntregaDomicilioService {

	private static EntregaDomicilioService instance;

	private List<Integer> caixas;
	private Cliente clienteCtx;

	public static EntregaDomicilioService getInstance() {
		if (instance == null) {
			instance = new EntregaDomicilioService();
		}
		return instance;
	}

	private EntregaDomicilioService() {
	}

	/** Settings of the active delivery service; null without one. */
	public ConfigServicoEntrega getServicoEntrega() {
		PdvDaldanor pdv = PdvDaldanor.get();
		ConfigServico cs = ConfigService.getInstance().buscaConfigServico(pdv.getPdv(), TipoServico.SERVICO_ENTREGA);
		return cs == null || !cs.isAtivo() ? null : cs.getConfigs();
	}

	public boolean temEntrega() {
		Venda venda = PdvDaldanor.get().getPdvLocal().getVendaAtiva();
		return venda != null && venda.getTipoCompVendaItem(TipoCompVendaItem.TAXAENTREGA) > 0 && getServicoEntrega() != null;
	}

	/** At least one copy of the delivery slip. */
	public int getQtdeViasImpressao() {
		ConfigServicoEntrega cfg = getServicoEntrega();
		return cfg == null ? 0 : Math.max(1, cfg.getNumeroVias());
	}

	/** The store customer of the context document (null when not registered). */
	public Cliente getClienteCtx() {
		String cpfCnpj = PdvDaldanor.get().getPdvLocal().getCtxCpfCnpjCliente();
		if (clienteCtx == null && !StringUtil.nullOrEmpty(cpfCnpj)) {
			clienteCtx = Dao.getDao(ClienteDao.class).findByAttribute("cpfCnpj", cpfCnpj);
		}
		return clienteCtx;
	}

	public List<Integer> getCaixas() {
		return caixas;
	}

	/** Box numbers of the delivery, one per Enter until Enter with nothing typed. */
	public void informaCaixas() {
		if (!temEntrega()) {
			return;
		}
		CarrinhoController controller = BaseController.getCarrinhoController();
		caixas = new ArrayList<>();
		while (true) {
			Integer caixa = controller.solicitaInteiro("Entrega - número da caixa " + (caixas.size() + 1) + ":");
			if (caixa == null || caixa <= 0) {
				break;
			}
			caixas.add(caixa);
		}
	}

	public void limpaCtxEntregaDomicilio() {
		caixas = null;
		clienteCtx = null;
	}
}
