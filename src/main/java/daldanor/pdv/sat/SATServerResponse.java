package daldanor.pdv.sat;

import java.io.Serializable;

/**
 * Answer of the remote SAT service: the device's answer, or msgErro when the service could not
 * reach the device.
 */
public class SATServerResponse implements Serializable {

	private static final long serialVersionUID = 6005312934577931090L;

	private DaldanorSat.RetornoSAT retornoSat;
	private String msgErro;

	public DaldanorSat.RetornoSAT getRetornoSat() {
		return retornoSat;
	}

	public void setRetornoSat(DaldanorSat.RetornoSAT retornoSat) {
		this.retornoSat = retornoSat;
	}

	public String getMsgErro() {
		return msgErro;
	}

	public void setMsgErro(String msgErro) {
		this.msgErro = msgErro;
	}
}
