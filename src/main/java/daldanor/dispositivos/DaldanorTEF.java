/*
 * Shared base for payment-terminal (TEF) devices: subclasses supply the transaction, cancellation
 * and pinpad confirmation, while this class builds the DaldanorInfoTEF request from a
 * FinalizadoraValor, reports unsupported features as error data and drives the on-screen messages.
 * Results reach the point of sale as a generic TEF data item pushed into the PdvDaldanor input
 * queue. Cancellation takes two steps: cancelaOperacao only raises a flag, and
 * analisaCancelamento, called from the subclass flow, acts on it and may ask the operator. The
 * finvalor, daldanorInfoTEF and flag fields are mutable state shared across these calls.
 */
package daldanor.dispositivos;

import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.common.utils.Utl;
import daldanor.controller.BaseController;
import daldanor.entidades.Bandeira;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.Finalizacao;
import daldanor.entidades.Finalizadora;
import daldanor.entidades.FinalizadoraDocTipo;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.Operacao;
import daldanor.entidades.OutrasOperacoes;
import daldanor.entidades.TipoDado;
import daldanor.entidades.TipoTEF;
import daldanor.entidades.Usuario;
import daldanor.entidades.Venda;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.ConfigServicoTef;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.PdvDaldanor;
import daldanor.tef.DaldanorInfoTefCorrespondente;
import daldanor.tela.DlgBase;
import daldanor.tela.DlgFuture;
import daldanor.tela.DlgQrCode;
import daldanor.tela.Tela;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class DaldanorTEF implements Dispositivo {

    protected ConfigServico config;
    protected ConfigServicoTef configTef;
    protected DaldanorInfoTEF daldanorInfoTEF;
    protected FinalizadoraValor finvalor;
    protected boolean iniciadoSucesso;
    protected boolean utilizaPinPad;
    protected PdvDaldanor pdvDaldanor = PdvDaldanor.get();
    protected boolean cancelaOperacao;
    protected boolean binNaoPermitido;
    protected TipoDado tipoColeDado;
    protected boolean utilizaPendencia;
    protected String msgPerguntaInterativa;
    protected BaseController baseController;
    protected boolean emCancelamento;
    protected DlgBase dialogoAberto;
    protected boolean injetaDadoFila = true;
    protected String numeroTerminal;
    protected boolean identificaPinpad;
    protected boolean aguardandoDado;
    /**
     * Set to -1 before each question and written from the lambda run by executaNoFluxoPrincipal
     * while perguntaInterativa polls it, hence volatile.
     */
    private volatile int respCancelPerguntaInterativa;

    public abstract void executaTransacao(FinalizadoraValor finvalor);

    public abstract void cancelaTransacao(FinalizadoraValor finvalor);

    public abstract boolean confirmacaoPinpad(String msg);

    public DaldanorTEF(ConfigServico config) {
        this.config = config;
        this.configTef = (ConfigServicoTef) this.config.getConfigs();
        // Terminal id is "AR" plus store and PDV codes padded to three digits, e.g. store 7 and
        // PDV 12 give "AR007012"; codes above 999 simply yield more digits.
        this.numeroTerminal = "AR" + String.format("%03d", pdvDaldanor.getCodigoLoja()) + String.format("%03d", pdvDaldanor.getCodigoPdv());
    }

    @Override
    public ConfigServico getConfig() {
        return config;
    }

    public ConfigServicoTef getConfigTef() {
        return configTef;
    }

    @Override
    public boolean isIniciadoSucesso() {
        return iniciadoSucesso;
    }

    @Override
    public boolean isUtilizaPinPad() {
        return utilizaPinPad;
    }

    @Override
    public void cancelaOperacao(boolean injetaDadoFila) {
        // The queue preference is stored even when the flag below stays unset, because the device
        // is neither waiting for data nor identifying the pinpad.
        this.injetaDadoFila = injetaDadoFila;
        if (aguardandoDado || isIdentificaPinpad()) {
            cancelaOperacao = true;
        }
    }

    @Override
    public void correspondenteBancario(DaldanorInfoTefCorrespondente info) {
        // Creates the info object only if no transaction has built one yet, then pushes the error
        // into the input queue so its consumer gets an answer.
        if (daldanorInfoTEF == null) {
            daldanorInfoTEF = new DaldanorInfoTEF();
        }
        daldanorInfoTEF.setErro("Tef não tem suporte a correspondente bancário");
        insereDadoGenericoTef();
    }

    @Override
    public void identificaCliente(TipoDado tipoColeta) {
        if (daldanorInfoTEF == null) {
            daldanorInfoTEF = new DaldanorInfoTEF();
        }
        daldanorInfoTEF.setErro("Serviço do tef sem suporte a identificação de cliente");
        insereDadoGenericoTef();
    }

    @Override
    public boolean isIdentificaPinpad() {
        return identificaPinpad;
    }

    @Override
    public void menusGerencial() {
        if (daldanorInfoTEF == null) {
            daldanorInfoTEF = new DaldanorInfoTEF();
        }
        daldanorInfoTEF.setErro("Tef não tem suporte a menu gerencial");
        insereDadoGenericoTef();
    }

    @Override
    public boolean isUtilizaPendencia() {
        return this.utilizaPendencia;
    }

    @Override
    public boolean confirmaPendenciasTEF(Finalizacao operacao) {
        // No pending confirmations are kept here, so this always reports success.
        return true;
    }

    protected DaldanorInfoTEF preencheInfoTef() {
        // Each call replaces the shared info object; finvalor must already be set, as it and its
        // finalizadora are dereferenced without checks.
        daldanorInfoTEF = new DaldanorInfoTEF();
        Finalizadora finalizadora = finvalor.getFinalizadora();
        TipoTEF tipoTEF = finalizadora.getTipoTEF();
        if (tipoTEF != null) {
            if (Utils.in(tipoTEF, TipoTEF.CREDITO_PARCELADO_ADM, TipoTEF.CREDITO_PARCELADO_LOJA, TipoTEF.DEBITO_PARCELADO)) {
                String vDoc = finvalor.getDocumentoString(FinalizadoraDocTipo.PARCELAS);
                // An empty PARCELAS document keeps the info's default count, and non-numeric text
                // makes parseInt throw NumberFormatException.
                if (!StringUtil.nullOrEmpty(vDoc)) {
                    daldanorInfoTEF.setTotalParcelas(Integer.parseInt(vDoc));
                }
            } else if (Utils.in(tipoTEF, TipoTEF.CREDITO_VISTA, TipoTEF.DEBITO_VISTA)) {
                daldanorInfoTEF.setTotalParcelas(1);
            }
        }
        // Every TipoTEF code except the selected one is listed as a restriction and passed to
        // arrayListToString with ";" as separator; with a null tipoTEF, all codes are listed.
        List<String> codigosRestricoes = new ArrayList<>();
        for (TipoTEF item : TipoTEF.values()) {
            if (item != tipoTEF) {
                codigosRestricoes.add(item.getCodigoFuncaoTef() + "");
            }
        }
        daldanorInfoTEF.setRestricoes(StringUtil.arrayListToString(codigosRestricoes, ";"));
        Date dataOperacao = null;
        int coo = 0;
        Usuario operador = null;
        if (finvalor.getVenda() != null) {
            Venda venda = finvalor.getVenda();
            dataOperacao = venda.getDataHora();
            coo = venda.getCoo();
            operador = venda.getOperador();
        }
        // If both a sale and other operations are present, these values override the sale's; with
        // neither, the date and operator stay null and the coupon becomes "0".
        if (finvalor.getOutrasOperacoes() != null) {
            OutrasOperacoes outrasOperacoes = finvalor.getOutrasOperacoes();
            dataOperacao = outrasOperacoes.getDataHora();
            if (outrasOperacoes.getCoo() == 0) { // sem coo, usa o proximo
                // The assigned COO is written back into the OutrasOperacoes, so a later call
                // reuses it instead of taking another.
                outrasOperacoes.setCoo(pdvDaldanor.getProximoCoo());
            }
            coo = outrasOperacoes.getCoo();
            operador = outrasOperacoes.getOperador();
        }
        daldanorInfoTEF.setTipoTEF(finalizadora.getTipoTEF());
        daldanorInfoTEF.setNsu(finvalor.getDocumentoString(FinalizadoraDocTipo.TEF_NSU));
        daldanorInfoTEF.setNsuHost(finvalor.getDocumentoString(FinalizadoraDocTipo.TEF_NSU_HOST));
        daldanorInfoTEF.setVia1(finvalor.getDocumentoString(FinalizadoraDocTipo.TEF_VIA1));
        daldanorInfoTEF.setVia2(finvalor.getDocumentoString(FinalizadoraDocTipo.TEF_VIA2));
        // Paid status is derived through StringUtil.nullOrEmpty over both receipt texts and the
        // NSU already stored in the payment documents.
        if (!daldanorInfoTEF.isPago()) {
            daldanorInfoTEF.setPago(!StringUtil.nullOrEmpty(daldanorInfoTEF.getVia1(), daldanorInfoTEF.getVia2(), daldanorInfoTEF.getNsu()));
        }
        daldanorInfoTEF.setDataHora(dataOperacao);
        daldanorInfoTEF.setNumeroCupom(String.valueOf(coo));
        daldanorInfoTEF.setValor(finvalor.getValorLiquido());
        daldanorInfoTEF.setOperador(operador);
        daldanorInfoTEF.setErro(null);
        daldanorInfoTEF.setExibirQrCodeTela(finalizadora.isExibeQrCodeTela());
        daldanorInfoTEF.setCodigoAutorizacao(finvalor.getDocumentoString(FinalizadoraDocTipo.TEF_COD_AUT));
        daldanorInfoTEF.setDadosComplementares(finvalor.getDocumentoString(FinalizadoraDocTipo.TEF_DADOS_COMPLEMENTARES));
        daldanorInfoTEF.setValor(finvalor.getValorLiquido());
        String confTrans = finvalor.getDocumentoString(FinalizadoraDocTipo.TEF_CONFIRMACAO_TRANSACOES);
        String confTransCanc = finvalor.getDocumentoString(FinalizadoraDocTipo.TEF_CONFIRMACAO_CANCELAMENTO_TRANSACOES);
        // Either confirmation document counts when its trimmed text is exactly "OK"; " OK "
        // qualifies, "ok" does not.
        daldanorInfoTEF.setConfirmadaTransacao((confTrans != null && confTrans.trim().equals("OK"))
                || (confTransCanc != null && confTransCanc.trim().equals("OK")));
        daldanorInfoTEF.setSuportePencendia(utilizaPendencia);
        return daldanorInfoTEF;
    }

    protected void validaBinPermitido(String bin) {
        // Only a bandeira with a non-null BIN list restricts cards; an absent BIN requests
        // cancellation, which takes effect only under the conditions checked in cancelaOperacao.
        if (finvalor != null) {
            Bandeira bandeira = finvalor.getFinalizadora().getBandeira();
            if (bandeira != null) {
                List<String> binsPermitidos = bandeira.getBins();
                if (binsPermitidos != null) {
                    if (!binsPermitidos.contains(bin)) {
                        this.cancelaOperacao(true);
                    }
                }
            }
        }
    }

    protected void setMensagem(String mensagem, boolean aguardaDado) {
        Tela tela = Tela.get();
        BaseController controller = BaseController.getCarrinhoController();
        // On a regular terminal (neither self-checkout nor mobile) the text goes to the cart
        // display and aguardaDado is ignored; otherwise it picks the waiting-for-data or the
        // processing dialog.
        if ((!pdvDaldanor.isSelfCheckout() && !pdvDaldanor.getPdv().isMobile())) {
            controller.display(mensagem, false);
            tela.fechaMensagemAguardaDado();
        } else {
            if (aguardaDado) {
                tela.fechaMensagemProcessando();
                tela.mostraMensagemAguardaDado(mensagem);
            } else {
                // Closes the future dialog registered as "aguarda_dado_principal" before showing
                // processing, so both are not left open.
                DlgFuture dlg = tela.getDialogosFuturo().get("aguarda_dado_principal");
                if (dlg != null) {
                    dlg.fechar();
                }
                tela.mostraMensagemProcessando(mensagem);
            }
        }
    }

    protected void fechaTodosDialogos() {
        Tela tela = Tela.get();
        tela.fechaMensagemProcessando();
        tela.fechaMensagemAguardaDado();
    }

    protected void insereDadoGenericoTef() {
        // Waits in 200 ms steps while the input queue is in error, with no timeout, before
        // inserting the current info object.
        while (pdvDaldanor.getEntradaDado().isEmErro()) {
            Utils.sleep(200);
        }
        EntradaDado.Dado dado = new EntradaDado.Dado();
        dado.dispositivo = DispositivoEntrada.TEF;
        dado.operacao = Operacao.DADO_GENERICO;
        dado.valor = daldanorInfoTEF;
        pdvDaldanor.getEntradaDado().insereDado(dado);
    }

    /**
     * Needs baseController and msgPerguntaInterativa set first; the question runs on the main flow
     * while this thread polls every 100 ms.
     */
    protected boolean perguntaInterativa() {
        respCancelPerguntaInterativa = -1;
        baseController.executaNoFluxoPrincipal(() -> {
            int resp;
            do {
                resp = baseController.confirma(msgPerguntaInterativa, "SIM", "NÃO");
            } while (resp != 1 && resp != 2);
            respCancelPerguntaInterativa = resp;
        });
        while (respCancelPerguntaInterativa == -1) {
            Utils.sleep(100);
        }
        // True only for answer 2, the second option ("NÃO").
        return respCancelPerguntaInterativa == 2;
    }

    protected void analisaCancelamento(Utils.Supplier<?> processaSucesso, Utils.Supplier<?> procassaAborta) {
        // Runs once per raised flag and is skipped while a cancellation is already under way; the
        // flag is cleared at the end of every branch.
        if (cancelaOperacao && !emCancelamento) {
            if (!binNaoPermitido) {
                msgPerguntaInterativa = "Operacao Cancelada?";
                // The operator is asked only when no data collection type is active; otherwise
                // cancellation proceeds without a question.
                boolean pergunta = tipoColeDado == null && perguntaInterativa();
                if (!pergunta) {
                    if (processaSucesso != null) {
                        processaSucesso.get();
                    }
                    setMensagem("Aguarde, cancelando fluxo do tef...", false);
                    // Marks the shared info as cancelled and sets emCancelamento so later calls
                    // don't repeat the cancellation.
                    daldanorInfoTEF.setCancelado(true);
                    emCancelamento = true;
                    daldanorInfoTEF.geraInfosTef("Cancelando Operação / fluxo tef");
                } else {
                    // Answer 2 restores the previous screen message and runs the abort callback
                    // instead.
                    setMensagem(pdvDaldanor.getUltimaMsg(), false);
                    if (procassaAborta != null) {
                        procassaAborta.get();
                    }
                }
            } else {
                // A disallowed BIN shows an error and blocks further cancellation handling but
                // does not mark the info as cancelled.
                baseController.msgErro("Cartão não permitido para a forma de pagamento.");
                binNaoPermitido = false;
                emCancelamento = true;
            }
            cancelaOperacao = false;
        }
    }

    /**
     * When the open dialog is a QR code dialog, shows it again with the amount formatted as "R$
     * ..." and the same QR code; always returns null, which suits its use as a Supplier callback.
     */
    protected Object cancelamentoCancelado() {
        if (dialogoAberto instanceof DlgQrCode) {
            DlgQrCode dlQrcode = (DlgQrCode) dialogoAberto;
            ((DlgQrCode) dialogoAberto).mostrar("R$ " + Utl.formataMoeda(daldanorInfoTEF.getValor()), dlQrcode.getQrCode());
        }
        return null;
    }
}
