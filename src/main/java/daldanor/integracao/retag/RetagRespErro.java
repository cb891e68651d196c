/*
 * Response bean that adds two message strings, msgPdv and msgErro, to the codes inherited from
 * RetagResposta; both are null until set.
 */
package daldanor.integracao.retag;

public class RetagRespErro extends RetagResposta {

	private static final long serialVersionUID = 1L;
	
	private String msgPdv;
	private String msgErro;
	
	public String getMsgPdv() {
		return msgPdv;
	}
	
	public void setMsgPdv(String msgPdv) {
		this.msgPdv = msgPdv;
	}
	
	public String getMsgErro() {
		return msgErro;
	}
	
	public void setMsgErro(String msgErro) {
		this.msgErro = msgErro;
	}

}
