/*
 * Toggle button that keeps a boolean in valor, shows a checked or unchecked icon for it and
 * reports each change through botaoPressionado. Each click inverts the value through setValor.
 */
package daldanor.tela.swing.componentes;

import daldanor.common.serializer.DaldanorGson;
import daldanor.tela.BotaoCheck;
import daldanor.tela.Componente;
import daldanor.tela.propriedades.PropriedadeComponenteDefault;
import daldanor.tela.swing.customizados.componentes.DaldanorButton;

import com.google.gson.JsonObject;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class SwingBotaoCheck extends BotaoCheck {

	private DaldanorButton botao;
	private boolean valor;

	public SwingBotaoCheck(Componente pai, String json) {
		super(pai, json);
	}
	
	@Override
	public void setValor(boolean valor) {
		// The field is set before the icon refresh because atualizaIconeChecked reads valor. The
		// callback fires even when the value is unchanged.
		this.valor = valor;
		atualizaIconeChecked();
		botaoPressionado(valor);
	}

	@Override
	protected void criaComponente(String json) {
		JsonObject propriedades = DaldanorGson.getGson().fromJson(json, JsonObject.class);
		JsonObject propDefaultBotao = PropriedadeComponenteDefault.getInstance().getDaldanorBotao();
		// The default button properties are merged with the given ones before the button is built.
		propriedades = DaldanorGson.jsonMerge(propDefaultBotao, propriedades);
		botao = new DaldanorButton(propriedades);
		atualizaIconeChecked();
		// Adds 5 pixels of padding top and bottom and 10 left and right inside the existing
		// border.
		botao.setBorder(new CompoundBorder(botao.getBorder(), new EmptyBorder(5, 10, 5, 10)));
		botao.addActionListener(v -> setValor(!valor));
	}

	@Override
	public DaldanorButton getComponenteVisual() {
		return botao;
	}

	public void atualizaIconeChecked() {
		try {
			// Loads checked.png or unchecked.png from the system class path. If loading fails, the
			// error is only printed and the previous icon stays.
			Image img = new ImageIcon(ClassLoader.getSystemResource((valor ? "checked" : "unchecked") + ".png")).getImage();
			botao.setIcon(new ImageIcon(img));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
