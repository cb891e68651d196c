/*
 * Base class for the CRM integrations built by DaldanorIntegracaoCRMFactory. Each subclass
 * implements the abstract customer, sale, cashback and related calls. This class keeps the
 * configuration passed to its constructor and offers a daily text log and a JSON helper to its
 * subclasses.
 */
package daldanor.integracao.crm;

import daldanor.DaldanorIntegradorCRM;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.StringUtil;
import daldanor.integracao.crm.configs.ConfigCrmCampoCadastroAtualiza;
import daldanor.integracao.crm.configs.ConfigServicoCrm;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;

public abstract class DaldanorIntegracaoCRM {

	private String caminhoLog;
	private ConfigServicoCrm config;

	public abstract CrmConsultaClienteResposta consultaCliente(String codigoCliente);

	public abstract CrmConsultaClienteResposta cadastraCliente(CrmCliente crmCliente);

	public abstract String atualizaCliente(
	        List<ConfigCrmCampoCadastroAtualiza> camposCadastroAtualiza
            , CrmConsultaCliente crmCliente
	);

	public abstract String confirmaCrm(CrmConsultaCliente crmCliente);

	public abstract CrmVenda consultaVenda(CrmVenda crmVenda);

	public abstract String enviaVenda(CrmVenda crmVenda);

	public abstract String estornaVenda(CrmVenda crmVenda);

	public abstract String enviaResumoDiario(String resumo);

	public abstract String enviaCadastroMercadorias(List<CrmMercadoria> mercadorias);

	public abstract CrmCashback resgateCashback(CrmVenda crmVenda);

	public abstract void estornaCashback(String referenciaCashback, String referenciaCupom);

	public abstract String enviaValeGas(CrmValeGas crmValeGas);

	protected DaldanorIntegracaoCRM(ConfigServicoCrm config) {
		this.config = config;
	}

	@SuppressWarnings("unchecked")
	public <C extends ConfigServicoCrm> C getConfig() {
		return (C) config;
	}

	protected void geraLog(String log) {

		// Logging is skipped entirely when the global DaldanorIntegradorCRM flag is off.
		if (!DaldanorIntegradorCRM.isGeraLog()) {
			return;
		}

		log = DateUtils.dateToStr(new Date(), DateUtils.FormatsDate.TIME) + " " + log;
		// Without setCaminhoLog, the working directory is used and cached in caminhoLog, so later
		// calls skip the lookup.
		caminhoLog = StringUtil.nullOrEmpty(caminhoLog) ? new File("").getAbsolutePath() : caminhoLog;
		File diretorio = new File(caminhoLog + File.separator + "logs" + File.separator + "crm");
		if (!diretorio.exists()) {
			diretorio.mkdirs();
		}

		// One file per day, named logCRM followed by the current date in DATE_NO_MASK form and
		// .txt, opened for append.
		File arquivo = new File(diretorio.getAbsoluteFile() + File.separator + "logCRM"
				+ DateUtils.dateToStr(new Date(), DateUtils.FormatsDate.DATE_NO_MASK) + ".txt");

		try (FileOutputStream file = new FileOutputStream(arquivo, true)) {
			// A newline goes before each entry, so a new file starts with an empty line; the bytes
			// use the platform default charset.
			file.write("\n".getBytes());
			file.write(log.getBytes());
			file.flush();

		} catch (Exception e) {
			// Write failures are logged here and not thrown to the caller.
			DaldanorLogger.error("Gerando log CRM", e);
		}
	}

	/**
	 * Método responsável por montar um JsonObject com os dados do contexto com o campo especificado
	 */
	protected JsonObject criaContexto(String nomeContexto, String valorContexto) throws NullPointerException {
		// For example, ("cliente", "123") yields {"cliente":"123"}.
		JsonObject context = new JsonObject();
		context.addProperty(nomeContexto, valorContexto);

		return context;
	}

	public void setCaminhoLog(String caminhoLog) {
		this.caminhoLog = caminhoLog;
	}
}
