/*
 * Base for confirmation dialogs whose numbered buttons become keyboard key events posted to the
 * PDV input queue, so a click acts like the matching key.
 */
package daldanor.tela;

import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.Operacao;
import daldanor.entidades.Tecla;
import daldanor.pdv.EntradaDado.Dado;
import daldanor.pdv.PdvDaldanor;

public abstract class DlgConfirmacao extends DlgBase {
	
    protected static final String[] NUMS = { "UM", "DOIS", "TRES", "QUATRO", "CINCO" };

	public abstract void mostrar(String titulo, String mensagem, String... opcoes);

	public void botaoPressionado(int btn) {
		Dado dado = new Dado();
		dado.dispositivo = DispositivoEntrada.TECLADO;
		dado.operacao = Operacao.TECLA;
		// btn is zero-based: 0 maps to "UM", 4 to "CINCO"; any value outside 0..4 throws.
		dado.valor = Tecla.fromTexto(NUMS[btn]);
		PdvDaldanor.get().getEntradaDado().insereDado(dado);
	}
}
