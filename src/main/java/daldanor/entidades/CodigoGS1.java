package daldanor.entidades;

import daldanor.common.utils.TiposUtl;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a code typed or scanned at the PDV. A GS1 string, with application identifiers in
 * parentheses or separated by the GS character, gives the GTIN as codigo plus the dates, weight
 * and amount it carries. A scale label keeps the whole label as codigo and takes its value (price
 * in cents or weight in grams) from the digits after the product code. Any other text is kept
 * as it is. codigo is null when a GS1 string has no GTIN or cannot be read.
 */
public class CodigoGS1 {

	private static final char GS = '\u001D';
	private static final Pattern AI_PARENTESES = Pattern.compile("\\((\\d{2,4})\\)([^(]*)");

	private String codigoInformado;
	private String codigo;
	private Date dataValidade;
	private Date dataLimite;
	private double qtde;
	private double valor;
	private boolean etiquetaBalanca;

	public CodigoGS1(String codigoLido, int qtdeDigitosBalanca, int tipoEtiqueta) {
		String texto = codigoLido == null ? "" : codigoLido.trim();
		// Scanners may prefix the symbology identifier, e.g. "]C1" or "]d2".
		if (texto.startsWith("]") && texto.length() > 3) {
			texto = texto.substring(3);
		}

		if (isGS1(texto)) {
			try {
				decodificaGS1(texto);
			} catch (RuntimeException e) {
				codigo = null;
			}
			codigoInformado = codigo != null ? codigo : texto;
			return;
		}

		codigo = texto;
		codigoInformado = texto;
		if (TiposUtl.isEtiquetaBalanca(texto)) {
			etiquetaBalanca = true;
			decodificaEtiqueta(texto, qtdeDigitosBalanca, tipoEtiqueta);
		}
	}

	/**
	 * For a 13-digit label "2 CCCCC VVVVVV D" with 5 code digits, VVVVVV is the value: cents for
	 * PRECO, grams for PESO. Other digit counts move the boundary the same way.
	 */
	private void decodificaEtiqueta(String texto, int qtdeDigitosBalanca, int tipoEtiqueta) {
		if (qtdeDigitosBalanca <= 0 || texto.length() != 13 || 1 + qtdeDigitosBalanca >= 12 || !isNumerico(texto)) {
			return;
		}
		long numero = Long.parseLong(texto.substring(1 + qtdeDigitosBalanca, 12));
		if (EtiquetaTipo.fromCodigo(tipoEtiqueta) == EtiquetaTipo.PESO) {
			qtde = numero / 1000D;
		} else {
			valor = numero / 100D;
		}
	}

	private static boolean isGS1(String texto) {
		if (texto.startsWith("(") || texto.indexOf(GS) >= 0) {
			return true;
		}
		return texto.length() >= 16 && (texto.startsWith("01") || texto.startsWith("02")) && isNumerico(texto.substring(2, 16));
	}

	private void decodificaGS1(String texto) {
		if (texto.startsWith("(")) {
			Matcher m = AI_PARENTESES.matcher(texto);
			while (m.find()) {
				aplicaAI(m.group(1), m.group(2).trim());
			}
			return;
		}

		int pos = 0;
		String dados = texto;
		while (pos < dados.length()) {
			if (dados.charAt(pos) == GS) {
				pos++;
				continue;
			}
			String ai = dados.substring(pos, Math.min(pos + 2, dados.length()));
			int tamanhoFixo;
			if (ai.startsWith("31") || ai.startsWith("39")) {
				ai = dados.substring(pos, pos + 4);
				tamanhoFixo = ai.startsWith("31") ? 6 : -1;
			} else {
				switch (ai) {
					case "00":
						tamanhoFixo = 18;
						break;
					case "01":
					case "02":
						tamanhoFixo = 14;
						break;
					case "11":
					case "12":
					case "13":
					case "15":
					case "16":
					case "17":
						tamanhoFixo = 6;
						break;
					case "10":
					case "21":
					case "30":
					case "37":
						tamanhoFixo = -1;
						break;
					default:
						throw new IllegalArgumentException("AI desconhecido: " + ai);
				}
			}
			pos += ai.length();
			int fim;
			if (tamanhoFixo > 0) {
				fim = pos + tamanhoFixo;
			} else {
				fim = dados.indexOf(GS, pos);
				if (fim < 0) {
					fim = dados.length();
				}
			}
			aplicaAI(ai, dados.substring(pos, fim));
			pos = fim;
		}
	}

	private void aplicaAI(String ai, String valorAI) {
		switch (ai.substring(0, 2)) {
			case "01":
			case "02":
				if (valorAI.length() != 14 || !isNumerico(valorAI)) {
					throw new IllegalArgumentException("GTIN inválido: " + valorAI);
				}
				// A GTIN-14 padded with a zero is the EAN-13 registered for the item.
				codigo = valorAI.startsWith("0") ? valorAI.substring(1) : valorAI;
				break;
			case "15":
				dataLimite = parseData(valorAI);
				break;
			case "17":
				dataValidade = parseData(valorAI);
				break;
			case "30":
			case "37":
				qtde = Double.parseDouble(valorAI);
				break;
			case "31":
				// 310n is the net weight in kg with n decimals.
				if (ai.startsWith("310")) {
					qtde = Long.parseLong(valorAI) / Math.pow(10, ai.charAt(3) - '0');
				}
				break;
			case "39":
				// 392n is the amount payable with n decimals.
				if (ai.startsWith("392")) {
					valor = Long.parseLong(valorAI) / Math.pow(10, ai.charAt(3) - '0');
				}
				break;
			default:
				break;
		}
	}

	/**
	 * YYMMDD in the 2000s. Day 00 means the last day of the month.
	 */
	private static Date parseData(String yymmdd) {
		int ano = 2000 + Integer.parseInt(yymmdd.substring(0, 2));
		int mes = Integer.parseInt(yymmdd.substring(2, 4));
		int dia = Integer.parseInt(yymmdd.substring(4, 6));
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(ano, mes - 1, 1);
		c.set(Calendar.DAY_OF_MONTH, dia == 0 ? c.getActualMaximum(Calendar.DAY_OF_MONTH) : dia);
		return c.getTime();
	}

	private static boolean isNumerico(String texto) {
		if (texto.isEmpty()) {
			return false;
		}
		for (int i = 0; i < texto.length(); i++) {
			if (!Character.isDigit(texto.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True for an 8, 12, 13 or 14 digit code whose last digit is its modulo 10 check digit.
	 */
	public static boolean isEanValido(String ean) {
		if (ean == null || !isNumerico(ean) || (ean.length() != 8 && ean.length() != 12 && ean.length() != 13 && ean.length() != 14)) {
			return false;
		}
		int soma = 0;
		for (int i = ean.length() - 2, peso = 3; i >= 0; i--, peso = 4 - peso) {
			soma += (ean.charAt(i) - '0') * peso;
		}
		int digito = (10 - soma % 10) % 10;
		return digito == ean.charAt(ean.length() - 1) - '0';
	}

	public String getCodigoInformado() {
		return codigoInformado;
	}

	public String getCodigo() {
		return codigo;
	}

	public Date getDataValidade() {
		return dataValidade;
	}

	public Date getDataLimite() {
		return dataLimite;
	}

	public double getQtde() {
		return qtde;
	}

	public void setQtde(double qtde) {
		this.qtde = qtde;
	}

	public double getValor() {
		return valor;
	}

	public void setValor(double valor) {
		this.valor = valor;
	}

	public boolean isEtiquetaBalanca() {
		return etiquetaBalanca;
	}

	public void setEtiquetaBalanca(boolean etiquetaBalanca) {
		this.etiquetaBalanca = etiquetaBalanca;
	}
}
