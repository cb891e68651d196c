/*
 * Builds the printed sale receipt, a SAT electronic fiscal coupon extract, and the extra slips
 * that follow it in the same printer job. The entry point imprimir stores the sale, and
 * imprimeCupom then validates it, starts the printer and prints the header, body, subclass QR
 * code, tax totals and additional information before flushing once. The body pass fills shared
 * state that the trailing slips read: the cancel and discount flags, the change payment and the
 * set of printed order numbers. Those slips cover cancellations, discounts, purchase proofs,
 * change vouchers, delivery and pickup. Layout adapts to the column counts of the two fonts and to
 * 80mm versus narrower paper, and helper methods size the QR code area for each printer model.
 */
package daldanor.pdv.impressao.venda;

import daldanor.common.exceptions.UserException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.persistance.Dao;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.FormattersUtils;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.common.utils.Utl;
import daldanor.controller.BaseIO;
import daldanor.controller.TipoWorkCookie;
import daldanor.daos.ClienteDao;
import daldanor.daos.ConfigServicoDao;
import daldanor.daos.FinalizadoraDocDao;
import daldanor.entidades.Cliente;
import daldanor.entidades.Configs;
import daldanor.entidades.CupomPromocional;
import daldanor.entidades.Finalizadora;
import daldanor.entidades.FinalizadoraComprovante;
import daldanor.entidades.FinalizadoraDoc;
import daldanor.entidades.FinalizadoraDocTipo;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.FinalizadoraValorDoc;
import daldanor.entidades.FinalizadoraValorParcela;
import daldanor.entidades.Liberacao;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.Operacao;
import daldanor.entidades.OutrasOperacoesSituacao;
import daldanor.entidades.PdvDispositivoImpressao;
import daldanor.entidades.TipoCompVendaItem;
import daldanor.entidades.Usuario;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaPedido;
import daldanor.entidades.VendaSATNFCe;
import daldanor.entidades.VendaSituacao;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.TipoServico;
import daldanor.integracao.crm.CrmConsultaClienteResposta;
import daldanor.integracao.crm.configs.ConfigServicoCrm;
import daldanor.integracao.retag.RetagRespConsultaCliente;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.impressao.DaldanorImpressao.Alinhamento;
import daldanor.pdv.impressao.DaldanorImpressao.AlturaBarCode;
import daldanor.pdv.impressao.DaldanorImpressao.BarcodeImprimirTexto;
import daldanor.pdv.impressao.DaldanorImpressao.BarcodeTipo;
import daldanor.pdv.impressao.DaldanorImpressao.Estilo;
import daldanor.pdv.impressao.DaldanorImpressao.Fonte;
import daldanor.pdv.impressao.DaldanorImpressao.LarguraBarCode;
import daldanor.pdv.impressao.DaldanorImpressao.Tamanho;
import daldanor.pdv.impressao.DaldanorImpressao.TamanhoQRCode;
import daldanor.pdv.impressao.Impressao;
import daldanor.pdv.impressao.dispositivo.DispositivoImpressao;
import daldanor.service.ConfigService;
import daldanor.service.EntregaDomicilioService;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import org.joda.time.LocalDateTime;

/**
 * Responsável pela a impressão do cupom da venda
 */
public abstract class ImpressaoCupom extends Impressao {

    /**
     * Config lookup used for every printing decision keyed by a Configs flag, including the
     * client-copy flag that is read once into imprimeApenasViaCliente.
     */
    protected final ConfigService configService = ConfigService.getInstance();

    /**
     * Sale being printed. Each public entry point (imprimir, imprimeCupomVerde,
     * imprimeCupomPromocional, imprimeComprovanteRetirada) sets it before any private step reads
     * it, so those steps must not run before one of them.
     */
    protected Venda venda;
    /**
     * When true, imprimeCorpo skips the column header and the per-item lines and only sums the
     * totals. It still flags discounted and cancelled items for the trailing slips.
     */
    protected boolean impressaoReduzida;
    protected boolean impressaoReduzidaCupomVerde;
    /**
     * Cached by inicializaContexto from the sale's situation. A cancelled sale prints a
     * CANCELAMENTO banner and omits the tax block, and unless it was cancelled while open its body
     * stops right after the title.
     */
    protected boolean vendaCancelada;
    /**
     * pt-BR formatter that the constructor fixes to exactly two decimals, so 1234.5 prints as
     * 1.234,50 and 3 prints as 3,00.
     */
    protected NumberFormat nf = NumberFormat.getInstance(new Locale("pt", "BR"));
    /**
     * Set while the body is printed and read afterwards by imprimeInformacoesAdicionais to choose
     * which cancellation or discount slip to add. inicializaContexto resets both to false for each
     * job.
     */
    protected boolean existeItemCancelada;
    protected boolean existeItemDesconto;
    protected DispositivoImpressao dispositivoImpressao;
    /**
     * Optional text printed in the additional-information block when it is not null. On narrow
     * paper it is broken at each colon into separate trimmed lines.
     */
    protected String msgPrecoEspecial;
    /**
     * Footer message loaded from GER_MSG_RODAPE_CUPOM by inicializaContexto for each job.
     */
    protected String msgPadrao;
    /**
     * Loyalty text printed near the end of the receipt. imprimir sets it to the CRM service
     * message plus a newline, and inicializaContexto then appends the CRM work-cookie value.
     */
    protected String msgProgramaFidelidade;
    /**
     * Last non-cancelled payment with a negative net value, found by imprimeMeiosPagtos. It nets
     * the change out of the linked payment line and, when present, triggers the two change-voucher
     * copies.
     */
    protected FinalizadoraValor finalizadoraTroco;
    /**
     * Extra discount added to the item discount total and to the savings line.
     * imprimeInformacoesAdicionais resets it to zero after use, so it counts for one receipt only.
     */
    protected double valorDescTotalTP;

    private FinalizadoraDocDao finDocDao;
    /**
     * Order/comanda numbers already printed in the current job. The set removes repeated numbers
     * and lets imprimeComprovanteRetirada reuse the numbers when it runs inside the receipt.
     */
    private Set<Long> pedidos;
    /**
     * CRM service settings chosen by the constructor. When this is null, imprimir starts the
     * loyalty message empty.
     */
    private ConfigServicoCrm configCrm;
    /**
     * True between inicializaContexto and the final flush of a receipt. The TEF methods check it
     * so they append to the open job instead of starting and flushing their own.
     */
    private boolean impressoraIniciada;
    /**
     * Set by imprimeCupomVerde and cleared by imprimeInformacoesAdicionais right after it prints
     * the NF number and net value.
     */
    private boolean cupomVerde;
    /**
     * Read once at construction. When true, only the customer copy of each card receipt, or the
     * first cancellation copy, is printed.
     */
    private boolean imprimeApenasViaCliente = configService.asBoolean(Configs.GER_APENAS_VIA_CLIENTE);
    private PdvDaldanor pdvDaldanor = PdvDaldanor.get();

    /**
     * Subclass hook that imprimeCupom calls after the body and before the tax block. It is skipped
     * for a sale cancelled while still open.
     */
    protected abstract void imprimeQrCode();

    /**
     * Takes the printer driver and the font column counts from the PDV's current device, so each
     * instance stays tied to the device active at creation. The CRM config is the first active CRM
     * service of this store, or else the first active CRM service of any store. It stays null when
     * neither exists, and then no base loyalty message is printed.
     */
    protected ImpressaoCupom() {
        dispositivoImpressao = pdvDaldanor.getDispositivoImpressao();
        daldanorImpressao = dispositivoImpressao.getDaldanorImpressao();
        finDocDao = Dao.getDao(FinalizadoraDocDao.class);
        qtdeCaracterFonte1 = daldanorImpressao.getCaracterFonte1();
        qtdeCaracterFonte2 = daldanorImpressao.getCaracterFonte2();
        nf.setMinimumFractionDigits(2);
        nf.setMaximumFractionDigits(2);
        // The filter is built from the store id of the running PDV, and the loop stops at the
        // first service whose type is CRM.
        for (ConfigServico item : Dao.getDao(ConfigServicoDao.class).list("ativo = 1 and lojaId = " + pdvDaldanor.getPdv().getLoja().getId())) {
            if (item.getTipoServico().isCrm()) {
                configCrm = (ConfigServicoCrm) item.getConfigs();
                break;
            }
        }
        // Fallback query without the store filter, used only when the store has no active CRM
        // service.
        if (configCrm == null) {
            for (ConfigServico item : Dao.getDao(ConfigServicoDao.class).list("ativo = 1")) {
                if (item.getTipoServico().isCrm()) {
                    configCrm = (ConfigServicoCrm) item.getConfigs();
                    break;
                }
            }
        }
    }

    /**
     * Imprime o cupom a partir do objeto venda
     */
    public void imprimir(Venda venda, boolean impressaoReduzida) {
        // Entry point for the normal receipt. It clears the change payment left from a previous
        // sale and rebuilds the loyalty base message before delegating to imprimeCupom. A null
        // sale is rejected there with a UserException.
        this.venda = venda;
        this.finalizadoraTroco = null;
        if (configCrm != null && !StringUtil.nullOrEmpty(configCrm.getMensagem())) {
            msgProgramaFidelidade = configCrm.getMensagem() + "\n";
        } else {
            msgProgramaFidelidade = "";
        }
        this.impressaoReduzida = impressaoReduzida;
        imprimeCupom();
    }

    /**
     * Fixed order of the printed sections. Validation runs first so nothing reaches the device for
     * a rejected sale. The body must run before imprimeInformacoesAdicionais because it sets the
     * flags and the change payment that the trailing slips read. The job is flushed once at the
     * end, and impressoraIniciada is cleared afterwards.
     */
    private void imprimeCupom() {
        validaInicioImpressao();
        inicializaContexto();
        imprimeCabecalho(venda.getPdv().getLoja());
        imprimeCorpo();
        // A sale cancelled while it was still open has no QR code section.
        if (!venda.isCanceladoAberto()) {
            imprimeQrCode();
        }
        imprimeTributos();
        imprimeInformacoesAdicionais();
        daldanorImpressao.avancaLinha();
        daldanorImpressao.imprimir();
        impressoraIniciada = false;
    }

    /**
     * Resets the per-job state before anything is printed, so flags and order numbers from a
     * previous sale do not leak into this one. The CRM work-cookie text is appended to the loyalty
     * message that the caller already set.
     */
    private void inicializaContexto() {
        msgPadrao = configService.asString(Configs.GER_MSG_RODAPE_CUPOM);
        vendaCancelada = venda.getSituacao().equivalente(VendaSituacao.CANCELADA);
        pedidos = new HashSet<Long>();
        existeItemCancelada = false;
        existeItemDesconto = false;
        String msgCupom = pdvDaldanor.getWorkCookieValorString(TipoWorkCookie.CRM_IMP_CUPOM_FISCAL);
        if (msgCupom != null) {
            msgProgramaFidelidade += msgCupom;
        }
        // Starts the printer job. impressoraIniciada then tells the TEF methods that a job is
        // open.
        daldanorImpressao.iniciaImpressora();
        impressoraIniciada = true;
    }

    /**
     * Preconditions shared by every entry point that prints a full receipt: a sale, a configured
     * printer model, and a sale that is not still open. Each failure throws UserException before
     * the printer is started.
     */
    private void validaInicioImpressao() {
        if (venda == null) {
            throw new UserException("Nenhuma venda informada para impressão");
        }
        if (daldanorImpressao == null) {
            throw new UserException("Nenhum modelo de impressora selecionado e ou configurado para impressão");
        }
        if (venda.getSituacao().equals(VendaSituacao.ABERTA)) {
            throw new UserException("Não é possível imprimir uma venda aberta");
        }
    }

    /**
     * Imprime os tributos
     */
    private void imprimeTributos() {
        // Prints the approximate tax block only for a non-cancelled sale with a positive
        // approximate tax. Narrow paper stacks the label, value, law reference and the
        // federal/state/municipal split on separate lines. 80mm paper puts label and value on one
        // line and spreads the three parts across the Font 2 width with criaTextoEspacado.
        String vAux, vAuxValores, infoTributos;
        String textoImpresso;
        if (venda != null && venda.getVrTribAprox() > 0) {
            double tributo = venda.getVrTribAprox();
            if (vendaCancelada) {
                return;
            }
            imprimeSeparador();
            vAux = "";
            vAuxValores = "";
            if (!daldanorImpressao.isImpressao80mm()) {
                vAux = "Valor aproximado dos tributos (R$):";
                daldanorImpressao.imprimeTexto(vAux, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
                vAuxValores = formataValorNumerico(tributo);
                daldanorImpressao.imprimeTexto(vAuxValores, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
                daldanorImpressao.imprimeTexto("conforme Lei Fed. 12.741/2012 (IBPT)", Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
                vAux = formataValorNumerico(venda.getVrTribAproxFederal());
                infoTributos = "Fed.: " + vAux;
                vAux = formataValorNumerico(venda.getVrTribAproxEstadual());
                infoTributos += " Est.: " + vAux;
                vAux = formataValorNumerico(venda.getVrTribAproxMunicipal());
                infoTributos += " Mun.: " + vAux;
                daldanorImpressao.imprimeTexto(infoTributos, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
            }
            else {
                // A Font 2 width of 51 columns or more fits the longer label. Narrower widths use
                // a shorter label, and both forms go through formataTextoImpressoFonte2 so label
                // and value share one line.
                if (qtdeCaracterFonte2 >= 51) {
                    textoImpresso = formataTextoImpressoFonte2("Valor aproximado dos tributos deste cupom", "R$ " + formataValorNumerico(tributo));
                    daldanorImpressao.imprimeTexto(textoImpresso, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
                }
                else {
                    daldanorImpressao.imprimeTexto(formataTextoImpressoFonte2("Valor aproximado dos tributos (R$): ", formataValorNumerico(tributo)), Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
                }
                daldanorImpressao.imprimeTexto("(conforme Lei Fed. 12.741/2012) Fonte: IBPT", Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
                String tribFed = "Fed.: R$ " + formataValorNumerico(venda.getVrTribAproxFederal());
                String tribEst = "Est.: R$ " + formataValorNumerico(venda.getVrTribAproxEstadual());
                String tribMun = "Mun.: R$ " + formataValorNumerico(venda.getVrTribAproxMunicipal());
                infoTributos = criaTextoEspacado(tribFed, tribEst, tribMun, qtdeCaracterFonte2);
                daldanorImpressao.imprimeTexto(infoTributos, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
            }
        }
    }

    /**
     * Title block of the linked slip (CUPOM VINCULADO) that lists cancelled or discounted items.
     * It shows the sale time and COO, then names the fiscal document the slip refers to: the SAT
     * extract number, or the NFC-e title, which is split over two lines on narrow paper.
     */
    protected void imprimirCabecalhoCancelamentoDescontosItens() {
        String vAux = "";
        vAux = DateUtils.dateTimeCompleteToStr(venda.getDataHora());
        vAux += "  COO: " + venda.getCoo();
        daldanorImpressao.imprimeTexto(vAux, Fonte.FONTE2, Estilo.NEGRITO, Tamanho.DOBRA_ALTURA, Alinhamento.CENTRO);
        imprimeSeparador();
        daldanorImpressao.imprimeTexto("CUPOM VINCULADO", Fonte.FONTE2, Estilo.NEGRITO, Tamanho.DOBRA_ALTURA, Alinhamento.CENTRO);
        // The NF number is zero-padded to nine digits and grouped in threes, so 1234 becomes
        // 000001234 and then 000 001 234.
        String nnf = String.format("%09d", venda.getnNF());
        nnf = nnf.substring(0, 3) + " " + nnf.substring(3, 6) + " " + nnf.substring(6, 9);

        if (venda.isSat()) {
            daldanorImpressao.imprimeTexto("Extrato Nº " + nnf + " do CUPOM FISCAL ELETRONICO - SAT", Fonte.FONTE2, Estilo.NEGRITO, Tamanho.DOBRA_ALTURA, Alinhamento.CENTRO);
        } else {
            if (!daldanorImpressao.isImpressao80mm()) {
                daldanorImpressao.imprimeTexto("Documento Auxiliar da Nota Fiscal \n" + nnf, Fonte.FONTE2, Estilo.NEGRITO, Tamanho.DOBRA_ALTURA, Alinhamento.CENTRO);
                daldanorImpressao.imprimeTexto("Consumidor Eletrônica", Fonte.FONTE2, Estilo.NEGRITO, Tamanho.DOBRA_ALTURA, Alinhamento.CENTRO);
            }
            else {
                daldanorImpressao.imprimeTexto("Documento Auxiliar da Nota Fiscal Consumidor Eletrônica \n" + nnf, Fonte.FONTE2, Estilo.NEGRITO, Tamanho.DOBRA_ALTURA, Alinhamento.CENTRO);
            }
        }
    }

    /**
     * Body of the combined slip (config value 3). It lists discounts first and then cancelled
     * items, each only if the body pass flagged it, and ends with a supervisor signature line.
     */
    protected void imprimirCupomCancelamentoDescontosItens() {
        imprimeSeparador();
        daldanorImpressao.avancaLinha();
        daldanorImpressao.imprimeTexto("Listagem de Cancelamentos/Descontos ", Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.CENTRO);
        daldanorImpressao.imprimeTexto("Referente ao Cupom: " + venda.getCoo(), Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.CENTRO);
        if (existeItemDesconto) {
            imprimeDescontos();
        }
        if (existeItemCancelada) {
            imprimeCancelamentoItens();
        }
        imprimeSeparador();
        daldanorImpressao.imprimeTexto("Supervisor", Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.CENTRO);
    }

    /**
     * Body of the cancellations-only slip (config value 1), ending with a supervisor signature
     * line.
     */
    protected void imprimeCupomCancelamentoItens() {
        imprimeSeparador();
        daldanorImpressao.avancaLinha();
        daldanorImpressao.imprimeTexto("Listagem de Cancelamentos ", Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.CENTRO);
        daldanorImpressao.imprimeTexto("Referente ao Cupom: " + venda.getCoo(), Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.CENTRO);
        if (existeItemCancelada) {
            imprimeCancelamentoItens();
        }
        daldanorImpressao.imprimeLinhaSeparador(Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL);
        daldanorImpressao.imprimeTexto("Supervisor", Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.CENTRO);
    }

    /**
     * Body of the discounts-only slip (config value 2), ending with a supervisor signature line.
     */
    protected void imprimeCupomDescontosItens() {
        imprimeSeparador();
        daldanorImpressao.avancaLinha();
        daldanorImpressao.imprimeTexto("Listagem de Descontos ", Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.CENTRO);
        daldanorImpressao.imprimeTexto("Referente ao Cupom: " + venda.getCoo(), Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.CENTRO);
        if (existeItemDesconto) {
            imprimeDescontos();
        }
        daldanorImpressao.imprimeLinhaSeparador(Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL);
        daldanorImpressao.imprimeTexto("Supervisor", Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.CENTRO);
    }

    /**
     * Imprime os itens cancelados presentes na venda
     */
    protected void imprimeCancelamentoItens() {
        // Item numbers follow the position in the full item list, because numItem grows for every
        // item, cancelled or not. If the second of three items is cancelled, it prints as 002. The
        // release history of a cancel-item authorization is checked for each item after the
        // cancelled test, and is printed with a padding of 4 through concatenaEspacoString.
        daldanorImpressao.imprimeTexto("Itens Cancelados: ", Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
        String vAux = "";
        int numItem = 1;
        for (VendaItem item : venda.getItens()) {
            if (item.isCancelado()) {
                // A missing product or a missing reduced description prints as Mercadoria
                // excluída.
                String descReduzida = item.getMercadoria() != null ? item.getMercadoria().getDescricaoReduzida() : null;
                String descMercadoria = (item.getMercadoria() != null && descReduzida != null) ? descReduzida.trim() : "Mercadoria excluída";
                String codigoInformado = item.getCodigoInformado().trim();
                if (daldanorImpressao.isImpressao80mm()) {
                    vAux = String.format("%03d", numItem).trim();
                    // The item code is left-padded with zeros to 13 characters by prefixing 13
                    // zeros and dropping as many leading characters as the code has, so 789 gives
                    // 0000000000789. A code longer than 13 characters keeps only its last 13.
                    vAux += " " + ("0000000000000" + codigoInformado).substring(codigoInformado.length()).trim();
                    vAux += " " + descMercadoria;
                    // On 80mm paper the number, code and description share one line. The text is
                    // cut to the Font 2 width minus 9, which reserves a 9-column field for the
                    // value, and is then padded by the columns still free.
                    vAux = (vAux.length() > qtdeCaracterFonte2 - 9) ? vAux.substring(0, qtdeCaracterFonte2 - 9) : vAux;
                    vAux = StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte2 - (9 + vAux.length()), true);
                    String valorTotal = formataValorNumerico(item.getValorTotal());
                    valorTotal = StringUtil.concatenaEspacoString(valorTotal, 9 - valorTotal.length(), false);
                    daldanorImpressao.imprimeTexto(vAux + valorTotal, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, (vAux.trim().equals("") ? Alinhamento.DIREITA : Alinhamento.ESQUERDA));
                }
                else {
                    // On narrow paper the number and code go on the first line with the value, and
                    // the description goes alone on a second line.
                    vAux = String.format("%03d", numItem).trim();
                    vAux += " " + ("0000000000000" + codigoInformado).substring(codigoInformado.length()).trim();
                    vAux = (vAux.length() > qtdeCaracterFonte2 - 9) ? vAux.substring(0, qtdeCaracterFonte2 - 9) : vAux;
                    vAux = StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte2 - 9, true);
                    String valorTotal = StringUtil.concatenaEspacoString(formataValorNumerico(item.getValorTotal()), 9, false);
                    daldanorImpressao.imprimeTexto(vAux + valorTotal, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, (vAux.trim().equals("") ? Alinhamento.DIREITA : Alinhamento.ESQUERDA));
                    vAux = descMercadoria;
                    vAux = StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte2 - 9, true);
                    daldanorImpressao.imprimeTexto(vAux, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, (vAux.trim().equals("") ? Alinhamento.DIREITA : Alinhamento.ESQUERDA));
                }
            }
            numItem++;
            Liberacao liberacao = item.getLiberacao(Operacao.CANCELA_ITEM);
            if (liberacao != null && liberacao.getHistorico() != null) {
                // Imprime o histórico da liberação
                daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(liberacao.getHistorico().getDescricao(), 4, false), Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
            }
        }
    }

    /**
     * Imprime os itens com desconto presentes na venda
     */
    protected void imprimeDescontos() {
        daldanorImpressao.imprimeTexto("Itens com Desconto: ", Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
        String vAux = "";
        int numItem = 1;
        for (VendaItem item : venda.getItens()) {
            // Only non-cancelled items with a positive discount total are listed. They are
            // numbered by position in the full list, as in the cancellation listing.
            if ((!item.isCancelado()) && (item.getTotalDescontos() > 0)) {
                String descMercadoria = (item.getMercadoria() != null && item.getMercadoria().getDescricaoReduzida() != null) ? item.getMercadoria().getDescricaoReduzida().trim() : "Mercadoria excluída";
                if (daldanorImpressao.isImpressao80mm()) {
                    // The 80mm layout matches the cancellation listing, with the item's total
                    // discount in the 9-column value field in place of its total.
                    vAux = String.format("%03d", numItem).trim();
                    vAux += " " + ("0000000000000" + item.getCodigoInformado().trim()).substring(item.getCodigoInformado().trim().length()).trim();
                    vAux += " " + descMercadoria;
                    vAux = (vAux.length() > qtdeCaracterFonte2 - 9) ? vAux.substring(0, qtdeCaracterFonte2 - 9) : vAux;
                    vAux = StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte2 - (9 + vAux.length()), true);
                    String valorTotal = formataValorNumerico(item.getTotalDescontos());
                    valorTotal = StringUtil.concatenaEspacoString(valorTotal, 9 - valorTotal.length(), false);
                    daldanorImpressao.imprimeTexto(vAux + valorTotal, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, (vAux.trim().equals("") ? Alinhamento.DIREITA : Alinhamento.ESQUERDA));
                }
                else {
                    vAux = String.format("%03d", numItem).trim();
                    vAux += " " + ("0000000000000" + item.getCodigoInformado().trim()).substring(item.getCodigoInformado().trim().length()).trim();
                    vAux = StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte2 - 9, true);
                    String valorTotal = StringUtil.concatenaEspacoString(formataValorNumerico(item.getTotalDescontos()), 9, false);
                    daldanorImpressao.imprimeTexto(vAux + valorTotal, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, (vAux.trim().equals("") ? Alinhamento.DIREITA : Alinhamento.ESQUERDA));
                    vAux = descMercadoria;
                    // On narrow paper the description is cut to the width minus 9, so it stays
                    // within the text column above the value field.
                    vAux = (vAux.length() > qtdeCaracterFonte2 - 9) ? vAux.substring(0, qtdeCaracterFonte2 - 9) : vAux;
                    daldanorImpressao.imprimeTexto(vAux, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, (vAux.trim().equals("") ? Alinhamento.DIREITA : Alinhamento.ESQUERDA));
                }
            }
            numItem++;
            Liberacao liberacao = item.getLiberacao(Operacao.DESCONTO_ITEM);
            if (liberacao != null && liberacao.getHistorico() != null) {
                // Imprime o histórico da liberação
                daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(liberacao.getHistorico().getDescricao(), 4, false), Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
            }
        }
    }

    /**
     * Closes a linked slip with the PDV code and the store code padded to three digits, so 7
     * prints as 007. The time printed is the current time, not the sale time.
     */
    protected void imprimeRodapeCupomCancelamentoDescontosItens() {
        imprimeSeparador();
        String vAux = "ECF: " + venda.getPdv().getCodigo() + " LJ: " + String.format("%03d", venda.getPdv().getLoja().getCodigo());
        daldanorImpressao.imprimeTexto(vAux, Fonte.FONTE1, Estilo.NEGRITO, Tamanho.NORMAL, Alinhamento.ESQUERDA);
        vAux = "Data / Hora: " + DateUtils.dateTimeCompleteToStr(LocalDateTime.now().toDate());
        daldanorImpressao.imprimeTexto(vAux, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
        daldanorImpressao.imprimeLinhaSeparadorSecao(Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL);
        daldanorImpressao.avancaLinha();
    }

    /**
     * Imprime os itens, os totais e os meios de pagamento da venda
     */
    protected void imprimeCorpo() {
        // Same nine-digit grouping of the NF number as in the linked-slip title. The body then
        // prints the title, the items, the totals and the payments.
        String vAux = String.format("%09d", venda.getnNF());
        vAux = vAux.substring(0, 3) + " " + vAux.substring(3, 6) + " " + vAux.substring(6, 9);
        // Sales from a PDV flagged for off-premises sales get a banner before the title.
        if (venda.getPdv().isVendaForaEstabelecimento()) {
            daldanorImpressao.imprimeTexto("Venda fora do estabelecimento", Fonte.FONTE2, Estilo.NEGRITO, Tamanho.DOBRA_ALTURA, Alinhamento.CENTRO);
            imprimeSeparador();
        }

        // A Font 2 width of 55 columns or more fits the extract title on one line. Narrower widths
        // split it in two.
        if (qtdeCaracterFonte2 >= 55) {
            daldanorImpressao.imprimeTexto("Extrato Nº " + vAux + " do CUPOM FISCAL ELETRONICO - SAT", Fonte.FONTE2, Estilo.NEGRITO, Tamanho.DOBRA_ALTURA, Alinhamento.CENTRO);
        }
        else {
            daldanorImpressao.imprimeTexto("Extrato Nº " + vAux + " do", Fonte.FONTE2, Estilo.NEGRITO, Tamanho.DOBRA_ALTURA, Alinhamento.CENTRO);
            daldanorImpressao.imprimeTexto("CUPOM FISCAL ELETRONICO - SAT", Fonte.FONTE2, Estilo.NEGRITO, Tamanho.DOBRA_ALTURA, Alinhamento.CENTRO);
        }
        // A cancelled sale prints the banner. Unless it was cancelled while open, the body ends
        // here: no items, totals or payments are printed, and the discount and cancel flags stay
        // false.
        if (vendaCancelada) {
            daldanorImpressao.avancaLinha();
            daldanorImpressao.imprimeTexto("CANCELAMENTO", Fonte.FONTE2, Estilo.NEGRITO, Tamanho.DOBRA_ALTURA, Alinhamento.CENTRO);
            if (!venda.isCanceladoAberto()) {
                imprimeSeparador();
                return;
            }
        }
        imprimeSeparador();
        // The column header is printed only for a full receipt of a sale that is not cancelled. On
        // 80mm paper, 62 or more columns use the spaced form, 48 to 61 columns use the compact
        // form, and fewer columns split it over two lines. Narrow paper always uses two lines.
        if (!vendaCancelada && !impressaoReduzida) {
            if (daldanorImpressao.isImpressao80mm()) {
                if (qtdeCaracterFonte2 >= 62) {
                    daldanorImpressao.imprimeTexto("# | COD | DESC | QTD | UN | VL UN R$ | (VL TR R$) | VL ITEM R$", Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.CENTRO);
                }
                else if (qtdeCaracterFonte2 >= 48) {
                    daldanorImpressao.imprimeTexto("#|COD|DESC|QTD|UN|VL UN R$|(VL TR R$)|VL ITEM R$", Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.CENTRO);
                }
                else {
                    daldanorImpressao.imprimeTexto("# | COD | DESC | QTD | UN | VL UN R$ | ", Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.CENTRO);
                    daldanorImpressao.imprimeTexto("(VL TR R$) | VL ITEM R$", Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.CENTRO);
                }
            }
            else {
                daldanorImpressao.imprimeTexto("# |COD| DESC | QTD |UN|VL UN R$|(VL TR", Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.CENTRO);
                daldanorImpressao.imprimeTexto("R$)| VL ITEM R$", Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
            }
            daldanorImpressao.imprimeLinhaSeparador(Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL);
        }

        // numItem counts only printed items, so cancelled items take no number on the receipt,
        // unlike in the linked slips.
        int numItem = 1;
        double valorTotalItens = 0;
        double vrTotalDescItens = 0;
        double vrTotalAcresItens = 0;

        boolean imprimeAcresDescItem = true;
        // Sums cover only non-cancelled items, and an item's addition includes both its own
        // addition and its share of the order addition. In reduced mode a discounted item still
        // sets existeItemDesconto. In full mode imprimeItem sets it through
        // imprimeDescontoAcrescimoItem.
        for (VendaItem item : venda.getItens()) {
            if (!item.isCancelado()) {
                valorTotalItens += item.getValorTotal();
                vrTotalDescItens += item.getTotalDescontos();
                vrTotalAcresItens += item.getAcrescimo() + item.getAcrescimoPedido();
                if (impressaoReduzida) {
                    if (item.getTotalDescontos() > 0) {
                        existeItemDesconto = true;
                    }
                }
                else {
                    Mercadoria mercadoria = item.getMercadoria();
                    // A null product or a null reduced description becomes Mercadoria excluída.
                    String descReduzida = (mercadoria != null) ? mercadoria.getDescricaoReduzida() : "";
                    String descMercadoria = (mercadoria != null && descReduzida != null) ? descReduzida.trim() : "Mercadoria excluída";
                    imprimeItem(numItem, item, mercadoria, descMercadoria, imprimeAcresDescItem);
                    numItem++;
                }
            }
            else {
                existeItemCancelada = true;
            }
        }

        // The blank line after the items appears only when items were printed.
        if (!impressaoReduzida) {
            daldanorImpressao.avancaLinha();
        }
        // Totals come before payments. imprimeMeiosPagtos sets finalizadoraTroco, which the change
        // voucher reads later.
        imprimeTotaisCupom(valorTotalItens, vrTotalDescItens, vrTotalAcresItens);

        imprimeMeiosPagtos();
        imprimeSeparador();
    }

    /**
     * Gross total is the sum of the non-cancelled item totals passed in by imprimeCorpo. The item
     * discount/addition line appears when any of its three sources is positive and shows their
     * sum, so a 2,00 discount plus a 0,50 addition plus 0 extra prints +/- 2,50. The subtotal
     * discount and addition come from the sale, and the bold TOTAL line uses the sale's net value
     * in Font 1.
     */
    private void imprimeTotaisCupom(double valorTotalItens, double vrTotalDescItens, double vrTotalAcresItens) {
        String textoImpresso;
        textoImpresso = formataTextoImpressoFonte2("Total bruto de Itens", formataValorNumerico(valorTotalItens));
        daldanorImpressao.imprimeTexto(textoImpresso, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
        if (vrTotalDescItens > 0 || vrTotalAcresItens > 0 || valorDescTotalTP > 0) {
            // Narrow paper puts the start of the label on its own line so that the rest of the
            // label and the value fit on the next one.
            if (!daldanorImpressao.isImpressao80mm()) {
                daldanorImpressao.imprimeTexto("Total de desconto/acréscimo ", Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
                textoImpresso = formataTextoImpressoFonte2("sobre o item", "+/- " + formataValorNumerico(vrTotalDescItens + vrTotalAcresItens + valorDescTotalTP));
                daldanorImpressao.imprimeTexto(textoImpresso, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
            }
            else {
                textoImpresso = formataTextoImpressoFonte2("Total de desconto/acréscimo sobre o item", "+/- " + formataValorNumerico(vrTotalDescItens + vrTotalAcresItens + valorDescTotalTP));
                daldanorImpressao.imprimeTexto(textoImpresso, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
            }
        }
        if (venda.getDesconto() > 0) {
            textoImpresso = formataTextoImpressoFonte2("Desconto sobre subtotal", "- " + formataValorNumerico(venda.getDesconto()));
            daldanorImpressao.imprimeTexto(textoImpresso, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
        }
        if (venda.getAcrescimo() > 0) {
            textoImpresso = formataTextoImpressoFonte2("Acréscimo sobre subtotal", "<-> " + formataValorNumerico(venda.getAcrescimo()));
            daldanorImpressao.imprimeTexto(textoImpresso, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
        }

        textoImpresso = formataTextoImpressoFonte1("TOTAL R$", formataValorNumerico(venda.getValorLiquido()));
        daldanorImpressao.imprimeTexto(textoImpresso, Fonte.FONTE1, Estilo.NEGRITO, Tamanho.NORMAL, Alinhamento.ESQUERDA);
    }

    /**
     * Builds a left part (number, code, description) and a values part (quantity, unit, unit
     * price, optional tax in parentheses, line total). When both fit in the Font 2 width they
     * share one line. Otherwise the left part prints alone, and the values follow on a second line
     * with the tax before the unit price. At 48 columns, 001 0000000000789 ARROZ 5KG is 27
     * characters and a values part for 2 UN at 10,50 with 1.23 tax and 21,00 total is 24, making
     * 51, so two lines are used.
     */
    private void imprimeItem(int numItem, VendaItem item, Mercadoria mercadoria, String descMercadoria, boolean imprimeAcresDescItem) {
        String vAux;
        vAux = String.format("%03d", numItem).trim();
        String codigoMerc = "";
        // With GER_IMP_CODIGO_INTERNO_CUPOM on, the product's integration code is used when the
        // item has a product. Otherwise the code the operator typed is printed.
        if (configService.asBoolean(Configs.GER_IMP_CODIGO_INTERNO_CUPOM) && mercadoria != null) {
            codigoMerc = mercadoria.getCodigoIntegracao().trim();
        }
        else {
            codigoMerc = item.getCodigoInformado().trim();
        }

        vAux += " " + ("0000000000000" + codigoMerc).substring(codigoMerc.length()).trim();
        vAux += " " + descMercadoria;
        double qtde = item.getQtde();
        // Quantity prints through Utl.formataQtde for fractional products, as a truncated int for
        // other products, and as the raw double when there is no product. The unit defaults to UN
        // when there is no product.
        String vAuxValores = " " + (mercadoria != null ? (mercadoria.isFracionada() ? Utl.formataQtde(qtde) : (int) qtde) : qtde);
        vAuxValores += " " + (mercadoria != null ? mercadoria.getUnidadeMedida().getSiglaFiscal() : "UN");
        double valorUnitario = item.getValorUnitarioDisplay();
        vAuxValores += " " + formataValorNumerico(valorUnitario);

        // The approximate tax adds the national and imported federal parts to the state and
        // municipal ones. It is shown only when positive, with two decimals through String.format.
        double vrTrib = item.getVrTribAproxNacionalFederal() + item.getVrTribAproxImportadosFederal() + item.getVrTribAproxEstadual() + item.getVrTribAproxMunicipal();
        vAuxValores = vAuxValores + ((vrTrib> 0) ? " ("+ String.format("%.2f", vrTrib) + ")" : "");

        // An item with a positive principal element id prints unit price times quantity. Other
        // items print their stored total.
        if (item.getElementoPrincipalId() > 0) {
            vAuxValores += " " + formataValorNumerico(valorUnitario * qtde);
        } else {
            vAuxValores += " " + formataValorNumerico(item.getValorTotal());
        }

        // The left part is cut to the full Font 2 width, so a long description never takes more
        // than one line.
        vAux = (vAux.length() > qtdeCaracterFonte2) ? vAux.substring(0, qtdeCaracterFonte2) : vAux;

        if ((vAux.length() + vAuxValores.length()) <= qtdeCaracterFonte2) {
            // Imprime a descrição do item e em seguida a quantidade, o unitário e o valor total (Itens que term descrição pequena)
            vAux = StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte2 - (vAuxValores.length() + vAux.length()), true);
            daldanorImpressao.imprimeTexto(vAux + vAuxValores, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
        }
        else {
            daldanorImpressao.imprimeTexto(vAux, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
            vAux = " " + (mercadoria != null ? (mercadoria.isFracionada() ? Utl.formataQtde(qtde) : (int) qtde) : qtde);
            vAux += " " + (mercadoria != null ? mercadoria.getUnidadeMedida().getSiglaFiscal() : "UN");
            vAux = vAux + ((vrTrib> 0) ? " (" + String.format("%.2f", vrTrib) + ")" : "");
            vAux += " " + formataValorNumerico(item.getValorUnitarioDisplay());
            String textoImpresso = formataTextoImpressoFonte2(vAux, formataValorNumerico(item.getValorTotal()));
            daldanorImpressao.imprimeTexto(textoImpresso, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, (vAux.trim().equals("") ? Alinhamento.DIREITA : Alinhamento.ESQUERDA));
        }
        // Imprime os descontos e acréscimos dos itens
        if (imprimeAcresDescItem) {
            imprimeDescontoAcrescimoItem(item, mercadoria);
        }
        adicionaMensagemDePor(item, mercadoria);
    }

    /**
     * Prints up to four signed lines under an item: its total discount, its own addition plus its
     * order addition, and its shares of the subtotal discount and addition. These amounts use
     * Utl.formataMoeda instead of formataValorNumerico. Any positive discount sets
     * existeItemDesconto for the linked slips.
     */
    private void imprimeDescontoAcrescimoItem(VendaItem item, Mercadoria mercadoria) {
        // Desconto e acréscimo de cada item
        String textoImpresso;
        double descontoTP = item.getTotalDescontos();

        if (descontoTP > 0) {
            existeItemDesconto = true;
            textoImpresso = formataTextoImpressoFonte2("desconto sobre o item", "- " + Utl.formataMoeda(descontoTP));
            daldanorImpressao.imprimeTexto(textoImpresso, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
        }
        if (item.getAcrescimo() > 0 || item.getAcrescimoPedido() > 0) {
            textoImpresso = formataTextoImpressoFonte2("acréscimo sobre o item", "+ " + Utl.formataMoeda(item.getAcrescimo() + item.getAcrescimoPedido()));
            daldanorImpressao.imprimeTexto(textoImpresso, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
        }

        // Imprime o rateio
        if (item.getDescontoSubTotal() > 0) {
            // Narrow paper gets abbreviated labels for the subtotal shares so that label and
            // amount fit on one line.
            String textoAbreviado = daldanorImpressao.isImpressao80mm() ? "rateio de desconto sobre subtotal" : "rateio desc. subtotal";
            textoImpresso = formataTextoImpressoFonte2(textoAbreviado, "- " + Utl.formataMoeda(item.getDescontoSubTotal()));
            daldanorImpressao.imprimeTexto(textoImpresso, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
        }
        if (item.getAcrescimoSubTotal() > 0) {
            String textoAbreviado = daldanorImpressao.isImpressao80mm() ? "rateio de acréscimo sobre subtotal" : "rateio acrés. subtotal";
            textoImpresso = formataTextoImpressoFonte2(textoAbreviado, "+ " + Utl.formataMoeda(item.getAcrescimoSubTotal()));
            daldanorImpressao.imprimeTexto(textoImpresso, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
        }
    }

    /**
     * The first pass finds the change payment: the last non-cancelled payment with a negative net
     * value. The second pass prints each non-cancelled payment with a positive net value, and nets
     * the change into it when its method names the change payment's method as its change method.
     * 100,00 paid with -20,00 of change on the linked method prints 80,00. The separate change
     * line uses the sale's change value, and a delivery fee line follows when the sale has one.
     */
    private void imprimeMeiosPagtos() {
        for (FinalizadoraValor itemTroco : venda.getFinalizadoras()) {
            if ((!itemTroco.isCancelado()) && itemTroco.getValorLiquido() < 0) {
                finalizadoraTroco = itemTroco;
            }
        }
        // métodos de pagamentos
        String textoImpresso;
        for (FinalizadoraValor item : venda.getFinalizadoras()) {
            double liquido = item.getValorLiquido();
            if ((!item.isCancelado()) && liquido > 0) {
                String trocoFin = "";
                Finalizadora fin = item.getFinalizadora();
                // Methods are compared by id. A method without a configured change method prints
                // its full amount.
                if (finalizadoraTroco != null && fin.getFinalizadoraTroco() != null && (fin.getFinalizadoraTroco().getId() == finalizadoraTroco.getFinalizadora().getId())) {
                    trocoFin = " " + formataValorNumerico(liquido + finalizadoraTroco.getValorLiquido());
                }
                else {
                    trocoFin = " " + formataValorNumerico(liquido);
                }
                textoImpresso = formataTextoImpressoFonte2(fin.getDescricao(), trocoFin);
                daldanorImpressao.imprimeTexto(textoImpresso, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
            }
        }
        if (venda.getValorTroco() > 0) {
            textoImpresso = formataTextoImpressoFonte2("Troco R$", " " + formataValorNumerico(venda.getValorTroco()));
            daldanorImpressao.imprimeTexto(textoImpresso, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
        }

        double taxaEntrega = venda.getTipoCompVendaItem(TipoCompVendaItem.TAXAENTREGA);
        if (taxaEntrega > 0) {
            textoImpresso = formataTextoImpressoFonte2("Taxa de entrega R$", " " + formataValorNumerico(taxaEntrega));
            daldanorImpressao.imprimeTexto(textoImpresso, Fonte.FONTE2, Estilo.NEGRITO, Tamanho.NORMAL, Alinhamento.ESQUERDA);
        }
    }

    /**
     * Formata um valor para exibição na impressora
     */
    protected String formataValorNumerico(double valor) {
        // Converts the double through BigDecimal, so the formatter rounds its exact binary value.
        // With the two-decimal pt-BR setup, 1234.5 becomes 1.234,50. NumberFormat rounds half-even
        // by default, so 0.125 prints as 0,12.
        return nf.format(new BigDecimal(valor));
    }

    /**
     * Runs only with GER_IMPRIMIR_TEXTO_OFERTA_ITEM on and the item sold on offer. It prints the
     * regular and offer prices read from the product's price entry for the item's price table, for
     * example De: 12,90 Por: 9,90.
     */
    private void adicionaMensagemDePor(VendaItem item, Mercadoria mercadoria) {
        if (configService.asBoolean(Configs.GER_IMPRIMIR_TEXTO_OFERTA_ITEM) && item.isMercadoriaOferta()) {
            String textoImpresso = "De: " + formataValorNumerico(mercadoria.getMercadoriaPreco(item.getTabelaPrecoId()).getPrecoVenda()) + " Por: " + formataValorNumerico(mercadoria.getMercadoriaPreco(item.getTabelaPrecoId()).getPrecoOferta());
            daldanorImpressao.imprimeTexto(textoImpresso, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
        }
    }

    /**
     * Imprime tipos especial de mensagem no cupom, desconto, cliente fidelidade,
     * número da mesa, número do pedido e venda entre outras mensagens especiais
     */
    protected void imprimeInformacoesAdicionais() {
        // Prints everything after the tax block, then the trailing slips, each closed by its own
        // cut. The order is: sale or order identification, green-receipt data, imprimeRodaPe
        // output, sellers, order list, savings, special and standard messages, loyalty text, cut,
        // card receipts, and the linked cancel/discount slips. For closed sales the purchase
        // proofs, change vouchers, delivery slips and pickup slip follow. It reads what
        // imprimeCorpo set, so it must run after the body.
        imprimeSeparador();
        String msgVenda;
        boolean isCancelada = venda.getSituacao().equivalente(VendaSituacao.CANCELADA);
        // Imprime as informações de Mesa, Pedido ou Venda
        if (ConfigService.getInstance().asBoolean(Configs.SELF_IMPRESSAO_DESTAQUE_CUPOM) && !isCancelada) {

            String prefixo = ConfigService.getInstance().asString(Configs.SELF_IMPRESSAO_DESTAQUE_CUPOM_PREFIXO);

            // When no prefix is configured, the label depends on whether the sale has orders.
            if (prefixo == null) {
                prefixo = Utils.nullOrEmpty(venda.getPedidos()) ? "Número da venda" : "Pedido(s) / Comanda(s)";
            }
            prefixo += ": ";

            if (Utils.nullOrEmpty(venda.getPedidos())) {
                msgVenda = prefixo + venda.getCoo();
                // Double-size text is checked against half the Font 2 width. When prefix and COO
                // together are longer, the prefix gets its own line and the COO goes below it.
                if (msgVenda.length() > qtdeCaracterFonte2 / 2) {
                    daldanorImpressao.imprimeTexto(prefixo, Fonte.FONTE2, Estilo.NEGRITO, Tamanho.DOBRA_TAMANHO, Alinhamento.CENTRO);
                    msgVenda = String.valueOf(venda.getCoo());
                }
                daldanorImpressao.imprimeTexto(msgVenda, Fonte.FONTE2, Estilo.NEGRITO, Tamanho.DOBRA_TAMANHO, Alinhamento.CENTRO);
            }
            else {
                String msgPedido = prefixo;
                int aux = 0;
                // Order numbers are joined with commas and wrapped. When the next number would
                // pass half the width, the current line is printed and a new line starts without a
                // leading comma. Numbers already in pedidos are skipped, so a comanda repeated
                // across orders appears once.
                for (VendaPedido pedido : venda.getPedidos()) {
                    aux++;
                    if (msgPedido.length() + (aux > 1 ? 2 : 0) + String.valueOf(pedido.getPedidoComanda()).length() > qtdeCaracterFonte2 / 2) {
                        daldanorImpressao.imprimeTexto(msgPedido, Fonte.FONTE2, Estilo.NEGRITO, Tamanho.DOBRA_TAMANHO, Alinhamento.CENTRO);
                        msgPedido = "";
                        aux = 1;
                    }
                    if (!pedidos.contains(pedido.getPedidoComanda())) {
                        msgPedido += (aux > 1 ? ", " : "") + pedido.getPedidoComanda();
                        pedidos.add(pedido.getPedidoComanda());
                    }
                }
                daldanorImpressao.imprimeTexto(msgPedido, Fonte.FONTE2, Estilo.NEGRITO, Tamanho.DOBRA_TAMANHO, Alinhamento.CENTRO);

            }
            daldanorImpressao.imprimeLinhaSeparador(Fonte.FONTE1, Estilo.NORMAL, Tamanho.NORMAL);
        }
        else {
            // Without highlight mode only the COO is printed, using the cancellation COO for a
            // cancelled sale.
            daldanorImpressao.imprimeTexto("COO: " + (isCancelada ? venda.getCooCancelado() : venda.getCoo()), Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
        }

        if (cupomVerde) {
            daldanorImpressao.imprimeTexto("Nº NF: " + venda.getnNF(), Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
            daldanorImpressao.imprimeTexto("Valor Líquido: " + MathUtil.formataValorMonetario(Double.valueOf(venda.getValorLiquido())), Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
            cupomVerde = false;
        }

        imprimeRodaPe(venda);
        imprimeVendedores();
        // Imprime o número do pedido
        if (venda.getPedidos() != null && venda.getPedidos().size() > 0 && !ConfigService.getInstance().asBoolean(Configs.SELF_IMPRESSAO_DESTAQUE_CUPOM)) {
            String msgPedido = "Pedido(s) / Comanda(s): ";
            int aux = 0;
            for (VendaPedido pedido : venda.getPedidos()) {
                aux++;
                if (msgPedido.length() + (aux > 1 ? 2 : 0) + String.valueOf(pedido.getPedidoComanda()).length() > qtdeCaracterFonte2) {
                    daldanorImpressao.imprimeTexto(msgPedido, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
                    msgPedido = "";
                    aux = 1;
                }
                if (!pedidos.contains(pedido.getPedidoComanda())) {
                    msgPedido += (aux > 1 ? ", " : "") + pedido.getPedidoComanda();
                    pedidos.add(pedido.getPedidoComanda());
                }
            }
            daldanorImpressao.imprimeTexto(msgPedido, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
            imprimeSeparador();
        }

        // Imprime o total de descontos da venda
        String msgDesconto = "";
        // The savings total adds every discount kind stored on the sale plus valorDescTotalTP.
        // That field is then reset, so it is counted for this receipt only.
        double desconto = venda.getDescontoItem() + venda.getDescontoItemCrm() + venda.getDescontoItemPack() + venda.getDescontoCrm() + venda.getDescontoSubtotal()
                + venda.getDescontoItemOutros() + venda.getDescontoSubtotalOutros() + venda.getDescontoTabelaPreco() + valorDescTotalTP;
        valorDescTotalTP = 0;
        if (desconto > 0) {
            msgDesconto = "VOCE ECONOMIZOU NESTA COMPRA R$ " + formataValorNumerico(desconto);
            daldanorImpressao.imprimeTexto(msgDesconto, Fonte.FONTE1, Estilo.NEGRITO, Tamanho.NORMAL, Alinhamento.ESQUERDA);
            imprimeSeparador();
        }

        // Preenche a mensagem especial da mercadoria agregada para o cupom fiscal
        if (msgPrecoEspecial != null) {
            if (daldanorImpressao.isImpressao80mm()) {
                daldanorImpressao.imprimeTexto(msgPrecoEspecial, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
            }
            else {
                // Narrow paper breaks the special message at each colon and trims each part.
                String[] msg = msgPrecoEspecial.split(":");
                for (String item : msg) {
                    daldanorImpressao.imprimeTexto(item.trim(), Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
                }
            }
        }

        // Mensagem padrão do rodapé do cupom
        if (msgPadrao != null) {
            if (daldanorImpressao.isImpressao80mm()) {
                daldanorImpressao.imprimeTexto(msgPadrao, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
            }
            else {
                // On narrow paper the footer is split at newlines and colons. A piece longer than
                // the width prints as its first width characters and then the remainder, so each
                // piece takes at most two lines.
                String[] msgs = msgPadrao.split("\n|:");
                for (String linha : msgs) {
                    if (linha.length() > qtdeCaracterFonte2) {
                        daldanorImpressao.imprimeTexto(linha.trim().substring(0, qtdeCaracterFonte2), Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
                        daldanorImpressao.imprimeTexto(linha.trim().substring(qtdeCaracterFonte2), Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
                    }
                    else {
                        daldanorImpressao.imprimeTexto(linha.trim(), Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
                    }
                }
            }
            // The separator between the footer and the loyalty text is added only when loyalty
            // text follows.
            if (!StringUtil.nullOrEmpty(msgProgramaFidelidade)) {
                imprimeSeparador();
            }
        }

        if (!StringUtil.nullOrEmpty(msgProgramaFidelidade)) {
            daldanorImpressao.imprimeTexto(msgProgramaFidelidade, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
            imprimeSeparador();
        }
        daldanorImpressao.ativaCorte();

        // Card receipts are appended to the open job only when GER_IMP_TEF_CUPOM is on and a SITEF
        // service is configured for this PDV.
        if (configService.asBoolean(Configs.GER_IMP_TEF_CUPOM) && configService.buscaConfigServico(pdvDaldanor.getPdv(), TipoServico.SITEF) != null) {
            imprimeTEFVias(venda);
        }

        // For closed sales, GER_IMP_ITENS_CANC_DESC selects the linked slip: 1 lists cancelled
        // items, 2 discounted items and 3 both. Each slip prints only when the matching flag from
        // the body pass is set, and it ends with its own cut.
        if (venda.getSituacao().equivalente(VendaSituacao.FECHADA) && configService.asInt(Configs.GER_IMP_ITENS_CANC_DESC) == 1) {
            if (existeItemCancelada) {
                imprimirCabecalhoCancelamentoDescontosItens();
                imprimeCabecalho(venda.getPdv().getLoja());
                imprimeCupomCancelamentoItens();
                imprimeRodapeCupomCancelamentoDescontosItens();
                daldanorImpressao.ativaCorte();
            }
        }

        if (venda.getSituacao().equivalente(VendaSituacao.FECHADA) && configService.asInt(Configs.GER_IMP_ITENS_CANC_DESC) == 2) {
            if (existeItemDesconto) {
                imprimirCabecalhoCancelamentoDescontosItens();
                imprimeCabecalho(venda.getPdv().getLoja());
                imprimeCupomDescontosItens();
                imprimeRodapeCupomCancelamentoDescontosItens();
                daldanorImpressao.ativaCorte();
            }
        }
        if (venda.getSituacao().equivalente(VendaSituacao.FECHADA) && configService.asInt(Configs.GER_IMP_ITENS_CANC_DESC) == 3) {
            if (existeItemDesconto || existeItemCancelada) {
                imprimirCabecalhoCancelamentoDescontosItens();
                imprimeCabecalho(venda.getPdv().getLoja());
                imprimirCupomCancelamentoDescontosItens();
                imprimeRodapeCupomCancelamentoDescontosItens();
                daldanorImpressao.ativaCorte();
            }
        }

        // Purchase proofs, change vouchers and delivery slips are printed only for closed sales.
        if (venda.getSituacao().equivalente(VendaSituacao.FECHADA)) {
            imprimirComprovanteCompra();
            imprimeContraVale();
            imprimeComprovanteEntrega(); // Comprovante de Entrega
        }

        // With GER_IMP_COMPROVANTE_PACOTE on, the pickup slip runs inside this job
        // (isImprimindoCupom true), so it reuses the order numbers already gathered in pedidos.
        if (venda.getSituacao().equivalente(VendaSituacao.FECHADA) && configService.asBoolean(Configs.GER_IMP_COMPROVANTE_PACOTE)) {
            imprimeComprovanteRetirada(venda, true);
        }
    }

    /**
     * When the delivery service holds a delivery, prints one delivery slip per configured copy.
     * Each copy has the store header, the non-cancelled items if the service asks for them
     * (without per-item discount lines), the customer data, the copy number, the COO and
     * imprimeRodaPe output, then a cut.
     */
    private void imprimeComprovanteEntrega() {
        EntregaDomicilioService entregaDomicilio = EntregaDomicilioService.getInstance();
        if (entregaDomicilio.temEntrega()) {
            for (int via = 1; via <= entregaDomicilio.getQtdeViasImpressao(); via++) {
                imprimeCabecalho(venda.getPdv().getLoja());
                daldanorImpressao.imprimeTexto("CUPOM DE ENTREGA", Fonte.FONTE2, Estilo.NEGRITO, Tamanho.DOBRA_ALTURA, Alinhamento.CENTRO);
                // Imprime os itens da venda
                if (entregaDomicilio.getServicoEntrega().isImprimeItens()) {
                    imprimeSeparador();
                    daldanorImpressao.imprimeTexto("Itens:", Fonte.FONTE1, Estilo.NEGRITO, Tamanho.NORMAL, Alinhamento.ESQUERDA);
                    int numItem = 1;
                    for (VendaItem item : venda.getItens()) {
                        if (item.isCancelado()) {
                            continue;
                        }
                        Mercadoria mercadoria = item.getMercadoria();
                        String descReduzida = (mercadoria != null) ? mercadoria.getDescricaoReduzida() : "";
                        String descMercadoria = (mercadoria != null && descReduzida != null) ? descReduzida.trim() : "Mercadoria excluída";
                        imprimeItem(numItem, item, mercadoria, descMercadoria, false);
                        numItem++;
                    }
                }
                imprimeDadosClienteEntrega(EntregaDomicilioService.getInstance().getClienteCtx());
                daldanorImpressao.imprimeTexto("Via " + via, Fonte.FONTE1, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.DIREITA);
                imprimeSeparador();
                daldanorImpressao.imprimeTexto("COO: " + venda.getCoo(), Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
                imprimeRodaPe(venda);

                daldanorImpressao.ativaCorte();
            }
        }
    }

    /**
     * Imprime os dados do cliente no cupom de entrega
     */
    private void imprimeDadosClienteEntrega(Cliente cliente) {
        // A missing customer field prints as its label padded with underscores to the Font 1
        // width, which leaves a blank line to fill in by hand. A present field prints only its
        // value. The street is followed directly by the number, or by , S/N when there is none.
        // Boxes print as, for example, Caixas (2): 3  7; a null list prints an empty line.
        imprimeSeparador();
        int qtdeChar = qtdeCaracterFonte1;
        String valorCompra = "Compra: " + MathUtil.formataValorMonetario(Double.valueOf(venda.getValorLiquido()));
        String taxaEntrega = "Taxa entrega: " + MathUtil.formataValorMonetario(Double.valueOf(venda.getTipoCompVendaItem(TipoCompVendaItem.TAXAENTREGA)));

        String nome = "Nome: ";
        nome = (cliente != null && !StringUtil.nullOrEmpty(cliente.getNomeFantasia())) ? cliente.getNomeFantasia() : Utl.rpad(nome, '_', qtdeChar);

        String endereco = "Endereço: ";
        String numero = (cliente != null && !StringUtil.nullOrEmpty(cliente.getNumero())) ? cliente.getNumero() : ", S/N";

        endereco = (cliente != null && !StringUtil.nullOrEmpty(cliente.getLogradouro())) ? cliente.getLogradouro() + numero : Utl.rpad(endereco, '_', qtdeChar);

        String bairro = "Bairro: ";
        bairro = (cliente != null && !StringUtil.nullOrEmpty(cliente.getBairro())) ? cliente.getBairro() : Utl.rpad(bairro, '_', qtdeChar);

        String cidade = "Cidade: ";
        cidade = (cliente != null && !StringUtil.nullOrEmpty(cliente.getMunicipio())) ? cliente.getMunicipio() : Utl.rpad(cidade, '_', qtdeChar);

        String fone = "Fone: ";
        fone = (cliente != null && !StringUtil.nullOrEmpty(cliente.getTelefone())) ? cliente.getTelefone() : Utl.rpad(fone, '_', qtdeChar);

        String referencia = "Referência: ";
        referencia = (cliente != null && !StringUtil.nullOrEmpty(cliente.getComplemento())) ? cliente.getComplemento() : Utl.rpad(referencia, '_', qtdeChar);

        List<Integer> caixas = EntregaDomicilioService.getInstance().getCaixas();
        String caixasStr = "";
        if (caixas != null) {
            for (int i = 0; i < caixas.size(); i++) {
                caixasStr += caixas.get(i) + "  ";
            }
            caixasStr = "Caixas (" + caixas.size() + "): " + caixasStr;
        }

        daldanorImpressao.imprimeTexto(valorCompra, Fonte.FONTE1, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
        daldanorImpressao.imprimeTexto(taxaEntrega, Fonte.FONTE1, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
        daldanorImpressao.imprimeTexto(nome, Fonte.FONTE1, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
        daldanorImpressao.imprimeTexto(endereco, Fonte.FONTE1, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
        daldanorImpressao.imprimeTexto(bairro, Fonte.FONTE1, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
        daldanorImpressao.imprimeTexto(cidade, Fonte.FONTE1, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
        daldanorImpressao.imprimeTexto(fone, Fonte.FONTE1, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
        daldanorImpressao.imprimeTexto(referencia, Fonte.FONTE1, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
        daldanorImpressao.imprimeTexto(caixasStr, Fonte.FONTE1, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
        daldanorImpressao.avancaLinha();
        daldanorImpressao.imprimeTexto(Utl.rpad("", '_', 30), Fonte.FONTE1, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
        daldanorImpressao.imprimeTexto("Assinatura", Fonte.FONTE1, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
    }

    /**
     * Lists each distinct seller, by id, in item order. The first line carries the Vendedor(es):
     * label and later sellers are indented by 14 spaces, the label's length, so the codes line up.
     * Codes are zero-padded to six digits, so 42 prints as 000042, and a separator follows only
     * when a seller was printed.
     */
    private void imprimeVendedores() {
        List<Integer> vendedoresImpressoes = new ArrayList<Integer>();
        boolean encontroVendedor = false;
        for (VendaItem item : venda.getItens()) {
            Usuario vendedor = item.getVendedor();
            if (vendedor != null && !vendedoresImpressoes.contains(vendedor.getId())) {
                if (!encontroVendedor) {
                    daldanorImpressao.imprimeTexto("Vendedor(es): " + String.format("%06d", vendedor.getCodigo()) + " - " + vendedor.getNome(), Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
                    encontroVendedor = true;
                }
                else {
                    daldanorImpressao.imprimeTexto("              " + String.format("%06d", vendedor.getCodigo()) + " - " + vendedor.getNome(), Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
                }
                vendedoresImpressoes.add(vendedor.getId());
            }
        }
        if (!vendedoresImpressoes.isEmpty()) {
            imprimeSeparador();
        }
    }

    /**
     * Imprime os comprovantes TEF das finalizadoras da venda
     */
    public void imprimeTEFVias(Venda venda) {
        // Prints the card receipts of every non-cancelled TEF payment of the sale. Inside a
        // receipt job (impressoraIniciada true) it only appends. Called on its own, it starts the
        // printer and flushes at the end. A cut goes before each receipt except the first, and one
        // footer with a final cut closes the block when anything was printed.
        boolean ativaCorte = false;
        boolean imprimeRodape = false;
        if (!impressoraIniciada) {
            daldanorImpressao.iniciaImpressora();
        }

        // Percorre as finalizadoras para imprimir os comprovantes de cada uma delas
        for (FinalizadoraValor fv : venda.getFinalizadoras()) {
            if (fv.getFinalizadora().isUtilizaTEF() && !fv.isCancelado()) {
                ArrayList<String> comprovantes = new ArrayList<String>();

                // Cancelled sales use the cancellation copies and other sales use the sale copies.
                // With imprimeApenasViaCliente, only the customer copy or the first cancellation
                // copy is taken.
                boolean isVendaCancelada = venda.getSituacao() == VendaSituacao.CANCELADA;

                if (imprimeApenasViaCliente) {
                    comprovantes.add(isVendaCancelada ? fv.getViaCancelamento1() : fv.getViaTefCliente());
                }
                else {
                    List<String> viasTEF = isVendaCancelada ? fv.getViasCancTef() : fv.getViasTef();
                    for (String comprovante : viasTEF) {
                        comprovantes.add(comprovante);
                    }
                }

                for (String comprovante : comprovantes) {
                    // Empty copies are skipped and do not cause a cut.
                    if (!StringUtil.nullOrEmpty(comprovante)) {
                        if (ativaCorte) {
                            daldanorImpressao.ativaCorte();
                        }
                        daldanorImpressao.imprimeTexto(comprovante, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.CENTRO);
                        ativaCorte = true;
                        imprimeRodape = true;
                    }
                }

            }
        }
        if (imprimeRodape) {
            imprimeSeparador();
            imprimeRodaPe(venda);
            daldanorImpressao.ativaCorte();
        }
        if (!impressoraIniciada) {
            daldanorImpressao.imprimir();
        }
    }

    /**
     * Imprime os comprovantes TEF de uma finalizadora
     */
    public void imprimeTEFVias(FinalizadoraValor fv) {
        // Prints the card receipts of one payment. Cancellation copies are used when the owning
        // sale or other operation is cancelled, and sale copies otherwise. In the all-copies
        // branch every list entry, even an empty one, is followed by a separator, the local PDV
        // footer, a cut and a flush.
        if (!impressoraIniciada) {
            daldanorImpressao.iniciaImpressora();
        }
        if (((fv.getVenda() != null && fv.getVenda().getSituacao() == VendaSituacao.CANCELADA) || (fv.getOutrasOperacoes() != null && fv.getOutrasOperacoes().getSituacao() == OutrasOperacoesSituacao.CANCELADA))
                && fv.getFinalizadora().isUtilizaTEF() && !fv.isCancelado()) {

            if (imprimeApenasViaCliente) {
                if (!StringUtil.nullOrEmpty(fv.getViaCancelamento1())) {
                    daldanorImpressao.imprimeTexto(fv.getViaCancelamento1(), Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.CENTRO);
                    daldanorImpressao.avancaLinha();
                }
                daldanorImpressao.imprimeLinhaSeparador(Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL);
                imprimeRodaPe(pdvDaldanor.getPdvLocal());
                daldanorImpressao.ativaCorte();
                daldanorImpressao.imprimir();
            }
            else {
                for (String comprovante : fv.getViasCancTef()) {
                    if (!StringUtil.nullOrEmpty(comprovante)) {
                        daldanorImpressao.imprimeTexto(comprovante, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.CENTRO);
                        daldanorImpressao.avancaLinha();
                    }
                    daldanorImpressao.imprimeLinhaSeparador(Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL);
                    imprimeRodaPe(pdvDaldanor.getPdvLocal());
                    daldanorImpressao.ativaCorte();
                    daldanorImpressao.imprimir();
                }
            }
        }
        else if (fv.getFinalizadora().isUtilizaTEF() && !fv.isCancelado()) {

            if (imprimeApenasViaCliente) {
                if (!StringUtil.nullOrEmpty(fv.getViaTefCliente())) {
                    daldanorImpressao.imprimeTexto(fv.getViaTefCliente(), Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.CENTRO);
                    daldanorImpressao.avancaLinha();
                }
                daldanorImpressao.imprimeLinhaSeparador(Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL);
                imprimeRodaPe(pdvDaldanor.getPdvLocal());
                daldanorImpressao.ativaCorte();
                daldanorImpressao.imprimir();
            }
            else {
                for (String comprovante : fv.getViasTef()) {
                    if (!StringUtil.nullOrEmpty(comprovante)) {
                        daldanorImpressao.imprimeTexto(comprovante, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.CENTRO);
                        daldanorImpressao.avancaLinha();
                    }
                    daldanorImpressao.imprimeLinhaSeparador(Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL);
                    imprimeRodaPe(pdvDaldanor.getPdvLocal());
                    daldanorImpressao.ativaCorte();
                    daldanorImpressao.imprimir();
                }
            }
        }

        if (!impressoraIniciada) {
            daldanorImpressao.imprimir();
        }

    }

    /**
     * Prints a single receipt text followed by a separator, the local PDV footer and a cut, then
     * flushes. Null or empty text returns before the printer is touched.
     */
    public void imprimeTEFVias(String comprovante) {
        if (StringUtil.nullOrEmpty(comprovante)) {
            return;
        }
        if (!impressoraIniciada) {
            daldanorImpressao.iniciaImpressora();
        }
        if (!StringUtil.nullOrEmpty(comprovante)) {
            daldanorImpressao.imprimeTexto(comprovante, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.CENTRO);
            daldanorImpressao.avancaLinha();
        }
        imprimeSeparador();
        imprimeRodaPe(pdvDaldanor.getPdvLocal());
        daldanorImpressao.ativaCorte();
        daldanorImpressao.imprimir();
        if (!impressoraIniciada) {
            daldanorImpressao.iniciaImpressora();
        }
    }

    /**
     * For each payment whose method has a proof type, prints as many proof copies as the method's
     * copy count, each ending with a cut. Cancelled payments go through the copy loop without
     * printing. The fixed rows right-align values by reserving their width: 6 for the zero-padded
     * COO and NF number, 10 for the date, and the formatted length for the amount.
     */
    private void imprimirComprovanteCompra() {
        boolean imprimiuComprovante = false;
        ClienteDao daoCli = Dao.getDao(ClienteDao.class);
        // métodos de pagamentos
        for (FinalizadoraValor item : venda.getFinalizadoras()) {
            for (int i = 0; i < item.getFinalizadora().getViasComprovante(); i++) {
                String vAux;
                if (!item.isCancelado() && item.getFinalizadora().getFinalizadoraComprovante() != null) {
                    imprimiuComprovante = true;
                    imprimeCabecalho(venda.getPdv().getLoja());
                    daldanorImpressao.imprimeTexto(DateUtils.dateTimeCompleteToStr(LocalDateTime.now().toDate()), Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
                    daldanorImpressao.imprimeLinhaSeparadorSecao(Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL);
                    daldanorImpressao.imprimeTexto("COMPROVANTE COMPRA", Fonte.FONTE1, Estilo.NEGRITO, Tamanho.NORMAL, Alinhamento.CENTRO);
                    daldanorImpressao.imprimeLinhaSeparadorSecao(Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL);
                    if (item.getFinalizadora().getFinalizadoraComprovante() == FinalizadoraComprovante.COMPROVANTE) {
                        daldanorImpressao.imprimeTexto(item.getFinalizadora().getDescricao(), Fonte.FONTE1, Estilo.NEGRITO, Tamanho.NORMAL, Alinhamento.ESQUERDA);
                    }
                    vAux = "COMPRA: CUPOM FISCAL";
                    // The COO is zero-padded to six digits, so 1234 prints as 001234. It follows a
                    // padding of the Font 1 width minus 6 minus the label length.
                    daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte1 - (6 + vAux.length()), true) + String.format("%06d", venda.getCoo()), Fonte.FONTE1, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
                    vAux = "        Extrato CUPOM FISCAL";
                    daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte1 - (6 + vAux.length()), true) + String.format("%06d", venda.getnNF()), Fonte.FONTE1, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
                    vAux = "        DATA";
                    daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte1 - (10 + vAux.length()), true) + DateUtils.dateToStr(venda.getDataHora()), Fonte.FONTE1, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
                    vAux = "        VALOR";
                    String valor = MathUtil.formataValorMonetario(item.getValorLiquido());
                    daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte1 - (valor.length() + vAux.length()), true) + valor, Fonte.FONTE1, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
                    // The purchase-acknowledgement type adds a debt declaration with the
                    // customer's identification. It is printed only when a customer can be
                    // resolved and the document type is marked for printing.
                    if (item.getFinalizadora().getFinalizadoraComprovante() == FinalizadoraComprovante.RECONHECIMENTOCOMPRA) {
                        daldanorImpressao.avancaLinha();
                        FinalizadoraValorDoc docCliente = item.getDocCliente();
                        if (docCliente != null) {
                            // The client is looked up by CPF/CNPJ, then by code, then from the
                            // work cookie. Quotes are doubled before going into the filter. A
                            // value that is not a numeric code matches no client by code.
                            Cliente cliente = daoCli.firstResult("cpfCnpj = '" + escapaAspas(docCliente.getValor()) + "'");
                            if (cliente == null) {
                                try {
                                    cliente = daoCli.firstResult("codigo = '" + Long.parseLong(docCliente.getValor()) + "'");
                                } catch (NumberFormatException e) {
                                    cliente = null;
                                }
                            }
                            // The document type row is looked up by payment method id and document
                            // type code. When there is no row, or the row is not marked for
                            // printing, the declaration is skipped.
                            FinalizadoraDoc docTipo = finDocDao.firstResult("finalizadoraId = " + docCliente.getFinalizadoraValor().getFinalizadora().getId() + " and tipo = " + docCliente.getDocTipo().getCodigo());
                            // Procura o cliente no workcookie
                            if (cliente == null) {
                                cliente = buscaClienteWorkCookie();
                            }
                            if (cliente != null && docTipo != null && docTipo.isImprimeCupom()) {
                                daldanorImpressao.imprimeTexto("DECLARO-ME DEVEDOR DA IMPORTÂNCIA CONSTANTE NO PRESENTE CUPOM QUE ORIGINOU-SE NA COMPRA DE MERCADORIAS", Fonte.FONTE1, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
                                daldanorImpressao.avancaLinha();
                                daldanorImpressao.avancaLinha();
                                daldanorImpressao.imprimeTexto("____________________________________________", Fonte.FONTE1, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.CENTRO);
                                daldanorImpressao.imprimeTexto("Nome: " + cliente.getNomeFantasia(), Fonte.FONTE1, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.CENTRO);
                                daldanorImpressao.imprimeTexto("Código: " + cliente.getCodigo(), Fonte.FONTE1, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
                                String cpfFormatado = "";
                                if (!StringUtil.nullOrEmpty(cliente.getCpfCnpj())) {
                                    cpfFormatado = cliente.getCpfCnpj().replaceAll("[./-]", "");
                                    // Punctuation is stripped, then the digits are left-padded
                                    // with zeros to 11 (CPF) or, above 11 digits, to 14 (CNPJ)
                                    // before masking. 1234567890 becomes 01234567890.
                                    int lengthCpfCnpj = cpfFormatado.trim().length() > 11 ? 14 : 11;
                                    if (cpfFormatado.length() < lengthCpfCnpj) {
                                        cpfFormatado = StringUtil.lpad(cpfFormatado, '0', lengthCpfCnpj);
                                    }
                                    cpfFormatado = FormattersUtils.getCpfCnpjfMask(cpfFormatado);
                                }
                                daldanorImpressao.imprimeTexto("Cpf / Cnpj: " + cpfFormatado, Fonte.FONTE1, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
                                daldanorImpressao.imprimeTexto(item.getFinalizadora().getDescricao(), Fonte.FONTE1, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
                                daldanorImpressao.imprimeTexto("Endereço: " + cliente.getLogradouro() + ", " + cliente.getNumero(), Fonte.FONTE1, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
                                daldanorImpressao.imprimeTexto("Bairro: " + cliente.getBairro(), Fonte.FONTE1, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
                                daldanorImpressao.imprimeTexto("Cidade: " + cliente.getMunicipio(), Fonte.FONTE1, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
                                daldanorImpressao.imprimeTexto("Empresa:", Fonte.FONTE1, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
                            }
                        }
                    }
                    // Each document of the payment is printed when its type is marked for the
                    // receipt. A customer-identifying document prints the customer name, when a
                    // customer is found by CPF/CNPJ or code, and the raw value; the
                    // acknowledgement type is excluded because its block already identified the
                    // customer. Other documents print their description and the value that BaseIO
                    // formats for the document's data type, and nothing when that value is null.
                    for (FinalizadoraValorDoc valorDoc : item.getDocumentos()) {
                        FinalizadoraDoc docTipo = finDocDao.firstResult("finalizadoraId = " + item.getFinalizadora().getId() + " and tipo = " + valorDoc.getDocTipo().getCodigo());
                        if (docTipo != null && docTipo.isImprimeCupom()) {
                            if (valorDoc.isIdentificadorCliente() && item.getFinalizadora().getFinalizadoraComprovante() != FinalizadoraComprovante.RECONHECIMENTOCOMPRA) {
                                Cliente cliente = daoCli.firstResult("cpfCnpj = '" + escapaAspas(valorDoc.getValor()) + "'");
                                if (cliente == null) {
                                    cliente = daoCli.firstResult("codigo = '" + escapaAspas(valorDoc.getValor()) + "'");
                                }
                                if (cliente != null) {
                                    daldanorImpressao.imprimeTexto("Nome: " + cliente.getNomeFantasia(), Fonte.FONTE1, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
                                }
                                daldanorImpressao.imprimeTexto("Código: " + valorDoc.getValor(), Fonte.FONTE1, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
                            }
                            else if (!valorDoc.isIdentificadorCliente()) {
                                vAux = docTipo.getDescricao().trim();
                                // Monta a mensagem a ser impressa conforme o tipo de dado
                                valor = BaseIO.getInstance().formataDados(valorDoc.getDocTipo().getTipoDado(), valorDoc.getValor().trim());
                                if (valor != null) {
                                    daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte1 - (valor.length() + vAux.length()), true) + valor, Fonte.FONTE1, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
                                }
                            }
                        }
                    }
                    imprimeFinalizadoraParcelas(item);

                    // The separator after the extra text or the balance prints only when at least
                    // one of them was printed. The balance shows R$ and two decimals through
                    // StringUtil.formatDecimal.
                    boolean imprimiuTxtAdicinalOuSaldo = false;
                    String textoAdicional = item.getFinalizadora().getTextoAdicional();
                    if (!StringUtil.nullOrEmpty(textoAdicional)) {
                        daldanorImpressao.imprimeTexto(textoAdicional, Fonte.FONTE1, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
                        imprimiuTxtAdicinalOuSaldo = true;
                    }
                    if (item.getFinalizadora().isImprimeSaldo()) {
                        String vSaldo = "R$ " + StringUtil.formatDecimal(2, item.getSaldo());
                        vAux = "Saldo convenio:";
                        daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte1 - (vSaldo.length() + vAux.length()), true) + vSaldo, Fonte.FONTE1, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
                        imprimiuTxtAdicinalOuSaldo = true;
                    }
                    if (imprimiuTxtAdicinalOuSaldo) {
                        imprimeSeparador();
                    }
                    imprimeRodaPe(venda);
                    // Each proof copy ends with a cut, so copies come out as separate slips.
                    if (imprimiuComprovante) {
                        daldanorImpressao.ativaCorte();
                    }
                }
            }
        }
    }

    /**
     * Duplica as aspas simples de um valor usado em filtro de consulta
     */
    private static String escapaAspas(String valor) {
        // Keeps a value that contains a single quote inside the quoted filter literal: 12'3
        // becomes 12''3. Null passes through unchanged.
        return valor == null ? null : valor.replace("'", "''");
    }

    /**
     * Builds an unsaved Cliente from the back-office customer lookup stored as JSON in the
     * CLIENTE_RETORNO_RETAG work cookie, parsed with Gson. It returns null when the cookie is
     * absent. Only code, name, CPF, street, number, district and city are filled, which are the
     * fields the debt declaration prints.
     */
    private Cliente buscaClienteWorkCookie() {
        Cliente cliRet = null;
        String ctxCliente = pdvDaldanor.getWorkCookieValorString(TipoWorkCookie.CLIENTE_RETORNO_RETAG);
        if (ctxCliente != null) {
            RetagRespConsultaCliente respCli = DaldanorGson.getGson().fromJson(ctxCliente, RetagRespConsultaCliente.class);
            cliRet = new Cliente();
            cliRet.setCodigo(String.valueOf(respCli.getCliCodigo()));
            cliRet.setNomeFantasia(respCli.getCliNome());
            cliRet.setCpfCnpj(String.valueOf(respCli.getCliNroCPF()));
            cliRet.setLogradouro(respCli.getCliEndereco());
            cliRet.setNumero(respCli.getCliNroEndereco());
            cliRet.setBairro(respCli.getCliBairro());
            cliRet.setMunicipio(respCli.getCliMunicipio());
        }
        return cliRet;
    }

    /**
     * Lists installments when the payment has an installment list. Each line holds the installment
     * number padded to two digits (3 becomes 03), the due date, and R$ with the value, placed
     * after a padding of the Font 1 width minus both parts.
     */
    private void imprimeFinalizadoraParcelas(FinalizadoraValor finalizadoraValor) {
        if (finalizadoraValor.getParcelas() != null) {
            daldanorImpressao.avancaLinha();
            daldanorImpressao.imprimeTexto("Parcelas - " + finalizadoraValor.getFinalizadora().getDescricao(), Fonte.FONTE1, Estilo.NEGRITO, Tamanho.NORMAL, Alinhamento.ESQUERDA);
            imprimeSeparador();
            for (FinalizadoraValorParcela p : finalizadoraValor.getParcelas()) {
                String linhaParcela = StringUtil.lpad(String.valueOf(p.getParcela()), '0', 2);
                String valor = " R$ " + StringUtil.formatDecimal(2, p.getValor());
                linhaParcela += " - " + DateUtils.dateToStr(p.getDataVencimento());
                linhaParcela = StringUtil.concatenaEspacoString(linhaParcela, qtdeCaracterFonte1 - (valor.length() + linhaParcela.length()), true);
                linhaParcela += valor;
                daldanorImpressao.imprimeTexto(linhaParcela, Fonte.FONTE1, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
            }
        }
    }

    /**
     * When the sale has a change payment, prints two copies of the change voucher. The amount is
     * the negated net value, so -20,00 prints as 20,00. Only the first copy (i == 0) carries the
     * CPF/CNPJ, the expiry date and an EAN-13 barcode of the voucher code. Both copies end with a
     * cashier signature line, imprimeRodaPe output and a cut.
     */
    private void imprimeContraVale() {
        if (finalizadoraTroco != null) {
            for (int i = 0; i <= 1; i++) {
                imprimeCabecalho(venda.getPdv().getLoja());
                daldanorImpressao.imprimeTexto("COMPROVANTE VALE COMPRA", Fonte.FONTE1, Estilo.NEGRITO, Tamanho.NORMAL, Alinhamento.CENTRO);
                daldanorImpressao.imprimeLinhaSeparadorSecao(Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL);
                daldanorImpressao.imprimeTexto(finalizadoraTroco.getFinalizadora().getDescricao(), Fonte.FONTE1, Estilo.NEGRITO, Tamanho.NORMAL, Alinhamento.ESQUERDA);
                String vAux = "COMPRA: CUPOM FISCAL";
                daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte1 - (6 + vAux.length()), true) + String.format("%06d", venda.getCoo()), Fonte.FONTE1, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
                vAux = "        Extrato CUPOM FISCAL";
                daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte1 - (6 + vAux.length()), true) + String.format("%06d", venda.getnNF()), Fonte.FONTE1, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
                vAux = "        DATA";
                daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte1 - (10 + vAux.length()), true) + DateUtils.dateToStr(venda.getDataHora()), Fonte.FONTE1, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
                vAux = "        VALOR";
                String valor = MathUtil.formataValorMonetario(finalizadoraTroco.getValorLiquido() * -1);
                daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte1 - (valor.length() + vAux.length()), true) + valor, Fonte.FONTE1, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
                if (i == 0) {
                    String cpfCnpj = finalizadoraTroco.getDocumentoString(FinalizadoraDocTipo.CONTRA_VALE_CPF_CNPJ);
                    if (cpfCnpj != null) {
                        vAux = "        CPF/CNPJ";
                        daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte1 - (cpfCnpj.length() + vAux.length()), true) + cpfCnpj, Fonte.FONTE1, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
                    }
                    Date dataExpiracao = finalizadoraTroco.getDocumentoDate(FinalizadoraDocTipo.CONTRA_VALE_EXPIRACAO);
                    if (dataExpiracao != null) {
                        vAux = "        EXPIRA EM ";
                        daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte1 - (10 + vAux.length()), true) + DateUtils.dateToStr(dataExpiracao), Fonte.FONTE1, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
                    }
                    String codigo = finalizadoraTroco.getDocumentoString(FinalizadoraDocTipo.CONTRA_VALE_CODIGO);
                    if (codigo != null) {
                        daldanorImpressao.avancaLinha();
                        daldanorImpressao.imprimeCodigoBarra(codigo, Alinhamento.CENTRO, BarcodeImprimirTexto.EMAIXO, BarcodeTipo.TIPOEAN13, AlturaBarCode.TAMANHO2, LarguraBarCode.TAMANHO2);
                    }
                }
                daldanorImpressao.avancaLinha();
                daldanorImpressao.imprimeTexto("____________________________________________", Fonte.FONTE1, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.CENTRO);
                daldanorImpressao.imprimeTexto("    FISCAL DE CAIXA", Fonte.FONTE1, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.CENTRO);
                daldanorImpressao.avancaLinha();
                imprimeSeparador();
                imprimeRodaPe(venda);
                daldanorImpressao.ativaCorte();
            }
        }
    }

    /**
     * Pickup slip. Called on its own (isImprimindoCupom false), it starts the printer, clears
     * pedidos and flushes at the end. Inside a receipt job it cuts first and leaves flushing to
     * the caller. The package copy with items and quantities prints only while pedidos is empty,
     * which is always the case when called on its own. Inside a receipt it is skipped once order
     * numbers were printed, and the pickup part then lists those numbers.
     */
    public void imprimeComprovanteRetirada(Venda venda, boolean isImprimindoCupom) {
        this.venda = venda;
        if (!isImprimindoCupom) {
            daldanorImpressao.iniciaImpressora();
            pedidos = new HashSet<Long>();
        }
        else {
            daldanorImpressao.ativaCorte();
        }

        daldanorImpressao.avancaLinha();
        StringBuilder vAux;
        int qtdePreenchimento = 15;
        if (pedidos.isEmpty()) {
            daldanorImpressao.imprimeTexto("Via do Pacote.", Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);

            daldanorImpressao.imprimeTexto(DateUtils.dateToStr(venda.getDataHora()) + " - Loja: " + venda.getPdv().getLoja().getCodigo(), Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.CENTRO);

            daldanorImpressao.imprimeTexto("Operador(a): " + venda.getOperador().getCodigo() + " - " + venda.getOperador().getNome(), Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
            imprimeVendedores();

            daldanorImpressao.avancaLinha();
            vAux = new StringBuilder();
            // With no orders, the sale COO is the P.V number. Otherwise each order number not yet
            // in pedidos is added to the set and joined with commas.
            if (venda.getPedidos().isEmpty()) {
                vAux.append(venda.getCoo());
            }
            else {
                for (VendaPedido pedido : venda.getPedidos()) {
                    if (pedidos.add(pedido.getPedidoComanda())) {
                        if (vAux.length() > 0) {
                            vAux.append(",");
                        }
                        vAux.append(pedido.getPedidoComanda());
                    }
                }
            }
            vAux.insert(0, "P.V: ");
            daldanorImpressao.imprimeTexto(vAux.toString(), Fonte.FONTE2, Estilo.NEGRITO, Tamanho.DOBRA_TAMANHO, Alinhamento.ESQUERDA);
            imprimeSeparador();
            daldanorImpressao.avancaLinha();
            // Product code and quantity use fixed 15-column fields, with the code typed at the
            // till in place of the description, which follows on its own line.
            vAux = new StringBuilder(StringUtil.concatenaEspacoString("Produto", 15, true));
            vAux.append(" ").append(StringUtil.concatenaEspacoString("Quantidade", 15, false));
            daldanorImpressao.imprimeTexto(vAux.toString(), Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);

            for (VendaItem vendaItem : venda.getItens()) {
                if (!vendaItem.isCancelado()) {
                    vAux = new StringBuilder(StringUtil.concatenaEspacoString(vendaItem.getCodigoInformado(), 15, true));
                    vAux.append(" ").append(StringUtil.concatenaEspacoString(String.valueOf(vendaItem.getQtde()), 15, false));
                    daldanorImpressao.imprimeTexto(vAux.toString(), Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
                    if (vendaItem.getMercadoria() != null) {
                        daldanorImpressao.imprimeTexto(vendaItem.getMercadoria().getDescricaoReduzida(), Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
                    }
                }
            }
            if (!daldanorImpressao.isImpressao80mm()) { // Equivale a impressoras bobina pequena
                daldanorImpressao.avancaLinha();
                daldanorImpressao.avancaLinha();
                daldanorImpressao.avancaLinha();
            }
            daldanorImpressao.ativaCorte();
        }

        imprimeCabecalho(venda.getPdv().getLoja());
        daldanorImpressao.imprimeTexto("RETIRADA", Fonte.FONTE2, Estilo.NEGRITO, Tamanho.DOBRA_ALTURA, Alinhamento.CENTRO);
        daldanorImpressao.avancaLinha();
        daldanorImpressao.imprimeTexto("AUTORIZAÇÃO PARA RETIRADA DE MERCADORIAS", Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.CENTRO);
        imprimeSeparador();
        daldanorImpressao.avancaLinha();
        vAux = new StringBuilder();
        // The pickup line lists the numbers in pedidos in HashSet iteration order, followed by the
        // amount paid.
        if (venda.getPedidos().isEmpty()) {
            vAux.append(venda.getCoo());
        }
        else {
            for (Long pedido : pedidos) {
                if (vAux.length() > 0) {
                    vAux.append(",");
                }
                vAux.append(pedido);
            }
        }
        vAux.insert(0, "P.V: ");
        vAux.append(" " + MathUtil.formataValorMonetario(Double.valueOf(venda.getValorPago())));
        daldanorImpressao.imprimeTexto(vAux.toString(), Fonte.FONTE2, Estilo.NEGRITO, Tamanho.DOBRA_TAMANHO, Alinhamento.ESQUERDA);
        daldanorImpressao.avancaLinha();
        imprimeSeparador();
        imprimeVendedores();
        daldanorImpressao.avancaLinha();

        if (!isImprimindoCupom) {
            daldanorImpressao.ativaCorte();
            daldanorImpressao.imprimir();
        }
        else {
            daldanorImpressao.ativaCorte();
        }
    }

    /**
     * Short receipt: the header, the access key digits, a QR code and a message from work cookies,
     * then the additional-information block. It sets cupomVerde so that block adds the NF number
     * and net value. No body is printed, so the cancel and discount flags stay false,
     * finalizadoraTroco stays null, and no change voucher or linked cancel/discount slip is
     * produced.
     */
    public void imprimeCupomVerde(Venda venda) {
        this.venda = venda;
        cupomVerde = true;
        this.finalizadoraTroco = null;
        validaInicioImpressao();
        inicializaContexto();
        imprimeCabecalho(venda.getPdv().getLoja());
        // The key comes from the SAT/NFC-e record that matches the sale's current situation.
        VendaSATNFCe vendaSATNFCe = venda.getVendaSATNFCe(venda.getSituacao());
        String chave = vendaSATNFCe.getChaveSomenteNumeros();
        daldanorImpressao.imprimeTexto(chave, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.CENTRO);
        // An exception while printing the QR code is logged, and printing continues with the
        // message and the rest of the receipt.
        try {
            String qrCodeCupomVerde = pdvDaldanor.getWorkCookieValorString(TipoWorkCookie.CUPOM_VERDE_QR_CODE);
            if (qrCodeCupomVerde != null) {
                daldanorImpressao.imprimeQRCode(qrCodeCupomVerde, Alinhamento.CENTRO, TamanhoQRCode.TAMANHO2);
            }
        }
        catch (Exception e) {
            DaldanorLogger.error("Erro na geração do QrCode", e);
        }
        String msg = pdvDaldanor.getWorkCookieValorString(TipoWorkCookie.CUPOM_VERDE_MSG_CUPOM);
        if (msg != null) {
            daldanorImpressao.imprimeTexto(msg, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.CENTRO);
        }

        imprimeInformacoesAdicionais();

        daldanorImpressao.avancaLinha();
        daldanorImpressao.imprimir();
        impressoraIniciada = false;
    }

    /**
     * Renders the coupon's text template through ImpressaoCustomizada with the sale, its PDV and
     * the CRM customer at the Font 1 width, then prints, cuts and flushes as a job of its own.
     */
    public void imprimeCupomPromocional(CupomPromocional cupom, Venda venda, CrmConsultaClienteResposta cliente) {
        this.venda = venda;
        validaInicioImpressao();
        inicializaContexto();
        ImpressaoCustomizada impressaoCustom = new ImpressaoCustomizada(cupom.getTextoCupom(), dispositivoImpressao.getDaldanorImpressao().getCaracterFonte1());
        String conteudo = impressaoCustom.processa(cupom, venda, venda.getPdv(), cliente);
        daldanorImpressao.imprimeTexto(conteudo, Fonte.FONTE1, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
        daldanorImpressao.avancaLinha();
        daldanorImpressao.ativaCorte();
        daldanorImpressao.imprimir();
        impressoraIniciada = false;
    }

    /**
     * Every separator in the receipt body uses Font 2 at normal style and size.
     */
    private void imprimeSeparador() {
        daldanorImpressao.imprimeLinhaSeparador(Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL);
    }

    /**
     * Estimates the page-mode height to reserve for the QR code from the content length. The index
     * of the ideal size among small, medium and large picks a slope and a minimum, and the height
     * is ceil(slope × length + minimum), never below getAlturaMinimaInfoQRCode. With 300
     * characters the size is medium: 0.8 × 300 + 310 = 550 with the base values, or 240 + 280 =
     * 520 on ELGINI9. BEMATECHMP4200HS returns its own calculation before the index is used.
     */
    protected int getAlturaCalculadaAreaQrCode(String valor) {
        QrCodeSize qrcodeSize = getTamanhoIdealQrCode(valor.length());

        QrCodeSize[] sizes = {qrCodeModoPaginaSmall(), qrCodeModoPaginaMedium(), qrCodeModoPaginaLarge()};

        int tamanho = 0;
        for (int i = 0; i < sizes.length; i++) {
            if (Objects.equals(qrcodeSize.getTamanhoArea(), sizes[i].getTamanhoArea())) {
                tamanho = i;
                break;
            }
        }
        double[] proporcao = {2.0, .8, .55};

        // Base para fixar o tamanho mínimo
        double[] valorMinimo = {270, 310, 240};

        switch (dispositivoImpressao.getPdvDispositivoImpressao()) {
            case BEMATECHMP4200HS:
                return getAlturaCalculadaAreaQrCodeBematech4200HS(valor);
            case BEMATECHMP4200:
                valorMinimo = new double[]{210, 220, 150};
                break;
            case ELGINI9:
                valorMinimo = new double[]{230, 280, 210};
                break;
            case EPSONTMP80:
                valorMinimo = new double[]{0, 0, 0};
                break;
            default:
                // Demais impressoras usam o valor mínimo base
        }
        int alturaCalculada = (int) Math.ceil(proporcao[tamanho] * valor.length() + valorMinimo[tamanho]);
        int alturaMinima = getAlturaMinimaInfoQRCode();
        return Math.max(alturaCalculada, alturaMinima);
    }

    /**
     * Height for the MP4200HS: 500, plus 100 scaled by length over the band limit, plus 10. With
     * 200 characters the band is 300 and the weight is 0.667, so 500 + 66.7 + 10 truncates to 576.
     * Content past the last band has a null area and uses weight 1, giving 610.
     */
    protected int getAlturaCalculadaAreaQrCodeBematech4200HS(String valor) {
        int alturaMinima = getAlturaMinimaQRCodeBematech4200HS();
        int alturaExtraVariavel = 100;
        double peso = 0;
        int length = valor.length();
        QrCodeSize qrcodeSize = getTamanhoIdealQrCode(length);

        if (qrcodeSize.getTamanhoArea() != null && qrcodeSize.getTamanhoArea() <= 599.0) {
            // The int length divided by the unboxed Double gives a fractional weight, not an
            // integer quotient.
            peso = length / qrcodeSize.getTamanhoArea();
        }
        else {
            peso = 1;
        }
        return (int) (alturaMinima + (alturaExtraVariavel * peso) + 10);
    }

    /**
     * Esse método retorna o valor mínimo da área da página para a variável
     * número de giros da impressão possa ser calculado. (Depender do dispositivo de impressão)
     */
    protected int getAlturaMinimaQRCodeBematech4200HS() {
        // Base floor for the MP4200HS height. getAlturaCalculadaAreaQrCodeBematech4200HS adds the
        // length-dependent part to it.
        return 500;
    }

    /**
     * Esse método retorna o valor mínimo da área da página para a variável
     * número de giros da impressão possa ser calculado. (Depender do dispositivo de impressão)
     */
    protected int getAlturaMinimaInfoQRCode() {
        // The base value 0 leaves the calculated height unchanged. An override raises the floor
        // applied by getAlturaCalculadaAreaQrCode.
        return 0;
    }

    /**
     * Obter o tamanho ideal do QrCode dependendo do tamanho do conteúdo a ser impresso.
     */
    protected TamanhoQRCode getTamanhoQrCodeModoPagina(int length) {
        // Printer QR size for page mode, taken from the size chosen by getTamanhoIdealQrCode for
        // this length.
        return getTamanhoIdealQrCode(length).getTamanhoQrcode();
    }

    /**
     * Esse método calcula o tamanho da área que o QRCode será impresso.
     */
    protected QrCodeSize getTamanhoIdealQrCode(int length) {

        // Picks the first size whose limit holds the length: up to 150 characters small
        // (TAMANHO4), up to 400 medium (TAMANHO2), and large (TAMANHO1) otherwise. The MP4200HS
        // uses its own bands.
        if (dispositivoImpressao.getPdvDispositivoImpressao() == PdvDispositivoImpressao.BEMATECHMP4200HS) {
            return getTamanhoIdealQrCodeBematech4200HS(length);
        }

        QrCodeSize[] sizes = {qrCodeModoPaginaSmall(), qrCodeModoPaginaMedium()};

        for (QrCodeSize size : sizes) {
            if (length <= size.getTamanhoArea()) {
                return size;
            }
        }
        return qrCodeModoPaginaLarge();
    }

    /**
     * Recupera os tamanhos da area no formato de matrix.
     */
    protected QrCodeSize getTamanhoIdealQrCodeBematech4200HS(int length) {

        // Bands of 150, 300 and 599 characters map, in order, to the sizes from
        // getTamanhosQRCodeBematech4200HS, so 200 characters gives the second one, TAMANHO3.
        // Longer content gets TAMANHO1 with a null area, which the height calculation treats as
        // weight 1.
        TamanhoQRCode[] tamanhos = getTamanhosQRCodeBematech4200HS();
        Double[] alturas = {150.0, 300.0, 599.0};

        for (int i = 0; i < alturas.length; i++) {
            Double altura = alturas[i];
            TamanhoQRCode tamanho = tamanhos[i];

            if (length <= altura) {
                // The anonymous class captures this iteration's size and limit, which are
                // effectively final within the loop body.
                return new QrCodeSize() {
                    @Override
                    public TamanhoQRCode getTamanhoQrcode() {
                        return tamanho;
                    }

                    @Override
                    public Double getTamanhoArea() {
                        return altura;
                    }
                };
            }
        }
        return new QrCodeSize() {
            @Override
            public TamanhoQRCode getTamanhoQrcode() {
                return TamanhoQRCode.TAMANHO1;
            }

            @Override
            public Double getTamanhoArea() {
                return null;
            }
        };
    }

    /**
     * Obtem os tamanhos da matriz em MP4200HS dependo do tamanho do conteúdo do QrCode.
     */
    protected TamanhoQRCode[] getTamanhosQRCodeBematech4200HS() {
        // Order must match the 150/300/599 bands in getTamanhoIdealQrCodeBematech4200HS, and an
        // override needs at least three entries.
        return new TamanhoQRCode[]{TamanhoQRCode.TAMANHO5, TamanhoQRCode.TAMANHO3, TamanhoQRCode.TAMANHO2};
    }

    /**
     * Esse método retorna os tamanhos do QRCode dependendo do tamanho do conteúdo
     */
    protected QrCodeSize qrCodeModoPaginaSmall() {
        // The limits 150, 400 and 1000 also select the slope and minimum in
        // getAlturaCalculadaAreaQrCode, which matches sizes by their area value.
        return new QrCodeSize() {
            @Override
            public TamanhoQRCode getTamanhoQrcode() {
                return TamanhoQRCode.TAMANHO4;
            }

            @Override
            public Double getTamanhoArea() {
                return 150.0;
            }
        };
    }

    /**
     * Esse método retorna os tamanhos do QRCode dependendo do tamanho do conteúdo
     */
    protected QrCodeSize qrCodeModoPaginaMedium() {
        // Medium band: content of 151 to 400 characters, slope 0.8 in the height calculation.
        return new QrCodeSize() {
            @Override
            public TamanhoQRCode getTamanhoQrcode() {
                return TamanhoQRCode.TAMANHO2;
            }

            @Override
            public Double getTamanhoArea() {
                return 400.0;
            }
        };
    }

    /**
     * Esse método retorna os tamanhos do QRCode dependendo do tamanho do conteúdo
     */
    protected QrCodeSize qrCodeModoPaginaLarge() {
        // Large band for content above 400 characters. Its limit of 1000 is used only for matching
        // in the height calculation.
        return new QrCodeSize() {
            @Override
            public TamanhoQRCode getTamanhoQrcode() {
                return TamanhoQRCode.TAMANHO1;
            }

            @Override
            public Double getTamanhoArea() {
                return 1000.0;
            }
        };
    }

    /**
     * Remove as informações desnecessárias da chave , para que o scanner consiga ler o QrCode.
     */
    protected String replaceChaveCFe(String chaveCFe) {
        // Removes every occurrence of CFe, NFe and Canc, so CFe123 becomes 123.
        return chaveCFe.replace("CFe", "").replace("NFe", "").replace("Canc", "");
    }

    /**
     * Pairs a printer QR size with the longest content length it is chosen for. A null length
     * marks content beyond every MP4200HS band.
     */
    protected interface QrCodeSize {
        TamanhoQRCode getTamanhoQrcode();

        Double getTamanhoArea();
    }

}
