package daldanor.pdv.sat;

import daldanor.common.utils.DateUtils;

import java.util.Date;

/**
 * Read from the ConsultarStatusOperacional answer: its 25th field, DH_ULTIMA (yyyyMMddHHmmss), is
 * the SAT's last transmission to SEFAZ. Any other answer leaves ultimoEnvio null.
 */
public class InformacaoNotificacaoSat {

	private Date ultimoEnvio;

	public InformacaoNotificacaoSat(String textoRetorno) {
		String[] campos = textoRetorno == null ? new String[0] : textoRetorno.split("\\|", -1);
		if (campos.length > 24 && campos[1].trim().equals("10000")) {
			ultimoEnvio = DateUtils.parseAnyDate(campos[24]);
		}
	}

	public Date getUltimoEnvio() {
		return ultimoEnvio;
	}
}
