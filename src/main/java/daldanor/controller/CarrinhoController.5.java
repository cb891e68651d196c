package daldanor.controller;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.persistance.Dao;
import daldanor.common.tuples.Tuple2;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.daos.MercadoriaDao;
import daldanor.daos.VendaItemCompValorDao;
import daldanor.daos.VendaItemDao;
import daldanor.entidades.Configs;
import daldanor.entidades.Finalizadora;
import daldanor.entidades.FinalizadoraDocTipo;
import daldanor.entidades.FinalizadoraTipo;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.Liberacao;
import daldanor.entidades.Loja;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.MercadoriaComposicao;
import daldanor.entidades.Operacao;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.PdvDispositivoTipo;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.PdvStatus;
import daldanor.entidades.TipoCompVendaItem;
import daldanor.entidades.TipoMercadoria;
import daldanor.entidades.Usuario;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaItemCompValor;
import daldanor.entidades.VendaSATNFCe;
import daldanor.entidades.VendaSituacao;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.Initializable;
import daldanor.pdv.MsgErro;
import daldanor.pdv.nf.DaldanorNF;
import daldanor.pdv.nf.VendaSituacaoNF;
import daldanor.pdv.sat.DaldanorSat;
import daldanor.pdv.workflow.TipoEventoWorkFlow;
import daldanor.service.SetorImpressaoService;
import daldanor.service.VendaService;
import daldanor.tef.DaldanorTefService;
import daldanor.vasilhame.VasilhameService;

import java.util.ArrayList;
import java.util.List;

public class CarrinhoController extends BaseController implements Initializable {

    protected Venda vendaAtual;

    private PdvLocal pdvLocal;

    private VendaItemDao vendaItemDao;

    private Loja loja;

    private VendaSATNFCe vendaSATNFCe;

    private VasilhameService vasilhameService;
    private boolean configExibeDialogoFinalizadora;
    private PdvDispositivo dispositivoFiscal;

    public void cancelaItem(Usuario autorizador, VendaItem item) {
        // A sale with a closed fiscal record is resolved before anything is cancelled.
        if (resolveVendaFechada()) return;
        removeAssociacaoItem(item);
        opPermitida(Operacao.CANCELA_ITEM, autorizador);
        if (item.getVenda() == null) {
            item.setVenda(vendaAtual);
        }

        boolean removeItemCancelamento = configService.asBoolean(Configs.GER_REMOVE_ITEM_CANCELAMENTO);

        if (item.getElementoPrincipalId() > 0) {
            cancelaItensElemento(item, removeItemCancelamento);
        } else if (!StringUtil.nullOrEmpty(item.getCompostoInformado())) {
            cancelaItensComposicao(item, removeItemCancelamento);
        } else {
            // Depending on the config, the item is either deleted from the database and the list,
            // or kept as cancelled with numItem 0.
            if (removeItemCancelamento) {
                //Exclui o item no banco de dados.
                vendaItemDao.delete(item);
                vendaAtual.getItens().remove(item);
            } else {
                item.setCancelado(true);
                item.setMercadoriaOferta(false);
                item.setNumItem(0);
                vendaItemDao.update(item);
            }
        }

        // Liberações are persisted against the item id and the sale's PDV, whichever cancel path
        // was taken.
        persisteLiberacoes(item.getLiberacoes(), item.getId(), vendaAtual.getPdv().getId());
    }

    private void removeAssociacaoItem(VendaItem item) {
        // For a vasilhame item, items pointing to it are unlinked and saved before it is
        // cancelled.
        if (vendaAtual != null && item.getMercadoria().getTipo() == TipoMercadoria.VASILHAME) {
            for (VendaItem i : vendaAtual.getItens()) {
                if (i.getVendaItemAssociadoId() == item.getId()) {
                    i.setVendaItemAssociadoId(0L);
                    alteraItem(i);
                }
            }
        }
        vasilhameService.removeReferenciaVasilhame(item);
    }

    private void cancelaItensElemento(VendaItem item, boolean deleteItem) {
        // Walks backwards so remove(i) only shifts entries that were already visited. This cancels
        // the item itself and every item associated with it.
        for (int i = vendaAtual.getItens().size() - 1; 0 <= i; i--) {
            final VendaItem itemCancel = vendaAtual.getItens().get(i);

            if (itemCancel.getId() == item.getId() ||
                    itemCancel.getVendaItemAssociadoId() == item.getId()) {
                if (!deleteItem) {
                    itemCancel.setCancelado(true);
                    itemCancel.setMercadoriaOferta(false);
                    this.vendaItemDao.update(itemCancel);
                } else {
                    this.vendaItemDao.delete(itemCancel);
                    vendaAtual.getItens().remove(i);
                }
            }
        }
    }

    /**
     * Cancels a whole composition that was launched as a run of consecutive items. The list is
     * walked from the end, and cancelling starts at the item whose code is the composition's last
     * component. It stops after the item whose code is the first component. An empty composition
     * list makes get(0) throw.
     */
    private void cancelaItensComposicao(VendaItem item, boolean deleteItem) {
        final Mercadoria composicao = Dao.getDao(MercadoriaDao.class).findKey(item.getCompostoInformado());
        List<MercadoriaComposicao> itens = composicao.carregaMercadoriasComposicoesFilhos(loja, item.getTabelaPreco());
        final Mercadoria primeira = itens.get(0).getMercadoria();
        final Mercadoria ultima = itens.get(itens.size() - 1).getMercadoria();
        boolean iniciaCancelamento = false;
        // Walks backwards for the same reason: removing by index must not skip the next unvisited
        // item.
        for (int i = vendaAtual.getItens().size() - 1; 0 <= i; i--) {
            final VendaItem itemCancel = vendaAtual.getItens().get(i);
            // Window check for the run's last item. Its numItem must be from item.numItem up to
            // item.numItem + itens.size() - 1. Example: a 3-part composition with item numItem 5
            // accepts a last item numbered 5, 6 or 7. Nothing starts if the given item is already
            // cancelled.
            if (!item.isCancelado() &&
                    !StringUtil.nullOrEmpty(itemCancel.getCompostoInformado()) &&
                    itemCancel.getCompostoInformado().equals(item.getCompostoInformado()) &&
                    ultima.getCodigo().equals(itemCancel.getCodigoInformado()) &&
                    itemCancel.getNumItem() >= item.getNumItem() &&
                    itemCancel.getNumItem() - itens.size() + 1 <= item.getNumItem()) {
                iniciaCancelamento = true;
            }
            if (iniciaCancelamento) {
                if (!deleteItem) {
                    itemCancel.setCancelado(true);
                    itemCancel.setMercadoriaOferta(false);
                    this.vendaItemDao.update(itemCancel);
                } else {
                    this.vendaItemDao.delete(itemCancel);
                    vendaAtual.getItens().remove(i);

                }
            }
            // The break comes after the first component is cancelled, so earlier runs of the same
            // composition stay untouched.
            if (iniciaCancelamento && primeira.getCodigo().equals(itemCancel.getCodigoInformado())) {
                break;
            }
        }
    }

    /**
     * Reopens the finalizadora prompt until one is chosen or the last input packet was ESC.
     * Returns (true, finalizadora) on a choice and (false, null) otherwise.
     */
    private Tuple2<Boolean, Finalizadora> extraiFinalizadora(EntradaDado.Dado pct) {
        if (pct.operacao == Operacao.REGISTRA_FINALIZADORA) {
            final Finalizadora finalizadora = solicitaFinalizadora();
            if (finalizadora == null &&
                    (ultimoPacoteEntrada == null || ultimoPacoteEntrada.operacao != Operacao.ESC)) {
                return extraiFinalizadora(pct);
            }
            return new Tuple2<>(finalizadora != null, finalizadora);
        }
        return new Tuple2<>(false, null);
    }

    /**
     * Trata uma registro de finalizadora realizada a partir de um pacote de entrada de dado.
     */
    public boolean pacoteRegistroFinalizadora(EntradaDado.Dado pct) {
        if (contemStatus(PdvStatus.AGUARDANDO_PESO)) return true;
        if (pct.operacao == Operacao.ENTRA) {
            // Entrada sem informar dado
            if (pct.valor.toString().equals("") && !configExibeDialogoFinalizadora) {
                // Aguarda a finalizadora por outros meios sair
                return true;
            }

            if (verificaStatus(PdvStatus.REGISTRANDO_FINALIZADORA) ||
                    contemStatus(PdvStatus.TOTALIZANDO_CUPOM)) {

                int codigo = pct.asInt();

                if (codigo <= 0) {

                    // Code 0 is rejected only when the finalizadora dialog is off. A negative
                    // code, or 0 with the dialog on, opens the selection prompt instead.
                    if (codigo == 0 && !configExibeDialogoFinalizadora) {
                        msgErro("Informe uma finalizadora valida ");
                        return true;
                    }

                    pct.operacao = Operacao.REGISTRA_FINALIZADORA;
                    Tuple2<Boolean, Finalizadora> finPct = extraiFinalizadora(pct);
                    if (finPct.b != null) {
                        operRegistraFinalizadora(finPct.b);
                    }

                    return finPct.a;
                } else {
                    final Finalizadora finalizadora = finalizadoraDao.findKey(codigo);
                    if (finalizadora == null) {
                        msgErro("Finalizadora não cadastrada: " + codigo);
                        return true;
                    }

                    // A TROCO_PIX finalizadora gets finalizadora 1 as its change finalizadora
                    // before registering.
                    if (finalizadora.getTipo() == FinalizadoraTipo.TROCO_PIX) {
                        finalizadora.setFinalizadoraTroco(finalizadoraDao.findKey(1));
                    }

                    operRegistraFinalizadora(finalizadora);
                }
            }
        } else {
            Operacao operAux = null;
            EntradaDado.Dado dado = extraiOperacao(pct, false);
            if (dado != null) {
                operAux = dado.operacao;
            }

            // Sale cancel and function keys are returned unhandled here, so they are dealt with
            // outside finalizadora registration.
            if (operAux != null &&
                    (operAux.equals(Operacao.CANCELA_VENDA) || operAux.equals(Operacao.FUNCAO))) {
                return false;
            }

            if (operAux != null && pct != null &&
                    pct.operacao.equals(Operacao.REGISTRA_FINALIZADORA)) {
                int codigo = decodificaFinalizadora(pct);
                if (codigo > 0) {
                    final Finalizadora finalizadora = finalizadoraDao.findKey(codigo);
                    if (finalizadora == null) {
                        msgErro("Finalizadora não cadastrada: " + codigo);
                        return false;
                    }
                    operRegistraFinalizadora(finalizadora);
                    return true;
                } else if (codigo == -1) {
                    pct.operacao = Operacao.ESC;
                    pct.valor = null;
                } else {
                    Tuple2<Boolean, Finalizadora> finPct = extraiFinalizadora(pct);
                    if (finPct.b != null) {
                        operRegistraFinalizadora(finPct.b);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void verificaVendaPaga() {
        if (vendaAtual != null
                && verificaStatus(PdvStatus.REGISTRANDO_FINALIZADORA)) {
            // Runs only while registering finalizadoras and once nothing remains to pay (restante
            // of zero or less).
            if (vendaAtual.getValorRestante() <= 0) {
                if (dispositivoFiscal != null) {

                    DaldanorSat.RetornoSAT ultimoFiscal = null;
                    DaldanorNF ultimoFiscalNF = null;

                    if (dispositivoFiscal.getTipo() == PdvDispositivoTipo.SAT) {
                        Tuple2<Integer, DaldanorSat.RetornoSAT> analise = VendaService.getInstance().analisaUltimoFiscalSATEmitido(vendaAtual);
                        // The SAT return is reused only when its code is at least 6000; otherwise
                        // it is discarded.
                        ultimoFiscal = (analise != null ?
                                (analise.a >= 6000 ? analise.b : null)
                                : null);
                    } else {
                        vendaSATNFCe = Utils.forAndFind(vendaAtual.getSatNFCe(), vndSat -> vndSat.getSituacao() == VendaSituacao.ABERTA ? vndSat : null);
                        // The NF number is taken as the PDV's current number plus one. Example:
                        // PDV at 120 gives nNf 121. This happens when the open record has no
                        // number yet, or when the PDV is ahead of the sale's nNF.
                        if (vendaSATNFCe != null &&
                                (vendaSATNFCe.getnNf() == 0 || pdvDaldanor.getNumeroNF() > vendaAtual.getnNF())
                                ) {
                            DaldanorLogger.logDebugger(TagPdv.NF, "Capturando Numéro NF = " + pdvDaldanor.getNumeroNF());
                            vendaSATNFCe.setnNf(pdvDaldanor.getNumeroNF() + 1);
                        }
                        DaldanorNF analise = VendaService.getInstance().analisaUltimoFiscalNFEmitido(vendaAtual);
                        // The NF analysis is reused only when its situation is FECHADA or
                        // AGUARDANDO_ENVIO.
                        ultimoFiscalNF = (analise.getVendaNF().getSituacao() != VendaSituacaoNF.FECHADA &&
                                analise.getVendaNF().getSituacao() != VendaSituacaoNF.AGUARDANDO_ENVIO)
                                ? null : analise;
                    }

                    if (ultimoFiscal == null && ultimoFiscalNF == null &&
                            confirma("Venda atual está paga, finalizar cupom?")) {
                        DaldanorLogger.info("Venda atual está paga, finalizar cupom? COO=" + vendaAtual.getCoo());
                        encerraVenda(null);
                    } else {
                        encerraVenda(ultimoFiscal != null ? ultimoFiscal : ultimoFiscalNF);
                    }
                } else {
                    encerraVenda(null);
                }
            }
        }
    }

    private MsgErro alteraFinalizadora(FinalizadoraValor finalizadoraValor) {
        return alteraFinalizadora(finalizadoraValor, true);
    }

    /**
     * Validation comes before update. Liberações are persisted only when there are any, and they
     * are tied to this finalizadoraValor id.
     */
    private MsgErro alteraFinalizadora(FinalizadoraValor finalizadoraValor, boolean validaCompleto) {
        validaVendaAberta();
        MsgErro erro = validaFinalizadora(finalizadoraValor, validaCompleto);
        if (erro != null) {
            return erro;
        }
        this.finalizadoraValorDao.update(finalizadoraValor);
        if (finalizadoraValor.getLiberacoes().size() > 0) {
            this.liberacaoDao.persiteLiberacoes(finalizadoraValor.getLiberacoes(), finalizadoraValor.getId(), vendaAtual.getPdv().getId());
        }
        return null;
    }

    /**
     * Operaçao para aplicar um desconto a uma finalizadora informada.
     */
    private MsgErro aplicaDescontoFinalizadora(Usuario autorizador, FinalizadoraValor finalizadoraValor, double desconto, double percentual) {
        opPermitida(Operacao.DESCONTO_FINALIZADORA, autorizador);

        if (finalizadoraValor.getFinalizadora().isUtilizaTEF() && finalizadoraValor.isPago()) {
            return new MsgErro("Não é possível aplicar o desconto porque existe pendências de tef");
        }

        // A discount equal to the full value is accepted; only a larger one is rejected.
        if (desconto > finalizadoraValor.getValor()) {
            return new MsgErro("O desconto não pode ser maior que o valor da finalizadora");
        }
        finalizadoraValor.setDesconto(desconto);
        finalizadoraValor.setDescontoPercentual(percentual);
        // On a validation error or an exception, the discount fields are reset to zero. This keeps
        // the in-memory object from holding a value that was never persisted.
        try {
            MsgErro erro = alteraFinalizadora(finalizadoraValor);
            if (erro != null) {
                finalizadoraValor.setDesconto(0.0);
                finalizadoraValor.setDescontoPercentual(0.0);
            }
            return erro;
        } catch (Exception e) {
            finalizadoraValor.setDesconto(0.0);
            finalizadoraValor.setDescontoPercentual(0.0);
            throw e;
        }
    }

    private MsgErro aplicaAcrescimoFinalizadora(Usuario autorizador, FinalizadoraValor finalizadoraValor, double acrescimo, double percentual) {
        opPermitida(Operacao.ACRESCIMO_FINALIZADORA, autorizador);

        if (finalizadoraValor.getFinalizadora().isUtilizaTEF() && finalizadoraValor.isPago()) {
            return new MsgErro("Não é possível aplicar o acréscimo porque existe pendências de tef");
        }

        finalizadoraValor.setJuro(acrescimo);
        finalizadoraValor.setJuroPercentual(percentual);
        // Same reset as for discounts, applied to juro when the change is rejected or fails.
        // Unlike the discount, the acréscimo has no upper limit here.
        try {
            MsgErro erro = alteraFinalizadora(finalizadoraValor);
            if (erro != null) {
                finalizadoraValor.setJuro(0.0);
                finalizadoraValor.setJuroPercentual(0.0);
            }
            return erro;
        } catch (Exception e) {
            finalizadoraValor.setJuro(0.0);
            finalizadoraValor.setJuroPercentual(0.0);
            throw e;
        }
    }

    public void aplicaDescontoFinalizadoraTabela(int tabelaPrecoId) {
        boolean teveDesconto = false;
        //Transfere o desconto de tabela dos itens para os valores associados a finalizadora
        for (VendaItem item : vendaAtual.getItens()) {
            if (!item.isCancelado()) {
                // Moves the table-price difference from the item into a finalizadora complement.
                // Example: an item at 9.50 after discounts, with a table price of 4.00 and qtde 2,
                // gives 8.00 and a dif of 1.50. Only a positive dif is recorded.
                final double valorTabela = MathUtil.round2(item.getMercadoria().getPrecoPorTabelaId(tabelaPrecoId) * item.getQtde());
                final double valorItem = item.getValorTotal() - item.getTodosDescontos();
                final double dif = MathUtil.round2(valorItem - valorTabela);
                if (dif > 0) {
                    VendaItemCompValor valor = new VendaItemCompValor();
                    item.getValores().add(valor);
                    valor.setVendaItem(item);
                    valor.setValor(dif);
                    valor.setTipoComplemento(TipoCompVendaItem.DESCONTOTABELAFINALIZADORA);
                    Dao.getDaoMov(VendaItemCompValorDao.class).insert(valor);
                    // The previous table id is kept so removeDescontoAcrescimoFinalizadora can
                    // restore it.
                    item.setTabelaPrecoIdAnterior(item.getTabelaPrecoId());
                    item.setTabelaPrecoId(tabelaPrecoId);
                    this.vendaItemDao.update(item);
                    teveDesconto = true;
                }
            }
        }
        if (teveDesconto) {
            tela.atualizaFinalizacao(vendaAtual);
        }
    }

    public void removeDescontoAcrescimoFinalizadora(String dadosComplementar) {
        boolean teveDesconto = false;
        // Without dadosComplementar, every finalizadora-type complement is removed. With it, only
        // complements whose dadosComplementar matches are removed; cancelaFinalizadora passes the
        // finalizadoraValor id here.
        boolean temDadosComplementar = !StringUtil.nullOrEmpty(dadosComplementar);
        for (VendaItem item : vendaAtual.getItens()) {
            if ((!item.isCancelado()) &&
                    !item.getValores().isEmpty()) {
                // Complements are collected first and removed afterwards, since removing while
                // iterating item.getValores() would break the loop.
                List<VendaItemCompValor> toRemove = new ArrayList<>();
                for (VendaItemCompValor vic : item.getValores()) {
                    if (vic.getTipoComplemento().isFinalizadora() &&
                            (!temDadosComplementar || vic.getDadosComplementar().equals(dadosComplementar))
                            ) {
                        toRemove.add(vic);
                    }
                }
                for (VendaItemCompValor vic : toRemove) {
                    item.getValores().remove(vic);
                    Dao.getDaoMov(VendaItemCompValorDao.class).delete(vic);
                    teveDesconto = true;
                }
                // The previous table is restored even when no complement was removed from this
                // item.
                if (item.getTabelaPrecoIdAnterior() > 0) {
                    item.setTabelaPrecoId(item.getTabelaPrecoIdAnterior());
                    this.vendaItemDao.update(item);
                    item.setTabelaPrecoIdAnterior(0);
                }
            }
        }


        if (teveDesconto) {
            tela.atualizaVenda(vendaAtual);
        }
    }

    public void removeDescontoAcrescimoFinalizadora() {
        removeDescontoAcrescimoFinalizadora(null);
    }

    /**
     * Cancela uma finalizadora associada a vendaAtual.
     */
    protected void cancelaFinalizadora(Usuario autorizador, FinalizadoraValor finalizadoraValor) {
        cancelaFinalizadora(autorizador, finalizadoraValor, true);
    }

    protected void cancelaFinalizadora(Usuario autorizador, FinalizadoraValor finalizadoraValor, boolean validaOperacaoPermitida) {
        if (resolveVendaFechada()) return;
        if (finalizadoraValor == null) {
            throw new ApplicationException("É obrigatório informar uma finalizadora valor para cancelar");
        }

        if (validaOperacaoPermitida) {
            opPermitida(Operacao.CANCELA_FINALIZADORA, autorizador);
        }
        // The workflow may veto the cancellation before anything changes.
        if (!notificaEvento(TipoEventoWorkFlow.CANCELAMENTO_FINALIZADORA_ANTES, finalizadoraValor)) {
            throw new ApplicationException("Cancelamento da finalizadora bloqueado por WorkFlow");
        }
        if (finalizadoraValor.isTef()) {
            // If the TEF cancel returns false, the method stops and leaves the finalizadora as it
            // was.
            if (!DaldanorTefService.getInstance().cancelaTransacao(finalizadoraValor)) {
                //Transação foi cancelada ou não foi possivel recuperar a transação
                return;
            }
        }

        // Deletion happens only with the config on and no TEF BIN document (null or blank).
        // Otherwise the record is kept and zeroed.
        if (configService.asBoolean(Configs.GER_REMOVE_FINALIZ_CANCELAMENTO) && (
                finalizadoraValor.getDocumentoString(FinalizadoraDocTipo.TEF_BIN) == null || finalizadoraValor != null
                        && finalizadoraValor.getDocumentoString(FinalizadoraDocTipo.TEF_BIN).trim().length() == 0
        )) {
            finalizadoraValorDao.delete(finalizadoraValor);
            vendaAtual.getFinalizadoras().remove(finalizadoraValor);
        } else {
            // The cancelled flag is set only when the sale has no card finalizadora; discounts,
            // juros and numItem are cleared either way.
            if (!vendaAtual.temFinalizadoraCartao()) {
                finalizadoraValor.setCancelado(true);
            }
            finalizadoraValor.setDesconto(0.0);
            finalizadoraValor.setDescontoPercentual(0.0);
            finalizadoraValor.setJuro(0.0);
            finalizadoraValor.setJuroPercentual(0.0);
            finalizadoraValor.setNumItem(0);
            MsgErro erro = alteraFinalizadora(finalizadoraValor);
            if (erro != null) {
                msgErro(erro.getComplemento());
                return;
            }
        }
        // Finalizadora complements on the items that were created by this finalizadora are
        // removed, using its id as dadosComplementar.
        removeDescontoAcrescimoFinalizadora(String.valueOf(finalizadoraValor.getId()));

        notificaEvento(TipoEventoWorkFlow.CANCELAMENTO_FINALIZADORA_APOS, finalizadoraValor);
    }

    public void liberaCliente(Usuario autorizador, FinalizadoraValor finalizadoraValor) {
        opPermitida(Operacao.LIBERA_CLIENTE, autorizador);
    }

    public void operReimprimeCupom() {
        Liberacao lib = solicitaLiberacao(Operacao.REIMPRIME_CUPOM);
        if (lib == null) {
            return;
        }

        // The liberação is persisted only after a sale is found and printed, with that sale's id
        // as reference.
        Venda vndImprimir = pesquisaVenda(true, true);
        if (vndImprimir != null) {
            imprimeCupom(vndImprimir);
            lib.setReferenciaId(vndImprimir.getId());
            persisteEnviaLiberacao(lib);
        }
    }

    public void operReimprimeElementos() {
        Liberacao lib = solicitaLiberacao(Operacao.REIMPRIME_ELEMENTOS);
        if (lib == null) {
            return;
        }

        Venda vndImprimir = pesquisaVenda(true, true);
        if (vndImprimir != null) {
            // When the sale has no item elements, the operator gets an error and the liberação is
            // not persisted.
            if (Utils.nullOrEmpty(SetorImpressaoService.getVendaItemElementos(vndImprimir))) {
                msgErro("A Venda informada não possui elementos associados");
            } else {
                imprimeElementos(vndImprimir, SetorImpressaoService.getSetoresImpressoes(vndImprimir));
                lib.setReferenciaId(vndImprimir.getId());
                persisteEnviaLiberacao(lib);
            }
        }
    }

    public void reimprimeCupomTef(Usuario autorizador, Venda venda) {
        opPermitida(Operacao.REIMPRIME_TEF, autorizador);
    }

    /**
     * Loops until the operator answers 1 or 2. A true result means the sale was closed or
     * cancelled, and the caller must stop.
     */
    private boolean resolveVendaFechada() {
        while (true) {
            final boolean possuiVendaFechada = vendaAtual.getSituacao() == VendaSituacao.FECHADA ||
                    vendaAtual.getVendaSATNFCe(VendaSituacao.FECHADA) != null;

            if (!possuiVendaFechada) {
                return false;
            }
            final int respDialog = confirma(
                    "Existe um registro fiscal da venda aberta no PDV\nDeseja:",
                    "Encerrar a venda", " Cancelar a venda");
            // 1 = encerrar a venda, 2 = cancelar a venda; outra resposta pergunta de novo
            switch (respDialog) {
                case 1:
                    encerraVenda(null);
                    return true;
                case 2:
                    operCancelaVenda(true);
                    return true;
                default:
                    continue;
            }
        }
    }

    private boolean validaVendaAtiva() {
        if (vendaAtual == null) {
            msgErro("Não existe venda ativa.");
        }
        return resolveVendaFechada();
    }

    public void operIdentificaCliente() {
        String cpfCnpjCliente = pdvLocal.getCtxCpfCnpjCliente();
        String cpfCnpj = validaClienteNota(cpfCnpjCliente);
        // A null from validaClienteNota aborts identification.
        if (cpfCnpj == null) {
            return;
        }
        identificaCliente(cpfCnpj);
    }
}
