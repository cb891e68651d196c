/*
 * Renders table cells by layering JSON style objects and building a new DaldanorLabel from the
 * result. The base is a value-dependent alignment style merged with the column properties. Then,
 * based on the row's status cell, discount, cancelled or surcharge styles are merged in, and the
 * selection style is merged last for selected rows. The superclass renderer only supplies the
 * formatted text. Child items of a composition are indented in the product description column.
 */
package daldanor.tela.swing.customizados;

import daldanor.common.serializer.DaldanorGson;
import daldanor.entidades.TipoCompFinalizadoraValor;
import daldanor.entidades.TipoCompVendaItem;
import daldanor.entidades.TipoStatus;
import daldanor.tela.ComponenteSistema;
import daldanor.tela.propriedades.PropriedadeComponenteDefault;
import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.tela.swing.customizados.componentes.DaldanorLabel;
import daldanor.tela.swing.customizados.componentes.DaldanorTable;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonObject;

import java.awt.Component;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Builds a new DaldanorLabel per cell from merged JSON styles; the default renderer is used only to
 * format the text.
 */
public class TabelaCellRenderer extends DefaultTableCellRenderer {

	private JsonObject propriedades;
	private JsonObject propriedadesTable;
	private static final long serialVersionUID = 2069000208663138672L;
	/**
	 * Status-dependent style blocks, read once from the table properties at construction.
	 */
	private JsonObject cancelamento, desconto, acrescimo;

	@Override
	public boolean isEnabled() {
		return false;
	}

	public TabelaCellRenderer(JsonObject propriedades, JsonObject propriedadesTable) {
		this.propriedades = propriedades;
		this.propriedadesTable = propriedadesTable;

		cancelamento = PdvJsonUtil.getJsonObject(propriedadesTable, TipoPropriedades.CANCELAMENTO);
		desconto = PdvJsonUtil.getJsonObject(propriedadesTable, TipoPropriedades.DESCONTO);
		acrescimo = PdvJsonUtil.getJsonObject(propriedadesTable, TipoPropriedades.ACRESCIMO);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

		// The superclass call is used only for its text formatting of the value; its label is
		// never returned.
		JLabel textoInformativo = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		DaldanorLabel texto = null;

		// The alignment style is chosen from the value's string form, so a null value is looked up
		// as "null".
		JsonObject alinhamentoValor = PropriedadeComponenteDefault.getInstance().getAlinhamentoValor(String.valueOf(value));
		JsonObject propMerge = DaldanorGson.jsonMerge(alinhamentoValor, propriedades);

		boolean isComposicao = false;
		// A negative row skips all status-based styling.
		if (row >= 0) {
			TabelaModel tabelaModel = (TabelaModel) table.getModel();
			Object tipoDadoOperacao = table.getValueAt(row, tabelaModel.getColunas().get(ComponenteSistema.GRID_ITEM_STATUS.toString()));

			if (tipoDadoOperacao instanceof List) {
				List<TipoStatus> status = (List<TipoStatus>) tipoDadoOperacao;
				// A list holding both promotion and cancelled merges desconto first and
				// cancelamento after it, so the cancelled style is layered on top.
				if (status.contains(TipoStatus.ITEM_PROMOCAO_OFERTA)) {
					propMerge = DaldanorGson.jsonMerge(propMerge, desconto);
				}
				if (status.contains(TipoStatus.ITEM_CANCELADO)) {
					propMerge = DaldanorGson.jsonMerge(propMerge, cancelamento);
				}
				if (status.contains(TipoStatus.ITEM_COMPOSICAO_FILHO)) {
					isComposicao = true;
				}

			} else if (tipoDadoOperacao instanceof TipoCompVendaItem) {
				TipoCompVendaItem tipoCompVendaItem = (TipoCompVendaItem) tipoDadoOperacao;
				if (tipoCompVendaItem.isDesconto()) {
					propMerge = DaldanorGson.jsonMerge(propMerge, desconto);
				} else {
					propMerge = DaldanorGson.jsonMerge(propMerge, acrescimo);
				}

			} else if (tipoDadoOperacao instanceof TipoCompFinalizadoraValor) {
				TipoCompFinalizadoraValor tipoCompVendaItem = (TipoCompFinalizadoraValor) tipoDadoOperacao;
				if (tipoCompVendaItem.isDesconto()) {
					propMerge = DaldanorGson.jsonMerge(propMerge, desconto);
				} else {
					propMerge = DaldanorGson.jsonMerge(propMerge, acrescimo);
				}

			}
		}

		// The selection style is merged last, on top of every status style.
		if (isSelected) {
			propMerge = DaldanorGson.jsonMerge(propMerge, PdvJsonUtil.getJsonObject(propriedadesTable, TipoPropriedades.SELECAO));
		}

		// A new label is built for each call from the fully merged properties.
		texto = new DaldanorLabel(propMerge);
		DaldanorTable daldanorTable = (DaldanorTable) table;
		TabelaModel model = daldanorTable.getModel();

		// itens filhos de composição ficam recuados na coluna de descrição
		if (isComposicao && validaColuna(column, model, "DESCRICAO_PRODUTO")) {
			// Puts 15 pixels of empty space outside the label's existing border, indenting the
			// text.
			texto.setBorder(new CompoundBorder(new EmptyBorder(0, 15, 0, 0), texto.getBorder()));
		}
		texto.setText(textoInformativo.getText());

		return texto;

	}

	private boolean validaColuna(int column, TabelaModel model, String nome) {
		// Checking containsKey first makes a missing column name return false instead of unboxing
		// a null Integer.
		return model.getColunas().containsKey(nome) && column == model.getColunas().get(nome);
	}
}
