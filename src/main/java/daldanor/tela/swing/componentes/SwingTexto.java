/*
 * Builds a text display component, a label inside an inner panel inside an outer panel that can
 * also carry a title at NORTH. criaComponente reads the prefix and line-wrap settings before
 * building the panels, because setTexto prepends the prefix when the initial text is set. Style
 * and size come from the JSON properties, merged with the default label-field properties when
 * there is a title, when the component belongs to the display system, or when there is no title.
 * getComponenteVisual exposes the outer panel, and getLabel gives direct access to the label.
 */
package daldanor.tela.swing.componentes;

import daldanor.common.serializer.DaldanorGson;
import daldanor.tela.Componente;
import daldanor.tela.ComponenteSistema;
import daldanor.tela.Texto;
import daldanor.tela.propriedades.DisplayPropriedades;
import daldanor.tela.propriedades.PropriedadeComponenteDefault;
import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.tela.swing.customizados.componentes.DaldanorLabel;
import daldanor.tela.swing.customizados.componentes.DaldanorPainel;
import daldanor.tela.swing.helper.SwingEstiloHelper;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonObject;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SwingTexto extends Texto {

	private DaldanorLabel label;
	private JPanel     painelPrincipal;

	public SwingTexto(Componente pai, String json) {
		super(pai, json);
	}

	@Override
	protected void criaComponente(String json) {
		final JsonObject propriedades = DaldanorGson.getGson().fromJson(json, JsonObject.class);
		label = new DaldanorLabel();
		label.setPrefixo(PdvJsonUtil.getJsonString(propriedades, TipoPropriedades.PREFIXO));
        label.setQuebraLinha(PdvJsonUtil.getJsonBooleanString(propriedades, TipoPropriedades.QUEBRA_LINHA));
		criaPainelTitulo(propriedades);
		
		// A column count is applied only for components tied to a system, and it falls back to the
		// display's configured column count when the JSON gives none.
		if(sistema != null){
			int qtdeColunas = PdvJsonUtil.getJsonInt(propriedades, TipoPropriedades.COLUNAS, DisplayPropriedades.getInstance().getQtdeColunas());
			setQtdeColunas(qtdeColunas);
		}				
	}

	private void criaPainelTitulo(JsonObject propriedades) {
		
		// A title or the DISPLAY system brings in the default label-field properties before any
		// styling is applied.
		if(propriedades.get("titulo") != null || (sistema != null && sistema.equals(ComponenteSistema.DISPLAY)))
			propriedades = DaldanorGson.jsonMerge(PropriedadeComponenteDefault.getInstance().getDaldanorLabelCampo(), propriedades);
		
		painelPrincipal = new JPanel();
		final DaldanorPainel painelInformativo = new DaldanorPainel(propriedades);
		painelInformativo.setLayout(new BorderLayout(0, 0));
		painelPrincipal.setLayout(new BorderLayout(0, 0));
		// Alignment, font and size are applied from the properties as they stand at this point.
		SwingEstiloHelper.aplicaAlinhamento(label, propriedades);
		SwingEstiloHelper.aplicaFonte(label, propriedades);
		SwingEstiloHelper.aplicaDimensoes(painelPrincipal, propriedades);
		
		final boolean temTitulo = propriedades.has(TipoPropriedades.TITULO.toString());
		
		if (temTitulo) {
			final JsonObject propriedadesTitulo = PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.TITULO);
			final JLabel titulo = new DaldanorLabel(propriedadesTitulo);
			painelPrincipal.add(titulo, BorderLayout.NORTH);
			SwingEstiloHelper.aplicaFonte(titulo, propriedadesTitulo);
		} else {
			// This later merge affects only the text and inner padding read below, because
			// alignment, font and size were already applied above.
			propriedades = DaldanorGson.jsonMerge(PropriedadeComponenteDefault.getInstance().getDaldanorLabelCampo(), propriedades);
		}
		painelPrincipal.setOpaque(false);
		painelInformativo.setOpaque(false);

        // The label and its prefix already exist at this point, which setTexto needs.
        setTexto(PdvJsonUtil.getJsonString(propriedades, TipoPropriedades.TEXTO));
		SwingEstiloHelper.aplicaEspacoInterno(painelInformativo, propriedades);
		painelInformativo.add(label);
		painelPrincipal.add(painelInformativo, BorderLayout.CENTER);
	}

	@Override
	public void setTexto(String txt) {
		// Null becomes empty text, so the label still shows the prefix; for example, prefix
		// "Total: " with "10,00" shows "Total: 10,00".
		txt = txt == null ? "" : txt;
		label.setText(label.getPrefixo() + txt);
	}

	@Override
	public JComponent getComponenteVisual() {
		return painelPrincipal;
	}

	public JLabel getLabel() {
		return label;
	}

	public JPanel getPainelPrincipal() {
		return painelPrincipal;
	}
}
