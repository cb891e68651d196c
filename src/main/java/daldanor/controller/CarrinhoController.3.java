package daldanor.controller;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.persistance.Dao;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.tuples.Tuple2;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.daos.PdvLocalDao;
import daldanor.daos.SetorImpressaoDao;
import daldanor.daos.VendaDao;
import daldanor.daos.VendaSATNFCeDao;
import daldanor.entidades.Configs;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.LogSincronizacaoTipo;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.Operacao;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.PdvDispositivoTipo;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.PdvOpcoesFinalizacaoVenda;
import daldanor.entidades.PdvStatus;
import daldanor.entidades.Pedido;
import daldanor.entidades.SetorImpressao;
import daldanor.entidades.TipoDado;
import daldanor.entidades.Usuario;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaSATNFCe;
import daldanor.entidades.VendaSituacao;
import daldanor.integracao.cupomverde.entidade.CupomVerdeResponse;
import daldanor.integracao.cupomverde.service.CupomVerdeService;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.Initializable;
import daldanor.pdv.impressao.Impressoes;
import daldanor.pdv.nf.DaldanorNF;
import daldanor.pdv.nf.VendaNF;
import daldanor.pdv.nf.VendaSituacaoNF;
import daldanor.pdv.sat.DaldanorSat;
import daldanor.pdv.workflow.TipoEventoWorkFlow;
import daldanor.service.ConfigService;
import daldanor.service.ContraValeService;
import daldanor.service.EmailService;
import daldanor.service.EntregaDomicilioService;
import daldanor.service.SetorImpressaoService;
import daldanor.service.VendaService;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CarrinhoController extends BaseController implements Initializable
{
    protected Venda vendaAtual;
    private PdvLocal pdvLocal;
    private VendaDao vendaDao;
    private PdvLocalDao pdvLocalDao;
    private VendaSATNFCe vendaSATNFCe;
    private VendaSATNFCeDao vendaSATNFCeDao;
    private VendaService vendaService;
    private Mercadoria mercadoriaAtual;
    private Mercadoria mercadoriaComposicaoAtual;
    protected Mercadoria mercadoriaSugerida;
    private Pedido pedido;
    private boolean temServicoCupomVerde;
    private boolean cancelamentoPorInatividade;
    private PdvDispositivo dispositivoFiscal;

    /**
     * Returns true only when the service accepted the sale, the sale has no NFC-e pending send,
     * and reduced printing was not switched on. Every exception or error ends in false, and the
     * processing message is closed on every path.
     */
    private boolean enviaVendaCupomVerde(Venda venda, String cpfEnvio)
    {
        try
        {
	        mostraMsgProcessandoDisplay("Aguarde, enviando venda ao Cupom Verde...");
            
            CupomVerdeService cupomVerdeService = CupomVerdeService.getInstance();
            CupomVerdeResponse response = cupomVerdeService.enviaCupom(cpfEnvio, venda);
            String msgErro = response.getMsgErro();
            String msgCupomVerde = response.getMensagem();
            
            // "Cupom já registrado" counts as success, so a resent sale still stores its message
            // and QR code.
            if(StringUtil.nullOrEmpty(msgErro) || msgErro.contains("Cupom já registrado"))
            {
                if(!StringUtil.nullOrEmpty(msgCupomVerde))
                {
                    pdvDaldanor.addWorkCookieJson(TipoWorkCookie.CUPOM_VERDE_MSG_CUPOM, msgCupomVerde);
                    if(cupomVerdeService.informarMsgCupomVerdeTela()) mensagem("Cupom Verde", msgCupomVerde);
                }

                pdvDaldanor.addWorkCookieJson(TipoWorkCookie.CUPOM_VERDE_QR_CODE, response.getQrCode());

                // Treated as SAT when flagged so or when no CFe key exists. Only a keyed non-SAT
                // sale is checked for contingency.
                boolean isSAT = venda.isSat() || StringUtil.nullOrEmpty(venda.getChaveCFe());
                
                if(!isSAT)
                {
                    VendaSATNFCe vndSatNfce = venda.getVendaSATNFCe(VendaSituacao.AGUARDANDO_ENVIO); //so captura se for NFC-e
                    
                    // The QR code cookie is already stored when this returns false.
                    if(vndSatNfce != null)
                    {
                        msgErro("Cupom Verde", "Cupom emitido em contigência");
                        return false;
                    }    
                }    

                // Reduced printing applies only when e-mail is not a finalization option. It sets
                // a static flag that is reset by retornaDefaultVariaviesEstaticas.
                if(!Utils.in(pdvDaldanor.getPdv().getOpcoesFinalizacaoVenda(), PdvOpcoesFinalizacaoVenda.EMAIL) && response.isImpressaoReduzida())
                {                    
                    Impressoes.setImpressaoReduzidaCupomVerde(true);
                    return false;
                }    
                return true;
            }

            msgErro("Cupom Verde", "Falha no serviço do Cupom Verde");
        } 
        catch (Exception e){DaldanorLogger.error(e);}
        finally {tela.fechaMensagemProcessando();}
        
        return false;
    }

    /**
     * Skipped for sales cancelled while open. E-mails returned by the CRM are offered first.
     * Declining them asks for an address typed in.
     */
    private void enviaEmail(Venda venda)
    {
        if(venda.isCanceladoAberto()) return;
        
        String email;
        String emails = pdvDaldanor.getWorkCookieValorString(TipoWorkCookie.CRM_CLIENTE_RETORNO_EMAILS); 
        
        if(!StringUtil.nullOrEmpty(emails) && confirma("O CRM retornou e-mail(s). Deseja utilizar?"))
        {
            JsonArray eml = DaldanorGson.getGson().fromJson(emails, JsonArray.class);
            List<String> listaEmails = new ArrayList<>();
            
            for (JsonElement e : eml)
                listaEmails.add(e.getAsString());

            email = null;
            
            if(listaEmails.size() == 1) email = listaEmails.get(0);
            else
            {
                Integer retorno = null;
                String msg = "Escolha um e-mail para envio do cupom";

                // confirma numbers buttons from 1 (the retry check below relies on the same), so
                // subtracting 1 gives the list index. For example, the third button gives 2.
                if(pdvDaldanor.isSelfCheckout()) retorno = confirma(msg, listaEmails.toArray(new String[]{})) - 1;
                else retorno = solicitaOpcaoLista(msg, listaEmails);

                // Cancelling or picking outside the list leaves email null, so nothing is sent.
                if(retorno == null || retorno < 0 || retorno >= listaEmails.size()) retorno = null; 
                else email = listaEmails.get(retorno);
            } 
        }
        else email = solicitaTexto("Informe o e-mail", TipoDado.EMAIL, pdvLocal.getCtxEmailCliente());

        if(email != null)
        {
            mostraMsgProcessandoDisplay("Aguarde, enviando e-mail...");
            try
            {
                EmailService.getInstance().geraCupom(email, venda);
                
                if(EmailService.getInstance().isErroEnvio())
                {
                    int retEnvio = confirma("Problema no Envio de e-mail", "Repetir", "Cancelar");

                    // The retry calls this method again, which prompts again. The CRM cookie is
                    // still present because it is removed only in this call's finally.
                    if(retEnvio == 1) // repete o envio do e-mail.
                        enviaEmail(venda);
                }
                else mensagem("Envio de e-mail", "Envio de e-mail com sucesso:\n" + email);

                // isErroEnvio reflects the last attempt, including any retries made above.
                if(configService.asBoolean(Configs.GER_UTL_DIALOGO_OP_FINALIZACAO_PDV) && EmailService.getInstance().isErroEnvio())
                    processaListaOpcoes();
            }
            finally
            {
                tela.fechaMensagemProcessando();
                // The CRM list is dropped only after an address was given, so a later sale is not
                // offered it.
                pdvDaldanor.removeWorkCookieJson(TipoWorkCookie.CRM_CLIENTE_RETORNO_EMAILS);
            }
        }
    }

    private void imprimeCupom(Venda venda)
    {
        mostraMsgProcessandoDisplay("Aguarde, imprimindo o cupom...");

        try
        {
            Impressoes.getInstance().imprimirCupom(venda);
        }
        catch (Exception e)
        {
            DaldanorLogger.error(e);
            msgErro("Erro interno ao imprimir o cupom\n" + e.getMessage()); // avisa usuario da falha na impressao (porem, nao interrompe processo)
        }
        finally
        {
            tela.fechaMensagemProcessando();
        }
    }

    private void imprimeElementos(Venda venda)
    {
        imprimeElementos(venda, null);
    }

    /**
     * Loops until no sector reports an error, or the operator gives up. When setores is null, all
     * sectors of the sale are used. A non-empty list sends the operator straight to sector
     * selection.
     */
    private void imprimeElementos(Venda venda, List<SetorImpressao> setores)
    {
        SetorImpressaoService service = SetorImpressaoService.getInstance();
        List<SetorImpressao> todosSetores = setores;

        do
        {
            if(Impressoes.isImpressaoComErro() && !Utils.nullOrEmpty(service.getSetoresComErro()))
            {
                setores = todosSetores;
                
                // Self-checkout with a sale in progress returns without asking, leaving the error
                // flag and the failed sectors set.
                if(vendaAtual != null && pdvDaldanor.isSelfCheckout()) return;
                
                if(!confirma("Erro ao realizar a impressão de um ou mais Setores de Impressões. Deseja tentar novamente?"))
                {
                    Impressoes.setImpressaoComErro(false);
                    service.limpaSetoresComErro();
                    return;
                }
            }
            
            if(Utils.nullOrEmpty(setores))
            {
                setores = SetorImpressaoService.getSetoresImpressoes(venda);
                todosSetores = setores;
            }
            else
            {
                EntradaDado.Dado dado = solicitaMultiOpcaoDado("Selecione os Setores de Impressões", service.getOpcoesDlgSetores(setores));
                // Confirming with nothing selected keeps the full sector list.
                if(dado.isEntra() && !dado.asString().isEmpty())
                    setores = Dao.getDao(SetorImpressaoDao.class).listByIds(dado.asString());
                if(dado.isEsc())
                {
                    Impressoes.setImpressaoComErro(false);
                    service.limpaSetoresComErro();
                    return;
                }
            }
            
            if(Utils.nullOrEmpty(setores))
            {
                msgErro("Não foi encontrado nenhum Setor de Impressões para realizar a impressão dos Elementos da Venda");
                return;
            }    
            
        	mostraMsgProcessandoDisplay("Aguarde, enviando dados para o preparo...");
        	
            Impressoes.imprimirElementos(venda, setores);

            tela.fechaMensagemProcessando();
            
            // The error flag is cleared only when no sector failed. Otherwise the loop asks again.
            if(Utils.nullOrEmpty(service.getSetoresComErro()))
                Impressoes.setImpressaoComErro(false);
        }
        while(Impressoes.isImpressaoComErro());
    }

    private void imprimeRetiradas()
    {
        try 
        {
            Impressoes.getInstance().imprimirComprovanteRetirada(vendaAtual);
        }
        catch (Exception e) 
        {
            DaldanorLogger.error(e.getMessage());
            msgErro("Erro interno ao imprimir a retirada\n" + e.getMessage());
        }
    }

    /**
     * pdvLocal is cleared before update, so the stored record has no active sale. The status
     * returns to CAIXA_ABERTO.
     */
    public void limpaCamposVendaAtual()
    {
        vendaAtual = null;
        mercadoriaAtual = null;
        mercadoriaComposicaoAtual = null;
        cancelamentoPorInatividade = false;
        mercadoriaSugerida = null;
        pdvLocal.setUltimaSessaoSat(0);
        pdvLocal.setVendaAtiva(null);
        pdvLocal.limpaContexto();
        pdvLocalDao.update(pdvLocal);
        tela.limpaNotificacao();
        tela.limpaControlesVenda();
        Impressoes.retornaDefaultVariaviesEstaticas();
        EmailService.getInstance().setErroEnvio(false);
        EntregaDomicilioService.getInstance().limpaCtxEntregaDomicilio();
        pdvDaldanor.defineStatus(PdvStatus.CAIXA_ABERTO);
    }

    private void cancelaVenda(Usuario autorizador, Venda venda)
    {
        boolean canceladoSucesso = false;
        
        opPermitida(Operacao.CANCELA_VENDA, autorizador);
        
        // Starts true, so a sale with no record sent to SEFAZ is cancelled locally only.
        boolean cupomCancelado = true;

        try
        {
            notificaEvento(TipoEventoWorkFlow.CANCELAMENTO_VENDA_ANTES, vendaAtual);

            if(!vendaPodeSerCancelada(venda)) return;
            
            mostraMsgProcessandoDisplay("Aguarde, cancelando o cupom...");
            
            VendaSATNFCe vendaSat = venda.getUltimoEnviadoSefaz();

            abreGaveta();
            
            if(vendaSat != null) cupomCancelado = canceladoRegistroFiscal(venda, vendaSat);

            if(cupomCancelado)
            {
                // With this config and no CFe key, the sale is deleted instead of marked
                // cancelled. The TEF is cancelled first unless already confirmed.
                if(configService.asBoolean(Configs.GER_REMOVE_VENDA_CANCELAMENTO) && vendaAtual.getChaveCFe() == null)
                {
                    if(!vendaAtual.isCanceladaConfirmada()) cancelaVendaTef(cupomCancelado);
                    pdvDaldanor.setCooAnterior();
                    removeVenda(vendaAtual);
                }
                else
                {
                    if(vendaAtual != null)
                    {
                        if(!vendaAtual.getSituacao().equals(VendaSituacao.CANCELADA)) vendaAtual.setSituacao(VendaSituacao.CANCELADA);
                        
                        // Without a SEFAZ record, the COO moves to cooCancelado and coo becomes 0.
                        // cancelaVendaTef restores it temporarily.
                        if(!temRegistroEnvioSefaz()) 
                        {
                            vendaAtual.setCooCancelado(vendaAtual.getCoo());
                            vendaAtual.setCoo(0);
                        }
                        else vendaAtual.setCooCancelado(pdvDaldanor.getProximoCoo());
                        
                        vendaDao.update(vendaAtual);
                        vendaService.enviarVendaServidor(vendaAtual, LogSincronizacaoTipo.SINC_VENDA_SERVIDOR);

                        // Cupom Verde is cancelled only for sales not cancelled while open. Volte
                        // Sempre credit is consumed only for those that are.
                        if(temServicoCupomVerde && !venda.isCanceladoAberto()) CupomVerdeService.getInstance().cancelaCupom(vendaSat);

                        if(temServicoVolteSempre && venda.isCanceladoAberto()) consomeCreditoVolteSempre(false);
                        
                        // The sale is sent again so the server receives the TEF cancellation data.
                        if(cancelaVendaTef(cupomCancelado))
                            vendaService.enviarVendaServidor(vendaAtual, LogSincronizacaoTipo.SINC_VENDA_SERVIDOR);
                        
                        if(!cancelamentoPorInatividade) processaOpcaoFinalizacaoVenda();
                        
                        persisteLiberacoes(venda);
                    }
                    ContraValeService.getInstance().desmarcaContraValeUtilizado(venda);
                }

                pedido = null; 
                canceladoSucesso = true;
            }
            else if(cancelaVendaTef(cupomCancelado)) reimprimeViasCancTef();
        }
        catch (Exception e) 
        {
            reimprimeViasCancTef();
            trataErro(e);
        }
        finally
        {
            // Cleanup runs only on success. With a coupon open the whole sale state is reset.
            // Otherwise only the static print variables are reset.
            if(canceladoSucesso)
            {
                if(pdvDaldanor.contemStatus(PdvStatus.CUPOM_ABERTO))
                {
                    limpaCamposVendaAtual();
                    tela.limpaControlesVenda();
                }
                else Impressoes.retornaDefaultVariaviesEstaticas();
                
                vendaAtual = null;
                pdvLocal.setUltimaSessaoSat(0);
                Dao.getDaoMov(PdvLocalDao.class).update(pdvLocal);
                notificaEvento(TipoEventoWorkFlow.CANCELAMENTO_VENDA_APOS, venda);
            }
            
            tela.fechaMensagemProcessando();
        }
    }

    /**
     * Returns whether the fiscal record may be treated as cancelled. A closed record is cancelled
     * through the SAT or by emitting an NF. A record that is not closed always yields true,
     * whatever is done with it below.
     */
    private boolean canceladoRegistroFiscal(Venda venda, VendaSATNFCe vendaSat)
    {
        boolean cupomCancelado = false;
        
        if(vendaSat.getSituacao().equivalente(VendaSituacao.FECHADA))
        {
    		// && binds tighter than ||, so this reads: isSat(), or (the key contains "CFe" and the
    		// sale is still ABERTA).
    		boolean isSat = vendaSat.getVenda().isSat() ||
    		                vendaSat.getChaveCFe().contains("CFe") && //é um xml de SAT
						    venda.getSituacao().equivalente(VendaSituacao.ABERTA); //e a venda esta aberta
    		
    		if(isSat)
    		{
            	mostraMsgProcessandoDisplay("Aguarde, cancelando o S@T...");
            	
                // vendaAtual is pointed at this sale so the SAT analysis and later steps in
                // cancelaVenda work on the same sale.
                vendaAtual = venda;
                
                Tuple2<Integer, DaldanorSat.RetornoSAT> analise = VendaService.getInstance().analisaUltimoFiscalSATEmitido(vendaAtual);
                // The last SAT result is passed to cancelarSAT only when the analysis code is at
                // least 7000. With no analysis, or a lower code, null is passed.
                DaldanorSat.RetornoSAT ultimoFiscal = analise != null ? analise.a >= 7000 ? analise.b : null : null;
                
                cupomCancelado = vendaService.cancelarSAT(venda, ultimoFiscal);
    		}
    		else
    		{
                mostraMsgProcessandoDisplay("Aguarde, cancelando o NFC-e...");
                
                DaldanorNF ultimoFiscalNF = null;
                
                // The last NF is kept only when vendaAtual has a FECHADA record and that NF is
                // already CANCELADA.
                if(vendaAtual.getVendaSATNFCe(VendaSituacao.FECHADA) != null)
                {
        		    ultimoFiscalNF = VendaService.getInstance().analisaUltimoFiscalNFEmitido(vendaAtual);
        			VendaNF vendaNF = ultimoFiscalNF != null ? ultimoFiscalNF.getVendaNF() : null;
        			ultimoFiscalNF = ultimoFiscalNF != null && vendaNF != null && vendaNF.getSituacao() == VendaSituacaoNF.CANCELADA ? ultimoFiscalNF : null; 
                }
                
                // An already cancelled NF on a sale that is still open closes the sale with that
                // NF. cupomCancelado stays false, so the caller takes the failed-cancellation
                // path.
                if(ultimoFiscalNF != null && vendaAtual.getSituacao() == VendaSituacao.ABERTA) 
                {
    				mensagemDialogo("O cupom já foi emitido, o mesmo será encerrado.");
    				encerraVenda(ultimoFiscalNF);
                }
                else cupomCancelado = vendaService.emitirNF(venda, ultimoFiscalNF);
    		}
        }
        else
        {
            // Only records whose sale has no CFe key are handled. Every record in this branch ends
            // with true.
            if(vendaSat.getVenda().getChaveCFe() == null)
            {    
            	// With no payments there is nothing to reconcile, so the record is simply marked
            	// cancelled.
            	if(vendaAtual.getFinalizadoras().isEmpty())
            	{
            		vendaSat.setSituacao(VendaSituacao.CANCELADA);
            		vendaSATNFCeDao.update(vendaSat);
            	}
            	else
            	{
            		DaldanorSat.RetornoSAT ultimoFiscalSat = null;
            		// Without a fiscal device nothing is changed here, yet the method still
            		// reports success.
            		if(dispositivoFiscal != null)
            		{
                		DaldanorNF ultimoFiscalNF = null;

                		if(dispositivoFiscal.getTipo() == PdvDispositivoTipo.SAT)
                		{
                			Tuple2<Integer, DaldanorSat.RetornoSAT> analise = vendaService.analisaUltimoFiscalSATEmitido(vendaAtual);
                    		// This path uses 6000 as its threshold, unlike the 7000 used for a
                    		// closed SAT record.
                    		ultimoFiscalSat = analise != null ? analise.a >= 6000 ? analise.b : null : null;
                		}
                		else
                		{
                			vendaSATNFCe = Utils.forAndFind(vendaAtual.getSatNFCe(), vndSat -> vndSat.getSituacao() == VendaSituacao.ABERTA ? vndSat : null);
                			
                			//atualização de numero nf
                			if(vendaSATNFCe != null && (vendaSATNFCe.getnNf() == 0 || pdvDaldanor.getNumeroNF() > vendaAtual.getnNF()))
                			{
                				DaldanorLogger.logDebugger(TagPdv.NF, "Capturando Número NF = " + pdvDaldanor.getNumeroNF());
                				vendaSATNFCe.setnNf(pdvDaldanor.getNumeroNF() + 1);
                			}
                			
                			ultimoFiscalNF = vendaService.analisaUltimoFiscalNFEmitido(vendaAtual);
                			VendaNF vendaNF = ultimoFiscalNF != null ? ultimoFiscalNF.getVendaNF() : null;
                			// Only an NF that is FECHADA or AGUARDANDO_ENVIO counts as already
                			// emitted.
                			ultimoFiscalNF = ultimoFiscalNF != null && vendaNF != null && (vendaNF.getSituacao() == VendaSituacaoNF.FECHADA || vendaNF.getSituacao() == VendaSituacaoNF.AGUARDANDO_ENVIO) ? ultimoFiscalNF : null; 
                		}
                		
                		// With no emitted document found, the record is cancelled locally. When
                		// one is found and the record is not yet cancelled, the sale is closed
                		// with that document instead.
                		if(ultimoFiscalSat == null && ultimoFiscalNF == null)
                		{
                        	vendaSat.setSituacao(VendaSituacao.CANCELADA);
                        	vendaSATNFCeDao.update(vendaSat);
                		}
                		else if(!vendaSat.getSituacao().equivalente(VendaSituacao.CANCELADA))
                		{
                			mensagemDialogo("O cupom já foi emitido, o mesmo será encerrado.");
                            encerraVenda(ultimoFiscalSat != null ? ultimoFiscalSat : ultimoFiscalNF);
                		}
                		else mensagemDialogo("O cupom já foi cancelado.");
            		}
            	}    
            }
            cupomCancelado = true;
        }
        return cupomCancelado;
    }

    /**
     * A sale already cancelled triggers the after-cancel event and resets the current sale. A
     * closed sale is refused past the time limit. For example, a limit of 30 with emission 31
     * minutes ago is refused. A limit of 0 or less disables the check.
     */
    private boolean vendaPodeSerCancelada(Venda venda)
    {
        if(venda == null)
        {
            msgErro("Venda não encontrada para cancelamento.");
            return false;
        }

        if(venda.getSituacao() == VendaSituacao.CANCELADA)
        {
            msgErro("Venda já está cancelada");
            notificaEvento(TipoEventoWorkFlow.CANCELAMENTO_VENDA_APOS, vendaAtual);
            limpaCamposVendaAtual();
            return false;
        }

        if(venda.getSituacao() == VendaSituacao.FECHADA)
        {
            int tempoCancelamento = ConfigService.getInstance().asInt(Configs.FIS_TEMPO_LIMITE_CANCELAMENTO);
            // With a limit configured, a FECHADA sale is expected to have a FECHADA fiscal record.
            VendaSATNFCe vndSatNfce = venda.getVendaSATNFCe(VendaSituacao.FECHADA);

            if(tempoCancelamento > 0 && DateUtils.minutsInterval(vndSatNfce.getDataHoraEmissaoCFe(), new Date()) > tempoCancelamento)
            {
                msgErro("Excedido o tempo limite de cancelamento da venda");
                return false;
            }
        }
        return true;
    }

    /**
     * Acts only for a cancellation caused by inactivity. The sale is resent once if any via was
     * printed.
     */
    private void reimprimeViasCancTef() 
    {
        if(!cancelamentoPorInatividade) return;
        
        boolean enviaServidor = false;
        
        for (FinalizadoraValor valor : vendaAtual.getFinalizadoras())
        {
            if(!valor.getViasCancTef().isEmpty())
            {
                if(imprimeApenasViaCliente) Impressoes.getInstance().reimpressaoTEF(valor.getViaCancelamento1());
                else for (String vias : valor.getViasCancTef()) Impressoes.getInstance().reimpressaoTEF(vias);
                
                if(!enviaServidor) enviaServidor = true;
            }
        }

        if(enviaServidor) vendaService.enviarVendaServidor(vendaAtual, LogSincronizacaoTipo.SINC_VENDA_SERVIDOR);
    }
    
    /**
     * Runs only for card sales that still have a payment without TEF release. Returns true only
     * when cancelaTEF completes without throwing.
     */
    private boolean cancelaVendaTef(boolean cupomFiscalCancelado)
    {
        if(vendaAtual != null && vendaAtual.temFinalizadoraCartao() && temFinalizadoraSemLiberacaoTef() && (cupomFiscalCancelado || confirma("Cancelamento fiscal não ocorrido, deseja mesmo assim cancelar o tef?")))
        {
            boolean voltarCoo = false;
            
            try 
            {
                // A locally cancelled sale has coo 0. The COO is taken back from cooCancelado for
                // the TEF call and zeroed again in finally.
                if(vendaAtual.getCoo() == 0)
                {
                    vendaAtual.setCoo(vendaAtual.getCooCancelado());
                    voltarCoo = true;
                }
                
                cancelaTEF(vendaAtual);
                return true;
            }
            catch (Exception e)
            {
                String msg = !StringUtil.nullOrEmpty(e.getMessage()) ? "\n" + e.getMessage() : "";
                msgErro("Erro no cancelamento do TEF " + msg);
                DaldanorLogger.error(e);
            }
            finally
            {
                if(voltarCoo) 
                {
                    vendaAtual.setCoo(0);
                    voltarCoo = false;
                }
            }
        }
        return false;
    }    
}
