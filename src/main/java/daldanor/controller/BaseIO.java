package daldanor.controller;

import daldanor.common.utils.CMC7;
import daldanor.common.utils.FormattersUtils;
import daldanor.common.utils.TiposUtl;
import daldanor.common.utils.Utl;
import daldanor.dispositivos.Display;
import daldanor.dispositivos.teclados.DaldanorTeclado;
import daldanor.entidades.Tecla;
import daldanor.entidades.TipoDado;
import daldanor.pdv.PdvDaldanor;
import daldanor.tela.Tela;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Operator display I/O: line 1 shows the prompt followed by what is being typed, line 2 a
 * complement. It writes to the screen display and to the keyboard's own display, and knows how
 * each data type is validated, formatted and limited.
 */
public class BaseIO {

	private static BaseIO instance;

	private String mensagem = "";
	private StringBuilder dados = new StringBuilder();
	private TipoDado tipoDado = TipoDado.QUALQUER;
	/** The data shown is a suggestion: the first key replaces it. */
	private boolean sugestao;

	public static BaseIO getInstance() {
		if (instance == null) {
			instance = new BaseIO();
		}
		return instance;
	}

	/** New prompt; valorInicial (null for none) is shown as a suggestion until a key is typed. */
	public synchronized void exibe(String mensagem, TipoDado tipoDado, String valorInicial) {
		this.mensagem = mensagem == null ? "" : mensagem;
		this.tipoDado = tipoDado == null ? TipoDado.QUALQUER : tipoDado;
		this.dados = new StringBuilder(valorInicial == null ? "" : valorInicial);
		this.sugestao = dados.length() > 0;
		atualiza();
	}

	/** Only the prompt changes; what was typed stays. */
	public synchronized void setMensagem(String mensagem) {
		this.mensagem = mensagem == null ? "" : mensagem;
		atualiza();
	}

	/** Two lines at once; the typed data is dropped. */
	public synchronized void exibe(String linha1, String linha2) {
		this.mensagem = linha1 == null ? "" : linha1;
		this.dados = new StringBuilder();
		this.sugestao = false;
		atualiza();
		for (Display d : displays()) {
			d.setComplemento(linha2);
		}
	}

	public synchronized void echoTecla(Tecla tecla) {
		if (tecla == null) {
			return;
		}
		if (sugestao) {
			sugestao = false;
			dados.setLength(0);
		}
		if (tecla == Tecla.BACKSPACE) {
			if (dados.length() > 0) {
				dados.deleteCharAt(dados.length() - 1);
			}
		} else if (tecla == Tecla.LIMPA) {
			dados.setLength(0);
		} else if (tecla == Tecla.DOUBLEZERO) {
			dados.append("00");
		} else if (tecla.getCodigo() < 200 && tecla != Tecla.ENTRA && tecla != Tecla.ESC) {
			dados.append(tecla.toChar());
		}
		atualiza();
	}

	public synchronized void limpaDados() {
		sugestao = false;
		dados.setLength(0);
		atualiza();
	}

	public String getMensagem() {
		return mensagem;
	}

	public String getDados() {
		return dados.toString();
	}

	private void atualiza() {
		String texto = formataDados(tipoDado, dados.toString());
		String linha = mensagem.isEmpty() ? texto : mensagem + " " + texto;
		for (Display d : displays()) {
			d.setMensagem(mensagem);
			d.setDisplay(linha);
		}
	}

	private Display[] displays() {
		Tela tela = Tela.get();
		Display tl = tela == null ? null : tela.getDisplay();
		PdvDaldanor pdv = PdvDaldanor.get();
		DaldanorTeclado teclado = pdv == null ? null : pdv.getTeclado();
		Display td = teclado == null ? null : teclado.getDisplay();
		if (tl == null) {
			return td == null ? new Display[0] : new Display[] { td };
		}
		return td == null || td == tl ? new Display[] { tl } : new Display[] { tl, td };
	}

	/**
	 * Empty text is valid: only what was typed is checked.
	 */
	public boolean isDadoValido(TipoDado tipoDado, String texto) {
		if (texto == null || texto.isEmpty() || tipoDado == null) {
			return true;
		}
		String num = texto.replaceAll("\\D", "");
		switch (tipoDado) {
			case CPF:
				return num.length() == 11 && TiposUtl.validaCpfCnpj(num);
			case CNPJ:
				return num.length() == 14 && TiposUtl.validaCpfCnpj(num);
			case CPF_CNPJ:
				return TiposUtl.validaCpfCnpj(num);
			case DATA:
				return data(num, "ddMMyyyy", 8);
			case DIA_MES:
				return data(num + "2000", "ddMMyyyy", 8);
			case MES_ANO:
				return data("01" + num, "ddMMyyyy", 8);
			case MODULO10:
			case CODIGO_BARRAS:
				return TiposUtl.validaModulo10(num);
			case MODULO11:
				return validaModulo11(num);
			case CMC7:
				return new CMC7(num).isValido();
			case TELEFONE:
				return num.length() == 10 || num.length() == 11;
			case EMAIL:
				return texto.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
			case INTEIRO:
			case MOEDA:
				return texto.matches("\\d+");
			case NUMERO:
				return texto.matches("\\d*\\.?\\d*");
			default:
				return true;
		}
	}

	private static boolean data(String num, String formato, int tamanho) {
		if (num.length() != tamanho) {
			return false;
		}
		SimpleDateFormat sdf = new SimpleDateFormat(formato);
		sdf.setLenient(false);
		try {
			return sdf.parse(num) != null;
		} catch (ParseException e) {
			return false;
		}
	}

	/** Last digit is the weighted sum (2 to 9 from the right) mod 11, 10 and 11 giving 0. */
	private static boolean validaModulo11(String num) {
		if (num.length() < 2) {
			return false;
		}
		int soma = 0;
		int peso = 2;
		for (int i = num.length() - 2; i >= 0; i--) {
			soma += (num.charAt(i) - '0') * peso;
			peso = peso == 9 ? 2 : peso + 1;
		}
		int dv = 11 - soma % 11;
		return (dv >= 10 ? 0 : dv) == num.charAt(num.length() - 1) - '0';
	}

	/**
	 * Text as shown to the operator: masks for documents and dates, money from its cents, and
	 * stars for a password.
	 */
	public String formataDados(TipoDado tipoDado, String texto) {
		if (texto == null || texto.isEmpty() || tipoDado == null) {
			return texto;
		}
		String num = texto.replaceAll("\\D", "");
		switch (tipoDado) {
			case CPF:
				return FormattersUtils.CPF.format(texto);
			case CNPJ:
				return FormattersUtils.CNPJ.format(texto);
			case CPF_CNPJ:
				return FormattersUtils.getCpfCnpjfMask(texto);
			case DATA:
				return mascara(num, 2, 4);
			case DIA_MES:
			case MES_ANO:
				return mascara(num, 2, 99);
			case TELEFONE:
				return num.length() < 10 ? num : "(" + num.substring(0, 2) + ") " + num.substring(2, num.length() - 4) + "-" + num.substring(num.length() - 4);
			case MOEDA:
				if (texto.contains(".") || texto.contains(",")) {
					return Utl.formataMoeda(Utl.formataMoeda(texto));
				}
				return Utl.formataMoeda(Long.parseLong(num.isEmpty() ? "0" : num) / 100D);
			case SENHA:
				return "*".repeat(texto.length());
			default:
				return texto;
		}
	}

	private static String mascara(String num, int barra1, int barra2) {
		StringBuilder sb = new StringBuilder(num);
		if (sb.length() > barra2) {
			sb.insert(barra2, '/');
		}
		if (sb.length() > barra1) {
			sb.insert(barra1, '/');
		}
		return sb.toString();
	}

	/** Null when the type has no length limit. */
	public Integer retornaMaxCaracteres(TipoDado tipoDado) {
		if (tipoDado == null) {
			return null;
		}
		switch (tipoDado) {
			case CPF:
			case TELEFONE:
				return 11;
			case CNPJ:
			case CPF_CNPJ:
			case CODIGO_BARRAS:
				return 14;
			case DATA:
				return 8;
			case DIA_MES:
				return 4;
			case MES_ANO:
			case NUMERO_CHEQUE:
				return 6;
			case BANCO:
				return 3;
			case CMC7:
				return 30;
			case RG:
				return 15;
			case NUMERO_CARTAO:
				return 19;
			case MOEDA:
				return 12;
			default:
				return null;
		}
	}
}
