package daldanor.tela.swing.componentes;

import daldanor.common.serializer.DaldanorGson;
import daldanor.entidades.Tecla;
import daldanor.tela.Componente;
import daldanor.tela.Notificacao;
import daldanor.tela.Tela;
import daldanor.tela.propriedades.PropriedadeComponenteDefault;
import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.tela.propriedades.dialogo.DialogoListaSelecao;
import daldanor.tela.swing.customizados.componentes.DaldanorButton;
import daldanor.tela.swing.customizados.componentes.DaldanorScrollPane;
import daldanor.tela.swing.customizados.componentes.DaldanorTextArea;
import daldanor.tela.swing.helper.SwingEstiloHelper;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonObject;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

/**
 * Shows notifications as stacked text areas, newest on top, optionally with up/down scroll
 * buttons.
 */
public class SwingNotificacao extends Notificacao {

	private DaldanorScrollPane scrollPane;
	private JPanel painelMsgs, painel;
	private JsonObject propLista;

	private int totalLista;

	public SwingNotificacao(Componente pai, String json) {
		super(pai, json);
	}

	@Override
	public void notificaMsgs(Collection<String> msgs) {
		// Every call rebuilds the whole list from the given messages.
		painelMsgs.removeAll();
		List<String> list = msgs.stream().map(Object::toString)
				.collect(Collectors.toList());
		// Reversed so the last message in the collection is shown first.
		Collections.reverse(list);
		boolean adicionado = false;
		int tamanhoLista = list.size();
		// totalLista keeps the previous count, and only a larger list triggers the fade-in.
		// Example: going from 2 to 3 messages animates the top one. Going from 3 to 2 animates
		// nothing.
		if (totalLista != tamanhoLista) {
			adicionado = tamanhoLista > totalLista;
			totalLista = tamanhoLista;
		}
		for (int i = 0; i < tamanhoLista; i++) {
			String msg = list.get(i);
			final DaldanorTextArea txt = new DaldanorTextArea(propLista);
			txt.setText(msg);
			txt.setBounds(0, 0, 0, 10);
			if (adicionado && i == 0) {
				// Each 30 ms tick raises the background alpha by 0.05. The timer stops itself
				// after about 20 ticks, roughly 0.6 s.
				Timer timer = new Timer(30, new ActionListener() {
					private float alpha = 0f;

					@Override
					public void actionPerformed(ActionEvent e) {
						alpha += 0.05f;
						if (alpha >= 1.0f) {
							((Timer) e.getSource()).stop();
						} else {
							Color corFundo = txt.getCorFundo();
							txt.setCorFundo(new Color(corFundo.getRed(),
									corFundo.getGreen(), corFundo.getBlue(),
									(int) (alpha * 255f)));
							txt.repaint();
						}
					}
				});
				timer.start();
			}
			painelMsgs.add(txt);
		}
		painelMsgs.revalidate();
		painelMsgs.repaint();
	}

	@Override
	protected void criaComponente(String json) {
		Tela.get().registraNotificacao(this);
		JsonObject propriedades = DaldanorGson.getGson().fromJson(json,
				JsonObject.class);
		// The LISTA sub-object is merged with the selection-list defaults and used for every
		// message area.
		JsonObject prop = PdvJsonUtil.getJsonObject(propriedades,
				TipoPropriedades.LISTA);
		this.propLista = DaldanorGson.jsonMerge(PropriedadeComponenteDefault
				.getInstance().getSelecaoLista(), prop);
		this.painelMsgs = new JPanel();
		this.painelMsgs.setOpaque(false);
		this.painelMsgs.setLayout(new BoxLayout(painelMsgs, BoxLayout.Y_AXIS));
		this.scrollPane = new DaldanorScrollPane(painelMsgs, propriedades);
		this.scrollPane.zeraPropriedades();
		this.painel = new JPanel(new BorderLayout(0, 0));
		this.painel.add(scrollPane, BorderLayout.CENTER);
		SwingEstiloHelper.aplicaPropriedades(painel, propriedades);
		// Arrow buttons exist only when EXIBE_ROLAGEM is set. Their font is 10 points larger than
		// the button default.
		if (PdvJsonUtil.getJsonBooleanString(propriedades,
				TipoPropriedades.EXIBE_ROLAGEM)) {
			JComponent painelBarraRolagem = new JPanel();
			painelBarraRolagem.setOpaque(false);
			painelBarraRolagem.setPreferredSize(new Dimension(70, 5));
			painelBarraRolagem.setBorder(new EmptyBorder(5, 5, 5, 5));
			DaldanorButton botaoUpArrow = new DaldanorButton(DialogoListaSelecao
					.getInstance().getBotoes());
			Font font = botaoUpArrow.getFont();
			botaoUpArrow.setFont(new java.awt.Font(font.getFontName(), font
					.getStyle(), font.getSize() + 10));
			botaoUpArrow.setText("\u2191");
			DaldanorButton botaoDownArrow = new DaldanorButton(DialogoListaSelecao
					.getInstance().getBotoes());
			botaoDownArrow.setText("\u2193");
			botaoDownArrow.setFont(new java.awt.Font(font.getFontName(), font
					.getStyle(), font.getSize() + 10));
			botaoUpArrow.addActionListener(e -> echoTecla(Tecla.UPARROW));
			botaoDownArrow.addActionListener(e -> echoTecla(Tecla.DOWNARROW));
			painelBarraRolagem.add(botaoUpArrow);
			painelBarraRolagem.add(botaoDownArrow);
			// The gap between the buttons is a quarter of the panel height at creation time.
			// Example: 200 px tall gives a 50 px gap. A panel not yet laid out gives 0.
			painelBarraRolagem.setLayout(new GridLayout(2, 1, 0, painel
					.getBounds().height / 4));
			painel.add(painelBarraRolagem, BorderLayout.EAST);
		}
	}

	@Override
	public JPanel getComponenteVisual() {
		return painel;
	}

	@Override
	public void echoTecla(Tecla tecla) {
		Point currentPos = scrollPane.getViewport().getViewPosition();
		// Each arrow key scrolls 50 px. Up only moves while the view is below the top.
		if (tecla == Tecla.UPARROW) {
			if (currentPos.y > 0) {
				scrollPane.getViewport().setViewPosition(
						new Point(currentPos.x, Math.max(0, currentPos.y - 50)));
			}
		} else if (tecla == Tecla.DOWNARROW) {
			int maxY = Math.max(0, scrollPane.getViewport().getViewSize().height
					- scrollPane.getViewport().getExtentSize().height);
			scrollPane.getViewport().setViewPosition(
					new Point(currentPos.x, Math.min(currentPos.y + 50, maxY)));
		}
	}
}
