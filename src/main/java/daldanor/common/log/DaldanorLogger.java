/*
 * Static, process-wide logger that appends timestamped lines to per-day text files, filtered by a
 * shared, mutable list of enabled tags. setDirLogs has to run before the first enabled line,
 * because genFileLog resolves every path against dirLog and fails while it is null. log,
 * logPluguin and the debugger methods first check the tags and build "TAG: [date] message",
 * possibly echoing it to the console. They then pass the line to genFileLog, which picks a folder
 * and today's file, and to pasteFile, which appends it.
 */
package daldanor.common.log;

import daldanor.common.exceptions.UserException;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.StringUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Supplier;

public class DaldanorLogger {

	public static final String APPLICATION_EXCEPTION = "APPLICATION_EXCEPTION";
	public static final String ENVIRONMENT_EXCEPTION = "ENVIRONMENT_EXCEPTION";
	public static final String USER_EXCEPTION = "USER_EXCEPTION";
	public static final String VIEWPERMISSION_EXCEPTION = "VIEWPERMISSION_EXCEPTION";

	public static final String CONNECTION = "CONNECTION";
	public static final String SOCKET = "SOCKET";
	public static final String CORE_ANALYSE = "CORE_ANALYSE";

	/**
	 * Starts with INFO, WARN, ERROR, APPLICATION_EXCEPTION and ENVIRONMENT_EXCEPTION; the other
	 * constants and PLUGUINS stay off until added. log() matches tags exactly, the debugger
	 * methods by lowercase name.
	 */
	private static List<String> logTags = getDefaultTags();


	/**
	 * Splits on commas without trimming, so "INFO, WARN" enables "INFO" and " WARN", and the
	 * latter never matches a "WARN" call. A null argument throws inside the try and restores the
	 * defaults.
	 */
	public static void setLogTags(String tags) {
		try {
			logTags = new ArrayList<>(Arrays.asList(tags.split(",")));
			// Goes through info, so this line is written only if the new list holds INFO.
			info("Log configurado com as seguintes tags: " + logTags);
		} catch (Exception e) {
			logTags = getDefaultTags();
			info("Log configurado com as tags padrões: " + logTags);
		}
	}

	private static List<String> getDefaultTags() {
		// Wrapped in ArrayList because Arrays.asList is fixed-size, and the add, remove and clear
		// methods change the list in place.
		return new ArrayList<>(Arrays.asList("INFO", "WARN", "ERROR", APPLICATION_EXCEPTION,
				ENVIRONMENT_EXCEPTION));
	}

	private static File dirLog;
	
	private static boolean showConsoleLog;

	public static File getDirLog() {
		return dirLog;
	}

	public static void setDirLogs(String dirLogs) {
		// Files go in a logs subfolder of the given path, e.g. "/opt/app" gives "/opt/app/logs"
		// with a Unix separator.
		dirLog = new File(dirLogs + File.separator + "logs");
		if (!dirLog.exists()) {
			dirLog.mkdirs();
		}
	}

	public static void setShowConsoleLog(boolean showConsoleLog) {
		DaldanorLogger.showConsoleLog = showConsoleLog;
	}

	public static void warn(String log) {
		log("WARN", log);
	}

	public static void warn(String log, Throwable throwable) {
		log("WARN", log, throwable);
	}

	public static void info(String log) {
		log("INFO", log);
	}

	public static void error(String log, Throwable throwable) {
		log("ERROR", log, throwable);
	}

	public static void error(Throwable throwable) {
		log("ERROR", "", throwable);
	}

	public static void error(String log) {
		log("ERROR", log, null);
	}

	public static void log(String tag, String log) {
		log(tag, log, null);
	}

	public static void log(String tag, Throwable throwable) {
		log(tag, "", throwable);
	}

    public static void log(String tag, String log, Throwable throwable) {
        // user input errors are not written as errors
        if (tag.equals("ERROR") && (throwable instanceof UserException || log.toLowerCase().contains("userexception"))) return;
        // Disabled tags are dropped entirely, console echo included.
        if (logTags.contains(tag)) {
            // Non-empty only with a throwable, where it holds the message plus the stack trace;
            // otherwise the plain message is written.
            String logWithThrowable = adicionaOuImprimelogThrowable(tag, log, throwable);
            if (!StringUtil.nullOrEmpty(logWithThrowable)) {
                log = logWithThrowable;
            }
            // Each tag gets its own lowercase folder, so WARN lines land in logs/warn.
            genFileLog(tag.toLowerCase(), tag + ":" + getDateTime() + log);
        }
    }

	public static void logPluguin(String log, Integer codigoLogSincronizacaoTipo) {
		logPluguin(log, codigoLogSincronizacaoTipo, null);
	}

	/**
	 * Needs PLUGUINS enabled. The code chooses a display tag and a subfolder, with 2, 3 and 4
	 * sharing the promotion one; a null code throws NullPointerException when the switch unboxes
	 * it.
	 */
	public static void logPluguin(String log, Integer codigoLogSincronizacaoTipo, Throwable throwable) {
		if (!logTags.contains("PLUGUINS")) {
			return;
		}

		String tag = "";
		String complementoDir = "";

		switch (codigoLogSincronizacaoTipo) {
			case 1:
				tag = "Importação Mercadorias";
				complementoDir = "importacao_mercadorias";
				break;
			case 2:
			case 3:
			case 4:
				tag = "Importação de Promoção";
				complementoDir = "importacao_promocao";
				break;
			case 5:
				tag = "Importação de Finalizadoras";
				complementoDir = "importacao_finalizadoras";
				break;
			case 6:
				tag = "Importação de Pedido";
				complementoDir = "importacao_pedido";
				break;
			case 7:
				tag = "Importação de Clientes";
				complementoDir = "importacao_clientes";
				break;
			case 8:
				tag = "Importação de Títulos de Clientes";
				complementoDir = "importacao_titulos_clientes";
				break;
			case 9:
				tag = "importacao_cestas_basicas";
				complementoDir = "importacao_cestas_basicas";
				break;
			case 100:
				tag = "Sincronização de Aberturas";
				complementoDir = "exportacao_aberturas";
				break;
			case 101:
				tag = "Sincronização de Sangrias";
				complementoDir = "exportacao_sangrias";
				break;
			case 102:
				tag = "Sincronização de Reforços";
				complementoDir = "exportacao_reforco";
				break;
			case 103:
				tag = "incronização de Fechamentos do operador";
				complementoDir = "exportacao_fechamento_operador";
				break;
			case 104:
				tag = "Sincronização de Fechamentos do pdv(Fiscal)";
				complementoDir = "exportacao_fechamento_pdv_fiscal";
				break;
			case 105:
				tag = "Sincronização de Venda";
				complementoDir = "exportacao_venda";
				break;
			case 108:
				tag = "Sincronização de Outras Operações";
				complementoDir = "exportacao_outra_operacoes";
				break;
			case 109:
				tag = "Sincronização de Cancelamento de Venda";
				complementoDir = "exportacao_cancelamento_venda";
				break;
		}

		// Unmatched codes such as 10 reach this check with both strings still empty.
		if (StringUtil.nullOrEmpty(tag, complementoDir)) return;

		String logWithThrowable = adicionaOuImprimelogThrowable(tag, log, throwable);
		if (!StringUtil.nullOrEmpty(logWithThrowable)) log = logWithThrowable;

        genFileLog("PLUGUINS".toLowerCase() + File.separator + complementoDir, tag + ":" + getDateTime() + log);
	}

	/**
	 * With a throwable, returns "message / Exception: stack trace" and prints it to stderr.
	 * Without one, it prints the plain line to stdout only when showConsoleLog is on and returns
	 * an empty string, which callers read as keeping their own message.
	 */
	public static String adicionaOuImprimelogThrowable(String tag, String log, Throwable throwable) {
		String logComplementar = "";
		if (throwable != null) {
			StringWriter stack = new StringWriter();
			throwable.printStackTrace(new PrintWriter(stack));
			logComplementar = log + " / Exception: " + stack.toString();
			System.err.println(tag + ":" + getDateTime() + logComplementar);
		} else if (showConsoleLog) {
			System.out.println(tag + ":" + getDateTime() + log);
		}
		return logComplementar;
	}

    private static void genFileLog(String folder, String msg) {
        String directory = dirLog.getAbsolutePath() + File.separator + folder;
        File file = new File(directory);
        if (!file.exists()) {
            file.mkdirs();
        }
        // One file per calendar day, named from DateUtils.dateToStr with its slashes removed, so
        // the first line of a new day starts a new file.
        String path = file.getAbsoluteFile() + File.separator + DateUtils.dateToStr(new Date()).replace("/", "") + ".txt";
        file = new File(path);
        if (!file.exists()) {
            // If creation fails the error is only printed, and pasteFile still tries to append.
            try {
                file.createNewFile();
                file = new File(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        pasteFile(msg, file);
    }

	/**
	 * Tags are trimmed and lowercased before lookup, so debugger tags must be enabled in
	 * lowercase; DAO calls also pass when "daos" is on. Unlike log(), enabled lines always go to
	 * stdout as well.
	 */
	private static void doLogDebugger(String tag, String msg, boolean dao) {
		tag = tag.trim().toLowerCase();
		if (logTags.contains(tag) || (dao && logTags.contains("daos"))) {
			genFileLog(dao ? "debuggerdao" : "debugger", tag + ":" + getDateTime() + msg);
			System.out.println(tag + ":" + getDateTime() + msg);
		}
	}

	public static void logDebuggerDao(String tag, String msg) {
		doLogDebugger(tag, msg, true);
	}

	public static void logDebugger(TagPdv tag, String msg) {
		doLogDebugger(tag.toString(), msg, false);
	}

	/**
	 * The supplier runs only for enabled tags, so the message is not built otherwise;
	 * doLogDebugger then checks the tag once more.
	 */
	public static void logDebugger(TagPdv tag, Supplier<String> actionDebug) {
		if (logTags.contains(tag.toString().toLowerCase())) {
			logDebugger(tag, actionDebug.get());
		}
	}

	private static String getDateTime() {
		SimpleDateFormat formatDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		return " [" + formatDate.format(new Date()) + "] ";
	}

	/**
	 * Clears the shared list in place; nothing is logged after this until tags are added again.
	 */
	public static void removeAllTags() {
		logTags.clear();
	}

	public static void addLogTag(String tag) {
		logTags.add(tag);
	}

	public static void removeLogTag(String tag) {
		logTags.remove(tag);
	}

	/**
	 * Puts a ';' after every tag, e.g. INFO and WARN give "INFO;WARN;"; an empty list gives an
	 * empty string.
	 */
	public static String getTagNames() {
		String result = "";
		for (String string : logTags) {
			result += string + ";";
		}
		return result;
	}

	private static void pasteFile(String msg, File file) {
		// Opens in append mode for each message; try-with-resources closes the writer, and write
		// errors are printed rather than thrown.
		try (BufferedWriter fosExt = new BufferedWriter(new FileWriter(file, true))) {
			fosExt.append(msg).append("\n");
			fosExt.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
