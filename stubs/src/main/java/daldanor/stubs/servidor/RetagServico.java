/*
 * Stands in for the RetagService of the "Daldanor Pdv Server": it hands the PDV's client and
 * password queries to the store's RETAG through the project's own AbstractRetag, with the RETAG
 * service settings of the store (seeded configservico row of type RETAG, store's own or global).
 */
package daldanor.stubs.servidor;

import daldanor.daos.ConfigServicoDao;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.TipoServico;
import daldanor.integracao.retag.AbstractRetag;
import daldanor.integracao.retag.RetagConsulta;
import daldanor.integracao.retag.RetagResposta;

import java.util.HashMap;
import java.util.Map;

public class RetagServico extends AbstractRetag {

	private final DadosServidor dados;
	private final Map<Integer, RetagConfig> configs = new HashMap<>();

	public RetagServico(DadosServidor dados) {
		this.dados = dados;
	}

	public void registra(ServidorPdv s) {
		s.registra("RetagService", "consultaRetag", r -> {
			r.pdv();
			return consulta(r.get("consulta"));
		});
	}

	private synchronized RetagResposta consulta(RetagConsulta consulta) {
		return consultaRetag(consulta);
	}

	/** No settings for the store leaves config null, and AbstractRetag refuses the query. */
	@Override
	protected void iniciaConfig(int codigoLoja) {
		config = configs.computeIfAbsent(codigoLoja, codigo -> {
			ConfigServico servico = dados.daos().getDao(ConfigServicoDao.class).firstResult("ativo = 1 and tipoServico = " + TipoServico.RETAG.getCodigo()
					+ " and (lojaId in (select id from loja where codigo = " + codigo + ") or lojaId is null) order by lojaId is null, ordenacao");
			if (servico == null) {
				return null;
			}
			RetagConfig cfg = new RetagConfig();
			cfg.conf = servico.getConfigs();
			cfg.codigoLoja = codigo;
			return cfg;
		});
	}
}
