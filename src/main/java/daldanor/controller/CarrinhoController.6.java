package daldanor.controller;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.persistance.Dao;
import daldanor.common.tuples.Tuple2;
import daldanor.common.utils.CrmUtil;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.common.utils.Utl;
import daldanor.daos.ClienteDao;
import daldanor.daos.TabelaPrecoDao;
import daldanor.entidades.Cliente;
import daldanor.entidades.CodigoGS1;
import daldanor.entidades.Configs;
import daldanor.entidades.Liberacao;
import daldanor.entidades.Operacao;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.Pedido;
import daldanor.entidades.PedidoItem;
import daldanor.entidades.TabelaPreco;
import daldanor.entidades.TipoCompVendaItem;
import daldanor.entidades.TipoDado;
import daldanor.entidades.TipoMercadoria;
import daldanor.entidades.Usuario;
import daldanor.entidades.UsuarioGrupo;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.servicos.TipoServico;
import daldanor.integracao.cupomverde.entidade.CupomVerdeResponse;
import daldanor.integracao.cupomverde.service.CupomVerdeService;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.Initializable;
import daldanor.pdv.MsgErro;
import daldanor.pdv.workflow.TipoEventoWorkFlow;
import daldanor.service.VendaService;
import daldanor.tela.ComponenteSistema;
import daldanor.tela.Tela;

import java.util.ArrayList;
import java.util.List;

/**
 * Controller principal na venda. Aqui acontecem as funções principais da venda.
 */
public class CarrinhoController extends BaseController implements Initializable {

    private VendaService vendaService;
    protected Venda vendaAtual;
    private PdvLocal pdvLocal;
    private ClienteDao clienteDao;
    private int configQtdeDigitosBalanca;
    private int configGetiquetaTipoBalanca;
    private boolean configSolicitaClienteLoja;
    private boolean configSolicitaDadosCancCupom;
    private Pedido pedido;
    private boolean itemSolicitadoPeloCodigoBarras;
    private boolean temServicoCupomVerde;
    private boolean sempreVerde;
    private String cpfCupomVerde;

    /**
     * Copies the CRM client data held in pdvLocal onto the open sale and shows the client name. It
     * does nothing when no sale is open.
     */
    public void operIdentificaClienteCRM() {
        opValida(Operacao.INDENTIFICA_CLIENTE_CRM);
        notificaEvento(TipoEventoWorkFlow.IDENTIFICA_CLIENTE_CRM_ANTES);
        if (vendaAtual != null) {
            vendaAtual.setCpfCnpjCliente(pdvLocal.getCtxCpfCnpjCliente());
            vendaAtual.setNome(pdvLocal.getCtxNomeCliente());
            vendaAtual.setRgCliente(pdvLocal.getCtxRgCliente());
            vendaAtual.setDataNascimentoCliente(pdvLocal.getCtxDataNascimentoCliente());
            vendaAtual.setDadosComplementar(CrmUtil.trataDadosComplementares(vendaAtual.getDadosComplementar(), "transactionId", pdvLocal.getCtxTransacaoId()));
            // A context price table id of 0 means none was given, so the sale keeps its current
            // table.
            if (pdvLocal.getCtxTabelaPrecoId() != 0) {
                vendaAtual.setTabelaPrecoId(pdvLocal.getCtxTabelaPrecoId());
            }
            alteraVenda();
            // The lookup runs even when the context id is 0. Items are repriced only when a table
            // is actually found.
            TabelaPreco tabela = Dao.getDao(TabelaPrecoDao.class).find(pdvLocal.getCtxTabelaPrecoId());
            if (tabela != null) {
                recalculaItemVendaTabelaNova(vendaAtual, tabela);
            }
            tela.setTexto(ComponenteSistema.NOME_CLIENTE, vendaAtual.getNome());
        }
    }

    /**
     * Opens a new sale from the current context. Returns null when the license count is exceeded,
     * when the invoice CNPJ is rejected, or when the seller is mandatory and none is given.
     */
    private Venda abreVenda(PacoteDados18 rgData) {
        if (qtdeLicencaExcedida()) {
            return null;
        }
        notificaEvento(TipoEventoWorkFlow.ABERTURA_VENDA_ANTES);

        if (configSolicitaClienteLoja) {
            solicitaClienteLoja();
        }
        // Resets the cupom verde state on every opening so flags from the previous sale never
        // carry over.
        sempreVerde = false;
        cpfCupomVerde = null;
        String cpfCnpjCliente = pdvLocal.getCtxCpfCnpjCliente();
        String cpfCnpjNota = pdvLocal.getCtxCpfCnpj();
        String transacaoId = pdvLocal.getCtxTransacaoId();

        Usuario vendedor = null;
        limpaDados();

        if (cpfCnpjNota == null) {
            // The invoice document is requested automatically only when this config equals 2.
            boolean pedeClienteNota = configService.asInt(Configs.NFP_SOLICITAR_AUTO_CLIENTE) == 2;
            if (pedeClienteNota) {
                cpfCnpjNota = solicitaCpfCnpjClienteNota(cpfCnpjCliente);
            }
        }
        if (!validaCnpjClienteNota(cpfCnpjNota)) {
            return null;
        }

        // Cupom verde is queried only when the service exists and the always-green option is on.
        // It is skipped when no CPF is chosen or the user abandons.
        if (temServicoCupomVerde && CupomVerdeService.getInstance().opcaoCupomSempreVerde()) {
            Tuple2<String, Boolean> ret = informaCpfDesejado(cpfCnpjNota, cpfCnpjCliente, TipoServico.CUPOM_VERDE);
            String cpfEnvio = ret.a;
            boolean abandonar = ret.b;
            if (!StringUtil.nullOrEmpty(cpfEnvio) && !abandonar) {
                CupomVerdeResponse cupomVerdeResponse = CupomVerdeService.getInstance().consultaCpf(cpfEnvio);
                sempreVerde = cupomVerdeResponse.isCupomSempreVerde();
                cpfCupomVerde = cupomVerdeResponse.getCpf();
            }
        }
        int pedeVendedor = configService.asInt(Configs.GER_IDENTIFICA_VENDEDOR);
        if (pedido != null) {
            vendedor = pedido.getOperador();
            if (vendedor == null) {
                outer:
                {
                    for (PedidoItem itensPedido : pedido.getItens()) {
                        if (Integer.valueOf(itensPedido.getVendedorId()) != null) {
                            vendedor = usuarioDao.find(itensPedido.getVendedorId());
                            break outer;
                        }
                    }
                }
            }
        }
        // 0 never asks for a seller, any positive value asks, and only 2 makes the seller
        // mandatory.
        if (pedeVendedor > 0 && vendedor == null) {
            limpaDados();
            vendedor = solicitaVendedor();
            if (vendedor == null && pedeVendedor == 2) {
                msgErro("Obrigatório informar o vendedor.");
                return null;
            }
        }
        int tabelaPrecoId = pdvLocal.getCtxTabelaPrecoId();
        // With no table in context, table 1 is used.
        if (tabelaPrecoId == 0) {
            tabelaPrecoId = 1;
        }
        TabelaPreco tabelaPreco = tabelaPrecoDao.find(tabelaPrecoId);

        Venda venda = iniciaVenda(vendedor, cpfCnpjNota, pdvLocal.getCtxCpfCnpjCliente(), pdvLocal.getCtxNomeCliente(), tabelaPreco, rgData, transacaoId);

        tela.setTexto(ComponenteSistema.NOME_CLIENTE, venda.getNome());
        tela.setTexto(ComponenteSistema.CPF_CNPJ_NOTA, venda.getCpfCnpj());

        if (momentoSugereMercadoria == 1) {
            preencheMercadoriaSugerida();
        }
        return venda;
    }

    /**
     * Uses the invoice status panel when it was created, otherwise falls back to dialogs.
     */
    private String solicitaCpfCnpjClienteNota(String cpfCnpjCliente) {
        String cpfCnpjNota;
        if (Tela.get().getStatusPaineisCriados().contains(TipoStatusCliente.SYS_PAINEL_NOTA_ESTADO.getDescricao())) {
            cpfCnpjNota = solicitaClientePainel(TipoStatusCliente.SYS_PAINEL_NOTA_ESTADO, "", cpfCnpjCliente);
        } else {
            cpfCnpjNota = validaClienteNota(cpfCnpjCliente);
            if (cpfCnpjNota == null) {
                return null;
            }
        }
        return cpfCnpjNota;
    }

    /**
     * Empty values and values of up to 12 characters, such as an 11-digit CPF, always pass. For a
     * 14-digit CNPJ the first 8 digits are searched inside the store CNPJ, so any CNPJ sharing
     * that prefix is rejected, not just an identical one.
     */
    private boolean validaCnpjClienteNota(String cnpj) {
        if (!StringUtil.nullOrEmpty(cnpj) && cnpj.length() > 12) {
            String cnpjAux = cnpj.substring(0, 8);
            String cnpjLojaPdv = pdvLocal.getPdv().getLoja().getCnpj();
            if (cnpjLojaPdv.contains(cnpjAux)) {
                msgErro("CNPJ para a nota do estado não pode ser igual o CNPJ da loja.");
                return false;
            }
        }
        return true;
    }

    /**
     * Looks the typed code up as nroCartao, then cpfCnpj, then dependente1 to dependente3, and the
     * first match wins. The context is changed only when the confirmed client has a price table
     * above 0. Confirming a client ends the loop either way.
     */
    private void solicitaClienteLoja() {
        boolean resp = confirma("Cliente Loja/Convênio?");
        if (resp) {
            do {
                String cdg = solicitaClienteB();
                // An empty code skips the lookup and goes straight to the retry question.
                if (!StringUtil.nullOrEmpty(cdg)) {
                    Cliente cli = null;
                    cli = clienteDao.findByAttribute("nroCartao", cdg);
                    if (cli == null) {
                        cli = clienteDao.findByAttribute("cpfCnpj", cdg);
                        if (cli == null) {
                            cli = clienteDao.findByAttribute("dependente1", cdg);
                        }
                        if (cli == null) {
                            cli = clienteDao.findByAttribute("dependente2", cdg);
                        }
                        if (cli == null) {
                            cli = clienteDao.findByAttribute("dependente3", cdg);
                        }
                    }
                    if (cli != null) {
                        if (confirma(cli.getNomeFantasia() + "?")) {
                            if (cli.getTabelaPrecoId() > 0) {
                                pdvLocal.setCtxTabelaPrecoId(cli.getTabelaPrecoId());
                                pdvLocal.setCtxCpfCnpjCliente(cli.getCpfCnpj());
                                pdvLocal.setCtxNomeCliente(cli.getNomeFantasia());
                            }
                            break;
                        }
                    } else {
                        msgErro("Cliente não encontrado.");
                    }
                }
            } while (confirma("Informar cliente novamente?"));
        }
    }

    /**
     * Reusing the client document is offered only when it has at least 11 characters. When a typed
     * document is rejected it returns "" instead of null, and "" passes validaCnpjClienteNota, so
     * the sale opens with no invoice document.
     */
    private String validaClienteNota(String cpfCnpjCliente) {
        String cpfCnpjNota = null;
        String config = configService.asString(Configs.NFP_PERGUNTA_NOTA_ESTADO);
        String pergunta = !StringUtil.nullOrEmpty(config) ? config : "Deseja Nota do Estado?";
        if (!StringUtil.nullOrEmpty(cpfCnpjCliente) && cpfCnpjCliente.length() >= 11) {
            // Strips "Deseja " so the default question reads "Deseja reaproveitar CPF/CNPJ Nota do
            // Estado?".
            if (confirma("Deseja reaproveitar CPF/CNPJ " + pergunta.replace("Deseja ", ""))) {
                cpfCnpjNota = cpfCnpjCliente;
            }
        }
        if (cpfCnpjNota == null) {
            cpfCnpjNota = solicitaNotaEstado(pergunta);
            if (!validaCnpjClienteNota(cpfCnpjNota)) {
                return "";
            }
        }
        return cpfCnpjNota;
    }

    /**
     * Asks for an item by 1-based position or by barcode. Returns null on ESC, on an unknown
     * position or code, on an associated item, or on a cancelled item.
     */
    private VendaItem solicitaItem() {
        List<VendaItem> itens = vendaAtual.getItens();
        EntradaDado.Dado dado = solicitaDado("Posição item ou cód. barras", TipoDado.INTEIRO, String.valueOf(vendaAtual.sugereUltimoItemVendido()));
        if (dado.isEsc()) {
            return null;
        }
        String itemCod = dado.asString();
        VendaItem item = null;
        int pos = 0;
        // Input of up to 3 characters is a position (for example "12" is the 12th item). Anything
        // longer is read as a barcode using the scale label settings.
        if (itemCod.length() <= 3) {
            pos = Integer.valueOf(itemCod);
            if (pos == 0 || pos > itens.size()) {
                msgErro("Posição informada é inválida: " + pos);
                return null;
            }
        } else {
            CodigoGS1 codigoGS1 = new CodigoGS1(itemCod, configQtdeDigitosBalanca, configGetiquetaTipoBalanca);
            if (codigoGS1.getCodigo() == null) {
                msgErro("Código informado não é válido: " + itemCod);
            }
            itemCod = codigoGS1.getCodigoInformado();
            List<VendaItem> itensCod = new ArrayList<>();
            for (VendaItem i : itens) {
                if (!i.isCancelado() && i.getCodigoInformado().equals(itemCod)) {
                    itensCod.add(i);
                }
            }
            if (itensCod.isEmpty()) {
                msgErro("Código barras informado não encontrado");
                return null;
            } else if (itensCod.size() == 1) {
                // Converts to the same 1-based position the position path uses.
                pos = itens.indexOf(itensCod.get(0)) + 1;
            } else {
                // When several active items share the code, the user chooses one. Each option's
                // key is the item's 1-based position.
                List<Tuple2<Integer, String>> opcoes = new ArrayList<>();
                for (VendaItem i : itensCod) {
                    if (!i.isCancelado()) {
                        int p = itens.indexOf(i) + 1;
                        String qtde = Utl.formataQtde(i.getQtde());
                        String valor = Utl.formataMoeda(i.getValorTotal());
                        String txt = "seq: " + p + "qtde: " + qtde + " valor: " + valor;
                        Tuple2<Integer, String> op = new Tuple2<Integer, String>(p, txt);
                        opcoes.add(op);
                    }
                }
                Integer sel = null;;
                do {
                    sel = solicitaOpcao("Escolha uma posição", opcoes);
                    if (sel == null) {
                        return null;
                    }
                    if (sel > 0 && itens.get(sel - 1) != null) {
                        item = itens.get(sel - 1);
                        break;
                    }
                    msgErro("O item selecionado não está na lista.");
                } while (sel != null);
            }
            itemSolicitadoPeloCodigoBarras = true;
        }
        if (item == null) {
            item = itens.get(pos - 1);
        }
        // Associated items other than containers cannot be picked directly.
        if (validaPosicaoItem(item)) {
            msgErro("Posição informada é inválida: " + pos);
            return null;
        }
        if (item.isCancelado()) {
            msgErro("Item informado está cancelado: " + pos);
            return null;
        }
        return item;
    }

    /**
     * True when the item is linked to another sale item through an associated merchandise that is
     * not of type VASILHAME.
     */
    private boolean validaPosicaoItem(VendaItem item) {
        return item.getVendaItemAssociadoId() > 0 && item.getMercadoria().getMercadoriaAssociada() != null && item.getMercadoria().getMercadoriaAssociada().getTipo() != TipoMercadoria.VASILHAME;
    }

    /**
     * Walks back from a 1-based index to the last non-cancelled payment. For example, 3 with
     * payment 3 cancelled and payment 2 active gives 2. Returns 0 when none is left.
     */
    private int sugereUltimaFinalizadoraValida(int ultimaFinalizadora) {
        if (ultimaFinalizadora == 0) {
            return 0;
        }
        if (vendaAtual.getFinalizadoras().get(ultimaFinalizadora - 1).isCancelado()) {
            ultimaFinalizadora--;
            return sugereUltimaFinalizadoraValida(ultimaFinalizadora);
        }
        return ultimaFinalizadora;
    }

    /**
     * Maps a sale error to the release it needs. True means the release was granted and the caller
     * should retry. The maximum-sale-value release goes on the sale, all others on the item. A
     * null message returns false, and an unmapped one throws.
     */
    private boolean solicitaLiberacoesItem(VendaItem item, MsgErro erro) {
        if (erro.getMensagem() == null) {
            return false;
        }
        Liberacao lib;
        switch (erro.getMensagem()) {
            case VALOR_LIQUIDO_ZERO:
                lib = solicitaLiberacao(Operacao.LIBERA_VALOR_ZERO);
                if (lib == null) {
                    return false;
                }
                item.getLiberacoes().add(lib);
                break;
            case PESO_MAXIMO_ATINGIDO:
                lib = solicitaLiberacao(Operacao.LIBERA_PROD_PES_FORA);
                if (lib == null) {
                    return false;
                }
                item.getLiberacoes().add(lib);
                break;
            case VALOR_MAXIMO_ITEM_ATINGIDO:
                lib = solicitaLiberacao(Operacao.LIBERA_VALOR_MAXIMO_ITEM);
                if (lib == null) {
                    return false;
                }
                item.getLiberacoes().add(lib);
                break;
            case VALOR_MAXIMO_VENDA_ATINGIDO:
                lib = solicitaLiberacao(Operacao.LIBERA_VALOR_MAXIMO_CUPOM);
                if (lib == null) {
                    return false;
                }
                vendaAtual.getLiberacoes().add(lib);
                break;
            case LIBERA_ITEM_VASILHAME:
                lib = solicitaLiberacao(Operacao.LIBERA_ITEM_SEM_VASILHAME);
                if (lib == null) {
                    return false;
                }
                item.getLiberacoes().add(lib);
                break;
            default:
                throw new ApplicationException("Tipo de mensagem não mapeada: " + erro.getMensagem());
        }
        return true;
    }

    /**
     * Waits before clearing the screen. On self-checkout it shows the closing panel when one
     * exists, otherwise a thank-you message that is always closed by the finally block.
     */
    private void preparaNovaVenda() {
        if (vendaService.getMensagens() != null) {
            mensagemDialogo(vendaService.getMensagens());
        }
        int tempoEspera = configService.asInt(Configs.GER_TEMPO_ESPERA_AGUARD_RETORNO);
        if (!pdvDaldanor.isSelfCheckout()) {
            aguardaEscMsg(tempoEspera);
        } else {
            String painel = TipoStatusCliente.SYS_PAINEL_ENCERRA_VENDA.getDescricao();
            if (Tela.get().temPainelStatusCliente(painel)) {
                pdvDaldanor.setStatusCliente(painel);
                aguardaEsc(tempoEspera);
                pdvDaldanor.clearStatusCliente();
            } else {
                try {
                    tela.mostraMensagemProcessando("Obrigado pela preferência, volte sempre");
                    // The config is in seconds and sleep takes milliseconds: 5 becomes 5000.
                    Utils.sleep(tempoEspera * 1000);
                } finally {
                    tela.fechaMensagemProcessando();
                }
            }
        }
        limpaCamposVendaAtual();
        tela.limpaControlesVenda();
        notificaEvento(TipoEventoWorkFlow.PREPARA_NOVA_VENDA, null);
        // The blocking message takes precedence, so the warning is shown only below the blocking
        // value.
        if (atingiuValorBloqueioSangria()) {
            String bloqueioSangria = configService.asString(Configs.GER_MSG_BLOQUEIO_SANGRIA);
            mensagemDialogo(bloqueioSangria);
        } else if (atingiuValorAvisoSangria()) {
            String avisoSangria = configService.asString(Configs.GER_MSG_AVISO_SANGRIA);
            mensagemDialogo(avisoSangria);
        }
        checaCompatibilidade();
    }

    public void operCancelaVenda() {
        operCancelaVenda(true);
        checaCompatibilidade();
    }

    /**
     * With a sale open, cancels it after optional confirmation. Otherwise it finds an earlier sale
     * and places it in vendaAtual only for the duration of the cancel.
     */
    public void operCancelaVenda(boolean confirmacao) {
        boolean cupomAtual = vendaAtual != null;
        Venda venda;
        if (cupomAtual) {
            if (confirmacao && !confirma("Cancela venda atual?")) {
                return;
            }
            venda = vendaAtual;
        } else {
            venda = pesquisaVenda(false, !configSolicitaDadosCancCupom);
            if (venda == null) {
                return;
            }
            if (configSolicitaDadosCancCupom) {
                Double valor = solicitaMoeda("Informe o valor do cupom:");
                if (valor == null) {
                    msgErro("Obrigado informar valor do cupom para cancelamento!");
                    return;
                }
                if (valor != venda.getValorLiquido()) {
                    msgErro("Valor informado não é igual ao valor da venda!");
                    return;
                }
            }
            // The finally block resets vendaAtual to null for a searched sale and always clears
            // pending releases.
            vendaAtual = venda;
        }
        try {
            Liberacao lib = liberaVenda(venda, Operacao.CANCELA_VENDA, true);
            if (lib == null) {
                return;
            }
            cancelaVenda(lib.getLiberador(), venda);
        } finally {
            limpaLiberacoesPendentes(venda.getLiberacoes());
            if (!cupomAtual) {
                vendaAtual = null;
            }
        }
    }

    /**
     * Item 0 means ask the user. The element, pack and offer checks all run before any
     * authorization is requested. The screen is refreshed only after a successful discount.
     */
    public void operDescontoItem(long vendaItemId) {
        VendaItem item = null;
        Double desconto = null;
        if (validaVendaAtiva()) {
            return;
        }
        if (vendaItemId != 0) {
            item = retornaItem(vendaItemId);
        } else {
            item = solicitaItem();
        }
        if (item == null) {
            return;
        }
        try {
            if (item.getElementoPrincipalId() > 0) {
                msgErro("Não é possível aplicar descontos em item associado a um elemento.");
                return;
            }
            if (item.getItemCompValor(TipoCompVendaItem.DESCONTOPACK) != null && !configService.asBoolean(Configs.PER_PAK_DESCONTO_PRODUTO_OFERTA)) {
                msgErro("Não é possível aplicar descontos em item com promoção.");
                return;
            }
            if (item.isMercadoriaOferta() && !configService.asBoolean(Configs.PER_DESCONTO_MERCADORIA_OFERTA)) {
                msgErro("Não é possível aplicar descontos em mercadoria em oferta.");
                return;
            }
            Usuario autorizador = liberaItem(item, Operacao.DESCONTO_ITEM);
            if (autorizador == null) {
                return;
            }
            String formaDesconto = solicitaFormaAcresDesc(true);
            double percentual = 0;
            // A type of 2 means the typed value is a percentage; otherwise it is a money amount.
            boolean descontoPercentual = tipoAcresDesc == 2;
            desconto = solicitaMoeda(formaDesconto);
            if (desconto == null) {
                return;
            }
            if (desconto <= 0) {
                msgErro("Desconto deve ser maior que zero");
                return;
            }
            if ((descontoPercentual && desconto > 100) || (!descontoPercentual && desconto > item.getValorTotal())) {
                msgErro("Desconto não pode ser maior que o valor do item");
                return;
            }
            // 10 as a percentage on an item of 25.00 gives 2.50. An amount of 5.00 on an item of
            // 20.00 gives 25.00%.
            if (descontoPercentual) {
                percentual = desconto;
                desconto = MathUtil.round2(desconto / 100.0 * item.getValorTotal());
            } else {
                percentual = MathUtil.round2HalfUp((desconto / item.getValorTotal() * 100));
            }
            // Above the limit, validaDescItemMaiorPermitido can still let the discount through.
            if (!validaDescPercentualMaximo(percentual, autorizador)) {
                msgErro("Desconto maior que o permitido");
                if (!validaDescItemMaiorPermitido(percentual, autorizador, item)) {
                    return;
                }
            }
            MsgErro erro;
            // Retries the discount as long as a release is granted for each error returned.
            do {
                erro = aplicaDescontoItem(autorizador, item, desconto, percentual);
                if (erro == null) {
                    notificaEvento(TipoEventoWorkFlow.DESCONTO_ITEM_APOS, item);
                    break;
                }
                msgErro(erro.toString());
            } while (solicitaLiberacoesItem(item, erro));
            if (erro != null) {
                return;
            }
        } finally {
            limpaLiberacoesPendentes(item);
        }
        tela.atualizaVenda(vendaAtual);
    }

    /**
     * Takes the highest limit among the authorizer's groups and falls back to the config when it
     * is 0. If both are 0, every discount fails. For example, with groups of 5 and 10 the limit is
     * 10, so 10.5 is rejected.
     */
    private boolean validaDescPercentualMaximo(double desconto, Usuario autorizador) {
        double descontoMaximo = 0;
        for (UsuarioGrupo g : autorizador.getUsuarioGrupos()) {
            double descontoMax = Utils.ubx(g.getGrupoUsuario().getLimiteDesconto());
            if (descontoMax > descontoMaximo) {
                descontoMaximo = descontoMax;
            }
        }
        if (descontoMaximo == 0) {
            descontoMaximo = configService.asDouble(Configs.DES_PERCENTUAL_MAXIMO);
        }
        if (descontoMaximo == 0) {
            return false;
        }
        return (desconto <= descontoMaximo);
    }

}
