/*
 * Adapts the generic CRM integration contract to the Vortice service. Each overridden operation
 * turns point-of-sale data (typed customer codes, sales, cashback, gas vouchers) into Vortice
 * request objects, calls the one VorticeService built in the constructor, and maps the numeric
 * return code and payload back into the generic result types. Several operations are switched off
 * by configuration flags; they then return null or the unchanged input without any remote call.
 * Sale submission and reversal share one mapping routine. The offer query rewrites item discounts,
 * quantities, the net total and the sale's context string, and that context later feeds the
 * mapping routine with the digital-receipt flag and the vouchers used.
 */
package daldanor.integracao.crm.vortice;

import daldanor.common.exceptions.UserException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.CrmUtil;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.DateUtils.FormatsDate;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.Utils;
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
import daldanor.integracao.crm.configs.ConfigServicoCrmVortice;
import daldanor.integracao.crm.configs.CrmTipoUtilizacaoCupomDesconto;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import static daldanor.common.utils.StringUtil.nullOrEmpty;

public class DaldanorIntegracaoCRMVortice extends DaldanorIntegracaoCRM {

    /**
     * Created once in the constructor and shared by every remote call; it is never reassigned
     * afterwards.
     */
    private VorticeService vortice;
    /**
     * Used only by consultaVenda to send the sale timestamp; the quoted 'Z' is a literal suffix,
     * so the text is correct only because the constructor pins this formatter to UTC.
     */
    private SimpleDateFormat formatoData = new SimpleDateFormat("yyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    /**
     * The same object passed to super, kept with its Vortice-specific type so the feature flags
     * and the price-table id can be read without casting at each use.
     */
    private ConfigServicoCrmVortice config;

    public DaldanorIntegracaoCRMVortice(ConfigServicoCrm config) {
        super(config);
        // Must run before any call to consultaVenda; without it the literal 'Z' would be attached
        // to local time.
        formatoData.setTimeZone(TimeZone.getTimeZone("UTC"));

        this.config = (ConfigServicoCrmVortice) config;
        // Stops construction early, so no instance exists without a configured address and later
        // methods need not check the configuration again.
        if (!this.config.isConfigurado()) {
            throw new UserException("Não foi configurado o endereço do CRM");
        }

        try {
            // Any failure while building the service is reported to the user as a UserException
            // carrying the cause's message, so callers see one exception type for configuration
            // and connection problems.
            vortice = new VorticeService(config.getHostName(), config.getUsuario(), this.config.getSenha());
        } catch (Exception e) {
            e.printStackTrace();
            throw new UserException("Problema a efetuar conexão com o CRM\n" + e.getMessage());
        }
    }

    @Override
    public CrmConsultaClienteResposta consultaCliente(String codigoDigitado) {
        // With the query service disabled, the answer carries only a null error message and no
        // name or registration status, which callers take as "customer found".
        if (!config.isUtilizaServicoConsulta()) {
            // Considera que foi encontrado o cliente
            CrmConsultaClienteResposta resp = new CrmConsultaClienteResposta();
            resp.setMensagemErro(null);
            return resp;
        }

        VorticeClienteConsultaRequest request = new VorticeClienteConsultaRequest();
        request.setCpfCnpj(codigoDigitado);
        VorticeClienteConsultaResponse resposta = vortice.consultaCliente(request);
        CrmConsultaClienteResposta retorno = new CrmConsultaClienteResposta();
        retorno.setCpfCnpj(codigoDigitado);
        // The HTTP-style code picks the branch: 200 fills the full profile, 400 and 404 set fixed
        // names and a registration status, and any other code copies the service's detail text as
        // the name and its message as the error.
        int codRet = resposta.getCodigoRetorno();
        if (codRet == 200) {
            retorno.setNome(resposta.getCliente().getNome());
            retorno.setTabelaPrecoCodigo(config.getTabelaPrecoId());
            retorno.setDataNascimento(resposta.getCliente().getDataNasciFund());
            List<VorticeCliente.Email> emailsResposta = resposta.getCliente().getEmails();
            // The email list on the answer is left unset when the service returns none, rather
            // than set to an empty list.
            if (!Utils.nullOrEmpty(emailsResposta)) {
                List<String> emails = new ArrayList<>();
                for (VorticeCliente.Email email : emailsResposta) {
                    emails.add(email.getEmail());
                }
                retorno.setEmails(emails);
            }

            VorticeCliente.AtualizacaoCadastral atualizacaoCadastral = resposta.getCliente().getAtualizacaoCadastral();
            if (atualizacaoCadastral != null) {
                // The flag arrives as text, so only "true" in any letter case asks the terminal to
                // collect the field.
                boolean validar = atualizacaoCadastral.getValidar().equalsIgnoreCase("true");
                if (validar) {
                    ArrayList<ConfigCrmCampoCadastroAtualiza> config = new ArrayList<>();
                    ConfigCrmCampoCadastroAtualiza configCrmCampoCadastroAtualizar = new ConfigCrmCampoCadastroAtualiza();
                    configCrmCampoCadastroAtualizar.setNome(atualizacaoCadastral.getAtributo());
                    configCrmCampoCadastroAtualizar.setTexto(atualizacaoCadastral.getMensagem());
                    // A field of type "inteiro" is shown to the operator as a phone field; every
                    // other type is passed through as received.
                    configCrmCampoCadastroAtualizar.setTipoDado("inteiro".equals(atualizacaoCadastral.getTipo()) ? "telefone" : atualizacaoCadastral.getTipo());
                    // Marks the field as a question for the operator; the answer comes back later
                    // through atualizaCliente with this same attribute name.
                    configCrmCampoCadastroAtualizar.setPergunta(true);
                    config.add(configCrmCampoCadastroAtualizar);
                    retorno.setConfigCrmCampoCadastroAtualizar(config);
                }
            }

            retorno.setCadastrado(CrmTipoCadastro.CADASTRADO);

            // Verifica se o cliente deseja informar o cupom de vouchers caso o crm cadastrado está informado
            boolean solicitaVoucher = true;
            // Voucher entry is offered by default; only in per-customer coupon mode is a second
            // call made, and entry is then offered just when the customer has at least one
            // voucher.
            if (config.getCrmTipoUtilizacaoCupomDesconto() == CrmTipoUtilizacaoCupomDesconto.CUPOM_POR_CLIENTE) {
                VorticeVoucherClienteResponse vouchers = vortice.consultaVouchers(request);
                solicitaVoucher = !vouchers.getVouchers().isEmpty();
            }

            // The flag is stored as the text "true" or "false" under utilCupomDescIdent in the
            // JSON context that goes back to the terminal.
            JsonObject context = criaContexto("utilCupomDescIdent", solicitaVoucher + "");

            // Verifica a preferencia do cliente por cupom digital
            for (VorticeCliente.Preferencia preferencia : resposta.getCliente().getPreferencias()) {
                // Matched by substring, so any preference key containing "cupomdigital" sets the
                // flag; Boolean.valueOf gives true only for "true" in any case, so any other value
                // stores false.
                if (preferencia.getChave().contains("cupomdigital")) {
                    context.addProperty("cupomDigital", Boolean.valueOf(preferencia.getValor()));
                }
            }

            // This context is later read back by decodeCrmVendaToCupom, which looks for the
            // cupomDigital key when the sale is sent.
            retorno.setContext(DaldanorGson.getGson().toJson(context));

            // Faz consulta dos dados do saldo para conferencia
            VorticeSaldoResponse respostaSaldo = consultaSaldo(codigoDigitado);
            if (respostaSaldo.getCodigoRetorno() == 200) {
                retorno.setValorCashBack(respostaSaldo.getSaldo());
            }

        } else if (codRet == 400) {
            retorno.setNome("Cadastro Incompleto");
            retorno.setCadastrado(CrmTipoCadastro.CADASTRO_INCOMPLETO);
        } else if (codRet == 404) {
            retorno.setNome("Cliente não cadastrado");
            retorno.setCadastrado(CrmTipoCadastro.NAO_CADASTRADO);
        } else {
            retorno.setNome(resposta.getDetalheRetorno());
            if (codRet != 404)
                retorno.setMensagemErro(resposta.getMensagemRetorno());
        }

        return retorno;
    }

    @Override
    public CrmConsultaClienteResposta cadastraCliente(CrmCliente cliente) {
        VorticeClientePreCadastroRequest request = new VorticeClientePreCadastroRequest();
        CrmConsultaClienteResposta retorno = new CrmConsultaClienteResposta();
        request.setCpfCnpj(cliente.getCpf());

        String celular = cliente.getCelular();
        // Falls back to the landline when no mobile number was typed, so the pre-registration
        // always sends one phone field.
        request.setCelular(nullOrEmpty(celular) ? cliente.getTelefone() : celular);

        request.setCodigoOperador(cliente.getCodOperador());
        request.setNumeroEmpresa(cliente.getNroLoja());
        geraLog("envio pre cadastro cpf(" + cliente.getCpf() + ") - :" + DaldanorGson.getGson().toJson(request));
        try {
            VorticeClientePreCadastroResponse resposta = vortice.cadastraCliente(request);
            geraLog("resposta consulta cpf(" + cliente.getCpf() + ") - :" + DaldanorGson.getGson().toJson(resposta));
            retorno.setCpfCnpj(cliente.getCpf());
            VorticeClientePreCadastroResponse.VorticeClientePrecadastro preCadastro = resposta.getPreCadastro();
            // A 400 answer carries its explanation inside the pre-registration block; any other
            // code, even a failure, is handled as a normal reply and only fills the name when the
            // service reports success.
            if (resposta.getCodigoRetorno() == 400) {
                retorno.setMensagemErro(preCadastro.getMensagem());
            } else {

                // On success the service's message is used as the display name; an unsuccessful
                // reply leaves the name null with no error message.
                retorno.setNome(preCadastro.isSucessoCadastro() ? preCadastro.getMensagem() : null);
                retorno.setTabelaPrecoCodigo(config.getTabelaPrecoId());
            }

        } catch(Exception e) {
            DaldanorLogger.error(e);
            // Any exception, including a null pre-registration block, is logged and turned into a
            // null result, so callers must treat null as "registration failed".
            return null;
        }


        return retorno;
    }

    @Override
    public String atualizaCliente(List<ConfigCrmCampoCadastroAtualiza> campo, CrmConsultaCliente cliente) {
        VorticeClienteAtualizaRequest req = new VorticeClienteAtualizaRequest();
        // One request object is reused for every field, and the loop returns at the first field
        // the service accepts with 200, so fields after that one are not sent.
        for (ConfigCrmCampoCadastroAtualiza valor : campo) {
            // Fields without a name are skipped; if all are skipped or all rejected, the fixed
            // error message below is returned.
            if (valor.getNome() != null) {
                req.setAtributo(valor.getNome());
                req.setValor(valor.getTexto());
                VorticeResponse resposta = vortice.atualizaCliente(req, cliente);
                if (resposta.getCodigoRetorno() == 200) {
                    String respostaDecode = DaldanorGson.getGson().toJson(resposta);
                    geraLog("Atualização realizada com sucesso. " + respostaDecode);
                    return "Atualização realizada com sucesso";
                }
            }
        }
        geraLog("Erro ao atualizar o cadastro, por favor tente novamente." );
        return "Erro ao atualizar o cadastro, por favor tente novamente.";
    }

    @Override
    public String confirmaCrm(CrmConsultaCliente cliente) {
        VorticeResponse resposta = vortice.confirmaCrm(cliente);
        String respostaDecode = DaldanorGson.getGson().toJson(resposta);
        if (resposta.getCodigoRetorno() == 200) {
            geraLog("Confirmação realizada com sucesso. " + respostaDecode);
            return "Confirmação realizada";
        } else {
            geraLog("Erro na confirmação" + respostaDecode);
            // The serialized response is appended to the returned text so the operator sees the
            // service's own details.
            return "Erro na confirmação" + respostaDecode;
        }
    }

    @Override
    public String enviaVenda(CrmVenda venda) {
        // With the sale/reversal service disabled, any earlier error on the sale is cleared and
        // nothing is sent.
        if (!config.isUtilizaServicoVendaEstorno()) {
            venda.setErro(null);
            return null;
        }

        // A sale canceled while still open is not reported to the CRM.
        if (venda.isCanceladoAberto()) {
            return null;
        }

        VorticeVendaEnvioRequest vendaVortice = new VorticeVendaEnvioRequest();
        // Sale and reversal use the same request shape; the operation code set by the mapping
        // routine ("V" or "C") tells them apart.
        vendaVortice.setOrigem("Daldanor");

        // VorticeCupom is an inner class, so it must be created through the enclosing request
        // instance it will belong to.
        VorticeVendaEnvioRequest.VorticeCupom cupom = vendaVortice.new VorticeCupom();

        decodeCrmVendaToCupom(venda, cupom, vendaVortice);
        vendaVortice.setCupom(cupom);

        VorticeVendaEnvioResponse resposta = vortice.enviaEstornaVenda(vendaVortice);

        // Display and receipt messages are taken whenever the reply has a return block, even when
        // the code below marks the call as failed.
        if (resposta.getRetorno() != null) {
            venda.setMsgTela(resposta.getRetorno().getMensagemCliente());
            venda.setMsgCupomFiscal(resposta.getRetorno().getMensagemCupom());
            if (resposta.getRetorno().getCuponsSorteio() != null) {
                // Each raffle template is appended to the receipt text, with a newline added first
                // whenever text is already present; for example, receipt "A" with templates "X"
                // and "Y" ends as "A\nX\nY", while an empty template still adds the newline.
                for (VorticeVendaEnvioResponse.Retorno.Sorteio sorteio : resposta.getRetorno().getCuponsSorteio()) {
                    // Se tem cupom de sorteio, coloca no cupom Fiscal
                    if (!nullOrEmpty(venda.getMsgCupomFiscal())) {
                        venda.setMsgCupomFiscal(venda.getMsgCupomFiscal() + "\n");
                    }
                    if (!nullOrEmpty(sorteio.getTemplate())) {
                        venda.setMsgCupomFiscal((venda.getMsgCupomFiscal() == null ? "" : venda.getMsgCupomFiscal()) + sorteio.getTemplate());
                    }
                }
            }

            // The protocol number becomes the sale's transaction id, linking the sale to the later
            // reversal.
            if (resposta.getRetorno().getProtocolo() != null) {
                venda.setTransacaoId(resposta.getRetorno().getProtocolo().getProtocolo());
            }
        }

        // The error field is written only on failure, so after a 200 reply the method returns
        // whatever error the sale already held.
        if (resposta.getCodigoRetorno() != 200) {
            venda.setErro(resposta.getMensagemRetorno());
        }

        return venda.getErro();
    }

    private void decodeCrmVendaToCupom(CrmVenda venda, VorticeVendaEnvioRequest.VorticeCupom cupom, VorticeVendaEnvioRequest vendaVortice) {
        // Builds the transaction key as store CNPJ, a dash, PDV code, the sale date text with its
        // slashes removed, and the COO; both submission and reversal produce the same key for the
        // same sale.
        cupom.setChaveTransacao(venda.getCnpjLoja() + "-" + venda.getCodigoPdv() + DateUtils.dateToStr(venda.getDataHora()).replace("/", "") + venda.getCoo());
        cupom.setCodigoEmpresa(String.valueOf(venda.getCodigoLoja()));
        cupom.setSerieNf(venda.getCodigoPdv());
        // An anonymous sale is sent with CPF/CNPJ "0" rather than an empty value.
        cupom.setCpfCnpj(nullOrEmpty(venda.getCpfCnpj()) ? "0" : venda.getCpfCnpj());
        cupom.setDataHora(DateUtils.dateToStr(venda.getDataHora(), FormatsDate.DATE_USA) + " " + DateUtils.dateToStr(venda.getDataHora(), FormatsDate.TIME));
        // The registration time is always the same text as the sale time.
        cupom.setDataRegistro(cupom.getDataHora());
        cupom.setNumeroNF(venda.getNnf());
        cupom.setCoo(venda.getCoo());
        cupom.setTipoEmissao(venda.getTipoEmissao());
        cupom.setCodigoPdv(venda.getCodigoPdv());
        // Whether a sale or a reversal is sent depends only on the sale's canceled flag, not on
        // which public method called this.
        cupom.setOperacao(venda.isVendaCancelada() ? "C" : "V");
        cupom.setCodigoOperador(venda.getCodigoOperador());
        cupom.setNomeOperador(venda.getNomeOperador());
        // Removes every "NFe" and "CFe" occurrence, leaving the numeric access key.
        cupom.setChaveAcesso(venda.getChaveAcesso().replace("NFe", "").replace("CFe", ""));
        cupom.setNumeroSat(venda.getNrSerieSat());
        cupom.setTroco(venda.getValorTroco());

        // Only SAT emissions get the SAT extract, filled with the invoice number.
        if (venda.getTipoEmissao().equals("SAT")) {
            cupom.setExtratoSat(String.valueOf(venda.getNnf()));
        }

        cupom.setOutrosAcrescimos(venda.getAcrescimoSubTotal());
        cupom.setOutrosDescontos(venda.getDescontoSubTotal());
        cupom.setValorAproxTributos(venda.getValorAproxTrib());

        String cupomDigital = CrmUtil.trataValorDadosComplementares(venda.getContext(), "cupomDigital");
        if (!nullOrEmpty(cupomDigital)) {
            // Set true only when the context value contains "true"; when the key is absent the
            // field is left untouched.
            cupom.setCupomDigital(cupomDigital.contains("true"));
        }

        // decode itens
        for (CrmVendaItem itemVenda : venda.getItens()) {
            VorticeVendaEnvioRequest.VorticeCupomItem item = vendaVortice.new VorticeCupomItem();
            // Parsing through long drops leading zeros, so "0007891" is sent as "7891"; a
            // non-numeric EAN throws NumberFormatException and aborts the whole submission.
            item.setEan(Long.parseLong(itemVenda.getEan()) + "");
            item.setDescricao(itemVenda.getDescricaoMercadoria());
            item.setQtde(itemVenda.getQtde());
            item.setValorUnitario(itemVenda.getValorUnitario());
            item.setValorLiquido(itemVenda.getValorLiquido());
            cupom.getItens().add(item);

            // decode comp valor
            for (CrmVendaItemCompValor compValor : itemVenda.getCompValor()) {
                // Only discount components are forwarded, each listed on the item and also added
                // to the item's running discount total.
                if (compValor.isDesconto()) {
                    VorticeVendaEnvioRequest.VorticeCupomItemDesconto desconto = vendaVortice.new VorticeCupomItemDesconto();
                    desconto.setDescricao(compValor.getDescricao());
                    desconto.setValor(compValor.getValor());
                    item.getDescontos().add(desconto);
                    item.setValorDesconto(item.getValorDesconto() + compValor.getValor());
                }
            }

        }

        // decode finalizadoras
        for (CrmVendaFinaliz finalizadoraVenda : venda.getFinalizadoras()) {
            VorticeVendaEnvioRequest.VorticeCupomFormaPagtos finalizadora = vendaVortice.new VorticeCupomFormaPagtos();
            finalizadora.setCodigo(finalizadoraVenda.getCodigo());
            // The payment description is the text form of the payment type, not a free
            // description.
            finalizadora.setDescricao(finalizadoraVenda.getTipo().toString());
            finalizadora.setValor(finalizadoraVenda.getValorLiquido());
            cupom.getFinalizadoras().add(finalizadora);
        }

        String voucherUtilizado = CrmUtil.getDadosComplementares(venda.getContext(), "cuponsDescontoUtilizado");

        if (!nullOrEmpty(voucherUtilizado)) {
            // Each comma-separated entry is expected as key=code|voucher; for example
            // "cuponsDescontoUtilizado=12|ABC" adds voucher "ABC" with code 12, while entries
            // without that key part are skipped.
            for (String voucher : voucherUtilizado.split(",")) {
                 VorticeCupomVoucherUtilizado voucherUtil = new VorticeCupomVoucherUtilizado();
                 for (String listaVoucher : voucher.split("=")) {
                     if (listaVoucher.equals("cuponsDescontoUtilizado")) {
                       String [] listaVoucherValores = voucher.split("=")[1].split("\\|");
                       // The code must be an integer, or NumberFormatException aborts the mapping.
                       voucherUtil.setCodigo(Integer.parseInt(listaVoucherValores[0]));
                       voucherUtil.setVoucher(listaVoucherValores[1]);
                       cupom.getVouchersUtilizados().add(voucherUtil);
                     }
                 }
            }
        }
    }

    @Override
    public String estornaVenda(CrmVenda venda) {
        // Unlike enviaVenda, the disabled path leaves any existing error on the sale unchanged.
        if (!config.isUtilizaServicoVendaEstorno()) {
            return null;
        }
        if (venda.isCanceladoAberto()) {
            return null;
        }

        VorticeVendaEnvioRequest vendaVortice = new VorticeVendaEnvioRequest();
        vendaVortice.setOrigem("Daldanor");

        VorticeVendaEnvioRequest.VorticeCupom cupom = vendaVortice.new VorticeCupom();
        decodeCrmVendaToCupom(venda, cupom, vendaVortice);

        vendaVortice.setCupom(cupom);

        // The reply's messages and protocol are ignored here; only a non-200 code matters, and it
        // is recorded as the sale's error.
        VorticeVendaEnvioResponse resposta = vortice.enviaEstornaVenda(vendaVortice);

        if (resposta.getCodigoRetorno() != 200) {
            venda.setErro(resposta.getMensagemRetorno());
        }

        return venda.getErro();
    }

    @Override
    public CrmVenda consultaVenda(CrmVenda venda) {
        // With offer lookup disabled, the sale comes back untouched apart from a cleared error.
        if (!config.isUtilizaServicoConsultaOferta()) {
            venda.setErro(null);
            return venda;
        }

        VorticeVendaConsultaRequest request = new VorticeVendaConsultaRequest();
        request.setCodigoEmpresa(String.valueOf(venda.getCodigoLoja()));
        request.setCodigoPdv(venda.getCodigoPdv());
        request.setCoo(venda.getCoo());
        // Sent as an ISO-style UTC timestamp, unlike the local date text used when submitting the
        // sale.
        request.setDataHora(formatoData.format(venda.getDataHora()));
        request.setTag(null);
        request.setCpfCnpj(nullOrEmpty(venda.getCpfCnpj()) ? "" : venda.getCpfCnpj());

        // Verifica se tem algum voucher
        if (!nullOrEmpty(venda.getPinsInformados())) {
            request.getVouchers().add(venda.getPinsInformados());
        }
        if (!nullOrEmpty(venda.getBinsInformados())) {
            for (String item : venda.getBinsInformados().split(",")) {
                if (!nullOrEmpty(item )) {
                    request.getVouchers().add(item);
                }
            }
        }

        // vai converter os itens
        for (CrmVendaItem item : venda.getItens()) {
            VorticeProduto itemVortice = new VorticeProduto();
            itemVortice.setNumItem(item.getIndex());
            itemVortice.setQtde(item.getQtde());
            itemVortice.setValorUnitario(item.getValorUnitario());
            itemVortice.setEanCodigo(Long.parseLong(item.getEan()) + "");
            // Any value component, discount or not, marks the item as already on promotion.
            itemVortice.setPromocao(item.getCompValor().size() > 0);

            for (CrmVendaItemCompValor itemComp : item.getCompValor()) {
                // Discounts of the CRM-item type are left out, so discounts granted by this CRM
                // earlier are not sent back as existing promotions.
                if (itemComp.isDesconto() && itemComp.getTipo() != CrmVendaItemTipoCompValorMapper.DESCONTOCRMITEM) {
                    VorticeProduto.Desconto desconto = itemVortice.new Desconto();
                    desconto.setTipo(itemComp.getDescricao());
                    desconto.setValor(itemComp.getValor());
                    itemVortice.getDescontos().add(desconto);
                }
            }

            request.getProdutos().add(itemVortice);
        }

        VorticeVendaConsultaResponse resposta = vortice.consultaPrecosCliente(request);
        // Here success is code 0, not 200 as in the other calls; any other code leaves the sale
        // unchanged.
        if (resposta.getCodigoRetorno() == 0 && resposta.getDescontos() != null) {
            for (VorticeVendaConsultaResponse.Desconto item : resposta.getDescontos()) {
                for (CrmVendaItem itemVenda : venda.getItens()) {
                    // Items are matched by index, and only the first match for each returned
                    // discount is changed.
                    if (itemVenda.getIndex() == item.getNumItem()) {
                        // Tratar Desconto retornado pelo item
                        itemVenda.setCodigoPromocao("");
                        // The discount is the unit price minus the discounted unit price, times
                        // the granted quantity, and the item quantity becomes the granted
                        // quantity; for example a 10.00 item discounted to 8.50 with quantity 2
                        // granted gets a 3.00 discount, and the sale's net total drops by 3.00.
                        double desconto = itemVenda.getValorUnitario() - item.getVrUnitarioComDesconto();
                        itemVenda.setValorDesconto(desconto * item.getQtdeConcedido());
                        itemVenda.setQtde(item.getQtdeConcedido());

                        venda.setValorLiquido(venda.getValorLiquido() - itemVenda.getValorDesconto());
                        break;
                    }
                }
            }

            // Verifica se tem voucher utilizado
            String context = nullOrEmpty(venda.getContext()) ? "" : venda.getContext();

            // The previous voucher list is dropped first, so repeated lookups do not pile up stale
            // vouchers in the context.
            context = CrmUtil.removeTagDadosComplementar(context, "cuponsDescontoUtilizado");

            if (!nullOrEmpty(resposta.getVoucherAplicadoCompra())) {
                VorticeCupomVoucherUtilizado voucher = new VorticeCupomVoucherUtilizado();
                voucher.setVoucher(resposta.getVoucherAplicadoCompra());
                // A whole-purchase voucher is added to the item vouchers with only its voucher
                // text set.
                resposta.getVouchersUtilizadosItens().add(voucher);
            }

            if (resposta.getVouchersUtilizadosItens().size() > 0) {
                String valor = "";
                for (VorticeCupomVoucherUtilizado voucher : resposta.getVouchersUtilizadosItens()) {
                    // Builds entries as code|voucher, each followed by a comma; codes 12 "ABC" and
                    // 15 "XYZ" give "12|ABC,15|XYZ,", which decodeCrmVendaToCupom parses when the
                    // sale is sent.
                    valor += voucher.getCodigo() + "|" + voucher.getVoucher() + ",";
                }

                if (!nullOrEmpty(valor)) {
                    context = CrmUtil.trataDadosComplementares(context, "cuponsDescontoUtilizado", valor);
                }

            }

            venda.setContext(context);

            double valorDesconto = resposta.getDescontoValor();
            // The percentage applies to the net total after the item discounts above; a fixed
            // value of 5, 10 percent and a net total of 200 give 5 + 20 = 25, then ABNT rounding.
            valorDesconto += venda.getValorLiquido() * resposta.getDescontoPerc() / 100;

            venda.setDescontoSubTotal(MathUtil.roundAbnt(valorDesconto));
            // Any subtotal surcharge is cleared whenever a successful lookup sets the subtotal
            // discount.
            venda.setAcrescimoSubTotal(0.0);

        }

        return venda;
    }

    @Override
    public String enviaResumoDiario(String jsonResumo) {
        // Daily summaries are not sent to this CRM; null is returned without any call.
        return null;
    }


    @Override
    public String enviaCadastroMercadorias(List<CrmMercadoria> mercadorias) {
        // Product catalog upload is likewise not sent; null is returned at once.
        return null;
    }

    /**
     * Public so consultaCliente and other callers can read the balance; the typed code is sent as
     * the CPF/CNPJ unchanged.
     */
    public VorticeSaldoResponse consultaSaldo(String codigoDigitado) {

        VorticeSaldoRequest request = new VorticeSaldoRequest();
        request.setCpfCnpj(codigoDigitado);
        return vortice.consultaSaldo(request);
    }

    @Override
    public CrmCashback resgateCashback(CrmVenda venda) {
        // Faz o resgate de cashback
        VorticeCashBackResgateRequest request = new VorticeCashBackResgateRequest();
        request.setCpfCnpj(venda.getCpfCnpj());
        request.setSenha(venda.getSenhaCashback());
        request.setValor(venda.getValorCashback());

        VorticeCashBackResgateResponse resposta = vortice.resgataCashBack(request);
        CrmCashback retorno = new CrmCashback();
        // The error message is set only on a non-200 reply, but the transaction key is copied
        // either way, so callers should check the error before using it.
        if (resposta.getCodigoRetorno() != 200) {
            retorno.setMensagemErro(resposta.mensagemRetorno);
        }
        retorno.setTransacaoId(resposta.getChaveTransacao());
        return retorno;
    }

    @Override
    public void estornaCashback(String cpfCnpj, String idTransacao) {
        VorticeCashBackEstornoRequest request = new VorticeCashBackEstornoRequest();
        request.setCpfCnpj(cpfCnpj);
        request.setChaveTransacao(idTransacao);
        VorticeCashBackEstornoResponse resposta = vortice.estornaCashBack(request);
        // Both 200 and 400 are accepted quietly; any other code throws UserException with the
        // service's message.
        if (resposta.getCodigoRetorno() != 400 && resposta.getCodigoRetorno() != 200)
            throw new UserException(resposta.getMensagemRetorno());
    }


    @Override
    public String enviaValeGas(CrmValeGas valeGas) {

        // With vale-gás loyalty off, nothing is sent and null means no error.
        if (!config.isFidelizaValeGas()) {
            return null;
        }
        VorticeCriarEventoRequest enviaValeGas = new VorticeCriarEventoRequest();
        enviaValeGas.setSistemaOrigem("Daldanor");

        VorticeCriarEventoRequest.Evento envento = enviaValeGas.new Evento();
        envento.setCpf(valeGas.getCpfCnpj());
        // A fresh random identifier is created per call, so a retried send counts as a new
        // transaction.
        envento.setIdentificadorUnicoTransacao(UUID.randomUUID().toString());
        // Each call reports exactly one voucher as one event.
        envento.setQuantidadeValeTransacionado(1);
        String dataHora = DateUtils.dateToStr(valeGas.getDataTransacao(), FormatsDate.DATE_USA) + " " + DateUtils.dateToStr(valeGas.getDataTransacao(), FormatsDate.TIME);
        envento.setDataTransacao(dataHora);
        envento.setCodigoLoja(String.valueOf(valeGas.getCodigoLoja()));
        envento.setDescricao("Vale Gás");
        envento.setNomeEvento("VALE_GAS");
        enviaValeGas.getEventos().add(envento);

        geraLog("envio evento vale gas para o cpf(" + envento.getCpf() + ") - :" + DaldanorGson.getGson().toJson(enviaValeGas));

        VorticeResponse response = vortice.enviaValeGas(enviaValeGas);

        geraLog("resposta evento vale gas para o cpf(" + envento.getCpf() + ") - :" + DaldanorGson.getGson().toJson(response));
        // Null means success; any non-200 code yields one fixed error text, without the service's
        // own message.
        return response.getCodigoRetorno() == 200 ? null : "Erro ao enviar Vale Gás para Vortice." ;
    }

}
