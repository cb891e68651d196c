/*
 * Emulated printer that accepts an optional print device and supplies the character-replacement
 * table. All printing behaviour comes from DaldanorImpressaoEmulador, so output goes to its
 * in-memory buffer.
 */
package daldanor.pdv.impressao;

import daldanor.pdv.impressao.dispositivo.DispositivoImpressao;

import java.util.HashMap;
import java.util.Map;

public class DaldanorImpressoraEmuladorImpl extends DaldanorImpressaoEmulador {
	
	/**
	 * A null argument leaves dispositivoImpressao as the superclass initialised it, and a non-null
	 * one replaces it.
	 */
	public DaldanorImpressoraEmuladorImpl(DispositivoImpressao dispositivo) {
		if(dispositivo != null) {
			this.dispositivoImpressao = dispositivo;
		}
	}
	
	/**
	 * Builds a new HashMap on every call, so callers should not expect changes to a returned map
	 * to persist.
	 */
	@Override
	protected Map<String,Byte> getRetorno() {
	    // Maps accented letters to the ASCII code of their base letter, for example "ã" to 97 and
	    // "Ç" to 67. The superscripts and ® map to 1. The two-apostrophe key and "´" map to
	    // Character.getDirectionality('0'), which is DIRECTIONALITY_EUROPEAN_NUMBER (3). This
	    // table is the same as in DaldanorImpressoraGenericaImpl, and changing one does not change
	    // the other.
	    Map<String,Byte> retorno = new HashMap<String,Byte>();
	    retorno.put("à", (byte)97);
	    retorno.put("á", (byte)97);
	    retorno.put("ã", (byte)97);
	    retorno.put("â", (byte)97);
	    retorno.put("ä", (byte)97);
	    // The ordinal indicators map to plain letters, so "ª" becomes a and "º" becomes o.
	    retorno.put("ª", (byte)97);
	    retorno.put("À", (byte)65);
	    retorno.put("Á", (byte)65);
	    retorno.put("Ã", (byte)65);
	    retorno.put("Â", (byte)65);
	    retorno.put("Ä", (byte)65);
	    retorno.put("è", (byte)101);
	    retorno.put("é", (byte)101);
	    retorno.put("ê", (byte)101);
	    retorno.put("ë", (byte)101);
	    retorno.put("È", (byte)69);
	    retorno.put("É", (byte)69);
	    retorno.put("Ê", (byte)69);
	    retorno.put("Ë", (byte)69);
	    retorno.put("ì", (byte)105);
	    retorno.put("í", (byte)105);
	    retorno.put("î", (byte)105);
	    retorno.put("ï", (byte)105);
	    retorno.put("Ì", (byte)73);
	    retorno.put("Í", (byte)73);
	    retorno.put("Î", (byte)73);
	    retorno.put("Ï", (byte)73);
	    retorno.put("ò", (byte)111);
	    retorno.put("ó", (byte)111);
	    retorno.put("õ", (byte)111);
	    retorno.put("ô", (byte)111);
	    retorno.put("ö", (byte)111);
	    retorno.put("º", (byte)111);
	    retorno.put("Ò", (byte)79);
	    retorno.put("Ó", (byte)79);
	    retorno.put("Õ", (byte)79);
	    retorno.put("Ô", (byte)79);
	    retorno.put("Ö", (byte)79);
	    retorno.put("ù", (byte)117);
	    retorno.put("ú", (byte)117);
	    retorno.put("û", (byte)117);
	    retorno.put("ü", (byte)117);
	    retorno.put("Ù", (byte)85);
	    retorno.put("Ú", (byte)85);
	    retorno.put("Û", (byte)85);
	    retorno.put("Ü", (byte)85);
	    retorno.put("ý", (byte)121);
	    retorno.put("ÿ", (byte)121);
	    retorno.put("Ý", (byte)89);
	    retorno.put("ç", (byte)99);
	    retorno.put("Ç", (byte)67);
	    retorno.put("ñ", (byte)110);
	    retorno.put("Ñ", (byte)78);
	    retorno.put("''", Character.getDirectionality('0'));
	    // Here 1 is the raw byte value, not the digit character, which would be 49.
	    retorno.put("¹", (byte)1);
	    retorno.put("²", (byte)1);
	    retorno.put("³", (byte)1);
	    retorno.put("´", Character.getDirectionality('0'));
	    retorno.put("®", (byte)1);
	    return retorno;
	}

}
