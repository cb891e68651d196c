package daldanor.tela.swing.customizados.componentes;

import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.tela.swing.componentes.SwingPainelBotoeira;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonObject;

import java.awt.GridLayout;

import javax.swing.JLayeredPane;

/**
 * Painel que dispõe os botões filhos em grade de "colunas" colunas, com os espaços horizontal e
 * vertical do leiaute.
 */
public class DaldanorPainelBotoeira extends DaldanorPainel {

	private static final long serialVersionUID = 1L;

	public DaldanorPainelBotoeira(SwingPainelBotoeira componente, JsonObject propriedades) {
		super(propriedades);
		setLayout(new GridLayout(0, PdvJsonUtil.getJsonInt(propriedades, TipoPropriedades.COLUNAS, 1),
				PdvJsonUtil.getJsonInt(propriedades, TipoPropriedades.ESPACO_HORIZONTAL),
				PdvJsonUtil.getJsonInt(propriedades, TipoPropriedades.ESPACO_VERTICAL)));
	}

	public JLayeredPane getComponenteVisual() {
		return this;
	}
}
