package daldanor.sat;

import daldanor.cfe.CFeUtil;
import daldanor.common.exceptions.UserException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.persistance.Dao;
import daldanor.daos.PdvLocalDao;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.Venda;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.sat.DaldanorSat;

import java.util.Random;

/**
 * Emission and cancellation of CF-e through the PDV's SAT. Each call uses a new random session
 * number; those of emissions and cancellations are kept in the PDV as its last SAT session.
 */
public class Sat {

	private static Sat instance;

	private final Random random = new Random();

	protected Sat() {
	}

	public static Sat getInstance() {
		if (instance == null) {
			instance = new Sat();
		}
		return instance;
	}

	public DaldanorSat.RetornoSAT enviaVenda(Venda venda) {
		DaldanorSat satDaldanor = getSatDaldanor();
		String dadosVenda = CFeUtil.get().geraDadosVenda(venda, getConfiguracao());
		DaldanorLogger.logDebugger(TagPdv.SAT, dadosVenda);
		return satDaldanor.EnviarDadosVenda(novaSessao(true), satDaldanor.getCodigoAtivacao(), dadosVenda);
	}

	/** Cancels the sale's emitted CF-e, which the SAT accepts only for its last sale. */
	public DaldanorSat.RetornoSAT cancelaVenda(Venda venda) {
		DaldanorSat satDaldanor = getSatDaldanor();
		String chave = venda.getChaveCFe();
		if (chave == null) {
			throw new UserException("A venda COO " + venda.getCoo() + " não possui CF-e emitido para cancelar.");
		}
		String dadosCancelamento = CFeUtil.get().geraDadosCancelamento(venda, chave, getConfiguracao());
		DaldanorLogger.logDebugger(TagPdv.SAT, dadosCancelamento);
		return satDaldanor.CancelarUltimaVenda(novaSessao(true), satDaldanor.getCodigoAtivacao(), chave, dadosCancelamento);
	}

	public DaldanorSat.RetornoSAT consultarStatusOperacional() {
		DaldanorSat satDaldanor = getSatDaldanor();
		return satDaldanor.ConsultarStatusOperacional(novaSessao(false), satDaldanor.getCodigoAtivacao());
	}

	/** The answer of the SAT's last emission or cancellation, to be compared with the sale. */
	public DaldanorSat.RetornoSAT consultarUltimaSessaoFiscal(Venda venda) {
		DaldanorSat satDaldanor = getSatDaldanor();
		DaldanorLogger.logDebugger(TagPdv.SAT, "Consulta da última sessão fiscal, COO=" + venda.getCoo());
		return satDaldanor.ConsultarUltimaSessaoFiscal(novaSessao(false), satDaldanor.getCodigoAtivacao(), null);
	}

	private DaldanorSat getSatDaldanor() {
		DaldanorSat satDaldanor = PdvDaldanor.get().getSatDaldanor();
		if (satDaldanor == null) {
			throw new UserException("O S@T não foi encontrado para emissão do cupom");
		}
		return satDaldanor;
	}

	/** The SAT settings (software house, AC signature, layout) of the PDV's first device with a SAT. */
	private daldanor.entidades.Sat getConfiguracao() {
		for (PdvDispositivo dispositivo : PdvDaldanor.get().getPdv().getDispositivos()) {
			if (dispositivo.getSat() != null) {
				return dispositivo.getSat();
			}
		}
		throw new UserException("As configurações do S@T não foram encontradas para emissão do cupom");
	}

	/** Six digits, never the last session kept. */
	private int novaSessao(boolean fiscal) {
		PdvLocal pdvLocal = PdvDaldanor.get().getPdvLocal();
		int sessao;
		do {
			sessao = 100000 + random.nextInt(900000);
		} while (sessao == pdvLocal.getUltimaSessaoSat());
		if (fiscal) {
			pdvLocal.setUltimaSessaoSat(sessao);
			Dao.getDaoMov(PdvLocalDao.class).update(pdvLocal);
		}
		return sessao;
	}
}
