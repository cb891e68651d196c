/*
 * Authorizes payments whose payment method is tied to the RETAG module, by querying a RETAG server
 * before the payment is registered. controle subscribes only to the REGISTRO_FINALIZADORA_ANTES
 * event, and doNotificaEventoLocal routes that event to executaConsultaFinaliz. That method builds
 * a client query from the payment, its documents and the sale, and sends it through
 * DaldanorSincronizacao. On a client reply it may check the client password, then applies the
 * reply in processaResposta, where false blocks the payment. The only state held here is the
 * payment-code remap read at construction; the controller and pdvDaldanor fields come from the
 * parent class.
 */
package daldanor.pdv.workflow;

import daldanor.common.exceptions.EnvironmentException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.common.utils.Utl;
import daldanor.controller.TipoWorkCookie;
import daldanor.entidades.Finalizacao;
import daldanor.entidades.Finalizadora;
import daldanor.entidades.FinalizadoraDocTipo;
import daldanor.entidades.FinalizadoraTipo;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.FinalizadoraValorDoc;
import daldanor.entidades.ModuloAutorizador;
import daldanor.entidades.Operacao;
import daldanor.entidades.Pdv;
import daldanor.entidades.Usuario;
import daldanor.integracao.retag.ConfigServicoRetag;
import daldanor.integracao.retag.RetagConsultaCliente;
import daldanor.integracao.retag.RetagRespConsultaCliente;
import daldanor.integracao.retag.RetagRespErro;
import daldanor.integracao.retag.RetagResposta;
import daldanor.integracao.retag.RetagValidaSenha;
import daldanor.sincronizacao.DaldanorSincronizacao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkFlowRetagService extends WorkFlowServiceLocal {

    /**
     * Maps a payment method code to the code sent to RETAG. The constructor fills it once, and it
     * is only read afterwards.
     */
    private Map<Integer,Integer> remFinaliz = new HashMap<>();

    /**
     * Parses the remap setting as semicolon-separated "from=to" pairs, e.g. "10=3;12=5" maps 10 to
     * 3 and 12 to 5. A pair that does not split into exactly two parts, such as "10=" or "10=3=4",
     * is skipped without a log. A pair with a part that is not an integer, such as "=5", is logged
     * and skipped. A repeated source code keeps its last target.
     */
    public WorkFlowRetagService(ConfigServicoRetag config) {
        if(!StringUtil.nullOrEmpty(config.getRemapFinaliz())){
            String[] remaps = config.getRemapFinaliz().split("\\;");
            for(String map : remaps) {
                String[] parts = map.split("\\=");
                if(parts.length == 2){
                    try {
                        remFinaliz.put(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
                    } catch (Exception e) {
                        DaldanorLogger.error("Erro na configuração de mapeamento do RETAG: " + map, e);
                    }
                }
            }
        }
    }

    /**
     * Subscribes to one event only, the registration of a payment before it is applied, and builds
     * the same subscription on every call.
     */
    @Override
    protected List<WorkFlowEvento> controle() {
        List<WorkFlowEvento> ret = new ArrayList<>();
        WorkFlowEvento ev = new WorkFlowEvento(TipoEventoWorkFlow.REGISTRO_FINALIZADORA_ANTES, null, true);
        ret.add(ev);
        return ret;
    }

    /**
     * Only the pre-registration payment event is checked; every other event is allowed by
     * returning true.
     */
    @Override
    protected boolean doNotificaEventoLocal(TipoEventoWorkFlow evento, Object valorInformado) {
        switch(evento){
            case REGISTRO_FINALIZADORA_ANTES:
                return executaConsultaFinaliz(valorInformado);
        }
        return true;
    }

    /**
     * Picks the code in this order: the configured remap, then the integration code when it is
     * positive, then the payment method's own code. For code 7 with integration code 15 the result
     * is 15, or 3 if the remap holds 7=3.
     */
    private int remapFinaliz(Finalizadora fz) {
        Integer ret = remFinaliz.get(fz.getCodigo());
        if(ret == null) {
            ret = fz.getCodigoIntegracao() > 0?fz.getCodigoIntegracao():fz.getCodigo();
        }
        return ret;
    }

    /**
     * Returns true to let the payment go on and false to stop it, while missing client data throws
     * EnvironmentException instead. valorInformado must be a FinalizadoraValor, or the cast fails.
     */
    private boolean executaConsultaFinaliz(Object valorInformado) {
        FinalizadoraValor fv = (FinalizadoraValor)valorInformado;
        Finalizadora fz = fv.getFinalizadora();
        // Payment methods authorized by any other module pass without a query.
        if(fz.getModuloAutorizador() != ModuloAutorizador.RETAG){
            return true;
        }
        Finalizacao finalizacao = fv.getFinalizacao();
        Pdv pdv = finalizacao.getPdv();

        RetagConsultaCliente consulta = new RetagConsultaCliente();

        FinalizadoraValorDoc docCliente = fv.getDocCliente();
        if(docCliente == null){
            throw new EnvironmentException("Cliente não informado ou não foi configurado um documento que identifica cliente na forma de pagamento");
        }
        // Service type is 1 for cheque payment methods and 2 otherwise. The code type is 1 when
        // the client document is a CPF or CNPJ, and 0 for any other document.
        int tipoServico = fz.isTipoCheque()?1:2;
        int tipoCodigo = docCliente.getDocTipo().isCpfOuCnpj()?1:0;
        consulta.setTipoServico(tipoServico);
        consulta.setTipoCodigo(tipoCodigo);
        String cliente = docCliente.getValor();
        if(StringUtil.nullOrEmpty(cliente)) {
            throw new EnvironmentException("Cliente não informado ou não foi configurado um documento que identifica cliente na forma de pagamento");
        }
        // The document value must be digits only, because Long.parseLong throws
        // NumberFormatException on punctuation or letters.
        consulta.setCodCliente(Long.parseLong(cliente));
        consulta.setCodLoja(pdv.getLoja().getCodigo());
        consulta.setNroPdv(pdv.getCodigo());
        consulta.setNroCupom(finalizacao.getCoo());
        int cdg = remapFinaliz(fz);
        consulta.setCodFinalizadora(cdg);
        // Sends today's date when the payment has no due date, and always sends zero days to due
        // date.
        consulta.setDataVencimento(Utils.nvl(fv.getVencimento(), DateUtils.today()));
        consulta.setDiasVencimento(0);
        consulta.setValorCheque(fv.getValor());
        consulta.setIdCaixa(finalizacao.getOperador().getCodigo());
        // Bank details are sent only for cash and post-dated cheques, and each one only when its
        // document is filled. Each is parsed as a number, so non-digit input throws
        // NumberFormatException.
        if(Utils.in(fz.getTipo(), FinalizadoraTipo.CHEQUE_VISTA, FinalizadoraTipo.CHEQUE_PRE)){
            String doc = fv.getDocumentoString(FinalizadoraDocTipo.BANCO);
            if(!StringUtil.nullOrEmpty(doc)){
                int banco = Integer.parseInt(doc);
                consulta.setCodBanco(banco);
            }
            doc = fv.getDocumentoString(FinalizadoraDocTipo.AGENCIA);
            if(!StringUtil.nullOrEmpty(doc)){
                int agencia = Integer.parseInt(doc);
                consulta.setNroAgencia(agencia);
            }
            doc = fv.getDocumentoString(FinalizadoraDocTipo.CONTA);
            if(!StringUtil.nullOrEmpty(doc)){
                long conta = Long.parseLong(doc);
                consulta.setNroConta(conta);
            }
            doc = fv.getDocumentoString(FinalizadoraDocTipo.NUMERO_CHEQUE);
            if(!StringUtil.nullOrEmpty(doc)){
                long nroCheque = Long.parseLong(doc);
                consulta.setNroCheque(nroCheque);
            }
            doc = fv.getDocumentoString(FinalizadoraDocTipo.CPF_CHEQUE);
            if(!StringUtil.nullOrEmpty(doc)){
                long cpfCheque = Long.parseLong(doc);
                consulta.setNroCPFCheque(cpfCheque);
            } else {
                // With no cheque holder CPF, the client code is sent as the cheque CPF.
                consulta.setNroCPFCheque(consulta.getCodCliente());
            }
        }

        DaldanorLogger.logDebugger(TagPdv.RETAG, "consulta retag: " + DaldanorGson.getGson().toJson(consulta));

        // A null reply means the server could not be reached. Any reply that is not a client
        // consultation is handled as an error reply.
        RetagResposta resp = DaldanorSincronizacao.getInstance().enviaRetagConsulta(consulta);
        if(resp != null) {
            String respJson = DaldanorGson.getGson().toJson(resp);
            DaldanorLogger.logDebugger(TagPdv.RETAG, "resposta consulta retag: " + respJson);
            if(resp instanceof RetagRespConsultaCliente) {
                RetagRespConsultaCliente rc = (RetagRespConsultaCliente)resp;
                // The password check runs before the reply is stored as a work cookie, so a failed
                // or cancelled password leaves no RETAG client data behind. A rejection inside
                // processaResposta, by contrast, happens after the cookie is stored.
                if(fz.isUtilizaSenhaCliAutorizador()) {
                    if(!validaSenha(cliente, pdv)){
                        return false;
                    }
                }
                pdvDaldanor.addWorkCookieJson(TipoWorkCookie.CLIENTE_RETORNO_RETAG, respJson);
                return processaResposta(rc, fv);
            } else {
                RetagRespErro rce = (RetagRespErro)resp;
                // The error shown is 7000 plus the RETAG return code, followed by the PDV message
                // when there is one. For example, return code 12 with message "msg" shows "7012
                // msg".
                String msg = String.valueOf(7000 + rce.getCodRetorno());
                if(!StringUtil.nullOrEmpty(rce.getMsgPdv())){
                    msg += " " + rce.getMsgPdv();
                }
                controller.msgErro(msg);
            }
        } else {
            controller.msgErro("Falha na comunicação com o servidor RETAG.");
        }
        return false;
    }

    /**
     * Applies the client reply and returns whether the payment may continue. Bit 0 of trataStatus
     * lets a client with a positive status go on, and bit 1 then requires a supervisor's
     * authorization. Bit 2 matters only when the status is zero or less, where it shows the status
     * text. For trataStatus 3 and status 2, the operator sees the text plus "Necessita
     * Autorizador" and a supervisor must approve. For trataStatus 0 with a positive status, the
     * sale is refused.
     */
    private boolean processaResposta(RetagRespConsultaCliente rc, FinalizadoraValor fv){
        int status = rc.getCliStatus();
        int trataStatus = rc.getTrataStatus();
        int opcao3 = (trataStatus >> 2) & 1; //TRUE = Pdv exibe a DESCRICAO DO STATUS e continua a venda.
        String descrStatus = rc.getDescrStatus();
        boolean respostaComCliente = !StringUtil.nullOrEmpty(rc.getCliNome());
        // When the reply names the client, the operator must confirm that name before anything
        // else is checked.
        if(respostaComCliente) {
            if(!controller.confirma(rc.getCliNome())){
                return false;
            }
        }

        if(status > 0) {
            int opcao1 = trataStatus & 1;
            int opcao2 = (trataStatus >> 1) & 1; //TRUE = Pdv deve solicitar autorização do Fiscal de Caixa do Pdv.

            if(opcao1 == 0) { //cancela venda
                if(!StringUtil.nullOrEmpty(descrStatus)) {
                    controller.mensagem(descrStatus);
                }
                return false;
            } else {
                if (opcao2 == 1) { //solicita autorizador
                    String msg = "";
                    if(!StringUtil.nullOrEmpty(descrStatus)) {
                        msg = descrStatus + ". ";
                    }
                    controller.mensagem(msg + "Necessita Autorizador");

                    Usuario aut = controller.solicitaAutorizador(Operacao.LIBERA_CLIENTE);
                    if(aut == null) {
                        return false;
                    }
                } else if(!StringUtil.nullOrEmpty(descrStatus)) {
                    controller.mensagem(descrStatus);
                }
            }
        } else if (opcao3 > 0) {
            if(!StringUtil.nullOrEmpty(descrStatus)) {
                controller.mensagem(descrStatus);
            }
        }
        boolean exibeSaldoEmtela = fv.getFinalizadora().isExibeSaldoEmTela();
        // A payment above the available balance passes only when the payment method allows blocked
        // clients. The balance is shown only if the method is set to display it.
        if(fv.getValor() > rc.getSaldoDisponivel()){
            if(exibeSaldoEmtela) {
                controller.mensagem("Saldo insuficiente (" + Utl.formataMoeda(rc.getSaldoDisponivel())+")");
            }
            if(!fv.getFinalizadora().isLiberaClienteBloqueado()) {
                controller.mensagem("Consulte o Fiscal de Caixa");
                return false;
            }
        }
        // Stores the balance left after this payment, which goes negative when an over-limit
        // payment was allowed. For example, a balance of 100 and a payment of 150 store -50.
        fv.setSaldo(rc.getSaldoDisponivel() - fv.getValor());
        if(respostaComCliente) {
            // When the client was identified by some other document and the reply carries a CPF,
            // that CPF is added as a CPF_CNPJ document. Because it comes from a long, it is
            // written without leading zeros.
            if(rc.getCliNroCPF() > 0) {
                FinalizadoraValorDoc docCliente = fv.getDocCliente();
                if(!docCliente.getDocTipo().isCpfOuCnpj()) {
                    FinalizadoraValorDoc docCpfCnpj = new FinalizadoraValorDoc();
                    docCpfCnpj.setDocTipo(FinalizadoraDocTipo.CPF_CNPJ);
                    docCpfCnpj.setFinalizadoraValor(fv);
                    docCpfCnpj.setValor(String.valueOf(rc.getCliNroCPF()));
                    fv.getDocumentos().add(docCpfCnpj);
                }
            }
        }
        return true;
    }

    /**
     * Asks the operator for the client password and validates it on the RETAG server. An empty
     * entry returns false without sending any request, and only return code 0 counts as valid. As
     * in the main query, the client value must be numeric.
     */
    private boolean validaSenha(String cliente, Pdv pdv) {
        String senha = controller.solicitaSenhaCliente();
        if(StringUtil.nullOrEmpty(senha)) {
            return false;
        }
        RetagValidaSenha consulta = new RetagValidaSenha();
        consulta.setTipoServico(5);
        consulta.setIdTipoConsulta(1);
        consulta.setCodInformado(Long.parseLong(cliente));
        consulta.setSenhaDigitada(senha);
        consulta.setCodificacao(1);
        consulta.setCodLoja(pdv.getLoja().getCodigo());
        consulta.setNroPdv(pdv.getCodigo());

        // The log line records the client, store and PDV, but not the typed password.
        DaldanorLogger.logDebugger(TagPdv.RETAG, "consulta senha: cliente " + cliente + " loja " + pdv.getLoja().getCodigo() + " pdv " + pdv.getCodigo());

        RetagResposta resp = DaldanorSincronizacao.getInstance().enviaRetagConsulta(consulta);
        if(resp != null) {
            DaldanorLogger.logDebugger(TagPdv.RETAG, "resposta consulta senha: " + WorkFlowGson.getGson().toJson(resp));
            if(resp.getCodRetorno() != 0){
                controller.msgErro("Falha na validação da senha.");
                return false;
            }
            return true;
        } else {
            controller.msgErro("Falha na comunicação com o servidor RETAG.");
            return false;
        }
    }

    /**
     * Fixed alias, unlike the HTTP service, whose alias comes from its configuration.
     */
    @Override
    public String getAlias() {
        return "daldanor_retag";
    }
}
