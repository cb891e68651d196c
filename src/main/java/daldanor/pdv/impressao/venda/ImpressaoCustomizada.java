/*
 * Fills a plain-text line template for printing. processa splits the layout into lines and
 * replaces each {Class.property} placeholder with the value read by reflection from the matching
 * entity. It then expands $function(...) calls in the resulting text and bounds the line to the
 * configured width. Placeholders are resolved first, so their values can become function
 * arguments, as in '$lpad({Venda.nNF}, 0, 6)'. Lookup and formatting errors are logged and leave
 * empty text or the unexpanded call in the line.
 */
package daldanor.pdv.impressao.venda;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.Reflections;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utl;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ImpressaoCustomizada {

	/**
	 * Template text; its lines may end in \n or \r\n.
	 */
	private String leiaute;
	/**
	 * Maximum characters per output line, applied after all substitutions have expanded.
	 */
	private int tamanhoLinha;

	private enum Metodo {
		LPAD, RPAD, FORMATA_CPF_CNPJ, FORMATA_DATA, FORMATA_DATA_HORA, FORMATA_MOEDA
	}

	public ImpressaoCustomizada(String leiaute, int tamanhoLinha) {
		this.leiaute = leiaute;
		this.tamanhoLinha = tamanhoLinha;
	}

	public String processa(Object... entidades) {
		StringBuilder retorno = new StringBuilder(this.leiaute.length());
		String[] linhas = leiaute.split("\\r?\\n");
		for (String linha : linhas) {
			StringBuilder chave = new StringBuilder();
			StringBuilder linhaRetorno = new StringBuilder(linha.length());
			boolean pegandoChave = false;
			// troca cada {Classe.propriedade} pelo valor da entidade correspondente
			for (char c : linha.toCharArray()) {
				// A '{' without a closing '}' drops the rest of the line, because the collected
				// key is only emitted on '}'; a second '{' inside a key becomes part of the key.
				if (pegandoChave) {
					if (c == '}') {
						linhaRetorno.append(substituiChave(chave.toString(), entidades));
						pegandoChave = false;
						chave.setLength(0);
					}
					else chave.append(c);
				} else {
					if (c == '{') pegandoChave = true;
					else linhaRetorno.append(c);
				}
			}

			processaMetodos(linhaRetorno);

			retorno.append(StringUtil.substring(linhaRetorno.toString(), 0, this.tamanhoLinha));
			// Every line, the last one included, ends with '\n'.
			retorno.append('\n');
		}
		return retorno.toString();
	}

	private void processaMetodos(StringBuilder linhaRetorno) {
		// Each key includes the '(', so '$formata_data(' cannot match a '$formata_data_hora(' call
		// and the HashMap's iteration order does not matter.
		Map<String, Metodo> metodosMap = new HashMap<>();
		metodosMap.put("$lpad(", Metodo.LPAD);
		metodosMap.put("$rpad(", Metodo.RPAD);
		metodosMap.put("$formata_cpf_cnpj(", Metodo.FORMATA_CPF_CNPJ);
		metodosMap.put("$formata_data(", Metodo.FORMATA_DATA);
		metodosMap.put("$formata_data_hora(", Metodo.FORMATA_DATA_HORA);
		metodosMap.put("$formata_moeda(", Metodo.FORMATA_MOEDA);

		for (int i=0; i < linhaRetorno.length(); i++) {
			char c = linhaRetorno.charAt(i);
			if (c == '$') {
				// Call names are matched case-insensitively. Scanning resumes after the text that
				// replaced the call.
				String substring = linhaRetorno.substring(i).toLowerCase();
				for (Map.Entry<String, Metodo> entry : metodosMap.entrySet()) {
					String chave = entry.getKey();
					if (substring.startsWith(chave)) {
						int tamanhoAntes = linhaRetorno.length();
						int fim = linhaRetorno.indexOf(")", i);
						processaMetodo(linhaRetorno, i, entry.getValue());
						// Resumes at the last character of whatever replaced the call, which is
						// the ')' position shifted by the change in length. Example: in
						// '$lpad(7,0,3)X' the ')' is at 11 and the line shrinks from 13 to 4
						// characters, so i becomes 2 and the loop's i++ lands on 'X'. Without a
						// ')', only the call name is skipped.
						if (fim >= 0) i = fim + linhaRetorno.length() - tamanhoAntes;
						else i += chave.length() - 1;
						break;
					}
				}
			}
		}
	}

	private String[] extraiArgumento(StringBuilder sb, int posicaoInicial, int posicaoFinal) {
		int inicioArgumento = sb.indexOf("(", posicaoInicial) + 1;
		// Arguments are the text from the first '(' after the '$' up to the ')', split on commas,
		// with the spaces after each comma dropped; '$lpad(7, 0, 3)' gives 7, 0 and 3.
		String[] valores = sb.substring(inicioArgumento, posicaoFinal).split(",\\s*");
		return valores;
	}

	private Integer extraiPosicaoFinal(StringBuilder sb, int posicaoInicial) {
		for (int i=posicaoInicial; i < sb.length(); i++) {
			char c = sb.charAt(i);
			if (c == ')') {
				return i;
			}
		}
		// Null means the call is never closed; processaMetodo then leaves the text untouched.
		return null;
	}

	private void processaMetodo(StringBuilder sb, int posicaoInicial, Metodo metodoChamado) {
		Integer posicaoFinal = extraiPosicaoFinal(sb, posicaoInicial);
		if (posicaoFinal == null) return;
		String[] valores = extraiArgumento(sb, posicaoInicial, posicaoFinal);

		String valorRet = "";

		// An empty first argument, such as a placeholder that resolved to nothing, removes the
		// whole call from the line.
		if (StringUtil.nullOrEmpty(valores[0])) {
			sb.replace(posicaoInicial, posicaoFinal + 1, "");
			return;
		}

		try {
			switch (metodoChamado) {
				// lpad and rpad need three arguments. Fewer arguments, or a width that is not
				// numeric, throws here; the error is logged and the call text stays in place.
				case LPAD: valorRet = lpad(valores[0], valores[1], Integer.parseInt(valores[2].trim())); break;
				case RPAD: valorRet = rpad(valores[0], valores[1], Integer.parseInt(valores[2].trim())); break;
				case FORMATA_CPF_CNPJ:  valorRet = formataCpfCnpj(valores[0]); break;
				case FORMATA_DATA:  valorRet = formataData(valores[0]); break;
				case FORMATA_DATA_HORA:  valorRet = formataDataHora(valores[0]); break;
				case FORMATA_MOEDA:  valorRet = formataMoeda(valores[0]); break;
			}
			// An empty result, such as a document of neither 11 nor 14 characters, also leaves the
			// call text unchanged.
			if (!StringUtil.nullOrEmpty(valorRet)) sb.replace(posicaoInicial, posicaoFinal + 1, valorRet);
		} catch (Exception ex) {
			DaldanorLogger.error(ex);
		}
	}

	private String substituiChave(String chave, Object... entidades) {
		// The class name is the text before the first '.', compared with getSimpleName of each
		// entity; the first match wins and null entities are skipped.
		int fimClass = chave.indexOf('.');
		if (fimClass < 0) return "";
		String className = chave.substring(0, fimClass);
		String property = chave.substring(fimClass + 1);

		for (Object ent : entidades) {
			if (ent != null) {
				if (ent.getClass().getSimpleName().equals(className)) {
					try {
						Object value = Reflections.getValue(ent, property);
						return value == null ? "" : value.toString();
					} catch (Exception e) {
						DaldanorLogger.error("Propriedade " + property + " não pertence a entidade " + ent.getClass().getSimpleName());
						return "";
					}
				}
			}
		}

		DaldanorLogger.error("Entidade " + className + " com declaração errada ou inexistente");

		return "";
	}

	private String lpad(String texto, String preenchimento, int tamanho) {
		return StringUtils.leftPad(texto, tamanho, preenchimento);
	}

	private String rpad(String texto, String preenchimento, int tamanho) {
		return StringUtils.rightPad(texto, tamanho, preenchimento);
	}

	private String formataCpfCnpj(String texto) {
		if (texto.length() == 11) return Utl.formataCPF(texto);
		else if (texto.length() == 14) return Utl.formataCNPJ(texto);
		else return "";
	}

	private String formataData(String argumento) {
		Date data = DateUtils.parseAnyDate(argumento);
		return DateUtils.dateToStr(data, DateUtils.FormatsDate.DATE);
	}
	
	private String formataDataHora(String argumento) {
		Date data = DateUtils.parseAnyDate(argumento);
		return DateUtils.dateToStr(data, DateUtils.FormatsDate.DATE_TIME);
	}
	
	private String formataMoeda(String texto) {
		Double valor = Utl.formataMoeda(texto);
		// The result is Double.toString of the parsed value, so 10.5 prints as '10.5', with no
		// currency symbol or fixed decimals.
		return valor.toString();
	}
}
