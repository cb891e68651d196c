/*
 * Prints a non-fiscal receipt for one PdvValor: store header, a title, a line with the value's
 * type description and amount, a TOTAL line and a footer with store, register, date and operator.
 * imprimir stores the value and the financial date in fields that imprimirCorpo and imprimirRodaPe
 * then read, so those protected methods depend on imprimir having run first. The device and column
 * widths are captured once in the constructor.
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

public class ImpressaoReforco extends Impressao {

    /**
     * Financial date of the register, or the current time when none exists; set by imprimir and
     * used only by the footer.
     */
    protected Date abertura;
    protected PdvValor pdvValor;
    private PdvDaldanor pdvDaldanor = PdvDaldanor.get();
    protected String dataMovimento;

    /**
     * Reads the device from PdvDaldanor, so an instance can be created only after a print device
     * is set.
     */
    public ImpressaoReforco() {
        dispositivoImpressao = pdvDaldanor.getDispositivoImpressao();
        daldanorImpressao = dispositivoImpressao.getDaldanorImpressao();
        qtdeCaracterFonte1 = daldanorImpressao.getCaracterFonte1();
        qtdeCaracterFonte2 = daldanorImpressao.getCaracterFonte2();
    }

    /**
     * Builds the whole receipt in order and sends it with the final imprimir call after cutting.
     */
    public void imprimir(PdvValor pdvValor) {
        this.pdvValor = pdvValor;
        daldanorImpressao.iniciaImpressora();
        // The header takes the store of the value's register.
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
     * Lays out the type description and the amount on one line in the smaller font, a short rule,
     * then the total in the larger font.
     */
    protected void imprimirCorpo() {
        String auxSep = "----------";
        String valor = "";

        String vAux = StringUtil.concatenaEspacoString(pdvValor.getTipo().getDescricao().toUpperCase(), 20, true);
        valor = Utl.formataMoeda(pdvValor.getValor());
        // The spacing argument is the small-font column count minus the label and value lengths;
        // with 48 columns, a 20-character label and a 6-character value it is 48 - (6 + 20) = 22,
        // which pushes the value toward the right edge.
        vAux = StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte2 - (valor.length() + vAux.length()), true) + valor;
        daldanorImpressao.imprimeTexto(vAux, DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NEGRITO, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);

        daldanorImpressao.imprimeTexto(auxSep, DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NEGRITO, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.DIREITA);

        vAux = StringUtil.concatenaEspacoString("TOTAL R$", 0, false);
        valor = Utl.formataMoeda(pdvValor.getValor());
        // Same arithmetic against the larger font's column count, since the TOTAL line uses
        // FONTE1.
        vAux = StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte1 - (valor.length() + vAux.length()), true) + valor;
        daldanorImpressao.imprimeTexto(vAux, DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NEGRITO, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.DIREITA);

        imprimirSeparador();
    }

    private void imprimirSeparador() {
        daldanorImpressao.imprimeLinhaSeparador(DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL);
    }

    /**
     * On narrow printers the date goes on its own line; on 80 mm paper it is appended to the store
     * line.
     */
    protected void imprimirRodaPe() {
        daldanorImpressao.imprimeLinhaSeparador(DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL);
        String vAux;
        String dataAbertura = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(abertura);
        if (!daldanorImpressao.isImpressao80mm()) {
            // Both CX and ECF show the register's code; the store code is zero-padded to three
            // digits, so 7 prints as 007.
            vAux = "LJ: " + String.format("%03d", pdvValor.getPdv().getLoja().getCodigo()) + " CX: " + pdvValor.getPdv().getCodigo() + " ECF: " + pdvValor.getPdv().getCodigo();
            daldanorImpressao.imprimeTexto(vAux, DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);
            vAux = "Data: " + dataAbertura;
            daldanorImpressao.imprimeTexto(vAux, DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);
        } else {
            vAux = "LJ: " + String.format("%03d", pdvValor.getPdv().getLoja().getCodigo()) + " CX: " + pdvValor.getPdv().getCodigo() + " ECF: " + pdvValor.getPdv().getCodigo() + " " + dataAbertura;
            daldanorImpressao.imprimeTexto(vAux, DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);
        }

        // Parsing the HHmmss text as an Integer drops leading zeros, so 08:05:30 prints as 80530.
        vAux = "Abertura: " + Integer.valueOf(new SimpleDateFormat("HHmmss").format(abertura));
        daldanorImpressao.imprimeTexto(vAux, DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);
        // The operator line appears only while an operator is active.
        if (pdvDaldanor.getPdvLocal().getOperadorAtivo() != null) {
            vAux = "Operador: " + pdvDaldanor.getPdvLocal().getOperadorAtivo().getDescricaoCodigo();
            daldanorImpressao.imprimeTexto(vAux, DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);
        }
        daldanorImpressao.imprimeLinhaSeparadorSecao(DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL);
    }
}
