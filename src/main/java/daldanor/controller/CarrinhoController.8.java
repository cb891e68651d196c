package daldanor.controller;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.persistance.Dao;
import daldanor.common.tuples.Tuple2;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.TiposUtl;
import daldanor.common.utils.Utils;
import daldanor.daos.MercadoriaComposicaoPrecoDao;
import daldanor.daos.PdvLocalDao;
import daldanor.daos.VendaItemElementoDao;
import daldanor.entidades.CodigoGS1;
import daldanor.entidades.Configs;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.EtiquetaTipo;
import daldanor.entidades.Liberacao;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.MercadoriaComposicaoPreco;
import daldanor.entidades.MercadoriaPreco;
import daldanor.entidades.Operacao;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.PdvStatus;
import daldanor.entidades.Pedido;
import daldanor.entidades.TipoControlePesoSelf;
import daldanor.entidades.TipoDado;
import daldanor.entidades.TipoMercadoria;
import daldanor.entidades.Usuario;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaItemElemento;
import daldanor.entidades.VendaSituacao;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.Initializable;
import daldanor.pdv.MsgErro;
import daldanor.pdv.workflow.TipoEventoWorkFlow;
import daldanor.promocao.PromocaoService;
import daldanor.tela.ComponenteSistema;
import java.util.Date;
import java.util.List;

public class CarrinhoController extends BaseController implements Initializable {

    protected Venda vendaAtual;
    private PdvLocal pdvLocal;
    private PdvLocalDao pdvLocalDao;
    private PromocaoService promocaoService;
    
    private boolean configRevenderUltimoItem;
    
    private double qtdeInformada = 1;
    private int configQtdeDigitosBalanca;
    private int configGetiquetaTipoBalanca;

    private boolean configPermiteMercadoriaVencida;
    private boolean configRegistraCaixaEmUnidade;
    private boolean configAplicaPromocaoTotalizacao;

    private boolean teclaBalanca;
    private Mercadoria mercadoriaAtual;
    private Mercadoria mercadoriaComposicaoAtual;
    private String mercadoriaCodigoComposicaoAtual;

    private Pedido pedido;

    private boolean registrandoFilho;
    private boolean multiplicandoItem;
    
    public boolean pacoteRegistroDadosItem(EntradaDado.Dado pct) {
        teclaBalanca = pct.operacao == Operacao.BALANCA;

        // The scale key counts as an enter key only when the scale is not automatic. teclaBalanca
        // then makes registraItem wait for a weight.
        Operacao[] operacoes = new Operacao[(teclaBalanca && !balancaAutomatica) ? 2 : 1];
        operacoes[0] = Operacao.ENTRA;
        if (teclaBalanca && !balancaAutomatica) {
            operacoes[1] = Operacao.BALANCA;
        }

        if (Utils.in(pct.operacao, (Object[]) operacoes)) {
            if (!StringUtil.nullOrEmpty(pct.asString())) {
                // Quantity 0 lets registraItem derive the quantity from the label, the scale, a
                // prompt, or the default of 1.
                operRegistraItem(pct.asString(), multiplicandoItem ? qtdeInformada : 0, pct.dispositivo);
                return true;
            }
        } else if (pct.operacao == Operacao.VEZES) {
            // The typed number multiplies the next code. The prompt repeats until ENTRA, ESC or a
            // description search. Example: 3 shows "3.0x Cod/Mercadoria".
            qtdeInformada = (pct.asDouble());
            do {
                pct = leEntrada(qtdeInformada + "x Cod/Mercadoria");

                if (pct.operacao == Operacao.ENTRA) {
                    PacoteRegistraItem pacoteRegistraItem = new PacoteRegistraItem();
                    pacoteRegistraItem.setCodigo(pct.asString());
                    pacoteRegistraItem.setQtde(qtdeInformada);
                    pacoteRegistraItem.setDispositivo(pct.dispositivo);
                    doRegistraItem(pacoteRegistraItem);
                    pct.operacao = Operacao.ESC;
                    qtdeInformada = 1;
                    return true;

                } else if (pct.operacao == Operacao.ESC) {
                    qtdeInformada = 1;
                    return false;
                }

            } while (pct.operacao != Operacao.CONSULTA_MERCADORIA_DESCRICAO);

            // While set, the ENTRA branch above passes qtdeInformada instead of 0. The flag is
            // cleared when the search returns.
            multiplicandoItem = true;
            operacoesController.operConsultaMercadoriaDescricao();
            multiplicandoItem = false;

            return true;

        } else if (pct.operacao == Operacao.REGISTRA_ITEM) {
            String codigo = pct.asString();
            operRegistraItem(codigo, 0, pct.dispositivo);
            return true;
        }
        // ESC also drops a pending multiplier.
        if (pct.operacao == Operacao.ESC) {
            qtdeInformada = 1;
        }
        return false;
    }


    public boolean pacoteRegistroDadosPedido(EntradaDado.Dado pct) {
        if (pct.operacao == Operacao.ENTRA) {
            carrinhoController.operCarregaPedidoComanda(pct.asString());
            return true;
        }
        return false;
    }
    public boolean operRegistraItem(String codigo, double qtde, DispositivoEntrada dispositivo) {
        DaldanorLogger.logDebugger(TagPdv.REGISTRANDO_ITEM, "Início da rotina de registrando item.");

        PacoteRegistraItem pacote = new PacoteRegistraItem();
        pacote.setCodigo(codigo);
        pacote.setQtde(qtde);
        pacote.setDispositivo(dispositivo);
        boolean ret = doRegistraItem(pacote);

        qtde = 1;
        // Reset after every attempt, successful or not, so a multiplier never leaks into the next
        // item.
        qtdeInformada = 1;

        DaldanorLogger.logDebugger(TagPdv.REGISTRANDO_ITEM, "Fim da rotina de registrando item.");

        return ret;
    }

    private String solicitaMercadoria() {
        EntradaDado.Dado dado = solicitaDado("Informe o código da mercadoria:", TipoDado.NUMERO, (List)null);
        if (dado.isEsc()) {
            return null;
        }
        return dado.asString();
    }

    /**
     * Exceptions count as failure. On failure, a sale that still has no items is removed, the
     * previous COO is restored and the open-receipt statuses are cleared. This keeps a sale opened
     * just for this item from staying open empty. A sale that has items is left untouched.
     */
    private boolean doRegistraItem(PacoteRegistraItem dadoRegistraItem) {
        boolean ret = false;
        try {
            ret = registraItem(dadoRegistraItem);
            // Runs after any non-throwing attempt, whether or not the item was inserted.
            registraMercadoriaSugerida();
        } catch (Exception e) {
            DaldanorLogger.error(e);
        }

        if (!ret) {
            display("REGISTRANDO ITEM");
            tela.limpaCamposItem();

            if (vendaAtual == null) {
                pdvLocal.limpaContexto();
                notificaEvento(TipoEventoWorkFlow.CANCELAMENTO_VENDA_APOS, null);

            } else if (vendaAtual.getItens().isEmpty()) {
                pdvLocal.limpaContexto();
                removeVenda(vendaAtual);
                pdvDaldanor.setCooAnterior();
                vendaAtual = null;
                removeStatus(PdvStatus.CUPOM_ABERTO);
                removeStatus(PdvStatus.REGISTRANDO_ITEM);
                notificaEvento(TipoEventoWorkFlow.CANCELAMENTO_VENDA_APOS, null);
            }
        }
        return ret;
    }

    /**
     * Relinks and persists the local PDV when its active sale was lost while a sale is still in
     * memory. Does nothing when no sale is in memory.
     */
    private void verificaVendaAtiva() {
        if (vendaAtual != null && pdvLocal.getVendaAtiva() == null) {
            DaldanorLogger.error("ERRO GRAVE DETECTADO: VENDA ATIVA NULL, EFETUANDO CORREÇÃO");
            pdvLocal.setVendaAtiva(vendaAtual);
            pdvLocalDao.update(pdvLocal);
        }
    }

    /**
     * Returns true only when an item was inserted. Checks run in this order: license, 24 hours,
     * weight wait, open sale, cashier status, withdrawal block.
     */
    private boolean registraItem(PacoteRegistraItem pacoteRegistroItem) {
        String codigo = pacoteRegistroItem.getCodigo();
        double qtde = pacoteRegistroItem.getQtde();
        double valorTotal = pacoteRegistroItem.getValorTotal();
        DispositivoEntrada dispositivo = pacoteRegistroItem.getDispositivo();
        List<VendaItemElemento> itensElementos = pacoteRegistroItem.getItensElementos();

        if (qtdeLicencaExcedida()) return false;

        verificaVendaAtiva();

        if (!valida24Horas()) return false;

        Liberacao liberacaoMultiplicacao = null;

        // While waiting for a weight, only child items may be registered.
        if (!registrandoFilho && contemStatus(PdvStatus.AGUARDANDO_PESO)) {
            return false;
        }
        if (vendaAtual != null && !vendaAtual.getSituacao().equivalente(VendaSituacao.ABERTA)) {
            DaldanorLogger.error("Erro ao registrar item, situação venda - " + vendaAtual.getSituacao().getDescricao());
            return false;
        }

        if (!verificaStatus(PdvStatus.CAIXA_ABERTO) && !verificaStatus(PdvStatus.REGISTRANDO_ITEM)) {
             return false;
        }

        // The withdrawal block applies only before a sale starts, so a started sale can still be
        // finished.
        if (vendaAtual == null && atingiuValorBloqueioSangria()) {
            msgErro(configService.asString(Configs.GER_MSG_BLOQUEIO_SANGRIA));
            return false;
        }

        DaldanorLogger.logDebugger(TagPdv.REGISTRANDO_ITEM, "Codigo da mercadoria: " + codigo);
        // An empty code prompts for one, and ESC aborts. An empty answer continues only when the
        // last item may be resold.
        if (StringUtil.nullOrEmpty(codigo)) {
            codigo = solicitaMercadoria();
            if (codigo == null) {
                return false;
            }
        }
        if (StringUtil.nullOrEmpty(codigo) && !configRevenderUltimoItem) {
            return false;
        }

        if (configRevenderUltimoItem && StringUtil.nullOrEmpty(codigo)
                && vendaAtual != null && vendaAtual.getItens().size() > 0) {
            if (!confirma("Deseja revender o último item?")) {
                return false;
            }
            // Reuses the code and quantity of the last item in the list.
            VendaItem ultimoItem = vendaAtual.getItens().get(vendaAtual.getItens().size()-1);
            codigo = ultimoItem.getCodigoInformado();
            qtde = ultimoItem.getQtde();
        }

        DaldanorLogger.logDebugger(TagPdv.REGISTRANDO_ITEM, "busca da mercadoria, codigo "
                + codigo + " / " + codigo.length());

        CodigoGS1 codigoGS1 = new CodigoGS1(codigo, configQtdeDigitosBalanca, configGetiquetaTipoBalanca);

        if (codigoGS1.getCodigo() == null) {
            msgErro("Código informado não é válido: " + codigo);
            return false;
        }

        // A validity date or limit date before today blocks the sale. The same day is allowed.
        if (!configPermiteMercadoriaVencida) {
            Date validade = codigoGS1.getDataValidade();

            if (validade != null && validade.before(DateUtils.today())) {
                msgErro("Mercadoria vencida, venda não permitida, validade: " + DateUtils.dateToStr(validade));
                return false;
            }

            validade = codigoGS1.getDataLimite();

            if (validade != null && validade.before(DateUtils.today())) {
                msgErro("Mercadoria vencida, venda não permitida, validade: " + DateUtils.dateToStr(validade));
                return false;
            }
        }

        codigo = codigoGS1.getCodigo();

        if (codigo.length() > 18) {
            msgErro("Código da mercadoria não pode passar de 18 dígitos.");
            return false;
        }

        Mercadoria mercadoria = null;
        // If a scale-label code matches a registered barcode as typed, the label reading is
        // dropped by zeroing its value and quantity. Otherwise the lookup falls back to the false
        // flag.
        if (TiposUtl.isEtiquetaBalanca(codigoGS1.getCodigoInformado())) {
            mercadoria = operacoesController.buscaMercadoria(codigoGS1.getCodigoInformado(), true);
            if (mercadoria != null) {
                codigoGS1.setEtiquetaBalanca(false);
                codigoGS1.setValor(0);
                codigoGS1.setQtde(0);
            }

            if (mercadoria == null) {
                mercadoria = operacoesController.buscaMercadoria(codigoGS1.getCodigoInformado(), false);
            }
        }
        if (mercadoria == null) {
            mercadoria = operacoesController.buscaMercadoria(codigo);

            if (mercadoria == null) {
                msgErro("Mercadoria não cadastrada: " + codigo);
                notificaEvento(TipoEventoWorkFlow.ITEM_NAO_CADASTRADO, codigo);
                return false;
            }
        }

        mercadoriaAtual = mercadoria;
        String codigoInformado =  codigoGS1.getCodigoInformado();

        double qtdeEmbalagem = 1;

        // A box is sold as its unit merchandise, but the price stays the box price. Example: a box
        // of 12 with qtde 2 becomes 24 units, and the display unit price is valorTotal / 24.
        if (configRegistraCaixaEmUnidade && mercadoria.getQtdeEmbalagem() > 1 && !codigoGS1.isEtiquetaBalanca()) {
            Mercadoria tmp = operacoesController.buscaMercadoriaEmUnidade(mercadoria.getCodigoIntegracao());
            if (tmp != null) {
                mercadoriaAtual = tmp;
                qtdeEmbalagem = mercadoria.getQtdeEmbalagem();
                codigoInformado = mercadoriaAtual.getCodigo();
            }
        }

        // The authorizer is required but not stored on the item.
        if (pdvDaldanor.isSelfCheckout()
                && mercadoria.getControlePesoSelf() == TipoControlePesoSelf.NAO_CONTROLA_NAO_BALANCA_SOLICITA_LIBERACAO) {
            Usuario autorizador = solicitaAutorizador(Operacao.LIBERA_PESO_SELF);
            if (autorizador == null) return false;
        }

        PacoteDados18 dados18 = null;
        // Checked before the sale opens, so the age data can go to abreVenda.
        if (mercadoria.isDestinadoConsumidorMaior()) {
            dados18 = validaMercadoriaMaioridade(vendaAtual);

            if (dados18 == null) {
                return false;
            }
        }

        if (codigoGS1.getQtde() > 0) {
            qtde = codigoGS1.getQtde();
        }

        if (codigoGS1.getValor() > 0) {
            valorTotal = codigoGS1.getValor();
        }

        // With a scale attached, a scale item with no label data waits for a weight when the scale
        // is automatic or the scale key was used, and otherwise takes 1. A weight of 0 aborts and
        // clears the product display.
        if (balanca != null) {
            if (mercadoria.isBalanca()) {
                if (qtde == 0 && codigoGS1.getValor() == 0) {
                    tela.setTexto(ComponenteSistema.DESCRICAO_PRODUTO, mercadoria.getDescricaoReduzida());
                    tela.setTexto(ComponenteSistema.CODIGO_DESCRICAO_PRODUTO,
                            codigoGS1.getCodigoInformado() + " " + mercadoria.getDescricaoReduzida());

                    if (balancaAutomatica) {
                        qtde = aguardaPeso();
                    } else if (teclaBalanca) {
                        qtde = aguardaPeso();
                    } else {
                        qtde = 1;
                    }
                    if (qtde == 0) {
                        tela.setTexto(ComponenteSistema.DESCRICAO_PRODUTO, "");
                        tela.setTexto(ComponenteSistema.CODIGO_DESCRICAO_PRODUTO, "");
                        return false;
                    }
                    qtdeInformada = qtde;
                }
            } else if (teclaBalanca) {
                msgErro("A mercadoria digitada não é de balança");
                return false;
            }
        }
        if (codigoGS1.isEtiquetaBalanca() && mercadoria.isBalanca() && !mercadoria.isFracionada() && configGetiquetaTipoBalanca == 1) {
            qtde*=1000;
        }
        if (codigoGS1.isEtiquetaBalanca() && mercadoria.isBalanca() && !mercadoria.isFracionada() && configGetiquetaTipoBalanca == 1) {
            qtde*=1000;
        }

        // A cancelled prompt yields 0.
        if ((mercadoria.isBalanca() || mercadoria.isFracionada()) && qtde == 0 && valorTotal == 0) {
            Double qtdeTemp = solicitaNumero("Informe a quantidade", null);
            qtde = qtdeTemp == null ? 0 : qtdeTemp;
            qtdeInformada = qtde;
        }
        if (!mercadoria.isBalanca() && qtde == 0) {
            qtde = 1;
            qtdeInformada = 1;
        }

        Venda venda = vendaAtual;

        if (venda == null) {
            venda = abreVenda(dados18);
            if (venda == null) {
                return false;
            }
        }

        // Kept once per sale: the first age check's data is not overwritten.
        if (dados18 != null && vendaAtual.getDataNascimentoCliente() == null) {
            vendaAtual.setRgCliente(dados18.getRg());
            vendaAtual.setDataNascimentoCliente(dados18.getDataNascimento());
        }

        Tuple2<Liberacao, Boolean> tuple2 = validaQtdeMultiplicacao(qtde, mercadoria);
        liberacaoMultiplicacao = tuple2.a;

        // b true aborts. The release in a is attached to the item after insertion.
        if (tuple2.b) {
            return false;
        }

        int tabelaPrecoCdg = venda.getTabelaPreco().getCodigo();

        double preco1 = 0;
        // Inside a composition, the component price comes from the composition's level-1 price. If
        // there is none, the merchandise's own level-1 price is used. With no level-1 price at all
        // the item is rejected, even if the sale's table has a price.
        if (mercadoriaCodigoComposicaoAtual != null) {
            //preco obrigatoriamente com nivel 1, pois é composição
            MercadoriaComposicaoPreco mp1 = Dao.getDao(MercadoriaComposicaoPrecoDao.class)
                    .buscaEntidade(mercadoriaCodigoComposicaoAtual, mercadoria.getId(), 1);
            if (mp1 != null) {
                preco1 = mp1.getValor();
            }
        }
        if (preco1 == 0) {
            preco1 = mercadoria.getPrecoAtual(1);
        }

        if (preco1 == 0) {
            msgErro("Não existe preço definido para a mercadoria");
            return false;
        }

        double precoAtual = 0;

        // Under table 1, the level-1 price is used. When the table discount is applied per item,
        // the item is priced at level 1 and the difference is applied after insertion. In that
        // case a typed total is dropped so it is recomputed, but a label value is kept. Otherwise
        // the table price is used directly.
        if (tabelaPrecoCdg == 1) {
            precoAtual = preco1;
        } else if (isComportamentoDescontoTabelaPrecoNoItem() && tabelaPrecoCdg > 1) {
            precoAtual = preco1;
            if (codigoGS1.getValor() == 0) {
                valorTotal = 0;
            }
        } else {
            precoAtual = mercadoria.getPrecoAtual(tabelaPrecoCdg);
        }

        boolean recalculouPreco = false;
        // A price label under a table other than 1 carries a value computed at the level-1 price.
        // The weight is recovered from that value and then repriced at the table price. Example:
        // label 10.00, level-1 price 20.00 and table price 18.00 give qtde 0.5 and a total of
        // 9.00.
        if (tabelaPrecoCdg > 1 && codigoGS1.isEtiquetaBalanca()
                && EtiquetaTipo.fromCodigo(configGetiquetaTipoBalanca) == EtiquetaTipo.PRECO) {
            if (preco1 != precoAtual) {
                qtde = MathUtil.round4(valorTotal/preco1);
                valorTotal = MathUtil.roundAbnt(qtde*precoAtual);
                recalculouPreco = true;
            }
        }

        //considerar valor total informado pela etiqueta
        if (!recalculouPreco) {
            // Without recalculation, the total is qty × price with ABNT rounding, unless the label
            // already gave a value. For labels that are not weight labels, qty is derived back
            // from the value. Example: 7.50 at 15.00 per kg gives 0.5.
            valorTotal = valorTotal == 0 ? MathUtil.roundAbnt(qtde * precoAtual) : valorTotal;

            qtde = codigoGS1.isEtiquetaBalanca()
                    && EtiquetaTipo.fromCodigo(configGetiquetaTipoBalanca) != EtiquetaTipo.PESO
                    ? MathUtil.round4(valorTotal / precoAtual)
                    : qtde;
        }

        VendaItem item = VendaItem.newVendaItem();
        if (qtdeEmbalagem > 1) {
            qtde *= qtdeEmbalagem;
            item.setValorUnitarioDisplay(valorTotal/qtde);
        }
        item.setVenda(venda);
        item.setMercadoria(mercadoriaAtual);
        item.setCodigoInformado(codigoInformado);
        item.setTabelaPreco(venda.getTabelaPreco());
        item.setCompostoInformado(mercadoriaCodigoComposicaoAtual);
        item.setDispositivoEntrada(dispositivo);
        item.setQtdeComposicao(mercadoriaCodigoComposicaoAtual != null ? qtdeInformada : 0);

        // A composition is never inserted itself. Its code and merchandise become the context, so
        // components registered by carregaItemComposicao take the composition price and link to
        // it. The context is cleared in finally even if loading throws. The method returns false,
        // and doRegistraItem then keeps the sale as long as it has items.
        if (mercadoriaAtual.getTipo() == TipoMercadoria.COMPOSICAO
                && !mercadoriaAtual.isBalanca()
                ) {
            mercadoriaCodigoComposicaoAtual = codigo;

            try {
                mercadoriaComposicaoAtual = mercadoriaAtual;
                carregaItemComposicao(item);
            } finally {
                mercadoriaCodigoComposicaoAtual = null;
                mercadoriaComposicaoAtual = null;
                item.getMercadoria().limpaComposicao();
            }
            return false;
        }

        // Components show their unit price and never get the offer flag.
        if (mercadoriaComposicaoAtual != null) {
            item.setCompostoMercadoria(mercadoriaComposicaoAtual);
            item.setValorUnitarioDisplay(valorTotal/qtde);
        }

        item.setQtde(qtde);
        item.setValorTotal(valorTotal);

        MercadoriaPreco precoOferta = mercadoria.getMercadoriaPreco(tabelaPrecoCdg);
        item.setMercadoriaOferta(
                mercadoriaComposicaoAtual == null
                        && precoOferta != null
                        && precoOferta.getPrecoOferta() > 0);

        item.setVendedor(venda.getVendedor());
        item.setElementoPrincipal(pacoteRegistroItem.getElementoPrincipal());

        if (!setTributosItem(item)) {
            return false;
        }

        MsgErro erro;

        // Insert loop. An error without a message aborts silently. An error with a message is
        // shown, and the insert is retried while solicitaLiberacoesItem grants releases. Every
        // step after a successful insert needs item.getId(), so none of them can move before
        // insertItem.
        do {
            erro = insereItem(item);

            if (erro == null) {
                if (liberacaoMultiplicacao != null) {
                    liberacaoMultiplicacao.setComplemento("Liberação multiplicação mercadoria");
                    liberacaoMultiplicacao.setReferenciaId(item.getId());
                    item.getLiberacoes().add(liberacaoMultiplicacao);
                }

                if (item.getMercadoria().getMercadoriaAssociadaId() > 0 && !validaVendaItemVasilhame(item)) {
                    resgistraItemVasilhame(item);
                }

                if (itensElementos != null) {
                    for (VendaItemElemento itemElemento : itensElementos) {
                        itemElemento.setVendaItemId(item.getId());
                        Dao.getDaoMov(VendaItemElementoDao.class).insert(itemElemento);
                    }
                }

                // Promotions run per item only outside orders and only when they are not deferred
                // to totalization. They run before the table-price difference is applied.
                if (pedido == null && !configAplicaPromocaoTotalizacao) {
                    promocaoService.aplicaPromocaoItem(item);
                }

                if (isComportamentoDescontoTabelaPrecoNoItem() && tabelaPrecoCdg > 1) {
                    aplicaDiferencaDescontoTabelaPreco(item, item.getPrecoMercadoriaPorTabela(tabelaPrecoCdg), qtde);
                }

                if (promocaoService.isAtualizarVenda()) {
                    tela.atualizaVenda(venda);
                } else {
                    if (pacoteRegistroItem.isAdicionaItemGrid()) {
                        tela.adicionaItem(item);
                    }
                    tela.atualizaFinalizacao(venda);
                }

                notificaEvento(TipoEventoWorkFlow.REGISTRO_ITEM_APOS, item);
                exibeMercadoriaDisplay(mercadoria, qtde, valorTotal);
                tela.atualizaControlesStatus();

                return true;

            } else if (!erro.isContemMensagem()) {
                return false;
            } else {
                msgErro(erro.toString());

                if (erro.getMensagem() == null) {
                    return false;
                }
            }
        } while (solicitaLiberacoesItem(item, erro));

        return false;
    }
}
