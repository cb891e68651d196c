package daldanor.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import daldanor.BancoTeste;
import daldanor.common.persistance.Dao;
import daldanor.daos.ConfigPdvDao;
import daldanor.entidades.ConfigPdv;
import daldanor.entidades.Configs;

import org.junit.jupiter.api.Test;

public class ConfigServiceTest {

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
			ConfigService.getInstance().recarregaConfigs();
			assertEquals("smtp.pdv", ConfigService.getInstance().asString(Configs.EMAIL_ENDERECOSMTP));
		} finally {
			Dao.getDao(ConfigPdvDao.class).delete(doPdv);
			Dao.getDao(ConfigPdvDao.class).delete(daLoja);
			ConfigService.getInstance().recarregaConfigs();
		}
	}
}
