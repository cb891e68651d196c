/*
 * Connects the point-of-sale CRM contract to a MercaFacil service: each supported operation turns
 * a CrmVenda, client code or CrmMercadoria list into a MercaFacil request, sends it through the
 * connection chosen in the constructor, and maps the reply back to Crm types or an error string.
 * The configured service version is read in the constructor to pick the service class. It is read
 * again when decoding price queries, when filling payment details and when choosing how a sale is
 * reversed. When DaldanorIntegradorCRM.isGeraLog() is on, most calls log their request and reply
 * as JSON. Client registration, client update, cashback, daily summary and gas voucher operations
 * return null or do nothing.
 */
package daldanor.integracao.crm.mercafacil;

import daldanor.DaldanorIntegradorCRM;
import daldanor.common.exceptions.UserException;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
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
import daldanor.integracao.crm.configs.ConfigCrmCampoCadastroAtualiza;
import daldanor.integracao.crm.configs.ConfigServicoCrm;
import daldanor.integracao.crm.configs.ConfigServicoCrmMercaFacil;
import daldanor.integracao.crm.mercafacil.MercaFacilCadastroProdutoRequest.UnidadeMedida;
import daldanor.integracao.crm.mercafacil.MercaFacilVendaRequest.DescontoConcedido;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.stream.Collectors;

public class DaldanorIntegracaoCRMMercaFacil extends DaldanorIntegracaoCRM {
    
    /**
     * Set once in the constructor and shared by every CRM call; version 1 holds a
     * MercaFacilService and other versions hold a MercaFacilServiceV2.
     */
    private MercaFacilConexao mercaFacil;

    public DaldanorIntegracaoCRMMercaFacil(ConfigServicoCrm config) {
        super(config);
        
        // The cast requires the config to be a ConfigServicoCrmMercaFacil; any other
        // ConfigServicoCrm subclass throws ClassCastException here.
        ConfigServicoCrmMercaFacil cfg = (ConfigServicoCrmMercaFacil) config;

        // Host name and user are checked before any service object is built, so missing
        // configuration surfaces as a UserException with a readable message.
        if(StringUtil.nullOrEmpty(cfg.getHostName(), cfg.getUsuario()))
            throw new UserException("Não foi configurado o endereço do CRM");
        try {
           
            // Only the value 1 selects the first service class; every other version number,
            // including 0, falls through to the V2 implementation.
            if (cfg.getVersaoMercafacil()==1)
                mercaFacil = new MercaFacilService(cfg.getHostName(), cfg.getUsuario(), null);
            else
                mercaFacil = new MercaFacilServiceV2(cfg.getHostName(), cfg.getUsuario(), null);
           
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building the service is rethrown as a UserException with the
            // original message appended, so callers handle a single exception type.
            throw new UserException("Problema a efetuar conexão com o CRM\n" + e.getMessage());
        }
        
    }

    @Override
    public CrmConsultaClienteResposta consultaCliente(String codigoDigitado) {
        
        MercaFacilConsultaClienteRequest request = new MercaFacilConsultaClienteRequest();
        request.setCpfCnpj(codigoDigitado);

        if (DaldanorIntegradorCRM.isGeraLog()) geraLog("envio consulta cpf(" + codigoDigitado + ") - :" + DaldanorGson.getGson().toJson(request));

        MercaFacilConsultaClienteResponse respCrm = (MercaFacilConsultaClienteResponse) mercaFacil.consultaCliente(request);

        if (DaldanorIntegradorCRM.isGeraLog()) {
            String respostaDecode = DaldanorGson.getGson().toJson(respCrm);
            geraLog("resposta consulta cpf(" + codigoDigitado + ") - :" + respostaDecode);
        }

        CrmConsultaClienteResposta resp = new CrmConsultaClienteResposta();
        // The typed code is echoed back in both outcomes, so the caller always gets the CPF/CNPJ
        // it asked about.
        resp.setCpfCnpj(codigoDigitado);
         
        if (StringUtil.nullOrEmpty(respCrm.getErro())
                && respCrm.isPertenceClube()) {
           
            resp.setNome(respCrm.getCliente().getNome());
            resp.setDataNascimento(respCrm.getCliente().getDataAniversario());
            // The transaction id is returned to the caller; consultaVenda and decodeCrmVenda later
            // read the transaction id from the CrmVenda they are given.
            resp.setTransacaoId(respCrm.getTransacaoId());
            resp.setCadastrado(CrmTipoCadastro.CADASTRADO);
        }
        else {
          
            resp.setCadastrado(CrmTipoCadastro.NAO_CADASTRADO);
            // When the client exists but is not in the club, the error text may be empty, so
            // callers cannot rely on mensagemErro to explain NAO_CADASTRADO.
            resp.setMensagemErro(respCrm.getErro());
        }
        
        return resp;
    }    

    /**
     * Returns null without contacting the CRM; the same applies to atualizaCliente below.
     */
    @Override
    public CrmConsultaClienteResposta cadastraCliente(CrmCliente cliente) {
        return null;
    }

    @Override
    public String atualizaCliente(List<ConfigCrmCampoCadastroAtualiza> campo, CrmConsultaCliente cliente) {
        return null;
    }

    @Override
    public CrmVenda consultaVenda(CrmVenda venda) {
        MercaFacilVendaConsultaRequest req = new MercaFacilVendaConsultaRequest();
        // Prefixes the sale number with the current time in milliseconds, giving "<millis>:<coo>",
        // so each query for the same sale sends a different coo.
        req.setCoo(new Date().getTime() + ":" + venda.getCoo());
        req.setCpfCnpj(venda.getCpfCnpj());
        req.setTransacaoId(venda.getTransacaoId());
        
        for (CrmVendaItem item : venda.getItens()) {
            // Itens is an inner class of the request, so each item must be created through
            // req.new.
            MercaFacilVendaConsultaRequest.Itens mercaItem = req.new Itens();
            mercaItem.setCodigo(item.getCodigo());
            mercaItem.setEan(item.getEan());
            mercaItem.setQtde(item.getQtde());
            mercaItem.setValorLiquido(item.getValorLiquido());
            req.getItens().add(mercaItem);
        }
        
        MercaFacilVendaConsultaResponse respCrm = doConsultaVenda(venda.getCoo(), req);
       
        // When the sale has no transaction id yet, it takes whatever id the request holds after
        // the call.
        if (StringUtil.nullOrEmpty(venda.getTransacaoId()))
            venda.setTransacaoId(req.getTransacaoId());

        if(StringUtil.nullOrEmpty(respCrm.getErro()))
            return decodeVendaConsultaResponse(respCrm, venda);
        else {
            CrmVenda resp = new CrmVenda();
            resp.setErro(respCrm.getErro());
            return resp;
        }
    }
    
    /**
     * The sale number is used only to label the log lines; the request is passed to the service
     * unchanged.
     */
    private MercaFacilVendaConsultaResponse doConsultaVenda(int nroVenda, MercaFacilVendaConsultaRequest request) {

        if (DaldanorIntegradorCRM.isGeraLog()) geraLog("envio consulta venda(" + nroVenda + ") - " + DaldanorGson.getGson().toJson(request));

        MercaFacilVendaConsultaResponse resposta = mercaFacil.consultaPrecosCliente(request);

        if (DaldanorIntegradorCRM.isGeraLog()) {
            String respostaDecode = DaldanorGson.getGson().toJson(resposta);
            geraLog("retorno consulta venda(" + nroVenda + ") - " + respostaDecode);
        }

        return resposta;
    }

    private MercaFacilResponse doCancelaVenda(MercaFacilVendaRequest request) {

        MercaFacilVendaResponse resposta = mercaFacil.cancelaTransacaoVenda(request);
        
        return resposta;
    }    
    
    /**
     * Builds the answer with an empty CPF/CNPJ and copies the subtotal discount when present.
     * Per-item discounts are then decoded from the "produtos" list for version 1 or from the
     * "itens" list for other versions.
     */
    private CrmVenda decodeVendaConsultaResponse(MercaFacilVendaConsultaResponse response, CrmVenda venda) {

        CrmVenda resposta = new CrmVenda();
        resposta.setCpfCnpj("");

        if (response.getDescontoSubTotal() != null) {
            MercaFacilVendaConsultaResponse.DescontoSubtotal descontoSubTotal = response.getDescontoSubTotal();
            resposta.setDescontoSubTotal(descontoSubTotal.getValor());
            resposta.setCodigoPomocaoSubTotal(descontoSubTotal.getCodigoDesconto());
        }

        ConfigServicoCrmMercaFacil cfg = (ConfigServicoCrmMercaFacil) getConfig();
        if (cfg.getVersaoMercafacil()==1)
            decodeConsultaProdutos(response, venda, resposta);
        else
            decodeConsultaCupom(response, venda, resposta);
        
        return resposta;
    }

    /**
     * Spreads each returned item's quantity over sale lines with the same code and EAN, in sale
     * order, and uses each sale line at most once. Example: a reply item with qtde 3 and
     * valorDesconto 3.00 gives a unit discount of 1.00. Against two lines of qtde 2, the first
     * gets qtde 2 and discount 2.00, leaving a balance of 1. The second gets qtde 1 and discount
     * 1.00, and the balance reaches 0.
     */
    private void decodeConsultaCupom(MercaFacilVendaConsultaResponse response, CrmVenda venda, CrmVenda resposta) {
        // The answer object is new, so this copies the sale's own transaction id when the answer
        // has none.
        if (StringUtil.nullOrEmpty(resposta.getTransacaoId()))
            resposta.setTransacaoId(venda.getTransacaoId());
        
        if (response.getItens() != null) {
            // A working copy, so lines can be consumed without changing the caller's item list.
            List<CrmVendaItem> itensRestantes = new ArrayList<>(venda.getItens());
            for (MercaFacilVendaConsultaResponse.Itens item : response.getItens()) {
                double saldoQtde = item.getQtde();
                // The unit discount is rounded before being multiplied, so totals can drift from
                // valorDesconto. Example: 1.00 over qtde 3 gives 0.33 a unit, and three units
                // yield 0.99.
                double descontoUnitario = MathUtil.round2(item.getValorDesconto() / item.getQtde());
                // Iterates over a snapshot because matched lines are removed from itensRestantes
                // inside the loop; removing from the list being iterated would throw
                // ConcurrentModificationException.
                for (CrmVendaItem cvi : List.copyOf(itensRestantes)) {
                    // Sale lines need a non-null code and EAN, since equals is called on them.
                    if (cvi.getCodigo().equals(item.getCodigoMercadoria())
                            && cvi.getEan().equals(item.getEan())) {
                        // Takes the smaller of the line quantity and the quantity still to be
                        // distributed.
                        double qtdeDesc = cvi.getQtde() >= saldoQtde ? saldoQtde : cvi.getQtde();
                        double valorDesc = MathUtil.round2(qtdeDesc * descontoUnitario);
                        CrmVendaItem itemResp = new CrmVendaItem();
                        itemResp.setIndex(cvi.getIndex());
                        itemResp.setCodigo(item.getCodigoMercadoria());
                        itemResp.setEan(item.getEan());
                        itemResp.setQtde(qtdeDesc);
                        itemResp.setCodigoPromocao(item.getCodigoPomocao());
                        itemResp.setValorDesconto(valorDesc);
                        resposta.getItens().add(itemResp);
                        saldoQtde -= qtdeDesc;
                        // The line is consumed even when only part of its quantity was covered, so
                        // later reply items cannot match it again.
                        itensRestantes.remove(cvi);
                        // Stops once the reply quantity is used up; if matching lines run out
                        // first, the remaining quantity gets no discount line.
                        if (saldoQtde <= 0)
                            break;
                    }
                }
            }
        }
    }

    /**
     * Version 1 decoding keeps, for each sale line, the promotion with the largest total discount,
     * computed as (valorBruto - valorLiquido) * line qtde. Example: for a line of qtde 2, a
     * product at 10.00/9.00 gives 2.00 and one at 10.00/8.50 gives 3.00, so the second promotion
     * replaces the first.
     */
    private void decodeConsultaProdutos(MercaFacilVendaConsultaResponse response, CrmVenda venda, CrmVenda resposta) {
        
        if (response.getProdutos() != null) {

            // por item da venda (codigo|ean|index), mantém a promoção de maior desconto
            Map<String, CrmVendaItem> listaAdicionar = new HashMap<>();

            for (MercaFacilVendaConsultaResponse.Produto item : response.getProdutos()) {
                for (CrmVendaItem cvi : venda.getItens()) {
                    if (cvi.getCodigo().equals(item.getSku())
                            && cvi.getEan().equals(item.getEan())) {
                                               
                        // The key includes the line index, so two sale lines with the same code
                        // and EAN are tracked separately.
                        CrmVendaItem itemResp = listaAdicionar.get(cvi.getCodigo() + "|" + cvi.getEan() + "|" + cvi.getIndex());
                        
                        if (itemResp == null) {
                            itemResp = new CrmVendaItem();
                            itemResp.setIndex(cvi.getIndex());
                            itemResp.setCodigo(item.getSku());
                            itemResp.setEan(item.getEan());
                            itemResp.setQtde(cvi.getQtde());
                            itemResp.setCodigoPromocao(item.getCodigo());
                            itemResp.setValorDesconto(MathUtil.round2((item.getValorBruto()-item.getValorLiquido()) * cvi.getQtde()));
                            listaAdicionar.put(cvi.getCodigo() + "|" + cvi.getEan() + "|" + cvi.getIndex(), itemResp);
                        }
                        else {
                            // Compares the unrounded new discount with the stored rounded one;
                            // with a strict greater-than, the first promotion wins a tie.
                            if (((item.getValorBruto()-item.getValorLiquido()) * cvi.getQtde()) > itemResp.getValorDesconto()) {                                
                                itemResp.setIndex(cvi.getIndex());
                                itemResp.setQtde(cvi.getQtde());
                                itemResp.setCodigoPromocao(item.getCodigo());
                                itemResp.setValorDesconto(MathUtil.round2((item.getValorBruto()-item.getValorLiquido()) * cvi.getQtde()));
                            }                            
                        }                                               
                    }
                }
            }
            
            // HashMap iteration order is unspecified, so the returned items need not follow the
            // sale's order; consumers should use each item's index.
            for (Entry<String, CrmVendaItem> item : listaAdicionar.entrySet()) {
                resposta.getItens().add(item.getValue());
            }
        }
    }
    
    @Override
    public String enviaVenda(CrmVenda venda) {
        
        MercaFacilVendaRequest request = decodeCrmVenda(venda);
        
        MercaFacilResponse response = doEnviaVenda(request);
        
        return response.getErro();
    }
    
    /**
     * Used both to send a finished sale and, for versions other than 1, to reverse one, so changes
     * here affect both paths.
     */
    private MercaFacilVendaRequest decodeCrmVenda (CrmVenda venda) {
        
        MercaFacilVendaRequest mercaFacilVendaRequest = new MercaFacilVendaRequest();
        
        mercaFacilVendaRequest.setOrigem("pdv");
        mercaFacilVendaRequest.setCodigoPdv(String.valueOf(venda.getCodigoPdv()));
        mercaFacilVendaRequest.setTransacaoId(venda.getTransacaoId());
        // A sale without a CPF/CNPJ is sent as "0"; the version 1 reversal uses eleven zeros
        // instead.
        mercaFacilVendaRequest.setCpfCnpj(StringUtil.nullOrEmpty(venda.getCpfCnpj()) ? "0" : venda.getCpfCnpj());
        mercaFacilVendaRequest.setCodigoOperador(String.valueOf(venda.getCodigoOperador()));
        mercaFacilVendaRequest.setValorBruto(venda.getValorBruto());
        mercaFacilVendaRequest.setValorLiquido(venda.getValorLiquido());

        // Slashes in the formatted date become dashes; the same string is also built into the coo
        // below.
        String data = DateUtils.dateToStr(venda.getDataHora(), DateUtils.FormatsDate.DATE_ENGLISH).replace("/", "-");
        mercaFacilVendaRequest.setData(data);
        mercaFacilVendaRequest.setHora(DateUtils.dateToStr(venda.getDataHora(), DateUtils.FormatsDate.TIME));
        // Builds the coo from the store CNPJ digits, date, PDV and sale number. Example: CNPJ
        // "12.345/6-7", PDV 3 and sale 150 give "1234567:<data>:3:150". getCnpjLoja must not be
        // null.
        String coo = venda.getCnpjLoja().replace("/", "").replace(".", "").replace("-", "");
        coo = coo + ":" + data + ":" + venda.getCodigoPdv() + ":" + venda.getCoo();
        mercaFacilVendaRequest.setCoo(coo);
                                
        // The discount block is always attached and carries the sale's CPF/CNPJ, even when no
        // promotion applies.
        MercaFacilVendaRequest.DescontoConcedido descontoConcedido = mercaFacilVendaRequest.new DescontoConcedido();
        mercaFacilVendaRequest.setDescontoAplicado(descontoConcedido);
        descontoConcedido.setCpfCnpj(mercaFacilVendaRequest.getCpfCnpj());
        
        MercaFacilVendaRequest.DescontoConcedido.DescontoSubTotal descontoSubTotal = descontoConcedido.new DescontoSubTotal();
        descontoConcedido.setDescontoSubTotal(descontoSubTotal);
        
        // The subtotal promotion is filled only for a positive discount; otherwise the
        // DescontoSubTotal is sent unfilled.
        if (venda.getDescontoSubTotal() > 0) {
            descontoSubTotal.setCodigoPromocaoString(venda.getCodigoPomocaoSubTotal());
            descontoSubTotal.setValor(venda.getDescontoSubTotal());
        }
        
        for (CrmVendaItem itemVenda : venda.getItens()) {
            
            MercaFacilVendaRequest.Produto produto = mercaFacilVendaRequest.new Produto();
            produto.setDescricao(itemVenda.getDescricaoMercadoria());
            produto.setEan(itemVenda.getEan());        
            produto.setSku(itemVenda.getCodigo());
            produto.setValorBruto(itemVenda.getValorBruto());
            produto.setValorLiquido(itemVenda.getValorLiquido());
            produto.setValorUnitario(itemVenda.getValorUnitario());       
            produto.setQtde(itemVenda.getQtde());

            // Lines with a promotion code are merged per code, with their quantities summed.
            // Example: two lines with promotion "P1" and qtde 2 and 1 give one entry with qtde 3.
            // Every line is still listed as a product.
            if (itemVenda.getCodigoPromocao() != null) {
                
                boolean inserir = true;
                
                // Looks for an entry already holding this promotion code and adds the quantity to
                // it; the code of each stored entry must be non-null.
                for (MercaFacilVendaRequest.DescontoConcedido.Itens itemDesc : descontoConcedido.getItens()) {
                    if (itemDesc.getCodigoPromocao().equals(itemVenda.getCodigoPromocao())) {
                        itemDesc.setQtde(itemDesc.getQtde() + itemVenda.getQtde());
                        inserir = false;
                        break;
                    }                    
                }
                
                if (inserir) {
                    MercaFacilVendaRequest.DescontoConcedido.Itens item = descontoConcedido.new Itens();
                    item.setCodigoPromocao(itemVenda.getCodigoPromocao());
                    item.setQtde(itemVenda.getQtde());
                    descontoConcedido.getItens().add(item);
                }
            }
                    
            mercaFacilVendaRequest.getItens().add(produto);
        }
        
        for (CrmVendaFinaliz finaliz : venda.getFinalizadoras()) {
            
            MercaFacilVendaRequest.MeioPagtos meioPagto = mercaFacilVendaRequest.new MeioPagtos();
        
            // Only cash, credit card and debit card have their own payment type; every other
            // tender is sent as OUTROS.
            switch (finaliz.getTipo()) {
                case DINHEIRO:
                    meioPagto.setTipo(MercaFacilVendaRequest.TipoMeioPagto.DINHEIRO);
                    break;
                case CARTAO_CREDITO:
                    meioPagto.setTipo(MercaFacilVendaRequest.TipoMeioPagto.CREDITO);
                    break;
                case CARTAO_DEBITO:
                    meioPagto.setTipo(MercaFacilVendaRequest.TipoMeioPagto.DEBITO);
                    break;
                default: {
                    meioPagto.setTipo(MercaFacilVendaRequest.TipoMeioPagto.OUTROS);                    
                }
            }

            meioPagto.setValor(finaliz.getValorLiquido());
            meioPagto.setParcela(finaliz.getTotalParcelas());

            // Card operator and brand details are sent only for versions other than 1.
            ConfigServicoCrmMercaFacil cfg = (ConfigServicoCrmMercaFacil) getConfig();
            if (cfg.getVersaoMercafacil()!=1) {
                meioPagto.setCodigoOperadora(finaliz.getCodigoOperadora());
                meioPagto.setOperadora(finaliz.getOperadora());
                meioPagto.setCodigoBandeira(finaliz.getCodigoBandeira());
                meioPagto.setBandeira(finaliz.getBandeira());
            }
            
            mercaFacilVendaRequest.getPagtos().add(meioPagto);
        }
        
        return mercaFacilVendaRequest;
    }
    
    private MercaFacilResponse doEnviaVenda(MercaFacilVendaRequest request) {

        // The log lines are labelled with the composite coo built in decodeCrmVenda.
        if (DaldanorIntegradorCRM.isGeraLog()) geraLog("envio envia venda(" + request.getCoo() + ") - :" + DaldanorGson.getGson().toJson(request));

        MercaFacilResponse resposta = mercaFacil.enviaVenda(request);

        if (DaldanorIntegradorCRM.isGeraLog()) {
            String respostaDecode = DaldanorGson.getGson().toJson(resposta);
            geraLog("resposta envia venda(" + request.getCoo() + ") - :" + respostaDecode);
        }

        return resposta;
    }
    
    @Override
    public String estornaVenda(CrmVenda venda) {
        ConfigServicoCrmMercaFacil config = (ConfigServicoCrmMercaFacil) getConfig();
        if (config.getVersaoMercafacil()==1) {
            MercaFacilEstornaVendaRequest request = new MercaFacilEstornaVendaRequest();
            // Unlike decodeCrmVenda, the version 1 reversal sends the bare sale number, not the
            // composite coo.
            request.setCoo(String.valueOf(venda.getCoo()));
            request.setCpfCnpj(StringUtil.nullOrEmpty(venda.getCpfCnpj()) ? "00000000000" : venda.getCpfCnpj());
            request.getDescontoAplicado().setCpfCnpj(request.getCpfCnpj());
            for(CrmVendaItem itemVenda:venda.getItens()) {
                if (itemVenda.getCodigoPromocao()!=null) {
                    boolean inserir = true;
                    // Merges promotion quantities by code, just as decodeCrmVenda does for sending
                    // a sale.
                    for(DescontoConcedido.Itens itemDesc:request.getDescontoAplicado().getItens())
                        if (itemDesc.getCodigoPromocao().equals(itemVenda.getCodigoPromocao())) {
                            itemDesc.setQtde(itemDesc.getQtde()+itemVenda.getQtde());
                            inserir = false;
                            break;
                        }                    
                    if (inserir) {
                        DescontoConcedido.Itens item = request.getDescontoAplicado().new Itens();
                        item.setCodigoPromocao(itemVenda.getCodigoPromocao());
                        item.setQtde(itemVenda.getQtde());
                        request.getDescontoAplicado().getItens().add(item);
                    }
                }
            }
            if (DaldanorIntegradorCRM.isGeraLog()) geraLog("envio estorna venda(" + venda.getCoo() + ") - " + DaldanorGson.getGson().toJson(request));
            // Only the request is logged on this path; the reply's error text is returned
            // directly.
            MercaFacilVendaResponse response = mercaFacil.estornaVenda(request);
            return response.getErro();
        }
        else {
        
            MercaFacilVendaRequest request = decodeCrmVenda(venda);

            MercaFacilResponse response = null;
            // A sale cancelled while still open goes to cancelaTransacaoVenda; any other sale goes
            // to estornaVenda.
            if (venda.isCanceladoAberto()) {
                response = doCancelaVenda(request);
            }
            else {
                response = doEstornaVenda(request);
            }

            return response.getErro();        
        }
    }
    
    @Override
    public String enviaResumoDiario(String jsonResumo) {
        return null;
    }

    @Override
    public String enviaCadastroMercadorias(List<CrmMercadoria> mercadorias) {

        MercaFacilCadastroProdutoRequest request = decodeCadastroMercadorias(mercadorias);

        if (DaldanorIntegradorCRM.isGeraLog()) geraLog("envio cadastro produtos - " + DaldanorGson.getGson().toJson(request));

        MercaFacilCadastroProdutoResponse response = mercaFacil.cadastroProduto(request);

        if (DaldanorIntegradorCRM.isGeraLog()) {
            String respostaDecode = DaldanorGson.getGson().toJson(response);
            geraLog("retorno cadastro produtos - " + respostaDecode);
        }

        List<String> erros = response.getErros();

        if (erros != null && erros.size() > 0)
            return erros.stream().map(Object::toString).collect(Collectors.joining("|"));

        return null;
    }
    
    /**
     * Maps each CrmMercadoria to a product. The integration code becomes the CRM code and the
     * merchandise code becomes the EAN.
     */
    private MercaFacilCadastroProdutoRequest decodeCadastroMercadorias(List<CrmMercadoria> mercadorias) {
        
        MercaFacilCadastroProdutoRequest request = new MercaFacilCadastroProdutoRequest();
        
        for (CrmMercadoria item : mercadorias){

            MercaFacilCadastroProdutoRequest.Produto produto = request.new Produto();
            
            String codigo = item.getCodigoIntegracao();
            produto.setCodigo(codigo);
            produto.setEan(item.getCodigo());
            produto.setDescricao(item.getDescricao());

            // The unit abbreviation is matched without regard to case, and any unknown
            // abbreviation becomes UN; a null abbreviation throws NullPointerException.
            switch (item.getSiglaUnidade().toUpperCase()) {
                case "LT": produto.setUnidade(UnidadeMedida.LT); break;
                case "KG": produto.setUnidade(UnidadeMedida.KG); break;
                case "CX": produto.setUnidade(UnidadeMedida.CX); break;
                case "PC": produto.setUnidade(UnidadeMedida.PC); break;
                default: produto.setUnidade(UnidadeMedida.UN); break;
            }
                        
            produto.setAtivo(item.isAtivo());        
            // Cost is always sent as 0, and the department, group and family fields are sent as
            // empty strings.
            produto.setCusto(0);
            produto.setPreco(item.getPreco());
            produto.setDepartamento("");
            produto.setDepartamento("");
            produto.setGrupo("");
            produto.setFamilia("");
            request.getProdutos().add(produto);
        }
        
        return request;
    }

    /**
     * Wraps the version 2 estorno call; no logging happens on this path.
     */
    private MercaFacilResponse doEstornaVenda(MercaFacilVendaRequest request) {

        MercaFacilVendaResponse response = mercaFacil.estornaVenda(request);

        return response;
    }    

    @Override
    public CrmCashback resgateCashback(CrmVenda venda) {
            return null;
    }

    @Override
    public String confirmaCrm(CrmConsultaCliente cliente) {
        return null;
    }

    @Override
    public void estornaCashback(String cpfCnpj, String complemento) {
   
    }

    @Override
    public String enviaValeGas(CrmValeGas valeGas) {
            return null;
    }
}
