/*
 * Declares the SAT device calls the PDV makes. Each takes a session number, and every one except
 * ConsultarSAT also takes the activation code. Each answers a RetornoSAT, whose setTextoRetorno
 * splits the device's pipe-separated text into fields. SATServerResponse carries that same object
 * back when the device is remote.
 */
package daldanor.pdv.sat;

import daldanor.common.utils.DateUtils;
import daldanor.common.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.Date;

/**
 * The functions of a SAT device (CF-e-SAT), each answering with the device's pipe-separated text.
 */
public interface DaldanorSat {

	RetornoSAT ConsultarSAT(int numeroSessao);

	RetornoSAT ConsultarStatusOperacional(int numeroSessao, String codigoDeAtivacao);

	RetornoSAT ExtrairLogs(int numeroSessao, String codigoDeAtivacao);

	RetornoSAT ConsultarNumeroSessao(int numeroSessao, String codigoDeAtivacao, int cNumeroDeSessao);

	RetornoSAT TrocarCodigoDeAtivacao(int numeroSessao, String codigoDeAtivacao, int opcao, String novoCodigo, String confNovoCodigo);

	RetornoSAT EnviarDadosVenda(int numeroSessao, String codigoDeAtivacao, String dadosVenda);

	RetornoSAT CancelarUltimaVenda(int numeroSessao, String codigoDeAtivacao, String chave, String dadosCancelamento);

	RetornoSAT TesteFimAFim(int numeroSessao, String codigoDeAtivacao, String dadosVenda);

	RetornoSAT ConsultarUltimaSessaoFiscal(int numeroSessao, String codigoDeAtivacao, String arquivo);

	RetornoSAT AssociarAssinatura(int numeroSessao, String codigoDeAtivacao, String cnpjSoftwareHouseContribuinte, String novaAssinauta);

	/** Sends a printout to the printer attached to the device's host. */
	String ImpressaoCupom(ByteArrayOutputStream byteArrayOutputStream);

	int getClientesConectados();

	String getCodigoAtivacao();

	Double versaoLeiaute();

	void close();

	void recarregaBiblioteca();

	Object getInfoSat();

	/**
	 * A device answer. Sale and cancellation answers (codes 06xxx and 07xxx) read
	 * numeroSessao|EEEEE|CCCC|mensagem|cod|mensagemSEFAZ and, when emitted,
	 * |arquivoCFeBase64|timeStamp|chaveConsulta|valorTotalCFe|CPFCNPJValue|assinaturaQRCODE. The other
	 * functions answer numeroSessao|EEEEE|mensagem|cod|mensagemSEFAZ|... A text that is not a device
	 * answer (a connection failure) becomes the message, with EEEEE 0.
	 */
	class RetornoSAT implements Serializable {

		/**
		 * RetornoSAT crosses the wire inside SATServerResponse, so this value must match on both
		 * ends.
		 */
		private static final long serialVersionUID = 4211766356807224187L;

		private String textoRetorno;
		private int EEEEE;
		private int CCCC;
		private String mensagem;
		private String arqbase64;
		private Date dataHoraEmissao;
		private String chageAcesso;
		private double valorTotalCFe;
		private String CPFCNPJValue;
		private String assinaturaQRCODE;
		private boolean timeout;

		public String getTextoRetorno() {
			return textoRetorno;
		}

		public void setTextoRetorno(String textoRetorno) {
			this.textoRetorno = textoRetorno;
			// A null text gives no fields. The -1 limit keeps trailing empty fields, so they still
			// count toward the 12 that the emitted branch needs.
			String[] campos = textoRetorno == null ? new String[0] : textoRetorno.split("\\|", -1);
			// With fewer than three fields, or a first or second field that is not all digits, the
			// text is not a device answer. It is kept whole as the message and EEEEE stays 0. For
			// example, a text with no '|' has one field and stops here.
			if (campos.length < 3 || !campos[0].trim().matches("\\d+") || !campos[1].trim().matches("\\d+")) {
				mensagem = textoRetorno;
				return;
			}
			EEEEE = Utils.parseInt(campos[1]);
			// Codes 6000 to 7999 are sale and cancellation answers, which put CCCC before the
			// message and so move it from field 2 to field 3. For 123|06000|0000|Emitido, CCCC is
			// 0 and the message is Emitido, while 123|10000|Resposta gives the message Resposta.
			boolean fiscal = EEEEE >= 6000 && EEEEE < 8000;
			int i = 2;
			if (fiscal) {
				CCCC = Utils.parseInt(campos[i++]);
			}
			mensagem = i < campos.length ? campos[i] : null;
			// Only a fiscal answer with at least 12 fields fills the emitted data. A shorter one
			// leaves those fields null and valorTotalCFe at 0.
			if (fiscal && campos.length > 11) {
				arqbase64 = campos[6];
				dataHoraEmissao = DateUtils.parseAnyDate(campos[7]);
				chageAcesso = campos[8];
				valorTotalCFe = Utils.parseDouble(campos[9]);
				CPFCNPJValue = campos[10];
				assinaturaQRCODE = campos[11];
			}
		}

		public int getEEEEE() {
			return EEEEE;
		}

		public int getCCCC() {
			return CCCC;
		}

		public String getMensagem() {
			return mensagem;
		}

		public String getArqbase64() {
			return arqbase64;
		}

		public Date getDataHoraEmissao() {
			return dataHoraEmissao;
		}

		public String getChageAcesso() {
			return chageAcesso;
		}

		public double getValorTotalCFe() {
			return valorTotalCFe;
		}

		public String getCPFCNPJValue() {
			return CPFCNPJValue;
		}

		public String getAssinaturaQRCODE() {
			return assinaturaQRCODE;
		}

		public boolean isTimeout() {
			return timeout;
		}

		/**
		 * The parsing never touches timeout; only this setter changes it.
		 */
		public void setTimeout(boolean timeout) {
			this.timeout = timeout;
		}
	}
}
