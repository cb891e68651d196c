/*
 * Typed-search dialog. Callers supply a search function from text to rows of (code, label, value),
 * and the subclass fills lista from it. Picking a row closes the dialog and posts the row's value
 * to the PDV input queue, while cancelling posts ESC.
 */
package daldanor.tela;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.tuples.Tuple3;
import daldanor.common.utils.Utils;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.Operacao;
import daldanor.entidades.TipoDado;
import daldanor.pdv.EntradaDado.Dado;
import daldanor.pdv.PdvDaldanor;

import java.util.ArrayList;
import java.util.List;

public abstract class DlgPesquisaDigitacao extends DlgEntradaDado {

	protected List<Tuple3<Integer, String, String>> lista;
	protected Utils.Function<String, List<Tuple3<Integer, String, String>>> pesquisa;
	protected Object valorSelecionado;

	public void mostrar(String titulo, Utils.Function<String, List<Tuple3<Integer, String, String>>> pesquisa) {
		this.pesquisa = pesquisa;
		// Emptied on each mostrar so rows from an earlier search are not shown.
		this.lista = new ArrayList<>();

		super.mostrar(titulo, TipoDado.TEXTO);
	}

	protected List<String> retornaLista() {
		List<String> ret = new ArrayList<>();
		// Creates lista when null, so the loop and later callers see an empty list.
		if (lista == null)
			lista = new ArrayList<Tuple3<Integer, String, String>>();
		for (Tuple3<Integer, String, String> i : lista) {
			ret.add(i.b);
		}
		return ret;
	}

	protected void selecionar(Integer posicao) {

		if (liberaAcaoBotao) { // processa a seleção somente uma vez
			fechar();
			Dado dado = new Dado();
			Object obj = null;
			dado.dispositivo = DispositivoEntrada.TECLADO;
			if (!Utils.nullOrEmpty(lista)) {
				// Marks the value as complete input; operacao is left unset in this branch.
				dado.completo = true;
				List<Tuple3<Integer, String, String>> retorno = lista;
				// posicao must be a valid index into lista; null or out of range throws.
				Tuple3<Integer, String, String> t = retorno.get(posicao);
				// The third element wins when present; e.g. (12, "Arroz", null) sends "12".
				obj = t.c == null ? t.a.toString() : t.c;
			} else {
				// With no rows, the selection becomes an ESC with an empty value, the same as
				// cancelar.
				dado.operacao = Operacao.ESC;
				obj = "";
			}
			dado.valor = obj;
			PdvDaldanor.get().getEntradaDado().insereDado(dado);
			DaldanorLogger.logDebugger(TagPdv.OPERACAO_OPERADOR,
					titulo + " - Valor informado: " + String.valueOf(dado.valor));
		}
		liberaAcaoBotao = false;
	}

	protected void cancelar() {
		if (liberaAcaoBotao) { // processa o botão somente uma vez
			fechar();
			Dado dado = new Dado();
			dado.dispositivo = DispositivoEntrada.TECLADO;
			dado.operacao = Operacao.ESC;
			dado.valor = "";
			PdvDaldanor.get().getEntradaDado().insereDado(dado);
		}
		liberaAcaoBotao = false;
	}

	public void setPesquisa(Utils.Function<String, List<Tuple3<Integer, String, String>>> pesquisa) {
		this.pesquisa = pesquisa;
	}

	public Object getValorSelecionado() {
		return valorSelecionado;
	}

}
