/*
 * Runs SiTef operations on the desktop PDV by passing each hook of the parent to a CliSiTef
 * object, which this class creates when carregaBlibioteca configures the library. CliSiTef.ini is
 * read first so its transaction lists can fill the defaults, then the library is configured and
 * the pinpad probed. setModalidade and setParametros store the values that iniciaSiTefInterativo
 * sends, so they must run before it; the continue, buffer, field-type and next-command calls then
 * drive the interactive session step by step.
 */
package daldanor.tef.sitef;

import clisitef.CliSiTef;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.tela.DlgBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

/**
 * SiTef TEF of the desktop PDV, through the CliSiTef client library. CliSiTef.ini in the working
 * folder, when present, gives the transaction lists and port that the service settings leave
 * empty.
 */
public class DaldanorTefSitefImpl extends DaldanorTefSitef {

	/**
	 * Declared without an initializer on purpose: carregaBlibioteca assigns it while the parent
	 * constructor runs, and a Java field initializer would run afterwards and overwrite it.
	 */
	private CliSiTef cliSiTef;

	private int modalidade;

	private String valor;

	private String cupomFiscal;

	private String operador;

	public DaldanorTefSitefImpl(ConfigServico config) {
		super(config);
	}

	/** Runs from the parent's constructor, before this class's own fields are set. */
	@Override
	protected void carregaBlibioteca() {
		// Stays empty when the file is missing or cannot be read, so carregaTransacoesDefault
		// still runs, on empty properties.
		Properties ini = new Properties();
		File arquivoIni = new File("CliSiTef.ini");
		if (arquivoIni.exists()) {
			try (InputStream entrada = new FileInputStream(arquivoIni)) {
				ini.load(entrada);
			} catch (IOException e) {
				DaldanorLogger.error("Falha ao ler " + arquivoIni.getAbsolutePath(), e);
			}
		}
		carregaTransacoesDefault(ini);
		cliSiTef = new CliSiTef();
		// Without a host name the address passed is null; otherwise host and port are joined, e.g.
		// host "srv" with port 5000 gives "srv:5000".
		String endereco = configSitef.getHostName() == null ? null : configSitef.getHostName() + ":" + portaSitef;
		int ret = cliSiTef.configuraIntSiTefInterativo(endereco, configSitef.getCodigoEmpresa(), numeroTerminal, retornaConfigs());
		DaldanorLogger.logDebugger(TagPdv.TEF, "ConfiguraIntSiTefInterativo " + endereco + " retorno " + ret);
		// Only a zero return counts as started, and the pinpad is probed only after a successful
		// start, with 1 taken as present.
		iniciadoSucesso = ret == 0;
		utilizaPinPad = iniciadoSucesso && cliSiTef.verificaPresencaPinPad() == 1;
	}

	@Override
	protected void setModalidade(int modalidade) {
		this.modalidade = modalidade;
	}

	/** Takes value, coupon and operator of the operation about to start. */
	@Override
	protected void setParametros() {
		// Locale.ROOT fixes the dot as decimal separator so the replace always finds it: 12.5
		// becomes "12.50", then "12,50".
		valor = String.format(Locale.ROOT, "%.2f", daldanorInfoTEF.getValor()).replace('.', ',');
		cupomFiscal = daldanorInfoTEF.getNumeroCupom();
		// Operator code as text, or an empty string when the operation has no operator.
		operador = daldanorInfoTEF.getOperador() != null ? String.valueOf(daldanorInfoTEF.getOperador().getCodigo()) : "";
		// Date and time already set are kept; only when data is null are both taken from the
		// clock, as eight digits year-month-day and six digits hour-minute-second.
		if (data == null) {
			data = String.format("%tY%<tm%<td", new Date());
			hora = String.format("%tH%<tM%<tS", new Date());
		}
	}

	@Override
	protected int obtemPendencias(String data, String numeroCupom) {
		return cliSiTef.obtemQuantidadeTransacoesPendentes(data, numeroCupom);
	}

	@Override
	protected int iniciaSiTefInterativo() {
		// Sends the modality and the values stored by setModalidade and setParametros, so both
		// must have run for this operation.
		return cliSiTef.iniciaFuncaoSiTefInterativo(modalidade, valor, cupomFiscal, data, hora, operador,
				retornaConfigsDesabilitadasCartao());
	}

	@Override
	protected int continuaSiTefInterativo() {
		return cliSiTef.continuaFuncaoSiTefInterativo();
	}

	@Override
	protected String getBufferLeitura() {
		return cliSiTef.getBuffer();
	}

	@Override
	protected void setBuffer(String retDado) {
		cliSiTef.setBuffer(retDado);
	}

	@Override
	protected int getProximoComando() {
		return cliSiTef.getProximoComando();
	}

	@Override
	protected void setContinuaNavegacao(int codigoCancelamento) {
		cliSiTef.setContinuaNavegacao(codigoCancelamento);
	}

	@Override
	protected void fechaDialogo(DlgBase dialogoAberto) {
		if (dialogoAberto != null) {
			dialogoAberto.fechar();
		}
	}

	@Override
	protected int getTipoCampo() {
		return cliSiTef.getTipoCampo();
	}

	@Override
	protected int encerraCancelaTransacao(short operacao, String numeroCupom, String data, String hora) {
		// The operation code from the caller is passed straight through; the library decides from
		// it how the pending transaction is ended.
		return cliSiTef.finalizaFuncaoSiTefInterativo(operacao, numeroCupom, data, hora, retornaConfigs());
	}

	@Override
	public boolean confirmacaoPinpad(String msg) {
		// Without a pinpad it answers false without calling the library; otherwise only a reply of
		// 1 counts as yes.
		return utilizaPinPad && cliSiTef.leSimNaoPinPad(msg) == 1;
	}
}
