/*
 * Stands in for the CrmService of the "Daldanor Pdv Server", which talks to the store's CRM for
 * the PDVs whose CRM settings do not use the PDV's own connection (utilizaServicoPdv off). The CRM
 * is the one of the seeded configservico rows (as the PDV's CrmService looks them up: linked to the
 * PDV, then the store's, then the global one), reached through the project's own CRM integrations.
 */
package daldanor.stubs.servidor;

import daldanor.common.exceptions.UserException;
import daldanor.common.utils.CrmUtil;
import daldanor.common.utils.StringUtil;
import daldanor.daos.ConfigServicoDao;
import daldanor.entidades.OutrasOperacoes;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaSituacao;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.TipoServico;
import daldanor.integracao.crm.CrmConsultaCliente;
import daldanor.integracao.crm.CrmConsultaClienteResposta;
import daldanor.integracao.crm.CrmUtils;
import daldanor.integracao.crm.CrmVenda;
import daldanor.integracao.crm.DaldanorIntegracaoCRM;
import daldanor.integracao.crm.DaldanorIntegracaoCRMFactory;
import daldanor.integracao.crm.configs.ConfigCrmCampoCadastroAtualiza;
import daldanor.integracao.crm.configs.ConfigServicoCrm;
import daldanor.stubs.servidor.DadosServidor.PdvServidor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrmServico {

	private static final String SERVICO = "CrmService";

	private final DadosServidor dados;
	private final Map<Integer, DaldanorIntegracaoCRM> integracoes = new HashMap<>();
	/** Fields to update that the CRM asked for in the last query of each customer code. */
	private final Map<String, List<ConfigCrmCampoCadastroAtualiza>> camposAtualizar = new HashMap<>();

	public CrmServico(DadosServidor dados) {
		this.dados = dados;
	}

	public void registra(ServidorPdv s) {
		s.registra(SERVICO, "consultaCliente", r -> {
			CrmConsultaCliente cliente = r.get("cliente");
			CrmConsultaClienteResposta resp = integracao(r.pdv()).consultaCliente(cliente.getCodigoDigitado());
			if (resp != null) {
				camposAtualizar.put(cliente.getCodigoDigitado(), resp.getConfigCrmCampoCadastroAtualiza());
			}
			return resp;
		});
		s.registra(SERVICO, "atualizaCliente", r -> {
			CrmConsultaCliente cliente = r.get("cliente");
			List<ConfigCrmCampoCadastroAtualiza> campos = camposAtualizar.get(cliente.getCodigoDigitado());
			return integracao(r.pdv()).atualizaCliente(campos == null ? new ArrayList<>() : campos, cliente);
		});
		s.registra(SERVICO, "confirmaCrm", r -> integracao(r.pdv()).confirmaCrm(r.get("cliente")));
		s.registra(SERVICO, "cadastraCliente", r -> integracao(r.pdv()).cadastraCliente(r.get("cliente")));
		s.registra(SERVICO, "consultaVenda", r -> integracao(r.pdv()).consultaVenda(r.get("venda")));
		s.registra(SERVICO, "resgateCashback", r -> integracao(r.pdv()).resgateCashback(r.get("venda")));
		s.registra(SERVICO, "estornaCashback", r -> {
			estornaCashback(integracao(r.pdv()), r.get("venda"));
			return null;
		});
		s.registra(SERVICO, "enviaVendaCrm", r -> enviaVenda(integracao(r.pdv()), r.get("venda")));
		s.registra(SERVICO, "enviaValeGasCrm", r -> {
			String erro = integracao(r.pdv()).enviaValeGas(CrmUtils.outrasOperacoesToCrmValeGas(r.<OutrasOperacoes>get("outrasOperacoes")));
			if (erro != null) {
				throw new UserException("Erro ao enviar vale gás CRM " + erro);
			}
			return null;
		});
	}

	private synchronized DaldanorIntegracaoCRM integracao(PdvServidor pdv) {
		StringBuilder tipos = new StringBuilder();
		for (TipoServico t : TipoServico.values()) {
			if (t.name().startsWith("CRM_")) {
				tipos.append(tipos.length() == 0 ? "" : ",").append(t.getCodigo());
			}
		}
		String filtro = "tipoServico in (" + tipos + ") and ativo = 1";
		ConfigServicoDao dao = dados.daos().getDao(ConfigServicoDao.class);
		ConfigServico config = dao.firstResult(filtro + " and lojaId = " + pdv.lojaId()
				+ " and exists (select 0 from configservicopdv where pdvId = " + pdv.id() + " and configservico.id = configServicoId)");
		if (config == null) {
			config = dao.firstResult(filtro + " and lojaId = " + pdv.lojaId() + " and not exists (select 0 from configservicopdv where configservico.id = configServicoId)");
		}
		if (config == null) {
			config = dao.firstResult(filtro + " and lojaId is null");
		}
		if (config == null) {
			throw new UserException("Nenhum CRM configurado para o pdv " + pdv.codigo() + " da loja " + pdv.lojaCodigo());
		}
		ConfigServico cfg = config;
		return integracoes.computeIfAbsent(cfg.getId(), id -> {
			DaldanorIntegracaoCRM integ = DaldanorIntegracaoCRMFactory.criaIntegracao(cfg.<ConfigServicoCrm>getConfigs());
			integ.setCaminhoLog(dados.getDados().getPath());
			return integ;
		});
	}

	/** As the PDV does with its own connection: a closed sale is posted, a cancelled one reversed with its cashback. */
	private CrmVenda enviaVenda(DaldanorIntegracaoCRM integ, Venda venda) {
		CrmVenda crmVenda = CrmUtils.vendaToCrm(venda, integ.getConfig().getCrmTipo(), true);
		if (venda.getSituacao().isFechada()) {
			String erro = integ.enviaVenda(crmVenda);
			if (erro != null) {
				throw new UserException("Erro ao enviar venda CRM " + erro);
			}
		}
		if (venda.getSituacao().isCancelada() && venda.getSituacao().equivalente(VendaSituacao.CANCELADA)) {
			String erro = integ.estornaVenda(crmVenda);
			estornaCashback(integ, venda);
			if (erro != null) {
				throw new UserException("Erro ao enviar cancelamento CRM " + erro);
			}
		}
		return crmVenda;
	}

	private static void estornaCashback(DaldanorIntegracaoCRM integ, Venda venda) {
		String complemento = CrmUtil.getDadosComplementares(venda.getDadosComplementar(), "idTransacaoCashback");
		if (StringUtil.nullOrEmpty(complemento)) {
			return;
		}
		String[] decode = complemento.split("=");
		integ.estornaCashback(venda.getCpfCnpjCliente(), decode[0].equals("idTransacaoCashback") ? decode[1] : complemento);
	}
}
