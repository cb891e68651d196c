/*
 * Singleton that carries the point-of-sale terminal's remote calls to the server through one
 * shared DaldanorConexao, each call built as a Parametros of service, action, method name,
 * terminal guid and name/value pairs. A cyclic job registered by the constructor drives the
 * background work: it checks the logged operator, refreshes the licence, checks for a new
 * table-load database and sends the local LogSincronizacao queue. A downloaded load or movement
 * template database replaces the live file only after the databases are shut down, and then they
 * are reopened. The static flags sincronizando, verificaCarga and pdvCompativel are shared by
 * every method. While a swap runs or the server reports incompatibility, most methods return early
 * with null, false or an empty list.
 */
package daldanor.sincronizacao;

import daldanor.common.exceptions.AbortException;
import daldanor.common.exceptions.ApplicationException;
import daldanor.common.exceptions.EnvironmentException;
import daldanor.common.exceptions.ProcessedException;
import daldanor.common.exceptions.UserException;
import daldanor.common.exceptions.ViewPermissionException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.persistance.Dao;
import daldanor.common.process.ResponseResult;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.tuples.Tuple2;
import daldanor.common.tuples.Tuple4;
import daldanor.common.utils.DaldanorMD5;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.FileUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.daos.LogSincronizacaoDao;
import daldanor.daos.PdvLocalDao;
import daldanor.entidades.CargaGerada;
import daldanor.entidades.ContraVale;
import daldanor.entidades.InventarioItem;
import daldanor.entidades.LogSincronizacao;
import daldanor.entidades.LogSincronizacaoTipo;
import daldanor.entidades.Loja;
import daldanor.entidades.OutrasOperacoes;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.PdvStatus;
import daldanor.entidades.PdvValor;
import daldanor.entidades.Pedido;
import daldanor.entidades.Titulo;
import daldanor.entidades.Vasilhame;
import daldanor.entidades.Venda;
import daldanor.integracao.EstacionamentoRequest;
import daldanor.integracao.EstacionamentoResponse;
import daldanor.integracao.crm.CrmCashback;
import daldanor.integracao.crm.CrmCliente;
import daldanor.integracao.crm.CrmConsultaCliente;
import daldanor.integracao.crm.CrmConsultaClienteResposta;
import daldanor.integracao.crm.CrmVenda;
import daldanor.integracao.retag.RetagConsulta;
import daldanor.integracao.retag.RetagResposta;
import daldanor.job.Jobs;
import daldanor.pdv.DaldanorConexao;
import daldanor.pdv.Licenca;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.PdvFabrica;
import daldanor.promocao.PromocaoService;
import daldanor.service.ErroCompatibilidade;
import daldanor.service.PdvValidacao;
import daldanor.tela.Tela;

import java.io.File;
import java.io.FileInputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * One lazily created instance owns the cyclic job and the download file paths, while the
 * connection, identity values and flags are static so that static methods such as
 * verificaCompatibilidade and downloadTemplateMov can run before any instance exists.
 */
public class DaldanorSincronizacao {

	/**
	 * Created only by getInstance; downloadTemplateMov reads it to decide whether it must adopt a
	 * guid and check compatibility itself.
	 */
	private static DaldanorSincronizacao instance;

	/**
	 * Set while verificaCarga talks to the server so that a second call during that time returns
	 * at once; it is cleared after the remote answer has been handled.
	 */
	private static boolean verificaCarga;
	/**
	 * True while a downloaded database replaces a live one, when the local databases are shut
	 * down; almost every method returns early while it is set so nothing touches the files
	 * mid-swap.
	 */
	private static boolean sincronizando;

	/**
	 * Default service and action names passed first in most calls; calls to other services such as
	 * the CRM, contra-vale or parking service pass their own names literally.
	 */
	private static String service = "DaldanorSincronizacaoService";
	private static String actionGeneric = "action";
	/**
	 * Built once when the class loads and shared by every remote call, static or not.
	 */
	private static DaldanorConexao conexao = PdvFabrica.getInstance().criarConexao();

	/**
	 * Identity of this terminal read from the local configuration at class load; these three
	 * values make up the PdvValidacao sent with many calls, and guidPdv can still be replaced by
	 * downloadTemplateMov before the instance is created.
	 */
	private static String guidPdv = PdvFabrica.getInstance().carregaConfigLocal().getGuidPdv();
	private static int codigoLoja = PdvFabrica.getInstance().carregaConfigLocal().getCodigoLoja();
	private static int codigoPdv = PdvFabrica.getInstance().carregaConfigLocal().getCodigoPdv();

	/**
	 * Last answer of verificaCompatibilidade, refreshed in getInstance, downloadTemplateMov and on
	 * every queue run; while false, load checks, downloads and most queries are skipped.
	 */
	private static boolean pdvCompativel;
	/**
	 * Guard so that only one LogSincronizacao record is being sent at a time, checked and set
	 * under the class lock in enviarFilaServidor.
	 */
	private static boolean enviandoLogSincronizacao;

	/**
	 * Download target for the table-load database, and the live database file it replaces once its
	 * MD5 matches.
	 */
	private File arqDownload;
	private File arqCadOrigem;
	private File arqCadAux;

	/**
	 * Registers the background cycle, then resolves the file paths used by sincCargaTabela under
	 * the factory's connection directory.
	 */
	private DaldanorSincronizacao() {
		// The operator check runs every cycle whenever a local PDV exists, even during a load; the
		// other three steps wait until no load is in progress and no swap is running.
		Jobs.registerCyclic(60, false, () -> {
			if (PdvDaldanor.get().getPdvLocal() != null) {
				validaEguardaOperadorLogado(PdvDaldanor.get().getPdvLocal().getOperadorAtivoId());
			}

			if (!PdvDaldanor.get().contemStatus(PdvStatus.EFETUANDO_CARGA) && !sincronizando) {
				DaldanorLogger.info("Inicio do processamento das filas");
				// Each step has its own try so that a failure in the licence check does not stop
				// the load check or the queue send in the same cycle.
				try {
					verificaLicenca();
				} catch (Throwable e) {
					DaldanorLogger.error("Erro executar notifica licença job minuto a minuto", e);
				}
				try {
					verificaCarga(guidPdv);
				} catch (Throwable e) {
					DaldanorLogger.error("Erro executar verifica carga job minuto a minuto", e);
				}
				try {
					processaFilaEnvioServidor();
				} catch (Throwable e) {
					DaldanorLogger.error("Erro executar processa fila de envio job minuto a minuto", e);
				}
			}
		});

		String diretorioApp = PdvFabrica.getInstance().getConnectionUrl();

		File dirArq = new File(diretorioApp);
		// The directory is created if absent so the later download and rename have a place to
		// write.
		if (!dirArq.exists()) {
			dirArq.mkdirs();
		}
		arqDownload = new File(dirArq.getPath() + File.separator + "dbdownload.db");
		arqCadOrigem = new File(
				diretorioApp + File.separator + "pdvCad.db");
		arqCadAux = new File(
				diretorioApp + File.separator + "pdvCad_old.db");
	}

	/**
	 * Not synchronized; the first call constructs the instance and then asks the server for
	 * compatibility, so pdvCompativel holds its default false until that answer arrives.
	 */
	public static DaldanorSincronizacao getInstance() {
		if (instance == null) {
			instance = new DaldanorSincronizacao();
			pdvCompativel = verificaCompatibilidade();
		}
		return instance;
	}

	/**
	 * Maps the server's exception text to a local exception type by substring, testing markers in
	 * a fixed order so the first match wins: text holding both APPLICATION_EXCEPTION and
	 * USER_EXCEPTION becomes an ApplicationException. Returns null when no marker is present, and
	 * callers then fall back to a plain ApplicationException.
	 */
	private static Exception montaExceptionRetorno(String stringException) {
		if (stringException.contains("APPLICATION_EXCEPTION"))
			return new ApplicationException(stringException);
		else if (stringException.contains("ABORT_EXCEPTION"))
			return new AbortException(stringException);
		else if (stringException.contains("ENVIRONMENT_EXCEPTION"))
			return new EnvironmentException(stringException);
		else if (stringException.contains("VIEW_PERMISSION_EXCEPTION"))
			return new ViewPermissionException(stringException);
		else if (stringException.contains("USER_EXCEPTION"))
			return new UserException(stringException);

		return null;
	}

	/**
	 * True only when the call returned, was processed and the server's result is Boolean true.
	 */
	public boolean validaConexaoServidor() {
		ResponseResult retorno = conexao.invokeRemoteToResult(
				new DaldanorConexao.Parametros(service, actionGeneric, "validaConexaoServidor", guidPdv, "pdvValidacao",
						new PdvValidacao(codigoLoja, codigoPdv, guidPdv)));

		return retorno != null && retorno.isProcessOk() && ((Boolean)retorno.getResult());
	}

	/**
	 * Refreshes the shared Licenca from the server's comma-separated answer, whose first field is
	 * either an error message or an OK record split by pipes into OK, validity date, fiscal flag,
	 * TEF flag and an exceeded-quantity part. For example, five parts OK, a date, T, F and F:x
	 * give fiscal use on, TEF off and quantity not exceeded. Returns at once during a swap.
	 */
	public void verificaLicenca() {
		if (sincronizando) {
			return;
		}

		ResponseResult retorno = conexao.invokeRemoteToResult(
				new DaldanorConexao.Parametros(service, actionGeneric, "registraLicenca", guidPdv, "pdvValidacao",
						new PdvValidacao(codigoLoja, codigoPdv, guidPdv)));
		Licenca licenca = Licenca.get();
		// Any answer that arrived and was processed means the terminal reached the server, so the
		// offline mark is cleared before parsing.
		if (retorno != null && retorno.isProcessOk() && retorno.getResult() != null) {
			licenca.setOffLine(false);

			DaldanorLogger.logDebugger(TagPdv.LICENCA, "Retorno Licença: " + retorno.getResult());
			String attr = (String) retorno.getResult();
			String[] licenciamento = attr.split(",");
			// split drops trailing empty strings, so the array is empty only when the answer is
			// made of commas alone, which falls to the generic error below.
			if (licenciamento.length > 0) {
				// A first field not starting with OK is the server's error text; validity is
				// cleared and the licence marked temporary.
				if (!licenciamento[0].startsWith("OK")) {
					licenca.setMsgErro(licenciamento[0]);
					licenca.setValidade(null);
					licenca.setTemporaria(true);
					licenca.setQtdeExcedida(false);
					DaldanorLogger.info("Erro no licenciamento do dispositivo: " + licenca.getMsgErro());
				} else {
					Date dataValidade = null;
					String[] attrLicenca = licenciamento[0].split("\\|");
					if (attrLicenca.length > 1) {
						dataValidade = DateUtils.parseDate(attrLicenca[1], DateUtils.FormatsDate.DATE);
					}
					licenca.setValidade(dataValidade);
					// Index 2 is the fiscal flag and index 3 the TEF flag, each true only for the
					// exact text T.
					if (attrLicenca.length > 1) {
						licenca.setUtilizaFiscalLicenca(attrLicenca[2].equals("T"));
						licenca.setUtilizaTefLicenca(attrLicenca[3].equals("T"));
					}
					// A fifth part is read as T or F, then a colon and a message, and the message
					// is kept only when the flag is T. With four parts or fewer the licence is
					// flagged as exceeded with a version-mismatch message.
					if (attrLicenca.length > 3) {
						String[] qtde = attrLicenca[4].split("\\:");
						licenca.setQtdeExcedida(qtde[0].equals("T"));
						if (licenca.isQtdeExcedida()) {
							licenca.setMsgErro(qtde[1]);
						}
					} else {
						licenca.setMsgErro("Versão do servidor não é compatível com a versão do pdv.");
						licenca.setQtdeExcedida(true);
						DaldanorLogger.info(licenca.getMsgErro());
					}
				}

				// The local PDV row is written only when validity or one of the two flags differs
				// from what it already holds, so an unchanged answer causes no database update
				// each cycle.
				PdvLocal pdvLocal = PdvDaldanor.get().getPdvLocal();
				if (pdvLocal != null
						&& (!Objects.equals(licenca.getValidade(), pdvLocal.getValidadeLicenca())
								|| licenca.isUtilizaFiscalLicenca() != pdvLocal.isUtilizaFiscalLicenca()
								|| licenca.isUtilizaTefLicenca() != pdvLocal.isUtilizaTefLicenca())) {
					pdvLocal.setValidadeLicenca(licenca.getValidade());
					pdvLocal.setUtilizaFiscalLicenca(licenca.isUtilizaFiscalLicenca());
					pdvLocal.setUtilizaTefLicenca(licenca.isUtilizaTefLicenca());
					Dao.getDaoMov(PdvLocalDao.class).update(pdvLocal);

					if (licenca.getValidade() != null) {
						DaldanorLogger.info("Licença atualizada, validade: " + DateUtils.dateToStr(licenca.getValidade()));
					} else {
						DaldanorLogger.info("Licença revogada.");
					}
				}

				// A licence already marked temporary, including one just marked so by a non-OK
				// answer, is set back to non-temporary here and the outcome logged from
				// getErroLicenca. Otherwise it becomes temporary exactly when no validity date was
				// obtained.
				if (licenca.isTemporaria()) {
					licenca.setTemporaria(false);
					String erro = licenca.getErroLicenca();
					if (erro == null) {
						DaldanorLogger.info("Licença adquirida com sucesso.");
					} else {
						DaldanorLogger.warn(erro);
					}
				} else {
					licenca.setTemporaria(licenca.getValidade() == null);
				}
			} else if (!licenca.isTemporaria()) {
				licenca.setTemporaria(true);
				licenca.setMsgErro("Erro no retorno da licença do servidor");
			}
		} else {
			// On a processed failure the terminal is marked offline only when the cause is a
			// refused connection or a socket timeout; other errors leave the offline flag as it
			// was.
			if (retorno != null && !retorno.isProcessOk()) {
				ProcessedException pe = retorno.getProcessedException();
				if (pe != null) {
					licenca.setOffLine(
							pe.getCause() instanceof ConnectException || pe.getCause() instanceof SocketTimeoutException);
				}
			}
			// A failed call turns a regular licence temporary, but an existing exceeded-quantity
			// message is kept instead of being replaced by the generic one.
			if (!licenca.isTemporaria()) {
				licenca.setTemporaria(true);
				if (!licenca.isQtdeExcedida()) {
					licenca.setMsgErro("Erro no retorno da licença do servidor");
				}
			}
		}

		if (licenca.isValidadeOK() && licenca.isTemporaria()) {
			DaldanorLogger.warn("Trabalhando com licença temporária.");
		}

		if (licenca.isQtdeExcedida()) {
			DaldanorLogger.warn("Trabalhando com licença excedida.");
		}
	}

	/**
	 * Fire-and-forget call; the answer is neither read nor checked.
	 */
	public void removeUsoLicenca() {
		conexao.invokeRemote(new DaldanorConexao.Parametros(service, actionGeneric, "desRegistraLicenca", guidPdv,
				"pdvValidacao", new PdvValidacao(codigoLoja, codigoPdv, guidPdv)), null);
	}

	/**
	 * Reports this terminal's state to the server and, when the server names a table load this PDV
	 * has not applied yet, runs sincCargaTabela. It is skipped while incompatible, while another
	 * check or a swap is running, or while a sale is active.
	 */
	public void verificaCarga(String guid) {
		PdvLocal pdvLocal = PdvDaldanor.get().getPdvLocal();
		if (!pdvCompativel || verificaCarga || sincronizando
				|| ((pdvLocal != null) && (pdvLocal.getVendaAtiva() != null))) {
			return;
		}

		verificaCarga = true;
		String hostAddress = "";
		String statusPdv = "Fechado";

		if (PdvDaldanor.get().getPdvLocal() != null) {
			// Any status other than open or closed, or closed with a fiscal date still set, is
			// reported as closed and waiting for the Z reduction.
			statusPdv = PdvDaldanor.get().getPdvLocal().getStatus() == PdvStatus.CAIXA_ABERTO ? "Aberto"
					: PdvDaldanor.get().getPdvLocal().getStatus() == PdvStatus.CAIXA_FECHADO
							&& PdvDaldanor.get().getPdvLocal().getDataFiscal() == null ? "Fechado"
									: "Fechado e aguardando Redução Z";
		}

		// Without a LAN address the call still goes out, with an empty host.
		try {
			hostAddress = Utils.getLocalHostLANAddress().getHostAddress();
		} catch (Exception e) {
			// sem endereço local, segue com o host vazio
		}

		Date ultimaCarga = null;

		if (pdvLocal != null) {
			ultimaCarga = pdvLocal.getUltimaCarga();
		}

		ResponseResult retorno = conexao.invokeRemoteToResult(
				new DaldanorConexao.Parametros(service, actionGeneric, "verificaCarga", guid, "pdvValidacao",
						new PdvValidacao(codigoLoja, codigoPdv, guid), "hostAddress",
						hostAddress, "versao", "3.12.13.LojaExemplo.01", "status", statusPdv, "ultimaCarga",
						ultimaCarga));
		if (retorno != null && retorno.isProcessOk() && retorno.getResult() != null) {
			CargaGerada cargaGerada = (CargaGerada) retorno.getResult();

			if (cargaGerada != null) {
				// The load runs when there is no local PDV, or when the stored last-load date
				// differs from the server's and no sale is active. For example, a stored date
				// equal to the server's date gives compareTo 0 and skips the download.
				boolean executarSinc = pdvLocal == null
						|| (!(pdvLocal.getUltimaCarga() != null
										&& pdvLocal.getUltimaCarga().compareTo(cargaGerada.getDataHora()) == 0)
						&& pdvLocal.getVendaAtiva() == null);

				if (executarSinc) {
					// A load failure is logged and stored on PdvDaldanor instead of thrown, so
					// verificaCarga still clears its flag and the job keeps running.
					try {
						sincCargaTabela(guid, cargaGerada);
					} catch (Exception e) {
						e.printStackTrace();
						DaldanorLogger.error(e);
						PdvDaldanor.get().setErroLoopEventos(e);
					}
				}
			}

			DaldanorLogger.info(
					"classe = " + this.toString() + " / metodo = verificaCarga \n" + DaldanorGson.getGson().toJson(retorno.getResult()));
		}
		// Cleared here so the next cycle can check again, whether or not a load ran.
		verificaCarga = false;
		if (retorno != null && !retorno.isProcessOk()) {
			DaldanorLogger.error("classe = " + this.toString() + " / metodo = verificaCarga \n"
					+ (retorno.getProcessedException() == null ? retorno.getExceptionString()
							: retorno.getProcessedException().getStackTrace()),
							retorno.getProcessedException() == null ? null
									: retorno.getProcessedException().getCause());
		}
	}

	/**
	 * Downloads the load database named after the load's date and time, checks its MD5 against the
	 * server's value, and only then swaps it for the live file and records the load date on the
	 * local PDV. A null ultimaCarga is first fetched from the server, and a missing answer raises
	 * UserException.
	 */
	public void sincCargaTabela(String guid, CargaGerada ultimaCarga) throws Exception {
		if (!pdvCompativel || sincronizando) {
			return;
		}

		boolean marcarUltimaCarga = false;

		// The PDVCAD startup item is updated with true on the error paths and false once the
		// attempt ends.
		PdvFabrica.getInstance().criaItemInicializacao("PDVCAD", "Baixando arquivo carga de tabelas");

		// A leftover file from an earlier attempt is removed so the download starts from an empty
		// target.
		if (arqDownload.exists()) {
			arqDownload.delete();
		}

		if(ultimaCarga == null) {
			ResponseResult retorno = conexao.invokeRemoteToResult(new DaldanorConexao.Parametros(service, actionGeneric, "verificaCarga",
							guid, "pdvValidacao", new PdvValidacao(codigoLoja, codigoPdv, guid), "hostAddress", null, "versao", "3.12.13.LojaExemplo.01",
							"status", null, "ultimaCarga", null));
			if (retorno == null || !retorno.isProcessOk() || retorno.getResult() == null) {
				throw new UserException(retorno == null ? "Erro ao buscar a ultima carga de tabelas" : retorno.getExceptionString());
			}
			ultimaCarga = (CargaGerada) retorno.getResult();
		}

		// The server path is cargatabelas/ plus the store code, and the file name is the load's
		// date-time without separators plus .db.
		ResponseResult retorno = conexao.invokeDownload(
				new DaldanorConexao.Parametros(null, "file", null, guid, "path",
						"cargatabelas/" + PdvDaldanor.get().getCodigoLoja(), "file",
						DateUtils.dateToStr(ultimaCarga.getDataHora(), DateUtils.FormatsDate.DATE_TIME_ENGLISH_NO_MASK)
								+ ".db"),
				arqDownload);
		if (retorno != null && retorno.isProcessOk()) {
			// Set before any file is touched so other methods and the cyclic job stay out until
			// the finally block clears it.
			sincronizando = true;
			PdvLocal pdvLocal = PdvDaldanor.get().getPdvLocal();
			try {
				// Returning here still runs the finally block, which clears the flags without
				// marking a load.
				if (pdvLocal != null && PdvDaldanor.get().isExecFechamento24HorasAutonomo()
						&& pdvLocal.getVendaAtiva() != null) {
					return;
				}

				PdvDaldanor.get().setEfetuandoCarga();

				String md5Valida;
				try (FileInputStream fis = new FileInputStream(arqDownload)) {
					md5Valida = DaldanorMD5.getMD5(fis);
				}

				// On an MD5 mismatch the download is discarded and marcarUltimaCarga stays false,
				// so the stored date still differs and the next cycle downloads again.
				if (ultimaCarga.getMd5().equals(md5Valida)) {
					DaldanorLogger.logDebugger(TagPdv.CARGA, "Iniciando troca de carga");

					// The databases are closed first because the live file cannot be deleted or
					// replaced while open.
					PdvFabrica.getInstance().shutDownDB();

					boolean delete = FileUtil.delete(arqCadOrigem.getAbsolutePath());
					DaldanorLogger.logDebugger(TagPdv.CARGA, "Carga: Foi deletado?" + delete);

					// The rename happens only after the delete succeeded; if either fails the date
					// is not marked, which leaves the load to be retried later.
					if (delete) {
						marcarUltimaCarga = arqDownload.renameTo(arqCadOrigem);
					}

					DaldanorLogger.logDebugger(TagPdv.CARGA, "Reabrindo os bancos");
					// Reopened on both outcomes so the terminal keeps working with whichever file
					// is now in place.
					PdvFabrica.getInstance().reOpenDB();
				} else {
					arqDownload.delete();
				}
				// Returning from the try skips the error check at the end of the method; the
				// finally block still runs.
				return;
			} catch (Exception e) {
				PdvFabrica.getInstance().alteraItemInicializacao("PDVCAD", true);
				DaldanorLogger.error("classe = " + this.toString() + " / metodo = sincCargaTabela \n"
						+ e.getMessage(), e);
			} finally {
				sincronizando = false;
				PdvDaldanor.get().removeEfetuandoCarga();

				// Only after a successful rename is the new date persisted, the in-memory PDV
				// replaced, the screen's status controls refreshed and the active promotions
				// reloaded from the new data.
				if (marcarUltimaCarga) {
					DaldanorLogger.logDebugger(TagPdv.CARGA, "Marcando ultima cargar");
					if (pdvLocal != null) {
						pdvLocal.setUltimaCarga(ultimaCarga.getDataHora());
						Dao.getDaoMov(PdvLocalDao.class).update(pdvLocal);
						DaldanorLogger.logDebugger(TagPdv.CARGA,
								"Atualizando a ultima carga para " + ultimaCarga.getDataHora());
						PdvDaldanor.get().setPdvLocal(pdvLocal);
						if (Tela.get() != null)
							Tela.get().atualizaControlesStatus();

						PromocaoService.getInstance().carregaPromocoesAtivas();

					}

					DaldanorLogger.info("classe = " + this.toString()
							+ " / metodo = sincCargaTabela \n sincronização efetuada com sucesso");
				}

				PdvFabrica.getInstance().alteraItemInicializacao("PDVCAD", false);
			}
		}

		// Reached when the download call failed or after an exception was caught above; the
		// server's text is turned into a typed exception and thrown.
		if (retorno != null && retorno.getExceptionString() != null) {
			PdvFabrica.getInstance().alteraItemInicializacao("PDVCAD", true);
			Exception erro = montaExceptionRetorno(retorno.getExceptionString());
			throw erro != null ? erro : new ApplicationException(retorno.getExceptionString());
		}
	}

	/**
	 * Static so it can run before the instance exists. It asks the server for the template
	 * directory, downloads pdvMov.db into a temporary file and swaps it for the live movement
	 * database. Returns true only when the shutdown, delete, rename and reopen steps ran without
	 * an exception.
	 */
	public static boolean downloadTemplateMov(String guid) throws Exception {
		if (instance == null) {
			// The guid is adopted only while no instance exists, and compatibility is then checked
			// with it.
			if (!guid.equals(guidPdv)) {
				guidPdv = guid;
			}

			pdvCompativel = verificaCompatibilidade();
		}

		if (!pdvCompativel || sincronizando) {
			return false;
		}

		boolean downloadOk = false;
		String nomeDBMov = "pdvMov.db";

		PdvFabrica.getInstance().criaItemInicializacao("PDVMOV", "Baixando arquivo template movimento");

		ResponseResult retorno = conexao
				.invokeRemoteToResult(new DaldanorConexao.Parametros(service, actionGeneric, "downloadTemplateDir", guid));
		if (retorno != null && retorno.isProcessOk() && retorno.getResult() != null) {
			String diretorioApp = PdvFabrica.getInstance().getConnectionUrl();

			File dirArq = new File(diretorioApp);
			if (!dirArq.exists()) {
				dirArq.mkdirs();
			}

			File arqDownload = new File(dirArq.getPath() + File.separator + "dbdownloadMov.db");

			// The directory returned by the first call becomes fullPath for the download.
			retorno = conexao.invokeDownload(
					new DaldanorConexao.Parametros(null, "file", null, guid, "fullPath", String.valueOf(retorno.getResult()),
							"file", nomeDBMov),
					arqDownload);
			if (retorno != null && retorno.isProcessOk()) {
				sincronizando = true;

				try {
					// Closed first for the same reason as the table load: the live movement file
					// has to be deleted and replaced.
					PdvFabrica.getInstance().shutDownDB();

					File arqMovOrigem = new File(diretorioApp + File.separator + nomeDBMov);

					if (arqMovOrigem.exists()) {
						arqMovOrigem.delete();
					}

					// The rename's result is not checked here; the temporary file is deleted after
					// reopening either way.
					arqDownload.renameTo(arqMovOrigem);

					PdvFabrica.getInstance().reOpenDB();
					arqDownload.delete();

					sincronizando = false;
					downloadOk = true;
				} catch (Exception e) {
					PdvFabrica.getInstance().alteraItemInicializacao("PDVMOV", true);
					DaldanorLogger.error(
							"classe = DaldanorSincronizacao / metodo = downloadTemplateMov \n" + e.getMessage(), e);
				} finally {
					sincronizando = false;
					PdvFabrica.getInstance().alteraItemInicializacao("PDVMOV", false);
				}

				DaldanorLogger.info("classe = DaldanorSincronizacao / metodo = downloadTemplateMov \n sincronização efetuada com sucesso");
			}
			// Removes the temporary file whether or not the swap ran.
			if (arqDownload.exists()) {
				arqDownload.delete();
			}
		}

		// Marks the startup item as failed when the last remote call failed, and logs the server
		// text with the cause when one exists.
		if (retorno != null && !retorno.isProcessOk()) {
			PdvFabrica.getInstance().alteraItemInicializacao("PDVMOV", true);
			DaldanorLogger.error("classe = DaldanorSincronizacao / metodo = downloadTemplateMov \n"
					+ retorno.getExceptionString(),
					retorno.getProcessedException() == null ? null : retorno.getProcessedException().getCause());
		}

		if (retorno != null && retorno.getExceptionString() != null) {
			PdvFabrica.getInstance().alteraItemInicializacao("PDVMOV", true);
		}

		return downloadOk;
	}

	/**
	 * Returns the server's tuple for this PDV as-is, or null when incompatible or when the call
	 * failed.
	 */
	public Tuple4<Integer, Integer, PdvValor, PdvValor> ultimasInfoPdvServidor() {
		if (!pdvCompativel) {
			return null;
		}

		ResponseResult retorno = conexao.invokeRemoteToResult(
				new DaldanorConexao.Parametros(service, actionGeneric, "ultimasInfoPdv", guidPdv,
						"pdvValidacao", new PdvValidacao(codigoLoja, codigoPdv, guidPdv)));
		if (retorno != null && retorno.isProcessOk() && retorno.getResult() != null) {
			return (Tuple4<Integer, Integer, PdvValor, PdvValor>) retorno.getResult();
		}

		return null;
	}

	/**
	 * Queries the RETAG service. On failure the processed exception and the exception text are
	 * logged and null is returned.
	 */
	public RetagResposta enviaRetagConsulta(RetagConsulta consulta) {
		RetagResposta respConsulta = null;
		DaldanorConexao.Parametros parametros = new DaldanorConexao.Parametros("RetagService", "action", "consultaRetag", guidPdv, "consulta", consulta);
		ResponseResult retorno = conexao.invokeRemoteToResult(parametros);
		if (retorno.isProcessOk() && retorno.getResult() != null) {
			respConsulta = (RetagResposta)retorno.getResult();
		} else {
			if(retorno.getProcessedException() != null) {
				DaldanorLogger.error(retorno.getProcessedException().getStackTrace());
			}
			if(retorno.getExceptionString() != null) {
				DaldanorLogger.error(retorno.getExceptionString());
			}
		}

		return respConsulta;
	}

	/**
	 * Asks the CRM service for a customer; null covers both a failed call and an empty answer.
	 */
	public CrmConsultaClienteResposta enviaCrmConsutaCliente(CrmConsultaCliente cliente) {
		CrmConsultaClienteResposta respConsulta = null;
		DaldanorConexao.Parametros parametros = new DaldanorConexao.Parametros("CrmService", "action", "consultaCliente", guidPdv, "cliente", cliente);
		ResponseResult retorno = conexao.invokeRemoteToResult(parametros);

		if (retorno != null && retorno.isProcessOk() && retorno.getResult() != null) {
			respConsulta = (CrmConsultaClienteResposta)retorno.getResult();
		}

		return respConsulta;
	}

	/**
	 * Sends a customer update to the CRM and returns the server's text, or null on failure.
	 */
	public String enviaAtualizaCliente(CrmConsultaCliente cliente) {
		String respConsulta = null;
		DaldanorConexao.Parametros parametros = new DaldanorConexao.Parametros("CrmService", "action", "atualizaCliente", guidPdv, "cliente", cliente);
		ResponseResult retorno = conexao.invokeRemoteToResult(parametros);

		if (retorno != null && retorno.isProcessOk() && retorno.getResult() != null) {
			respConsulta = ((String)retorno.getResult());
		}

		return respConsulta;
	}

	/**
	 * Sends the CRM confirmation for the customer and returns the server's text, or null on
	 * failure.
	 */
	public String enviaConfirmaCrm(CrmConsultaCliente cliente) {
		String respConsulta = null;
		DaldanorConexao.Parametros parametros = new DaldanorConexao.Parametros("CrmService", "action", "confirmaCrm", guidPdv, "cliente", cliente);
		ResponseResult retorno = conexao.invokeRemoteToResult(parametros);

		if (retorno != null && retorno.isProcessOk() && retorno.getResult() != null) {
			respConsulta = ((String)retorno.getResult());
		}

		return respConsulta;
	}

	/**
	 * Registers a new customer in the CRM; the answer comes back in the same type as a customer
	 * query.
	 */
	public CrmConsultaClienteResposta enviaCadastroCrmCliente(CrmCliente cliente) {
		CrmConsultaClienteResposta respConsulta = null;
		DaldanorConexao.Parametros parametros = new DaldanorConexao.Parametros("CrmService", "action", "cadastraCliente", guidPdv, "cliente", cliente);
		ResponseResult retorno = conexao.invokeRemoteToResult(parametros);

		if (retorno != null && retorno.isProcessOk() && retorno.getResult() != null) {
			respConsulta = (CrmConsultaClienteResposta) retorno.getResult();
		}

		return respConsulta;
	}

	/**
	 * Asks the CRM for a sale; null when the call failed or the answer was empty.
	 */
	public CrmVenda enviaCrmConsultaVenda(CrmVenda crmConsultaVendaResposta) {
		CrmVenda resposta = null;
		DaldanorConexao.Parametros parametros = new DaldanorConexao.Parametros("CrmService", "action", "consultaVenda", guidPdv, "venda", crmConsultaVendaResposta);
		ResponseResult retorno = conexao.invokeRemoteToResult(parametros);

		if (retorno != null && retorno.isProcessOk() && retorno.getResult() != null) {
			resposta = (CrmVenda)retorno.getResult();
		}

		return resposta;
	}

	/**
	 * Never returns null: a UserException sent by the server is rethrown as is, so its message can
	 * be shown, and any other failure is logged and replaced by an ApplicationException.
	 */
	public CrmCashback enviaResgateCashback(CrmVenda venda) {
		DaldanorConexao.Parametros parametros = new DaldanorConexao.Parametros("CrmService", "action", "resgateCashback", guidPdv, "venda", venda);
		ResponseResult retorno = conexao.invokeRemoteToResult(parametros);

		if (retorno != null && retorno.isProcessOk() && retorno.getResult() != null) {
			return (CrmCashback)retorno.getResult();
		}

		if (retorno != null && retorno.getProcessedException() != null
				&& retorno.getProcessedException().getCause() instanceof UserException)
			throw (UserException)retorno.getProcessedException().getCause();
		if (retorno != null && retorno.getProcessedException() != null)
			DaldanorLogger.error(retorno.getProcessedException().getCause());
		throw new ApplicationException("Falha ao realizar o envio do resgate do cashback");
	}

	/**
	 * Fire-and-forget; the answer is ignored, so a failed reversal is not reported to the caller.
	 */
	public void enviaEstornoCashback(Venda venda) {
		DaldanorConexao.Parametros parametros = new DaldanorConexao.Parametros("CrmService", "action", "estornaCashback", guidPdv, "venda", venda);
		conexao.invokeRemoteToResult(parametros);
	}

	/**
	 * Throws on failure, typed from the server text when a known marker is present; a processed
	 * call with no result returns null.
	 */
	public CrmVenda enviaCrmEncerraCancelaVenda(Venda venda) throws Exception {
		DaldanorConexao.Parametros parametros = new DaldanorConexao.Parametros("CrmService", "action", "enviaVendaCrm", guidPdv, "venda", venda);
		ResponseResult retorno = conexao.invokeRemoteToResult(parametros);

		if (retorno == null || !retorno.isProcessOk()) {
			Exception erro = retorno == null || retorno.getExceptionString() == null ? null
					: montaExceptionRetorno(retorno.getExceptionString());
			throw erro != null ? erro : new ApplicationException("Falha ao enviar a venda para o CRM");
		}

		return (CrmVenda)retorno.getResult();
	}

	/**
	 * Always returns a response: the server's on success, otherwise one carrying the server's
	 * UserException message or a generic error text.
	 */
	public EstacionamentoResponse liberaEstacionamento(EstacionamentoRequest request) {
		DaldanorConexao.Parametros parametros = new DaldanorConexao.Parametros("EstacionamentoService", "action", "liberaEstacionamento", guidPdv, "guid", guidPdv, "request", request);
		ResponseResult retorno = conexao.invokeRemoteToResult(parametros);

		if (retorno != null && retorno.isProcessOk() && retorno.getResult() != null) {
			return (EstacionamentoResponse) retorno.getResult();
		}

		if (retorno != null && retorno.getProcessedException() != null
				&& retorno.getProcessedException().getCause() instanceof UserException)
		{
			EstacionamentoResponse resp = new EstacionamentoResponse();
			resp.setMensagemErro(retorno.getProcessedException().getCause().getMessage());
			return resp;

		}
		EstacionamentoResponse resp = new EstacionamentoResponse();
		resp.setMensagemErro("Problema ao liberar o estacionamento");
		return resp;
	}

	/**
	 * Sends the local sync queue one record at a time, oldest id first, leaving out the
	 * CUPOM_VERDE type. It needs a local PDV and a licence that is valid and not exceeded,
	 * rechecks compatibility on every run, and sends nothing during the autonomous 24-hour
	 * closing.
	 */
	private void processaFilaEnvioServidor() {
		if (PdvDaldanor.get().getPdvLocal() == null) {
			return;
		}

		Licenca licenca = Licenca.get();
		if (!licenca.isValidadeOK() || licenca.isQtdeExcedida()) {
			return;
		}

		DaldanorLogger.logDebugger(TagPdv.CARGA, "Inicio Processa fila: sincronizando? " + sincronizando);
		DaldanorLogger.info("Processa fila envio dos dados para o servidor");

		pdvCompativel = verificaCompatibilidade();

		if (!pdvCompativel || sincronizando || PdvDaldanor.get().getPdv() == null) {
			return;
		}
		if (!PdvDaldanor.get().isExecFechamento24HorasAutonomo()) {
			// The filter is built by string concatenation from the PDV id and the excluded type
			// code.
			for (LogSincronizacao logSinc : Dao.getDaoMov(LogSincronizacaoDao.class).list(
					"pdvId = " + PdvDaldanor.get().getPdv().getId() + " and tipo not in ("
							+ LogSincronizacaoTipo.CUPOM_VERDE.getCodigo() + ") order by id")) {
				enviarFilaServidor(logSinc);
			}
		}
	}

	/**
	 * Sends one record and reconciles the local copy with the server's answer. The flag is checked
	 * and set under the class lock, so a second sender returns at once; the skipped record stays
	 * in the table and goes out on a later run.
	 */
	private void enviarFilaServidor(LogSincronizacao logSincronizacao) {
		synchronized (DaldanorSincronizacao.class) {
			if (enviandoLogSincronizacao) {
				return;
			}
			enviandoLogSincronizacao = true;
		}

		try {
			// Compacts the record's content before it is serialized into the call.
			logSincronizacao.compactaConteudo();

			ResponseResult retorno = conexao.invokeRemoteToResult(new DaldanorConexao.Parametros(service, actionGeneric,
					"incluirFilaServidor", guidPdv, "log", logSincronizacao));
			LogSincronizacaoDao logDao = Dao.getDaoMov(LogSincronizacaoDao.class);
			if (retorno != null && retorno.isProcessOk() && retorno.getResult() != null) {
				LogSincronizacao ret = (LogSincronizacao) retorno.getResult();
				// The local copy is found again by PDV, reference id and type, not by the local
				// id.
				LogSincronizacao sinc = logDao.findByAttributes("pdvId", ret.getPdv().getId(), "idReferencia",
						ret.getIdReferencia(), "tipo", ret.getTipo().getCodigo());
				// A returned record with an id and no log text counts as accepted, and the local
				// copy is deleted. Any other answer stores the server's text on the local copy,
				// which stays queued.
				if (sinc != null && ret.getLogTexto() == null && ret.getId() != null) {
					logDao.delete(sinc);
				} else if (sinc != null) {
					sinc.setLogTexto(ret.getLogTexto());
					logDao.update(sinc);
				}
			} else {
				// On failure the server's exception text is stored on the local copy so the record
				// keeps its last error.
				LogSincronizacao sinc = logDao.findByAttributes("pdvId", logSincronizacao.getPdv().getId(), "idReferencia",
						logSincronizacao.getIdReferencia(), "tipo", logSincronizacao.getTipo().getCodigo());
				if (sinc != null && retorno != null) {
					sinc.setLogTexto(retorno.getExceptionString());
					logDao.update(sinc);
				}
			}
		} catch (Exception ex) {
			DaldanorLogger.error(
					"classe = " + this.toString() + " / metodo = enviarFilaServidor \n" + ex.getMessage(), ex);
		} finally {
			// Released in finally so an exception cannot leave the queue blocked.
			enviandoLogSincronizacao = false;
		}
	}

	/**
	 * Runs the queue send through Jobs.run instead of in the caller's thread.
	 */
	public void enviarFilaServidor() {
		Jobs.run(() -> {
			processaFilaEnvioServidor();
		});
	}

	/**
	 * Returns an empty list instead of null when blocked or when the server answers nothing.
	 */
	public List<Pedido> buscaPedidoComanda(String pedidoComanda) {
		if (!pdvCompativel || sincronizando) {
			return new ArrayList<>();
		}

		ResponseResult retorno = conexao.invokeRemoteToResult(
				new DaldanorConexao.Parametros(service, actionGeneric, "pesquisaPedidoComanda", guidPdv,
						"pdvValidacao", new PdvValidacao(codigoLoja, codigoPdv, guidPdv), "pedidoComanda",
						pedidoComanda));
		if (retorno != null && retorno.isProcessOk() && retorno.getResult() != null) {
			return (List<Pedido>) retorno.getResult();
		}

		return new ArrayList<>();
	}

	/**
	 * Returns the server's pair of text and receivable list, or null when blocked or failed.
	 */
	public Tuple2<String, List<Titulo>> buscaRecebimentoTitulo(String cliente) {
		if (!pdvCompativel || sincronizando) {
			return null;
		}

		ResponseResult retorno = conexao.invokeRemoteToResult(
				new DaldanorConexao.Parametros(service, actionGeneric, "pesquisaRecebimentoTitulo", guidPdv,
						"cliente", cliente));
		if (retorno != null && retorno.isProcessOk() && retorno.getResult() != null) {
			return (Tuple2<String, List<Titulo>>) retorno.getResult();
		}

		return null;
	}

	/**
	 * Sends the server the names in the connection directory that are longer than nine characters
	 * and contain mov in any case. For example dbdownloadMov.db is listed but pdvMov.db, exactly
	 * nine characters, is not. The answer is read and discarded.
	 */
	public void listaArqDbMov() {
		List<String> arquivos = new ArrayList<String>();

		for (String item : new File(PdvFabrica.getInstance().getConnectionUrl()).list()) {
			if (item.length() > 9 && item.toLowerCase().contains("mov")) {
				arquivos.add(item);
			}
		}

		ResponseResult retorno = conexao.invokeRemoteToResult(
				new DaldanorConexao.Parametros(service, actionGeneric, "listaArqDbMov", guidPdv,
						"pdvValidacao", new PdvValidacao(codigoLoja, codigoPdv, guidPdv), "arquivos", arquivos));
		if (retorno != null && retorno.isProcessOk() && retorno.getResult() != null) {
			retorno.getResult();
		}
	}

	public boolean uploadDbMov(String nomeDB) {
		// An empty name uploads the factory's default movement file; otherwise the name is
		// appended to the connection directory with no separator added.
		String file = StringUtil.nullOrEmpty(nomeDB) ? PdvFabrica.getInstance().getArquivoDBMov() : PdvFabrica.getInstance().getConnectionUrl() + nomeDB;
		File fileDb = new File(file);

		ResponseResult retorno = conexao.invokeRemoteToResult(new DaldanorConexao.Parametros(service, actionGeneric, "uploadDBMov",
				guidPdv, fileDb, new Object[] { "pdvValidacao", new PdvValidacao(codigoLoja, codigoPdv, guidPdv), "nomeDB", nomeDB }));
		if (retorno != null && retorno.isProcessOk()) {
			retorno.getResult();
			return true;
		}
		return false;
	}

	/**
	 * Uploads the given file with its name; true when the call was processed.
	 */
	public boolean uploadDmp(File fileDmp, String nomeDmp) {
		ResponseResult retorno = conexao.invokeRemoteToResult(new DaldanorConexao.Parametros(service, actionGeneric, "uploadDmp",
				guidPdv, fileDmp, new Object[] { "pdvValidacao", new PdvValidacao(codigoLoja, codigoPdv, guidPdv), "nomeDmp", nomeDmp }));
		if (retorno != null && retorno.isProcessOk()) {
			retorno.getResult();
			return true;
		}
		return false;
	}

	/**
	 * Looks up a container by store and coupon code; null when a swap is running or the lookup
	 * failed.
	 */
	public Vasilhame buscaVasilhame(Loja loja, String codigoCupom) {
		if (sincronizando) {
			return null;
		}

		ResponseResult retorno = conexao.invokeRemoteToResult(new DaldanorConexao.Parametros(service, actionGeneric,
				"buscaVasilhame", guidPdv, "loja", loja, "codigoCupom", codigoCupom));
		if (retorno != null && retorno.isProcessOk() && retorno.getResult() != null) {
			return (Vasilhame) retorno.getResult();
		}

		return null;
	}

	/**
	 * Registers a container and returns the server's copy, or null when blocked or failed.
	 */
	public Vasilhame cadastraVasilhame(Vasilhame vasilhame) {
		if (sincronizando) {
			return null;
		}

		ResponseResult retorno = conexao.invokeRemoteToResult(new DaldanorConexao.Parametros(service, actionGeneric,
				"cadastraVasilhame", guidPdv, "vasilhame", vasilhame));
		if (retorno != null && retorno.isProcessOk() && retorno.getResult() != null) {
			return (Vasilhame) retorno.getResult();
		}

		return null;
	}

	/**
	 * Asks the server to build the inventory file; false while a swap is running.
	 */
	public boolean enviaInventario(List<InventarioItem> itens) {
		if (sincronizando) {
			return false;
		}

		ResponseResult retorno = conexao.invokeRemoteToResult(new DaldanorConexao.Parametros(service, actionGeneric,
				"geraArquivoIventario", guidPdv, "itens", itens, "pdvValidacao",
				new PdvValidacao(codigoLoja, codigoPdv, guidPdv)));

		return retorno.isProcessOk();
	}

	/**
	 * Fetches a sale from another PDV by COO, PDV number and date.
	 */
	public Venda buscaVendaOutroPdv(Integer coo, Integer pdv, Date data) {
		if (!pdvCompativel || sincronizando) {
			return null;
		}
		ResponseResult retorno = conexao.invokeRemoteToResult(new DaldanorConexao.Parametros(service, actionGeneric,
				"buscaPorCooPdvData", guidPdv, "coo", coo, "pdv", pdv, "data", data));
		if (retorno != null && retorno.isProcessOk() && retorno.getResult() != null) {
			return (Venda) retorno.getResult();
		}

		return null;
	}

	/**
	 * Uses the same remote method as the sale lookup but adds the device guid and this PDV's code,
	 * and reads the answer as OutrasOperacoes.
	 */
	public OutrasOperacoes buscaOutrasOperacoesPdv(Integer coo, Integer pdv, Date data) {
		if (!pdvCompativel || sincronizando) {
			return null;
		}
		ResponseResult retorno = conexao.invokeRemoteToResult(new DaldanorConexao.Parametros(service, actionGeneric,
				"buscaPorCooPdvData", guidPdv, "coo", coo, "pdv", pdv, "data", data, "guidDispositivo", guidPdv,
				"pdvCodigo", PdvDaldanor.get().getCodigoPdv()));
		if (retorno != null && retorno.isProcessOk() && retorno.getResult() != null) {
			return (OutrasOperacoes) retorno.getResult();
		}

		return null;
	}

	/**
	 * Returns false during a swap and for the two error answers, wrong guid or incompatible
	 * version. A failed call or any other answer returns true, so an unreachable server does not
	 * mark the PDV incompatible.
	 */
	public static boolean verificaCompatibilidade() {
		if (sincronizando)
			return false;

		ResponseResult retorno = conexao.invokeRemoteToResult(new DaldanorConexao.Parametros(service, actionGeneric,
				"checaCompatibilidadePdvServer", guidPdv, "versaoPdv", "3.12.13.LojaExemplo.01", "pdvValidacao",
				new PdvValidacao(codigoLoja, codigoPdv, guidPdv)));

		if (retorno != null && retorno.isProcessOk() && retorno.getResult() != null) {
			ErroCompatibilidade ret = (ErroCompatibilidade) retorno.getResult();

			if (ret == ErroCompatibilidade.ERROGUID) {
				DaldanorLogger.error("O guid não pertence à Loja e pdv informado!");
				return false;
			}

			if (ret == ErroCompatibilidade.ERROPDV) {
				DaldanorLogger.error("A Versão do pdv não é compatível com a versão do servidor!");
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns FALSE when blocked, the server's Boolean on success and null when the call fails;
	 * the cyclic job ignores the result.
	 */
	public Boolean validaEguardaOperadorLogado(Integer operadorCodigo) {
		if (!pdvCompativel || sincronizando) {
			return Boolean.FALSE;
		}

		ResponseResult retorno = conexao.invokeRemoteToResult(new DaldanorConexao.Parametros(service, actionGeneric,
				"validaEguardaOperadorLogado", guidPdv, "operadorCodigo", operadorCodigo, "pdvValidacao",
				new PdvValidacao(codigoLoja, codigoPdv, guidPdv)));
		if (retorno != null && retorno.isProcessOk() && retorno.getResult() != null) {
			return (Boolean) retorno.getResult();
		}
		return null;

	}

	/**
	 * Returns the raw remote result for the caller to inspect, or null when blocked.
	 */
	public ResponseResult removeOperadorDoPdv(Integer operadorCodigo) {
		if(!pdvCompativel || sincronizando){
			return null;
		}

		ResponseResult retorno = conexao.invokeRemoteToResult(new DaldanorConexao.Parametros(service, actionGeneric,
				"removeOperadorDoPdv", guidPdv, "operadorCodigo", operadorCodigo, "pdvValidacao", new PdvValidacao(codigoLoja, codigoPdv, guidPdv)));
		return retorno;
	}

	/**
	 * Zips the given folder, or each entry of the log directory when folder is null, into the app
	 * context path and uploads each zip, deleting it afterwards. The result is the outcome of the
	 * last upload only, and any exception yields false.
	 */
	public boolean enviaLogServidor(File folder) {
		try{
			boolean erro = false;
			if (folder != null) {
				File zip = FileUtil.zip(folder.listFiles(), PdvFabrica.getInstance().carregaConfigLocal().getAppContextPath() + "/" + folder.getName() + ".zip");
				erro = getInstance().enviaLogServidor(folder.getName(), zip.getName(), zip);
				zip.delete();
			} else {
				File[] listFiles = DaldanorLogger.getDirLog().listFiles();
				for (File file : listFiles) {
					File zip = FileUtil.zip(file.listFiles(), PdvFabrica.getInstance().carregaConfigLocal().getAppContextPath() + "/" + file.getName() + ".zip");

					erro = getInstance().enviaLogServidor("", zip.getName(), zip);
					zip.delete();
				}

			}
			return erro;
		}catch (Exception e){
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Uploads one file with its folder and file names; true when the call was processed.
	 */
	public boolean enviaLogServidor(String nomePasta, String nomeArquivo, File file) {
		ResponseResult retorno = conexao.invokeRemoteToResult(new DaldanorConexao.Parametros(
				service, actionGeneric, "uploadLogs", guidPdv, file, new Object[] { "pdvValidacao", new PdvValidacao(codigoLoja, codigoPdv, guidPdv),
				"nomePasta", nomePasta, "nomeArquivo", nomeArquivo }));

		return retorno != null && retorno.isProcessOk();
	}

	/**
	 * The flag is true whenever the call was processed, even when the list is null; false with a
	 * null list means the call failed.
	 */
	public Tuple2<List<ContraVale>, Boolean> buscaContraVale(String cdgOuCpfOuCnpj) {
		DaldanorConexao.Parametros parametros = new DaldanorConexao.Parametros("ContraValeService", "action", "busca",
				guidPdv, "cdgOuCpfOuCnpj",cdgOuCpfOuCnpj);
		ResponseResult retorno = conexao.invokeRemoteToResult(parametros);
		if (retorno != null && retorno.isProcessOk()) {
			return new Tuple2<>((List<ContraVale>) retorno.getResult(), true);
		}
		return new Tuple2<>(null, false);

	}

	/**
	 * Marks the contra-vale as used by the sale; the pair holds the server's text and whether the
	 * call was processed.
	 */
	public Tuple2<String, Boolean> utilizaContraVale(long vendaId, long codigo) {
		DaldanorConexao.Parametros parametros = new DaldanorConexao.Parametros("ContraValeService", "action", "utiliza",
				guidPdv, "vendaId", vendaId, "codigo", codigo);
		ResponseResult retorno = conexao.invokeRemoteToResult(parametros);
		if (retorno != null && retorno.isProcessOk()) {
			return new Tuple2<>((String) retorno.getResult() ,true);
		}
		return new Tuple2<>(null ,false);

	}

	/**
	 * Releases a contra-vale; true when the call was processed.
	 */
	public boolean desUtilizaContraVale(long codigo) {
		DaldanorConexao.Parametros parametros = new DaldanorConexao.Parametros("ContraValeService", "action", "desUtiliza",
				guidPdv, "codigo", codigo);
		ResponseResult retorno = conexao.invokeRemoteToResult(parametros);
		return retorno != null && retorno.isProcessOk();

	}

	/**
	 * Fire-and-forget; the answer is ignored.
	 */
	public void enviaCrmValeGas(OutrasOperacoes outrasOperacoes) {
		DaldanorConexao.Parametros parametros = new DaldanorConexao.Parametros("CrmService", "action", "enviaValeGasCrm",
				guidPdv, "outrasOperacoes", outrasOperacoes);
		conexao.invokeRemoteToResult(parametros);
	}

}
