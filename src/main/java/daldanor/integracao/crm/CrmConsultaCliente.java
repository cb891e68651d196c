/*
 * CRM request carrying pdvId and codigoDigitado, taken by atualizaCliente and confirmaCrm in
 * DaldanorIntegracaoCRM; it adds only these two fields to CrmRequest.
 */
package daldanor.integracao.crm;

public class CrmConsultaCliente extends CrmRequest {
	
	private static final long serialVersionUID = 1L;
	
	private int pdvId;
	private String codigoDigitado;
	
	public int getPdvId() {
		return pdvId;
	}
	public void setPdvId(int pdvId) {
		this.pdvId = pdvId;
	}
	public String getCodigoDigitado() {
		return codigoDigitado;
	}
	public void setCodigoDigitado(String codigoDigitado) {
		this.codigoDigitado = codigoDigitado;
	}
}
