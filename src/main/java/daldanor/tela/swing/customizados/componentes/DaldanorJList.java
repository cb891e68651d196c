/*
 * A single-selection list of strings whose selected position is mirrored in ultimoInformado. An
 * optional list of integer codes runs parallel to the rows. In multi-selection mode a mouse click
 * selects the row and then toggles it in posicoesSelecionadas, and the renderer is swapped to the
 * check renderer. Replacing the items keeps the earlier position selected when it still exists.
 */
package daldanor.tela.swing.customizados.componentes;

import daldanor.tela.swing.customizados.ListaCellCheckRenderer;
import daldanor.tela.swing.customizados.ListaCellRenderer;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

/**
 * Lista de seleção. Cada linha pode ter um código; na multisseleção as posições marcadas ficam em
 * posicoesSelecionadas e o clique marca ou desmarca a linha.
 */
public class DaldanorJList extends JList<String> {

	private static final long serialVersionUID = 1L;

	private final DefaultListModel<String> modelo = new DefaultListModel<>();
	private final List<Integer> codigos = new ArrayList<>();
	/**
	 * Holds row positions, not codes, in the order they were marked; only limpaSelecionados and
	 * checkUltimoSelecionado change it.
	 */
	private final LinkedList<Integer> posicoesSelecionadas = new LinkedList<>();
	/**
	 * The last selected position, or null after the selection is cleared.
	 */
	private Integer ultimoInformado;
	private boolean multiSelecao;

	public DaldanorJList() {
		setModel(modelo);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setOpaque(false);
		setCellRenderer(new ListaCellRenderer());
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A click on an empty list gives -1 and is ignored.
				int posicao = locationToIndex(e.getPoint());
				if (posicao >= 0) {
					selecionaItem(posicao);
					if (multiSelecao) {
						checkUltimoSelecionado();
					}
				}
			}
		});
	}

	public void adicionaItems(List<String> itens) {
		adicionaItems(itens, new ArrayList<>());
	}

	/** The position selected before (the first one when none) stays selected among the new items. */
	public void adicionaItems(List<String> itens, List<Integer> codigos) {
		// A previous position beyond the new list falls back to 0. For example, 3 with two new
		// items gives 0, and an empty new list gives 0, which selecionaItem then turns into a
		// cleared selection.
		Integer posicao = ultimoInformado == null || ultimoInformado >= itens.size() ? 0 : ultimoInformado;
		modelo.clear();
		itens.forEach(modelo::addElement);
		this.codigos.clear();
		// The codes can be fewer than the items; the one-argument overload passes none.
		this.codigos.addAll(codigos);
		selecionaItem(posicao);
	}

	public void limpaItems() {
		adicionaItems(new ArrayList<>());
		selecionaItem(null);
	}

	/** Seleciona a posição; null ou fora da lista limpa a seleção. */
	public void selecionaItem(Integer posicao) {
		if (posicao == null || posicao < 0 || posicao >= modelo.getSize()) {
			clearSelection();
			ultimoInformado = null;
			return;
		}
		setSelectedIndex(posicao);
		ensureIndexIsVisible(posicao);
		ultimoInformado = posicao;
	}

	/** Marca ou desmarca a posição selecionada. */
	public void checkUltimoSelecionado() {
		// Because ultimoInformado is an Integer, remove(Object) removes the value, not the element
		// at that index; a value already present is removed (unmarked), otherwise it is appended
		// (marked).
		if (ultimoInformado != null && !posicoesSelecionadas.remove(ultimoInformado)) {
			posicoesSelecionadas.add(ultimoInformado);
		}
		repaint();
	}

	public void limpaSelecionados() {
		posicoesSelecionadas.clear();
		repaint();
	}

	public LinkedList<Integer> getPosicoesSelecionadas() {
		return posicoesSelecionadas;
	}

	public Integer getUltimoInformado() {
		return ultimoInformado;
	}

	public List<Integer> getCodigos() {
		return codigos;
	}

	public int getMaxCodigo() {
		// Null codes are skipped, and an empty list or all codes at or below zero give 0.
		int max = 0;
		for (Integer c : codigos) {
			if (c != null && c > max) {
				max = c;
			}
		}
		return max;
	}

	public boolean isMultiSelecao() {
		return multiSelecao;
	}

	public void setMultiSelecao(boolean multiSelecao) {
		this.multiSelecao = multiSelecao;
		// Swapping the renderer keeps the marked positions; only their drawing changes.
		setCellRenderer(multiSelecao ? new ListaCellCheckRenderer() : new ListaCellRenderer());
	}
}
