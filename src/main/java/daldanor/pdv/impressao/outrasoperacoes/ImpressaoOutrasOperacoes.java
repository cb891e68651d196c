/*
 * Prints a non-fiscal receipt for a PDV operation that is not a sale: a payment-method exchange, a
 * receipt of bills or miscellaneous payments, a bank correspondent payment, a gift card activation
 * or a gas sale. The public imprimir entry point stores the operation and an optional extra value
 * in fields, then picks a body printer by operation type. It then adds TEF slips, vale-compra
 * slips and per-payment-method purchase slips. All output is queued on the shared
 * DaldanorImpressao buffer and sent to the printer in one final imprimir call. Line widths come
 * from qtdeCaracterFonte1/2, which the constructor reads from the printer driver.
 */
package daldanor.pdv.impressao.outrasoperacoes;

import daldanor.common.persistance.Dao;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.common.utils.Utl;
import daldanor.controller.BaseIO;
import daldanor.daos.ClienteDao;
import daldanor.daos.FinalizadoraDocDao;
import daldanor.daos.FinalizadoraValorDao;
import daldanor.daos.RecebimentoDao;
import daldanor.entidades.Cliente;
import daldanor.entidades.Configs;
import daldanor.entidades.FinalizadoraComprovante;
import daldanor.entidades.FinalizadoraDoc;
import daldanor.entidades.FinalizadoraDocTipo;
import daldanor.entidades.FinalizadoraTipo;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.FinalizadoraValorDoc;
import daldanor.entidades.OutrasOperacoes;
import daldanor.entidades.OutrasOperacoesItem;
import daldanor.entidades.OutrasOperacoesSituacao;
import daldanor.entidades.OutrasOperacoesTipo;
import daldanor.entidades.Recebimento;
import daldanor.entidades.RecebimentoTipo;
import daldanor.entidades.Titulo;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.impressao.DaldanorImpressao;
import daldanor.pdv.impressao.Impressao;
import daldanor.service.ConfigService;

import com.google.gson.JsonObject;

import java.util.Date;

/**
 * Inherits the printer fields (dispositivoImpressao, daldanorImpressao, qtdeCaracterFonte1/2) and
 * the header, title and footer helpers from Impressao; the private fields below hold the state of
 * one imprimir call.
 */
public class ImpressaoOutrasOperacoes extends Impressao{
    
    private PdvDaldanor pdvDaldanor;
    private OutrasOperacoes outrasOperacoes;
    /**
     * Extra value passed by the caller. Only the bill-receipt layout reads it, where it must be a
     * Double holding the remaining debt; null skips the SALDO DEVEDOR line.
     */
    private Object campoGenerico;
    /**
     * Change entry found by imprimirContaVale; it is non-null only when a vale-compra slip has to
     * be printed for the current operation.
     */
    private FinalizadoraValor finalizadoraTroco;
    private FinalizadoraDocDao finDocDao;
    /**
     * Read once when the object is built, so a later change to the setting does not affect an
     * instance that already exists. When true, only the customer copy of each TEF slip is printed.
     */
    private boolean imprimeApenasViaCliente = ConfigService.getInstance().asBoolean(Configs.GER_APENAS_VIA_CLIENTE);

    /**
     * Takes the printer device from the PdvDaldanor singleton and caches its driver and both font
     * widths, so PdvDaldanor must already have a printing device when this is constructed.
     */
    public ImpressaoOutrasOperacoes(){
        pdvDaldanor = PdvDaldanor.get();
        dispositivoImpressao = pdvDaldanor.getDispositivoImpressao();
        daldanorImpressao = dispositivoImpressao.getDaldanorImpressao();
        finDocDao = Dao.getDao(FinalizadoraDocDao.class);
        qtdeCaracterFonte1 = daldanorImpressao.getCaracterFonte1();
        qtdeCaracterFonte2 = daldanorImpressao.getCaracterFonte2();        
    }
    
       
    /**
     * The order is fixed: start the printer, print the type-specific body, then TEF and vale
     * slips, then purchase slips, and finally cut, advance and flush. Every slip is queued before
     * the single imprimir call sends the buffer. A type not listed in the switch prints no body,
     * but the later sections still run.
     */
    public void imprimir(OutrasOperacoes outrasOperacoes, OutrasOperacoesTipo tipo, Object campoGenerico) {
        this.outrasOperacoes = outrasOperacoes;
        this.campoGenerico = campoGenerico;
        // Cleared on every call so a vale found for an earlier operation cannot be printed again
        // for this one.
        finalizadoraTroco = null;
        daldanorImpressao.iniciaImpressora();
        switch (tipo) {
            case TROCA_FINALIZADORA_CUPOM:
                trocaFinalizadora();
                break;
            case RECEBIMENTO_TITULO:
            case RECEBIMENTO_DIVERSO:
                recebimento();
                break;
            case CORRESPONDENTE_BANCARIO:
                // Any situation other than FECHADA, such as CANCELADA, gets the cancellation
                // label. The amount shown next to it is the operation's net value.
                imprimirFinalizadoras(outrasOperacoes.getSituacao() == OutrasOperacoesSituacao.FECHADA?"Pagamento de Conta":"Cancelamento de Pagamento");
                break;
            case CARTAO_GIFT:
                imprimirFinalizadoras(outrasOperacoes.getSituacao() == OutrasOperacoesSituacao.FECHADA?"Ativação de Gift Card":"Cancelamento da Ativação de Gift Card");                
                break;
            case VENDA_GAS:
                imprimirFinalizadoras(outrasOperacoes.getSituacao() == OutrasOperacoesSituacao.FECHADA?"Venda Gás":"Cancelamento de Venda Gás");                
                break;
        }
        imprimirInformacoesAdicionais();
        imprimirComprovanteCompra();
        daldanorImpressao.ativaCorte();
        daldanorImpressao.avancaLinha();
        daldanorImpressao.imprimir();

    }
    
    /**
     * Non-fiscal title in bold double size, followed by a section separator. imprimirFinalizadoras
     * calls it right after the store header.
     */
    @Override
    protected void imprimeTitulo(){
        daldanorImpressao.imprimeTexto("CUPOM NÃO FISCAL", DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NEGRITO, DaldanorImpressao.Tamanho.DOBRA_TAMANHO, DaldanorImpressao.Alinhamento.CENTRO);
        daldanorImpressao.imprimeLinhaSeparadorSecao(DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL);
    }
    
    /**
     * Uses the operation's own net value as the amount shown beside the label.
     */
    private void imprimirFinalizadoras(String complemento){
        imprimirFinalizadoras(complemento, outrasOperacoes.getValorLiquido());
    }

    /**
     * Prints the header, the title, the label line, the bold TOTAL line, one line per paid payment
     * method, the change, and the footer. The TOTAL line always uses the operation's net value,
     * even when valorComplemento differs, as it does for an exchange.
     */
    private void imprimirFinalizadoras(String complemento, double valorComplemento){               
        imprimeCabecalho(outrasOperacoes.getPdv().getLoja());
        imprimeTitulo();
        String vAux = complemento;
        String valor = MathUtil.formataValorMonetario(valorComplemento);
        // Pads the label with spaces so label and value together fill one FONTE1 line. For
        // example, if qtdeCaracterFonte1 is 48, a 9-character label and a 5-character value get 34
        // spaces, pushing the value to the right edge.
        vAux = StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte1 - (vAux.length() + valor.length()), true);
        daldanorImpressao.imprimeTexto(vAux + valor, DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);
        daldanorImpressao.imprimeLinhaSeparador(DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL);
        vAux = "TOTAL  R$";
        valor = MathUtil.formataValorMonetario(outrasOperacoes.getValorLiquido());        
        vAux = StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte1 - (vAux.length() + valor.length()), true);  
        daldanorImpressao.imprimeTexto(vAux + valor, DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NEGRITO, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);                     
        // Only positive amounts are listed, so negative entries such as change or an exchanged
        // payment method are left out of this list.
        for (FinalizadoraValor outrasValor : outrasOperacoes.getFinalizadoras()) {
            if (outrasValor.getValorLiquido() > 0) {
                vAux = outrasValor.getFinalizadora().getDescricao();
                valor = MathUtil.formataValorMonetario(outrasValor.getValorLiquido());
                vAux = StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte1 - (vAux.length() + valor.length()), true);
                daldanorImpressao.imprimeTexto(vAux + valor, DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
            }
        }
        // The change line is measured against the FONTE2 width because it is printed in FONTE2.
        // The leading space keeps at least one blank between the label and the value.
        if (outrasOperacoes.getValorTroco() > 0) {
            vAux = "Troco R$";
            String vAuxValores = " " + MathUtil.formataValorMonetario(outrasOperacoes.getValorTroco());
            vAux = StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte2 - (vAux.length() + vAuxValores.length()), true);
            daldanorImpressao.imprimeTexto(vAux + vAuxValores, DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);
        }
        daldanorImpressao.imprimeLinhaSeparador(DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL);
        imprimeRodaPe(pdvDaldanor.getPdvLocal());        
    }
        
    /**
     * Builds the label and amount for a payment-method exchange. With no items, the amount comes
     * from the payment method entry being exchanged. With items, it comes from the sale entry that
     * the first item points to.
     */
    private void trocaFinalizadora(){
        double valorLiquido = 0;
        String vAux = "";
        // Takes the first negative entry and flips its sign. For example, an entry of -25.50
        // yields 25.50 with that entry's description. If no entry is negative, the amount stays 0
        // and the description part of the label is empty.
        if (outrasOperacoes.getItens().size() <= 0){
            for (FinalizadoraValor item : outrasOperacoes.getFinalizadoras()) {                
                if (item.getValorLiquido() < 0){
                    valorLiquido = item.getValorLiquido() * -1;
                    vAux = item.getFinalizadora().getDescricao();
                    break;
                }
            }
            vAux = "Troca ref valor da final. " + vAux;
        }else{
            OutrasOperacoesItem item = outrasOperacoes.getItens().get(0);
            FinalizadoraValorDao finalizadoraDao = Dao.getDaoMov(FinalizadoraValorDao.class);
            // The first item's document decodes to a JSON object whose finalizadoraValorId field
            // holds the id of the original payment entry. That entry is then read through the
            // movement DAO.
            FinalizadoraValor itemTroca = finalizadoraDao.find(((JsonObject) item.getOutrasOperacoes().carregaClazzDecode(item.getDocumento())).get("finalizadoraValorId").getAsLong());
            // %06d zero-pads the sale's COO to six digits, so 1234 prints as 001234.
            vAux = "Troca ref cupom: " + String.format("%06d", itemTroca.getVenda().getCoo());
            valorLiquido = itemTroca.getValorLiquido();
        }
        String valor = MathUtil.formataValorMonetario(valorLiquido);
        vAux = StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte1 - (vAux.length() + valor.length()), true);
        imprimirFinalizadoras(vAux, valorLiquido);
    }
    
    /**
     * Prints the operator copy first and then the customer copy of the bill layout. It finishes
     * with the payment-method summary, labelled with the document number of the last item.
     */
    private void recebimento(){
        titulosRecebimento(false);        
        titulosRecebimento(true);
        // Requires at least one item. With an empty list, get(size - 1) becomes get(-1) and
        // throws.
        Titulo ultimoTitulo = (Titulo) outrasOperacoes.carregaClazzDecode(outrasOperacoes.getItens().get(outrasOperacoes.getItens().size() - 1).getDocumento());
        String vAux = "DOC: " + ultimoTitulo.getNumeroDocumento() + "**";
        String valor = MathUtil.formataValorMonetario(outrasOperacoes.getValorLiquido());
        vAux = StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte1 - (vAux.length() + valor.length()), true);
        imprimirFinalizadoras(vAux);
    }
    
    /**
     * Prints one copy of the bill or miscellaneous-receipt layout; cliente selects the customer
     * copy. Each copy ends with a line advance and a cut, so each copy comes out as a separate
     * slip.
     */
    private void titulosRecebimento(boolean cliente) {
        // Only the customer copy starts with the store header and the CUPOM VINCULADO banner; the
        // operator copy starts directly with the receipt title.
        if (cliente){
            imprimeCabecalho(outrasOperacoes.getPdv().getLoja());
            daldanorImpressao.imprimeTexto("CUPOM VINCULADO", DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NEGRITO, DaldanorImpressao.Tamanho.DOBRA_TAMANHO, DaldanorImpressao.Alinhamento.CENTRO);
            daldanorImpressao.imprimeLinhaSeparadorSecao(DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL);
        }
        // The lambda ignores the item's data. It returns the item only when the operation type is
        // RECEBIMENTO_DIVERSO and null otherwise, so this chooses the branch below by operation
        // type.
        OutrasOperacoesItem diversos = Utils.forAndFind(outrasOperacoes.getItens(), item -> 
            outrasOperacoes.getTipo() == OutrasOperacoesTipo.RECEBIMENTO_DIVERSO ? item : null   
        );      
        if (diversos == null){
            daldanorImpressao.imprimeTexto("COMPROVANTE DE PAGAMENTO", DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
        } else {
            daldanorImpressao.imprimeTexto("COMPROVANTE DE RECEBIMENTO", DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);    
        }        
        daldanorImpressao.imprimeLinhaSeparador(DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL);
        if (diversos != null){
            //Recebimento Diverso
            Recebimento recebimento = Dao.getDao(RecebimentoDao.class).firstResult("tipo = " + RecebimentoTipo.RECEBIMENTO_DIVERSO.getCodigo());
            if (recebimento != null){
                daldanorImpressao.imprimeTexto(recebimento.getDescricao(), DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);    
            }
            for(OutrasOperacoesItem item: outrasOperacoes.getItens()){
                Titulo titulo = (Titulo) outrasOperacoes.carregaClazzDecode(item.getDocumento());
                daldanorImpressao.imprimeTexto("CODIGO: " + titulo.getNumeroDocumento(), DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);    
                daldanorImpressao.imprimeTexto("VALOR: " + MathUtil.formataValorMonetario(titulo.getValorRecebido()), DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);                            
            }
            daldanorImpressao.imprimeLinhaSeparador(DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL);
            // In the miscellaneous layout the footer goes only on the operator copy; the customer
            // copy ends at the separator.
            if (!cliente){
                imprimeRodaPe(pdvDaldanor.getPdvLocal());
            }
        }else{
            // The customer's CPF/CNPJ and name line is printed only when a CPF/CNPJ is set.
            if (!StringUtil.nullOrEmpty(outrasOperacoes.getCpfCnpj())){
                daldanorImpressao.imprimeTexto(outrasOperacoes.getCpfCnpj() + " - " + outrasOperacoes.getNome(), DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);            
            }
            // This header is exactly 48 characters wide. Each row below matches it: 8 columns for
            // the document number plus four right-aligned columns of 10 for the bill value,
            // interest, amount paid and amount remaining.
            daldanorImpressao.imprimeTexto("DOC.        R$TIT.    R$JURO    R$PAGO   R$RESTA", DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);
            double totalPago = 0;
            for(OutrasOperacoesItem item: outrasOperacoes.getItens()){
                Titulo titulo = (Titulo) outrasOperacoes.carregaClazzDecode(item.getDocumento());
                // Pads the document number to 8 columns. A number already 8 characters or longer
                // gets a zero or negative pad count.
                String vAux = StringUtil.concatenaEspacoString(titulo.getNumeroDocumento(), 8 - titulo.getNumeroDocumento().length(), true);
                String valor = Utl.formataMoeda(titulo.getValor());
                vAux += StringUtil.concatenaEspacoString(valor, 10 - valor.length(), false);
                valor = Utl.formataMoeda(titulo.getJuro());
                vAux += StringUtil.concatenaEspacoString(valor, 10 - valor.length(), false);
                valor = Utl.formataMoeda(titulo.getValorRecebido());
                vAux += StringUtil.concatenaEspacoString(valor, 10 - valor.length(), false);
                // The remaining balance is the bill value plus interest minus the amount received.
                // For example, 100.00 + 5.00 - 60.00 prints 45.00.
                valor = Utl.formataMoeda((titulo.getValor() + titulo.getJuro() - titulo.getValorRecebido()));
                vAux += StringUtil.concatenaEspacoString(valor, 10 - valor.length(), false);
                daldanorImpressao.imprimeTexto(vAux, DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);    
                if (titulo.getDataEmissao() != null && titulo.getDataVencimento() != null){
                    daldanorImpressao.imprimeTexto(DateUtils.dateToStr(titulo.getDataEmissao()) + "  " + DateUtils.dateToStr(titulo.getDataVencimento()), DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);            
                }
                // Adds up only the amounts received. Bill value and interest do not enter the SOMA
                // total.
                totalPago += titulo.getValorRecebido();
            }
            if (outrasOperacoes.getDesconto() > 0){
                daldanorImpressao.avancaLinha();
                String vAux = "DESCONTO";
                String valor = Utl.formataMoeda(outrasOperacoes.getDesconto());
                vAux += StringUtil.concatenaEspacoString(valor, qtdeCaracterFonte1 - (vAux.length() + valor.length()), false);
                daldanorImpressao.imprimeTexto(vAux, DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);
            }
            if (outrasOperacoes.getAcrescimo() > 0){
                // If a discount line was printed, the blank line before it already exists, so a
                // second blank line is skipped.
                if (outrasOperacoes.getDesconto() == 0){
                    daldanorImpressao.avancaLinha();
                }
                String vAux = "ACRÉSCIMO";
                String valor = Utl.formataMoeda(outrasOperacoes.getAcrescimo());
                vAux += StringUtil.concatenaEspacoString(valor, qtdeCaracterFonte1 - (vAux.length() + valor.length()), false);
                daldanorImpressao.imprimeTexto("" + vAux, DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);
            }
           
            daldanorImpressao.imprimeLinhaSeparador(DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL);
            // SOMA equals the amounts paid minus the discount plus the surcharge. For example,
            // 150.00 - 10.00 + 5.00 gives 145.00, right-aligned in a fixed 48-column width instead
            // of qtdeCaracterFonte1.
            String valor = "SOMA     " + MathUtil.formataValorMonetario(totalPago - outrasOperacoes.getDesconto() + outrasOperacoes.getAcrescimo());
            daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(valor, 48 - valor.length(), false), DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);            
            if (campoGenerico != null){
                // campoGenerico is cast to Double here, so any non-null value of another type
                // throws ClassCastException. The 13 in the width subtracts the length of the SALDO
                // DEVEDOR label.
                valor = MathUtil.formataValorMonetario((Double) campoGenerico);
                daldanorImpressao.imprimeTexto("SALDO DEVEDOR" + StringUtil.concatenaEspacoString(valor, 48 - (13 + valor.length()), false), DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);
            }
            if (cliente){
                daldanorImpressao.imprimeTexto("Via do Cliente", DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);
            }else{
                daldanorImpressao.imprimeTexto("Via do Operador", DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);
                daldanorImpressao.imprimeTexto("COO: " + String.format("%06d", outrasOperacoes.getCoo()), DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);                
                daldanorImpressao.imprimeLinhaSeparador(DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL);
                imprimeRodaPe(pdvDaldanor.getPdvLocal());
            }            
        }
        daldanorImpressao.avancaLinha();
        daldanorImpressao.ativaCorte();
    }
    
    /**
     * Prints the TEF slips stored on each TEF payment method, then a COO and footer block. After
     * that, a closed operation gets its vale-compra slip as well.
     */
    private void imprimirInformacoesAdicionais(){
        if (outrasOperacoes.temFinalizadoraCartaoTef()){
            // A cancelled operation prints the cancellation slips instead of the approval slips,
            // both in customer-only mode and in all-copies mode.
            boolean cancelada = (outrasOperacoes.getSituacao() == OutrasOperacoesSituacao.CANCELADA);
            for (FinalizadoraValor fv : outrasOperacoes.getFinalizadoras()){
                if (fv.getFinalizadora().isUtilizaTEF()){    
                    if (imprimeApenasViaCliente){
                        // A cut is queued before each slip so every slip is separated from what
                        // was printed before it.
                        daldanorImpressao.ativaCorte(); 
                        daldanorImpressao.imprimeTexto(cancelada ? fv.getViaCancelamento1() : fv.getViaTefCliente(), DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);
                        daldanorImpressao.avancaLinha(); 
                    } else {
                        // Without the customer-only setting, every stored slip is printed in list
                        // order, each one after its own cut.
                        for (String comprovante : cancelada ? fv.getViasCancTef() : fv.getViasTef()){
                            daldanorImpressao.ativaCorte(); 
                            daldanorImpressao.imprimeTexto(comprovante, DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);
                            daldanorImpressao.avancaLinha();                        
                        }
                    }
                }
            }
            daldanorImpressao.imprimeLinhaSeparador(DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL); 
            // Here the COO is printed as the raw number, without the six-digit padding used on the
            // other slips.
            daldanorImpressao.imprimeTexto("COO: " + outrasOperacoes.getCoo(), DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);
            imprimeRodaPe(PdvDaldanor.get().getPdvLocal());
            
        }        
        // The vale-compra slip goes only on FECHADA operations, so a cancelled operation never
        // gets one.
        if (outrasOperacoes.getSituacao() == OutrasOperacoesSituacao.FECHADA){
            imprimirContaVale();
        }
    }
    
    /**
     * Looks for change paid as a vale-compra and, if it finds any, prints two copies of the slip.
     * Only the first copy carries the CPF/CNPJ, the expiry date and the barcode. The second copy
     * holds just the common lines and the cashier signature area.
     */
    private void imprimirContaVale(){        
        boolean encontroContraVale = false;
        // Once any non-cancelled entry whose payment method gives change as a CONTRAVALE is seen,
        // the flag stays true. Every later non-cancelled negative entry then replaces
        // finalizadoraTroco. For example, with entries [cash +50, vale-change method +30, change
        // -20], the -20 entry is chosen. The last qualifying entry wins, and negative entries that
        // come before the flag is set are ignored.
        for(FinalizadoraValor itemTroco: outrasOperacoes.getFinalizadoras()){
            if (!itemTroco.isCancelado()
            && itemTroco.getFinalizadora().getFinalizadoraTroco() != null
            && itemTroco.getFinalizadora().getFinalizadoraTroco().getTipo() == FinalizadoraTipo.CONTRAVALE){
                encontroContraVale = true;
            }
            if (encontroContraVale && !itemTroco.isCancelado() && itemTroco.getValorLiquido() < 0){
                finalizadoraTroco = itemTroco;
            }
        }
        if (finalizadoraTroco != null){                
            // Runs for i = 0 and i = 1, giving exactly two copies, each with its own cut, header
            // and footer.
            for (int i = 0; i <= 1; i ++){
                daldanorImpressao.ativaCorte();
                imprimeCabecalho(outrasOperacoes.getPdv().getLoja());            
                daldanorImpressao.imprimeTexto("COMPROVANTE VALE COMPRA", DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NEGRITO, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
                daldanorImpressao.imprimeLinhaSeparadorSecao(DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL);
                daldanorImpressao.imprimeTexto(finalizadoraTroco.getFinalizadora().getDescricao(), DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NEGRITO, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);
                String vAux = "COMPRA: CUPOM FISCAL";
                // The 6 reserves room for the six-digit zero-padded COO, so the number ends at the
                // right edge of the line.
                daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte1 - (6 + vAux.length()), true) + String.format("%06d", outrasOperacoes.getCoo()), DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);            
                vAux = "        DATA";
                // 10 columns are reserved for the date text, which is appended after the padding.
                daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte1 - (10 + vAux.length()), true) + DateUtils.dateToStr(outrasOperacoes.getDataHora()), DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);            
                vAux = "        VALOR";
                // The change entry is negative, so it is flipped to print a positive amount. For
                // example, -20.00 prints as 20.00.
                String valor = MathUtil.formataValorMonetario(finalizadoraTroco.getValorLiquido() * -1);
                daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte1 - (valor.length() + vAux.length()), true) + valor, DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);            
                if (i == 0){
                    String cpfCnpj = finalizadoraTroco.getDocumentoString(FinalizadoraDocTipo.CONTRA_VALE_CPF_CNPJ);
                    if (cpfCnpj != null){
                        vAux = "        CPF/CNPJ";
                        daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte1 - (cpfCnpj.length() + vAux.length()), true) + cpfCnpj, DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);            
                    }
                    Date dataExpiracao = finalizadoraTroco.getDocumentoDate(FinalizadoraDocTipo.CONTRA_VALE_EXPIRACAO);
                    if (dataExpiracao != null){
                        vAux = "        EXPIRA EM ";
                        daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte1 - (10 + vAux.length()), true) + DateUtils.dateToStr(dataExpiracao), DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);            
                    }
                    String codigo = finalizadoraTroco.getDocumentoString(FinalizadoraDocTipo.CONTRA_VALE_CODIGO);
                    if (codigo != null){
                        daldanorImpressao.avancaLinha();
                        // The code is printed as an EAN-13 barcode with its text below. Whether a
                        // given code string is accepted depends on the driver's EAN-13 handling.
                        daldanorImpressao.imprimeCodigoBarra(codigo, DaldanorImpressao.Alinhamento.CENTRO, DaldanorImpressao.BarcodeImprimirTexto.EMAIXO, DaldanorImpressao.BarcodeTipo.TIPOEAN13, DaldanorImpressao.AlturaBarCode.TAMANHO2, DaldanorImpressao.LarguraBarCode.TAMANHO2);
                    }
                }
                daldanorImpressao.avancaLinha();                            
                daldanorImpressao.imprimeTexto("____________________________________________", DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
                daldanorImpressao.imprimeTexto("    FISCAL DE CAIXA", DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
                daldanorImpressao.avancaLinha();
                daldanorImpressao.imprimeLinhaSeparador(DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL);
                imprimeRodaPe(PdvDaldanor.get().getPdvLocal());                
            }                        
        }
    }
        
    /**
     * For each non-cancelled payment method that has a slip type, prints as many purchase slips as
     * the method's getViasComprovante. Zero copies prints nothing for that method. Each slip
     * carries the method, COO, date and amount, plus optional debt-acknowledgment and document
     * lines. The date line under DATA uses the operation's date, while the line just below the
     * header shows the current time from new Date().
     */
    private void imprimirComprovanteCompra(){
        ClienteDao daoCli = Dao.getDao(ClienteDao.class);
        for (FinalizadoraValor item : outrasOperacoes.getFinalizadoras()) {
            for(int i = 0; i < item.getFinalizadora().getViasComprovante(); i++){
                if (!item.isCancelado()){
                    if (item.getFinalizadora().getFinalizadoraComprovante() != null){
                        daldanorImpressao.ativaCorte();
                        imprimeCabecalho(outrasOperacoes.getPdv().getLoja());                        
                        daldanorImpressao.imprimeTexto(DateUtils.dateTimeCompleteToStr(new Date()), DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);
                        daldanorImpressao.imprimeLinhaSeparadorSecao(DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL);
                        daldanorImpressao.imprimeTexto("COMPROVANTE COMPRA", DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NEGRITO, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
                        daldanorImpressao.imprimeLinhaSeparadorSecao(DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL);
                        // With the COMPROVANTE type, the method description is repeated in bold
                        // above the COO line.
                        if (item.getFinalizadora().getFinalizadoraComprovante() == FinalizadoraComprovante.COMPROVANTE){
                            daldanorImpressao.imprimeTexto(item.getFinalizadora().getDescricao(), DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NEGRITO, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);
                        }                
                        String vAux = item.getFinalizadora().getDescricao();
                        daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte1 - (6 + vAux.length()), true) + String.format("%06d", outrasOperacoes.getCoo()), DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);            
                        vAux = "        DATA";
                        daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte1 - (10 + vAux.length()), true) + DateUtils.dateToStr(outrasOperacoes.getDataHora()), DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);            
                        vAux = "        VALOR";
                        String valor = MathUtil.formataValorMonetario(item.getValorLiquido());
                        daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte1 - (valor.length() + vAux.length()), true) + valor, DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);                
                        // RECONHECIMENTOCOMPRA adds a signed debt acknowledgment. It is printed
                        // only when the customer document matches a client and the document type
                        // is marked to print on the slip.
                        if (item.getFinalizadora().getFinalizadoraComprovante() == FinalizadoraComprovante.RECONHECIMENTOCOMPRA){
                            FinalizadoraValorDoc docCliente = item.getDocCliente();
                            if (docCliente != null){
                               // Looks up the client first by CPF/CNPJ and then by numeric code.
                               // For the code lookup, parseInt drops leading zeros, so a value of
                               // 00123 is compared as 123.
                               Cliente cliente = daoCli.firstResult("cpfCnpj = '" + escapaAspas(docCliente.getValor()) + "'");
                                if (cliente == null){
                                    try {
                                        cliente = daoCli.firstResult("codigo = '" + Integer.parseInt(docCliente.getValor()) + "'");
                                    } catch (NumberFormatException e) {
                                        // A value that is not a numeric code matches no client.
                                        cliente = null;
                                    }
                                }                    
                                // The per-method document setting, looked up by method id and
                                // document type code, decides through isImprimeCupom whether this
                                // acknowledgment is printed.
                                FinalizadoraDoc docTipo = finDocDao.firstResult("finalizadoraId = " + 
                                    docCliente.getFinalizadoraValor().getFinalizadora().getId() + 
                                    " and tipo = " + docCliente.getDocTipo().getCodigo());
                                if (cliente != null && docTipo != null && docTipo.isImprimeCupom()){
                                    daldanorImpressao.avancaLinha();                            
                                    daldanorImpressao.imprimeTexto("DECLARO-ME DEVEDOR DA IMPORTÂNCIA CONSTANTE NO PRESENTE CUPOM QUE"
                                    + " ORIGINOU-SE NA COMPRA DE MERCADORIAS", DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);
                                    daldanorImpressao.avancaLinha();
                                    daldanorImpressao.avancaLinha();
                                    daldanorImpressao.imprimeTexto("____________________________________________", DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
                                    daldanorImpressao.imprimeTexto("Nome: " + cliente.getNomeFantasia(), DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
                                    daldanorImpressao.imprimeTexto("Código: " + docCliente.getValor(), DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);
                                    String cpfFormatado = "";
                                    if (!StringUtil.nullOrEmpty(cliente.getCpfCnpj())) {
                                       // Removes dots, slashes and dashes, then formats by digit
                                       // count. More than 11 digits is formatted as a CNPJ:
                                       // 12345678000199 becomes 12.345.678/0001-99 with a trailing
                                       // dot. Otherwise it is formatted as a CPF: 12345678901
                                       // becomes 123.456.789-01. The substring calls need 14 and
                                       // 11 characters respectively and throw
                                       // StringIndexOutOfBoundsException on shorter values.
                                       cpfFormatado = cliente.getCpfCnpj().replace(".", "").replace("/", "").replace("-", "");
                                       if (cpfFormatado.trim().length() > 11){
                                          cpfFormatado = cpfFormatado.substring(0, 2) + "." + cpfFormatado.substring(2, 5) + "." + cpfFormatado.substring(5, 8) + "/" + cpfFormatado.substring(8, 12) + "-" + cpfFormatado.substring(12, 14) + ".";
                                       } else {
                                          cpfFormatado = cpfFormatado.substring(0, 3) + "." + cpfFormatado.substring(3, 6) + "." + cpfFormatado.substring(6, 9) + "-" + cpfFormatado.substring(9, 11);
                                       }
                                    }
                                    daldanorImpressao.imprimeTexto("Cpf / Cnpj: " + cpfFormatado, DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);
                                    daldanorImpressao.imprimeTexto(item.getFinalizadora().getDescricao(), DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);
                                    daldanorImpressao.imprimeTexto("Endereço: " + cliente.getLogradouro() + ", " + cliente.getNumero(), DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);
                                    daldanorImpressao.imprimeTexto("Bairro: " + cliente.getBairro(), DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);
                                    daldanorImpressao.imprimeTexto("Cidade: " + cliente.getMunicipio(), DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);
                                    daldanorImpressao.imprimeTexto("Empresa:", DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);
                                }                  
                            }
                        }
                        // Prints each document attached to the payment entry that its document
                        // type marks for printing. Client-identifier documents print the client's
                        // name and code. For RECONHECIMENTOCOMPRA they print nothing here, because
                        // the acknowledgment above already shows the client. Every other document
                        // prints its description and formatted value.
                        for (FinalizadoraValorDoc valorDoc: item.getDocumentos()){
                            FinalizadoraDoc docTipo = finDocDao.firstResult("finalizadoraId = " + item.getFinalizadora().getId() + " and tipo = " + valorDoc.getDocTipo().getCodigo());
                            if (docTipo != null && docTipo.isImprimeCupom()){
                                if (valorDoc.isIdentificadorCliente() && item.getFinalizadora().getFinalizadoraComprovante() != FinalizadoraComprovante.RECONHECIMENTOCOMPRA){
                                    Cliente cliente = daoCli.firstResult("cpfCnpj = '" + escapaAspas(valorDoc.getValor()) + "'");
                                    if (cliente == null){
                                        // Unlike the acknowledgment lookup, the code is compared
                                        // as text here, so leading zeros are kept.
                                        cliente = daoCli.firstResult("codigo = '" + escapaAspas(valorDoc.getValor()) + "'");
                                    }
                                    if (cliente != null){
                                        daldanorImpressao.imprimeTexto("Nome: " + cliente.getNomeFantasia(), DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);
                                        daldanorImpressao.imprimeTexto("Código: " + valorDoc.getValor(), DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);
                                    }
                                }else{
                                    // This check skips identifier documents that reach this branch
                                    // only because the method is RECONHECIMENTOCOMPRA.
                                    if (!valorDoc.isIdentificadorCliente()){
                                        vAux = docTipo.getDescricao().trim();
                                        // Reuses vAux and valor from the surrounding slip. The
                                        // value is trimmed and formatted according to the document
                                        // type's data type before being right-aligned.
                                        valor = BaseIO.getInstance().formataDados(valorDoc.getDocTipo().getTipoDado(), valorDoc.getValor().trim());                            
                                        daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte1 - (valor.length() + vAux.length()), true) + valor, DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);            
                                    }
                                }
                            }
                        }
                        String textoAdicional = item.getFinalizadora().getTextoAdicional();
                        if (!StringUtil.nullOrEmpty(textoAdicional)){
                            daldanorImpressao.imprimeTexto(textoAdicional, DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);
                        }
                        daldanorImpressao.imprimeLinhaSeparador(DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL);                
                        imprimeRodaPe(PdvDaldanor.get().getPdvLocal());
                    }
                }
            }
        }
    }

    // Dobra as aspas simples para que o valor não quebre o filtro da consulta
    private static String escapaAspas(String valor){
        // A null value comes back as null. Otherwise each single quote is doubled, so O'Brien
        // becomes O''Brien.
        return valor == null ? null : valor.replace("'", "''");
    }
}
