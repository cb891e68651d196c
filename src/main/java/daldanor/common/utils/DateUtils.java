package daldanor.common.utils;

import daldanor.common.exceptions.ApplicationException;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {

	public enum FormatsDate {
		DATE("dd/MM/yyyy"),
		DATE_NO_MASK("ddMMyyyy"),
		DATE_TIME("dd/MM/yyyy HH:mm:ss"),
		/** Also the form SQLite's date() gives. */
		DATE_USA("yyyy-MM-dd"),
		DATE_ENGLISH("yyyy/MM/dd"),
		DATE_ENGLISH_NO_MASK("yyyyMMdd"),
		DATE_TIME_ENGLISH_NO_MASK("yyyyMMddHHmmss"),
		/** Year and month as in the NF-e access key. */
		YEAR_MONTH_NO_MASK("yyMM"),
		TIME("HH:mm:ss"),
		HOUR_MINUTE_NO_MASK("HHmm"),
		HOUR_MINUTE_SECOND_NO_MASK("HHmmss"),
		DATE_UTC_WITHOUT_Z("yyyy-MM-dd"),
		DATE_TIME_UTC_WITHOUT_Z("yyyy-MM-dd'T'HH:mm:ss.SSS");

		private final String pattern;

		FormatsDate(String pattern) {
			this.pattern = pattern;
		}

		SimpleDateFormat formatter() {
			SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
			sdf.setLenient(false);
			return sdf;
		}
	}

	/** Tried in this order by parseAnyDate; the whole text must match one of them. The last is Date.toString(). */
	private static final String[] PATTERNS_ANY = { "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX",
			"yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd HH:mm:ss.SSS",
			"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "dd/MM/yyyy HH:mm:ss", "dd/MM/yyyy HH:mm", "dd/MM/yyyy",
			"yyyyMMddHHmmss", "yyyyMMdd", "ddMMyyyy", "EEE MMM dd HH:mm:ss zzz yyyy" };

	private DateUtils() {
	}

	public static String dateToStr(Date data) {
		return dateToStr(data, FormatsDate.DATE);
	}

	public static String dateToStr(Date data, FormatsDate formato) {
		return data == null ? null : formato.formatter().format(data);
	}

	public static String dateTimeCompleteToStr(Date data) {
		return dateToStr(data, FormatsDate.DATE_TIME);
	}

	public static String dateHourMinuteToStr(Date data) {
		return data == null ? null : new SimpleDateFormat("dd/MM/yyyy HH:mm").format(data);
	}

	/**
	 * Day of the month, two digits.
	 */
	public static String dateDay(Date data) {
		return data == null ? null : new SimpleDateFormat("dd").format(data);
	}

	/**
	 * A quoted yyyy-MM-dd literal for SQL.
	 */
	public static String toPostgresDate(Date data) {
		return "'" + dateToStr(data, FormatsDate.DATE_USA) + "'";
	}

	/**
	 * Parses dd/MM/yyyy.
	 */
	public static Date parseDate(String texto) throws ParseException {
		return FormatsDate.DATE.formatter().parse(texto);
	}

	public static Date parseDate(String texto, FormatsDate formato) {
		try {
			return formato.formatter().parse(texto);
		} catch (ParseException e) {
			throw new ApplicationException("Data inválida: " + texto, e);
		}
	}

	public static Date parseDateTime(String texto, FormatsDate formato) {
		return parseDate(texto, formato);
	}

	/**
	 * Parses dd/MM/yyyy.
	 */
	public static Date strToDate(String texto) {
		return parseDate(texto, FormatsDate.DATE);
	}

	/**
	 * Accepts the ISO forms (a trailing Z is read as local time, as the project writes it),
	 * yyyy-MM-dd, dd/MM/yyyy with or without time, yyyyMMdd(HHmmss), ddMMyyyy and epoch millis. Null
	 * or blank gives null.
	 */
	public static Date parseAnyDate(String texto) {
		if (texto == null || texto.isBlank())
			return null;
		String t = texto.trim();
		if (t.endsWith("Z"))
			t = t.substring(0, t.length() - 1);
		if (t.matches("\\d{9,13}"))
			return new Date(Long.parseLong(t));
		for (String pattern : PATTERNS_ANY) {
			SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
			sdf.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date d = sdf.parse(t, pos);
			if (d != null && pos.getIndex() == t.length())
				return d;
		}
		throw new ApplicationException("Data inválida: " + texto);
	}

	public static Date trunc(Date data) {
		if (data == null)
			return null;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(data.getTime());
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/**
	 * Today at midnight.
	 */
	public static Date today() {
		return trunc(new Date());
	}

	public static Date addDays(Date data, int dias) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(data.getTime());
		c.add(Calendar.DAY_OF_MONTH, dias);
		return c.getTime();
	}

	public static boolean sameDateIgnoreTime(Date a, Date b) {
		return a != null && b != null && localDate(a).equals(localDate(b));
	}

	/**
	 * Calendar days from inicio to fim; negative when fim is earlier.
	 */
	public static int daysInterval(Date inicio, Date fim) {
		return (int) ChronoUnit.DAYS.between(localDate(inicio), localDate(fim));
	}

	/**
	 * Whole 24-hour periods elapsed from inicio to fim.
	 */
	public static int dateTimeInterval(Date inicio, Date fim) {
		return (int) ((fim.getTime() - inicio.getTime()) / (24L * 60 * 60 * 1000));
	}

	public static long minutsInterval(Date inicio, Date fim) {
		return (fim.getTime() - inicio.getTime()) / (60L * 1000);
	}

	/**
	 * Whole years from inicio to fim, as an age.
	 */
	public static int yearsInterval(Date inicio, Date fim) {
		return Period.between(localDate(inicio), localDate(fim)).getYears();
	}

	/**
	 * True when today lies between the days of inicio and fim, both included; a null end is open.
	 */
	public static boolean isPeriodEffective(Date inicio, Date fim) {
		LocalDate hoje = LocalDate.now();
		return (inicio == null || !hoje.isBefore(localDate(inicio))) && (fim == null || !hoje.isAfter(localDate(fim)));
	}

	private static LocalDate localDate(Date data) {
		return Instant.ofEpochMilli(data.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
	}
}
