/*
 * Connects the PDV's CRM hooks to the AbertoService client for customer and campaign lookup,
 * benefit calculation on an open sale, sale confirmation, and cancellation or reversal. Each
 * operation builds a request from the store CNPJ in config and from the CrmVenda, calls the shared
 * abertoService, and copies the results back onto the CrmVenda (transaction id, error, discounts,
 * messages). The transaction id links the calls: consultaVenda stores the id returned by the
 * benefit calculation and first cancels any earlier one, enviaVenda confirms against it, and
 * estornaVenda cancels or reverses it. Request NSUs come from the current time in milliseconds.
 * Operations whose config flag is off return without calling the service.
 */
package daldanor.integracao.crm.aberto;

import daldanor.DaldanorIntegradorCRM;
import daldanor.common.exceptions.UserException;
import daldanor.common.serializer.DaldanorGson;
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
import daldanor.integracao.crm.configs.ConfigServicoCrmAberto;
import daldanor.integracao.crm.mercafacil.MercaFacilVendaConsultaRequest;

import com.google.gson.JsonObject;

import java.util.Date;
import java.util.List;

/**
 * CRM integration that maps PDV sales and customer lookups onto AbertoService requests. Each call
 * logs its request and response when DaldanorIntegradorCRM.isGeraLog() is on.
 */
public class DaldanorIntegracaoCRMAberto extends DaldanorIntegracaoCRM{
    /**
     * Holds the same config object as the superclass, cast to the Aberto subtype so that getSenha,
     * getCnpjLoja and the service flags can be read.
     */
    private ConfigServicoCrmAberto config;
    /**
     * Created once in the constructor and used by every request in this class.
     */
    private AbertoService abertoService;

    /**
     * A config that is not a ConfigServicoCrmAberto fails with ClassCastException at the cast
     * below, before any validation runs.
     */
    public DaldanorIntegracaoCRMAberto(ConfigServicoCrm config) {
        super(config);
        this.config=(ConfigServicoCrmAberto)config;
        
        // Host name and user are checked with StringUtil.nullOrEmpty before any connection is
        // attempted, so a missing address stops construction with a UserException.
        if (StringUtil.nullOrEmpty(config.getHostName(), config.getUsuario())) {
            throw new UserException("Não foi configurado o endereço do CRM");
        }
        // Any failure while building the client is printed and then rethrown as a UserException
        // that carries the original message, so callers see a single exception type.
        try {
            abertoService=new AbertoService(config.getHostName(),config.getUsuario(), this.config.getSenha());
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new UserException("Problema a efetuar conexão com o CRM\n" + ex.getMessage());
        }
    }
    
    
         
    /**
     * Runs the customer lookup first and then the campaign lookup, and merges both into one
     * response keyed by the typed document.
     */
    @Override
    public CrmConsultaClienteResposta consultaCliente(String codigoDigitado) {
        
        // With lookups turned off, an empty response with no error is returned and the service is
        // not called.
        if (!config.isUtilizaServicoConsulta()) {
            CrmConsultaClienteResposta resp=new CrmConsultaClienteResposta();
            resp.setMensagemErro(null);
            return resp;
        }
        ClienteResponse resposta= decodeConsultaCliente(codigoDigitado);
        CrmConsultaClienteResposta resp=new CrmConsultaClienteResposta();
        resp.setCpfCnpj(codigoDigitado);
        // The raw campaign JSON is passed to criaContexto under the key abertoCampanhas, and the
        // result is serialized into the response context so later calls can carry it.
        JsonObject campanhas=criaContexto("abertoCampanhas",decodeConsultaCampanha(codigoDigitado));       
        resp.setContext(DaldanorGson.getGson().toJson(campanhas));
        // A nonzero status stores the returned id as the transaction id; a status of zero stores
        // the returned message as the error instead.
        if (resposta.getStatusRetorno()!=0) {
            resp.setTransacaoId (resposta.getIdRetorno());
        }else {
            resp.setMensagemErro (resposta.getMsgRetorno());
        }
        // The response is marked CADASTRADO in both branches, whatever status the service
        // returned.
        resp.setCadastrado(CrmTipoCadastro.CADASTRADO);
        return resp;
    }
   
    /**
     * Builds the lookup request, calls the service, and returns its response cast to
     * ClienteResponse.
     */
    private ClienteResponse decodeConsultaCliente(String consulta) {
        ClienteRequest request=new ClienteRequest() ;
        // The NSU joins the store CNPJ and the current milliseconds with a colon, for example CNPJ
        // 123 at 5000 ms gives "123:5000".
        request.setNsuTransacao(config.getCnpjLoja() + ":" + String.valueOf(new Date().getTime()));
        request.setCnpjLoja(config.getCnpjLoja());
        if (!StringUtil.nullOrEmpty(consulta)) {
            // Long.parseLong throws NumberFormatException on non-digit input. A value of zero or
            // less leaves the CPF, promotion and segment unset, so the request carries only the
            // NSU and the store CNPJ.
            if (Long.parseLong(consulta)>0) {
                request.setCpfCnpj(consulta);
                request.setIdPromocao("d4b93faf-69e7-459c-99be-73692af2c162");
                request.setIdSegmento("2b104636-706e-4552-b1fc-354f13927ab2");  
            }
        }
        
        if (DaldanorIntegradorCRM.isGeraLog()) {
            geraLog("envio consulta cpf(" + consulta + ") - :" + DaldanorGson.getGson().toJson(request));
        }
        ClienteResponse resposta= (ClienteResponse)abertoService.consultaCliente(request);
        if (DaldanorIntegradorCRM.isGeraLog()) {
            geraLog("resposta consulta cpf(" + consulta + ") - :" + DaldanorGson.getGson().toJson(resposta));
        }        
        return resposta;
    }

    /**
     * The argument only labels the log lines; the request sends just the store CNPJ and the
     * CAMPANHA type.
     */
    private String decodeConsultaCampanha(String consulta) {
        CampanhaRequest campanhaRequest=new CampanhaRequest();
        campanhaRequest.setCnpjLoja(config.getCnpjLoja());
        campanhaRequest.setTipo(CampanhaRequest.Tipo.CAMPANHA);
        if (DaldanorIntegradorCRM.isGeraLog()) {
            geraLog("envio consulta campanha(" + consulta + ") - :" + DaldanorGson.getGson().toJson(campanhaRequest));
        }
        // The response is kept as a raw string and is not parsed here.
        String campanhaResponse= abertoService.consultaCampanha(campanhaRequest);
        if (DaldanorIntegradorCRM.isGeraLog()) {
            geraLog("resposta consulta cpf(" + consulta + ") - :" + campanhaResponse);
        }                
        return campanhaResponse;
    }


    
    @Override
    public CrmConsultaClienteResposta cadastraCliente(CrmCliente cliente) {
        return null;
    }

    @Override
    public String atualizaCliente(List<ConfigCrmCampoCadastroAtualiza> campo, CrmConsultaCliente cliente) {
        return null;
    }

    /**
     * Returns null when the service is off or the sale has no CPF/CNPJ; otherwise it returns the
     * error text left on the sale, which is null on success.
     */
    @Override
    public String enviaVenda(CrmVenda venda) {
        if (!config.isUtilizaServicoVendaEstorno()) {
            return null;
        }
        if (StringUtil.nullOrEmpty(venda.getCpfCnpj())) {
            return null;
        }
        // A sale with no transaction id, or with a payment that disregards CRM data, is passed to
        // estornaVenda instead of being confirmed. With no transaction id, estornaVenda returns
        // null without calling the service.
        if (StringUtil.nullOrEmpty(venda.getTransacaoId()) || venda.temFinalizadoraDesconsideraDadosCrm()) {
            return estornaVenda(venda);
        }
        ConfirmaResponse resposta= decodeVendaToCrmEnvio(venda);        
        // The id from the confirmation replaces the sale's transaction id even when the service
        // rejects the sale.
        venda.setTransacaoId(resposta.getIdRetorno());
        // Only status 422 is kept as an error; any other code clears a previous error.
        if (resposta.getCodigoResposta()==422) {
            venda.setErro(resposta.getErro());
        }else {
            venda.setErro(null);
        }
        return venda.getErro();
    }
    
    /**
     * Builds an approved-purchase confirmation from the sale's COO, its stored transaction id and
     * one payment entry per finalizadora, then sends it.
     */
    private ConfirmaResponse decodeVendaToCrmEnvio(CrmVenda venda) {
        
        ConfirmaRequest vendaEnviar = new ConfirmaRequest();
        String idRetorno=null;
        idRetorno = venda.getTransacaoId();
        // This NSU is only the current milliseconds, with no store CNPJ prefix as in the customer
        // lookup.
        vendaEnviar.setNsuTransacao(String.valueOf(new Date().getTime()));
        vendaEnviar.setCnpjLoja(config.getCnpjLoja());
        vendaEnviar.setChavaTransacao(String.valueOf(venda.getCoo()));
        vendaEnviar.setIdRetorno(idRetorno);
        vendaEnviar.setNroCupom(String.valueOf(venda.getCoo())); 
        vendaEnviar.setTipoCompra(ConfirmaTipo.COMPRAAPROVADA);
        for (CrmVendaFinaliz finaliz:venda.getFinalizadoras()) {
            ConfirmaRequest.MeioPagtoVendaConfirma pagto=vendaEnviar.new MeioPagtoVendaConfirma();
            // Credit and debit cards are also marked as chip entry. Both cheque types and any
            // unlisted type are sent as OUTRO.
            switch (finaliz.getTipo()) {
                case DINHEIRO:
                    pagto.setTipoMeioPagto(MeioPagtoTipo.DINHEIRO);                    
                    break;
                case CARTAO_CREDITO:
                    pagto.setTipoEntradaBin(TipoEntradaBin.CHIP);
                    pagto.setTipoMeioPagto(MeioPagtoTipo.CREDITO);
                    break;
                case CARTAO_DEBITO:
                    pagto.setTipoEntradaBin(TipoEntradaBin.CHIP);
                    pagto.setTipoMeioPagto(MeioPagtoTipo.DEBITO);
                    break;
                case CHEQUE_PRE:
                case CHEQUE_VISTA:
                    pagto.setTipoMeioPagto(MeioPagtoTipo.OUTRO);
                    break;
                case CARTEIRA_DIGITAL:
                    pagto.setTipoMeioPagto(MeioPagtoTipo.CARTEIRA);
                    break;
                default:
                    pagto.setTipoMeioPagto(MeioPagtoTipo.OUTRO);
                    break;                    
            }
            // Each payment carries its net value together with the card BIN and NSU from the
            // finalizadora.
            pagto.setValor(finaliz.getValorLiquido());
            pagto.setBin(finaliz.getBin());
            pagto.setNsu(finaliz.getNsu());
            vendaEnviar.getMeioPagtos().add(pagto);
        }
        if (DaldanorIntegradorCRM.isGeraLog()) {
            geraLog("envio envia venda(" + venda.getCoo() + ") - :" + DaldanorGson.getGson().toJson(vendaEnviar));
        }
        ConfirmaResponse resposta= (ConfirmaResponse)abertoService.enviaVenda(vendaEnviar);
        if (DaldanorIntegradorCRM.isGeraLog()) {
            geraLog("resposta envia venda(" + venda.getCoo() + ") - :" + DaldanorGson.getGson().toJson(resposta));
        }        
        return resposta;
    }

    /**
     * When reached from enviaVenda, the CPF/CNPJ is non-empty, so the branch below always takes
     * the cancellation path rather than the item-by-item reversal.
     */
    @Override
    public String estornaVenda(CrmVenda venda) {
        if (!config.isUtilizaServicoVendaEstorno()) {
            return null;
        }
        if (StringUtil.nullOrEmpty(venda.getTransacaoId())) {
            return null;
        }
        // The full reversal is used only when the sale is not flagged as cancelled in Aberto and
        // has no CPF/CNPJ; every other case sends a cancelled-purchase confirmation.
        if (!venda.isCanceladoAberto() && StringUtil.nullOrEmpty(venda.getCpfCnpj())) { //usa o estorno
            EstornaResponse resposta= decondeVendaToCrmEstorna(venda);
            // The reversal reports both 422 and 500 as errors, using the on-screen message rather
            // than the error field.
            if (resposta.getCodigoResposta()==422||resposta.getCodigoResposta()==500) {
                venda.setErro(resposta.getMsgTela());
            }else {
                venda.setErro(null);
            }            
        }else {
            //usa o envia venda em caso de cancelamento
            ConfirmaResponse resposta= decondeVendaToCrmEstornaAberto(venda);
            // The cancellation returns a new id, and it replaces the stored transaction id.
            venda.setTransacaoId(resposta.getIdRetorno());
            if (resposta.getCodigoResposta()==422) {
                venda.setErro(resposta.getErro());
            }else {
                venda.setErro(null);
            }            
        }
        return venda.getErro();
    }
    
    /**
     * Rebuilds the confirmation request for the stored transaction id with COMPRACANCELADA and no
     * payment entries.
     */
    private ConfirmaResponse decondeVendaToCrmEstornaAberto(CrmVenda venda) {
        ConfirmaRequest request=new ConfirmaRequest() ;
        request.setNsuTransacao(String.valueOf(new Date().getTime())); 
        request.setCnpjLoja(config.getCnpjLoja());
        request.setChavaTransacao(String.valueOf(venda.getCoo()));
        request.setIdRetorno(venda.getTransacaoId());
        request.setNroCupom(String.valueOf(venda.getCoo()));        
        request.setTipoCompra(ConfirmaTipo.COMPRACANCELADA);
        if (DaldanorIntegradorCRM.isGeraLog()) {
            geraLog("envio cancelamento consulta venda aberta (" + venda.getCoo() + ") - :" + DaldanorGson.getGson().toJson(request));
        }
        ConfirmaResponse resposta= (ConfirmaResponse) abertoService.enviaVenda(request);
        if (DaldanorIntegradorCRM.isGeraLog()) {
            geraLog("retorno cancelamento consulta venda aberta(" + venda.getCoo() + ") - :" + DaldanorGson.getGson().toJson(resposta));
        }        
        return resposta;
    }

    /**
     * Sends a total reversal of the stored transaction, listing each sale item by EAN with its
     * quantity and unit value.
     */
    private EstornaResponse decondeVendaToCrmEstorna(CrmVenda venda) {
        EstornaRequest request=new EstornaRequest() ;
        request.setNsuTransacao(String.valueOf(new Date().getTime())); 
        request.setCnpjLoja(config.getCnpjLoja());
        request.setChavaTransacao(String.valueOf(venda.getCoo()));
        request.setIdRetorno(venda.getTransacaoId());
        request.setEstornoTipo(EstornoTipo.ESTORNOTOTAL);
        for(CrmVendaItem item:venda.getItens()) {
            EstornaRequest.Produto itemRequest=request.new Produto();
            itemRequest.setTipoCodigo(TipoCodigoProduto.EAN);
            itemRequest.setCodigo(item.getEan());
            // The quantity is cast to int, which truncates fractions, so 1.5 becomes 1.
            itemRequest.setQtde((int)item.getQtde());
            // The unit value is derived from the item's net value, for example 10.00 over quantity
            // 3 gives 3.333..., which is then passed through MathUtil.round2.
            itemRequest.setValor(MathUtil.round2(item.getValorLiquido()/item.getQtde()));
            request.getProdutos().add(itemRequest);
        }
        if (DaldanorIntegradorCRM.isGeraLog()) {
            geraLog("envio estorno venda(" + venda.getCoo() + ") - :" + DaldanorGson.getGson().toJson(request));
        }
        EstornaResponse resposta= (EstornaResponse) abertoService.estornaVenda(request);
        if (DaldanorIntegradorCRM.isGeraLog()) {
            geraLog("retorno estorno venda(" + venda.getCoo() + ") - :" + DaldanorGson.getGson().toJson(resposta));
        }        
        return resposta;
    }
    
    /**
     * Cancels any earlier open benefit transaction, asks the service to calculate and apply
     * benefits for the current items, then spreads the returned discounts over the matching items
     * and stores the new transaction id.
     */
    @Override
    public CrmVenda consultaVenda(CrmVenda venda) {
        if (!config.isUtilizaServicoConsultaOferta()) {
            venda.setErro(null);
            return venda;
        }
        //Se houver uma consulta anterior com transação aberta, envia o cancelamento dela antes da nova consulta.
        double diferenca=0;
        // Per-product accumulators for the discount distribution below; they are reset for each
        // returned product.
        int vendaItemId=0;
        double valorMaior=0;
        MercaFacilVendaConsultaRequest req=new MercaFacilVendaConsultaRequest();
        req.setCoo(new java.util.Date().getTime() + ":" + venda.getCoo());
        req.setCpfCnpj(venda.getCpfCnpj());
        req.setTransacaoId(venda.getTransacaoId());
        try {
            // A transaction id left by an earlier query is cancelled first, so only one benefit
            // transaction stays open per sale.
            if (venda.getTransacaoId() != null) {
                ConfirmaRequest request = new ConfirmaRequest();
                request.setNsuTransacao(String.valueOf(new Date().getTime()));
                request.setCnpjLoja(config.getCnpjLoja());
                request.setChavaTransacao(String.valueOf(venda.getCoo()));
                request.setIdRetorno(venda.getTransacaoId());
                request.setNroCupom(String.valueOf(venda.getCoo()));
                request.setTipoCompra(ConfirmaTipo.COMPRACANCELADA);
                if (DaldanorIntegradorCRM.isGeraLog()) {
                    geraLog("envio cancelamento última consulta venda aberta (" + venda.getCoo() + ") - :" + DaldanorGson.getGson().toJson(request));
                }
                ConfirmaResponse resposta = (ConfirmaResponse) abertoService.enviaVenda(request);
                if (DaldanorIntegradorCRM.isGeraLog()) {
                    geraLog("retorno estorno venda aberta(" + venda.getCoo() + ") - :" + DaldanorGson.getGson().toJson(resposta));
                }
                // A 422 on this cancellation sets the sale's error, and nothing later in this
                // method clears it.
                if(resposta.getCodigoResposta()==422) {
                    venda.setErro(resposta.getErro());
                }
            }
        } catch (Exception e) {
            // Failures of the cancellation are only printed; the new benefit query below still
            // runs.
            e.printStackTrace();
        }
        BeneficioRequest request=new BeneficioRequest() ;
        request.setNsuTransacao(String.valueOf(new Date().getTime()));        
        request.setCnpjLoja(config.getCnpjLoja());
        request.setCpfCnpj(venda.getCpfCnpj());
        request.setChavaTransacao(String.valueOf(venda.getCoo()));
        request.setTipoOperacao(BeneficioRequest.TipoOperacao.CALCULAAPLICA);
        // The PDV code must be numeric and is zero-padded to three digits, so "7" becomes "007";
        // non-numeric text throws NumberFormatException.
        request.setCodigoPdv(String.format("%03d", Integer.valueOf(venda.getCodigoPdv())));            
        // A document of 11 or 14 characters is sent as CPFCNPJ and any other length as OUTRO. An
        // empty document leaves the identification type unset.
        if (!StringUtil.nullOrEmpty(venda.getCpfCnpj())) {
            switch (venda.getCpfCnpj().length()) {                            
                case 11:
                case 14: request.setTipoIdentCliente(TipoCliente.CPFCNPJ);
                    break;
                default: request.setTipoIdentCliente(TipoCliente.OUTRO);
                    break;                                
            }  
        }
        String context=venda.getContext();
        // The context is read as campaign ids, for example "3,5" adds 3 and 5 and "3" adds 3. Only
        // the whole string is trimmed, so each id must be plain digits for Integer.valueOf.
        if (context!=null) {
            if (context.contains(",")) {
                String[] ids=context.trim().split(",");
                for(String cId:ids) {
                    request.getCampanhas().add(Integer.valueOf(cId));
                }                
            }else {
                request.getCampanhas().add(Integer.valueOf(context));
            }
        }
        request.setCodigoPIN(venda.getPinsInformados());
        // Each comma-separated BIN becomes a separate payment entry marked as manual entry.
        if (!StringUtil.nullOrEmpty(venda.getBinsInformados())) {
            String[] binsInformados=venda.getBinsInformados().split(",");
            for(String item:binsInformados) {
                MeioPagtoVenda bin=new MeioPagtoVenda();
                bin.setBin(item);
                bin.setTipoEntradaBin(TipoEntradaBin.MANUAL);
                request.getMeioPagtosVenda().add(bin);
            }
        }
        // Items are sent with their EAN, description, quantity and unit price passed through
        // MathUtil.round2.
        for(CrmVendaItem item:venda.getItens()) {
            BeneficioRequest.Produto itemRequest=request.new Produto();
            itemRequest.setTipoCodigo(TipoCodigoProduto.EAN);
            itemRequest.setCodigo(item.getEan());
            itemRequest.setDescricao(item.getDescricaoMercadoria());
            itemRequest.setQtde(item.getQtde());
            itemRequest.setValorUnitario(MathUtil.round2(item.getValorUnitario()));
            request.getProdutos().add(itemRequest);
        }
        request.setValorLiquido(venda.getValorLiquido());
        
        if (DaldanorIntegradorCRM.isGeraLog()) {
            geraLog("envio consulta venda(" + venda.getCoo() + ") - " + DaldanorGson.getGson().toJson(request));
        }
        // The response is cast to BeneficioAplicaResponse before its messages and products are
        // read.
        BeneficioAplicaResponse resposta=(BeneficioAplicaResponse) abertoService.consultaPrecosCliente(request);
        if (DaldanorIntegradorCRM.isGeraLog()) {
            geraLog("retorno consulta venda(" + venda.getCoo() + ") - " + DaldanorGson.getGson().toJson(resposta));
        }
        venda.setMsgTela(resposta.getMsgTela());
        venda.setMsgCupomFiscal(resposta.getMsgCupom());    
        // Subtotal discount and surcharge are reset to zero, because the benefits are applied as
        // item discounts below.
        venda.setDescontoSubTotal(0.0);
        venda.setAcrescimoSubTotal(0.0);
        // The context is cleared once it has been sent, and the returned id becomes the
        // transaction id that the next call will cancel first.
        venda.setContext(null);
        venda.setTransacaoId(resposta.getIdRetorno());
        // Each returned product's benefit is split over all sale items whose EAN matches its code.
        for(BeneficioAplicaResponse.Produto p:resposta.getProdutos()) {
            double qtde=0;
            double valorDesconto=0;
            diferenca=0;
            valorMaior=0;            
            vendaItemId=0;
            // Sums the quantity of every matching line, because the same EAN can appear on several
            // lines.
            for(CrmVendaItem itemVenda:venda.getItens()) {
                if (!StringUtil.nullOrEmpty(p.getCodigo())&&p.getCodigo().equals(itemVenda.getEan())) {
                    qtde=qtde+itemVenda.getQtde();  
                }
            }
            // The per-unit discount is derived from the total benefit, for example 10.00 over 3
            // units gives 3.33.
            valorDesconto=MathUtil.round2(p.getValorBeneficio()/qtde);
            for (CrmVendaItem itemVenda : venda.getItens()) {
                if (!StringUtil.nullOrEmpty(p.getCodigo()) && p.getCodigo().equals(itemVenda.getEan())) {
                    // The discount is added to any existing one, and the promotion code is
                    // appended with a "|" separator, so "A" followed by "B" gives "A|B".
                    itemVenda.setValorDesconto(itemVenda.getValorDesconto() + (valorDesconto * itemVenda.getQtde()));
                    itemVenda.setCodigoPromocao((StringUtil.nullOrEmpty(itemVenda.getCodigoPromocao()) ? "" : itemVenda.getCodigoPromocao() + "|") + p.getCodigoPromocao());
                    diferenca=diferenca+valorDesconto*itemVenda.getQtde();
                    // Tracks the matching line with the largest net value, so that the rounding
                    // remainder can be put on it.
                    if (valorMaior<itemVenda.getValorLiquido()) {
                        valorMaior=itemVenda.getValorLiquido();
                        vendaItemId=itemVenda.getIndex();
                    }
                }
            }
            // ajusta a diferença de arredondamento no item de maior valor
            if (diferenca!=p.getValorBeneficio()) {
                // Continuing the example, 3 × 3.33 = 9.99 and the difference is -0.01, so the
                // largest line's discount becomes 3.33 - (-0.01) = 3.34. The amounts are compared
                // exactly, so any floating-point mismatch also triggers this adjustment.
                diferenca=diferenca-p.getValorBeneficio();
                for(CrmVendaItem itemVenda:venda.getItens()) {
                    // The line must match both the stored index and the largest net value, so only
                    // the line chosen above receives the adjustment.
                    if (itemVenda.getIndex()==vendaItemId&&itemVenda.getValorLiquido()==valorMaior) {
                        itemVenda.setValorDesconto(MathUtil.round2(itemVenda.getValorDesconto()-diferenca));
                    }
                }
            }
        }
        return venda;
    }

    @Override
    public String enviaResumoDiario(String jsonResumo) {
        return null;
    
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
    public void estornaCashback(String cpfCnpj, String idTransacao) {
    }

    @Override
    public String confirmaCrm(CrmConsultaCliente cliente) {
        return null;
    }
    
    @Override
    public String enviaValeGas(CrmValeGas valeGas) {
        return null;
    }
}
