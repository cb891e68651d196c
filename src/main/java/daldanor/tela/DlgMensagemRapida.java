/*
 * Contract for short notices shown with a text, an image name and a tempo value.
 */
package daldanor.tela;

public abstract class DlgMensagemRapida extends DlgBase {

	public abstract void mostrar(String mensagem, String imagem, int tempo);

	@Override
	public abstract void fechar();

	public abstract void setMensagem(String mensagem);

}
