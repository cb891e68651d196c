/*
 * Key-listening status component that receives a batch of message strings to notify.
 */
package daldanor.tela;

import java.util.Collection;

public abstract class Notificacao extends ComponenteStatus implements EscutaTecla {

	protected Notificacao(Componente pai, String nome) {
		super(pai,	nome);
	}
	
	public abstract void notificaMsgs(Collection<String> msgs);
}
