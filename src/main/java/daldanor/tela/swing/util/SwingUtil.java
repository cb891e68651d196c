/*
 * Turns color settings held in JSON property objects into AWT colors, and derives variants from
 * colors. The JsonObject overloads read the color text through PdvJsonUtil and all end in
 * getColorFromString, which resolves it. Background colors are first read from the nested
 * background object. The remaining helpers lighten, darken or format an existing Color.
 */
package daldanor.tela.swing.util;

import daldanor.common.utils.StringUtil;
import daldanor.tela.DaldanorCor;
import daldanor.tela.TipoGradiente;
import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonObject;

import java.awt.Color;

/**
 * Utilitário para facilitar o mapeamento de objetos comuns do Swing.
 */
public class SwingUtil {

    public static Color getColor(JsonObject propriedade, Color colorDefault) {
        Color color = getColor(propriedade);
        if (color != null) {
            return color;
        }
        return colorDefault;
    }

    public static Color getColor(JsonObject propriedade, String colorDefault) {
        // The default text is decoded before the property is read. A default that Color.decode
        // cannot parse throws NumberFormatException even when the property holds a valid color.
        return getColor(propriedade, Color.decode(colorDefault));
    }

    public static Color getColorBackground(JsonObject propriedade) {
        JsonObject propFundo = PdvJsonUtil.getJsonObject(propriedade, TipoPropriedades.FUNDO);
        return getColor(propFundo);
    }

    public static Color getColor(JsonObject propriedade) {
        String cor = PdvJsonUtil.getJsonString(propriedade, TipoPropriedades.COR);
        return getColorFromString(cor);
    }

    /**
     * Null or empty returns null. A name known to DaldanorCor resolves to its hex value and goes
     * through this method again. Any other unparsable text returns black.
     */
    public static Color getColorFromString(String cor) {
        if (StringUtil.nullOrEmpty(cor)) {
            return null;
        }
        DaldanorCor daldanorCor = DaldanorCor.fromDescricao(cor);
        if (daldanorCor != null) {
            return getColorFromString(daldanorCor.getHexadecimal());
        }
        try {
            return Color.decode(cor);
        } catch (Exception e) {
            return Color.BLACK;
        }
    }

    /**
     * Any other gradient type, including null, returns the color unchanged. The color must be
     * non-null when a brightening or darkening type is given.
     */
    public static Color getColor(TipoGradiente tipoGradiente, Color color) {
        if (tipoGradiente == TipoGradiente.CLAREAR) {
            color = color.brighter();
        } else if (tipoGradiente == TipoGradiente.ESCURECER) {
            color = color.darker();
        }
        return color;
    }

    public static Color darkenColor(Color cor, double fracao) {
        // Each channel is scaled by 1 - fracao, rounded and then clamped to 0..255. With fracao
        // 0.25, a red of 200 becomes 150. With fracao -1 it would become 400, which is cut to 255.
        int vermelho = (int) Math.round(cor.getRed() * (1.0 - fracao));
        int verde = (int) Math.round(cor.getGreen() * (1.0 - fracao));
        int azul = (int) Math.round(cor.getBlue() * (1.0 - fracao));

        vermelho = Math.min(255, Math.max(0, vermelho));
        verde = Math.min(255, Math.max(0, verde));
        azul = Math.min(255, Math.max(0, azul));

        return new Color(vermelho, verde, azul);
    }

    public static String getHexColor(Color color) {
        // getRGB packs alpha in the top byte. For opaque red it gives ffff0000, and dropping the
        // first two characters leaves #ff0000.
        return "#" + Integer.toHexString(color.getRGB()).substring(2);
    }
}
