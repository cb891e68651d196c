/*
 * Prints a single PIX withdrawal receipt on the till's printer. The constructor caches the printer
 * device, its formatter and both fonts' line widths from the PdvDaldanor singleton. imprimir then
 * starts the printer and writes the store header, a titled body with one description/value row,
 * and the footer. It then feeds, cuts and sends the job. A cancelled FinalizadoraValor only
 * changes the title; the rest of the layout is the same.
 */
package daldanor.pdv.impressao.outrasoperacoes;

import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utl;
import daldanor.entidades.Finalizadora;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.PdvLocal;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.impressao.DaldanorImpressao;
import daldanor.pdv.impressao.Impressao;

public class ImpressaoSaquePix extends Impressao {

    private PdvLocal pdvLocal;
    private PdvDaldanor pdvDaldanor = PdvDaldanor.get();

    /**
     * Line widths are read once here, so the padding in imprimeCorpo uses the widths of the device
     * that was active when this object was built.
     */
    public ImpressaoSaquePix() {
        dispositivoImpressao = pdvDaldanor.getDispositivoImpressao();
        daldanorImpressao = dispositivoImpressao.getDaldanorImpressao();
        qtdeCaracterFonte1 = daldanorImpressao.getCaracterFonte1();
        qtdeCaracterFonte2 = daldanorImpressao.getCaracterFonte2();
    }


    public void imprimir(FinalizadoraValor finalizadoraValor) {
        // The PDV is fetched again on each call rather than kept from construction, so the header
        // and footer follow the current store and terminal.
        pdvLocal = PdvDaldanor.get().getPdvLocal();

        daldanorImpressao.iniciaImpressora();

        imprimeCabecalho(pdvLocal.getPdv().getLoja());
        if(finalizadoraValor.isCancelado()){
            imprimeCorpo("Comprovante de Cancelamento - SAQUE PIX", finalizadoraValor.getFinalizadora(), finalizadoraValor.getValor());
        }else{
            imprimeCorpo("Comprovante - SAQUE PIX", finalizadoraValor.getFinalizadora(), finalizadoraValor.getValor());
        }

        imprimeRodaPe(pdvLocal);

        // The cut is issued between two line feeds, and imprimir is called last, after every line
        // of the receipt has been laid out.
        daldanorImpressao.avancaLinha();
        daldanorImpressao.ativaCorte();
        daldanorImpressao.avancaLinha();
        daldanorImpressao.imprimir();

    }

    protected void imprimeCorpo(String titulo, Finalizadora finalizadora, Double valor) {
        titulo(titulo);

        //Descrição Valor
        daldanorImpressao.imprimeLinhaSeparador(DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL);
        //Cabecalho Item
        String vAux;
        // The gap requested is the font-1 width minus both labels; on a 48-column font that is 48
        // - (9 + 5) = 34, which puts VALOR at the end of the line.
        vAux = StringUtil.concatenaEspacoString("DESCRI\u00c7\u00c3O", qtdeCaracterFonte1 - ("DESCRI\u00c7\u00c3O".length() + "VALOR".length()), true);
        daldanorImpressao.imprimeTexto(vAux + "VALOR", DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);
        daldanorImpressao.imprimeLinhaSeparador(DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL);

        final String valorString = Utl.formataMoeda(valor);
        // Same layout for the data row: width minus description and formatted amount. With a long
        // description the count passed drops below zero.
        vAux = StringUtil.concatenaEspacoString(finalizadora.getDescricao(), (qtdeCaracterFonte1 - (finalizadora.getDescricao().length() + valorString.length())), true);
        daldanorImpressao.imprimeTexto(vAux + valorString, DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);
        daldanorImpressao.imprimeLinhaSeparador(DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL);


    }

    private void titulo(String titulo) {
        daldanorImpressao.imprimeLinhaSeparador(DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL);
        daldanorImpressao.imprimeTexto(titulo, DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NEGRITO, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
        daldanorImpressao.imprimeLinhaSeparador(DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL);
    }
}
