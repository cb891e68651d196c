package daldanor.controller;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.persistance.Dao;
import daldanor.common.tuples.Tuple2;
import daldanor.common.utils.FormattersUtils;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.TiposUtl;
import daldanor.common.utils.Utils;
import daldanor.daos.CategoriaMercadoriaDao;
import daldanor.daos.VendaDao;
import daldanor.daos.VendaItemCompValorDao;
import daldanor.daos.VendaItemDao;
import daldanor.daos.VendaPedidoDao;
import daldanor.entidades.CategoriaMercadoria;
import daldanor.entidades.Configs;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.Liberacao;
import daldanor.entidades.Loja;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.MercadoriaComposicao;
import daldanor.entidades.MercadoriaComposicaoPreco;
import daldanor.entidades.Operacao;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.Pedido;
import daldanor.entidades.PedidoItem;
import daldanor.entidades.PedidoSituacao;
import daldanor.entidades.TabelaPreco;
import daldanor.entidades.TipoCompVendaItem;
import daldanor.entidades.TipoDado;
import daldanor.entidades.Usuario;
import daldanor.entidades.UsuarioTipo;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaItemCompValor;
import daldanor.entidades.VendaPedido;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.Initializable;
import daldanor.pdv.workflow.WorkFlowSelfServiceEsteira;
import daldanor.promocao.PromocaoService;
import daldanor.service.VendaService;
import daldanor.sincronizacao.DaldanorSincronizacao;
import daldanor.tela.Tela;

import java.util.ArrayList;
import java.util.List;

public class CarrinhoController extends BaseController implements Initializable {
    protected Venda vendaAtual;
    private PdvLocal pdvLocal;
    private VendaDao vendaDao;
    private VendaItemDao vendaItemDao;
    private Loja loja;
    private PromocaoService promocaoService;
    private VendaService vendaService;

    private double qtdeInformada = 1d;
    private boolean configConfirmacaoPesquisaPedido;
    private Pedido pedido;
    private boolean registrandoFilho;



    private void doOperliberaEsteira(Operacao liberaEsteira) {
        if  (!(pdvDaldanor.getWorkFlowSelfServiceBasico() instanceof WorkFlowSelfServiceEsteira)) {
            msgErro("Operação válida somente para Self Checkout com esteira");
            return;
        }
        WorkFlowSelfServiceEsteira wf = (WorkFlowSelfServiceEsteira) pdvDaldanor.getWorkFlowSelfServiceBasico();
        if (wf == null) {
            msgErro("Operação válida somente para Self Checkout com esteira");
            return;
        }
        // The release is always requested as LIBERA_ESTEIRA, whichever belt operation was asked
        // for.
        Liberacao lib = solicitarLiberacao(Operacao.LIBERA_ESTEIRA);
        if (lib != null) {
            if (liberaEsteira == Operacao.LIBERA_ESTEIRA) {
                wf.liberaEsteira(lib.getLiberador());
            }else if (liberaEsteira == Operacao.LIBERA_ESTEIRA_CUPOM) {
                wf.liberaEsteiraCupom(lib.getLiberador());
            }
            // The release is kept with the sale only when one is open.
            if(vendaAtual != null){
                vendaAtual.getLiberacoes().add(lib);
                persisteLiberacoes(vendaAtual);
            }
        }
    }

    public void operBloqueiaTela() {
        // The waiting dialog is only for self checkout, or mobile without touch.
        boolean exibeDialogoAguardaDado = pdvDaldanor.isSelfCheckout() || (pdvDaldanor.getPdv().isMobile() && !pdvDaldanor.isPdvTouch());
        String senha = null;
        // Repeats until the operator's password is given or an authorizer releases the screen.
        while (senha == null) {
            if (exibeDialogoAguardaDado) {
                tela.mostraMensagemAguardaDado("Em Pausa - Pressione cancelar para retornar");
            }
            display("Em Pausa - Pressione ESC para retornar");
            aguardaEsc();
            senha = solicitaSenha(UsuarioTipo.OPERADOR, operadorAtivo());
            if (senha == null) {
                Usuario liberador = solicitaAutorizador(Operacao.LIBERA_BLOQUEIO_TELA);
                if (liberador != null) {
                    return; //libera visualização
                }
            }
        }
        tela.fechaMensagemAguardaDado();
    }

    public void carregaItemComposicao(VendaItem item) {
        // Verifica se existe Composição
        Mercadoria mercadoria = item.getMercadoria();
        List<MercadoriaComposicao> mercadoriasComposicao = mercadoria.carregaMercadoriasComposicoesFilhos(loja, item.getTabelaPreco());
        if (Utils.nullOrEmpty(mercadoriasComposicao)) {
            //mercadoria pode ter composição por outra tabela de preço , buscaremos pelo padrão
            TabelaPreco tpPadrao =  tabelaPrecoDao.find(1);
            mercadoria.limpaComposicao();
            mercadoriasComposicao = mercadoria.carregaMercadoriasComposicoesFilhos(loja, tpPadrao);
        }
        try {
            // Marks child registration while the composition items go in. The finally block clears
            // it even when a registration throws.
            registrandoFilho = true;
            for (MercadoriaComposicao mercadoriaComposicao : mercadoriasComposicao) {
                MercadoriaComposicaoPreco preco = mercadoriaComposicao.getPreco(loja);
                // A child without a price for this store is reported and skipped, and the
                // remaining children are still registered.
                if (preco == null) {
                    msgErro("Mercadoria da composição sem preço para loja: " + loja.getCodigo());
                    continue;
                }
                PacoteRegistraItem pacote = new PacoteRegistraItem();
                pacote.setCodigo(preco.getMercadoriaComposicao().getMercadoria().getCodigo());
                // Child quantity and total scale with qtdeInformada. A composition qtde of 2 at
                // 3.50 with qtdeInformada 3 registers qtde 6 with total 21.00, unrounded.
                pacote.setQtde(preco.getQtde() * qtdeInformada);
                pacote.setValorTotal(preco.getValor() * preco.getQtde() * qtdeInformada);
                doRegistraItem(pacote);
            }
        }finally {
            registrandoFilho = false;
        }
    }

    public void operCarregaPedidoComanda(String codigoPedido) {
        List<Pedido> pedidosServidor = null;
        EntradaDado.Dado pedidoDigitadoSelecionado = null;
        Pedido pedidoSelecionado = null;
        try {
            while (true) {
                if (StringUtil.nullOrEmpty(codigoPedido)) {
                    EntradaDado.Dado pedidoComanda = solicitaDado("Pedido / Comanda:", TipoDado.INTEIRO, "");
                    if (pedidoComanda.isEsc()) {
                        return;
                    }
                    codigoPedido = pedidoComanda.asString();
                    if (StringUtil.nullOrEmpty(codigoPedido) && pdvDaldanor.isTerminalPagamento()) {
                        msgErro("Obrigatório informar um pedido");
                        return;
                    }
                }

                tela.mostraMensagemProcessando("Aguarde, pesquisando pedido...");
                int modoDigitoVerificador = configService.asInt(Configs.LEITURA_DIGITACAO_PEDIDO_COMANDA);

                // Mode 1 drops the last character as a check digit without checking it. Mode 2
                // validates it as module 10 first. Any other value uses the code as typed.
                if (modoDigitoVerificador == 1) {
                    codigoPedido = codigoPedido.substring(0, codigoPedido.length() - 1);
                } else if (modoDigitoVerificador == 2) {
                    if (!TiposUtl.validaModulo10(codigoPedido)) {
                        msgErro("Dígito verificador não é válido");
                        return;
                    }
                    codigoPedido = codigoPedido.substring(0, codigoPedido.length() - 1);
                }

                pedidosServidor = DaldanorSincronizacao.getInstance().buscaPedidoComanda(codigoPedido);
                tela.fechaMensagemProcessando();
                // The list is shown when several orders match, or when confirmation is configured
                // and at least one matches.
                if (pedidosServidor.size() > 1 || (configConfirmacaoPesquisaPedido && pedidosServidor.size() > 0)) {
                    List<Tuple2<Integer, String>> pedidosExibir = new ArrayList<>();

                    for (Pedido item : pedidosServidor) {
                        String texto = String.valueOf(item.getCodigoAuxiliar());
                        texto = StringUtil.concatenaEspacoString(texto, texto.trim().length() - 11, false) + " - ";

                        if (StringUtil.nullOrEmpty(item.getCpfCnpj())) {
                            texto += StringUtil.concatenaEspacoString("sem cpf ou cnpj", 3, false);
                        } else {
                            String cpfCnpj = item.getCpfCnpj().replace(".", "").replace("-", "").replace("/", "").trim();

                            texto += FormattersUtils.getCpfCnpjfMask(cpfCnpj);
                        }
                        texto += " - " + MathUtil.formataValorMonetario(Double.valueOf(item.getValorLiquido()));
                        pedidosExibir.add(new Tuple2<Integer, String>(Integer.parseInt(String.valueOf(item.getCodigoAuxiliar())),
                                texto));
                    }

                    while (true) {
                        pedidoDigitadoSelecionado = solicitaOpcaoDado("Selecione um Pedido / Comanda", pedidosExibir);
                        if (pedidoDigitadoSelecionado.isEsc()) {
                            return;
                        }
                        boolean pedidoEncontrado = false;

                        for (Tuple2<Integer, String> digitado : pedidosExibir) {
                            // The typed value must equal one of the listed keys. Otherwise the
                            // error is shown and the list is offered again.
                            if (digitado.a != pedidoDigitadoSelecionado.asInt()) {
                                continue;
                            }
                            for (Pedido pedido : pedidosServidor) {
                                if (pedido.getCodigoAuxiliar() == pedidoDigitadoSelecionado.asInt()) {
                                    pedidoSelecionado = pedido;
                                    break;
                                }
                            }
                            pedidoEncontrado = true;
                            break;
                        }
                        if (!pedidoEncontrado) {
                            msgErro("Pedido / Comanda digitada não está na lista");
                            continue;
                        } else {
                            break;
                        }
                    }
                } else if (pedidosServidor.size() == 1) {
                    pedidoSelecionado = pedidosServidor.get(0);
                    break;
                }

                // Only a typed code with no result gets past here. A payment terminal then
                // returns, and any other terminal clears the code and prompts again.
                if (StringUtil.nullOrEmpty(codigoPedido) || !pedidosServidor.isEmpty()) {
                    break;
                }
                msgErro("Pedido / Comanda informada não encontrada");
                tela.fechaMensagemProcessando();
                if (pdvDaldanor.isTerminalPagamento()) {
                    return;
                }
                codigoPedido = null;
            } // fim Loop

            if (pedidoSelecionado != null) {
                if (codigoPedido.isEmpty()) {
                    codigoPedido = String.valueOf(pedidoSelecionado.getReferenciaId());
                }

                // The check uses the code after check-digit stripping, compared with each item's
                // order number in the current sale.
                if (validaPedidoUtilizado(codigoPedido)) {
                    msgErro("Pedido " + codigoPedido + " já utilizado.");
                    return;
                }

                // Only a warning; the order is still loaded.
                if (pedidoSelecionado.getSituacao() == PedidoSituacao.IMPORTADOERRO) {
                    msgErro("Pedido importado com erros, por favor verificar no servidor");
                }

                tela.mostraMensagemProcessando("Aguarde, carregando pedido...");
                // While this is set, getPedidoComanda reports this order's code. It is cleared
                // only after a load that reaches promotions.
                this.pedido = pedidoSelecionado;
                pdvLocal.setCtxCpfCnpjCliente(pedidoSelecionado.getCpfCnpj());
                for (PedidoItem item : pedidoSelecionado.getItens()) {
                    if (item.isCancelado()) {
                        continue;
                    }
                    if (item.getMercadoria() == null) {
                        msgErro("Mercadoria " + item.getCodigoInformado() + " não encontrada.");
                        continue;
                    }
                    PacoteRegistraItem pacote = new PacoteRegistraItem();
                    pacote.setCodigo(item.getMercadoria().getCodigo());
                    pacote.setQtde(item.getQtde());
                    pacote.setValorTotal(item.getValorTotal());
                    if (doRegistraItem(pacote)) {
                        // The item just registered takes the order item's discount, surcharge and
                        // seller.
                        VendaItem ultimoItem = vendaAtual.getUltimoItem();
                        if (item.getDesconto() > 0) {
                            aplicaComplementoItem(ultimoItem, TipoCompVendaItem.DESCONTOPEDIDOSITEM, item.getDesconto());
                        }
                        if (item.getAcrescimo() > 0) {
                            aplicaComplementoItem(ultimoItem, TipoCompVendaItem.ACRESCIMOPEDIDOSITEM, item.getAcrescimo());
                        }
                        if (item.getVendedorId() > 0) {
                            ultimoItem.setVendedorId(item.getVendedorId());
                            vendaItemDao.update(ultimoItem);
                            Usuario vendedor = ultimoItem.getVendedor();
                            if (vendedor != null && vendedor.getComissao() > 0) {
                                // Commission is the item's net total times the seller's percentage
                                // over 100, rounded with roundAbnt.
                                double comissao = MathUtil.roundAbnt(ultimoItem.getValorLiquidoTotal() * (vendedor.getComissao() / 100));
                                aplicaComissaoItem(ultimoItem, comissao, vendedor.getComissao());
                            }
                        }
                    }
                    // A registration can leave no current sale. Loading then stops and no
                    // VendaPedido link is created.
                    if (vendaAtual == null) {
                        break;
                    }
                }

                if (vendaAtual == null) {
                    limpaCamposVendaAtual();
                    return;
                } else {
                    // Order-level discount and surcharge are applied only after every item is
                    // registered.
                    VendaPedido pedido = buscaInserePedido(pedidoSelecionado);
                    aplicaDescontoAcrescimoPedido(pedido);
                }
            } else {
                msgErro("Pedido não encontrado/selecionado!");
                return;
            }
        }finally {
            // Closes the processing message on every exit, including the early returns.
            tela.fechaMensagemProcessando();
        }
        // Promotions run last, over the items and the order adjustments.
        promocaoService.aplicaPromocaoVenda(vendaAtual);
        this.pedido = null;
    }

    private VendaPedido buscaInserePedido(Pedido pedido) {
        // Reuses the link when this order number is already in the sale, so loading it again
        // inserts no second row. A link with no local order fetches it from the server. If the
        // server returns nothing it stays null and no order discount applies.
        for (VendaPedido vendaPedido : vendaAtual.getPedidos()) {

            if (vendaPedido.getPedidoComanda() == pedido.getCodigoAuxiliar()) {
                Pedido pedidoLocal = vendaPedido.getPedido();
                if (pedidoLocal == null) { //carrega o pedido pelo servidor, pois não encontrou localmente
                    List<Pedido> retPedido = DaldanorSincronizacao.getInstance().buscaPedidoComanda(vendaPedido.getPedidoComanda() + "");
                    if (retPedido.size() > 0) {
                        vendaPedido.setPedido(retPedido.get(0));
                    }
                }
                return vendaPedido;
            }
        }
        VendaPedidoDao pedidoDao = Dao.getDaoMov(VendaPedidoDao.class);
        VendaPedido vendaPedido = new VendaPedido();
        vendaPedido.setVenda(vendaAtual);
        vendaPedido.setPedido(pedido);
        vendaPedido.setPedidoComanda(pedido.getCodigoAuxiliar());
        pedidoDao.insert(vendaPedido);
        vendaAtual.getPedidos().add(vendaPedido);
        return vendaPedido;
    }
    private void aplicaDescontoAcrescimoPedido(VendaPedido vendaPedido) {
        Pedido pedido = vendaPedido.getPedido();
        if (pedido != null) {
            double desconto = pedido.getDesconto() == null ? 0 : pedido.getDesconto();
            double acrescimo = pedido.getAcrescimo() == null ? 0 : pedido.getAcrescimo();
            if (desconto > 0 || acrescimo > 0) {
                // Surcharge is applied before discount, each tagged with the order's code followed
                // by ";". The sale is saved only when one of them is positive, but the screen is
                // refreshed either way.
                if(acrescimo > 0){
                    vendaService.setVendaAcrescimoPedido(vendaAtual, acrescimo, pedido.getCodigoAuxiliar() + ";");
                }
                if(desconto > 0){
                    vendaService.setVendaDescontoPedido(vendaAtual, desconto, pedido.getCodigoAuxiliar() + ";");
                }
                vendaDao.update(vendaAtual);
            }
            Tela.get().atualizaVenda(vendaAtual);
        }
    }

    private void aplicaComplementoItem(VendaItem item, TipoCompVendaItem tipo, double valor) {
        VendaItemCompValor vic = new VendaItemCompValor();
        vic.setVendaItem(item);
        vic.setTipoComplemento(tipo);
        vic.setValor(valor);
        // Percentage of the item total, rounded half-up to 2 places. For example, 5.00 on 40.00
        // gives 12.50.
        vic.setPercentual(MathUtil.round2HalfUp((valor / item.getValorTotal()) * 100d));
        Dao.getDaoMov(VendaItemCompValorDao.class).insert(vic);
        item.getValores().add(vic);
    }

    /**
     * True when any item of the current sale came from this order number. With no sale it is
     * always false.
     */
    private boolean validaPedidoUtilizado(String pedidoComanda) {
        if (vendaAtual == null) {
            return false;
        }
        for (VendaItem item : vendaAtual.getItens()) {
            if (!StringUtil.nullOrEmpty(pedidoComanda) && item.getPedidoComanda() == Integer.parseInt(pedidoComanda)) {
                return true;
            }
        }
        return false;
    }


    public void operTrocaTabelaPrecoVenda() {
        // A release is required before any table is chosen. It is persisted only when a table is
        // actually picked.
        Liberacao lib = solicitaLiberacao(Operacao.TROCA_TABELA_PRECO);
        if (lib == null) {
            msgErro("Informe um liberador");
            return;
        }
        TabelaPreco tabelaPreco = solicitaTabelaPreco();
        if (tabelaPreco != null) {
            if (vendaAtual != null) {
                lib.setComplemento("Troca tabela de preço de: " + vendaAtual.getTabelaPreco().getCodigo() + " para: " + tabelaPreco.getCodigo());
                vendaAtual.setTabelaPreco(tabelaPreco);
            } else {
                pdvLocal.setCtxTabelaPrecoId(tabelaPreco.getId());
                lib.setComplemento("Tabela de preço definida para: " + tabelaPreco.getCodigo());
            }
            persisteEnviaLiberacao(lib);
        }
    }
    

    /**
     * 0 means no order is being loaded.
     */
    public long getPedidoComanda() {
        if (pedido == null) {
            return 0;
        }
        return pedido.getCodigoAuxiliar();
    }

    private void recalculaItemVendaTabelaNova(Venda venda, TabelaPreco tabela) {
        try {
            tela.mostraMensagemProcessando("Aguarde, calculando preços...");
            venda.setTabelaPreco(tabela);
            boolean necessitaAtualizarVenda = false;
            for (VendaItem item : venda.getItens()) {
                // The old table discount is deleted and the complements reloaded before
                // recomputing, so the discount is not counted twice and the in-memory list matches
                // the stored rows.
                if (item.getPedidoComanda() == 0) { //Não recalcula preço de item de pedido
                    // Identifica se tem desconto na tabela de preço e remove por que será recalculado.
                    Dao.getDaoMov(VendaItemCompValorDao.class).deleteByFilter("vendaItemId = " + item.getId() + " and tipoComplemento = " + TipoCompVendaItem.DESCONTOITEM.getCodigo());
                    item.recarregaItensCompValores();
                    int tabelaPrecoCdg = tabela.getCodigo();
                    double precoTabelaAtual = item.getPrecoMercadoriaPorTabela(tabelaPrecoCdg);
                    double qtde = item.getQtde();
                    final double valorTotalRecalculado;
                    // A table code above 1, with the item-discount behaviour on, keeps the table-1
                    // total plus a discount. Otherwise the total is qtde times the table price
                    // rounded to 2 places, so 3 × 9.99 gives 29.97.
                    if (isComportamentoDescontoTabelaPrecoNoItem() && tabelaPrecoCdg > 1) {
                        valorTotalRecalculado = aplicaDiferencaDescontoTabelaPreco(item, precoTabelaAtual, qtde);
                    } else {
                        valorTotalRecalculado = MathUtil.round2(qtde * precoTabelaAtual);
                    }
                    item.setValorTotal(valorTotalRecalculado);
                    vendaItemDao.update(item);
                    necessitaAtualizarVenda = true;
                }
            }

            if (necessitaAtualizarVenda) {
                promocaoService.aplicaPromocaoVenda(venda);
                tela.atualizaVenda(vendaAtual);
                tela.atualizaControlesStatus();
            }
        }catch (Exception e) {
            DaldanorLogger.error("Erro ao recalcular tabela de preço nos itens", e);
        } finally {
            tela.atualizaVenda(venda);
            tela.fechaMensagemProcessando();
        }
    }

    /**
     * Keeps the item at its table-1 total and records the gap to the current table as a discount.
     * Example: table-1 price 10.00, current price 9.00, qtde 3 gives a return of 30.00 and a
     * discount of 3.00. The percentage divides by the item's total before the caller replaces it,
     * so an old total of 30.00 gives 10.00%. The discount is not rounded and turns negative when
     * the current table costs more.
     */
    private double aplicaDiferencaDescontoTabelaPreco(VendaItem item, double precoTabelaAtual, double qtde) {
        final double preco1 = item.getPrecoMercadoriaPorTabela(1);
        final double valorTotalTabela = MathUtil.round2(qtde * preco1);
        final double valorDescTP = (preco1 * qtde) - (precoTabelaAtual * qtde);
        final double percentual = MathUtil.round2HalfUp((valorDescTP / item.getValorTotal()) * 100);
        aplicaDescontoTabelaPreco(item, valorDescTP, percentual);
        item.setValorUnitarioDisplay(preco1);
        return valorTotalTabela;
    }

    public void registraCategoriaMercadoria(CategoriaMercadoria categoria) {
        executaNoFluxoPrincipal(() -> {
            if (categoria.getMercadoria() != null) {
                operRegistraItem(categoria.getMercadoria().getCodigo(), 0, DispositivoEntrada.TECLADO);
            } else {
                if (categoria.isCombo()) {
                    CategoriaMercadoriaDao cmd = Dao.getDao(CategoriaMercadoriaDao.class);
                    List<CategoriaMercadoria> combo = cmd.buscaCategoriasFilhas(categoria, pdvDaldanor.getPdv());
                    // Starts from the items already in the sale, so the error below also appears
                    // when an earlier item exists.
                    int ct = vendaAtual == null ? 0 : vendaAtual.getItens().size();
                    for (CategoriaMercadoria cm : combo) {
                        Mercadoria merc = cm.getMercadoria();
                        if (merc != null) {
                            // Combo children are registered with quantity 1 and stop at the first
                            // failure. Children already registered stay in the sale.
                            if (!operRegistraItem(merc.getCodigo(), 1, DispositivoEntrada.TECLADO)) {
                                if (ct > 0) {
                                    msgErro("Não foi possível registrar um item do combo, cupom deverá ser cancelado");
                                }
                                break;
                            }else{
                                ct++;
                            }
                        }
                    }
                }
            }

            // ENTRA is sent after every category path, including a combo that stopped early.
            pdvDaldanor.getEntradaDado().montaEnviaDado(DispositivoEntrada.TECLADO, Operacao.ENTRA, "");
        });
    }


}
