/*
 * Base for list selection dialogs over (code, text) pairs. The subclass shows the texts, and
 * picking a row writes that row's code into the PDV input buffer before an ENTRA event is posted.
 */
package daldanor.tela;

import daldanor.common.tuples.Tuple2;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.Operacao;
import daldanor.pdv.EntradaDado.Dado;
import daldanor.pdv.PdvDaldanor;

import java.util.ArrayList;
import java.util.List;

public abstract class DlgListaSelecao extends DlgBase {

    /**
     * Null until mostrar or atualizaLista sets it; every method that reads rows needs it set.
     */
    private List<Tuple2<Integer, String>> lista;

    protected abstract void doMostrar(String titulo, Integer fontSize, String header, String footer);

    public void mostrar(String titulo, List<Tuple2<Integer, String>> lista, Integer fontSize, String header, String footer) {
        this.lista = lista;
        doMostrar(titulo, fontSize, header, footer);
    }

    /**
     * Replaces the data only; nothing here redraws the dialog.
     */
    public void atualizaLista(List<Tuple2<Integer, String>> lista) {
    	this.lista = lista;
    }
    
	protected List<String> retornaLista() {
		List<String> ret = new ArrayList<>(lista.size());
		for (Tuple2<Integer, String> i : lista) {
			ret.add(i.b);
		}
		return ret;
	}

	protected List<Integer> retornaListaCodigos() {
		List<Integer> ret = new ArrayList<>(lista.size());
		for (Tuple2<Integer, String> i : lista) {
			ret.add(i.a);
		}
		return ret;
	}
	
    protected void selecionar(Integer posicao) {
        // Positions index lista. For example, with [(7,"A"),(9,"B")], posicao 1 puts "9" in the
        // buffer, and null clears it to "".
        PdvDaldanor.get().getEntradaDado().setBufferEntrada(posicao == null ? "" : lista.get(posicao).a.toString());
    }

    protected List<Integer> retornaCodigosSelecionados(List<Integer> posicoes) {
        List<Integer> codigosSelecionados = new ArrayList<>();
        for (Integer p : posicoes) {
            codigosSelecionados.add(lista.get(p).a);
        }
        return codigosSelecionados;
    }
    
    protected void botaoCancelar() {
		if (liberaAcaoBotao) {
			Dado dado = new Dado();
			dado.dispositivo = DispositivoEntrada.TECLADO;
			dado.operacao = Operacao.ESC;
			dado.valor = "";
			PdvDaldanor.get().getEntradaDado().insereDado(dado);
		}
		liberaAcaoBotao = false;
    }
    
    protected void botaoOK(int posicaoSelecionada) {
		if (liberaAcaoBotao) {
			// The buffer is filled before ENTRA is queued, so the code is already there when ENTRA
			// is handled.
			selecionar(posicaoSelecionada);
			Dado dado = new Dado();
			dado.dispositivo = DispositivoEntrada.TECLADO;
			dado.operacao = Operacao.ENTRA;
			PdvDaldanor.get().getEntradaDado().insereDado(dado);
		}
		liberaAcaoBotao = false;
    }
    
    protected String selecionarDado(Integer posicao) {
        // Returns the row's text rather than its code.
        return posicao == null ? "" : lista.get(posicao).b.toString();
    }
}
