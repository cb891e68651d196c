package daldanor.common.utils;

import daldanor.common.exceptions.ApplicationException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A fixed-width text record. Positions start at 1; text fields are left-aligned and blank-filled,
 * numbers right-aligned and zero-filled, money with 2 implied decimals, num4 with 4. A value wider
 * than its field keeps its first (text) or last (number) characters.
 */
public class SdfDoc {

	private final StringBuilder conteudo;
	private final String datePattern;
	private final String dateTimePattern;

	SdfDoc(String conteudo, String datePattern, String dateTimePattern) {
		this.conteudo = new StringBuilder(conteudo);
		this.datePattern = datePattern;
		this.dateTimePattern = dateTimePattern;
	}

	private void set(String valor, int pos) {
		int fim = pos - 1 + valor.length();
		if (conteudo.length() < fim)
			conteudo.append(" ".repeat(fim - conteudo.length()));
		conteudo.replace(pos - 1, fim, valor);
	}

	public void setString(String valor, int pos, int tamanho) {
		String v = valor == null ? "" : valor;
		set(v.length() > tamanho ? v.substring(0, tamanho) : StringUtil.rpad(v, ' ', tamanho), pos);
	}

	public void setChar(char c, int pos) {
		set(String.valueOf(c), pos);
	}

	public void setLong(long valor, int pos, int tamanho) {
		String v = StringUtil.lpad(String.valueOf(valor), '0', tamanho);
		set(v.substring(v.length() - tamanho), pos);
	}

	public void setInt(int valor, int pos, int tamanho) {
		setLong(valor, pos, tamanho);
	}

	public void setMoney(double valor, int pos, int tamanho) {
		setLong(Math.round(valor * 100), pos, tamanho);
	}

	/**
	 * In the date pattern; a null date is written as zeros.
	 */
	public void setDate(Date data, int pos) {
		set(data == null ? "0".repeat(datePattern.length()) : new SimpleDateFormat(datePattern).format(data), pos);
	}

	/**
	 * The field trimmed; columns past the end of the record read as blank.
	 */
	public String getString(int pos, int tamanho) {
		return StringUtil.substring(conteudo.toString(), pos - 1, pos - 1 + tamanho).trim();
	}

	public int getInt(int pos, int tamanho) {
		return Integer.parseInt(getString(pos, tamanho));
	}

	public long getLong(int pos, int tamanho) {
		return Long.parseLong(getString(pos, tamanho));
	}

	public double getMoney(int pos, int tamanho) {
		return getLong(pos, tamanho) / 100d;
	}

	public double getNum4(int pos, int tamanho) {
		return getLong(pos, tamanho) / 10000d;
	}

	/**
	 * In the date pattern; blank or zeros give null.
	 */
	public Date getDate(int pos) {
		return getData(pos, datePattern);
	}

	public Date getDateTime(int pos) {
		return getData(pos, dateTimePattern);
	}

	private Date getData(int pos, String pattern) {
		String v = getString(pos, pattern.length());
		if (v.isEmpty() || v.matches("0+"))
			return null;
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		sdf.setLenient(false);
		try {
			return sdf.parse(v);
		} catch (ParseException e) {
			throw new ApplicationException("Data inválida na posição " + pos + ": " + v, e);
		}
	}

	@Override
	public String toString() {
		return conteudo.toString();
	}
}
