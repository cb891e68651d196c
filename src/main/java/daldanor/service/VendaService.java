/*
 * Issues SAT or NFC-e fiscal documents for a sale and spreads sale-level discounts and surcharges
 * over its items. The emit and cancel entry points reset the shared retry counter, then pass a SAT
 * or NF response to processaRetornoSAT or processaRetornoNF. Those methods persist a VendaSATNFCe
 * record, collect warnings in analiseRetorno for the caller to read through getMensagens, and
 * retry by calling themselves recursively. rateioDescAsc divides a value over non-cancelled items
 * in proportion to their net value and puts the rounding remainder on the largest item; the
 * setVenda* methods only choose the component type and flags. The service is a lazily created
 * singleton whose discount flags are read at construction and can be reread with
 * iniciaConfiguracoes.
 */
package daldanor.service;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.exceptions.EnvironmentException;
import daldanor.common.exceptions.UserException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.persistance.Dao;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.tuples.Tuple2;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.UtilEnv;
import daldanor.common.utils.Utils;
import daldanor.controller.BaseController;
import daldanor.daos.LogSincronizacaoDao;
import daldanor.daos.PdvLocalDao;
import daldanor.daos.VendaItemCompValorDao;
import daldanor.daos.VendaItemDao;
import daldanor.daos.VendaSATNFCeDao;
import daldanor.entidades.AmbienteEnum;
import daldanor.entidades.Configs;
import daldanor.entidades.LogSincronizacao;
import daldanor.entidades.LogSincronizacaoTipo;
import daldanor.entidades.ModeloSat;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.Sat;
import daldanor.entidades.TipoCompVendaItem;
import daldanor.entidades.Uf;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaItemCompValor;
import daldanor.entidades.VendaSATNFCe;
import daldanor.entidades.VendaSituacao;
import daldanor.nf.NFCeInfoUrlQrCode;
import daldanor.nf.NFCeUrlQrCode;
import daldanor.nf.Nf;
import daldanor.pdv.ModeloDocSatNfce;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.TipoEmissao;
import daldanor.pdv.nf.DaldanorNF;
import daldanor.pdv.nf.VendaNF;
import daldanor.pdv.nf.VendaSatNfceNF;
import daldanor.pdv.nf.VendaSituacaoNF;
import daldanor.pdv.sat.DaldanorSat;
import daldanor.pdv.sat.InformacaoNotificacaoSat;
import daldanor.pdv.util.NfeUtil;
import daldanor.pdv.util.enuns.StatusNFe;
import daldanor.sincronizacao.DaldanorSincronizacao;
import daldanor.tela.Tela;

import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Singleton holding per-process state: the warning buffer and retry counter are overwritten on
 * each emit or cancel, so results must be read before the next call.
 */
public class VendaService {
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static VendaService instance;
	private VendaSATNFCeDao vndSatnfCeDao;
	/**
	 * Stays null when the last processed response produced no warning; processaRetornoSAT and
	 * processaRetornoNF reset it at their start and append to it.
	 */
	private StringBuilder analiseRetorno;
	private LogSincronizacaoDao logDao;
	/**
	 * Shared by every nested retry: public entry points reset it to 0, but recursive
	 * processaRetorno* calls keep counting from the current value.
	 */
	private int tentativa = 0;
	/**
	 * SAT of the device picked in the constructor, or null when none has one;
	 * analisaUltimoFiscalSATEmitido skips its query when this is an EMULADOR model.
	 */
	private Sat sat;
	/**
	 * When one of these four flags is true, podeRatearDescSub excludes items of that kind (offer,
	 * pack promotion, CRM discount, manual item discount) from subtotal apportioning.
	 */
	private boolean configNaoRatDescSubtotalPromocao;
	private boolean configNaoRatDescSubtotalOferta;
	private boolean configNaoDescRatSubtotalCrm;
	private boolean configNaoRatDescSubtotalManual;

	private VendaService() {
		vndSatnfCeDao = Dao.getDaoMov(VendaSATNFCeDao.class);
		logDao = Dao.getDaoMov(LogSincronizacaoDao.class);
		// The lambda yields a device only when it has a SAT, so sat is set from the device
		// Utils.forAndFind returns; PdvDaldanor must already hold a loaded PDV here.
		PdvDispositivo dispositivo = Utils.forAndFind(PdvDaldanor.get().getPdv().getDispositivos(), disp -> {
			if (disp.getSat() != null) {
				return disp;
			}
			return null;
		});
		if (dispositivo != null) {
			sat = dispositivo.getSat();
		}
		iniciaConfiguracoes();
	}
	/**
	 * Reads the flags once; call again after the configuration changes, since the constructor runs
	 * only once per process.
	 */
	public void iniciaConfiguracoes() {
		ConfigService configService = ConfigService.getInstance();
		configNaoRatDescSubtotalPromocao = configService.asBoolean(Configs.DES_NAO_RATEIA_SUBTOTAL_PROMOCAO);
		configNaoRatDescSubtotalOferta = configService.asBoolean(Configs.DES_NAO_RATEIA_SUBTOTAL_OFERTA);
		configNaoDescRatSubtotalCrm = configService.asBoolean(Configs.DES_NAO_RATEIA_SUBTOTAL_CRM);
		configNaoRatDescSubtotalManual = configService.asBoolean(Configs.DES_NAO_RATEIA_SUBTOTAL_MANUAL);
	}

	public static VendaService getInstance() {
		if (instance == null) {
			instance = new VendaService();
		}
		return instance;
	}

	/**
	 * A response passed in cfeEmitido is processed without sending the sale again; with null the
	 * sale is sent first. Resetting tentativa gives the retry loop a fresh count of attempts.
	 */
	public boolean emitirSAT(Venda vendaAtual, DaldanorSat.RetornoSAT cfeEmitido) {
		tentativa = 0;
		return processaRetornoSAT(cfeEmitido == null ? daldanor.sat.Sat.getInstance().enviaVenda(vendaAtual) : cfeEmitido, vendaAtual);
	}

	/**
	 * Same flow as emitirSAT, but a null cfeCancelado triggers a cancellation request for the
	 * sale.
	 */
	public boolean cancelarSAT(Venda vendaAtual, DaldanorSat.RetornoSAT cfeCancelado) {
		tentativa = 0;
		return processaRetornoSAT(cfeCancelado == null ? daldanor.sat.Sat.getInstance().cancelaVenda(vendaAtual) : cfeCancelado, vendaAtual);
	}

	/**
	 * Returns null when nothing worth warning about happened, not an empty string.
	 */
	public String getMensagens() {
		if (analiseRetorno == null) {
			return null;
		}
		return analiseRetorno.toString();
	}

	/**
	 * Resets the retry count, then processes either the supplied response or the one returned by
	 * enviaVenda.
	 */
	public boolean emitirNF(Venda vendaAtual, DaldanorNF cfeEmitido) {
		tentativa = 0;
		return processaRetornoNF(vendaAtual, cfeEmitido == null ? Nf.getInstance().enviaVenda(vendaAtual) : cfeEmitido);
	}

	public void enviarVendaServidor(Venda venda, LogSincronizacaoTipo tipo) {
		// Children are reloaded so the JSON carries the current items and fiscal records.
		venda.recarregaFilhos();
		// At most one log row is kept per PDV, sale and type: a later call overwrites its content
		// instead of queueing a duplicate, and the original dataHora is kept.
		LogSincronizacao log = logDao.firstResult("pdvId = " + venda.getPdv().getId() + " and idReferencia = " + venda.getId() + " and tipo = " + tipo.getCodigo());
		String encodeVenda = DaldanorGson.getGson().toJson(venda);
		if (log == null) {
			log = new LogSincronizacao();
			log.setPdv(venda.getPdv());
			log.setIdReferencia(venda.getId());
			log.setTipo(tipo);
			// getBytes() encodes with the platform default charset.
			log.setConteudo(encodeVenda.getBytes());
			log.setDataHora(new Date());
			logDao.insert(log);
		} else {
			log.setConteudo(encodeVenda.getBytes());
			logDao.update(log);
		}
		// The queue is flushed right after the row is written, so the new content goes out in this
		// send.
		DaldanorSincronizacao.getInstance().enviarFilaServidor();
	}

	/**
	 * Handles a SAT response: 6000 (emission) and 7000 (cancellation) persist the record and
	 * return true; 6001–6010 and 7001–7010 with a message throw UserException; anything else
	 * enters the retry loop.
	 */
	private boolean processaRetornoSAT(DaldanorSat.RetornoSAT retornoSAT, Venda venda) {
		analiseRetorno = null;
		DaldanorLogger.logDebugger(TagPdv.RETORNO_SAT, DaldanorGson.getGson().toJson(retornoSAT));

		if ((retornoSAT.getEEEEE() == 6000) || (retornoSAT.getEEEEE() == 7000)) {
			if (retornoSAT.getEEEEE() == 6000) {
				//EMISSÂO DE VENDA
				VendaSATNFCe vendaSATNFCe = Utils.forAndFind(venda.getSatNFCe(), sat -> {
					// Reuses the record whose situation equals the sale's, so reprocessing the
					// same sale updates that row instead of adding a second one.
					if (sat.getSituacao().equals(venda.getSituacao())) {
						return sat;
					}
					return null;
				});
				if (vendaSATNFCe == null) {
					vendaSATNFCe = new VendaSATNFCe();
					venda.getSatNFCe().add(vendaSATNFCe);
				}

				vendaSATNFCe.setArqCFeSAT(retornoSAT.getArqbase64().getBytes());
				vendaSATNFCe.setAssinaturaQRCODECFe(retornoSAT.getAssinaturaQRCODE().getBytes());
				vendaSATNFCe.setCpfCNPJEmitidoCFe(retornoSAT.getCPFCNPJValue());
				vendaSATNFCe.setVenda(venda);
				vendaSATNFCe.setSituacao(VendaSituacao.FECHADA);
				vendaSATNFCe.setArqCFeSAT(retornoSAT.getArqbase64().getBytes());
				vendaSATNFCe.setChaveCFe(retornoSAT.getChageAcesso());
				vendaSATNFCe.setDataHoraEmissaoCFe(retornoSAT.getDataHoraEmissao());
				vendaSATNFCe.setValorEmitidoCFe(retornoSAT.getValorTotalCFe());
				vendaSATNFCe.setCpfCNPJEmitidoCFe(retornoSAT.getCPFCNPJValue());
				vendaSATNFCe.setAssinaturaQRCODECFe(retornoSAT.getAssinaturaQRCODE().getBytes());
				// The key is stripped of its text prefix before slicing: characters 31–36 (six
				// digits) become nNf and 22–30 (nine digits) become nSerieSat.
				String chave = retornaChaveCfePura(vendaSATNFCe.getChaveCFe());
				vendaSATNFCe.setnNf(Integer.valueOf(chave.substring(31, 37)));
				vendaSATNFCe.setnSerieSat(Integer.valueOf(chave.substring(22, 31)));

				// The environment code is read from the decoded fiscal XML returned by the SAT.
				vendaSATNFCe.setTipoAmbiente(getTipoAmbiente(UtilEnv.base64Decode(retornoSAT.getArqbase64())));
				vendaSATNFCe.setVendaId(venda.getId());
				vendaSATNFCe.setProtocoloRetornoSefaz(null);

				// A record without id is new and inserted; one loaded from the sale is updated.
				if (vendaSATNFCe.getId() == null) {
					vndSatnfCeDao.insert(vendaSATNFCe);
				} else {
					vndSatnfCeDao.update(vendaSATNFCe);
				}

				// A warning is raised only when CCCC is positive and the message is not blank.
				if (retornoSAT.getCCCC() > 0 && retornoSAT.getMensagem() != null && !retornoSAT.getMensagem().trim().equals("")) {
					analiseRetorno = new StringBuilder();
					analiseRetorno.append("Cupom emitido com divergências\n" + retornoSAT.getMensagem());
				}
			}
			if (retornoSAT.getEEEEE() == 7000) { //CANCELAMENTO DE VENDA
				VendaSATNFCe vendaSATNFCe = Utils.forAndFind(venda.getSatNFCe(), sat -> {
					// The cancellation record is matched by equivalence to CANCELADA, separate
					// from the emission record.
					if (sat.getSituacao().equivalente(VendaSituacao.CANCELADA)) {
						return sat;
					}
					return null;
				});
				if (vendaSATNFCe == null) {
					vendaSATNFCe = new VendaSATNFCe();
					venda.getSatNFCe().add(vendaSATNFCe);
				}

				vendaSATNFCe.setCpfCNPJEmitidoCFe(retornoSAT.getCPFCNPJValue());
				vendaSATNFCe.setVenda(venda);
				vendaSATNFCe.setSituacao(VendaSituacao.CANCELADA);
				vendaSATNFCe.setArqCFeSAT(retornoSAT.getArqbase64().getBytes());
				// The stored key carries "Canc" in place of "CFe"; retornaChaveCfePura removes
				// either prefix so the same digit positions work for both.
				vendaSATNFCe.setChaveCFe(retornoSAT.getChageAcesso().replace("CFe", "Canc"));
				vendaSATNFCe.setDataHoraEmissaoCFe(retornoSAT.getDataHoraEmissao());
				vendaSATNFCe.setValorEmitidoCFe(retornoSAT.getValorTotalCFe());
				vendaSATNFCe.setCpfCNPJEmitidoCFe(retornoSAT.getCPFCNPJValue());
				vendaSATNFCe.setAssinaturaQRCODECFe(retornoSAT.getAssinaturaQRCODE().getBytes());
				String chave = retornaChaveCfePura(vendaSATNFCe.getChaveCFe());
				vendaSATNFCe.setnNf(Integer.valueOf(chave.substring(31, 37)));
				vendaSATNFCe.setnSerieSat(Integer.valueOf(chave.substring(22, 31)));
				// The environment here comes from the file stored in the sale's first fiscal
				// record, not from the cancellation response.
				vendaSATNFCe.setTipoAmbiente(getTipoAmbiente(UtilEnv.base64Decode(venda.getSatNFCe().get(0).getArqCFeSAT())));
				vendaSATNFCe.setVendaId(venda.getId());
				vendaSATNFCe.setProtocoloRetornoSefaz(null);

				if (vendaSATNFCe.getId() == null) {
					vndSatnfCeDao.insert(vendaSATNFCe);
				} else {
					vndSatnfCeDao.update(vendaSATNFCe);
				}
				if (venda.getVendaSATNFCe(VendaSituacao.CANCELADA) == null) {
					venda.getSatNFCe().add(vendaSATNFCe);
				}
			}

			InformacaoNotificacaoSat informacaoSat = null;
			// After either success, the SAT's operational status is queried to tell how long it
			// has gone without transmitting. Example: last send three days ago gives "O SAT está a
			// 3 dias sem enviar vendas para o SEFAZ"; with one day the "s" is dropped.
			informacaoSat = new InformacaoNotificacaoSat(daldanor.sat.Sat.getInstance().consultarStatusOperacional().getTextoRetorno());
			if (informacaoSat.getUltimoEnvio() != null) {
				int diasSatOff = DateUtils.dateTimeInterval(informacaoSat.getUltimoEnvio(), new Date());
				if (diasSatOff > 0) {
					if (analiseRetorno == null) {
						analiseRetorno = new StringBuilder();
					}
					analiseRetorno.append("O SAT está a  " + diasSatOff + " dia" + (diasSatOff > 1 ? "s" : "") + " sem enviar vendas para o SEFAZ");
				}
			}
			// The local last-session number is reset to 0 and saved after every successful
			// emission or cancellation.
			PdvDaldanor.get().getPdvLocal().setUltimaSessaoSat(0);
			Dao.getDaoMov(PdvLocalDao.class).update(PdvDaldanor.get().getPdvLocal());

			return true;
		} else if ((retornoSAT.getEEEEE() > 6000 && retornoSAT.getEEEEE() < 6011) && !StringUtil.nullOrEmpty(retornoSAT.getMensagem())) {
			// Rejections in 6001–6010 abort with the SAT's own message; without a message the same
			// codes fall into the retry loop below.
			throw new UserException(retornoSAT.getMensagem());
		} else if ((retornoSAT.getEEEEE() > 7000 && retornoSAT.getEEEEE() < 7011) && !StringUtil.nullOrEmpty(retornoSAT.getMensagem())) {
			//cancelamento
			throw new UserException(retornoSAT.getMensagem());
		} else {
			// Retry loop: log, pause, count, inform the operator, and after more than three tries
			// ask whether to repeat. Any answer other than 1 breaks out and returns false.
			boolean emitido = false;
			do {
				try {
					DaldanorLogger.error("Problema na emissão do S@T / " + retornoSAT.getMensagem());
					// The 30 s pause is skipped when the previous call already ended by timeout.
					if (!retornoSAT.isTimeout()) {
						Thread.sleep(30000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					DaldanorLogger.error(e);
				}
				tentativa++;
				// The wording follows the sale: ABERTA reads as emitting, any other situation as
				// cancelling.
				String mensagem = "Aguarde, " + (venda.getSituacao().equivalente(VendaSituacao.ABERTA) ? "emitindo" : "cancelando") + " o S@T... " + tentativa;
				// The processing overlay is shown only on self-checkout or on mobile PDVs without
				// touch mode; the cart display always gets the message.
				if (PdvDaldanor.get().isSelfCheckout() || (PdvDaldanor.get().getPdv().isMobile() && !PdvDaldanor.get().isPdvTouch())) {
					Tela.get().mostraMensagemProcessando(mensagem);
				}
				BaseController.getCarrinhoController().display(mensagem);
				if (tentativa > 3) {
					DaldanorLogger.info("Problema na emissão do S@T, Repetir, Cancelar COO=" + venda.getCoo());
					int retornoPergunta = BaseController.getCarrinhoController().confirma("Problema " + (venda.getSituacao().equivalente(VendaSituacao.ABERTA) ? "na emissão" : "no cancelamento") + " do S@T: " + retornoSAT.getMensagem(), "Repetir", "Cancelar");
					// Answer 1 resets the counter to 0, which keeps the do-while running for
					// another round of up to three tries.
					if (retornoPergunta == 1) {
						tentativa = 0;
					} else {
						break;
					}
				}
				DaldanorLogger.info("Problema na emissão do S@T, Repetir, Cancelar tentativas=" + tentativa);

				// For these two codes the session number is reset and saved before the request is
				// repeated.
				if ((retornoSAT.getEEEEE() == 6097) || (retornoSAT.getEEEEE() == 7097)) {
					PdvDaldanor.get().getPdvLocal().setUltimaSessaoSat(0);
					Dao.getDaoMov(PdvLocalDao.class).update(PdvDaldanor.get().getPdvLocal());
				}
				// Code 0 or 6001–6999 on an open sale resends the sale; the recursive call shares
				// tentativa, so its own failures advance the same count. Example: 6099 on an open
				// sale with tentativa 0 gives tentativa 1 and a new send.
				if (((retornoSAT.getEEEEE() == 0) || ((retornoSAT.getEEEEE() > 6000) && (retornoSAT.getEEEEE() < 7000))) && venda.getSituacao().equivalente(VendaSituacao.ABERTA)) {
					emitido = processaRetornoSAT(daldanor.sat.Sat.getInstance().enviaVenda(venda), venda);
					if (emitido) {
						break;
					}
				} else if ((retornoSAT.getEEEEE() == 0) || ((retornoSAT.getEEEEE() > 7000) && (retornoSAT.getEEEEE() < 8000)) || venda.getSituacao().equivalente(VendaSituacao.FECHADA)) {
					// Otherwise code 0, 7001–7999 or a FECHADA sale repeats the cancellation; if
					// neither branch applies the loop only counts up without resending.
					emitido = processaRetornoSAT(daldanor.sat.Sat.getInstance().cancelaVenda(venda), venda);
					if (emitido) {
						break;
					}
				}
			} while (tentativa <= 3);

			// The overlay is closed whatever the outcome, including after the operator chooses
			// Cancelar.
			Tela.get().fechaMensagemProcessando();

			return emitido;
		}
	}

	/**
	 * Gera chave do SAT sem a string que contem CFe ou Canc, dependendo da situação
	 *
	 * @param chaveCFe chave do sat
	 * @return chave sem os prefixos CFe e Canc
	 */
	private String retornaChaveCfePura(String chaveCFe) {
		// replaceAll removes every occurrence; example "CFe3519…" and "Canc3519…" both give
		// "3519…".
		return chaveCFe.replaceAll("CFe", "").replaceAll("Canc", "");
	}

	/**
	 * Pega o tipo de amiente do sat em produção ou homologação, em decodedXML informar o base64 decodando
	 *
	 * @param decodedXML stinrg com o coteudo base64 decodificado
	 * @return tipo de ambiente
	 */
	private int getTipoAmbiente(String decodedXML) {
		// Takes the single character six positions after the first "tpAmb": in "<tpAmb>2</tpAmb>"
		// the index points at "t", and skipping "tpAmb>" lands on "2". With no tag, indexOf is -1
		// and characters 5–6 are read instead.
		String retorno = decodedXML.substring(decodedXML.indexOf("tpAmb") + 6, decodedXML.indexOf("tpAmb") + 7);
		int ret = Integer.parseInt(retorno);
		return ret;
	}

	/**
	 * PROCESSA RETORNO
	 */
	private boolean processaRetornoNF(Venda venda, DaldanorNF retornoNF) {
		// Handles an NF response: TENTAR_NOVAMENTE retries and can fall back to contingency,
		// PARA_PROCESSO throws, and otherwise every fiscal entry is merged into the sale's records
		// and persisted before the certificate warning is built.
		analiseRetorno = null;
		boolean trataVencimento = false;
		VendaSATNFCe vendaSATNFCE = null;
		VendaNF vendaRetorno = retornoNF.getVendaNF();

		// Each pass resends through a recursive call sharing tentativa. Once it exceeds 3, in
		// whichever nesting level, an offline contingency record is written and true is returned,
		// so a persistent failure still closes the sale.
		if (retornoNF.getErro() == DaldanorNF.TipoErro.TENTAR_NOVAMENTE) {
			boolean emitido = false;
			do {
				tentativa++;
				String mensagem = "Aguarde, " + (venda.getSituacao().equivalente(VendaSituacao.ABERTA) ? "emitindo" : "cancelando") + " a NFCe..." + tentativa;
				if ((PdvDaldanor.get().isSelfCheckout()) || (PdvDaldanor.get().getPdv().isMobile() && !PdvDaldanor.get().isPdvTouch())) {
					Tela.get().mostraMensagemProcessando(mensagem);
				}
				BaseController.getCarrinhoController().display(mensagem);
				if (tentativa > 3) {
					boolean emissao = venda.getSituacao().equivalente(VendaSituacao.ABERTA);
					DaldanorLogger.info("Problema da NFCe, " + (emissao ? "na emissão" : "no cancelamento") + " da venda com COO=" + venda.getCoo());
					// emissao decides whether contingency updates the emission record or creates a
					// cancellation record.
					gerarInformacaoContigencia(vendaRetorno, emissao, venda);
					emitido = true;
					break;
				} else {
					DaldanorLogger.info("Problema na emissão da NFCe, Repetir, Cancelar tentativas=" + tentativa);
					if (retornoNF.getErro() == DaldanorNF.TipoErro.TENTAR_NOVAMENTE) {
						emitido = processaRetornoNF(venda, Nf.getInstance().enviaVenda(venda));
						if (emitido) {
							break;
						}
					}
				}
			} while (tentativa <= 3);
			Tela.get().fechaMensagemProcessando();
			return emitido;
		}
		if (retornoNF.getErro() == DaldanorNF.TipoErro.PARA_PROCESSO) {
			// The message names cancelar only for CancelaVenda; every other method reads as
			// emitir.
			throw new UserException("Falha ao " + (retornoNF.getTipoMetodo() == DaldanorNF.TipoMetodo.CancelaVenda ? "cancelar" : "emitir") + " o cupom\n" + retornoNF.getMensagem());
		}
		// Each returned fiscal entry is matched to the sale's record by id; when none matches, a
		// new record is created and filled.
		for (VendaSatNfceNF item : vendaRetorno.getFiscais()) {
			vendaSATNFCE = null;
			for (VendaSATNFCe itemVenda : venda.getSatNFCe()) {
				if (item.getId() == itemVenda.getId()) {
					vendaSATNFCE = itemVenda;
					break;
				}
			}
			if (vendaSATNFCE == null) {
				vendaSATNFCE = new VendaSATNFCe();
			}
			decodeVendaSatNfceNFToVendaSATNFCE(item, vendaSATNFCE);
			// The PDV's NF number advances only for a send or protocol query without error whose
			// record has status 100 or is FECHADA and whose nNf is below 9000000.
			if (((retornoNF.getTipoMetodo() == DaldanorNF.TipoMetodo.EnviaDadosVenda) ||
					(retornoNF.getTipoMetodo() == DaldanorNF.TipoMetodo.ConsultaProtolo)) && (retornoNF.getErro() == DaldanorNF.TipoErro.SEM_ERRO) &&
							(vendaSATNFCE != null) &&
							((vendaSATNFCE.getStatusRetornoSefaz() == 100) || vendaSATNFCE.getSituacao().equivalente(VendaSituacao.FECHADA)) && vendaSATNFCE.getnNf() < 9000000) {
				PdvDaldanor.get().setNumeroNF(vendaSATNFCE.getnNf());

			} else if (retornoNF.getErro() != DaldanorNF.TipoErro.SEM_ERRO) {
				// Any entry reached with an error other than SEM_ERRO aborts the whole processing;
				// a SEM_ERRO entry failing the other checks passes on without moving the number.
				throw new UserException("Erro na finalização do cupom!\n" + retornoNF.getMensagem());
			}

			// The stored value is always the sale's net value, not a value from the response.
			vendaSATNFCE.setValorEmitidoCFe(venda.getValorLiquido());
//TAG DE PROGRAMA DE RECOMPENSAS
			if (!StringUtil.nullOrEmpty(vendaRetorno.getNFPremiada())) {
				String dadosComplementar = venda.getDadosComplementar();
				if (StringUtil.nullOrEmpty(dadosComplementar)) {
					venda.setDadosComplementar("NFPremiada=" + vendaRetorno.getNFPremiada());
				} else if (!Arrays.asList(dadosComplementar.split(";")).contains("NFPremiada=" + vendaRetorno.getNFPremiada())) {
					venda.setDadosComplementar(venda.getDadosComplementar() + ";" + "NFPremiada=" + vendaRetorno.getNFPremiada());
				}
			}

			// New records are linked to the sale, inserted and added to its list so later lookups
			// find them.
			if (vendaSATNFCE.getId() == null) {
				vendaSATNFCE.setVenda(venda);
				vndSatnfCeDao.insert(vendaSATNFCE);
				venda.getSatNFCe().add(vendaSATNFCE);
			} else {
				vndSatnfCeDao.update(vendaSATNFCE);
			}

			if (trataVencimento == false) {
				// Once any record has nNf below 9000000 the flag stays true for the rest of the
				// loop.
				trataVencimento = vendaSATNFCE.getnNf() < 9000000;
			}
		}
		// The warning appears only within five days of expiry. Example: 1 gives "vencerá em 1
		// dia", 3 gives "3 dias", and 0 or less reports it as expired.
		if (trataVencimento && retornoNF.getDiasVencimento() <= 5) {
			if (analiseRetorno == null) {
				analiseRetorno = new StringBuilder();
			}
			if (retornoNF.getDiasVencimento() > 0) {
				analiseRetorno.append("O certificado vencerá em " + retornoNF.getDiasVencimento() + " dia" + (retornoNF.getDiasVencimento() == 1 ? "" : "s") + ", contate o responsável");
			} else {
				analiseRetorno.append("O certificado está vencido, contate o responsável");
			}
		}
		return true;
	}

	/**
	 * Builds an offline-contingency NFC-e record from the last fiscal entry whose situation is
	 * accepted. The matching sale record, or a new one, receives the key, QR code and pending
	 * status.
	 */
	private void gerarInformacaoContigencia(VendaNF vendaRetorno, boolean emissao, Venda venda) {
		VendaSatNfceNF vendaSatNfceNF = null;
		VendaSATNFCe vnd = new VendaSATNFCe();
		// Emission accepts ABERTA entries and cancellation accepts FECHADA ones; AGUARDANDO_ENVIO
		// is accepted in both cases.
		VendaSituacaoNF situacao = emissao ? VendaSituacaoNF.ABERTA : VendaSituacaoNF.FECHADA;
		List<VendaSituacaoNF> situacoesAceitas = Arrays.asList(situacao, VendaSituacaoNF.AGUARDANDO_ENVIO);
		for (VendaSatNfceNF item : vendaRetorno.getFiscais()) {
			if (!situacoesAceitas.contains(item.getSituacao())) {
				continue;
			}
			vendaSatNfceNF = item;
			for (VendaSATNFCe itemVenda : venda.getSatNFCe()) {
				if (item.getId() == itemVenda.getId()) {
					vnd = itemVenda;
					break;
				}
			}
		}
		// Uses the last accepted entry found in the loop.
		int nnf = vendaSatNfceNF.getNnf();
		Uf uf = Uf.fromSigla(vendaRetorno.getUf());
		// The numeric code is the COO padded to eight digits, plus one when it equals nnf.
		// Example: COO 123 with nnf 456 gives "00000123"; COO 456 with nnf 456 gives "00000457".
		String codigoNf = StringUtils.leftPad(String.valueOf(vendaRetorno.getCoo() + (vendaRetorno.getCoo() == nnf ? 1 : 0)), 8, "0");
		Date dataHora = vendaRetorno.getDataHora();
		String chave = NfeUtil.chaveUtil(uf.getCodigoUfSefaz(), vendaRetorno.getCnpjLoja(), ModeloDocSatNfce.MODELO_NFCE.getCodigo(), vendaRetorno.getCodigoPdv(), nnf, TipoEmissao.CONTINGENCIA_OFFLINE.getCodigo(), codigoNf, DateUtils.dateToStr(dataHora, DateUtils.FormatsDate.YEAR_MONTH_NO_MASK));
		// An environment of 0 is taken as PRODUCAO; any other value is mapped through
		// AmbienteEnum.
		AmbienteEnum tipoAmbiente = vendaSatNfceNF.getTipoAmbienteSefaz() == 0 ? AmbienteEnum.PRODUCAO : AmbienteEnum.getAmiente(String.valueOf(vendaSatNfceNF.getTipoAmbienteSefaz()));
		NFCeUrlQrCode nFCeUrlQrCode = new NFCeInfoUrlQrCode().getNFCeInfo(uf);
		String url = tipoAmbiente == AmbienteEnum.PRODUCAO ? nFCeUrlQrCode.getUrlQRCodeProducao() : nFCeUrlQrCode.getUrlQRCodeHomolagacao();
		String assinaturaQrCode = null;
		String digVal = "DigValueFake" + ModeloDocSatNfce.MODELO_NFCE.getCodigo() + TipoEmissao.CONTINGENCIA_OFFLINE.getCodigo() + nnf + codigoNf + dataHora + chave + tipoAmbiente.getCodigo() + url;
		try {
			// A missing hash algorithm is rethrown as EnvironmentException rather than returned to
			// the retry loop.
			assinaturaQrCode = NfeUtil.getCodeQRCodeContingencia(chave, tipoAmbiente.getCodigo(), DateUtils.dateDay(dataHora), String.valueOf(vendaRetorno.getValorLiquido()), digVal, vendaRetorno.getIdTokenCSC(), vendaRetorno.getCsc(), url);
		} catch (NoSuchAlgorithmException e) {
			throw new EnvironmentException(e);
		}
		// A cancellation works on a shallow clone, and geraVendaSATNFCEContingencia clears its id,
		// so the emission record stays and a separate row is inserted.
		VendaSATNFCe vndAux = emissao ? vnd : (VendaSATNFCe) vnd.shallowClone();
		geraVendaSATNFCEContingencia(emissao ? VendaSituacao.AGUARDANDO_ENVIO : VendaSituacao.AGUARDANDO_CANCELAMENTO, chave, dataHora, nnf, Integer.parseInt(tipoAmbiente.getCodigo()), assinaturaQrCode, vndAux);
		vndAux.setValorEmitidoCFe(venda.getValorLiquido());
		if (vndAux.getId() == null) {
			vndAux.setVenda(venda);
			vndSatnfCeDao.insert(vndAux);
			venda.getSatNFCe().add(vndAux);
		} else {
			vndSatnfCeDao.update(vndAux);
		}
	}

	private void decodeVendaSatNfceNFToVendaSATNFCE(VendaSatNfceNF satNf, VendaSATNFCe sat) {
		// Situations without a case here leave the record's situation unchanged.
		switch (satNf.getSituacao()) {
			case AGUARDANDO_CANC_INUT:
				sat.setSituacao(VendaSituacao.AGUARDANDO_CANC_INUT);
				break;
			case AGUARDANDO_CANCELAMENTO:
				sat.setSituacao(VendaSituacao.AGUARDANDO_CANCELAMENTO);
				break;
			case AGUARDANDO_ENVIO:
				sat.setSituacao(VendaSituacao.AGUARDANDO_ENVIO);
				break;
			case FECHADA:
				sat.setSituacao(VendaSituacao.FECHADA);
				break;
			case CANCELADA:
				sat.setSituacao(VendaSituacao.CANCELADA);
				break;
		}
		sat.setArqCFeSAT(satNf.getArqXml());
		sat.setChaveCFe(satNf.getChaveAcesso());
		sat.setDataHoraEmissaoCFe(satNf.getDataHora());
		sat.setAssinaturaQRCODECFe(satNf.getQrCode());
		sat.setStatusRetornoSefaz(satNf.getStatusSefaz());
		sat.setProtocoloRetornoSefaz(satNf.getProtocoloSefaz());
		sat.setMensagemRetornoSefaz(satNf.getMsgSefaz());
		sat.setTipoAmbiente(satNf.getTipoAmbienteSefaz());
		sat.setnNf(satNf.getNnf());
		sat.setUrlChave(satNf.getUrlChave());
		// NF records keep serie 0; only SAT records fill nSerieSat from the key.
		sat.setnSerieSat(0);
	}

	private void geraVendaSATNFCEContingencia(VendaSituacao situacao, String chave, Date dataHora, int nnf, int tipoAmbienteSefaz, String assinaturaQRCODE, VendaSATNFCe vendaSATNFCE) {
		vendaSATNFCE.setSituacao(situacao);
		// Cancellation records get a null id so they are saved as new rows and their key is
		// prefixed "Canc"; emission records move the PDV's NF number and are prefixed "NFe".
		if (vendaSATNFCE.getSituacao() == VendaSituacao.AGUARDANDO_CANCELAMENTO) {
			vendaSATNFCE.setId(null);
			vendaSATNFCE.setChaveCFe("Canc" + chave);
		} else {
			PdvDaldanor.get().setNumeroNF(nnf);
			vendaSATNFCE.setChaveCFe("NFe" + chave);
		}
		vendaSATNFCE.setDataHoraEmissaoCFe(dataHora);
		vendaSATNFCE.setAssinaturaQRCODECFe(assinaturaQRCODE.getBytes());
		// Every contingency record starts with the FILA_PENDENCIA status code.
		vendaSATNFCE.setStatusRetornoSefaz(Integer.parseInt(StatusNFe.FILA_PENDENCIA.getCodigo()));
		vendaSATNFCE.setTipoAmbiente(tipoAmbienteSefaz);
		vendaSATNFCE.setnNf(nnf);
		vendaSATNFCE.setnSerieSat(0);
	}

	/**
	 * Checks whether the SAT's last fiscal session belongs to this sale and returns its code with
	 * the response, or null. A timeout throws ApplicationException.
	 */
	public Tuple2<Integer, DaldanorSat.RetornoSAT> analisaUltimoFiscalSATEmitido(Venda vendaAtual) {
		// The query runs when no SAT is known or its model is not EMULADOR.
		if ((sat != null && sat.getModelo() == ModeloSat.EMULADOR) == false) {
			DaldanorSat.RetornoSAT ultimoFiscal = daldanor.sat.Sat.getInstance().consultarUltimaSessaoFiscal(vendaAtual);
			if (ultimoFiscal.isTimeout()) {
				throw new ApplicationException(ultimoFiscal.getMensagem());
			}
			if (ultimoFiscal.getArqbase64() == null) {
				return null;
			}
			String xml = UtilEnv.base64Decode(ultimoFiscal.getArqbase64());
			// Register number and date are cut from between their XML tags; a tag that is absent
			// makes indexOf return -1 and the slicing read the wrong text.
			int numeroPdv = Integer.parseInt(xml.substring(xml.indexOf("<numeroCaixa>") + "<numeroCaixa>".length(), xml.indexOf("</numeroCaixa>")));
			double valorLiquivo = ultimoFiscal.getValorTotalCFe();
			Date dataXml = DateUtils.parseAnyDate(xml.substring(xml.indexOf("<dEmi>") + "<dEmi>".length(), xml.indexOf("</dEmi>")));
			int coo = 0;
			// Codes below 7000 also carry the COO; for cancellations coo stays 0 and only
			// register, value and date are compared.
			if (ultimoFiscal.getEEEEE() < 7000) {
				//Quando Cancelamento não é possivel econtrar o coo, por tanto desprezo pois na data e valor já é suficiente
				String observacao = xml.substring(xml.indexOf("<infCpl>") + "<infCpl>".length(), xml.indexOf("</infCpl>"));
				// infCpl is split on "/" and the first piece containing "COO:" supplies the number
				// after the colon. Example: "Loja / COO: 1234 / x" gives 1234.
				for (String item : observacao.split("\\/")) {
					if (item.contains("COO:")) {
						String[] cooTexto = item.split("\\:");
						coo = Integer.parseInt(cooTexto[1].trim());
						break;
					}
				}
			}
			if (numeroPdv == vendaAtual.getPdv().getCodigo()) {
				// Value is compared with exact double equality and the XML date against the sale
				// time truncated to the day.
				if ((valorLiquivo == vendaAtual.getValorLiquido()) && (dataXml.compareTo(DateUtils.trunc(vendaAtual.getDataHora())) == 0)) {
					if (((coo == vendaAtual.getCoo()) && (ultimoFiscal.getEEEEE() < 7000)) || ((ultimoFiscal.getEEEEE() >= 7000))) {
						return new Tuple2<>(ultimoFiscal.getEEEEE(), ultimoFiscal);
					}
				}
			}
		}
		return null;
	}

	public DaldanorNF analisaUltimoFiscalNFEmitido(Venda vendaAtual) {
		return Nf.getInstance().consultarUltimoFiscal(vendaAtual);
	}

	/**
	 * Returns false as soon as an enabled flag matches the item, so any single exclusion keeps it
	 * out of subtotal apportioning.
	 */
	private boolean podeRatearDescSub(VendaItem item) {
		if (configNaoRatDescSubtotalOferta && item.isMercadoriaOferta()) {
			return false;
		}
		if (configNaoRatDescSubtotalPromocao && item.getItemCompValor(TipoCompVendaItem.DESCONTOPACK) != null) {
			return false;
		}
		if (configNaoDescRatSubtotalCrm && (item.getItemCompValor(TipoCompVendaItem.DESCONTOCRMITEM) != null || item.getItemCompValor(TipoCompVendaItem.DESCONTOCRMSUBTOTAL) != null)) {
			return false;
		}
		if (configNaoRatDescSubtotalManual && item.getItemCompValor(TipoCompVendaItem.DESCONTOITEM) != null) {
			return false;
		}
		return true;
	}

	/**
	 * Sums getValorLiquidoTotal over non-cancelled eligible items; this is the base rateioDescAsc
	 * uses when validaRateio is set.
	 */
	public double valorVendaPermitidoRateio(Venda venda) {
		double valor = 0;
		for (VendaItem item : venda.getItens()) {
			if (item.isCancelado() == false && podeRatearDescSub(item)) {
				valor = valor + item.getValorLiquidoTotal();
			}
		}
		return valor;
	}

	/**
	 * Spreads desconto or acrescimo over the items. Example: base 100, desconto 10, items 33.33,
	 * 33.33 and 33.34 give factor 0.1 and shares of 3.33 each, 9.99 in all. The remaining 0.01
	 * then goes to the largest item, which ends at 3.34.
	 */
	public void rateioDescAsc(Venda venda, double desconto, double acrescimo, TipoCompVendaItem tipo, String complemento, boolean validaRateio, double percentual, boolean separaPorTipoComp) {
		double valorLiquidoItens;
		// With validaRateio, excluded items are left out of the base and get no share.
		if (validaRateio) {
			valorLiquidoItens = valorVendaPermitidoRateio(venda);
		} else {
			valorLiquidoItens = venda.getValorLiquido();
		}
		double valorDesc, valorAcres, diferencaDesc = 0, diferencaAcres = 0, valorMaior = 0;
		VendaItem vendaItem = null;
		double fatorDesc = 0, fatorAcres = 0;
		if (desconto > 0) {
			fatorDesc = 1 - (valorLiquidoItens - desconto) / valorLiquidoItens;
		}
		if (acrescimo > 0) {
			// This factor is negative, since (base + acrescimo)/base exceeds 1; the share is
			// negated again before it is stored.
			fatorAcres = 1 - (valorLiquidoItens + acrescimo) / valorLiquidoItens;
		}
		for (VendaItem item : venda.getItens()) {
			if (item.isCancelado() == false) {
				if (!validaRateio || podeRatearDescSub(item)) {
					valorDesc = MathUtil.round2HalfUp((item.getValorLiquido() * fatorDesc));
					valorAcres = MathUtil.round2HalfUp((item.getValorLiquido() * fatorAcres));
					diferencaDesc += (valorDesc < 0) ? (valorDesc * -1) : valorDesc;
					diferencaAcres += (valorAcres < 0) ? (valorAcres * -1) : valorAcres;

					// Items tied to a pedido/comanda (getPedidoComanda > 0) receiving a pedido
					// subtotal type use the overload without separaPorTipoComp.
					if ((tipo != TipoCompVendaItem.ACRESCIMOPEDIDOSUBTOTAL && tipo != TipoCompVendaItem.DESCONTOPEDIDOSUBTOTAL) || item.getPedidoComanda() <= 0) {
						if (tipo.isDesconto()) {
							item.setDescontoSubTotal((desconto == 0) ? 0 : valorDesc, tipo, complemento, percentual, separaPorTipoComp);
						} else {
							item.setAcrescimoSubTotal((acrescimo == 0) ? 0 : (valorAcres * -1), tipo, complemento, percentual, separaPorTipoComp);
						}
					} else {
						// itens de pedido/comanda não separam o rateio por tipo de complemento
						if (tipo.isDesconto()) {
							item.setDescontoSubTotal((desconto == 0) ? 0 : valorDesc, tipo, complemento, percentual);
						} else {
							item.setAcrescimoSubTotal((acrescimo == 0) ? 0 : (valorAcres * -1), tipo, complemento, percentual);
						}
					}

					// Strict < keeps the first item on ties; this item later absorbs the rounding
					// remainder.
					if (valorMaior < item.getValorLiquido()) {
						vendaItem = item;
						valorMaior = item.getValorLiquido();
					}
				}
			} else {
				// Cancelled items have every discount and surcharge zeroed, so a cancellation
				// drops its previous share.
				item.setDesconto(0, 0, tipo);
				item.setDescontoSubTotal(0, tipo, null, 0);
				item.setAcrescimo(0, 0);
				item.setAcrescimoSubTotal(0, tipo, null, 0);
			}
			// Every item is persisted, including ones excluded from the share.
			Dao.getDaoMov(VendaItemDao.class).update(item);
		}
		// Runs only when the summed rounded shares differ from the requested value. The difference
		// is sum minus requested, so a shortfall comes out negative and is added to the largest
		// item.
		if (((diferencaDesc > desconto) || (diferencaDesc < desconto)) && desconto > 0 || ((diferencaAcres > acrescimo) || (diferencaAcres < acrescimo)) && acrescimo > 0) {
			diferencaDesc -= desconto;
			diferencaAcres -= acrescimo;
			for (VendaItem item : venda.getItens()) {
				if ((item.getId().equals(vendaItem.getId())) && (item.getValorLiquido() == valorMaior) && item.isCancelado() == false) {
					if (validaRateio && !podeRatearDescSub(vendaItem)) {
						break;
					}
					if (desconto > 0) {
						double valorDesconto = 0;
						// The largest item's current value for this type is read; types not listed
						// start from 0.
						if (tipo == TipoCompVendaItem.DESCONTOSUBTOTAL) {
							valorDesconto = item.getDescontoSubTotal();
						}
						if (tipo == TipoCompVendaItem.DESCONTOFINALIZADORA) {
							valorDesconto = item.getDescontoFinalizadora(complemento);
						}
						if (tipo == TipoCompVendaItem.DESCONTOCRMSUBTOTAL) {
							valorDesconto = item.getDescontoCRMSubtotal();
						}
						if (tipo == TipoCompVendaItem.DESCONTOPEDIDOSUBTOTAL) {
							valorDesconto = item.getDescontoPedidoSubTotal();
						}
						item.setDescontoSubTotal(MathUtil.round2HalfUp((desconto == 0) ? 0 : (valorDesconto - diferencaDesc)), tipo, complemento, percentual, separaPorTipoComp);
					}
					if (acrescimo > 0) {
						double valorAcrescimo = 0;
						// For ACRESCIMOPEDIDOSUBTOTAL the later check replaces this reading with
						// getAcrescimoPedidoSubTotal. Example: acrescimo 10 split into 3.33 three
						// times gives -0.01, so the largest item gets 3.34.
						if (Utils.in(tipo, TipoCompVendaItem.ACRESCIMOSUBTOTAL, TipoCompVendaItem.ACRESCIMOPEDIDOSUBTOTAL, TipoCompVendaItem.TAXAENTREGA)) {
							valorAcrescimo = item.getAcrescimoSubTotal();
						}
						if (tipo == TipoCompVendaItem.ACRESCIMOFINALIZADORA) {
							valorAcrescimo = item.getAcrescimoFinalizadora(complemento);
						}
						if (tipo == TipoCompVendaItem.ACRESCIMOPEDIDOSUBTOTAL) {
							valorAcrescimo = item.getAcrescimoPedidoSubTotal();
						}

						item.setAcrescimoSubTotal(MathUtil.round2HalfUp((acrescimo == 0) ? 0 : (valorAcrescimo - diferencaAcres)), tipo, complemento, percentual, separaPorTipoComp);
					}
					Dao.getDaoMov(VendaItemDao.class).update(item);
					break;
				}
			}
		}
	}

	/**
	 * Keeps the old signature, with separaPorTipoComp false.
	 */
	public void rateioDescAsc(Venda venda, double desconto, double acrescimo, TipoCompVendaItem tipo, String complemento, boolean validaRateio, double percentual) {
		rateioDescAsc(venda, desconto, acrescimo, tipo, complemento, validaRateio, percentual, false);
	}

	public void setVendaDesconto(Venda venda, double desconto, double percentual, boolean validaRateio, TipoCompVendaItem tipo, String complemento, boolean separaPorTipoComp) {
		rateioDescAsc(venda, desconto, 0, tipo, complemento, validaRateio, percentual, separaPorTipoComp);
	}

	public void setVendaDesconto(Venda venda, double desconto, double percentual, boolean validaRateio, TipoCompVendaItem tipo) {
		rateioDescAsc(venda, desconto, 0, tipo, null, validaRateio, percentual);
	}

	public void setVendaDescontoCrm(Venda venda, double desconto, String complemento) {
		// CRM discounts are spread over every non-cancelled item, ignoring the exclusion flags,
		// with percentual 0.
		rateioDescAsc(venda, desconto, 0, TipoCompVendaItem.DESCONTOCRMSUBTOTAL, complemento, false, 0);
	}

	public void setVendaDescontoPedido(Venda venda, double desconto, String complemento) {
		rateioDescAsc(venda, desconto, 0, TipoCompVendaItem.DESCONTOPEDIDOSUBTOTAL, complemento, false, 0);
	}

	public void setVendaAcrescimoPedido(Venda venda, double acrescimo, String complemento) {
		rateioDescAsc(venda, 0, acrescimo, TipoCompVendaItem.ACRESCIMOPEDIDOSUBTOTAL, complemento, false, 0);
	}

	/**
	 * Deletes every ACRESCIMOSUBTOTAL component row of the given items through the DAO, whatever
	 * its value.
	 */
	private void limpaRateioAcrescimo(List<VendaItem> itens) {
		for (VendaItem item : itens) {
			for (VendaItemCompValor compValor : item.getValores()) {
				if (compValor.getTipoComplemento().equals(TipoCompVendaItem.ACRESCIMOSUBTOTAL)) {
					Dao.getDaoMov(VendaItemCompValorDao.class).delete(compValor);
				}
			}
		}
	}

	public void setVendaAcrescimo(Venda venda, double acrescimo, double percentual, TipoCompVendaItem tipo) {
		setVendaAcrescimo(venda, acrescimo, percentual, tipo, null);
	}

	public void setVendaAcrescimo(Venda venda, double acrescimo, double percentual, TipoCompVendaItem tipo, String complemento) {
		setVendaAcrescimo(venda, acrescimo, percentual, tipo, complemento, false);
	}

	public void setVendaAcrescimo(Venda venda, double acrescimo, double percentual, TipoCompVendaItem tipo, String complemento, boolean separaPorTipoComp) {
		// A zero surcharge first deletes existing subtotal surcharge rows. The apportioning still
		// runs, writing zero shares, and never applies the exclusion flags.
		if (acrescimo == 0) {
			limpaRateioAcrescimo(venda.getItens());
		}
		rateioDescAsc(venda, 0, acrescimo, tipo, complemento, false, percentual, separaPorTipoComp);
	}
}
