package daldanor.dispositivos;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.entidades.TipoTEF;
import daldanor.entidades.Usuario;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * What a TEF operation was asked to do and what it returned (receipts, NSUs, card and network
 * codes). The TEF hands it back through the input queue as a DADO_GENERICO.
 */
@Getter
@Setter
public class DaldanorInfoTEF {

	private TipoTEF tipoTEF;
	private double valor;
	private int totalParcelas;
	private String numeroCupom;
	private Date dataHora;
	private Date dataHoraTransacao;
	private Usuario operador;
	/** TEF function codes that must not be offered, separated by ";". */
	private String restricoes;
	private String nsu;
	private String nsuHost;
	private String nsuOrigem;
	private String via1;
	private String via2;
	private String codigoAutorizacao;
	private String codAutEstendido;
	private String dadosComplementares;
	private String bin;
	private String embosso;
	private String bandeira;
	private String codigoBandeira;
	private String rede;
	private String codigoRede;
	private String codigoEstabelecimento;
	private String cnpjCredenciadoraNFCE;
	private String codigoCredenciadoraNFCE;
	private String bandeiraNFCe;
	private String autorizacaoNFCE;
	private String cpf;
	private String telefone;
	/** Field type of a banking correspondent payment or its cancellation. */
	private int operCorrespondenteBancario;
	private String erro;
	private boolean pago;
	private boolean cancelado;
	private boolean confirmadaTransacao;
	private boolean suportePencendia;
	private boolean exibirQrCodeTela;

	/** The info of the last operation a TEF ran (it is kept there as protected state). */
	public static DaldanorInfoTEF ultimaOperacao(DaldanorTEF tef) {
		return tef.daldanorInfoTEF;
	}

	/** Writes the main values to the TEF debug log, under the given title. */
	public void geraInfosTef(String titulo) {
		DaldanorLogger.logDebugger(TagPdv.TEF, () -> titulo + ": cupom=" + numeroCupom + " valor=" + valor + " parcelas=" + totalParcelas
				+ " nsu=" + nsu + " nsuHost=" + nsuHost + " autorizacao=" + codigoAutorizacao + " bandeira=" + bandeira
				+ " pago=" + pago + " cancelado=" + cancelado + " erro=" + erro);
	}
}
