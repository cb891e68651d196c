/*
 * Placeholder dialog for a real dialog that becomes available later in proxy; fechar waits for it
 * and closes it on the UI thread.
 */
package daldanor.tela;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.utils.Utils;

public class DlgFuture extends DlgBase {
	
	DlgBase proxy;

	@Override
	public void fechar() {
		
		// aguarda a criação do diálogo real antes de fechá-lo
		int ct = 0;
		while (proxy == null) {
			Utils.sleep(100);
			// Throws on the 52nd pause if proxy is still null.
			if (ct++ > 50) {
				throw new ApplicationException("Falha ao aguardar o diálogo.");
			}
		}
		
		Tela.get().desregistraDialogo();
		Tela.get().executaThreadUI(() -> proxy.fechar());
	}

	public DlgBase getProxy() {
		return proxy;
	}
}
