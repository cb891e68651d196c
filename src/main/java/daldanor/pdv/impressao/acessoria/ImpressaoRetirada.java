/*
 * Prints a non-fiscal receipt for one PdvValor with the same layout as ImpressaoReforco: store
 * header, a title, a line with the value's type description and amount, a TOTAL line and a footer
 * with store, register, date and operator. imprimir must run first because it fills the pdvValor
 * and abertura fields that the body and footer read. The device and column widths are taken from
 * PdvDaldanor once, in the constructor.
 */
package daldanor.pdv.impressao.acessoria;

import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utl;
import daldanor.entidades.PdvValor;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.impressao.DaldanorImpressao;
import daldanor.pdv.impressao.Impressao;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ImpressaoRetirada extends Impressao {

    /**
     * Financial date of the register, or the current time when none exists; set in imprimir and
     * read only by the footer.
     */
    protected Date abertura;
    protected PdvValor pdvValor;
    private PdvDaldanor pdvDaldanor = PdvDaldanor.get();
    protected String dataMovimento;

    /**
     * Needs a print device already stored in PdvDaldanor, since its helper and column widths are
     * read here.
     */
    public ImpressaoRetirada() {
        dispositivoImpressao = pdvDaldanor.getDispositivoImpressao();
        daldanorImpressao = dispositivoImpressao.getDaldanorImpressao();
        qtdeCaracterFonte1 = daldanorImpressao.getCaracterFonte1();
        qtdeCaracterFonte2 = daldanorImpressao.getCaracterFonte2();
    }

    /**
     * Builds the receipt in a fixed order and sends it with the final imprimir call after the cut.
     */
    public void imprimir(PdvValor pdvValor) {
        this.pdvValor = pdvValor;
        daldanorImpressao.iniciaImpressora();
        // The header uses the store of the value's register.
        imprimeCabecalho(pdvValor.getPdv().getLoja());
        // Sem data financeira, usa a data atual
        abertura = pdvDaldanor.getPdvLocal().getDataFinanceira() == null ? new Date() : pdvDaldanor.getPdvLocal().getDataFinanceira();
        imprimirSeparador();
        String vAux = "CUPOM NAO FISCAL";
        daldanorImpressao.imprimeTexto(vAux, DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NEGRITO, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
        imprimirSeparador();
        imprimirCorpo();
        imprimirRodaPe();
        daldanorImpressao.avancaLinha();
        daldanorImpressao.avancaLinha();
        // Two line feeds before the cut and one after keep the last printed line clear of the
        // cutter.
        daldanorImpressao.ativaCorte();
        daldanorImpressao.avancaLinha();
        daldanorImpressao.imprimir();
    }

    /**
     * Prints the type description with the amount, a short rule, and the total in the larger font.
     */
    protected void imprimirCorpo() {
        String auxSep = "----------";
        String valor = "";

        String vAux = StringUtil.concatenaEspacoString(pdvValor.getTipo().getDescricao().toUpperCase(), 20, true);
        valor = Utl.formataMoeda(pdvValor.getValor());
        // The spacing argument is the small-font column count minus the label and value lengths;
        // for 48 columns, a 20-character label and a 6-character value that is 22.
        vAux = StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte2 - (valor.length() + vAux.length()), true) + valor;
        daldanorImpressao.imprimeTexto(vAux, DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NEGRITO, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);

        daldanorImpressao.imprimeTexto(auxSep, DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NEGRITO, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.DIREITA);

        vAux = StringUtil.concatenaEspacoString("TOTAL R$", 0, false);
        valor = Utl.formataMoeda(pdvValor.getValor());
        // Uses the FONTE1 column count because the TOTAL line is printed in the larger font.
        vAux = StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte1 - (valor.length() + vAux.length()), true) + valor;
        daldanorImpressao.imprimeTexto(vAux, DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NEGRITO, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.DIREITA);

        imprimirSeparador();
    }

    private void imprimirSeparador() {
        daldanorImpressao.imprimeLinhaSeparador(DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL);
    }

    /**
     * Paper width decides the layout: 80 mm puts the date on the store line, narrower paper prints
     * it on its own line.
     */
    protected void imprimirRodaPe() {
        daldanorImpressao.imprimeLinhaSeparador(DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL);
        String vAux;
        String dataAbertura = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(abertura);
        if (!daldanorImpressao.isImpressao80mm()) {
            // CX and ECF both print the register code; the store code is padded to three digits.
            vAux = "LJ: " + String.format("%03d", pdvValor.getPdv().getLoja().getCodigo()) + " CX: " + pdvValor.getPdv().getCodigo() + " ECF: " + pdvValor.getPdv().getCodigo();
            daldanorImpressao.imprimeTexto(vAux, DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);
            vAux = "Data: " + dataAbertura;
            daldanorImpressao.imprimeTexto(vAux, DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);
        } else {
            vAux = "LJ: " + String.format("%03d", pdvValor.getPdv().getLoja().getCodigo()) + " CX: " + pdvValor.getPdv().getCodigo() + " ECF: " + pdvValor.getPdv().getCodigo() + " " + dataAbertura;
            daldanorImpressao.imprimeTexto(vAux, DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);
        }

        // Integer parsing of HHmmss drops leading zeros, so 09:00:00 prints as 90000.
        vAux = "Abertura: " + Integer.valueOf(new SimpleDateFormat("HHmmss").format(abertura));
        daldanorImpressao.imprimeTexto(vAux, DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);
        // Skipped when no operator is active.
        if (pdvDaldanor.getPdvLocal().getOperadorAtivo() != null) {
            vAux = "Operador: " + pdvDaldanor.getPdvLocal().getOperadorAtivo().getDescricaoCodigo();
            daldanorImpressao.imprimeTexto(vAux, DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);
        }
        daldanorImpressao.imprimeLinhaSeparadorSecao(DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL);
    }
}
