package daldanor.controller;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.exceptions.UserException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.persistance.Dao;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.tuples.Tuple2;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.daos.ConfigServicoDao;
import daldanor.daos.CredenciadoraTEFDao;
import daldanor.daos.FinalizadoraValorDocDao;
import daldanor.daos.VendaDao;
import daldanor.entidades.Configs;
import daldanor.entidades.CredenciadoraTEF;
import daldanor.entidades.CupomPromocional;
import daldanor.entidades.FinalizadoraDocTipo;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.FinalizadoraValorDoc;
import daldanor.entidades.LogSincronizacaoTipo;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.PdvDispositivoTipo;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.PdvOpcoesFinalizacaoVenda;
import daldanor.entidades.Pedido;
import daldanor.entidades.Tecla;
import daldanor.entidades.Vasilhame;
import daldanor.entidades.VasilhameItem;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaSATNFCe;
import daldanor.entidades.VendaSituacao;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.TipoServico;
import daldanor.integracao.crm.CrmConsultaClienteResposta;
import daldanor.integracao.voltesempre.VolteSempreService;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.Initializable;
import daldanor.pdv.impressao.Impressoes;
import daldanor.pdv.nf.DaldanorNF;
import daldanor.pdv.sat.DaldanorSat;
import daldanor.pdv.workflow.TipoEventoWorkFlow;
import daldanor.promocao.PromocaoService;
import daldanor.service.ConfigService;
import daldanor.service.ContraValeService;
import daldanor.service.CupomPromocionalService;
import daldanor.service.EmailService;
import daldanor.service.EntregaDomicilioService;
import daldanor.service.SetorImpressaoService;
import daldanor.service.VendaService;
import daldanor.tef.DaldanorTefService;
import daldanor.tela.Tela;
import daldanor.vasilhame.VasilhameService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CarrinhoController extends BaseController implements Initializable {

    protected Venda vendaAtual;

    private PdvLocal pdvLocal;
    private VendaDao vendaDao;
    private VendaSATNFCe vendaSATNFCe;
    private PromocaoService promocaoService;
    private VendaService vendaService;
    private VasilhameService vasilhameService;
    private Pedido pedido;

    private boolean temServicoCupomVerde;
    private boolean sempreVerde;
    private String cpfCupomVerde;

    private PdvDispositivo dispositivoFiscal;

    /**
     * Closes the current sale. cfeEmitido is an already obtained fiscal return: it is cast to
     * DaldanorSat.RetornoSAT on the SAT path and to DaldanorNF on the NFC-e path. When it is null, the
     * 24-hour check runs first and a failure ends without changes. Every early return leaves the
     * sale unclosed and skips preparaNovaVenda.
     */
    public void encerraVenda(Object cfeEmitido) {
        if (vendaAtual == null) {
            throw new ApplicationException("Venda atual não definida.");
        }

        if (cfeEmitido == null && !valida24Horas()) {
            return;
        }

        // These two steps run before the try, so they take effect even when a later check returns
        // early.
        ContraValeService.getInstance().marcaContraValeUtilizado(vendaAtual);

        atualizaTrocoUltimaFinalizadora(vendaAtual);

        try {
            notificaEvento(TipoEventoWorkFlow.ENCERRAMENTO_VENDA_ANTES);

            String cpfCnpjCliente = pdvLocal.getCtxCpfCnpjCliente();
            String cpfCnpjNota = pdvLocal.getCtxCpfCnpj();
            // The document is asked for only when neither the context nor the sale already has
            // one, and only when the config value is 3. An invalid CNPJ stops the closing, while
            // an empty answer continues without a document.
            if (cpfCnpjNota == null && StringUtil.nullOrEmpty(vendaAtual.getCpfCnpj())) {
                boolean pedeClienteNota = configService.asInt(Configs.NFP_SOLICITAR_AUTO_CLIENTE) == 3;
                if (pedeClienteNota) {
                    cpfCnpjNota = solicitaCpfCnpjClienteNota(cpfCnpjCliente);
                    if (!validaCnpjClienteNota(cpfCnpjNota)) {
                        msgErro("Deverá ser informado outro CNPJ.");
                        return;
                    }
                    if (!StringUtil.nullOrEmpty(cpfCnpjNota)) {
                        vendaAtual.setCpfCnpj(cpfCnpjNota);
                    }
                }
            }

            mostraMsgProcessandoDisplay("Aguarde, encerrando o cupom...");

            validaVenda();

            vendaAtual.setPdv(pdvDaldanor.getPdv());
            vendaAtual.setOperador(pdvDaldanor.getPdvLocal().getOperadorAtivo());

            boolean retFiscal = true;
            tela.atualizaFinalizacao(vendaAtual);
            tela.atualizaItens(vendaAtual);

            abreGaveta();

            reincrementaNumItem(vendaAtual);
            recalculaTributos();

            // When card payments have no acquirer, each paid, non-cancelled TEF payment takes its
            // acquirer from its payment method's type.
            if (vendaAtual.temFinalizadoraCartao() && !vendaAtual.temCredenciadoraTEF()) {
                for (FinalizadoraValor finalizadora : vendaAtual.getFinalizadoras()) {
                    if (!finalizadora.isCancelado()
                            && finalizadora.getFinalizadora().isUtilizaTEF()
                            && finalizadora.isPago()
                    ) {
                        finalizadora.setCredenciadoraTEF(finalizadora.getFinalizadora().getTipo());
                    }
                }
            }

            // This check runs after the drawer has opened and taxes were recalculated, so those
            // effects remain even when no fiscal device is configured.
            if (dispositivoFiscal == null) {
                msgErro("Ambiente fiscal, não configurado");
                return;
            }

            if (dispositivoFiscal.getTipo() == PdvDispositivoTipo.SAT) {
                DaldanorLogger.info("Emissão cupom por sat");

                boolean emitirCupom = true;
                for (VendaSATNFCe sat : vendaAtual.getSatNFCe()) {
                    if (sat.getSituacao().equivalente(VendaSituacao.FECHADA)
                            && vendaAtual.getSituacao().equivalente(VendaSituacao.ABERTA)) {
                        vendaAtual.setSituacao(sat.getSituacao());
                    }
                    // Each SAT record overwrites emitirCupom, so only the last record in the list
                    // decides whether to emit. An empty list keeps the default and emits.
                    emitirCupom = !sat.getSituacao().equivalente(VendaSituacao.FECHADA);
                }

                if (emitirCupom) {

                    mostraMsgProcessandoDisplay("Aguarde a emissão do S@T...");

                    // Every card payment ends up with a TEF_COD_CREDENCIADORA_SAT document. Its
                    // value is the SAT code of the acquirer found by the payment's NFC-e CNPJ
                    // document, or the fallback "999" when no acquirer or code is found.
                    if (vendaAtual.temFinalizadoraCartao()) {
                        for (FinalizadoraValor valor : vendaAtual.getFinalizadoras()) {
                            String cnpjCred = valor.getDocumentoString(FinalizadoraDocTipo.TEF_CNPJ_CREDENCIADORA_NFCE);
                            FinalizadoraValorDoc codSatCred = valor.getFinalizadoraDocValor(FinalizadoraDocTipo.TEF_COD_CREDENCIADORA_SAT);
                            // The CNPJ is placed inside a quoted SQL literal through literalSql. A
                            // null CNPJ becomes the text null between the quotes.
                            CredenciadoraTEF cred = Dao.getDao(CredenciadoraTEFDao.class).firstResult("cnpj = '" + literalSql(cnpjCred) + "'");
                            // A new document is inserted when the CNPJ is empty or the document is
                            // absent. An existing document with an empty value is updated in
                            // place.
                            if (StringUtil.nullOrEmpty(cnpjCred) || codSatCred == null) {
                                codSatCred = new FinalizadoraValorDoc();
                                codSatCred.setFinalizadoraValor(valor);
                                codSatCred.setDocTipo(FinalizadoraDocTipo.TEF_COD_CREDENCIADORA_SAT);
                                codSatCred.setValor((cred != null && !StringUtil.nullOrEmpty(cred.getCodigoSat())) ? cred.getCodigoSat() : "999");
                                valor.getDocumentos().add(codSatCred);
                                Dao.getDaoMov(FinalizadoraValorDocDao.class).insert(codSatCred);
                            } else if (StringUtil.nullOrEmpty(codSatCred.getValor())) {
                                codSatCred.setValor((cred != null && !StringUtil.nullOrEmpty(cred.getCodigoSat())) ? cred.getCodigoSat() : "999");
                                Dao.getDaoMov(FinalizadoraValorDocDao.class).update(codSatCred);
                            }
                        }
                    }

                    retFiscal = vendaService.emitirSAT(vendaAtual, (DaldanorSat.RetornoSAT) cfeEmitido);
                } else {
                    // When the SAT record is already closed, success depends only on whether the
                    // sale has a CFe emission timestamp.
                    retFiscal = vendaAtual.getDataHoraEmissaoCFe() != null;
                }
            } else {
                DaldanorLogger.info("Emissão cupom por NFCe");

                boolean emitirCupom = true;

                VendaSATNFCe vendaSATNFCe = null;

                // On the NFC-e path the last record both decides whether to emit and is the one
                // that receives the number below.
                for (VendaSATNFCe nf : vendaAtual.getSatNFCe()) {
                    emitirCupom = !nf.getSituacao().equivalente(VendaSituacao.FECHADA);
                    vendaSATNFCe = nf;
                }

                if (emitirCupom) {

                    mostraMsgProcessandoDisplay("Aguarde a emissão da NFC-e...");

                    // The NFC-e number is set to the PDV counter plus one when the record has no
                    // number yet, or when the counter is ahead of the sale's number. For example,
                    // with the counter at 120 and the record at 0, the record gets 121.
                    if (vendaSATNFCe.getnNf() == 0 || pdvDaldanor.getNumeroNF() > vendaAtual.getnNF()) {
                        DaldanorLogger.logDebugger(TagPdv.NF, "Capturando Número NF = " + pdvDaldanor.getNumeroNF());
                        vendaSATNFCe.setnNf(pdvDaldanor.getNumeroNF() + 1);
                    }

                    // Unlike the SAT path, which fills the acquirer in, the NFC-e path stops here
                    // when a card payment has no acquirer. The message lists the network and brand
                    // codes of each paid payment, one per line.
                    if (vendaAtual.temFinalizadoraCartao() && !vendaAtual.temCredenciadoraTEF()) {
                        String msgCredenciadora = "";
                        int aux = 0;
                        for (FinalizadoraValor finalizadora : vendaAtual.getFinalizadoras()) {
                            if (finalizadora.isPago()) {
                                aux++;
                                msgCredenciadora += (aux > 1 ? "\n" : "")
                                        + "Código Rede: " + finalizadora.getDocumentoString(FinalizadoraDocTipo.TEF_REDE)
                                        + " / Código Bandeira: " + finalizadora.getDocumentoString(FinalizadoraDocTipo.TEF_BANDEIRA_NFCE);
                            }
                        }

                        String txtNF = "Credenciadora TEF não encontrada = " + msgCredenciadora
                                + ", não foi possível enviar a NF";
                        msgErro(txtNF);
                        return;
                    }


                    retFiscal = vendaService.emitirNF(vendaAtual, (DaldanorNF) cfeEmitido);
                }

            }

            // A fiscal failure returns before TEF confirmation and before the sale is marked
            // closed, so the operator can try again.
            if (!retFiscal) {
                msgErro("Falha no módulo fiscal, Tentar novamente");
                return;
            }

            // The sale time is replaced by the emission time of the closed fiscal record.
            VendaSATNFCe encerrada = vendaAtual.getVendaSATNFCe(VendaSituacao.FECHADA);
            if (encerrada != null) {
                vendaAtual.setDataHora(encerrada.getDataHoraEmissaoCFe());
            }

            // Verifica se existe finalização de cartão e se pelo menos um dos meios não foi liberado.
            DaldanorTefService tefService = DaldanorTefService.getInstance();
            if (tefService.temTef() && vendaAtual.temFinalizadoraCartao() && temFinalizadoraSemLiberacaoTef()) {
                display("Aguarde, confirmando cartões...");
                tefService.confirmaPendencias(vendaAtual);
            }

            // The sale is marked closed only after fiscal success and TEF confirmation. It is then
            // persisted, promotions and releases are stored, and it is sent to the server, in that
            // order.
            vendaAtual.setSituacao(VendaSituacao.FECHADA);

            vendaDao.update(vendaAtual);
            promocaoService.persistePromocao(vendaAtual);

            persisteLiberacoes(vendaAtual);

            // Acabou, atualiza o status da venda no servidor
            vendaService.enviarVendaServidor(vendaAtual, LogSincronizacaoTipo.SINC_VENDA_SERVIDOR);

            imprimeSaldoVasilhame(vendaAtual);

            notificaEvento(TipoEventoWorkFlow.ENCERRAMENTO_VENDA_APOS, vendaAtual);
            // Failures in delivery, receipt options or sector printing are only logged and do not
            // stop the closing.
            try {
                EntregaDomicilioService.getInstance().informaCaixas();
                processaOpcaoFinalizacaoVenda();

                if (!Utils.nullOrEmpty(SetorImpressaoService.getVendaItemElementos(vendaAtual))) {
                    imprimeElementos(vendaAtual);
                }
            } catch (Exception e) {
                DaldanorLogger.error(e);
            }

            pedido = null;

            notificaEvento(TipoEventoWorkFlow.ENCERRAMENTO_VENDA_APOS_2, vendaAtual);

            if (temServicoVolteSempre) {
                consomeCreditoVolteSempre(true);
            }

            // Each promotional coupon is printed getQuantidadeImpressao times. When it carries a
            // message, it is printed only after the operator confirms.
            List<CupomPromocional> cuponsPromocionais = CupomPromocionalService.getInstance().buscaImpresssao(vendaAtual);
            for (CupomPromocional cupom : cuponsPromocionais) {
                if (StringUtil.nullOrEmpty(cupom.getMensagemPossuiCupom()) || confirma(cupom.getMensagemPossuiCupom())) {
                    for (int i = 0; i < cupom.getQuantidadeImpressao(); i++) {
                        CrmConsultaClienteResposta cliente = getcliente();
                        Impressoes.getInstance().imprimeCupomPromocional(cupom, vendaAtual, cliente);
                    }
                }
            }

            preparaNovaVenda();
        } finally {
            tela.fechaMensagemProcessando();
        }
    }

    /**
     * Prepares text for a single-quoted SQL literal by doubling backslashes and single quotes. For
     * example, O'Brien becomes O''Brien. Null is returned unchanged.
     */
    private static String literalSql(String valor) {
        if (valor == null) {
            return null;
        }
        return valor.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * true consumes the credit and false unblocks it. Either way the cookie is removed, so a code
     * is acted on once. Without a cookie nothing happens.
     */
    public void consomeCreditoVolteSempre(boolean consome) {
        JsonElement codigoCredito = pdvDaldanor.getWorkCookieValor(TipoWorkCookie.VOLTE_SEMPRE_COD_BLOQUEIO);

        if (codigoCredito != null) {
            String codigo = codigoCredito.getAsString();
            if (consome) {
                VolteSempreService.get().consomeCredito(codigo);
            } else {
                VolteSempreService.get().desbloqueiaCredito(codigo);
            }
            pdvDaldanor.removeWorkCookieJson(TipoWorkCookie.VOLTE_SEMPRE_COD_BLOQUEIO);
        }
    }

    /**
     * Runs only when an active INT_ERP_FRENTE service config exists. Items with a positive balance
     * get qtde set to the balance and qtdeUtilizada set to 0. The id is the PDV code followed by
     * the COO left-padded to 6 digits, so PDV 12 and COO 345 give 12000345. Errors are only
     * logged.
     */
    private void imprimeSaldoVasilhame(Venda venda) {
        try {
            ConfigServico config = Dao.getDao(ConfigServicoDao.class).firstResult(" tiposervico = " + TipoServico.INT_ERP_FRENTE.getCodigo() + " and ativo = 1");
            if (venda.getVasilhames() != null && config != null) {
                for (Map.Entry<Integer, Vasilhame> val : venda.getVasilhames().entrySet()) {
                    boolean imprime = false;
                    for (VasilhameItem i : val.getValue().getItens()) {
                        if (i.getSaldo() > 0) {
                            imprime = true;
                            val.getValue().setId(Integer.valueOf(String.valueOf(venda.getPdv().getCodigo()) + StringUtil.lpad(String.valueOf(venda.getCoo()), '0', 6)));
                            i.setQtde(i.getSaldo());
                            i.setQtdeUtilizada(0);
                        }
                    }
                    if (imprime) {
                        vasilhameService.imprimeVasilhame(val.getValue());
                        imprime = false;
                    }
                }
            }
        } catch (Exception e) {
            DaldanorLogger.error("Erro ao imprimir saldo vasilhame", e);
        }
    }

    /**
     * In OPCOES mode the Cupom Verde is not sent automatically; it is offered in the list instead.
     * In EMAIL and IMPRESSAO modes a processed Cupom Verde replaces the e-mail or print. In
     * IMPRESSAO mode with a digital receipt, only the TEF copies are reprinted, and only when
     * configured.
     */
    private void processaOpcaoFinalizacaoVenda() {
        boolean processadoCupomVerde = false;
        PdvOpcoesFinalizacaoVenda tipoFinalizacao = pdvDaldanor.getPdv().getOpcoesFinalizacaoVenda();

        boolean cupomDigital = Impressoes.isEnviaCupomDigital();
        boolean imprimeViasTef = Impressoes.isImprimeViasTef();

        if (temServicoCupomVerde && tipoFinalizacao != PdvOpcoesFinalizacaoVenda.OPCOES && !vendaAtual.getSituacao().equivalente(VendaSituacao.CANCELADA)) {
            processadoCupomVerde = processaCupomVerde(vendaAtual);
        }

        if (pdvDaldanor.getPdv().getOpcoesFinalizacaoVenda() == PdvOpcoesFinalizacaoVenda.OPCOES) {
            processaListaOpcoes();
        } else if (tipoFinalizacao == PdvOpcoesFinalizacaoVenda.EMAIL) {
            if (!processadoCupomVerde) {
                enviaEmail(vendaAtual);
            }
        } else if (tipoFinalizacao == PdvOpcoesFinalizacaoVenda.IMPRESSAO) {
            if (!processadoCupomVerde && !cupomDigital) {
                imprimeCupom(vendaAtual);
            } else if (imprimeViasTef) {
                Impressoes.getInstance().reimpressaoTEF(vendaAtual);
            }
        }
    }

    public void processaListaOpcoes() {
        Venda venda = vendaAtual;
        // Uses the customer panel when it has been created, otherwise a list prompt.
        if (!Tela.get().getStatusPaineisCriados().contains(TipoStatusCliente.SYS_PAINEL_LISTA_OPCOES.getDescricao())) {
            doProcessaListaOpcoes(venda);
        } else {
            doProcessaPainelOpcoes(venda);
        }
    }

    /**
     * Options are matched with contains because labels may carry the " (Com erro)" suffix. "Nova
     * Venda" and "Não Receber" match no branch and simply end the loop.
     */
    private void doProcessaListaOpcoes(Venda venda) {
        String opImprimir = "Imprimir";
        String opEmail = "E-mail";
        String opCupomVerde = "Cupom Verde";

        boolean pdvConvencional = !pdvDaldanor.isSelfCheckout();

        List<String> lista = new ArrayList<>();

        if (pdvConvencional) {
            lista.add("Nova Venda");
        }

        boolean envioComErro;

        // A UserException from e-mail config validation leaves e-mail out of the list.
        try {
            EmailService.getInstance().validaConfigsObrigatorias();
            envioComErro = EmailService.getInstance().isErroEnvio();

            opEmail = envioComErro ? opEmail + " (Com erro)" : opEmail;

            // Self-checkout hides options in an error state, while a conventional PDV shows them
            // flagged.
            if (pdvConvencional || !envioComErro) {
                lista.add(opEmail);
            }
        } catch (UserException ignored) {
        }

        if (!pdvDaldanor.getDispositivosImpressao().isEmpty() && !Impressoes.isEnviaCupomDigital()) {
            boolean impressaoComErro = Impressoes.isImpressaoComErro();

            opImprimir = impressaoComErro ? opImprimir + " (Com erro)" : opImprimir;

            if (pdvConvencional || !impressaoComErro) {
                lista.add(opImprimir);
            }
        }
        if (temServicoCupomVerde && !venda.getSituacao().equivalente(VendaSituacao.CANCELADA)) {
            String cookiePdvLocal = pdvLocal.getWorkCookie();
            JsonObject json = DaldanorGson.getGson().fromJson(cookiePdvLocal, JsonObject.class);
            // Cupom Verde is offered only when the work cookie lacks qrCodeCupomVerde. A null or
            // empty cookie parses to null and so offers it.
            if (json == null || !json.has("qrCodeCupomVerde")) {
                lista.add(opCupomVerde);
            }
        }

        if(pdvDaldanor.isSelfCheckout()){
            lista.add("Não Receber");
        }

        while (true) {
            Integer ret = null;
            if (pdvDaldanor.isSelfCheckout()) {
                String msg = "";

                if (EmailService.getInstance().isErroEnvio()) {
                    msg = "Envio de e-mail com erro.\n";
                }

                if (Impressoes.isImpressaoComErro()) {
                    msg += "Impressão com erro.\n";
                }

                msg += "Como deseja receber o cupom?";

                ret = confirma(msg, lista.toArray(new String[0]));
                // The answer is turned into a list index by subtracting one.
                ret--;
            } else {
                ret = solicitaOpcaoLista("Opções de finalização", lista);
            }

            // Repeats until a valid option is chosen.
            if (ret == null || ret < 0 || ret >= lista.size()) {
                msgErro("Obrigatório selecionar uma opção");
                continue;
            }

            String opSel = lista.get(ret);

            if (opSel.contains(opEmail)) {
                executaOpcaoEmail(venda);
            } else if (opSel.contains(opImprimir)) {
                imprimeCupom(venda);
            }else if(opSel.contains(opCupomVerde)){
                executaOpcaoCupomVerde(venda);
            }

            break;
        }
    }

    /**
     * Keys 1, 2 and 3 choose print, e-mail and Cupom Verde. Esc leaves without delivering, and any
     * other key asks again. The client status is always cleared.
     */
    private void doProcessaPainelOpcoes(Venda venda) {
        try {
            pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_LISTA_OPCOES);

            while (true) {
                EntradaDado.Dado dado = leEntrada();

                Tecla tecla = Tecla.fromDescricao((String) dado.valor);

                if (tecla != null) {
                    switch (tecla) {
                        case UM:
                            imprimeCupom(venda);
                            return;
                        case DOIS:
                            executaOpcaoEmail(venda);
                            return;
                        case TRES:
                            executaOpcaoCupomVerde(venda);
                            return;
                    }
                }

                if (dado.isEsc()) {
                    return;
                }

                msgErro("Obrigatório selecionar uma opção");
            }
        } finally {
            pdvDaldanor.clearStatusCliente();
        }
    }

    private void executaOpcaoEmail(Venda venda) {
        enviaEmail(venda);

        if (ConfigService.getInstance().asBoolean(Configs.GER_IMP_COMPROVANTE_PACOTE)) {
            imprimeRetiradas();
        }
    }

    private void executaOpcaoCupomVerde(Venda venda){
        boolean cupomDigital = Impressoes.isEnviaCupomDigital();
        boolean imprimeViasTef = Impressoes.isImprimeViasTef();
        boolean processaCupomVerde = processaCupomVerde(venda);

        if (!processaCupomVerde && !cupomDigital) {
            imprimeCupom(venda);
        } else if (imprimeViasTef) {
            Impressoes.getInstance().reimpressaoTEF(vendaAtual);
        }
    }

    /**
     * With sempreVerde the sale is sent to cpfCupomVerde without asking. Answer 1 lets the
     * operator pick among the sale document, the client document and the stored CPF, with
     * duplicates collapsed by the set. Answer 3 returns false, and other answers use the stored
     * CPF. An abandoned choice returns false.
     */
    private boolean processaCupomVerde(Venda venda) {
        boolean abandonar = false;
        String cpfEnvio = cpfCupomVerde;
        if (!sempreVerde) {
            int retCupomVerde = solicitaCupomVerde();
            if (retCupomVerde == 1) {
                Set<String> cpfsNecessarios = new HashSet<>(Arrays.asList(venda.getCpfCnpj(), venda.getCpfCnpjCliente(),
                        cpfEnvio));
                Tuple2<String, Boolean> ret = informaCpfDesejado(cpfsNecessarios, TipoServico.CUPOM_VERDE);
                cpfEnvio = ret.a;
                abandonar = ret.b;
            } else if (retCupomVerde == 3) {
                return false;
            }
        }
        if (!abandonar) {
            return enviaVendaCupomVerde(venda, cpfEnvio);
        }
        return false;
    }
}
