/*
 * Base for dialogs showing a QR code from bytes. Cancelling posts ESC to the PDV input queue and
 * asks the TEF service to cancel its operation.
 */
package daldanor.tela;

import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.Operacao;
import daldanor.pdv.EntradaDado.Dado;
import daldanor.pdv.PdvDaldanor;
import daldanor.tef.DaldanorTefService;

public abstract class DlgQrCode extends DlgBase  {

	protected byte[] qrCode;	

	public abstract void setQrCode(String mensagem, byte[] qrCode);
	public abstract void mostrar(String mensagem, byte[] qrCode);
	public abstract void criaDialogoCliente(String mensagem, byte[] qrCode);


	protected void botaoCancela() {
		if (liberaAcaoBotao) { // processa o botão somente uma vez
			Dado dado = new Dado();
			dado.dispositivo = DispositivoEntrada.TECLADO;
			dado.operacao = Operacao.ESC;
			PdvDaldanor.get().getEntradaDado().insereDado(dado);
		}
		liberaAcaoBotao = false;
    	// This call is outside the flag check, so the TEF cancel runs on every press, not just the
    	// first.
    	DaldanorTefService.getInstance().cancelaOperacao(false);
	}

	public byte[] getQrCode() {
		return qrCode;
	}

}
