/*
 * Checks two lookup rules of ConfigService against the test database. First, a ConfigPdv row for
 * this PDV wins over the store-wide row (pdvId null) with the same key. Second, a ConfigServico
 * linked through ConfigServicoPdv only to another PDV is not returned for this one. Rows use fixed
 * ids and are deleted in finally, and the configs are reloaded after the deletes so the cache
 * drops them too.
 */
package daldanor.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import daldanor.BancoTeste;
import daldanor.ServicosExternosTeste;
import daldanor.common.persistance.Dao;
import daldanor.daos.ConfigPdvDao;
import daldanor.daos.ConfigServicoPdvDao;
import daldanor.entidades.ConfigPdv;
import daldanor.entidades.Configs;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.ConfigServicoPdv;
import daldanor.entidades.servicos.TipoServico;

import org.junit.jupiter.api.Test;

public class ConfigServiceTest {

	/**
	 * Inserts an EMAIL_ENDERECOSMTP row for store 1; a null pdvId makes it a store-wide value.
	 */
	private static ConfigPdv config(int id, Integer pdvId, String valor) {
		ConfigPdv cfg = new ConfigPdv();
		cfg.setId(id);
		cfg.setLojaId(1);
		cfg.setPdvId(pdvId);
		cfg.setConfig(Configs.EMAIL_ENDERECOSMTP.toString());
		cfg.setValor(valor);
		Dao.getDao(ConfigPdvDao.class).insert(cfg);
		return cfg;
	}

	@Test
	public void configuracaoDoPdvPrevaleceSobreADaLoja() throws Exception {
		ConfigPdv doPdv = config(930, BancoTeste.pdv().getId(), "smtp.pdv");
		ConfigPdv daLoja = config(931, null, "smtp.loja");
		try {
			// Configs are read from a cache, so the inserted rows count only after this reload.
			ConfigService.getInstance().recarregaConfigs();
			assertEquals("smtp.pdv", ConfigService.getInstance().asString(Configs.EMAIL_ENDERECOSMTP));
		} finally {
			Dao.getDao(ConfigPdvDao.class).delete(doPdv);
			Dao.getDao(ConfigPdvDao.class).delete(daLoja);
			ConfigService.getInstance().recarregaConfigs();
		}
	}

	@Test
	public void servicoDaLojaLigadoAOutroPdvNaoValeParaEstePdv() throws Exception {
		ConfigServico servico = ServicosExternosTeste.servico(933, TipoServico.TERMINAL_CONSULTA, "{}", null);
		ConfigServicoPdv outroPdv = new ConfigServicoPdv();
		outroPdv.setId(933);
		outroPdv.setConfigServicoId(servico.getId());
		// The id one above this PDV's id stands for any PDV other than this one.
		outroPdv.setPdvId(BancoTeste.pdv().getId() + 1);
		Dao.getDao(ConfigServicoPdvDao.class).insert(outroPdv);
		try {
			assertTrue(ConfigService.getInstance().buscaConfigServico(BancoTeste.pdv(), "tipoServico = " + TipoServico.TERMINAL_CONSULTA.getCodigo()).isEmpty());
		} finally {
			Dao.getDao(ConfigServicoPdvDao.class).delete(outroPdv);
			ServicosExternosTeste.removeServico(servico);
		}
	}
}
