/*
 * Prints a container (vasilhame) receipt on the device that is current in PdvDaldanor. The
 * constructor copies that device and its column widths into the inherited fields. imprimir then
 * starts the printer and runs the header, title, body and footer before the cut. The body lists
 * each item as a zero-padded code, short description and quantity, then prints a barcode built
 * from the vasilhame id.
 */
package daldanor.pdv.impressao.venda;

import daldanor.common.utils.StringUtil;
import daldanor.entidades.Vasilhame;
import daldanor.entidades.VasilhameItem;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.impressao.DaldanorImpressao;
import daldanor.pdv.impressao.Impressao;

import java.text.NumberFormat;
import java.util.Locale;

public class ImpressaoVasilhame extends Impressao {
    /**
     * Set in the constructor to exactly two decimals.
     */
    protected NumberFormat nf = NumberFormat.getInstance(new Locale("pt", "BR"));
    private PdvDaldanor pdvDaldanor = PdvDaldanor.get();

    /**
     * Field initializers run before this body, so pdvDaldanor is already set here. The inherited
     * fields must be filled here because imprimir relies on them.
     */
    public ImpressaoVasilhame() {
        // Binds to the device current in PdvDaldanor when the object is built, so a later device
        // change does not reach this instance.
        this.dispositivoImpressao = pdvDaldanor.getDispositivoImpressao();
        this.daldanorImpressao = dispositivoImpressao.getDaldanorImpressao();
        this.qtdeCaracterFonte1 = daldanorImpressao.getCaracterFonte1();
        this.qtdeCaracterFonte2 = daldanorImpressao.getCaracterFonte2();
        this.nf.setMinimumFractionDigits(2);
        this.nf.setMaximumFractionDigits(2);
    }

    /**
     * Starts the printer first, then prints in a fixed order. The footer is given the local PDV
     * rather than a sale.
     */
    public void imprimir(Vasilhame vasilhame) {
        daldanorImpressao.iniciaImpressora();

        imprimeCabecalho(pdvDaldanor.getPdv().getLoja());
        imprimeTitulo();
        imprimeCorpo(vasilhame);
        imprimeRodaPe(pdvDaldanor.getPdvLocal());

        daldanorImpressao.ativaCorte();
        daldanorImpressao.avancaLinha();
        daldanorImpressao.imprimir();
    }

    private void imprimeCorpo(Vasilhame vasilhame) {
        // Fixed column titles, centred in bold.
        String vAux = "Código              Descrição              Qtde";
        daldanorImpressao.imprimeTexto(vAux, DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NEGRITO, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
        daldanorImpressao.imprimeLinhaSeparador(DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL);

        // Each code is padded to 13 characters by prefixing 13 zeros and cutting its own length
        // off the front, so "123" becomes "0000000000123". A longer code keeps only its last 13
        // characters.
        for (VasilhameItem item : vasilhame.getItens()) {
            //Código
            vAux = ("0000000000000" + item.getMercadoria().getCodigo().trim()).substring(item.getMercadoria().getCodigo().trim().length()).trim();

            //Descrição
            vAux += (" " + item.getMercadoria().getDescricaoReduzida());
            // The count passed is the width left after the text, the quantity and two more
            // columns. Width 48, text of 30 characters and quantity 5 give 48 - 30 - 1 - 2 = 15.
            vAux = StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte1 - vAux.length() - String.valueOf(item.getQtde()).length() - 2, true);

            vAux = vAux + " " + item.getQtde();

            daldanorImpressao.imprimeTexto(vAux, DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);
        }
        daldanorImpressao.imprimeLinhaSeparador(DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL);
        //Código de Barras
        vAux = ("0000000000000" + String.valueOf(vasilhame.getId()).trim()).substring(String.valueOf(vasilhame.getId()).trim().length() - 1).trim();
        // The id is padded like the item codes but with one character less cut off, so it yields
        // 14 characters: id 42 becomes "00000000000042".
        daldanorImpressao.imprimeCodigoBarra(vAux, DaldanorImpressao.Alinhamento.CENTRO, DaldanorImpressao.BarcodeImprimirTexto.EMAIXO, DaldanorImpressao.BarcodeTipo.TIPOC, DaldanorImpressao.AlturaBarCode.TAMANHO2, DaldanorImpressao.LarguraBarCode.TAMANHO2);
        daldanorImpressao.avancaLinha();
        daldanorImpressao.imprimeLinhaSeparador(DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL);
    }

    /**
     * Adds the vasilhame title and a separator after whatever the base title prints.
     */
    @Override
    protected void imprimeTitulo() {
        super.imprimeTitulo();
        String vAux = "Comprovante de Vasilhame";
        daldanorImpressao.imprimeTexto(vAux, DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NEGRITO, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
        daldanorImpressao.imprimeLinhaSeparador(DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL);
    }

}
