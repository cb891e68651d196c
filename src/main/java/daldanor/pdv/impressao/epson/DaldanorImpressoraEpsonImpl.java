/*
 * Builds an ESC/POS printer object whose layout comes from configuration and whose text
 * translation is a map from one-character strings to single byte values. The constructor
 * optionally takes a device, then reads the column count and line spacing through ConfigService,
 * so configuration must be readable whenever an instance is created. getRetorno overrides a
 * superclass method and returns a newly built map on every call. A separate static map keyed by
 * two-digit strings is built once, when the class is loaded.
 */
package daldanor.pdv.impressao.epson;

import daldanor.entidades.Configs;
import daldanor.pdv.impressao.DaldanorImpressaoESCPOS;
import daldanor.pdv.impressao.dispositivo.DispositivoTipo;
import daldanor.service.ConfigService;

import java.util.HashMap;
import java.util.Map;

/**
 * Layout and device fields are inherited; this class only fills them in and supplies the character
 * map.
 */
public class DaldanorImpressoraEpsonImpl extends DaldanorImpressaoESCPOS{
	
	/**
	 * Instance field initializers run before the constructor body, so this is already set when the
	 * constructor reads the configuration below.
	 */
	private ConfigService configService = ConfigService.getInstance();
	
	public DaldanorImpressoraEpsonImpl(DispositivoTipo dispositivo){
		
		// With a null device the inherited dispositivoImpressao keeps whatever value the
		// superclass gave it, instead of being overwritten with null.
		if(dispositivo != null){
			dispositivoImpressao = dispositivo;
		}

		// The column count is passed as the configured string, while line spacing below is read as
		// an int, so the two setters expect different types.
		setTotalCaracterLinha(configService.asString(Configs.IMP_QTDE_COLUNAS_IMPRESSAO));
		setEspacamentoLinha(configService.asInt(Configs.IMP_ESPACAMENTO_LINHA_IMPRESSAO));
	}
	
	/**
	 * Static initialization runs when the class loads, before any constructor, so the map exists
	 * even though it is declared after the constructor.
	 */
	private static final Map<String, Byte> retornoCODE12C = setRetornoCODE12C() ;
								    
	/**
	 * Keys run from "00" to "31" with no gaps; values cycle through 16 bytes, so each key from
	 * "16" up shares the byte of the key 16 below it.
	 */
	private static Map<String, Byte> setRetornoCODE12C() {
		Map<String, Byte> retorno = new HashMap<String, Byte>(); 
		retorno.put("00", (byte) 0x80);
		retorno.put("01", (byte) 0x81);
		retorno.put("02", (byte) 0x82);
		retorno.put("03", (byte) 0x83);
		retorno.put("04", (byte) 0x84);
		retorno.put("05", (byte) 0x85);
		retorno.put("06", (byte) 0x86);
		retorno.put("07", (byte) 0x87);
		retorno.put("08", (byte) 0x88);
		retorno.put("09", (byte) 0x89);
		retorno.put("10", (byte) 0x8A);
		retorno.put("11", (byte) 0x8B);
		retorno.put("12", (byte) 0x8C);
		retorno.put("13", (byte) 0x8D);
		retorno.put("14", (byte) 0x8E);
		retorno.put("15", (byte) 0x8F);
		
		// Second pass of the cycle: "20" maps to the same byte as "04", and "31" matches "15".
		retorno.put("16", (byte) 0x80);
		retorno.put("17", (byte) 0x81);
		retorno.put("18", (byte) 0x82);
		retorno.put("19", (byte) 0x83);
		retorno.put("20", (byte) 0x84);
		retorno.put("21", (byte) 0x85);
		retorno.put("22", (byte) 0x86);
		retorno.put("23", (byte) 0x87);
		retorno.put("24", (byte) 0x88);
		retorno.put("25", (byte) 0x89);	
		retorno.put("26", (byte) 0x8A);
		retorno.put("27", (byte) 0x8B);
		retorno.put("28", (byte) 0x8C);
		retorno.put("29", (byte) 0x8D);
		retorno.put("30", (byte) 0x8E);
		retorno.put("31", (byte) 0x8F);

		
		return retorno;
	}

	// Tabela de caracteres para os bytes da pagina de codigo 850
	@Override
	protected Map<String, Byte> getRetorno() {
		// A new HashMap is filled on each call, so a caller that changes the returned map does not
		// affect the next caller; the cost is rebuilding roughly a hundred and thirty entries
		// every time.
		Map<String, Byte> retorno = new HashMap<String, Byte>(); 			
		retorno.put("Ç",(byte) 0x80);
        retorno.put("ü",(byte) 0x81);
        retorno.put("é",(byte) 0x82);
        retorno.put("â",(byte) 0x83);
        retorno.put("ä",(byte) 0x84);
        retorno.put("à",(byte) 0x85);
        retorno.put("å",(byte) 0x86);
        retorno.put("ç",(byte) 0x87);
        retorno.put("ê",(byte) 0x88);
        retorno.put("ë",(byte) 0x89);
        retorno.put("è",(byte) 0x8A);
        retorno.put("ï",(byte) 0x8B);
        retorno.put("î",(byte) 0x8C);
        retorno.put("ì",(byte) 0x8D);
        retorno.put("Ä",(byte) 0x8E);
        retorno.put("Å",(byte) 0x8F);
        retorno.put("É",(byte) 0x90);
        retorno.put("æ",(byte) 0x91);
        retorno.put("Æ",(byte) 0x92);
        retorno.put("ô",(byte) 0x93);
        retorno.put("ö",(byte) 0x94);
        retorno.put("ò",(byte) 0x95);
        retorno.put("û",(byte) 0x96);
        retorno.put("ù",(byte) 0x97);
        retorno.put("ÿ",(byte) 0x98);
        retorno.put("Ö",(byte) 0x99);
        retorno.put("Ü",(byte) 0x9A);
	// This entry sits out of byte order, which does no harm because a HashMap keeps no order and
	// each key is looked up independently.
	retorno.put("£",(byte) 0x9C);
        retorno.put("ø",(byte) 0x9B);
        retorno.put("Ø",(byte) 0x9D);
        retorno.put("×",(byte) 0x9E);
        retorno.put("ƒ",(byte) 0x9F);
        retorno.put("á",(byte) 0xA0);
        retorno.put("í",(byte) 0xA1);
        retorno.put("ó",(byte) 0xA2);
        retorno.put("ú",(byte) 0xA3);
        retorno.put("ñ",(byte) 0xA4);
        retorno.put("Ñ",(byte) 0xA5);
        retorno.put("ª",(byte) 0xA6);
        retorno.put("º",(byte) 0xA7);
        retorno.put("¿",(byte) 0xA8);
        retorno.put("®",(byte) 0xA9);
        retorno.put("¬",(byte) 0xAA);
        retorno.put("½",(byte) 0xAB);
        retorno.put("¼",(byte) 0xAC);
        retorno.put("¡",(byte) 0xAD);
        retorno.put("«",(byte) 0xAE);
        retorno.put("»",(byte) 0xAF);
        retorno.put("░",(byte) 0xB0);
        retorno.put("▒",(byte) 0xB1);
        retorno.put("▓",(byte) 0xB2);
        retorno.put("│",(byte) 0xB3);
        retorno.put("┤",(byte) 0xB4);
        retorno.put("Á",(byte) 0xB5);
        retorno.put("Â",(byte) 0xB6);
        retorno.put("À",(byte) 0xB7);
        retorno.put("©",(byte) 0xB8);
        retorno.put("╣",(byte) 0xB9);
        retorno.put("║",(byte) 0xBA);
        retorno.put("╗",(byte) 0xBB);
        retorno.put("╝",(byte) 0xBC);
        retorno.put("¢",(byte) 0xBD);
        retorno.put("¥",(byte) 0xBE);
        retorno.put("┐",(byte) 0xBF);
        retorno.put("└",(byte) 0xC0);
        retorno.put("┴",(byte) 0xC1);
        retorno.put("┬",(byte) 0xC2);
        retorno.put("├",(byte) 0xC3);
        retorno.put("─",(byte) 0xC4);
        retorno.put("┼",(byte) 0xC5);
        retorno.put("ã",(byte) 0xC6);
        retorno.put("Ã",(byte) 0xC7);
        retorno.put("╚",(byte) 0xC8);
        retorno.put("╔",(byte) 0xC9);
        retorno.put("╩",(byte) 0xCA);
        retorno.put("╦",(byte) 0xCB);
        retorno.put("╠",(byte) 0xCC);
        retorno.put("═",(byte) 0xCD);
        retorno.put("╬",(byte) 0xCE);
        retorno.put("¤",(byte) 0xCF);
        retorno.put("ð",(byte) 0xD0);
        retorno.put("Ð",(byte) 0xD1);
        retorno.put("Ê",(byte) 0xD2);
        retorno.put("Ë",(byte) 0xD3);
        retorno.put("È",(byte) 0xD4);
        retorno.put("ı",(byte) 0xD5);
        retorno.put("Í",(byte) 0xD6);
        retorno.put("Î",(byte) 0xD7);
        retorno.put("Ï",(byte) 0xD8);
        retorno.put("┘",(byte) 0xD9);
        retorno.put("┌",(byte) 0xDA);
        retorno.put("█",(byte) 0xDB);
        retorno.put("▄",(byte) 0xDC);
        retorno.put("¦",(byte) 0xDD);
        retorno.put("Ì",(byte) 0xDE);
        retorno.put("▀",(byte) 0xDF);
        retorno.put("Ó",(byte) 0xE0);
        retorno.put("ß",(byte) 0xE1);
        retorno.put("Ô",(byte) 0xE2);
        retorno.put("Ò",(byte) 0xE3);
        retorno.put("õ",(byte) 0xE4);
        retorno.put("Õ",(byte) 0xE5);
        retorno.put("µ",(byte) 0xE6);
        retorno.put("þ",(byte) 0xE7);
        retorno.put("Þ",(byte) 0xE8);
        retorno.put("Ú",(byte) 0xE9);
        retorno.put("Û",(byte) 0xEA);
        retorno.put("Ù",(byte) 0xEB);
        retorno.put("ý",(byte) 0xEC);
        retorno.put("Ý",(byte) 0xED);
        retorno.put("¯",(byte) 0xEE);
        retorno.put("´",(byte) 0xEF);
        // The key is the soft hyphen character itself, written as an escape.
        retorno.put("\u00AD",(byte) 0xF0);
        retorno.put("±",(byte) 0xF1);
        retorno.put("‗",(byte) 0xF2);
        retorno.put("¾",(byte) 0xF3);
        retorno.put("¶",(byte) 0xF4);
        retorno.put("§",(byte) 0xF5);
        retorno.put("÷",(byte) 0xF6);
        retorno.put("¸",(byte) 0xF7);
        retorno.put("°",(byte) 0xF8);
        retorno.put("¨",(byte) 0xF9);
        retorno.put("·",(byte) 0xFA);
        retorno.put("¹",(byte) 0xFB);
        retorno.put("³",(byte) 0xFC);
        retorno.put("²",(byte) 0xFD);
        retorno.put("■",(byte) 0xFE);
        // The key is the no-break space character itself, written as an escape.
        retorno.put("\u00A0",(byte) 0xFF);                	
		
		// Each key is a single character, so a lookup only matches one character at a time;
		// characters not listed here simply have no entry.
		return retorno;
	}

}
