/*
 * Decides which promotional coupon campaigns a sale earns and how many copies of each to print.
 * buscaImpresssao loads the campaigns and keeps those in their date range and open to the sale's
 * store. It then applies each campaign's customer identification rule and scores the sale by the
 * campaign's scoring type. The copy count is written into the campaign object itself with
 * setQuantidadeImpressao, so callers read it from the returned campaigns. The identification
 * checks look at the sale's document, the customer's document and documents attached to payment
 * lines.
 */
package daldanor.service;

import daldanor.common.persistance.Dao;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.daos.CupomPromocionalDao;
import daldanor.entidades.CupomPromocional;
import daldanor.entidades.CupomPromocionalLoja;
import daldanor.entidades.CupomPromocionalMerc;
import daldanor.entidades.FinalizadoraDocTipo;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.FinalizadoraValorDoc;
import daldanor.entidades.TipoIdentificacaoCliente;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;

import java.util.ArrayList;
import java.util.List;

public class CupomPromocionalService {

    private static CupomPromocionalService instance;
    /**
     * Replaced on every buscaImpresssao call and otherwise unused.
     */
    private List<CupomPromocional> cupomPromocionalAtivos;
    private final CupomPromocionalDao cupomPromocionalDao = Dao.getDao(CupomPromocionalDao.class);

    public static CupomPromocionalService getInstance() {
        if (instance == null) {
            instance = new CupomPromocionalService();
        }
        return instance;
    }

    private List<CupomPromocional> buscaCampanhaAtiva (Venda venda) {
        // Every campaign from the DAO is checked here. Dates and store are filtered in memory.
        List<CupomPromocional> cupons = cupomPromocionalDao.getCuponsPromocionais();
        List<CupomPromocional> cuponsValidos = new ArrayList<>();
        for (CupomPromocional cupom : cupons){
            if (DateUtils.isPeriodEffective(cupom.getDataInicial(), cupom.getDataFinal())) {
                if (validaLojaCampanha(venda, cupom)) {
                    cuponsValidos.add(cupom);
                }
            }
        }
        return cuponsValidos;
    }

    private boolean validaLojaCampanha(Venda venda, CupomPromocional cupom) {
        // A campaign with no store list applies to every store.
        if (Utils.nullOrEmpty(cupom.getCupomPromocionalLojas())) {
            return true;
        }
        int idLoja = venda.getPdv().getLoja().getId();
        for (CupomPromocionalLoja cl : cupom.getCupomPromocionalLojas()) {
            if (cl.getLojaId() == idLoja) {
                return true;
            }
        }
        return false;
    }

    /**
     * Campaigns whose scoring type is neither VALOR_GRUPO nor VALOR_VENDA are never printed.
     */
    public List<CupomPromocional> buscaImpresssao(Venda venda) {
        List<CupomPromocional> cuponsParaImprimir = new ArrayList<>();
        cupomPromocionalAtivos = buscaCampanhaAtiva(venda);
        if (Utils.nullOrEmpty(cupomPromocionalAtivos)) {
            return cuponsParaImprimir;
        }

        for (CupomPromocional cupom : cupomPromocionalAtivos) {

            // Campaigns whose identification rule the sale fails are skipped before any value is
            // computed.
            if (!validaIdentificacao(venda, cupom)) {
                continue;
            }

            switch (cupom.getTipoPontuacao()) {
                case VALOR_GRUPO:
                    if (validaVendaValorGrupo(venda, cupom)) {
                        cuponsParaImprimir.add(cupom);
                    }
                    break;
                case VALOR_VENDA:
                    if (validaVendaValorVenda(venda, cupom)) {
                        cuponsParaImprimir.add(cupom);
                    }
                    break;
                default:
                    break;
            }
        }
        return cuponsParaImprimir;
    }

    private boolean validaIdentificacao(Venda venda, CupomPromocional cupom) {
        TipoIdentificacaoCliente identificacao = cupom.getTipoIdentificacaoCliente();
        // IDENTIFICADO needs the sale's own document, and IDENTIFICADO_CRM needs the CRM
        // customer's document.
        if (identificacao == TipoIdentificacaoCliente.IDENTIFICADO) {
            return !StringUtil.nullOrEmpty(venda.getCpfCnpj());
        }else if (identificacao == TipoIdentificacaoCliente.IDENTIFICADO_CRM) {
            return !StringUtil.nullOrEmpty(venda.getCpfCnpjCliente());
        }else if (identificacao == TipoIdentificacaoCliente.OUTROS_IDENTIFICADOS) {
            // OUTROS_IDENTIFICADOS passes on the first CPF, CNPJ or CPF_CNPJ document with a value
            // on any payment line.
            for (FinalizadoraValor fd : venda.getFinalizadoras()) {
                for (FinalizadoraValorDoc fvd : fd.getDocumentos()) {
                    boolean docTipoCpfCnpj = Utils.in(fvd.getDocTipo(), FinalizadoraDocTipo.CPF,
                            FinalizadoraDocTipo.CNPJ, FinalizadoraDocTipo.CPF_CNPJ);
                    if (docTipoCpfCnpj && !StringUtil.nullOrEmpty(fvd.getValor())) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            // SEM_IDENTIFICACAO and any other rule, including null, accept every sale.
            return true;
        }
    }

    /**
     * Scores only the items whose merchandise is in the campaign list. A campaign with no list
     * never qualifies.
     */
    private boolean validaVendaValorGrupo(Venda venda, CupomPromocional cupom) {
        double contadorMercadoia = 0;
        double somaValorMercadorias = 0;
        List<CupomPromocionalMerc> mercadoriasCampanha = cupom.getCupomPromocionalMerc();
        if (Utils.nullOrEmpty(mercadoriasCampanha)) {
            return false;
        }

        for (VendaItem vd : venda.getItens()) {
            for (CupomPromocionalMerc merc : mercadoriasCampanha) {
                // A merchandise id listed twice in the campaign counts its items twice, in both
                // quantity and value.
                if (vd.getMercadoria().getId().intValue() == merc.getMercadoriaId()) {
                    contadorMercadoia += vd.getQtde();
                    somaValorMercadorias += vd.getValorLiquidoTotal();
                }
            }
        }

        // The multiplier applies only to campaigns that need no identification, when the sale
        // still carries a customer document.
        if (contemClienteIdentificado(venda) && cupom.getTipoIdentificacaoCliente() == TipoIdentificacaoCliente.SEM_IDENTIFICACAO) {
            somaValorMercadorias = somaValorMercadorias * cupom.getMultiplicadorIdentificado();
        }

        // The extra 0.001 keeps a sum that should be exact from losing a copy to floating-point
        // error. With divisor 50, a sum stored as 99.9999999 becomes 100.0009999 and gives 2, not
        // 1.
        int qtdeImpressoes = (int) MathUtil.trunc((somaValorMercadorias + 0.001)/
                cupom.getDivisorValor());
        // All three limits must hold: the minimum value, at least one copy, and the minimum total
        // quantity of campaign items.
        if (somaValorMercadorias >= cupom.getValorMinimoVenda() && qtdeImpressoes > 0 &&
                contadorMercadoia >= cupom.getQuantidadeMinimaMerc()) {

            // Capped at the campaign maximum. A sum of 260 with divisor 50 gives 5, and with a
            // maximum of 3 the count set is 3.
            cupom.setQuantidadeImpressao((qtdeImpressoes > cupom.getQuantidadeMaximaCupons())
                    ? cupom.getQuantidadeMaximaCupons(): qtdeImpressoes);
            return true;
        }
        return false;
    }

    private boolean validaVendaValorVenda(Venda venda, CupomPromocional cupom){
        // Uses the whole sale's net value, not only campaign items.
        double valorVenda = venda.getValorLiquido();
        if (contemClienteIdentificado(venda) && cupom.getTipoIdentificacaoCliente() == TipoIdentificacaoCliente.SEM_IDENTIFICACAO) {
            valorVenda = valorVenda * cupom.getMultiplicadorIdentificado();
        }
        // The same rounding guard and truncation as in the group scoring. For example, a value of
        // 120 with divisor 50 gives 2 copies.
        int qtdeImpressoes = (int)MathUtil.trunc((valorVenda + 0.001) / cupom.getDivisorValor());
        // The minimum here compares the number of item lines, not the sum of quantities as in the
        // group scoring.
        if (qtdeImpressoes > 0 && valorVenda >= cupom.getValorMinimoVenda() &&
                venda.getItens().size() >= cupom.getQuantidadeMinimaMerc()) {
            cupom.setQuantidadeImpressao(Math.min(qtdeImpressoes, cupom. getQuantidadeMaximaCupons()));
            return true;
        }
        return false;
    }

    /**
     * The result is true when the sale or its CRM customer has a document, or a payment line
     * carries a CPF or CNPJ document with a value.
     */
    private boolean contemClienteIdentificado(Venda venda) {
        boolean contemDocumentoCpfCnpj = false;
        for (FinalizadoraValor fd : venda.getFinalizadoras()) {
            for (FinalizadoraValorDoc fvd : fd.getDocumentos()) {
                boolean docTipoCpfCnpj = Utils.in(fvd.getDocTipo(), FinalizadoraDocTipo.CPF,
                        FinalizadoraDocTipo.CNPJ, FinalizadoraDocTipo.CPF_CNPJ);
                if (docTipoCpfCnpj && !StringUtil.nullOrEmpty(fvd.getValor())) {
                    contemDocumentoCpfCnpj = true;
                    break;
                }
            }
            if (contemDocumentoCpfCnpj){
                break;
            }
        }

        if (!StringUtil.nullOrEmpty(venda.getCpfCnpj()) || !StringUtil.nullOrEmpty(venda.getCpfCnpjCliente()) ||
                contemDocumentoCpfCnpj){
            return true;
        }
        return false;
    }
}
