/*
 * Builds a single-selection table over a TabelaModel whose columns come from "colunas". The table
 * is wrapped in a DaldanorScrollPane inside a DaldanorPainel, which the screen shows through
 * getCorpoComponente. The constructor styles the rows, the header and each column according to its
 * ComponenteSistema kind. It can also add up and down buttons on the right that feed echoTecla.
 * Selection is moved only through selecionaLinha, which also scrolls the row into view, so arrow
 * keys, jumps to the last row and lookups by item id all keep the selected row visible.
 */
package daldanor.tela.swing.customizados.componentes;

import daldanor.common.serializer.DaldanorGson;
import daldanor.entidades.Operacao;
import daldanor.entidades.Tecla;
import daldanor.tela.ComponenteSistema;
import daldanor.tela.propriedades.PropriedadeComponenteDefault;
import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.tela.swing.customizados.TabelaCellBotao;
import daldanor.tela.swing.customizados.TabelaCellRenderer;
import daldanor.tela.swing.customizados.TabelaModel;
import daldanor.tela.swing.helper.SwingEstiloHelper;
import daldanor.tela.swing.util.SwingUtil;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonObject;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.TableColumn;

/**
 * Tabela das listas de itens e de finalizadoras, dentro de um painel com rolagem
 * (getCorpoComponente). Com exibeCancelamento e "exibe_botao_cancelamento" sim, cada linha ganha
 * o botão que envia a operação de cancelamento com o id da linha.
 */
public class DaldanorTable extends JTable {

	private static final long serialVersionUID = 1L;

	/**
	 * Outer panel holding the scroll pane and, when enabled, the navigation column.
	 */
	private final DaldanorPainel corpo;
	/**
	 * Created even without navigation buttons, so setHabilitado can always walk its components.
	 */
	private final JPanel navegacao;

	public DaldanorTable(JsonObject propriedades, boolean exibeCancelamento, Operacao operacaoCancelamento) {
		super(new TabelaModel(PdvJsonUtil.getJsonArray(propriedades, TipoPropriedades.COLUNAS),
				exibeCancelamento && PdvJsonUtil.getJsonBooleanString(propriedades, TipoPropriedades.EXIBE_BOTAO_CANCELAMENTO)));
		TabelaModel model = getModel();
		JsonObject linha = PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.LINHA);
		setRowHeight(PdvJsonUtil.getJsonInt(linha, TipoPropriedades.ALTURA, 30));
		setShowHorizontalLines(PdvJsonUtil.getJsonBooleanString(linha, TipoPropriedades.HORIZONTAL));
		setShowVerticalLines(PdvJsonUtil.getJsonBooleanString(linha, TipoPropriedades.VERTICAL));
		setGridColor(SwingUtil.getColor(PdvJsonUtil.getJsonObject(linha, TipoPropriedades.FUNDO), Color.LIGHT_GRAY));
		// A 1-pixel row gap only when horizontal lines are shown, leaving room for the line; there
		// is never a column gap.
		setIntercellSpacing(new Dimension(0, getShowHorizontalLines() ? 1 : 0));
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setFillsViewportHeight(true);
		setFocusable(false);
		SwingEstiloHelper.aplicaFundo(this, propriedades);

		// Header style is the default header properties with the layout's CABECALHO object merged
		// over them.
		JsonObject cabecalho = DaldanorGson.jsonMerge(PropriedadeComponenteDefault.getInstance().getDaldanorTabelaCabecalho(),
				PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.CABECALHO));
		getTableHeader().setReorderingAllowed(false);
		getTableHeader().setResizingAllowed(false);
		getTableHeader().setPreferredSize(new Dimension(0, PdvJsonUtil.getJsonInt(propriedades, TipoPropriedades.ALTURA_CABECALHO, 30)));
		// A new label for each header cell, styled from the merged object, showing the column
		// value as text.
		getTableHeader().setDefaultRenderer((tabela, valor, selecionado, foco, row, column) -> {
			DaldanorLabel titulo = new DaldanorLabel(cabecalho);
			titulo.setText(String.valueOf(valor));
			return titulo;
		});

		for (int i = 0; i < model.getColumnCount(); i++) {
			TableColumn coluna = getColumnModel().getColumn(i);
			ComponenteSistema cs = model.getComponenteSistema().get(i);
			// Id and status columns stay in the model, where movePosicaoItemCancelado reads the
			// id, but they are squeezed to zero width.
			if (cs == ComponenteSistema.GRID_ITEM_ID || cs == ComponenteSistema.GRID_ITEM_STATUS) {
				coluna.setMinWidth(0);
				coluna.setMaxWidth(0);
				coluna.setPreferredWidth(0);
			} else if (cs == ComponenteSistema.GRID_ITEM_CANCELAR) {
				coluna.setMaxWidth(40);
				coluna.setPreferredWidth(40);
				new TabelaCellBotao(this, propriedades, i, operacaoCancelamento);
			} else {
				JsonObject propColuna = model.getPropriedadesColuna(i);
				// A width of 0 or less keeps the column's default width.
				int largura = PdvJsonUtil.getJsonInt(propColuna, TipoPropriedades.LARGURA);
				if (largura > 0) {
					coluna.setPreferredWidth(largura);
				}
				coluna.setCellRenderer(new TabelaCellRenderer(propColuna, propriedades));
			}
		}

		// The scroll pane gets only the scroll bar style; the size, background and border of the
		// table properties go to corpo instead.
		JsonObject propRolagem = new JsonObject();
		propRolagem.add(TipoPropriedades.BARRA_ROLAGEM.toString(), PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.BARRA_ROLAGEM));
		DaldanorScrollPane rolagem = new DaldanorScrollPane(this, propRolagem);
		rolagem.setBorder(null);
		// The viewport uses the table background, so the empty area below the last row matches it.
		rolagem.getViewport().setBackground(getBackground());
		rolagem.setVerticalScrollBarPolicy(PdvJsonUtil.getJsonBooleanString(propriedades, TipoPropriedades.EXIBE_ROLAGEM)
				? ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED : ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		rolagem.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		corpo = new DaldanorPainel(propriedades, new BorderLayout(0, 0));
		corpo.add(rolagem, BorderLayout.CENTER);

		// Two rows, up above down, 10 pixels apart, in a 60-pixel-wide column when shown.
		navegacao = new JPanel(new GridLayout(2, 1, 0, 10));
		navegacao.setOpaque(false);
		if (PdvJsonUtil.getJsonBooleanString(propriedades, TipoPropriedades.EXIBE_NAVEGACAO)) {
			JsonObject botoes = PdvJsonUtil.getJsonObject(PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.ROLAGEM_NAVEGACAO),
					TipoPropriedades.BOTOES);
			navegacao.add(criaBotaoNavegacao(botoes, "\u2191", Tecla.UPARROW));
			navegacao.add(criaBotaoNavegacao(botoes, "\u2193", Tecla.DOWNARROW));
			navegacao.setPreferredSize(new Dimension(60, 0));
			corpo.add(navegacao, BorderLayout.EAST);
		}
	}

	private DaldanorButton criaBotaoNavegacao(JsonObject estilo, String texto, Tecla tecla) {
		DaldanorButton botao = new DaldanorButton(estilo);
		botao.setText(texto);
		botao.setFocusable(false);
		botao.addActionListener(e -> echoTecla(tecla));
		return botao;
	}

	@Override
	public TabelaModel getModel() {
		return (TabelaModel) super.getModel();
	}

	/** Painel com a tabela e a rolagem, que vai para a tela. */
	public JComponent getCorpoComponente() {
		return corpo;
	}

	/** Setas movem a linha selecionada uma posição. */
	public void echoTecla(Tecla tecla) {
		int linhas = getRowCount();
		if (linhas == 0 || (tecla != Tecla.UPARROW && tecla != Tecla.DOWNARROW)) {
			return;
		}
		// With no selection, both keys pick the last row; otherwise the move stops at the first or
		// last row. With 5 rows and row 0 selected, UP stays on 0 and DOWN goes to 1.
		int atual = getSelectedRow();
		if (tecla == Tecla.UPARROW) {
			selecionaLinha(atual < 0 ? linhas - 1 : Math.max(0, atual - 1));
		} else {
			selecionaLinha(atual < 0 ? linhas - 1 : Math.min(linhas - 1, atual + 1));
		}
	}

	private void selecionaLinha(int linha) {
		setRowSelectionInterval(linha, linha);
		// Scrolls the enclosing viewport so the chosen row becomes visible.
		scrollRectToVisible(getCellRect(linha, 0, true));
	}

	public void moveUltimaPosicao() {
		if (getRowCount() > 0) {
			selecionaLinha(getRowCount() - 1);
		}
	}

	/** Seleciona a linha do item pelo id (coluna GRID_ITEM_ID). */
	public void movePosicaoItemCancelado(Long vendaItemId) {
		// Column index comes from the model's name map. Values are compared through
		// String.valueOf, so the id matches a cell holding the same number either as text or as a
		// number.
		int coluna = getModel().getColunas().get(ComponenteSistema.GRID_ITEM_ID.name());
		for (int i = 0; i < getRowCount(); i++) {
			if (String.valueOf(getModel().getValueAt(i, coluna)).equals(String.valueOf(vendaItemId))) {
				selecionaLinha(i);
				// Stops at the first matching row; with no match, the selection is left as it was.
				return;
			}
		}
	}

	public void limpaLinhas() {
		getModel().setRowCount(0);
	}

	public void setHabilitado(boolean habilitado) {
		// Enables or disables the table together with the up and down buttons, when they exist.
		setEnabled(habilitado);
		for (Component c : navegacao.getComponents()) {
			c.setEnabled(habilitado);
		}
	}
}
