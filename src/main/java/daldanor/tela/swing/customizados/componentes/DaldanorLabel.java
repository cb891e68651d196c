package daldanor.tela.swing.customizados.componentes;

import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.tela.swing.helper.SwingEstiloHelper;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonObject;

import javax.swing.JLabel;

/**
 * Rótulo do leiaute, com prefixo guardado para quem monta o texto e quebra de linha opcional.
 */
public class DaldanorLabel extends JLabel {

	private static final long serialVersionUID = 1L;

	private String prefixo = "";
	private boolean quebraLinha;

	public DaldanorLabel() {
	}

	public DaldanorLabel(JsonObject propriedades) {
		SwingEstiloHelper.aplicaFonte(this, propriedades);
		SwingEstiloHelper.aplicaAlinhamento(this, propriedades);
		SwingEstiloHelper.aplicaFundo(this, propriedades);
		SwingEstiloHelper.aplicaBorda(this, propriedades);
		setText(PdvJsonUtil.getJsonString(propriedades, TipoPropriedades.TEXTO));
	}

	/**
	 * Com quebra de linha o texto vai em HTML, e "\n" vira quebra.
	 */
	@Override
	public void setText(String texto) {
		if (quebraLinha && texto != null && !texto.startsWith("<html>")) {
			texto = "<html>" + texto.replace("\n", "<br>") + "</html>";
		}
		super.setText(texto);
	}

	public String getPrefixo() {
		return prefixo;
	}

	public void setPrefixo(String prefixo) {
		this.prefixo = prefixo == null ? "" : prefixo;
	}

	public void setQuebraLinha(boolean quebraLinha) {
		this.quebraLinha = quebraLinha;
	}
}
