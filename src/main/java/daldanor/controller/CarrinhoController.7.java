package daldanor.controller;
import daldanor.common.persistance.Dao;
import daldanor.common.tuples.Tuple2;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utl;
import daldanor.daos.VendaDao;
import daldanor.daos.VendaItemElementoDao;
import daldanor.entidades.CodigoGS1;
import daldanor.entidades.Configs;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.Liberacao;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.Operacao;
import daldanor.entidades.PdvStatus;
import daldanor.entidades.TipoCompVendaItem;
import daldanor.entidades.TipoDado;
import daldanor.entidades.Usuario;
import daldanor.entidades.UsuarioTipo;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaItemElemento;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.Initializable;
import daldanor.pdv.MsgErro;
import daldanor.pdv.workflow.TipoEventoWorkFlow;
import daldanor.promocao.PromocaoService;
import daldanor.service.VendaService;
import java.util.List;
import java.util.Objects;

public class CarrinhoController extends BaseController implements Initializable {

    protected Venda vendaAtual;
    private VendaDao vendaDao;
    private PromocaoService promocaoService;
    private VendaService vendaService;

    // configs de módulo
    private int configQtdeDigitosBalanca;
    private int configGetiquetaTipoBalanca;

    /**
     * Read when cancelling an item, to skip asking for the code again.
     */
    private boolean itemSolicitadoPeloCodigoBarras;

    // configs de módulo
    private boolean configProibeDescValorSubtotal;

    /**
     * Checks an item discount against the authorizer's maximum percent. If it is over, an item
     * release is asked for. If that releaser is still over, a new authorizer is requested and the
     * check recurses with them. Any cancelled prompt (null user) returns false.
     */
    private boolean validaDescItemMaiorPermitido(double desconto, Usuario autorizador, VendaItem item) {
        if (!validaDescPercentualMaximo(desconto, autorizador)) {

            autorizador = liberaItem(item, Operacao.LIBERA_DESCONTO_MAIOR_QUE_LIMITE);
            if (autorizador == null) {
                return false;
            }

            if (!validaDescPercentualMaximo(desconto, autorizador)) {
                msgErro("Desconto maior que o limite do autorizador atual, informe um novo autorizador.");
                Usuario novoAutorizador = solicitaUsuario(UsuarioTipo.AUTORIZADOR, true);
                autorizador = novoAutorizador;
                if (autorizador == null) {
                    return false;
                } else {
                    return validaDescItemMaiorPermitido(desconto, autorizador, item);
                }
            }
        }
        return true;
    }

    /**
     * Same check for the sale total. The release comes from liberaVenda, and the authorizer
     * becomes the release's liberador before the second check.
     */
    private boolean validaDescTotalMaiorPermitido(double desconto, Usuario autorizador, Venda venda) {
        if (!validaDescPercentualMaximo(desconto, autorizador)) {
            Liberacao lib = liberaVenda(venda, Operacao.LIBERA_DESCONTO_TOTAL_MAIOR_QUE_LIMITE);
            if (lib == null) {
                return false;
            }
            autorizador = lib.getLiberador();
            if (!validaDescPercentualMaximo(desconto, autorizador)) {
                msgErro("Desconto maior que o limite do autorizador atual, informe um novo autorizador.");
                Usuario novoAutorizador = solicitaUsuario(UsuarioTipo.AUTORIZADOR, true);
                autorizador = novoAutorizador;
                if (autorizador == null) {
                    return false;
                } else {
                    return validaDescTotalMaiorPermitido(desconto, autorizador, venda);
                }
            }
        }
        return true;
    }

    public void operDescontoTotal(String valorDesconto) {
        Liberacao lib = solicitaLiberacao(Operacao.DESCONTO_TOTAL);
        if (lib == null) {
            return;
        }
        lib.setReferenciaId(vendaAtual.getId());
        vendaAtual.getLiberacoes().add(lib);

        Usuario autorizador = lib.getLiberador();
        validaVendaAtiva();
        Double desconto = null;
        double percentual = 0;
        if (StringUtil.nullOrEmpty(valorDesconto)) {
            String texto = solicitaFormaAcresDesc(true);
            desconto = solicitaMoeda(texto);
            if (desconto == null) {
                return;
            }
        } else {
            // A "%" anywhere in the typed text selects percent mode (2), otherwise value mode (1).
            // So "10%" means 10 percent and "10" means 10.00.
            tipoAcresDesc = valorDesconto.contains("%") ? 2 : 1;
            desconto = Utl.formataMoeda(valorDesconto.replace("%", ""));
        }

        // Runs after either input path has set tipoAcresDesc, so the setting blocks a value
        // discount whether or not it was typed in advance.
        if (tipoAcresDesc == 1 && configProibeDescValorSubtotal) {
            msgErro("Proibido desconto em valor no subtotal");
            return;
        }

        if (desconto < 0) {
            msgErro("Valor do desconto deve ser maior que zero");
            return;
        }

        // The limit check always works on a percent. In value mode it comes from the gross total,
        // e.g. 15.00 off 200.00 gives 7.5. In that mode percentual stays 0 when the discount is
        // applied.
        double percValidacao;
        if (tipoAcresDesc == 2) {
            percentual = desconto;
            percValidacao = desconto;
            if (desconto > 100) {
                msgErro("Desconto não pode ser maior que 100%");
                return;
            }
        } else {
            percValidacao = MathUtil.round2HalfUp(desconto / vendaAtual.getValorBruto() * 100);
        }

        if (!validaDescPercentualMaximo(percValidacao, autorizador)) {
            msgErro("Desconto maior que o permitido");
            if (!validaDescTotalMaiorPermitido(percValidacao, autorizador, vendaAtual)) {
                return;
            }
        }

        aplicaDescontoVenda(autorizador, desconto, percentual);

        // Any DESCONTO_TOTAL release already on the sale is removed before this operation's
        // release is added and persisted.
        if (vendaAtual.getLiberacao(Operacao.DESCONTO_TOTAL) != null) {
            vendaAtual.getLiberacoes().remove(vendaAtual.getLiberacao(Operacao.DESCONTO_TOTAL));
        }

        vendaAtual.getLiberacoes().add(lib);
        persisteLiberacoes(vendaAtual);
        tela.atualizaFinalizacao(vendaAtual);
        notificaEvento(TipoEventoWorkFlow.DESCONTO_TOTAL_APOS, vendaAtual);
    }

    public void operAcrescimoTotal() {
        Liberacao lib = solicitaLiberacao(Operacao.ACRESCIMO_TOTAL);
        if (lib == null) {
            return;
        }
        String texto = solicitaFormaAcresDesc(false);

        Double acrescimo = solicitaMoeda(texto);
        double percentual = 0;
        if (acrescimo == null) {
            return;
        }
        // percentual is only filled in percent mode. A value surcharge passes 0.
        if (tipoAcresDesc == 2) {
            percentual = acrescimo;
        }

        if (acrescimo < 0) {
            msgErro("Valor do acréscimo deve ser maior que zero");
            return;
        }

        aplicaAcrescimoVenda(lib.getLiberador(), acrescimo, percentual);

        vendaAtual.getLiberacoes().add(lib);
        persisteLiberacoes(vendaAtual);
        tela.atualizaFinalizacao(vendaAtual);
        notificaEvento(TipoEventoWorkFlow.ACRESCIMO_TOTAL_APOS, vendaAtual);
    }

    /**
     * An id of 0 is the generic path, where the operator picks the item. Any other id comes from
     * the cancel button and asks for confirmation first.
     */
    public void operCancelaItem(long vendaItemId) {
        if (validaVendaAtiva()) {
            return;
        }

        VendaItem item = null;
        String codBarraDigitado = null;
        if (vendaItemId == 0) {
            // operacao generica
            item = solicitaItem();
            if (item == null) {
                return;
            }

            // An item picked by barcode keeps its typed code, which skips the code confirmation
            // below.
            if (itemSolicitadoPeloCodigoBarras) {
                codBarraDigitado = item.getCodigoInformado();
            }
        } else {
            // operacao através do botão cancela
            boolean confirma = confirma("Deseja realmente cancelar o item?");
            if (!confirma) {
                return;
            }

            item = retornaItem(vendaItemId);
        }

        // A workflow listener returning false stops the cancellation before any authorization.
        if (!notificaEvento(TipoEventoWorkFlow.CANCELAMENTO_ITEM_ANTES, item)) {
            return;
        }

        // The finally clears pending releases on the item on every exit, including cancelled
        // prompts.
        try {
            Usuario autorizador = liberaItem(item, Operacao.CANCELA_ITEM);
            if (autorizador == null) {
                return;
            }

            boolean necessitaConfirmacao = configService.asBoolean(Configs.GER_CONFIRMA_CANCEL_ITEM_COM_CODIGO);
            if (necessitaConfirmacao && codBarraDigitado == null) {
                // Repeats until the scanned or typed code, parsed with the scale digit and label
                // settings, equals the item's informed code. An unparseable code ends the whole
                // cancellation. A mismatch lets the operator retry (INFORMAR) or give up
                // (CANCELAR, answer 2).
                check_codigo: while (true) {

                    EntradaDado.Dado dado = solicitaDado("Passe o código no leitor ou digite", TipoDado.NUMERO, "");
                    String itemCod = dado.asString();
                    CodigoGS1 codigoGS1 = new CodigoGS1(itemCod, configQtdeDigitosBalanca, configGetiquetaTipoBalanca);
                    if (codigoGS1.getCodigo() == null) {
                        msgErro("Código informado não é válido: " + itemCod);
                        return;
                    }

                    if (codigoGS1.getCodigoInformado().equals(item.getCodigoInformado())) {
                        break check_codigo;
                    } else {
                        int ret = confirma(
                                "Código não bate com o esperado, deseja informar novamente ou cancelar operação?",
                                "INFORMAR", "CANCELAR");
                        if (ret == 2) {
                            return;
                        }
                    }
                }
            }

            cancelaItem(autorizador, item);
        } finally {
            limpaLiberacoesPendentes(item);
        }

        notificaEvento(TipoEventoWorkFlow.CANCELAMENTO_ITEM_APOS, item);

        // When promotions are not deferred to totalization, they are recomputed right after the
        // item change.
        if (!aplicaPromocaoNaTotalizacao) {
            promocaoService.aplicaPromocaoVenda(vendaAtual);
        }

        // The last-cancelled display is only updated on the generic path.
        if (item.isCancelado() && vendaItemId == 0) {
            tela.atualizaUltimoItemCancelado(item.getId());
        }

        tela.atualizaVenda(vendaAtual);
        tela.atualizaControlesStatus();
    }

    public void operAcrescimoItem(long vendaItemId) {
        if (validaVendaAtiva()) {
            return;
        }

        VendaItem item = null;
        if (vendaItemId != 0) {
            item = retornaItem(vendaItemId);
        } else {
            item = solicitaItem();
        }
        if (item == null) {
            return;
        }

        try {
            // Items tied to an element cannot take a surcharge.
            if (item.getElementoPrincipalId() > 0) {
                msgErro("Não é possível aplicar acréscimo em item associado a um elemento.");
                return;
            }

            Usuario autorizador = liberaItem(item, Operacao.ACRESCIMO_ITEM);
            if (autorizador == null) {
                return;
            }

            String formaDesconto = solicitaFormaAcresDesc(false);
            Double acrescimo = solicitaMoeda(formaDesconto);

            boolean acrescimoPercentual = tipoAcresDesc == 2;

            double percentual = 0;
            if (acrescimo == null) {
                return;
            }

            if (acrescimo < 0) {
                msgErro("Acréscimo deve ser maior que zero");
                return;
            }

            // Percent mode turns the percent into a value on the item total, e.g. 10% of 45.50
            // gives 4.55. Value mode derives the percent, e.g. 5.00 on 40.00 gives 12.5.
            if (acrescimoPercentual) {
                percentual = acrescimo;
                acrescimo = MathUtil.round2HalfUp(acrescimo * item.getValorTotal() / 100);
            } else {
                percentual = MathUtil.round2HalfUp(acrescimo / item.getValorTotal() * 100);
            }

            // Retries with the same values while each error can be cleared by more releases. A
            // refused or cancelled release ends the operation.
            while (true) {
                MsgErro erro = aplicaAcrescimoItem(autorizador, item, acrescimo, percentual);

                if (erro == null) {
                    break;
                }

                msgErro(erro.toString());
                if (!solicitaLiberacoesItem(item, erro)) {
                    return;
                }
            }

            notificaEvento(TipoEventoWorkFlow.ACRESCIMO_ITEM_APOS, item);
        } finally {
            limpaLiberacoesPendentes(item);
        }

        if (!aplicaPromocaoNaTotalizacao) {
            promocaoService.aplicaPromocaoVenda(vendaAtual);
        }
        tela.atualizaVenda(vendaAtual);
    }

    public void operAcertaValorItem() {
        if (validaVendaAtiva()) {
            return;
        }

        VendaItem item = solicitaItem();
        if (item == null) {
            return;
        }

        if (item.getElementoPrincipalId() > 0) {
            msgErro("Não é possível acertar o valor em item associado a um elemento.");
            return;
        }

        // The new value is asked before authorization, so a cancelled entry never requests a
        // release.
        Double novoValor = solicitaMoeda("Informe o novo valor");
        if (novoValor == null) {
            return;
        }

        try {
            Usuario autorizador = liberaItem(item, Operacao.ACERTA_VALOR_ITEM);
            if (autorizador == null) {
                return;
            }

            while (true) {
                MsgErro erro = acertaValorItem(autorizador, item, novoValor);

                if (erro == null) {
                    break;
                }

                msgErro(erro.toString());
                if (!solicitaLiberacoesItem(item, erro)) {
                    return;
                }
            }
        } finally {
            limpaLiberacoesPendentes(item);
        }

        tela.atualizaVenda(vendaAtual);
    }

    public void operAlteraQuantidadeItem(long vendaItemId) {
        VendaItem item = null;

        Liberacao liberacaoMultiplicacao = null;

        if (vendaItemId != 0) {
            item = retornaItem(vendaItemId);
        } else {
            item = solicitaItem();
        }

        if (item == null) {
            return;
        }

        try {
            Usuario autorizador = liberaItem(item, Operacao.ALTERA_QUANTIDADE_ITEM);
            if (autorizador == null) {
                return;
            }

            // salva a quantidade atual do item
            double qtdeOld = item.getQtde();

            Double qtde = solicitaNumero("Informe a quantidade", item.getQtde());

            // This check runs after the quantity prompt. Any item with vasilhames refuses the
            // change.
            if (!item.getVasilhames().isEmpty()) {
                msgErro("Não é possível alterar a quantidade de um Vasilhame com cupom!!!");
                return;
            }

            if (qtde == null) {
                return;
            }

            Mercadoria mercadoria = item.getMercadoria();
            // tuple2.a is the multiplication release passed on and recorded with the change (null
            // is handled there). tuple2.b true ends the operation.
            Tuple2<Liberacao, Boolean> tuple2 = validaQtdeMultiplicacao(qtde, mercadoria);
            liberacaoMultiplicacao = tuple2.a;

            if (tuple2.b) {
                return;
            }

            // se o Item tem elemento associado, altera a quantidade de todos os
            // itens
            if (item.getElementoPrincipalId() > 0) {
                alteraQtdeItensElementos(item, liberacaoMultiplicacao, qtdeOld, qtde);
            } else {
                alteraQtdeItem(item, liberacaoMultiplicacao, qtdeOld, qtde);
            }

            tela.atualizaVenda(vendaAtual);
        } finally {
            // Here the pending releases are cleared through the item's release list.
            limpaLiberacoesPendentes(item.getLiberacoes());
        }
    }

    /**
     * Applies the new quantity to the principal item and to every sale item whose
     * vendaItemAssociadoId points at it. After each successful change, the principal's elements
     * get the integer part of the new quantity (2.7 becomes 2), a recomputed total and a database
     * update. Those elements are rewritten once per successful item in the group.
     */
    private void alteraQtdeItensElementos(VendaItem item, Liberacao liberacaoMultiplicacao, Double qtdeOld,
            Double qtde) {

        VendaItem itemAlteracao;
        for (int i = 0; i < vendaAtual.getItens().size(); i++) {
            itemAlteracao = vendaAtual.getItens().get(i);
            // o item que iniciou a operação
            if (Objects.equals(itemAlteracao.getId(), item.getId()) ||
                    // o item que possui vinculo com o PRINCIPAL
                    itemAlteracao.getVendaItemAssociadoId() == item.getId()) {
                boolean sucesso = alteraQtdeItem(itemAlteracao, liberacaoMultiplicacao, qtdeOld, qtde);
                if (sucesso) {
                    for (VendaItemElemento el : item.getElementos()) {
                        el.setQtde((int) qtde.doubleValue());
                        el.setValorTotal(el.getQtde() * el.getValorUnitario());
                        Dao.getDaoMov(VendaItemElementoDao.class).update(el);
                    }
                }
            }
        }
    }

    /**
     * The new total uses the display unit price, e.g. qty 3 at 2.35 gives 7.05. On success the
     * sale is saved, taxes and promotions are recomputed, and any multiplication release is stored
     * with the old and new quantities. On error the old quantity and total are restored and saved,
     * and false is returned.
     */
    private boolean alteraQtdeItem(VendaItem item, Liberacao liberacaoMultiplicacao, Double qtdeOld, Double qtde) {
        double precoAtual = item.getValorUnitarioDisplay();
        item.setQtde(qtde);
        item.setValorTotal(MathUtil.round2(qtde * precoAtual));
        MsgErro msgErro = alteraItem(item);
        if (msgErro == null) {
            vendaDao.update(vendaAtual);

            // recalcula
            recalculaTributos();

            if (!aplicaPromocaoNaTotalizacao) {
                promocaoService.aplicaPromocaoVenda(vendaAtual);
            }

            if (liberacaoMultiplicacao != null) {
                liberacaoMultiplicacao
                        .setComplemento("Liberação multiplicação mercadoria. Anterior: " + qtdeOld + " | Posterior: "
                                + qtde);
                liberacaoMultiplicacao.setReferenciaId(item.getId());
                item.getLiberacoes().add(liberacaoMultiplicacao);
                persisteLiberacoes(item.getLiberacoes(), item.getId(), vendaAtual.getPdv().getId().intValue());
            }
        }

        if (msgErro != null) {
            // se houver erro deve manter o valor anterior
            item.setQtde(qtdeOld);
            item.setValorTotal(MathUtil.round2(qtdeOld * precoAtual));

            vendaDao.update(vendaAtual);

            tela.atualizaVenda(vendaAtual);
            msgErro(msgErro.toString());
            return false;
        }

        return true;
    }

    /**
     * Positions are 1-based as shown to the operator. Zero, negative and past-the-end positions
     * are rejected, as are cancelled finalizadoras. Returns null in every rejected case.
     */
    private FinalizadoraValor solicitaFinalizadoraValor() {
        List<FinalizadoraValor> finalizadoras = vendaAtual.getFinalizadoras();

        Integer num = solicitaInteiro("Posição Finalizadora", sugereUltimaFinalizadoraValida(finalizadoras.size()));
        if (num == null) {
            return null;
        }

        if (num <= 0 || num > finalizadoras.size()) {
            msgErro("Posição da finalizadora inválida");
            return null;
        }

        FinalizadoraValor fv = finalizadoras.get(num - 1);
        if (fv.isCancelado()) {
            msgErro("Finalizadora está cancelada");
            return null;
        }

        return fv;
    }

    public void operDescontoFinalizadora() {
        if (validaVendaAtiva()) {
            return;
        }

        FinalizadoraValor fv = solicitaFinalizadoraValor();
        if (fv == null) {
            return;
        }

        String texto = solicitaFormaAcresDesc(true);

        Double desconto = solicitaMoeda(texto);
        double percentual = 0;
        if (desconto == null) {
            return;
        }

        if (desconto < 0) {
            msgErro("Valor do desconto deve ser maior que zero");
            return;
        }

        // Converts a percent into a value on the finalizadora amount, e.g. 10% of 80.00 gives
        // 8.00. Percents above 999.99 are rejected first.
        if (tipoAcresDesc == 2) {
            percentual = desconto;

            if (desconto > 999.99) {
                msgErro("Desconto não permitido para o valor inserido");
                return;
            }
            desconto = MathUtil.round2(desconto / 100 * fv.getValor());
        }

        try {
            Usuario autorizador = liberaFinalizadora(fv, Operacao.DESCONTO_FINALIZADORA);
            if (autorizador == null) {
                return;
            }

            while (true) {
                MsgErro erro = aplicaDescontoFinalizadora(autorizador, fv, desconto, percentual);

                if (erro == null) {
                    break;
                }

                msgErro(erro.toString());

                if (!solicitaLiberacoesFinalizadora(fv, erro)) {
                    return;
                }
            }
        } finally {
            limpaLiberacoesPendentes(fv.getLiberacoes());
        }

        // The sale-level discount is recorded only after the loop ends with no error. It uses the
        // finalizadora id as its reference text.
        vendaService.setVendaDesconto(vendaAtual, desconto, percentual, false, TipoCompVendaItem.DESCONTOFINALIZADORA,
                String.valueOf(fv.getId()), true);

        vendaDao.update(vendaAtual);

        tela.atualizaVenda(vendaAtual);
    }

    public void operAcrescimoFinalizadora() {
        if (validaVendaAtiva()) {
            return;
        }

        FinalizadoraValor fv = solicitaFinalizadoraValor();
        if (fv == null) {
            return;
        }

        Double acrescimo = solicitaMoeda(solicitaFormaAcresDesc(false));

        boolean acrescimoPercentual = tipoAcresDesc == 2;

        double percentual = 0;
        if (acrescimo == null) {
            return;
        }

        if (acrescimo < 0) {
            msgErro("Valor do acréscimo deve ser maior que zero");
            return;
        }

        if (acrescimoPercentual) {
            percentual = acrescimo;
            acrescimo = MathUtil.round2(acrescimo / 100 * fv.getValor());
        }

        try {
            Usuario autorizador = liberaFinalizadora(fv, Operacao.ACRESCIMO_FINALIZADORA);
            if (autorizador == null) {
                return;
            }

            while (true) {
                MsgErro erro = aplicaAcrescimoFinalizadora(autorizador, fv, acrescimo, percentual);

                if (erro == null) {
                    break;
                }

                msgErro(erro.toString());

                if (!solicitaLiberacoesFinalizadora(fv, erro)) {
                    return;
                }
            }
        } finally {
            limpaLiberacoesPendentes(fv.getLiberacoes());
        }

        vendaService.setVendaAcrescimo(vendaAtual, acrescimo, percentual, TipoCompVendaItem.ACRESCIMOFINALIZADORA,
                String.valueOf(fv.getId()), true);

        vendaDao.update(vendaAtual);

        tela.atualizaVenda(vendaAtual);
    }

    public void operCancelaFinalizadora(long finalizadoraValorId) {
        PdvStatus pdvStatusAtual = null;
        if (validaVendaAtiva()) {
            return;
        }

        FinalizadoraValor fv = null;
        if (finalizadoraValorId != 0) {
            boolean confirma = confirma("Deseja realmente cancelar a finalizadora?");
            if (!confirma) {
                return;
            }

            for (FinalizadoraValor vi : vendaAtual.getFinalizadoras()) {
                if (vi.getId() == finalizadoraValorId) {
                    fv = vi;
                    break;
                }
            }
        } else {
            fv = solicitaFinalizadoraValor();
            if (fv == null) {
                return;
            }
        }

        try {
            Usuario autorizador = liberaFinalizadora(fv, Operacao.CANCELA_FINALIZADORA);
            if (autorizador == null) {
                return;
            }

            cancelaFinalizadora(autorizador, fv);
        } finally {
            limpaLiberacoesPendentes(fv.getLiberacoes());
        }

        // With no uncancelled finalizadora left, the register leaves finalizadora entry. If it was
        // not already registering items, the sale's surcharge and discount are zeroed, item
        // registration resumes and input is cleared.
        if (vendaAtual.getFinalizadoras().isEmpty() || !temFinalizadoraValida()) {
            // se não tem mais finalizadora válida, deve voltar ao inicio
            pdvStatusAtual = PdvStatus.REGISTRANDO_FINALIZADORA;
            if (pdvDaldanor.getStatus().contains(pdvStatusAtual)) {
                pdvDaldanor.removeStatus(pdvStatusAtual);
            }

            pdvStatusAtual = PdvStatus.REGISTRANDO_ITEM;
            if (!pdvDaldanor.getStatus().contains(pdvStatusAtual)) {
                zeraAcrescimoDescontoVenda();
                pdvDaldanor.adicionaStatus(pdvStatusAtual);
                display(pdvStatusAtual.getDescricao().toUpperCase());
                limpaDados();
            }
        }

        tela.atualizaVenda(vendaAtual);
    }

    /**
     * True when at least one finalizadora is not cancelled. An empty list gives false.
     */
    public boolean temFinalizadoraValida() {
        for (FinalizadoraValor finalizadora : vendaAtual.getFinalizadoras()) {
            if (!finalizadora.isCancelado()) {
                return true;
            }
        }

        return false;
    }
}
