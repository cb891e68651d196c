/*
 * Turns key presses from a keyboard device into input records for the point-of-sale input queue.
 * The constructor loads the key mappings of the device's keyboard layout into a map indexed by key
 * code. enviaDados looks up each key there and rewrites the mapped operation and value according
 * to that operation, the open dialog and the shift flag, then queues the record. Subclasses decode
 * keys through getDecodeTecla, which is called first with a null value for the raw device key and
 * then again with that key to translate it. setPesquisaTexto lets unmapped keys through as plain
 * keys.
 */
package daldanor.dispositivos.teclados;

import daldanor.common.persistance.Dao;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.daos.MapeamentoTeclaDao;
import daldanor.dispositivos.Display;
import daldanor.dispositivos.Dispositivo;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.MapeamentoTecla;
import daldanor.entidades.Operacao;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.Tecla;
import daldanor.entidades.Teclados;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.PdvDaldanor;
import daldanor.tela.DlgBase;
import daldanor.tela.DlgListaSelecao;
import daldanor.tela.DlgPesquisaDigitacao;
import daldanor.tela.Tela;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class DaldanorTeclado implements Dispositivo {
    protected boolean tecladoHabilitado = true;
    /**
     * Each mapping is stored under its own keyCode when it has one, otherwise under its
     * codigoTecla.
     */
    private Map<Integer, MapeamentoTecla> listaTecla = new HashMap<>();
    /**
     * While true, every key, mapped or not, takes the plain-key branch of enviaDados instead of
     * the operation switch.
     */
    private boolean pesquisaTexto;

    abstract public void habilitarTeclas();
    abstract public void desabilitarTeclas();
    abstract public Display getDisplay();
    abstract public boolean isEntradaPadrao();
    abstract public Teclados getModeloTeclado();
    abstract protected Object getDecodeTecla(int tecla, Object valor);

    public DaldanorTeclado(PdvDispositivo pdvDispositivo) {
        List<MapeamentoTecla> lista = Dao.getDao(MapeamentoTeclaDao.class).list("tecladoLeiauteId = " + pdvDispositivo.getTecladoLeiaute().getId());
        for (MapeamentoTecla tecla : lista) {
            // When two mappings resolve to the same code, the one later in the list replaces the
            // earlier.
            listaTecla.put(tecla.getKeyCode() != null ? tecla.getKeyCode() : tecla.getCodigoTecla(), tecla);
        }
    }

    /**
     * Same as pressing without shift and with no typed character.
     */
    public void enviaDados(int keyCode) {
        enviaDados(keyCode, false);
    }

    public void enviaDados(int keyCode, boolean shift) {
        enviaDados(keyCode, shift, (char) 0);
    }

    public void enviaDados(int keyCode, boolean shift, char keyChar){
        MapeamentoTecla mapeamentoTecla = listaTecla.get(keyCode);
        EntradaDado.Dado dado = new EntradaDado.Dado();
        dado.dispositivo = DispositivoEntrada.TECLADO;
        dado.operacao = mapeamentoTecla != null ? mapeamentoTecla.getOperacao() : null;
        // With a null value the subclass returns the raw decoded key, which the non-shift branch
        // later feeds back in for translation.
        dado.valor = getDecodeTecla(keyCode, null);
        // Outside text search, a key with no mapping or no operation is dropped and nothing is
        // queued; this also means dado.operacao is non-null below.
        if (!pesquisaTexto && (mapeamentoTecla == null || mapeamentoTecla.getOperacao() == null)) {
            return;
        }

        // An operation with code 0 is handled like text search, through the else branch.
        if (!pesquisaTexto && dado.operacao.getCodigo() != 0) {
            switch (dado.operacao) {
                case UPARROW:
                    dado.operacao = Operacao.TECLA;
                    dado.valor = Tecla.UPARROW;
                    break;
                case DOWNARROW:
                    dado.operacao = Operacao.TECLA;
                    dado.valor = Tecla.DOWNARROW;
                    break;
                case BACKSPACE:
                    dado.operacao = Operacao.TECLA;
                    dado.valor = Tecla.BACKSPACE;
                    break;
                // VEZES becomes a plain key only while a list-selection dialog is open; otherwise
                // it stays VEZES with the raw decoded value.
                case VEZES: {
                    DlgBase dialogoAberto = Tela.get().getDialogoAberto();
                    if (dialogoAberto instanceof DlgListaSelecao) {
                        dado.operacao = Operacao.TECLA;
                        dado.valor = Tecla.VEZES;
                    }
                    break;
                }
                case TECLA:
                    // The mapping's complemento names the key to send.
                    dado.valor = Tecla.fromDescricao(mapeamentoTecla.getComplemento());
                    break;
                case ENTRA:
                    dado.valor = Tecla.ENTRA;
                    dado.operacao = Operacao.ENTRA;
                    break;
                case ESC:
                    dado.valor = Tecla.ESC;
                    dado.operacao = Operacao.ESC;
                    break;
                case FUNCAO:
                    dado.operacao = Operacao.FUNCAO;
                    // The value is the operation's text in lower case.
                    dado.valor = mapeamentoTecla.getOperacao().toString().toLowerCase();
                    break;
                default:
                    // Other operations keep the raw decoded value unless the mapping supplies a
                    // non-empty complemento.
                    if (!StringUtil.nullOrEmpty(mapeamentoTecla.getComplemento()))
                        dado.valor = mapeamentoTecla.getComplemento();
                    break;
            }
        } else {
            if (!shift) {
                // Second decoding stage: the subclass translates the raw key it returned above.
                dado.valor = getDecodeTecla(keyCode, dado.valor);
                DlgBase dialogoAberto = Tela.get().getDialogoAberto();
                // In a typed-search dialog everything is a plain key; elsewhere ENTRA and ESC keep
                // their operation and everything else becomes a plain key.
                if (dialogoAberto instanceof DlgPesquisaDigitacao) {
                    dado.operacao = Operacao.TECLA;
                } else if (!Utils.in(dado.operacao, Operacao.ENTRA, Operacao.ESC)) {
                    dado.operacao = Operacao.TECLA;
                }
            } else {
                // With shift the key comes from the typed character; through the shorter overloads
                // that character is 0.
                dado.valor = Tecla.fromDescricao(Character.toString(keyChar));
                dado.operacao = Operacao.TECLA;
            }
        }
        // Every path except the early return reaches this single hand-off to the PDV input
        // handler.
        PdvDaldanor.get().getEntradaDado().insereDado(dado);
    }

    public void setPesquisaTexto(boolean pesquisaTexto) {
        this.pesquisaTexto = pesquisaTexto;
    }

    public boolean isTecladoHabilitado() {
        return tecladoHabilitado;
    }
}
