/*
 * Stands in for the EstacionamentoService of the "Daldanor Pdv Server": the release of a parking
 * ticket by the value of the sale, under the store's parking gate service settings (seeded
 * configservico rows): FactorySI releases from its minimum value, LINK picks the highest agreement
 * (convênio 1 to 10) whose value the sale reaches. The gate controller itself is not driven: the
 * release is only answered to the PDV.
 */
package daldanor.stubs.servidor;

import daldanor.common.exceptions.UserException;
import daldanor.common.utils.Utl;
import daldanor.daos.ConfigServicoDao;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.ConfigServicoCancelaFactorySI;
import daldanor.entidades.servicos.ConfigServicoCancelaLink;
import daldanor.entidades.servicos.TipoServico;
import daldanor.integracao.EstacionamentoRequest;
import daldanor.integracao.EstacionamentoResponse;
import daldanor.stubs.servidor.DadosServidor.PdvServidor;

public class EstacionamentoServico {

	private final DadosServidor dados;

	public EstacionamentoServico(DadosServidor dados) {
		this.dados = dados;
	}

	public void registra(ServidorPdv s) {
		s.registra("EstacionamentoService", "liberaEstacionamento", r -> libera(r.pdv(), r.get("request")));
	}

	private EstacionamentoResponse libera(PdvServidor pdv, EstacionamentoRequest pedido) {
		ConfigServico config = dados.daos().getDao(ConfigServicoDao.class).firstResult("ativo = 1 and tipoServico in ("
				+ TipoServico.CANCELA_FACTOYSI.getCodigo() + ", " + TipoServico.CANCELA_LINK.getCodigo() + ") and (lojaId = " + pdv.lojaId()
				+ " or lojaId is null) order by lojaId is null, ordenacao");
		if (config == null) {
			throw new UserException("Loja " + pdv.lojaCodigo() + " sem serviço de estacionamento configurado");
		}
		EstacionamentoResponse resp = new EstacionamentoResponse();
		String valor = Utl.formataMoeda(pedido.getValorVenda());
		if (config.getTipoServico() == TipoServico.CANCELA_FACTOYSI) {
			ConfigServicoCancelaFactorySI cfg = config.getConfigs();
			if (pedido.getValorVenda() < cfg.getValorMinimo()) {
				resp.setMensagemErro("Compra de R$ " + valor + " não libera o estacionamento (mínimo R$ " + Utl.formataMoeda(cfg.getValorMinimo()) + ")");
			} else {
				resp.setMensagemExibir("Ticket " + pedido.getTicket() + " liberado");
			}
			return resp;
		}
		ConfigServicoCancelaLink cfg = config.getConfigs();
		double[] faixas = { cfg.getFaixa1(), cfg.getFaixa2(), cfg.getFaixa3(), cfg.getFaixa4(), cfg.getFaixa5(), cfg.getFaixa6(), cfg.getFaixa7(),
				cfg.getFaixa8(), cfg.getFaixa9(), cfg.getFaixa10() };
		int convenio = 0;
		for (int i = 0; i < faixas.length; i++) {
			if (faixas[i] > 0 && pedido.getValorVenda() >= faixas[i] && (convenio == 0 || faixas[i] >= faixas[convenio - 1])) {
				convenio = i + 1;
			}
		}
		if (convenio == 0) {
			resp.setMensagemErro("Compra de R$ " + valor + " não atinge nenhum convênio do estacionamento");
		} else {
			resp.setMensagemExibir("Ticket " + pedido.getTicket() + " liberado no convênio " + convenio);
		}
		return resp;
	}
}
