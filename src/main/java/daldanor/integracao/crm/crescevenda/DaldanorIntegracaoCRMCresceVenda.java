/*
 * Connects the point-of-sale CRM operations to the Cresce Venda service: each operation turns a
 * CrmVenda or a typed CPF into a request object, logs the JSON of the request and the response
 * through geraLog, calls the CresceVendaService built in the constructor, and maps the reply back.
 * consultaVenda and enviaVenda work as a pair: consultaVenda writes each discounted item's
 * codigoPromocao as "codigo+ean=qty=discount" and the sale context as "descSubTotal=value", and
 * enviaVenda later reads those strings to rebuild the discount list sent with the closed sale.
 * Sending, cancelling and offer lookup each build the same cupom key from store, PDV, COO and
 * timestamp, so a cancel names the cupom that was sent.
 */
package daldanor.integracao.crm.crescevenda;

import daldanor.DaldanorIntegradorCRM;
import daldanor.common.exceptions.UserException;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.TiposUtl;
import daldanor.common.utils.Utils;
import daldanor.common.utils.Utl;
import daldanor.integracao.crm.DaldanorIntegracaoCRM;
import daldanor.integracao.crm.CrmCashback;
import daldanor.integracao.crm.CrmCliente;
import daldanor.integracao.crm.CrmConsultaCliente;
import daldanor.integracao.crm.CrmConsultaClienteResposta;
import daldanor.integracao.crm.CrmMercadoria;
import daldanor.integracao.crm.CrmTipoCadastro;
import daldanor.integracao.crm.CrmValeGas;
import daldanor.integracao.crm.CrmVenda;
import daldanor.integracao.crm.CrmVendaFinaliz;
import daldanor.integracao.crm.CrmVendaItem;
import daldanor.integracao.crm.CrmVendaItemCompValor;
import daldanor.integracao.crm.CrmVendaItemTipoCompValorMapper;
import daldanor.integracao.crm.configs.ConfigCrmCampoCadastroAtualiza;
import daldanor.integracao.crm.configs.ConfigServicoCrm;
import daldanor.integracao.crm.configs.ConfigServicoCrmCresceVenda;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class DaldanorIntegracaoCRMCresceVenda extends DaldanorIntegracaoCRM {

    /**
     * Created once in the constructor from host, user and password in the config; every remote
     * call goes through it.
     */
    private CresceVendaService cresceService;
    /**
     * Same object passed to the superclass, cast to the Cresce Venda type so its specific flags
     * and password can be read.
     */
    private ConfigServicoCrmCresceVenda config;
    /**
     * Times are written in UTC, as the 'Z' says. Three 'y' letters still print the full year. One instance is shared by every call on this
     * object.
     */
    private SimpleDateFormat formatoData = new SimpleDateFormat("yyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    
    public DaldanorIntegracaoCRMCresceVenda(ConfigServicoCrm config) {
        super(config);
        // Done in the constructor, before enviaVenda first formats a date; without it the local
        // zone's time would be printed beside the literal Z.
        formatoData.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The cast throws ClassCastException when a config of another CRM type is passed.
        this.config = (ConfigServicoCrmCresceVenda) config;
        // An empty host fails fast with a user-facing message, before any connection attempt.
        if (StringUtil.nullOrEmpty(this.config.getHostName())) {
            throw new UserException("Não foi configurado o endereço do CRM Cresce Venda");
        }
        
        try {
            cresceService = new CresceVendaService(this.config.getHostName(), this.config.getUsuario(), this.config.getSenha());
        } catch (Exception e) {
            e.printStackTrace();
            throw new UserException("Problema a efetuar conexão com o CRM\n" + e.getMessage());
        }
    }
    
    @Override
    public CrmConsultaClienteResposta consultaCliente(String codigoDigitado) {
        CresceVendaClienteConsultaResquest request = new CresceVendaClienteConsultaResquest();
        // The typed code is sent as the CPF unchanged; unlike the sale methods, no CPF/CNPJ
        // validation happens here.
        request.setCpf(codigoDigitado);
        geraLog("envio consulta cpf(" + codigoDigitado + ") - :" + DaldanorGson.getGson().toJson(request));
        CresceVendaClienteConsultaResponse resposta = cresceService.consultaCliente(request);
        String respostaDecode = DaldanorGson.getGson().toJson(resposta);
        geraLog("resposta consulta cpf(" + codigoDigitado + ") - :" + respostaDecode);
        CrmConsultaClienteResposta retorno = new CrmConsultaClienteResposta();
        retorno.setCpfCnpj(codigoDigitado);
        CresceVendaClienteConsultaResponse.ConsultaRet cadastroRetorno = resposta.getResponse();
        // Only a present response body with codigoRetorno 200 counts as registered; any other
        // code, or a missing body, yields NAO_CADASTRADO with no name and no price table.
        if ((cadastroRetorno != null) && (cadastroRetorno.getCodigoRetorno() == 200)) {
            // A 200 without user data still counts as registered, just with a null name.
            retorno.setNome(cadastroRetorno.getUser() != null ? cadastroRetorno.getUser().getName() : null);
            retorno.setTabelaPrecoCodigo(this.config.getTabelaPrecoId());
            retorno.setCadastrado(CrmTipoCadastro.CADASTRADO);
        }
        else {
            retorno.setCadastrado(CrmTipoCadastro.NAO_CADASTRADO);
        }
        // The error text is copied in both branches, so a registered customer can still carry a
        // message.
        retorno.setMensagemErro(resposta.getErro());
        return retorno;
    }

    @Override
    public CrmConsultaClienteResposta cadastraCliente(CrmCliente cliente) {
        return null;
    }

    @Override
    public String atualizaCliente(List<ConfigCrmCampoCadastroAtualiza> campo, CrmConsultaCliente cliente) {
        return null;
    }
    
    @Override
    public String enviaVenda(CrmVenda venda) {        
        
        // With the sale/cancel service switched off, the sale's error is cleared and null (no
        // error) is returned without contacting the CRM.
        if (!config.isUtilizaServicoVendaEstorno()) {
            venda.setErro(null);
            return null;
        }
                
        // A sale cancelled while still open is never reported.
        if (venda.isCanceladoAberto()) {
            return null;
        }
        
        // Cupom key: store padded to 4 digits, PDV to 3, COO to 6, then the date and time without
        // separators; e.g. store 12, PDV 3, COO 4567 gives "0012003004567" followed by the date
        // and time text. A number wider than its pad keeps all its digits, so the key grows
        // longer.
        String nroVenda = String.format("%04d", venda.getCodigoLoja()) +
                          String.format("%03d", venda.getCodigoPdv()) +
                          String.format("%06d", venda.getCoo()) +
                          DateUtils.dateToStr(venda.getDataHora(), DateUtils.FormatsDate.DATE_NO_MASK) +
                          DateUtils.dateToStr(venda.getDataHora(), DateUtils.FormatsDate.HOUR_MINUTE_SECOND_NO_MASK);
        
        CresceVendaVendaEnviarRequest vendaEnviar = new CresceVendaVendaEnviarRequest();
        
        String cpfCnpj = venda.getCpfCnpj();
        // A present but invalid CPF/CNPJ becomes null, so the sale is still sent, only without
        // customer identification.
        if (!StringUtil.nullOrEmpty(cpfCnpj)) {
            if (!TiposUtl.validaCpfCnpj(cpfCnpj)) {
                cpfCnpj = null;
            }
        }
        vendaEnviar.setCpf(cpfCnpj);        
        vendaEnviar.getIdentificaco().setCodigoPdv(String.valueOf(venda.getCodigoPdv()));
        vendaEnviar.getIdentificaco().setCodigoOperador(String.valueOf(venda.getCodigoOperador()));
        vendaEnviar.getCupom().setCupom(nroVenda);
        vendaEnviar.getCupom().setValorLiquido(venda.getValorLiquido());
        vendaEnviar.getCupom().setDataHora(formatoData.format(venda.getDataHora()));       
        
        List<CrmVendaFinaliz> finalizadoras = venda.getFinalizadoras();
        // Payment methods are attached only when the sale has finalizers; otherwise the cupom
        // carries none.
        if (!Utils.nullOrEmpty(finalizadoras)) {
            List<CresceVendaVendaEnviarRequest.MeioPagamento> meiosPagamento = new ArrayList<>();
            for (CrmVendaFinaliz item : finalizadoras) {
                
                CresceVendaVendaEnviarRequest.MeioPagamento meioPagamento = vendaEnviar.new MeioPagamento();
                // The BIN is normalised for every finalizer, so cash and other payments without a
                // BIN are sent as "000000".
                meioPagamento.setBinCartao(retornaBin(item.getBin()));
                // Both cheque kinds map to CHEQUE; any finalizer type not listed here falls
                // through to OUTROS.
                switch (item.getTipo()) {
                    case DINHEIRO:
                        meioPagamento.setFinalizadoraTipo(CresceVendaVendaEnviarRequest.TipoPagamento.DINHEIRO.getCodigo());
                        break;
                    case CARTAO_DEBITO:
                        meioPagamento.setFinalizadoraTipo(CresceVendaVendaEnviarRequest.TipoPagamento.DEBITO.getCodigo());
                        break;
                    case CARTAO_CREDITO:
                        meioPagamento.setFinalizadoraTipo(CresceVendaVendaEnviarRequest.TipoPagamento.CREDITO.getCodigo());
                        break;
                    case CHEQUE_PRE:
                    case CHEQUE_VISTA:
                        meioPagamento.setFinalizadoraTipo(CresceVendaVendaEnviarRequest.TipoPagamento.CHEQUE.getCodigo());
                        break;
                    case VALEA_REFEICAO:
                        meioPagamento.setFinalizadoraTipo(CresceVendaVendaEnviarRequest.TipoPagamento.REFEICAO.getCodigo());
                        break;
                    case PIX:
                        meioPagamento.setFinalizadoraTipo(CresceVendaVendaEnviarRequest.TipoPagamento.PIX.getCodigo());
                        break;
                    case CARTEIRA_DIGITAL:
                        meioPagamento.setFinalizadoraTipo(CresceVendaVendaEnviarRequest.TipoPagamento.CARTEIRA_DIGITAL.getCodigo());
                        break;
                    default:
                        meioPagamento.setFinalizadoraTipo(CresceVendaVendaEnviarRequest.TipoPagamento.OUTROS.getCodigo());
                }
                
                meioPagamento.setValor(item.getValorLiquido());
                meioPagamento.setParcelas(item.getTotalParcelas());
                
                meiosPagamento.add(meioPagamento);
            }
            
            vendaEnviar.getCupom().setMeiosPagamento(meiosPagamento);
        }
        
        for (CrmVendaItem item: venda.getItens()) {
            
            CresceVendaVendaEnviarRequest.ItemEnviar itemRequest = vendaEnviar.new ItemEnviar();                
            // Category and subcategory are fixed at "1" for every item.
            itemRequest.setCategoria("1");
            itemRequest.setSubCategoria("1");
            itemRequest.setCodigo(item.getEan());
            itemRequest.setDescricao(item.getDescricaoMercadoria());
            itemRequest.setSiglaUnidade(item.getSiglaUnidadeMedida());
            itemRequest.setQtde(item.getQtde());
            // If several components are CRM item discounts, the last one's value wins, because
            // each match overwrites rather than adds.
            double descontoCrm = 0;
            for(CrmVendaItemCompValor compValor : item.getCompValor()) {
                if(compValor.getTipo() == CrmVendaItemTipoCompValorMapper.DESCONTOCRMITEM)
                    descontoCrm = compValor.getValor();
            }
            // The CRM discount is added back, so the unit price is the pre-discount price:
            // valorLiquido 18.00, CRM discount 2.00 and qty 2 give (18+2)/2 = 10.00, while
            // valorLiquido stays 18.00.
            itemRequest.setValorUnitario(MathUtil.round2((item.getValorLiquido() + descontoCrm) / item.getQtde()));
            itemRequest.setValorLiquido(item.getValorLiquido());
            vendaEnviar.getItens().add(itemRequest);
            
            boolean descontoSubTotal = false;
            boolean addDescontoItem = false;
            
            // codigoPromocao is the string consultaVenda wrote, "codigo+ean=qty=discount"; index 1
            // is the discounted quantity, so at least one '=' is required.
            String[] decode = new String[0];
            if (!StringUtil.nullOrEmpty(item.getCodigoPromocao())) {
                decode = item.getCodigoPromocao().split("\\=");
            }
            
            for (CresceVendaVendaEnviarRequest.DescontoItem descItem : vendaEnviar.getDescontos()) {
                // An existing entry is topped up only when the promotion key belongs to this item
                // and the entry's code is this EAN, so two sale lines of the same EAN merge into
                // one entry: qty 1 then qty 2 gives a single entry of 3.
                if ((decode.length > 0) && ((item.getCodigo() + item.getEan()).equals(decode[0])) && (descItem.getCodigo().equals(item.getEan()))) {
                    descItem.setQtde(descItem.getQtde() + Double.parseDouble(decode[1]));
                    addDescontoItem = true;
                }
            }
            
            // A new entry is created whenever no existing one was topped up; the key prefix is not
            // checked on this path.
            if ((!addDescontoItem) && (decode.length > 0)) {
                CresceVendaVendaEnviarRequest.DescontoItem descItem = vendaEnviar.new DescontoItem();
                descItem.setCodigo(item.getEan());
                descItem.setQtde(Double.parseDouble(decode[1]));
                vendaEnviar.getDescontos().add(descItem);
            }
            
            if (descontoSubTotal) {
                CresceVendaVendaEnviarRequest.DescontoItem descCresce = vendaEnviar.new DescontoItem();
                descCresce.setCodigo("0");
                descCresce.setQtde(1.0);
                vendaEnviar.getDescontos().add(descCresce);
            }
        }
        
        String[] decode = new String[0];        
        // The context holds ';'-separated key=value pairs; consultaVenda writes
        // "descSubTotal=<amount>" here.
        if (!StringUtil.nullOrEmpty(venda.getContext())) {
            decode = venda.getContext().split("\\;");

            CresceVendaVendaEnviarRequest.DescontoItem descSubTotal = null;
            
            // Any token equal to descSubTotal, key or value, produces a subtotal marker with code
            // "0" and quantity 1; repeated tokens still add only one marker, and the amount itself
            // is not sent.
            for(String item : decode) {
                for(String itemDesconte : item.split("\\=")) {
                    if(itemDesconte.equals("descSubTotal")) {
                        descSubTotal = vendaEnviar.new DescontoItem();
                        descSubTotal.setCodigo("0");
                        descSubTotal.setQtde(1.0);
                        break;
                    }
                }
            }
            
            if (descSubTotal != null) {
                vendaEnviar.getDescontos().add(descSubTotal);
            }
        }
        
        if (DaldanorIntegradorCRM.isGeraLog()) {
            geraLog("envio envia venda(" + nroVenda + ") - :" + DaldanorGson.getGson().toJson(vendaEnviar));
        }

        CresceVendaVendaResponse resposta = cresceService.enviaVenda(vendaEnviar);
        if (DaldanorIntegradorCRM.isGeraLog()) {
            geraLog("resposta envia venda(" + nroVenda + ") - :" + DaldanorGson.getGson().toJson(resposta));
        }

        // Messages are joined by newlines and code 20103 is skipped; null means nothing to report,
        // including when the body or its error list is missing.
        String erros = null;
        if ((resposta.getResposta() != null) && (resposta.getResposta().getErros() != null) && (resposta.getResposta().getErros().size() > 0)) {
            for (CresceVendaVendaResponse.Resposta.Erro item : resposta.getResposta().getErros()) {
                if (item.getCodigoErro() != 20103) {
                    if (erros == null)
                        erros = item.getMensagem();
                    else
                        erros += "\n" + item.getMensagem();
                }
            }
        }

        return erros;        
    }

    @Override
    public String estornaVenda(CrmVenda venda) {
        
        // Unlike enviaVenda, the sale's error field is left untouched when the service is off.
        if (!config.isUtilizaServicoVendaEstorno()) {
            return null;
        }
        
        if (venda.isCanceladoAberto()) {
            return null;
        }

        // Same key as in enviaVenda, so the cancellation refers to the cupom sent earlier.
        String nroVenda = String.format("%04d", venda.getCodigoLoja()) +
                          String.format("%03d", venda.getCodigoPdv()) +
                          String.format("%06d", venda.getCoo()) +
                          DateUtils.dateToStr(venda.getDataHora(), DateUtils.FormatsDate.DATE_NO_MASK) +
                          DateUtils.dateToStr(venda.getDataHora(), DateUtils.FormatsDate.HOUR_MINUTE_SECOND_NO_MASK);
        
        CresceVendaVendaCancelarRequest request = new CresceVendaVendaCancelarRequest();        
        // Only the cupom key is sent; items and payments are not.
        request.setCupom(nroVenda);

        if (DaldanorIntegradorCRM.isGeraLog()) {
            geraLog("envio estorno venda(" + nroVenda + ") - :" + DaldanorGson.getGson().toJson(request));
        }
        
        CresceVendaVendaResponse resposta = cresceService.estornaVenda(request);
        
        if (DaldanorIntegradorCRM.isGeraLog()) {
            String respostaDecode = DaldanorGson.getGson().toJson(resposta);
            geraLog("retorno estorno venda(" + nroVenda + ") - :" + respostaDecode);
        }
        
        // Same error filtering as enviaVenda: 20103 is ignored, and the other messages are joined
        // by newlines.
        String erros = null;
        if ((resposta.getResposta() != null) && (resposta.getResposta().getErros() != null) && (resposta.getResposta().getErros().size() > 0)) {
            for (CresceVendaVendaResponse.Resposta.Erro item : resposta.getResposta().getErros()) {
                if (item.getCodigoErro() != 20103) {
                    if (erros == null)
                        erros = item.getMensagem();
                    else
                        erros += "\n" + item.getMensagem();
                }
            }
        }
        
        return erros;
    }
    
    @Override
    public CrmVenda consultaVenda(CrmVenda venda) {
        
        String cpfCnpj = venda.getCpfCnpj();
        // The lookup runs only when offers are enabled and a valid CPF/CNPJ is present; otherwise
        // the sale comes back unchanged apart from a cleared error.
        boolean invalidoCpfCnpj = StringUtil.nullOrEmpty(cpfCnpj);
        if (!invalidoCpfCnpj) {
            invalidoCpfCnpj = !TiposUtl.validaCpfCnpj(cpfCnpj);
        }
        
        if ((!config.isUtilizaServicoConsultaOferta()) || (invalidoCpfCnpj)) {
            venda.setErro(null);
            return venda;
        }
        
        // In this method the key is used only in log lines.
        String nroVenda = String.format("%04d", venda.getCodigoLoja()) +
                          String.format("%03d", venda.getCodigoPdv()) +
                          String.format("%06d", venda.getCoo()) +
                          DateUtils.dateToStr(venda.getDataHora(), DateUtils.FormatsDate.DATE_NO_MASK) +
                          DateUtils.dateToStr(venda.getDataHora(), DateUtils.FormatsDate.HOUR_MINUTE_SECOND_NO_MASK);
        
        CresceVendaVendaConsultaRequest request = new CresceVendaVendaConsultaRequest();
        request.setCpf(cpfCnpj);
        
        for (CrmVendaItem item: venda.getItens()) {
            CresceVendaVendaItem cresceItem = new CresceVendaVendaItem();
            cresceItem.setCategoria("1");
            cresceItem.setSubCategoria("1");
            cresceItem.setCodigo(item.getEan());
            cresceItem.setDescricao(item.getDescricaoMercadoria());
            cresceItem.setQtde(item.getQtde());
            // Unit price is the rounded net value per unit, with no discount added back, unlike in
            // enviaVenda.
            cresceItem.setValorUnitario(MathUtil.round2(item.getValorLiquido() / item.getQtde()));
            request.getItens().add(cresceItem);
        }
        
        if (DaldanorIntegradorCRM.isGeraLog()) {
            geraLog("envio consulta venda(" + nroVenda + ") - " + DaldanorGson.getGson().toJson(request));
        }
        
        CresceVendaVendaConsultaResponse resposta = cresceService.consultaPrecosCliente(request);
        
        if (DaldanorIntegradorCRM.isGeraLog()) {
            String respostaDecode = DaldanorGson.getGson().toJson(resposta);
            geraLog("retorno consulta venda(" + nroVenda + ") - " + respostaDecode);
        }
        
        // Remaining discounted quantity per product code, so several sale lines with the same EAN
        // share the quantity the CRM granted.
        Map<String, Double> saldo = new HashMap<>();
        // getResposta() must return a body here; only a null discount block skips the
        // distribution.
        CresceVendaVendaConsultaResponse.Desconto desconto = resposta.getResposta().getDesconto();
        if (desconto != null) {
            
            double descTotalItem = 0;
            CrmVendaItem crmItem = null;
            for (CresceVendaVendaConsultaResponse.Produto produto : desconto.getProdutos()) {
                
                // controla o saldo disponível do produto
                saldo.put(produto.getCodigo(), produto.getQtde());
                // Reset for each product; crmItem becomes the matched line with the highest net
                // value (a later line wins ties) and absorbs rounding differences.
                descTotalItem = 0;
                crmItem = null;
                for(CrmVendaItem itemVenda : venda.getItens()) {
                    // The discount is applied only on an EAN match; a match on the internal code
                    // alone sets the flag but applies nothing.
                    boolean encontro = produto.getCodigo().equals(itemVenda.getEan());
                    if (!encontro) {
                        encontro = produto.getCodigo().equals(itemVenda.getCodigo());
                    }
                    else {
                        Double saldoDisponivel = saldo.get(itemVenda.getEan());
                        if (saldoDisponivel != null && saldoDisponivel > 0) {
                            double saldoParaUtilizar;
                            // Uses the smaller of the line quantity and the remaining balance.
                            if (itemVenda.getQtde() > saldoDisponivel) {
                                saldoParaUtilizar = saldoDisponivel;
                            }
                            else {
                                saldoParaUtilizar = itemVenda.getQtde();
                            }

                            if (crmItem == null || !(crmItem.getValorLiquido() > itemVenda.getValorLiquido())) {
                                crmItem = itemVenda;
                            }
                            // Per-unit discount times the quantity used, rounded to 3 places:
                            // product qty 3 with discount 6.00 and two lines of qty 2 give 4.000,
                            // then, with 1 left, 2.000.
                            double valorDescItemCRM = MathUtil.round3(saldoParaUtilizar * (produto.getDescontoTotal() / produto.getQtde()));
                            itemVenda.setValorDesconto(valorDescItemCRM);
                            // Builds "codigo+ean=qty=discount", the string enviaVenda reads back.
                            itemVenda.setCodigoPromocao(itemVenda.getCodigo() + itemVenda.getEan() + '=' + saldoParaUtilizar + '=' + itemVenda.getValorDesconto());
                            descTotalItem += itemVenda.getValorDesconto();
                            // The sale's net value drops by each line's discount as it is applied.
                            venda.setValorLiquido(MathUtil.round2(venda.getValorLiquido() - itemVenda.getValorDesconto()));
                            saldo.put(itemVenda.getEan(), saldoDisponivel - saldoParaUtilizar);
                        }
                    }
                }
                
                // checagem se valor do descontoTotal que o crm informou deferente do valor que rateamos para os itens
                if (produto.getDescontoTotal() != descTotalItem) {
                    String[] dadosCompDescItem = new String[0];
                    // Rounding leftovers go to crmItem: a discount of 1.00 over three lines of qty
                    // 1 gives 0.333 each, total 0.999, excess -0.001, so crmItem's discount
                    // becomes 0.334, the third field of its codigoPromocao is rewritten, and the
                    // sale's net value moves by the same difference.
                    if (crmItem != null) {
                        descTotalItem = descTotalItem - produto.getDescontoTotal();
                        descTotalItem = crmItem.getValorDesconto() - descTotalItem;
                        
                        dadosCompDescItem = crmItem.getCodigoPromocao().split("\\=");
                        if (dadosCompDescItem.length > 2) {
                            dadosCompDescItem[2] = String.valueOf(MathUtil.round3(descTotalItem));
                        }
                        crmItem.setCodigoPromocao(String.join("=", dadosCompDescItem));
           
                        venda.setValorLiquido(MathUtil.round2(venda.getValorLiquido() + crmItem.getValorDesconto() - descTotalItem));
                        crmItem.setValorDesconto(descTotalItem);
                    }
                }
            }
            
            // The subtotal discount is capped so the sale keeps at least 0.01: net 10.00 with a
            // CRM subtotal discount of 12.00 gives 10 - 12 = -2, then 12 - 2 - 0.01 = 9.99; net 50
            // with 5 keeps 5. The sale's net value itself is not reduced here.
            if (desconto.getDescontoSubTotal() > 0) {
                double descontoSubTotal = venda.getValorLiquido() - desconto.getDescontoSubTotal();
                descontoSubTotal = descontoSubTotal < 0 ? desconto.getDescontoSubTotal() + descontoSubTotal - 0.01 : desconto.getDescontoSubTotal();
                // The sale stores the rounded amount, while the context gets the unrounded value;
                // enviaVenda only looks for the descSubTotal token in it.
                venda.setDescontoSubTotal(MathUtil.round2(descontoSubTotal));
                venda.setContext("descSubTotal=" + descontoSubTotal);
            }
        }
        
        return venda;
    }

    @Override
    public String enviaResumoDiario(String jsonResumo) {
        if (DaldanorIntegradorCRM.isGeraLog()) {
            geraLog("envio resumo diario - " + jsonResumo);
        }
        CresceVendaEnvioResumoDiarioRequest request = DaldanorGson.getGson().fromJson(jsonResumo, CresceVendaEnvioResumoDiarioRequest.class);
        CresceVendaEnvioResumoDiarioResponse resposta = cresceService.envioResumoDiario(request);
        String respostaDecode = DaldanorGson.getGson().toJson(resposta);
        if (DaldanorIntegradorCRM.isGeraLog()) {
            geraLog("retorno resumo diario - " + respostaDecode);
        }
        return respostaDecode;
    }

    /**
     * Typed wrapper that goes through enviaResumoDiario's JSON interface, serializing the request
     * and parsing the returned text.
     */
    public CresceVendaEnvioResumoDiarioResponse envioResumoDiario(CresceVendaEnvioResumoDiarioRequest request) {
        String decodeRequest = DaldanorGson.getGson().toJson(request);
        String resposta = enviaResumoDiario(decodeRequest);
        return DaldanorGson.getGson().fromJson(resposta, CresceVendaEnvioResumoDiarioResponse.class);
    }
    
    @Override
    public String enviaCadastroMercadorias(List<CrmMercadoria> mercadorias) {
        return null;
    }

    @Override
    public CrmCashback resgateCashback(CrmVenda venda) {
        return null;
    }

    @Override
    public void estornaCashback(String cpfCnpj, String idTransacao) { }

    @Override
    public String confirmaCrm(CrmConsultaCliente cliente) {
        return null;
    }
    
    @Override
    public String enviaValeGas(CrmValeGas valeGas) {
        return null;
    }
    
    /**
     * A null or empty BIN becomes "000000"; any other value goes through Utl.lpad with '0' and
     * width 6.
     */
    private String retornaBin(String bin) {
        if (StringUtil.nullOrEmpty(bin)) {
            return "000000";
        }
        return Utl.lpad(bin, '0', 6);
    }
    
}
