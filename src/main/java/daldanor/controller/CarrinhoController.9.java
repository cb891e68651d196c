package daldanor.controller;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.persistance.Dao;
import daldanor.common.tuples.Tuple2;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.daos.VendaDao;
import daldanor.daos.VendaItemCompValorDao;
import daldanor.daos.VendaItemDao;
import daldanor.entidades.Configs;
import daldanor.entidades.Finalizadora;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.Liberacao;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.Operacao;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.Pedido;
import daldanor.entidades.TipoCompVendaItem;
import daldanor.entidades.TipoDado;
import daldanor.entidades.TipoSolicitacaoRG;
import daldanor.entidades.Usuario;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaItemCompValor;
import daldanor.entidades.VendaSituacao;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.Initializable;
import daldanor.pdv.workflow.WorkFlowSelfService;
import daldanor.pdv.workflow.WorkFlowSelfServiceBasico;
import daldanor.promocao.PromocaoService;
import daldanor.service.CrmService;
import daldanor.service.TributoItemService;
import daldanor.sincronizacao.DaldanorSincronizacao;
import daldanor.vasilhame.VasilhameService;
import java.util.Date;
import java.util.List;

public class CarrinhoController extends BaseController implements Initializable {

    protected Venda vendaAtual;

    private VendaDao vendaDao;

    private VendaItemDao vendaItemDao;


    private PdvLocal pdvLocal;

    private PromocaoService promocaoService;

    private VasilhameService vasilhameService;

    private boolean configSolicitaDataCliente;

    private TributoItemService tributoItemService;

    //true se a chamada para registraItem foi feita pelo resgistraItemVasilhame
    private boolean registrandoFilho;


    //indica a mercadoria sendo solicitada para quantidade composta
    private String mercadoriaCodigoComposicaoAtual;


    /**
     * Registers the associated (child) item of a container item. The flag stays true only while
     * the child is being registered. The finally block clears it and the partial-processing state
     * even if registration throws, so the next call starts clean.
     */
    public void resgistraItemVasilhame(VendaItem vendaItem) {
        try {
            registrandoFilho = true;

            PacoteRegistraItem pacoteRegistraItem = new PacoteRegistraItem();
            pacoteRegistraItem.setCodigo(vendaItem.getMercadoria().getMercadoriaAssociada().getCodigo());
            pacoteRegistraItem.setQtde(vendaItem.getQtde());
            // The child quantity is normally the parent's quantity. After partial processing, the
            // auxiliary quantity wins when it differs: a parent of 6 with an auxiliary quantity of
            // 4 registers a child of 4.
            if (vasilhameService.getProcessouParcial()) {
                if (vasilhameService.getQtdeVasilhameAux() != vendaItem.getQtde()) {
                    pacoteRegistraItem.setQtde(vasilhameService.getQtdeVasilhameAux());
                    doRegistraItem(pacoteRegistraItem);
                } else {
                    doRegistraItem(pacoteRegistraItem);
                }
            } else {
                doRegistraItem(pacoteRegistraItem);
            }

        } finally {
            registrandoFilho = false;
            vasilhameService.setProcessouParcial(false);
            vasilhameService.setQtdeVasilhameAux(0);
        }
    }

    private Pedido pedido;

    /**
     * Returns (release, inError). The release is null unless an ATIVOAUTENTICACAO release was
     * granted. inError is true when the quantity must be rejected.
     */
    private Tuple2<Liberacao, Boolean> validaQtdeMultiplicacao(double qtde, Mercadoria mercadoria) {
        boolean emErro = false;
        Liberacao liberacaoMultiplicacao = null;
        Tuple2<Liberacao, Boolean> tuple = new Tuple2<Liberacao, Boolean>();

        Double qtdeMaxMultiplicacao = mercadoria.getQtdeMaxMultiplicacao();
        // Checks only a quantity other than 1 on a non-scale item with a multiplication mode set.
        // Checks are skipped while a composite quantity is being asked for, or when a pedido is
        // loaded.
        if (qtde != 1 && !mercadoria.isBalanca() && mercadoria.getMultiplicacao() != null && mercadoriaCodigoComposicaoAtual == null && pedido == null) {
            switch (mercadoria.getMultiplicacao()) {
                case INATIVO:
                    msgErro("Mercadoria não aceita multiplicação.");
                    emErro = true;
                    break;
                case ATIVO:
                    // A missing or zero limit on the item falls back to the general config. A
                    // limit still zero after that means no limit.
                    if (qtdeMaxMultiplicacao == null || qtdeMaxMultiplicacao == 0) {
                        qtdeMaxMultiplicacao = configService.asDoubleObject(Configs.GER_QTD_MAXIMA_MULTIPlICACAO_ITEM);
                        qtdeMaxMultiplicacao = qtdeMaxMultiplicacao == null ? 0 : qtdeMaxMultiplicacao;
                    }

                    // The comparison is strict. With a limit of 10, a quantity of 10 passes and 12
                    // is rejected.
                    if (qtde > qtdeMaxMultiplicacao && qtdeMaxMultiplicacao > 0) {
                        msgErro("Quatidade máxima de multiplicação atingida.");
                        emErro = true;
                    }
                    break;

                case ATIVOAUTENTICACAO:
                    if (qtdeMaxMultiplicacao == null || qtdeMaxMultiplicacao == 0) {
                        qtdeMaxMultiplicacao = configService.asDoubleObject(Configs.GER_QTD_MAXIMA_MULTIPlICACAO_ITEM);
                        qtdeMaxMultiplicacao = qtdeMaxMultiplicacao == null ? 0 : qtdeMaxMultiplicacao;
                    }

                    if (qtde > qtdeMaxMultiplicacao && qtdeMaxMultiplicacao > 0) {
                        msgErro("Quatidade máxima de multiplicação atingida.");
                        emErro = true;
                    }

                    // Authorization is asked only after the limit check has passed. A refused or
                    // cancelled release also rejects the quantity.
                    if (!emErro) {
                        liberacaoMultiplicacao = solicitaLiberacao(Operacao.LIBERA_MULTIPLICACAO_MERCADORIA);
                        if (liberacaoMultiplicacao == null) {
                            msgErro("Liberação não permitida");
                            emErro = true;
                        }
                    }
                    break;
            }
        }

        tuple.a = liberacaoMultiplicacao;
        tuple.b = emErro;

        return tuple;
    }


    /**
     * Reuses the sale's RG and birth date without prompting when the sale already has a birth date
     * or a release for age-restricted goods. Otherwise it prompts, pre-filled from the PDV
     * context. The prompt also runs when there is no sale. Null means the customer was not
     * accepted.
     */
    private PacoteDados18 validaMercadoriaMaioridade(Venda venda) {

        PacoteDados18 dados18 = null;
        boolean semVenda = venda == null;
        boolean semLiberacao = semVenda || venda.getLiberacao(Operacao.LIBERA_MERCADORIA_DESTINADA_MAIOR) == null;

        if (!semVenda && (venda.getDataNascimentoCliente() != null || !semLiberacao)) {
            if (venda.getDataNascimentoCliente() != null || !semLiberacao) {
                dados18 = new PacoteDados18();
                dados18.setRg(venda.getRgCliente());
                dados18.setDataNascimento(venda.getDataNascimentoCliente());
            }
        } else {
            dados18 = new PacoteDados18();
            dados18.setRg(pdvLocal.getCtxRgCliente());
            dados18.setDataNascimento(pdvLocal.getCtxDataNascimentoCliente());
            dados18 = solicitaDadosMaior18(dados18);
        }
        return dados18;
    }

    public boolean setTributosItem(VendaItem item) {
        String erro = tributoItemService.setTributosItem(item);
        if (erro != null) {
            msgErro(erro);
            return false;
        }
        return true;
    }

    /**
     * Cancelled items are not re-taxed, but a commission already recorded on them is reset to 0.
     * The item's seller takes precedence over the sale's seller.
     */
    private void recalculaTributos() {
        for (VendaItem item : vendaAtual.getItens()) {
            if (!item.isCancelado()) {
                setTributosItem(item);
                vendaItemDao.update(item);
            }

            //ajusta comissao dos itens
            if (item.getItemCompValor(TipoCompVendaItem.COMISSAOVENDEDOR) != null) {
                Usuario vendedor = item.getVendedor() == null ? vendaAtual.getVendedor() : item.getVendedor();
                if (!item.isCancelado()) {
                    // Commission is rounded to ABNT. A net total of 50.00 at 3% gives 1.50.
                    double comissao = MathUtil.roundAbnt(item.getValorLiquidoTotal() * (vendedor.getComissao() / 100.0));
                    aplicaComissaoItem(item, comissao, vendedor.getComissao());
                } else {
                    aplicaComissaoItem(item, 0d, vendedor.getComissao());
                }
            }
        }
    }


    /**
     * Returns null when the customer is refused: ESC on the birth date, age under 18, or ESC on a
     * mandatory RG. Otherwise it returns the same object with the collected fields.
     */
    private PacoteDados18 solicitaDadosMaior18(PacoteDados18 dados18) {

        // The warning is skipped when self-checkout is set to request a release for age-restricted
        // goods.
        if (!configService.asBoolean(Configs.SELF_SOLICITA_LIBERACAO_MERC_DESTINADA_MAIOR))
            alertaDialogo("MERCADORIA DESTINADO A MAIORES DE 18 ANOS");

        //Solicitando data nascimento
        if (configSolicitaDataCliente) {
            if (dados18.getDataNascimento() == null) {
                // Loops until a valid date is entered. Only ESC leaves the loop without one.
                while (true) {
                    EntradaDado.Dado dado = solicitaDado("DATA DE NASCIMENTO:", TipoDado.DATA, "");
                    if (dado.isEsc()) {
                        return null;
                    } else {
                        Date dataNasc = dado.asDate();
                        if (dataNasc == null) {
                            alertaDialogo("Data nascimento inconsistente");
                            continue;
                        } else {
                            dados18.setDataNascimento(dataNasc);
                            break;
                        }
                    }
                }
            }

            // Age is measured in whole years up to now, so someone turning 18 later this year is
            // still refused.
            if (DateUtils.yearsInterval(dados18.getDataNascimento(), new Date()) < 18) {
                alertaDialogo("Menor que 18 anos");
                return null;
            }
        }
        /* SOLICITANDO RG */
        if (StringUtil.nullOrEmpty(dados18.getRg())) {
            TipoSolicitacaoRG rg = TipoSolicitacaoRG.fromCodigo(configService.asInt(Configs.GER_SOLICITAR_RG_BEBIDAS));
            if (rg != TipoSolicitacaoRG.NAO_SOLICITAR) {
                boolean isObrigatorio = rg == TipoSolicitacaoRG.OBRIGATORIO;

                while (true) {
                    EntradaDado.Dado solicitaRg = solicitaDado("INFORME RG:", TipoDado.RG, "");
                    if (solicitaRg.isEsc()) {
                        // ESC on an optional RG keeps the data and leaves the RG empty.
                        dados18 = isObrigatorio ? null : dados18;
                        break;
                    } else {
                        String rgS = solicitaRg.asString();
                        // An empty RG is accepted when it is optional.
                        if (isObrigatorio && rgS.isEmpty()) {
                            alertaDialogo("RG obrigatório");
                            continue;
                        } else {
                            dados18.setRg(rgS);
                            break;
                        }
                    }
                }
            }
        }
        return dados18;
    }

    /**
     * Always false on self-checkout. A payment type with a threshold of 0 or less is ignored. The
     * balance must exceed the threshold: a threshold of 1000 trips at 1000.01, not at 1000.
     */
    private boolean atingiuValorBloqueioSangria() {
        boolean pass = false;
        if (!pdvDaldanor.isSelfCheckout()) {
            List<Tuple2<Finalizadora, Double>> listaSaldoFinalizadoras = operacoesController.listaSaldoFinalizadoras();
            for (Tuple2<Finalizadora, Double> tuple2 : listaSaldoFinalizadoras) {
                Finalizadora finalizadora = tuple2.a;
                Double valor = tuple2.b;
                if (finalizadora.getValorBloqueioSangria() > 0) {
                    if (valor > finalizadora.getValorBloqueioSangria()) {
                        pass = true;
                        break;
                    }
                }
            }
        }
        return pass;
    }

    /**
     * Same rule as the block check, using the warning threshold.
     */
    private boolean atingiuValorAvisoSangria() {
        boolean pass = false;
        if (!pdvDaldanor.isSelfCheckout()) {
            List<Tuple2<Finalizadora, Double>> listaSaldoFinalizadoras = operacoesController.listaSaldoFinalizadoras();
            for (Tuple2<Finalizadora, Double> tuple2 : listaSaldoFinalizadoras) {
                Finalizadora finalizadora = tuple2.a;
                Double valor = tuple2.b;
                if (finalizadora.getValorAvisoSangria() > 0) {
                    if (valor > finalizadora.getValorAvisoSangria()) {
                        pass = true;
                        break;
                    }
                }
            }
        }
        return pass;
    }


    /**
     * CRM data is dropped before the sale is validated, so a payment type that ignores CRM never
     * sees it.
     */
    public void operRegistraFinalizadora(Finalizadora finalizadora) {
        try {
            if (finalizadora.isDesconsideraDadosCrm())
                removeDadosCrm();

            validaVendaAtiva();
            FinalizadoraValor ret = doRegistraFinalizadora(finalizadora, vendaAtual, null);
            // The && binds tighter than ||. The discount or surcharge tied to the payment type is
            // undone when nothing was returned, or when the returned value was not added to the
            // sale. It is also undone on any exception before the error is handled.
            if (ret == null || vendaAtual != null && !vendaAtual.getFinalizadoras().contains(ret))
                removeDescontoAcrescimoFinalizadora();

        } catch (Exception e) {
            removeDescontoAcrescimoFinalizadora();
            DaldanorLogger.error("Classe = " + this.toString() + " / metodo = executaOperacao", e);
            trataErro(e);
        }
    }

    public void operTrocaVendedorVenda() {
        if (vendaAtual == null) {
            msgErro("Não existe venda para informar o vendedor");
            return;
        }

        if (!opPermitidas.operacaoPermitidaUsuario(Operacao.TROCA_VENDEDOR_VENDA, operadorAtivo())) {
            msgErro("Troca do vendedor da venda não permitida.");
            return;
        }

        Usuario vendedor = solicitaVendedor();
        if (vendedor != null) {
            vendaAtual.setVendedor(vendedor);
            tela.atualizaControlesStatus();
            vendaDao.update(vendaAtual);
        }
    }

    public void operTrocaVendedorItemVenda() {
        if (vendaAtual == null) {
            msgErro("Não existe venda para informar o vendedor");
            return;
        }

        if (!opPermitidas.operacaoPermitidaUsuario(Operacao.TROCA_VENDEDOR_ITEM, operadorAtivo())) {
            msgErro("Troca do vendedor do item não permitida.");
            return;
        }

        VendaItem item = solicitaItem();
        if (item != null) {
            Usuario vendedor = solicitaVendedor();
            if (vendedor != null) {
                item.setVendedor(vendedor);
                vendaItemDao.update(item);

                // Commission is recalculated with the new seller's rate, as in the tax
                // recalculation.
                double comissao = MathUtil.roundAbnt(item.getValorLiquidoTotal() * (vendedor.getComissao() / 100.0));
                aplicaComissaoItem(item, comissao, vendedor.getComissao());
            }
        }
    }

    /**
     * Search order: last closed sale, then another PDV, then a local COO. Declining or finding no
     * last sale falls through to the next step.
     */
    public Venda pesquisaVenda(boolean buscaServidor, boolean buscaUltimaVenda) {
        Date data = null;
        Integer coo = null;
        Venda venda = null;
        //pergunta se é pra buscar a ultima venda fechada
        if (buscaUltimaVenda) {
            if (this.confirma("Deseja buscar a ultima venda finalizada?")) {
                venda = getUltimaVenda();
                if (venda != null)
                    return venda;
            }
        }
        //pergunta se é pra buscar a venda em outro pdv
        if (buscaServidor) {
            if (this.confirma("Deseja buscar em outro PDV?")) {
                venda = null;

                // Loops until a valid date is entered. ESC aborts the whole search with null.
                while (true) {
                    EntradaDado.Dado dado = solicitaDado("Informe a data da venda:", TipoDado.DATA, "");
                    if (dado.isEsc()) {
                        return null;
                    } else {
                        Date dataVenda = dado.asDate();
                        if (dataVenda == null) {
                            alertaDialogo("Data da venda inconsistente");
                        } else {
                            data = dataVenda;
                            break;
                        }
                    }
                }

                Integer pdv = this.solicitaInteiro("Informe o PDV");

                coo = this.solicitaInteiro("Informe o COO");

                venda = DaldanorSincronizacao.getInstance().buscaVendaOutroPdv(coo, pdv, data);
                if (venda == null) {
                    msgErro("Venda não encontrada: " + coo);
                    return null;
                } else {
                    return venda;
                }
            }
        }
        //pede o COO
        coo = this.solicitaInteiro("Informe o COO");
        // A null or zero COO returns null without querying.
        if (coo != null && coo != 0) {
            //busca a venda fechada, ou caso não encontre busca a venda cancelada
            venda = vendaDao.findByAttribute("coo", coo);
            // Closed sales are matched first. The cancelled-sale COO is tried only when no closed
            // sale has that number.
            if (venda == null) venda = vendaDao.findByAttribute("cooCancelado", coo);
            if (venda == null) {
                msgErro("Venda não encontrada: " + coo);
                return null;
            }
            return venda;
        }

        return null;
    }

    private Venda getUltimaVenda() {
        // Newest closed sale, with the id breaking ties between equal timestamps.
        return (Venda) vendaDao.firstResult(" situacao = " + VendaSituacao.FECHADA.getCodigo() + " order by dataHora desc, id desc ");
    }

    /**
     * Copies the items of a found sale into a newly opened sale. It needs no active sale, a
     * non-empty recovered sale and a RECUPERA_CUPOM release.
     */
    public void operRecuperaCupom() {

        if (vendaAtual != null) {
            msgErro("Não é possível recuperar a venda, já existe uma venda ativa.");
            return;
        }

        PacoteDados18 dados18;
        Venda vendaRecuperada = null;
        Venda vendaNova = null;

        vendaRecuperada = pesquisaVenda(true, true);
        if (vendaRecuperada != null) {
            if (!vendaRecuperada.getItens().isEmpty()) {
                Liberacao lib = solicitaLiberacao(Operacao.RECUPERA_CUPOM);
                if (lib == null) return;
                vendaNova = abreVenda(null);
                //valida a maioridade do cliente quando houver mercadoria destinada a maiores
                dados18 = null;
                for (VendaItem item : vendaRecuperada.getItens()) {
                    // The age check runs at most once per recovery, on the first age-restricted
                    // item. It repeats until data is obtained or the user confirms cancelling.
                    if (item.getMercadoria().isDestinadoConsumidorMaior() && dados18 == null) {
                        do {
                            dados18 = validaMercadoriaMaioridade(vendaNova);

                            if (dados18 == null) {
                                if (confirma("Deseja cancelar a operação?")) {
                                    cancelaOperRecuperaCupom(vendaNova);
                                    return;
                                }
                            }

                        } while (dados18 == null);
                        // RG and birth date are stored only when a birth date was obtained.
                        if (dados18 != null && dados18.getDataNascimento() != null) {
                            vendaNova.setRgCliente(dados18.getRg());
                            vendaNova.setDataNascimentoCliente(dados18.getDataNascimento());
                        }
                    }
                    validaVendaItem(item, false);
                    // Clearing the id makes the insert create a new row under the new sale. The
                    // same applies to each component value below.
                    item.setId(null);
                    item.setVenda(vendaNova);
                    vendaNova.getItens().add(item);
                    vendaItemDao.insert(item);
                    //  Gerar o id de cada valor
                    for (VendaItemCompValor comp : item.getValores()) {
                        comp.setId(null);
                        comp.setVendaItem(item);
                        Dao.getDaoMov(VendaItemCompValorDao.class).insert(comp);
                    }

                }

                // The release is recorded only after every item has been copied.
                vendaNova.getLiberacoes().add(lib);

                persisteLiberacoes(vendaNova);
            } else msgErro("Venda recuperada não possui itens.");
        }
        if (vendaNova != null) {
            // The recovered sale becomes the current sale only at the end, after all inserts.
            // Promotions are applied now unless they are deferred to totalization.
            vendaAtual = vendaNova;
            if (!aplicaPromocaoNaTotalizacao) promocaoService.aplicaPromocaoVenda(vendaAtual);
            tela.atualizaVenda(vendaAtual);
            display(pdvDaldanor.statusAtual().getDescricao().toUpperCase());
        }
    }

    /**
     * Deletes the items already inserted for the new sale before cancelling it.
     */
    private void cancelaOperRecuperaCupom(Venda venda) {
        if (venda == null) return;

        for (VendaItem item : venda.getItens())
            vendaItemDao.delete(item);

        venda.getItens().clear();

        operCancelaVenda();
    }


    // Zera o desconto/acrescimo do subtotal da venda
    public void zeraAcrescimoDescontoVenda() {
        if (vendaAtual == null || vendaAtual.getSituacao() != VendaSituacao.ABERTA || vendaAtual.getVendaSATNFCe(VendaSituacao.ABERTA) == null)
            return;

        vendaAtual.limpaDescontosAcrescimosSubTotal();

        //Remove as informações capturadas do CRM
        vendaAtual.limpaDadosCrm();

        //Remover o cashabck
        if (CrmService.getInstance().isServicoAtivo(pdvDaldanor.getPdv())) {
            // The cashback reversal is retried for as long as the user confirms. Declining leaves
            // the cashback as it is.
            while (true) {
                String erroEstornoCashback = CrmService.getInstance().estornaCashback(vendaAtual);
                if (erroEstornoCashback != null) {
                    msgErro(erroEstornoCashback);

                    boolean tentarNovamente = confirma("Falha na comunicação com o programa de fidelidade\nTentar novamente?");
                    if (tentarNovamente)
                        continue;
                    else
                        break;
                } else {
                    break;
                }
            }
            display("REGISTRANDO ITEM");
        }

        //Limpa as promoções em memória da venda
        if (aplicaPromocaoNaTotalizacao)
            promocaoService.limpaPromocaoMemoria(vendaAtual);

        tela.atualizaVenda(vendaAtual);
    }

    public void removeDadosCrm() {
        if (vendaAtual == null) return;

        vendaAtual.limpaDadosCrm();

        pdvDaldanor.removeWorkCookieJson(TipoWorkCookie.CRM_IMP_CUPOM_FISCAL);

        tela.atualizaVenda(vendaAtual);
    }

    public void operLiberaPesoSelf() {
        WorkFlowSelfService wf = obterWorkFlowSelfService();
        if (wf == null)
            return;

        Usuario liberador = solicitaAutorizador(Operacao.LIBERA_PESO_SELF);
        if (liberador != null)
            wf.liberaPeso(liberador);
    }

    public void operTaraBalanca() {
        WorkFlowSelfService wf = obterWorkFlowSelfService();
        if (wf == null)
            return;

        Liberacao lib = solicitarLiberacao(Operacao.TARA_BALANCA);
        if (lib != null) {
            wf.executaOperTara(lib.getLiberador());
            persisteEnviaLiberacao(lib);
        }
    }

    public void operLiberaPesoSelfCupom() {
        WorkFlowSelfService wf = obterWorkFlowSelfService();
        if (wf == null)
            return;

        // Weight is released before authorization is asked. The release is recorded on the sale
        // only when a releaser is given.
        wf.liberaPesoDuranteCupom();
        Liberacao lib = solicitarLiberacao(Operacao.LIBERA_PESO_SELF_CUPOM);
        if (lib != null) {

            vendaAtual.getLiberacoes().add(lib);
            persisteLiberacoes(vendaAtual);
        }
    }

    public void operLiberaMercadoriaDestinadaMaior() {
        // Only the basic workflow is required, so any self-checkout workflow type qualifies.
        WorkFlowSelfServiceBasico wf = pdvDaldanor.getWorkFlowSelfServiceBasico();
        if (wf == null) {
            msgErro("Operação válida somente para Self Checkout");
            return;
        }

        Liberacao lib = solicitarLiberacao(Operacao.LIBERA_MERCADORIA_DESTINADA_MAIOR);
        if (lib != null) {
            wf.operLiberaMercadoriaDestinada();

            vendaAtual.getLiberacoes().add(lib);

            persisteLiberacoes(vendaAtual);
        }
    }

    /**
     * Wraps the release request with a standard message when no releaser is given.
     */
    private Liberacao solicitarLiberacao(Operacao operacao) {
        Liberacao lib = solicitaLiberacao(operacao);
        if (lib == null) {
            msgErro("Informe um liberador");
            return null;
        }

        return lib;
    }

    private WorkFlowSelfService obterWorkFlowSelfService() {
        // instanceof is false for null, so this also rejects a missing workflow and a basic-only
        // one.
        if (!(pdvDaldanor.getWorkFlowSelfServiceBasico() instanceof WorkFlowSelfService)) {
            msgErro("Operação válida somente para Self Checkout");
            return null;
        }

        WorkFlowSelfService wf = (WorkFlowSelfService) pdvDaldanor.getWorkFlowSelfServiceBasico();
        if (wf == null) {
            msgErro("Operação válida somente para Self Checkout");
            return null;
        }

        return wf;
    }

    public void operLiberaEsteiraCupom() {
        doOperliberaEsteira(Operacao.LIBERA_ESTEIRA_CUPOM);
    }

    public void operLiberaEsteira() {
        doOperliberaEsteira(Operacao.LIBERA_ESTEIRA);
    }

}
