/*
 * Runs card and wallet payments, cancellations, pinpad data capture, the admin menu and
 * bank-correspondent operations through an interactive library whose calls subclasses supply as
 * abstract hooks. Each public entry point sets a modality number, fills daldanorInfoTEF and calls
 * the private executaTransacao loop. That loop reads the buffer, records result fields through
 * analisaTipoCampo and answers prompts through analisaProximoComando for as long as the library
 * returns 10000. Operator prompts run on the main flow through baseController, while the TEF
 * thread polls the shared aguardandoSolicitaTexto flag. Pending transactions are looked up,
 * confirmed or cancelled by the cupom number, date and hour of a Finalizacao, and each
 * confirmation is saved as a FinalizadoraValorDoc.
 */
package daldanor.tef.sitef;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.exceptions.EnvironmentException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.persistance.Dao;
import daldanor.common.tuples.Tuple2;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.common.utils.Utl;
import daldanor.controller.BaseController;
import daldanor.daos.FinalizadoraValorDao;
import daldanor.daos.FinalizadoraValorDocDao;
import daldanor.dispositivos.DaldanorInfoTEF;
import daldanor.dispositivos.DaldanorOperacaoSitef;
import daldanor.dispositivos.DaldanorRetornoSitef;
import daldanor.dispositivos.DaldanorTEF;
import daldanor.entidades.Finalizacao;
import daldanor.entidades.Finalizadora;
import daldanor.entidades.FinalizadoraDocTipo;
import daldanor.entidades.FinalizadoraTipo;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.FinalizadoraValorDoc;
import daldanor.entidades.OutrasOperacoes;
import daldanor.entidades.OutrasOperacoesSituacao;
import daldanor.entidades.TipoDado;
import daldanor.entidades.TipoTEF;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaSituacao;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.ConfigServicoSitef;
import daldanor.pdv.EntradaDado;
import daldanor.tef.DaldanorInfoTefCorrespondente;
import daldanor.tela.DlgBase;
import daldanor.tela.DlgQrCode;
import daldanor.tela.Tela;
import daldanor.tela.propriedades.dialogo.DialogoQrCode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

public abstract class DaldanorTefSitef extends DaldanorTEF {

    protected ConfigServicoSitef configSitef;
    /**
     * Last code returned by a library hook. The interactive loop continues while it is 10000, the
     * pending calls treat 0 as success, and existePendenciasTEF reads it as a count of pending
     * items.
     */
    protected int retorno;
    /**
     * data and hora are built from an operation date-hour and passed to the pending calls. During
     * a cancellation, data also answers the library's date prompt.
     */
    protected String data;
    protected String hora;
    /**
     * Text read from the library at each loop step. analisaTipoCampo may put the cancellation text
     * in front of it, and on a failed run it becomes part of the stored error message.
     */
    protected String bufferLeitura;
    protected int proximoComando;
    /**
     * Set by menusGerencial and reset in the finally block of executaTransacao, so it holds true
     * only while an admin menu run is in progress.
     */
    protected boolean executenadoMenuGerencial;
    /**
     * The three transaction lists are filled by carregaTransacoesDefault, first from the service
     * config and then from the ini properties, and are rendered by retornaConfigs.
     */
    protected String cfgTransacoesHabilitadas;
    protected String cfgTransacoesAdicionaisHabilitadas;
    protected String cfgTransacoesDesabilitadas;
    protected int portaSitef;
    /**
     * Title shown above option menus in solicitaTexto. TITULO_MENSAGEM sets it and
     * REMOVE_TITULO_MENSAGEM clears it.
     */
    private String tituloOpcoes = null;
    /**
     * Passed to setContinuaNavegacao when a cancellation is accepted. This class never assigns it
     * again.
     */
    private int codigoCancelamento = -1;
    /**
     * Null means the parcel count has not been asked yet. analisaTipoCampo sets it, and the
     * default command branch writes it to the buffer and then clears it.
     */
    private Integer numeroParcelaDigitada;
    /**
     * Kept from a MODALIDADE_CANCELAMENTO field and placed before both receipt copies. It is
     * cleared after the second copy, so it does not reach the next transaction.
     */
    private String textoCancelamento;
    private String numeroCupom;
    /**
     * Written by the lambdas that run on the main flow and read by the waiting TEF thread once
     * aguardandoSolicitaTexto turns true.
     */
    private EntradaDado.Dado dado;
    /**
     * Handshake flag for prompts. Each prompt sets it false, posts a lambda that sets it true when
     * finished, and then polls it every 100 ms.
     */
    private boolean aguardandoSolicitaTexto;
    /**
     * The three solicitando flags are set by analisaTipoCampo and each is used once, in the same
     * loop step, by analisaProximoComando. They answer the library's cancellation prompts from
     * data already known instead of asking the operator.
     */
    private boolean solicitandoValorCancelamento;
    private boolean solicitandoDataCancelamento;
    private boolean solicitandoNsuCancelamento;
    private boolean confirmadoCancelamento;
    /**
     * Remembers that the last run ended with a pinpad error, so the next executaTransacao reloads
     * the library first.
     */
    private boolean erroPinpad;

    /**
     * Every entry point calls this before executaTransacao. It selects which library operation the
     * interactive run will start.
     */
    protected abstract void setModalidade(int modalidade);

    protected abstract void setParametros();

    /**
     * A result above zero means there are pending transactions for this cupom and date.
     */
    protected abstract int obtemPendencias(String data, String numeroCupom);

    /**
     * The start and continue hooks return 10000 while the library still has steps to exchange. Any
     * other value ends the loop in executaTransacao.
     */
    protected abstract int iniciaSiTefInterativo();

    protected abstract int continuaSiTefInterativo();

    protected abstract String getBufferLeitura();

    /**
     * Sends the answer to the current prompt back to the library before continuaSiTefInterativo is
     * called.
     */
    protected abstract void setBuffer(String retDado);

    protected abstract int getProximoComando();

    protected abstract void setContinuaNavegacao(int codigoCancelamento);

    protected abstract void fechaDialogo(DlgBase dialogoAberto);

    protected abstract int getTipoCampo();

    /**
     * The callers in this class pass 1 to confirm pending transactions and 0 to cancel them.
     */
    protected abstract int encerraCancelaTransacao(short operacao, String numeroCupom, String data, String hora);

    /**
     * A library load failure is only logged here, so the object is still created. iniciadoSucesso
     * in the superclass then decides whether a later run can proceed.
     */
    public DaldanorTefSitef(ConfigServico config) {
        super(config);
        // The cast requires the superclass config to be a ConfigServicoSitef. Any other type
        // throws ClassCastException here.
        this.configSitef = (ConfigServicoSitef) configTef;
        utilizaPendencia = true;
        try {
            carregaBlibioteca();
        } catch (Throwable e) {
            e.printStackTrace();
            DaldanorLogger.error(e);
        }
    }

    /**
     * The default throws EnvironmentException. The constructor catches it, but the reload in
     * executaTransacao after a pinpad error does not, so subclasses are expected to override this.
     */
    protected void carregaBlibioteca() {
        //Por padrão tento carregar no construtor, caso der algum problema é carregado novamente antes da execução de uma operação
        throw new EnvironmentException("Metodo carregaBlibioteca não implementado na classe" + getClass().getName());
    }

    /**
     * Nothing to release here; the library session is closed by the pending and interactive calls
     * themselves.
     */
    @Override
    public void close() {
    }

    /**
     * Returns true right away when nothing is pending. Otherwise it confirms with code 1 and
     * writes confirmation documents only when the library returns 0. The result is false for any
     * other code.
     */
    @Override
    public boolean confirmaPendenciasTEF(Finalizacao operacao) {
        try {
            // Must run before existePendenciasTEF, which reads the numeroCupom and data set here.
            montaDadosParaPendencia(operacao);
            if (!existePendenciasTEF(operacao)) {
                return true;
            }
            setMensagem("Aguarde, confirmando as pendências TEF...", false);
            short encerraPendencia = 1;
            this.retorno = encerraCancelaTransacao(encerraPendencia, this.numeroCupom, this.data, this.hora);
            DaldanorRetornoSitef retSitef = DaldanorRetornoSitef.getRetornoSitef(this.retorno);
            DaldanorLogger.logDebugger(TagPdv.TEF, "Encerrando pendências de transação TEF da operacação " + numeroCupom + (retSitef != null ? " " + retSitef.getDescricao() : ""));
            if (this.retorno == 0) {
                registraConfirmacaoPendencias(operacao);
            }
            return this.retorno == 0;
        } finally {
            fechaTodosDialogos();
        }
    }

    /**
     * Cancels every pending TEF transaction of the operation, retrying until the library returns
     * 0, and then marks the matching finalizadoras as cancelled in the database.
     */
    private void cancelaPendenciasTEF(Finalizacao operacao) {
        // msgErro and mensagem below post to baseController, so it must be set before the retry
        // loop can report a failure.
        if (baseController == null) {
            baseController = BaseController.getCarrinhoController();
        }
        try {
            montaDadosParaPendencia(operacao);
            if (existePendenciasTEF(operacao)) {
                setMensagem("Aguarde, cancelando as pendências TEF...", false);
                short cancelaPendencia = 0;
                int tentativaCancelamentoPendencia = 0;
                // Any nonzero seed makes the while loop run at least once.
                this.retorno = 99;
                while (this.retorno != 0) {
                    this.retorno = encerraCancelaTransacao(cancelaPendencia, this.numeroCupom, this.data, this.hora);
                    DaldanorRetornoSitef retSitef = DaldanorRetornoSitef.getRetornoSitef(this.retorno);
                    DaldanorLogger.logDebugger(TagPdv.TEF, "Cancelamento de transações pendentes do TEF da operacação " + numeroCupom + (retSitef != null ? " " + retSitef.getDescricao() : ""));
                    Utils.sleep(100);
                    tentativaCancelamentoPendencia++;
                    DaldanorLogger.logDebugger(TagPdv.TEF, "Cancelamento de transação da operacação tentativa " + tentativaCancelamentoPendencia);
                    // Gives up once the 51st call has still not returned 0. With the 100 ms pause
                    // between calls this is at least about 5 seconds. Setting the error on
                    // daldanorInfoTEF also stops the block below from marking any finalizadora as
                    // cancelled.
                    if (tentativaCancelamentoPendencia > 50 && retorno != 0) {
                        String msg = "Problema no cancelamento de transação da operacação TEF pendentes, Retenha o cupom e procure o responsável";
                        DaldanorLogger.logDebugger(TagPdv.TEF, msg);
                        msgErro(msg);
                        daldanorInfoTEF.setErro(msg);
                        break;
                    }
                }
                // Finalizadoras are marked only when daldanorInfoTEF carries no error, which is
                // the case after a successful cancel unless an error was already stored on it.
                if (StringUtil.nullOrEmpty(this.daldanorInfoTEF.getErro())) {
                    String msg = "Tef trabalha com pendências não pode ser cancelado apenas um finalizadora, todas serão canceladas.";
                    int qtdeFinalizadora = 0;
                    // Only live TEF finalizadoras whose TEF_PENDENCIA document equals 1 are
                    // cancelled, and each one is updated in the database right away.
                    for (FinalizadoraValor valor : operacao.getFinalizadoras()) {
                        if (!valor.isCancelado() && valor.getFinalizadora().isUtilizaTEF()) {
                            if (valor.getDocumentoInteger(FinalizadoraDocTipo.TEF_PENDENCIA) == 1) {
                                qtdeFinalizadora++;
                                valor.setCancelado(true);
                                Dao.getDaoMov(FinalizadoraValorDao.class).update(valor);
                            }
                        }
                    }
                    // The warning appears only when more than one finalizadora was cancelled, for
                    // example two card payments on the same sale.
                    if (qtdeFinalizadora > 1) {
                        mensagem(msg);
                    }
                }
            }
        } finally {
            // The finally block also runs when nothing was pending, so the generic TEF data is
            // posted in every case.
            fechaTodosDialogos();
            insereDadoGenericoTef();
        }
    }

    /**
     * Works from the numeroCupom and data set by montaDadosParaPendencia; the operacao argument is
     * not read.
     */
    private boolean existePendenciasTEF(Object operacao) {
        try {
            setMensagem("Aguarde, consultando pendências TEF...", false);
            this.retorno = obtemPendencias(data, numeroCupom);
            DaldanorLogger.logDebugger(TagPdv.TEF, "Pendências de transação da operacação " + numeroCupom + " qtde " + retorno);
        } finally {
            fechaTodosDialogos();
        }

        return this.retorno > 0;
    }

    /**
     * A non-null tipoColeDado makes executaTransacao skip the date and hour setup and close open
     * dialogs. COLETA_DADOS_PINPAD then uses it to pick which pinpad field builder to run.
     */
    @Override
    public void identificaCliente(TipoDado tipoColeta) {
        setModalidade(789);
        identificaPinpad = true;
        tipoColeDado = tipoColeta;
        // A fresh info object is created here because identification does not go through
        // preencheInfoTef or preencheInfoTefOperacoes.
        daldanorInfoTEF = new DaldanorInfoTEF();
        executaTransacao();

    }

    @Override
    public void menusGerencial() {
        setMensagem("Aguarde, iniciando o menu gerencial do TEF...", false);
        setModalidade(110);// 110 Modalidade de Menu administrativo
        // Creates the info object, with a random cupom number if none is set, before the run
        // starts.
        preencheInfoTefOperacoes();
        this.executenadoMenuGerencial = true;
        executaTransacao();
    }

    private void executaTransacao(int modalidadeSitef) {
        setModalidade(modalidadeSitef);
        executaTransacao();
    }

    /**
     * Picks the payment modality from the finalizadora type. VALE_REFEICAO follows its TEF type
     * into credit or debit, and a VALE_REFEICAO with any other TEF type falls into the unsupported
     * branch.
     */
    @Override
    public void executaTransacao(FinalizadoraValor finalizadoraValor) {
        finvalor = finalizadoraValor;
        preencheInfoTef();
        Finalizadora fin = finvalor.getFinalizadora();
        if (fin.getTipo() == FinalizadoraTipo.CARTAO_CREDITO || //
                (fin.getTipo() == FinalizadoraTipo.VALE_REFEICAO //
                        && Utils.in(fin.getTipoTEF(), TipoTEF.CREDITO_VISTA, TipoTEF.CREDITO_PARCELADO_ADM, TipoTEF.CREDITO_PARCELADO_LOJA))) {
            executaTransacao(3);// Modalidade pagamento Cartão de Crédito
        } else if (fin.getTipo() == FinalizadoraTipo.CARTAO_DEBITO || //
                (fin.getTipo() == FinalizadoraTipo.VALE_REFEICAO //
                        && Utils.in(fin.getTipoTEF(), TipoTEF.DEBITO_VISTA, TipoTEF.DEBITO_PARCELADO, //
                        TipoTEF.DEBITO_PRE, TipoTEF.DEBITO_CDC))) {
            executaTransacao(2);// Modalidade do SITEF para operações de Débito
        } else if (fin.getTipo() == FinalizadoraTipo.VALE_PRESENTE) {
            executaTransacao(15);//15   String - Gift - Venda (Ativação)
        } else if (Utils.in(fin.getTipo(), FinalizadoraTipo.CARTEIRA_DIGITAL, FinalizadoraTipo.PIX)) {
            executaTransacao(122);// Carteira Digital / PIX
        } else {
            preencheInfoTef();
            // No library call is made here. The error is stored on the info object and posted at
            // once so the caller receives a result.
            this.daldanorInfoTEF.setErro("Tef sem suporte a transação do tipo " + fin.getTipo().getDescricao());
            insereDadoGenericoTef();
        }
    }

    private void cancelaTransacao(int modalidadeSitef) {
        setModalidade(modalidadeSitef);
        executaTransacao();
    }

    /**
     * A confirmed transaction is cancelled through the matching cancel modality. An unconfirmed
     * one is still pending, so the whole operation's pending transactions are cancelled instead.
     */
    @Override
    public void cancelaTransacao(FinalizadoraValor finalizadoraValor) {
        finvalor = finalizadoraValor;
        preencheInfoTef();
        if (this.daldanorInfoTEF.isConfirmadaTransacao()) {
            Finalizadora fin = finvalor.getFinalizadora();
            if (fin.getTipo() == FinalizadoraTipo.CARTAO_CREDITO || //
                    (fin.getTipo() == FinalizadoraTipo.VALE_REFEICAO //
                            && Utils.in(fin.getTipoTEF(), TipoTEF.CREDITO_VISTA, TipoTEF.CREDITO_PARCELADO_ADM, TipoTEF.CREDITO_PARCELADO_LOJA))) {
                cancelaTransacao(210);// Cancela Cartão de Crédito
            } else if (fin.getTipo() == FinalizadoraTipo.CARTAO_DEBITO || //
                    (fin.getTipo() == FinalizadoraTipo.VALE_REFEICAO //
                            && Utils.in(fin.getTipoTEF(), TipoTEF.DEBITO_VISTA, TipoTEF.DEBITO_PARCELADO, //
                            TipoTEF.DEBITO_PRE, TipoTEF.DEBITO_CDC))) {
                cancelaTransacao(211);// Cancelamento de Operação Débito
            } else if (fin.getTipo() == FinalizadoraTipo.VALE_PRESENTE) {
                cancelaTransacao(213);// Cancelamento de Operação GIFT
            } else if (Utils.in(fin.getTipo(), FinalizadoraTipo.CARTEIRA_DIGITAL, FinalizadoraTipo.PIX)) {
                cancelaTransacao(123);// 123 - Carteira Digital
            } else {
                preencheInfoTef();
                this.daldanorInfoTEF.setErro("Tef sem suporte a transação do tipo " + fin.getTipo().getDescricao());
                insereDadoGenericoTef();
            }
        } else {
            // For a sale this takes the active sale of the local PDV rather than the sale linked
            // to the finalizadora; otherwise it takes the linked outras operacoes.
            Finalizacao finalizacao = finalizadoraValor.getVenda() != null ?
                    pdvDaldanor.getPdvLocal().getVendaAtiva() : finalizadoraValor.getOutrasOperacoes();
            cancelaPendenciasTEF(finalizacao);
        }
    }

    @Override
    public void correspondenteBancario(DaldanorInfoTefCorrespondente infoCorresp) {
        // Set before the branch runs so that preencheInfoTefOperacoes uses the COO instead of
        // drawing a random cupom number. A type with no case here does nothing.
        this.numeroCupom = String.valueOf(infoCorresp.getCoo());
        switch (infoCorresp.getTipo()) {
            case DMCARD:
                dmCard(infoCorresp);
                break;
            case SAQUE_PIX:
                saquePix(infoCorresp);
                break;
            case GIFT_CARD:
                giftCard(infoCorresp);
                break;
            case VALE_GAS:
                valeGas(infoCorresp);
                break;
        }
    }

    private void dmCard(DaldanorInfoTefCorrespondente infoCorresp) {
        setModalidade(310);// DMcard
        preencheInfoTefOperacoes();
        // preencheInfoTefOperacoes has just replaced daldanorInfoTEF, so value and NSU must be set
        // after it or they would be lost.
        this.daldanorInfoTEF.setValor(infoCorresp.getValor());
        this.daldanorInfoTEF.setNsuHost(infoCorresp.getNsu());
        executaTransacao();
    }

    /**
     * A cancellation carries the original value and NSU, which later answer the library's cancel
     * prompts. A new withdrawal first asks for the amount.
     */
    private void saquePix(DaldanorInfoTefCorrespondente infoCorresp) {
        preencheInfoTefOperacoes();
        if (infoCorresp.isCancelamento()) {
            setModalidade(129);
            this.daldanorInfoTEF.setValor(infoCorresp.getValor());
            this.daldanorInfoTEF.setNsuHost(infoCorresp.getNsu());
        } else {
            setModalidade(124);// 124 - Pagamento de Saque/Troco com QR Code
        }
        this.daldanorInfoTEF.setExibirQrCodeTela(infoCorresp.isExibirQrCodeTela());

        if (baseController == null) {
            baseController = BaseController.getCarrinhoController();
        }
        if (!infoCorresp.isCancelamento()) {
            // Repeats the amount prompt until one is entered. On escape, when no value has been
            // set yet and the operator confirms, the withdrawal is flagged cancelled, posted and
            // the method returns without starting a run.
            while (true) {
                if (solicitaMoeda("Informe o valor para saque") == null) {
                    if (this.daldanorInfoTEF.getValor() == 0 && baseController.confirma("Deseja cancelar o Saque Pix?")) {
                        this.daldanorInfoTEF.setCancelado(true);
                        insereDadoGenericoTef();
                        return;
                    }
                } else {
                    break;
                }
            }
        }
        executaTransacao();
    }

    private void giftCard(DaldanorInfoTefCorrespondente info) {
        preencheInfoTefOperacoes();
        // A cancellation passes the original value and NSU so that the VALOR_TOTAL_CANCELAMENTO
        // and NSU_CANCELAMENTO prompts can be answered without the operator.
        if (info.isCancelamento()) {
            setModalidade(257);
            this.daldanorInfoTEF.setValor(info.getValor());
            this.daldanorInfoTEF.setNsuHost(info.getNsu());
        } else {
            setModalidade(269);
        }
        executaTransacao();
    }

    private void valeGas(DaldanorInfoTefCorrespondente info) {
        preencheInfoTefOperacoes();
        // Same pattern as giftCard: value and NSU are kept for cancellation, and otherwise only
        // the modality is set.
        if (info.isCancelamento()) {
            setModalidade(110);
            this.daldanorInfoTEF.setValor(info.getValor());
            this.daldanorInfoTEF.setNsuHost(info.getNsu());
        } else {
            setModalidade(400);
        }
        executaTransacao();
    }

    /**
     * Date and hour go into the fixed no-mask formats used by the pending calls, and the cupom is
     * the operation's COO.
     */
    private void montaDadosParaPendencia(Finalizacao operacao) {
        this.numeroCupom = String.valueOf(operacao.getCoo());
        this.data = DateUtils.dateToStr(operacao.getDataHora(), DateUtils.FormatsDate.DATE_ENGLISH_NO_MASK);
        this.hora = DateUtils.dateToStr(operacao.getDataHora(), DateUtils.FormatsDate.HOUR_MINUTE_NO_MASK);
    }

    /**
     * Only Venda and OutrasOperacoes are checked for a cancelled situation. Any other Finalizacao
     * is treated as a normal confirmation.
     */
    private void registraConfirmacaoPendencias(Finalizacao operacao) {
        boolean cancelamento = false;
        if (operacao instanceof Venda) {
            Venda venda = (Venda) operacao;
            cancelamento = venda.getSituacao() == VendaSituacao.CANCELADA;
        }
        if (operacao instanceof OutrasOperacoes) {
            OutrasOperacoes outras = (OutrasOperacoes) operacao;
            cancelamento = outras.getSituacao() == OutrasOperacoesSituacao.CANCELADA;
        }
        for (FinalizadoraValor item : operacao.getFinalizadoras()) {
            if (!item.isCancelado()) {
                Finalizadora finalizadora = item.getFinalizadora();
                // Documents are written only for paid, non-cancelled TEF finalizadoras. Each
                // document is added to the in-memory list and inserted on its own.
                if (finalizadora.isUtilizaTEF() && item.isPago()) {
                    FinalizadoraValorDoc fdv = new FinalizadoraValorDoc();
                    fdv.setFinalizadoraValor(item);
                    fdv.setDocTipo(cancelamento ?
                            FinalizadoraDocTipo.TEF_CONFIRMACAO_CANCELAMENTO_TRANSACOES :
                            FinalizadoraDocTipo.TEF_CONFIRMACAO_TRANSACOES);
                    fdv.setValor("OK");
                    item.getDocumentos().add(fdv);
                    Dao.getDaoMov(FinalizadoraValorDocDao.class).insert(fdv);
                }
            }
        }
    }

    /**
     * Replaces daldanorInfoTEF with a new object stamped with the current time and the active
     * operator, dropping anything set on the previous one.
     */
    private void preencheInfoTefOperacoes() {
        this.daldanorInfoTEF = new DaldanorInfoTEF();
        this.daldanorInfoTEF.setDataHora(new Date());
        if (StringUtil.nullOrEmpty(numeroCupom)) {
            // Math.random() lies in [0, 1), so the floor lies in 0 to 899999 and the cupom falls
            // in 1 to 900000; a draw of 0.5 gives 450001. Once drawn, it is kept in the field for
            // later runs.
            numeroCupom = String.valueOf((int) Math.floor(Math.random() * 900000d) + 1);
        }
        this.daldanorInfoTEF.setNumeroCupom(numeroCupom);
        this.daldanorInfoTEF.setOperador(pdvDaldanor.getPdvLocal().getOperadorAtivo());
    }

    /**
     * Drives one interactive run from start to finish and leaves its outcome in daldanorInfoTEF.
     * It returns null on every path.
     */
    private DaldanorInfoTEF executaTransacao() {
        if (baseController == null) {
            baseController = BaseController.getCarrinhoController();
        }

        // These flags are reset before each run. injetaDadoFila being true makes the finally block
        // post the result.
        this.injetaDadoFila = true;
        this.cancelaOperacao = false;
        this.dialogoAberto = null;
        this.emCancelamento = false;

        DaldanorLogger.logDebugger(TagPdv.TEF, "Inicio thread sitef");
        try {
            setMensagem("Aguarde, estabelecendo conexão com TEF...", false);
            // recarrega a biblioteca quando a execução anterior terminou com erro no pinpad
            if (erroPinpad) {
                carregaBlibioteca();

                if (!iniciadoSucesso) {
                    throw new ApplicationException("Problema na inicialização / configuração do Sitef");
                }
                this.erroPinpad = false;
            }
            setMensagem(pdvDaldanor.getUltimaMsg(), false);
            // A null tipoColeDado means this is a payment or operation run, not pinpad
            // identification. Only such runs compute data and hora, which come from the date-hour
            // of daldanorInfoTEF.
            if (this.tipoColeDado == null) {
                Date dtHrOperacao = this.daldanorInfoTEF.getDataHora();
                // Data e Hora são necessário para controle de cancelamento e consulta de pendências
                this.data = DateUtils.dateToStr(dtHrOperacao, DateUtils.FormatsDate.DATE_ENGLISH_NO_MASK);
                this.hora = DateUtils.dateToStr(dtHrOperacao, DateUtils.FormatsDate.HOUR_MINUTE_NO_MASK);
            } else { // identificar pinpad deve fechar os dialogos que estão em tela
                fechaTodosDialogos();
            }

            setParametros();
            // setParametros can set cancelaOperacao. Returning here still runs the finally block,
            // so the result is posted anyway.
            if (cancelaOperacao) {
                return null;
            }

            if (this.daldanorInfoTEF != null) {
                this.daldanorInfoTEF.geraInfosTef("Inicio da execução / parametros classe clisitef");
            }

            // iniciaSiTefInterativo must run only after setParametros and the date and hour setup
            // above.
            this.retorno = iniciaSiTefInterativo();

            // Each step reads the buffer, handles a pending cancel, records the field type, then
            // answers the next command. The field pass must come first because the flags it sets
            // are used by the command pass in the same step.
            while (this.retorno == 10000) {

                this.bufferLeitura = getBufferLeitura();
                analisaCancelamentoInt();
                analisaTipoCampo();

                this.proximoComando = getProximoComando();
                DaldanorLogger.logDebugger(TagPdv.TEF, "Proximo Comando = " + this.proximoComando);

                analisaProximoComando();
                DaldanorLogger.logDebugger(TagPdv.TEF, "Buffer Retornando Tef= " + this.bufferLeitura);
                this.retorno = continuaSiTefInterativo();
            }

            // getRetornoSitef can return null for an unknown code. Such a code counts as a failure
            // with an empty description, so only the buffer text becomes the error.
            DaldanorRetornoSitef retornoSitef = DaldanorRetornoSitef.getRetornoSitef(this.retorno);
            if (retornoSitef != DaldanorRetornoSitef.SUCESSO) {
                String msg = retornoSitef != null && !StringUtil.nullOrEmpty(retornoSitef.getDescricao()) ?
                        retornoSitef.getDescricao() : "";
                // Only the three cancel codes count as a cancellation. Any other failure keeps
                // cancelado false and puts the last buffer text before the description.
                this.daldanorInfoTEF.setCancelado((retornoSitef == DaldanorRetornoSitef.CANCELADA_USUARIO
                        || retornoSitef == DaldanorRetornoSitef.CANCELADA_OPERADOR
                        || retornoSitef == DaldanorRetornoSitef.CANCELADA_AUTOMACAO));
                if (!this.daldanorInfoTEF.isCancelado()) {
                    msg = (!StringUtil.nullOrEmpty(this.bufferLeitura) ? this.bufferLeitura + "\n" : "") + msg;
                }

                this.daldanorInfoTEF.setErro(msg);
                setMensagem(pdvDaldanor.getUltimaMsg(), false);
            }

            // Recorded for the next run, which reloads the library when this is true.
            this.erroPinpad = Utils.in(retornoSitef, DaldanorRetornoSitef.ERRO_PINPAD, DaldanorRetornoSitef.ERRO_PINPAD_42);
            // A successful run with no error is marked paid based on StringUtil.nullOrEmpty over
            // the two receipt copies and the NSU, unless it was already marked paid.
            if (this.daldanorInfoTEF.getErro() == null && !this.daldanorInfoTEF.isPago() && retornoSitef == DaldanorRetornoSitef.SUCESSO) {
                this.daldanorInfoTEF.setPago(!StringUtil.nullOrEmpty(this.daldanorInfoTEF.getVia1(), this.daldanorInfoTEF.getVia2(), this.daldanorInfoTEF.getNsu()));
            }

        } finally {
            // State is reset here even on exceptions, so a failed run leaves no open dialog,
            // capture type or menu flag behind for the next one.
            if (this.injetaDadoFila) {
                insereDadoGenericoTef();
            }

            if (this.dialogoAberto != null) {
                this.dialogoAberto.fechar();
                this.dialogoAberto = null;
            }
            this.tipoColeDado = null;
            this.aguardandoDado = false;
            this.executenadoMenuGerencial = false;
            this.emCancelamento = false;
            this.identificaPinpad = false;

            fechaTodosDialogos();
        }

        return null;
    }

    /**
     * Answers the command the library asked for, using bufferLeitura as the prompt text and
     * setBuffer for the reply.
     */
    private void analisaProximoComando() {
        switch (DaldanorOperacaoSitef.getOperacao(this.proximoComando)) {
            case MENSAGEM_OPERADOR:
            case MENSAGEM_TODOS:
            case MENSAGEM_CLIENTE:
            case DEVE_EXIBIR_MENSAGEM:
                // Text is shown only for payment runs with no dialog open; pinpad identification
                // stays silent.
                if (tipoColeDado == null && dialogoAberto == null) {
                    setMensagem(this.bufferLeitura, this.aguardandoDado);
                    this.pdvDaldanor.setUltimaMsg(this.bufferLeitura);
                }
                // With a pinpad, command code 3, no on-screen QR code and no cancel in progress,
                // the run switches to waiting for input.
                if (!this.daldanorInfoTEF.isExibirQrCodeTela() && this.isUtilizaPinPad() && this.proximoComando == 3 && !this.aguardandoDado && !emCancelamento) {
                    this.aguardandoDado = true;
                }
                break;
            case AGUARDE_OPERACAO_CANCELAR:
                if (!this.aguardandoDado && !emCancelamento) {
                    this.aguardandoDado = true;
                }
                break;
            case TITULO_MENSAGEM:
                tituloOpcoes = this.bufferLeitura;
                DaldanorLogger.logDebugger(TagPdv.TEF, "Insere titulo mensagem = " + this.bufferLeitura);
                break;
            case REMOVE_TITULO_MENSAGEM:
                tituloOpcoes = null;
                break;
            case REMOVE_MENSAGEM_OPERADOR:
            case REMOVE_MENSAGEM_CLIENTE:
            case REMOVE_MENSAGEM_TODOS:
                this.bufferLeitura = null;
                break;
            case MENU_OPCOES_SELECIONAR:
            case COLETA_DADO:
                if (!emCancelamento) {
                    // Field type 'informar parcelas' answers with the count already typed, so the
                    // operator is not asked a second time.
                    int validaTipoCampoParcela = getTipoCampo();
                    DaldanorOperacaoSitef parcela = DaldanorOperacaoSitef.getOperacao(validaTipoCampoParcela);
                    if (parcela == DaldanorOperacaoSitef.INFORMAR_PAECELAS && this.numeroParcelaDigitada > 0) {
                        setBuffer(String.valueOf(this.numeroParcelaDigitada));
                    } else {
                        String retDado;
                        if (solicitandoDataCancelamento) {
                            // Rearranges data by position, putting characters 6-8 first, then 4-6,
                            // then 0-4; an 8-character 12345678 becomes 78563412.
                            retDado = this.data.substring(6, 8) + this.data.substring(4, 6) + this.data.substring(0, 4);
                            solicitandoDataCancelamento = false;
                        } else if (solicitandoNsuCancelamento && !StringUtil.nullOrEmpty(daldanorInfoTEF.getNsuHost())) {
                            retDado = daldanorInfoTEF.getNsuHost();
                            solicitandoNsuCancelamento = false;
                        } else {
                            retDado = solicitaTexto(tituloOpcoes, bufferLeitura);
                        }
                        // A null reply means the operator escaped, so the run is cancelled through
                        // the same path used for a cancel key.
                        if (retDado == null) {
                            this.cancelaOperacao = true;
                            analisaCancelamentoInt();
                            break;
                        }
                        setBuffer(retDado);
                    }
                }
                break;
            case COLETA_VALOR_MONETARIO:
                if (!emCancelamento) {
                    Double retMoeda;
                    // During a cancellation the stored original value answers the prompt once, and
                    // the flag is then cleared.
                    if (solicitandoValorCancelamento) {
                        retMoeda = daldanorInfoTEF.getValor();
                        solicitandoValorCancelamento = false;
                    } else {
                        retMoeda = solicitaMoeda(bufferLeitura);
                    }
                    if (retMoeda != null) {
                        // Commas are removed and dots turned into commas, so a formatted 12.50 is
                        // sent as 12,50. When the operator escapes, the buffer is left untouched.
                        setBuffer(StringUtil.formatDecimal(2, retMoeda).replace(",", "").replace(".", ","));
                    }
                }
                break;
            case EXIBIR_QROCODE_CARTEIRA_DIGITAL:
                if (!emCancelamento) {
                    // Shows the QR code with the value formatted as R$ and marks the run as
                    // waiting for the customer.
                    Tela.get().setDlgQrCode("R$ " + Utl.formataMoeda(daldanorInfoTEF.getValor()), this.bufferLeitura, DialogoQrCode.getInstance().getMonitor());
                    if (!aguardandoDado) {
                        aguardandoDado = true;
                    }
                    this.fechaTodosDialogos();
                }
                break;
            case REMOVE_QRCODE_CARTEIRA_DIGITAL:
                // Takes whatever dialog is open on screen and closes it through the subclass hook,
                // which also ends the waiting state.
                this.dialogoAberto = Tela.get().getDialogoAberto();
                fechaDialogo(dialogoAberto);
                this.aguardandoDado = false;
                dialogoAberto = null;
                break;
            case MENSAGEM_QRCODE_CARTEIRA_DIGITAL:
                if (!this.cancelaOperacao) {
                    this.dialogoAberto = Tela.get().getDialogoAberto();
                    // With a QR dialog open, or with an on-screen QR code, the text goes to the
                    // controller display; otherwise it becomes the status message.
                    if (this.dialogoAberto instanceof DlgQrCode || daldanorInfoTEF.isExibirQrCodeTela()) {
                        this.baseController.display(this.bufferLeitura);
                    } else {
                        setMensagem(this.bufferLeitura, this.aguardandoDado);
                    }
                }
                break;
            case MENSAGEM_PINPAD_CONFIRMACAO:
                msgPerguntaInterativa = bufferLeitura;
                if (!this.cancelaOperacao) {
                    // identificar pinpad não deve abrir tela de confirmação
                    if (tipoColeDado != null) {
                        this.setBuffer("0");
                    } else if (this.confirmadoCancelamento && emCancelamento) {
                        setBuffer("0");
                        confirmadoCancelamento = false;
                    } else {
                        // A negative answer from the operator sends 0 and a positive one sends 1.
                        setBuffer(!perguntaInterativa() ? "0" : "1");
                    }
                } else {
                    // In this branch cancelaOperacao is true, so the buffer receives 0.
                    int retornoPipad = cancelaOperacao ? 1 : 0;
                    setBuffer(String.valueOf(retornoPipad == 1 || cancelaOperacao ? 0 : 1));
                }
                break;
            case COLETA_DADOS_PINPAD:
                // Runs only for identification, since tipoColeDado is set only by
                // identificaCliente.
                montaColetaDados(tipoColeDado);
                break;
            default:
                // Other commands push a pending parcel count, if there is one, and clear it so it
                // is sent only once.
                if (this.numeroParcelaDigitada != null) {
                    this.setBuffer(String.valueOf(this.numeroParcelaDigitada));
                    this.numeroParcelaDigitada = null;
                }
                break;
        }
    }

    /**
     * Stores each result field the library reports into daldanorInfoTEF, and sets the cancellation
     * flags that analisaProximoComando reads in the same step.
     */
    private void analisaTipoCampo() {
        int tipoCampo = getTipoCampo();
        DaldanorLogger.logDebugger(TagPdv.TEF, "analiseTipoCampo = " + tipoCampo);

        switch (DaldanorOperacaoSitef.getOperacao(tipoCampo)) {
            case ID_CARTEIRA_DIGITAL:
                this.daldanorInfoTEF.setCodigoBandeira(bufferLeitura);
                break;
            case NOME_CARTEIRA_DIGITAL:
                this.daldanorInfoTEF.setBandeira(bufferLeitura);
                break;
            case MODALIDADE_CANCELAMENTO:
                textoCancelamento = this.bufferLeitura;
                break;
            case PRIMEIRA_VIA:
                // A cancellation text is placed before each receipt copy, separated by a blank
                // line.
                if (!StringUtil.nullOrEmpty(this.textoCancelamento)) {
                    bufferLeitura = textoCancelamento + "\r\n\r\n" + bufferLeitura;
                }
                this.daldanorInfoTEF.setVia1(bufferLeitura);
                break;
            case SEGUNDA_VIA:
                if (!StringUtil.nullOrEmpty(this.textoCancelamento)) {
                    bufferLeitura = textoCancelamento + "\r\n\r\n" + bufferLeitura;
                }
                this.daldanorInfoTEF.setVia2(bufferLeitura);
                textoCancelamento = null;
                break;
            case CODIGO_REDE:
                this.daldanorInfoTEF.setCodigoRede(bufferLeitura);
                break;
            case CODIGO_BANDEIRA:
                this.daldanorInfoTEF.setCodigoBandeira(bufferLeitura);
                break;
            case CODIGO_NSU:
                this.daldanorInfoTEF.setNsu(bufferLeitura);
                break;
            case CODIGO_NSU_HOST:
                this.daldanorInfoTEF.setNsuHost(bufferLeitura);
                break;
            case CODIGO_AUTORIZACAO:
                this.daldanorInfoTEF.setCodigoAutorizacao(bufferLeitura);
                break;
            case BIN:
                this.daldanorInfoTEF.setBin(bufferLeitura);
                // The BIN is stored before validation, so it stays on the info object whatever the
                // check decides.
                validaBinPermitido(bufferLeitura);
                break;
            case NOME_BANDEIRA_CARTAO:
                this.daldanorInfoTEF.setBandeira(bufferLeitura);
                break;
            case CODIGO_ESTABELECIMENTO:
                this.daldanorInfoTEF.setCodigoEstabelecimento(bufferLeitura);
                break;
            case NOME_REDE:
                this.daldanorInfoTEF.setRede(bufferLeitura);
                break;
            case INFORMAR_PAECELAS:
                // A parcel count already on daldanorInfoTEF is reused. Otherwise the operator is
                // asked until a nonzero number is given. Escape gives null and repeats the prompt.
                // Text that is not numeric throws NumberFormatException.
                int parcelas = daldanorInfoTEF.getTotalParcelas();
                if (parcelas > 0) {
                    numeroParcelaDigitada = parcelas;
                } else {
                    while (numeroParcelaDigitada == null || numeroParcelaDigitada == 0) {
                        String parcela = solicitaTexto("Parcela TEF", "Informe o número de parcelas");
                        numeroParcelaDigitada = !StringUtil.nullOrEmpty(parcela) ? Integer.parseInt(parcela) : null;
                        if (numeroParcelaDigitada == null || numeroParcelaDigitada == 0) {
                            this.msgErro("Obrigatório informar um valor para a parcela");
                        }
                    }
                    this.daldanorInfoTEF.setTotalParcelas(numeroParcelaDigitada);
                }
                break;
            case CNPJ_CREDENCIADORA:
                this.daldanorInfoTEF.setCnpjCredenciadoraNFCE(bufferLeitura);
                break;
            case CODIGO_BANDEIRA_CREDENCIADORA:
                this.daldanorInfoTEF.setBandeiraNFCe(bufferLeitura);
                break;
            case CODIGO_AUTORIZACAO_NFCE_SAT:
                this.daldanorInfoTEF.setAutorizacaoNFCE(bufferLeitura);
                break;
            case CODIGO_CREDENCIADORA:
                this.daldanorInfoTEF.setCodigoCredenciadoraNFCE(bufferLeitura);
                break;
            case EMBOSSO:
                this.daldanorInfoTEF.setEmbosso(bufferLeitura);
                break;
            case CODIGO_NSU_ORIGEM:
                this.daldanorInfoTEF.setNsuOrigem(bufferLeitura);
                break;

            case RETORNO_DIGITACAO_PINPAD:
                this.daldanorInfoTEF.setCpf(bufferLeitura);
                break;

            case DATA_HORA_TRANSACAO:
                // An unparsable date-hour throws from DateUtils and leaves the loop through the
                // finally block.
                this.daldanorInfoTEF.setDataHoraTransacao(DateUtils.parseDateTime(bufferLeitura, DateUtils.FormatsDate.DATE_TIME_ENGLISH_NO_MASK));
                break;

            case CODIGO_AUTORIZACAO_ESTENDIDO:
                this.daldanorInfoTEF.setCodAutEstendido(bufferLeitura);
                break;
            case VALOR_ATIVACAO_GIFT:
            case VALOR_TOTAL_PAGO:
                // The library sends cents, so 1050 is stored as 10.5. Non-numeric text throws
                // NumberFormatException.
                this.daldanorInfoTEF.setValor(Double.parseDouble(bufferLeitura) / 100d);
                break;
            case VALOR_TOTAL_CANCELAMENTO:
                // Set only when a cancellation value is already known, so the prompt falls back to
                // the operator when none is stored.
                if (this.daldanorInfoTEF.getValor() > 0) {
                    solicitandoValorCancelamento = true;
                }
                break;
            case DATA_CANCELAMENTO:
                solicitandoDataCancelamento = true;
                break;
            case NSU_CANCELAMENTO:
                solicitandoNsuCancelamento = true;
                break;
            case CONFIRMA_CANCELAMENTO:
                confirmadoCancelamento = true;
                break;
            case PAGAMENTO_GENERICO:
            case CANCELAMENTO_PAGAMENTO_GENERICO:
                // The raw field type is kept as the correspondent operation code on the info
                // object.
                this.daldanorInfoTEF.setOperCorrespondenteBancario(tipoCampo);
                break;
        }
    }

    /**
     * Picks the parameter set for the pinpad capture. Types without a case send nothing.
     */
    private void montaColetaDados(TipoDado tipo) {
        switch (tipo) {
            case CPF:
            case CPF_CNPJ:
                montaColetaCpf();
                break;
            case CNPJ:
                montaColetaCnpj();
                break;
            case TELEFONE:
                montaColetaTelefone();
                break;
            case SENHA:
                montaColetaToken();
                break;
            case NUMERO_CARTAO:
                montaColetaNumeroCartaoConvenio();
                break;
        }
    }

    /**
     * Answers the pinpad's parameter queries with 11 digits for both minimum and maximum, and 0
     * for the idle timeout. The typed digits come back as RETORNO_DIGITACAO_PINPAD.
     */
    private void montaColetaCpf() {
        int tipoCampo = getTipoCampo();
        DaldanorLogger.logDebugger(TagPdv.TEF, "montaColetaCpf Campo = " + tipoCampo);

        switch (DaldanorOperacaoSitef.getOperacao(tipoCampo)) {
            case RETORNO_DIGITACAO_PINPAD:
                this.daldanorInfoTEF.setCpf(bufferLeitura);
                break;
            case CODIGO_HEX_PORTADOR:
                setBuffer("7");
                break;
            case TAMANHO_MINIMO:
                setBuffer("11");
                break;
            case TAMANHO_MAXIMO:
                setBuffer("11");
                break;
            case TEMPO_ESPERA_MAXIMO_INATIVIDADE:
                setBuffer("0");
                break;
        }
    }

    /**
     * Same pattern as the CPF capture with 14 digits. The typed value is stored through setCpf.
     */
    private void montaColetaCnpj() {
        int tipoCampo = getTipoCampo();
        DaldanorLogger.logDebugger(TagPdv.TEF, "montaColetaCpf Campo = " + tipoCampo);

        switch (DaldanorOperacaoSitef.getOperacao(tipoCampo)) {
            case RETORNO_DIGITACAO_PINPAD:
                this.daldanorInfoTEF.setCpf(bufferLeitura);
                break;
            case CODIGO_HEX_PORTADOR:
                setBuffer("D");
                break;
            case TAMANHO_MINIMO:
                setBuffer("14");
                break;
            case TAMANHO_MAXIMO:
                setBuffer("14");
                break;
            case TEMPO_ESPERA_MAXIMO_INATIVIDADE:
                setBuffer("0");
                break;
        }
    }

    /**
     * Accepts 10 to 11 digits. Only this capture stores its value with setTelefone.
     */
    private void montaColetaTelefone() {
        int tipoCampo = getTipoCampo();
        DaldanorLogger.logDebugger(TagPdv.TEF, "montaColetaCpf Campo = " + tipoCampo);

        switch (DaldanorOperacaoSitef.getOperacao(tipoCampo)) {
            case RETORNO_DIGITACAO_PINPAD:
                this.daldanorInfoTEF.setTelefone(bufferLeitura);
                break;
            case CODIGO_HEX_PORTADOR:
                setBuffer("5");
                break;
            case TAMANHO_MINIMO:
                setBuffer("10");
                break;
            case TAMANHO_MAXIMO:
                setBuffer("11");
                break;
            case TEMPO_ESPERA_MAXIMO_INATIVIDADE:
                setBuffer("0");
                break;
        }
    }

    /**
     * Accepts 4 to 6 characters, and the typed value is stored through setCpf.
     */
    private void montaColetaToken() {
        int tipoCampo = getTipoCampo();
        DaldanorLogger.logDebugger(TagPdv.TEF, "montaColetaCpf Campo = " + tipoCampo);

        switch (DaldanorOperacaoSitef.getOperacao(tipoCampo)) {
            case RETORNO_DIGITACAO_PINPAD:
                this.daldanorInfoTEF.setCpf(bufferLeitura);
                break;
            case CODIGO_HEX_PORTADOR:
                setBuffer("31");
                break;
            case TAMANHO_MINIMO:
                setBuffer("4");
                break;
            case TAMANHO_MAXIMO:
                setBuffer("6");
                break;
            case TEMPO_ESPERA_MAXIMO_INATIVIDADE:
                setBuffer("0");
                break;
        }
    }

    /**
     * Accepts 4 to 12 characters, and the value is stored through setCpf.
     */
    private void montaColetaNumeroCartaoConvenio() {
        int tipoCampo = getTipoCampo();
        DaldanorLogger.logDebugger(TagPdv.TEF, "montaColetaCpf Campo = " + tipoCampo);

        switch (DaldanorOperacaoSitef.getOperacao(tipoCampo)) {
            case RETORNO_DIGITACAO_PINPAD:
                this.daldanorInfoTEF.setCpf(bufferLeitura);
                break;
            case CODIGO_HEX_PORTADOR:
                setBuffer("1E");
                break;
            case TAMANHO_MINIMO:
                setBuffer("4");
                break;
            case TAMANHO_MAXIMO:
                setBuffer("12");
                break;
            case TEMPO_ESPERA_MAXIMO_INATIVIDADE:
                setBuffer("0");
                break;
        }
    }

    private void analisaCancelamentoInt() {
        // Hands the superclass cancel check the two callbacks to run when a cancel request is
        // accepted or turned down.
        analisaCancelamento(this::cancelamentoSucesso, this::cancelamentoCancelado);
    }

    /**
     * Tells the library to continue with codigoCancelamento, leaves the waiting state and closes
     * any dialog the run opened.
     */
    private Object cancelamentoSucesso() {
        setContinuaNavegacao(codigoCancelamento);
        aguardandoDado = false;
        if (this.dialogoAberto != null) {
            fechaDialogo(this.dialogoAberto);
        }
        return null;
    }

    /**
     * Shows a prompt on the main flow and blocks this thread until the operator answers. It
     * returns null on escape.
     */
    private String solicitaTexto(String titulo, String msg) {
        aguardandoSolicitaTexto = false;
        this.dado = null;
        baseController.executaNoFluxoPrincipal(() -> {
            fechaTodosDialogos();
            baseController.limpaDados();
            // A message with semicolons becomes a menu where each item starts with its numeric
            // key, so 1:Credito;2:Debito gives options 1 and 2. A key that is not a number throws
            // NumberFormatException.
            String[] decodeOpcoes = msg.split(";");
            if (decodeOpcoes.length > 1) {
                List<Tuple2<Integer, String>> listaOpcoes = new ArrayList<>();
                for (int i = 0; i < decodeOpcoes.length; i++) {
                    String item = decodeOpcoes[i];
                    listaOpcoes.add(new Tuple2(Integer.valueOf(item.split(":")[0]), item));
                }
                this.dado = baseController.solicitaOpcaoDado(titulo, listaOpcoes);
            } else {
                // A single prompt asks for an integer unless its text contains comnect, which asks
                // for free text.
                this.dado = baseController.solicitaDado(msg, msg.toLowerCase().contains("comnect") ?
                        TipoDado.TEXTO : TipoDado.INTEIRO, "");
            }
            aguardandoSolicitaTexto = true;
        });
        // Polls every 100 ms until the main-flow lambda sets the flag, so this must not be called
        // from the main flow itself.
        while (!aguardandoSolicitaTexto) {
            Utils.sleep(100);
        }
        return (this.dado != null && !(this.dado == null || this.dado.isEsc())) ?
                this.dado.asString() : null;
    }

    /**
     * Blocks like solicitaTexto. The amount typed is also stored on daldanorInfoTEF when no value has
     * been set yet. Returns null on escape.
     */
    private Double solicitaMoeda(String msg) {
        aguardandoSolicitaTexto = false;
        this.dado = null;
        baseController.executaNoFluxoPrincipal(() -> {
            fechaTodosDialogos();
            baseController.limpaDados();
            // The amount is kept on daldanorInfoTEF only when no value is stored yet, so a value
            // passed for a cancellation is not overwritten.
            Double dadoMoeda = baseController.solicitaMoeda(msg);
            this.dado = new EntradaDado.Dado();
            dado.valor = dadoMoeda;
            if (dadoMoeda != null && daldanorInfoTEF.getValor() == 0) {
                daldanorInfoTEF.setValor(dadoMoeda);
            }
            aguardandoSolicitaTexto = true;
        });
        while (!aguardandoSolicitaTexto) {
            Utils.sleep(100);
        }
        return (this.dado != null && !(this.dado == null || this.dado.isEsc())) ?
                this.dado.asDouble() : null;
    }

    /**
     * Blocks like solicitaTexto until the error has been shown on the main flow.
     */
    public void msgErro(String msg) {
        aguardandoSolicitaTexto = false;
        this.dado = null;
        baseController.executaNoFluxoPrincipal(() -> {
            baseController.msgErro(msg);
            aguardandoSolicitaTexto = true;
        });
        while (!aguardandoSolicitaTexto) {
            Utils.sleep(100);
        }
    }

    /**
     * Blocks the same way as msgErro until the message has been shown.
     */
    public void mensagem(String msg) {
        aguardandoSolicitaTexto = false;
        this.dado = null;
        baseController.executaNoFluxoPrincipal(() -> {
            baseController.mensagem(msg);
            aguardandoSolicitaTexto = true;
        });
        while (!aguardandoSolicitaTexto) {
            Utils.sleep(100);
        }
    }

    /**
     * Wraps each non-empty list in braces in a fixed order. For example, only enabled X and
     * disabled Y gives {TransacoesHabilitadas=X}{TransacoesDesabilitadas=Y}, and no lists give an
     * empty string.
     */
    protected String retornaConfigs() {
        StringBuilder transacoes = new StringBuilder();
        if (!StringUtil.nullOrEmpty(this.cfgTransacoesHabilitadas)) {
            transacoes.append("{TransacoesHabilitadas=" + this.cfgTransacoesHabilitadas + "}");
        }

        if (!StringUtil.nullOrEmpty(this.cfgTransacoesAdicionaisHabilitadas)) {
            transacoes.append("{TransacoesAdicionaisHabilitadas=" + this.cfgTransacoesAdicionaisHabilitadas + "}");
        }

        if (!StringUtil.nullOrEmpty(this.cfgTransacoesDesabilitadas)) {
            transacoes.append("{TransacoesDesabilitadas=" + this.cfgTransacoesDesabilitadas + "}");
        }
        return transacoes.toString();
    }

    /**
     * Merges the restrictions of daldanorInfoTEF into the disabled list. The contains check is by
     * substring, so an entry found inside an existing one is not added. For example, "10;20" with
     * restrictions "20;30" gives " TransacoesDesabilitadas:[10;20;30]", including the leading
     * space.
     */
    protected String retornaConfigsDesabilitadasCartao() {
        StringBuilder transacoes = new StringBuilder();

        String desabilitadas = this.cfgTransacoesDesabilitadas;
        if (StringUtil.nullOrEmpty(desabilitadas)) {
            // With no configured list, the restrictions are used as they are, without the merge
            // below.
            desabilitadas = this.daldanorInfoTEF.getRestricoes();
        } else if (!StringUtil.nullOrEmpty(this.daldanorInfoTEF.getRestricoes())) {
            for (String cfg : this.daldanorInfoTEF.getRestricoes().split(";")) {
                if (!desabilitadas.contains(cfg)) {
                    desabilitadas += ";" + cfg;
                }
            }
        }

        if (!StringUtil.nullOrEmpty(desabilitadas)) {
            transacoes.append(" TransacoesDesabilitadas:[" + desabilitadas + "]");
        }
        return transacoes.toString();
    }

    /**
     * Values from the service config take priority. The ini properties are read only for empty
     * lists or a port at or below zero.
     */
    protected void carregaTransacoesDefault(Properties cfgIni) {
        this.cfgTransacoesAdicionaisHabilitadas = configSitef.getTransacoesAdicionaisHabilitadas();
        this.cfgTransacoesDesabilitadas = configSitef.getTransacoesDesabilitadas();
        this.cfgTransacoesHabilitadas = configSitef.getTransacoesHabilitadas();
        this.portaSitef = configSitef.getPortaSitef();

        if (StringUtil.nullOrEmpty(this.cfgTransacoesHabilitadas)) {
            this.cfgTransacoesHabilitadas = cfgIni.getProperty("TransacoesHabilitadas", "");
        }

        if (StringUtil.nullOrEmpty(this.cfgTransacoesDesabilitadas)) {
            this.cfgTransacoesDesabilitadas = cfgIni.getProperty("TransacoesDesabilitadas", "");
        }

        if (StringUtil.nullOrEmpty(this.cfgTransacoesAdicionaisHabilitadas)) {
            this.cfgTransacoesAdicionaisHabilitadas = cfgIni.getProperty("TransacoesAdicionaisHabilitadas", "");
        }

        if (this.portaSitef <= 0) {
            // Falls back to port 4096 when neither source gives one. A non-numeric PortaSiTef
            // property throws NumberFormatException.
            this.portaSitef = Integer.valueOf(cfgIni.getProperty("PortaSiTef", "4096"));
        }
    }

}
