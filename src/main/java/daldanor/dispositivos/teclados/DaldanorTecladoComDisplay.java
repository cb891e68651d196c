/*
 * Keyboards with a two-line character display keep the text in a Display object and push it to
 * hardware from a cyclic job. iniciaJobDisplay starts that job; until a subclass calls it, display
 * changes never reach the device. Each tick pads each changed line to the display width, compares
 * it with the text last sent, and writes only the differing span through the subclass's
 * escreveDisplay, after accent folding and clipping. Text longer than the first line spills onto
 * the second line when the second line itself did not change.
 */
package daldanor.dispositivos.teclados;

import daldanor.common.utils.StringUtil;
import daldanor.dispositivos.Display;
import daldanor.entidades.PdvDispositivo;
import daldanor.job.Jobs;

import java.util.HashMap;
import java.util.Map;

public abstract class DaldanorTecladoComDisplay extends DaldanorTeclado {

    /**
     * Span of a row to rewrite: its starting column and the replacement text.
     */
    private static class RowChange {
        int col;
        String data;
    }

    protected Display display;
    /**
     * Last text sent for each row, padded to the width; starting empty makes the first tick write
     * the whole padded row.
     */
    private String linha1Old = "";
    private String linha2Old = "";

    /**
     * Built on the first call of getCaracteresEspeciais and shared by all instances.
     */
    private static Map<Character, Character> caracteresEspeciais;

    public DaldanorTecladoComDisplay(PdvDispositivo pdvDispositivo){
        super(pdvDispositivo);

        display = new Display();
        display.setDisplayTeclado(true);
    }

    protected abstract void posicionaCursor(int linha, int coluna);
    protected abstract void limpaDisplay();
    protected abstract void escreveDisplay(int linha, int coluna, String texto);

    @Override
    public Display getDisplay() {
        return display;
    }

    /**
     * Out-of-range rows fall back to row 1, negative columns to 0, and a column at or past the
     * width writes nothing. The text is cut to the columns left: with 20 columns, column 15 and
     * "ABCDEFGH", only "ABCDE" is written.
     */
    private void doEscreveDisplay(int linha, int coluna, String texto) {
        if (linha < 1 || linha > 2)
            linha = 1;
        if (coluna < 0)
            coluna = 0;
        else if (coluna >= display.getQtdeColunas())
            return;
        int maxTamTexto = display.getQtdeColunas() - coluna;
        // Folding maps one character to one character, so it is done before measuring without
        // changing the length.
        texto = retiraCaracteresEspeciais(texto);
        if (texto.length() > maxTamTexto) {
            texto = texto.substring(0, maxTamTexto);
        }

        escreveDisplay(linha, coluna, texto);
    }

    // Returns the span of newRow that differs from oldRow, or null when nothing changed
    private RowChange rowChange(String oldRow, String newRow) {
        // Example: old "PRECO 10", new "PRECO 12" gives start 7, stop 8, so col 7 and data "2".
        // Unchanged characters between two differences are included in the span.
        int start = -1, stop = -1;
        for (int i = 0; i < newRow.length(); i++) {
            char charAntigo;
            if (i < oldRow.length())
                charAntigo = oldRow.charAt(i);
            else
                charAntigo = 0;

            char charNovo = newRow.charAt(i);
            if (charAntigo != charNovo) {
                if (start == -1)
                    start = i;
                stop = i + 1;
            }
        }
        if (start != -1) {
            RowChange rc = new RowChange();
            rc.col = start;
            rc.data = newRow.substring(start, stop);
            return rc;
        } else
            return null;
    }

    protected void iniciaJobDisplay() {
        // Runs every 50 ms. Each flag is cleared before its line is read, so a change made during
        // the tick is picked up on the next one.
        Jobs.registerCyclicMillis(50, () -> {
            String restante = null;
            int qtdeCols = display.getQtdeColunas();
            if (display.isLinha1Alterada()) {
                display.setLinha1Alterada(false);
                String linha1 = display.getDisplay();
                linha1 = StringUtil.rpad(linha1, ' ', qtdeCols);
                // With 20 columns and a 25-character line, the last 5 characters become restante
                // for row 2.
                if (linha1.length() > qtdeCols) {
                    restante = linha1.substring(qtdeCols);
                    linha1 = linha1.substring(0, qtdeCols);
                }
                RowChange rc = rowChange(linha1Old, linha1);
                if (rc != null)
                    doEscreveDisplay(1, rc.col, rc.data);
                // The old text is updated even when nothing differed, so the next comparison uses
                // what the hardware now shows.
                linha1Old = linha1;
            }

            if (display.isLinha2Alterada()) {
                display.setLinha2Alterada(false);
                String linha2 = display.getComplemento();
                if (linha2 == null)
                    linha2 = "";
                linha2 = StringUtil.rpad(linha2, ' ', qtdeCols);
                RowChange rc = rowChange(linha2Old, linha2);
                if (rc != null)
                    doEscreveDisplay(2, rc.col, rc.data);
                linha2Old = linha2;
            } else if (restante != null) {
                String linha2 = StringUtil.rpad(restante, ' ', qtdeCols);
                RowChange rc = rowChange(linha2Old, linha2);
                if (rc != null)
                    doEscreveDisplay(2, rc.col, rc.data);
                linha2Old = linha2;
            }
        });
    }

    /**
     * Characters with no entry in the map are copied unchanged.
     */
    private static String retiraCaracteresEspeciais(String texto) {
        StringBuilder ret = new StringBuilder(texto.length());
        Map<Character, Character> charsEspeciais = getCaracteresEspeciais();
        for (char c : texto.toCharArray()) {
            if (charsEspeciais.containsKey(c)) {
                ret.append(charsEspeciais.get(c));
            } else
                ret.append(c);
        }
        return ret.toString();
    }

    /**
     * Maps accented Latin letters, ç, ñ and the ordinal signs ª and º to plain ASCII letters,
     * keeping case.
     */
    protected static Map<Character, Character> getCaracteresEspeciais(){
        if ( caracteresEspeciais == null) {
            caracteresEspeciais = new HashMap<>();
            caracteresEspeciais.put('à', 'a');
            caracteresEspeciais.put('á', 'a');
            caracteresEspeciais.put('ã', 'a');
            caracteresEspeciais.put('â', 'a');
            caracteresEspeciais.put('ä', 'a');
            caracteresEspeciais.put('ª', 'a');
            caracteresEspeciais.put('À', 'A');
            caracteresEspeciais.put('Á', 'A');
            caracteresEspeciais.put('Ã', 'A');
            caracteresEspeciais.put('Â', 'A');
            caracteresEspeciais.put('Ä', 'A');
            caracteresEspeciais.put('è', 'e');
            caracteresEspeciais.put('é', 'e');
            caracteresEspeciais.put('ê', 'e');
            caracteresEspeciais.put('ë', 'e');
            caracteresEspeciais.put('È', 'E');
            caracteresEspeciais.put('É', 'E');
            caracteresEspeciais.put('Ê', 'E');
            caracteresEspeciais.put('Ë', 'E');
            caracteresEspeciais.put('ì', 'i');
            caracteresEspeciais.put('í', 'i');
            caracteresEspeciais.put('î', 'i');
            caracteresEspeciais.put('ï', 'i');
            caracteresEspeciais.put('Ì', 'I');
            caracteresEspeciais.put('Í', 'I');
            caracteresEspeciais.put('Î', 'I');
            caracteresEspeciais.put('Ï', 'I');
            caracteresEspeciais.put('ò', 'o');
            caracteresEspeciais.put('ó', 'o');
            caracteresEspeciais.put('õ', 'o');
            caracteresEspeciais.put('ô', 'o');
            caracteresEspeciais.put('ö', 'o');
            caracteresEspeciais.put('º', 'o');
            caracteresEspeciais.put('Ò', 'O');
            caracteresEspeciais.put('Ó', 'O');
            caracteresEspeciais.put('Õ', 'O');
            caracteresEspeciais.put('Ô', 'O');
            caracteresEspeciais.put('Ö', 'O');
            caracteresEspeciais.put('ù', 'u');
            caracteresEspeciais.put('ú', 'u');
            caracteresEspeciais.put('û', 'u');
            caracteresEspeciais.put('ü', 'u');
            caracteresEspeciais.put('Ù', 'U');
            caracteresEspeciais.put('Ú', 'U');
            caracteresEspeciais.put('Û', 'U');
            caracteresEspeciais.put('Ü', 'U');
            caracteresEspeciais.put('ý', 'y');
            caracteresEspeciais.put('ÿ', 'y');
            caracteresEspeciais.put('Ý', 'Y');
            caracteresEspeciais.put('ç', 'c');
            caracteresEspeciais.put('Ç', 'C');
            caracteresEspeciais.put('ñ', 'n');
            caracteresEspeciais.put('Ñ', 'N');
        }
        return caracteresEspeciais;
    }

}
