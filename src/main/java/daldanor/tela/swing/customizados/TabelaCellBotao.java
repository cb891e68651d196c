/*
 * Places a borderless icon button in one table column, acting as both renderer and editor so that
 * a click reaches the button. A click ends editing, converts the editing row to a model index,
 * reads that row's item id and sends it with the configured operation to the PDV data entry as
 * keyboard input. Rows whose status cell holds a sale-item or finalizer-value component, or a
 * status list with composition parent or cancelled, get no button. One button instance serves
 * every row.
 */
package daldanor.tela.swing.customizados;

import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.Operacao;
import daldanor.entidades.TipoCompFinalizadoraValor;
import daldanor.entidades.TipoCompVendaItem;
import daldanor.entidades.TipoStatus;
import daldanor.pdv.PdvDaldanor;
import daldanor.tela.ComponenteSistema;
import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.tela.swing.customizados.componentes.DaldanorTable;
import daldanor.tela.swing.helper.SwingEstiloHelper;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonObject;

import java.awt.Component;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class TabelaCellBotao extends AbstractCellEditor implements TableCellRenderer, TableCellEditor, ActionListener {

	private static final long serialVersionUID = 3757975527699678823L;

	private JTable table;
	private JButton botaoPrincipal;
	/**
	 * The custom icon from the BOTAO_CANCELAMENTO block; it stays null when IMAGEM is absent, and
	 * setaIcone then falls back to trash.png.
	 */
	private Image icone;
	private Operacao operacao;

	/**
	 * Installs itself on the given column. The table must be an DaldanorTable backed by a
	 * TabelaModel, which isBotaoVisivel casts to.
	 */
	public TabelaCellBotao(JTable table, JsonObject propriedades, int column, Operacao operacao) {
		this.table = table;
		this.operacao = operacao;

		JsonObject botaoCancelamento = PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.BOTAO_CANCELAMENTO);
		String nomeIcone = PdvJsonUtil.getJsonString(botaoCancelamento, TipoPropriedades.IMAGEM, null);
		if (nomeIcone != null) {
			icone = SwingEstiloHelper.getImagemDeNome(nomeIcone);
		}

		botaoPrincipal = new JButton();
		botaoPrincipal.setBorderPainted(false);
		botaoPrincipal.setContentAreaFilled(false);
		botaoPrincipal.setFocusPainted(false);
		botaoPrincipal.setOpaque(false);
		// The bounds must be set before setaIcone, which sizes the icon from them: 30x30 gives a
		// 20x20 icon.
		botaoPrincipal.setBounds(0, 0, 30, 30);
		// Adds 4 pixels of left padding inside the button's existing border.
		botaoPrincipal.setBorder(new CompoundBorder(botaoPrincipal.getBorder(), new EmptyBorder(0, 4, 0, 0)));

		setaIcone();

		// Click no botão encerra a edição da célula
		botaoPrincipal.addActionListener(this);

		// The column index is used on the column model, so it is a view column position.
		TableColumnModel columnModel = table.getColumnModel();
		columnModel.getColumn(column).setCellRenderer(this);
		columnModel.getColumn(column).setCellEditor(this);
	}

	private void setaIcone() {
		try {
			Image image = null;
			if (icone == null) {
				image = new ImageIcon(ClassLoader.getSystemResource("trash.png")).getImage();
			} else {
				image = icone;
			}
			// A scale hint of 1 is Image.SCALE_DEFAULT; width and height are each the button's
			// size minus 10.
			image = image.getScaledInstance((int) (botaoPrincipal.getBounds().getWidth() - 10), (int) (botaoPrincipal.getBounds().getHeight() - 10), 1);
			botaoPrincipal.setIcon(new ImageIcon(image));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private boolean isBotaoVisivel(int row) {
		DaldanorTable daldanorTable = (DaldanorTable) table;
		TabelaModel tabelaModel = daldanorTable.getModel();
		// The status column's index comes from the model's name-to-index map, looked up under
		// GRID_ITEM_STATUS.
		Object tipoDadoOperacao = table.getValueAt(row, tabelaModel.getColunas().get(ComponenteSistema.GRID_ITEM_STATUS.toString()));

		// Component rows, such as discount or surcharge lines on an item or a finalizer, get no
		// button.
		if (tipoDadoOperacao instanceof TipoCompVendaItem || tipoDadoOperacao instanceof TipoCompFinalizadoraValor) {
			return false;
		} else if (tipoDadoOperacao instanceof List) {
			List<TipoStatus> status = (List<TipoStatus>) tipoDadoOperacao;
			if (status.contains(TipoStatus.ITEM_COMPOSICAO_PAI) || status.contains(TipoStatus.ITEM_CANCELADO)) {
				return false;
			}
		}

		// Any other value, including null or a status list without those two statuses, shows the
		// button.
		return true;
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		// The row must be read before fireEditingStopped, because stopping the edit clears the
		// table's editing row. In a sorted table, view row 2 may convert to model row 5.
		int row = table.convertRowIndexToModel(table.getEditingRow());
		fireEditingStopped();

		// usado para passar o parametro da ultima linha usada, filtrada na
		// TabelaModel
		ActionEvent event = new ActionEvent(table, ActionEvent.ACTION_PERFORMED, "" + row);
		AbstractAction action = new AbstractAction() {

			private static final long serialVersionUID = 5632057117745376895L;

			@Override
			public void actionPerformed(ActionEvent e) {

				// getting JTable's data
				Map<String, Integer> colunas = ((TabelaModel) table.getModel()).getColunas();
				int posicaoRow = Integer.parseInt(e.getActionCommand());
				// String.valueOf turns the id cell into text, so a null cell becomes "null".
				Object id = String.valueOf((table.getValueAt(posicaoRow, colunas.get(ComponenteSistema.GRID_ITEM_ID.toString()))));
				// The id goes to data entry tagged as keyboard input, together with the operation
				// given to the constructor.
				PdvDaldanor.get().getEntradaDado().montaEnviaDado(DispositivoEntrada.TECLADO, operacao, id);
			}
		};
		action.actionPerformed(event);
	}

	public Object getLinhaColunaValor(int row, int column) {
		return table.getValueAt(row, column);
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

		Component btnComponent = null;
		// A row without a button returns null instead of the shared button.
		btnComponent = isBotaoVisivel(row) ? botaoPrincipal : null;

		return btnComponent;
	}

	@Override
	public Object getCellEditorValue() {
		// No data is edited; the editor's value is the button itself.
		return botaoPrincipal;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

		Component btnComponent = null;
		btnComponent = isBotaoVisivel(row) ? botaoPrincipal : null;

		return btnComponent;
	}

}
