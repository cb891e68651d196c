package daldanor.pdv.workflow.vos;

/**
 * Pedido da lista de eventos monitorados (controle) a um serviço HTTP.
 */
public class PacoteControle {

	private int codigoLoja;
	private int codigoPdv;

	public void setCodigoLoja(int codigoLoja) {
		this.codigoLoja = codigoLoja;
	}

	public void setCodigoPdv(int codigoPdv) {
		this.codigoPdv = codigoPdv;
	}
}
