/*
 * Keyboard for Android input with no display: it always reports itself as the default input,
 * enabling and disabling only flip the inherited flag, and getDisplay returns null. Its
 * getDecodeTecla gives the raw TecladoAndroid key when called without a value and translates that
 * key into a Tecla when given one.
 */
package daldanor.dispositivos.teclados;

import daldanor.dispositivos.Display;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.Tecla;
import daldanor.entidades.TecladoAndroid;
import daldanor.entidades.Teclados;

public class DaldanorTecladoAndroidlmpl extends DaldanorTeclado {

    public DaldanorTecladoAndroidlmpl(PdvDispositivo pdvDispositivo) {
        super(pdvDispositivo);
    }

    @Override public boolean isEntradaPadrao() { return true; }
    @Override public Teclados getModeloTeclado() { return Teclados.ANDROID; }
    @Override public void habilitarTeclas() { tecladoHabilitado = true; }
    @Override public void desabilitarTeclas() { tecladoHabilitado = false; }
    @Override public void close() { }
    @Override public Display getDisplay() { return null; }

    /**
     * Returns null when a translated key matches none of the lookups below.
     */
    @Override
    protected Object getDecodeTecla(int tecla, Object valor) {
        // The non-null case is the second stage of enviaDados, where valor is the TecladoAndroid
        // returned earlier for the same code, so the cast below holds.
        if (valor != null) {
            Tecla teclaRetorno = null;

            // Constants are compared by reference; the two ENTER keys and ESC skip the lookups and
            // are set directly below.
            if(valor != TecladoAndroid.ESC && valor != TecladoAndroid.ENTER55 && valor != TecladoAndroid.ENTER104) {
                // Lookup order: the key's description as a Tecla description, then the key code's
                // constant as text, then its description as text.
                teclaRetorno = Tecla.fromDescricao(((TecladoAndroid) valor).getDescricao());
                if (teclaRetorno == null) teclaRetorno = Tecla.fromTexto(TecladoAndroid.fromInt(tecla).toString());
                if (teclaRetorno == null) teclaRetorno = Tecla.fromTexto(TecladoAndroid.fromInt(tecla).getDescricao());
            }

            if(valor == TecladoAndroid.ENTER55 || valor == TecladoAndroid.ENTER104) teclaRetorno = Tecla.ENTRA;
            if(valor == TecladoAndroid.ESC) teclaRetorno = Tecla.ESC;

            return teclaRetorno;
        } else return TecladoAndroid.fromInt(tecla);
    }

}
