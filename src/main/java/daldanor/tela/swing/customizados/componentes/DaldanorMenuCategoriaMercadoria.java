/*
 * Builds a grid of buttons for the product categories of the current PDV and walks the category
 * tree one level at a time. The constructor shows the root level. Each click calls seleciona,
 * which does one of three things: registers the category in the cart, runs the element choice
 * inside the cart's main flow, or pushes the category onto niveis and redraws the grid with its
 * children. niveis holds the path from the root, so the back button pops it and redraws its new
 * top. resetaNivelMercadoria empties the path and goes back to the root.
 */
package daldanor.tela.swing.customizados.componentes;

import daldanor.common.persistance.Dao;
import daldanor.common.tuples.Tuple2;
import daldanor.common.utils.Utl;
import daldanor.controller.BaseController;
import daldanor.controller.CarrinhoController;
import daldanor.daos.CategoriaMercadoriaDao;
import daldanor.daos.ElementoPrecoDao;
import daldanor.entidades.CategoriaMercadoria;
import daldanor.entidades.Elemento;
import daldanor.entidades.ElementoPreco;
import daldanor.entidades.ElementoTipo;
import daldanor.entidades.VendaItemElemento;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.PdvDaldanor;
import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.tela.swing.helper.SwingEstiloHelper;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonObject;

import java.awt.GridLayout;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import javax.swing.JPanel;

/**
 * Menu de categorias de mercadoria em botões. Categoria com mercadoria, ou combo, é registrada na
 * venda; a com elemento pede a opção e os complementos do elemento; as demais abrem suas filhas,
 * com um botão para voltar ao nível anterior.
 */
public class DaldanorMenuCategoriaMercadoria {

	/**
	 * Grid panel that every mostraNivel call empties and refills; callers place it on screen
	 * through getPainelPrincipal.
	 */
	private final JPanel painelPrincipal;
	private final JsonObject estiloCategoria;
	private final JsonObject estiloMercadoria;
	private final JsonObject estiloCombo;
	private final JsonObject estiloBotao;
	/**
	 * Categories opened below the root, newest first; when it is empty, the root level is on
	 * screen.
	 */
	private final Deque<CategoriaMercadoria> niveis = new ArrayDeque<>();

	public DaldanorMenuCategoriaMercadoria(JsonObject propriedades) {
		// Any number of rows; when the properties give no values, 3 columns with 10-pixel gaps.
		painelPrincipal = new JPanel(new GridLayout(0, PdvJsonUtil.getJsonInt(propriedades, TipoPropriedades.COLUNAS, 3),
				PdvJsonUtil.getJsonInt(propriedades, TipoPropriedades.ESPACO_HORIZONTAL, 10),
				PdvJsonUtil.getJsonInt(propriedades, TipoPropriedades.ESPACO_VERTICAL, 10)));
		painelPrincipal.setOpaque(false);
		SwingEstiloHelper.aplicaPropriedades(painelPrincipal, propriedades);
		estiloBotao = PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.ESTILO_BOTAO);
		estiloCategoria = PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.ESTILO_BOTAO_CATEGORIA);
		estiloMercadoria = PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.ESTILO_BOTAO_MERCADORIA);
		estiloCombo = PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.ESTILO_BOTAO_COMBO);
		// Starts at the root while niveis is still empty.
		mostraNivel(null);
	}

	private void mostraNivel(CategoriaMercadoria pai) {
		painelPrincipal.removeAll();
		// Only levels below the root get a back button, and it is placed first in the grid.
		if (pai != null) {
			DaldanorButton voltar = new DaldanorButton(estiloBotao);
			voltar.setText("Voltar");
			voltar.addActionListener(e -> {
				// Removes the level on screen. peek then gives the parent, or null once the path
				// is empty, which redraws the root.
				niveis.pop();
				mostraNivel(niveis.peek());
			});
			painelPrincipal.add(voltar);
		}
		// Children of pai for the PDV in use; a null pai gives the root categories.
		for (CategoriaMercadoria c : Dao.getDao(CategoriaMercadoriaDao.class).buscaCategoriasFilhas(pai, PdvDaldanor.get().getPdv())) {
			// A category with a mercadoria gets the mercadoria style even when it is also a combo;
			// combo comes next, then plain category.
			JsonObject estilo = c.getMercadoria() != null ? estiloMercadoria : c.isCombo() ? estiloCombo : estiloCategoria;
			DaldanorButton botao = new DaldanorButton(estilo);
			botao.setText(c.getDescricao());
			botao.addActionListener(e -> seleciona(c));
			painelPrincipal.add(botao);
		}
		// Needed after removeAll and add so the grid lays out and paints the new buttons.
		painelPrincipal.revalidate();
		painelPrincipal.repaint();
	}

	private void seleciona(CategoriaMercadoria categoria) {
		CarrinhoController carrinho = BaseController.getCarrinhoController();
		// The order of tests decides the path: a category with an element goes to the element
		// choice even when it also has a mercadoria or is a combo.
		if (categoria.getElemento() != null) {
			// The option and complement prompts run inside the cart's main flow, and the category
			// is registered only if an option was picked.
			carrinho.executaNoFluxoPrincipal(() -> {
				List<VendaItemElemento> itensElementos = escolheElementos(carrinho, categoria.getElemento());
				if (itensElementos != null) {
					carrinho.registraCategoriaElemento(categoria, itensElementos, 1);
				}
			});
		} else if (categoria.getMercadoria() != null || categoria.isCombo()) {
			carrinho.registraCategoriaMercadoria(categoria);
		} else {
			// Pushed before redrawing so that the new level's back button pops exactly this
			// category.
			niveis.push(categoria);
			mostraNivel(categoria);
		}
	}

	/**
	 * O elemento, a opção que o operador escolhe entre os filhos que não são complementos e os
	 * complementos que ele marca, cada um com o seu preço na loja; null quando desiste da opção.
	 */
	private static List<VendaItemElemento> escolheElementos(CarrinhoController carrinho, Elemento elemento) {
		// Each child goes into one of the two lists by its type. Its label shows the description
		// with the store price.
		List<Tuple2<Integer, String>> opcoes = new ArrayList<>();
		List<Tuple2<Integer, String>> complementos = new ArrayList<>();
		for (Elemento filho : elemento.getFilhos()) {
			(filho.getTipo() == ElementoTipo.COMPLEMENTO ? complementos : opcoes)
					.add(new Tuple2<>(filho.getId(), filho.getDescricao() + "  R$ " + Utl.formataMoeda(preco(filho))));
		}
		Integer opcao = carrinho.solicitaOpcaoIndex(elemento.getDescricao(), opcoes);
		if (opcao == null) {
			return null;
		}
		// The chosen option's id is kept as a string so it can be matched against the complement
		// answer, which arrives as text.
		List<String> escolhidos = new ArrayList<>(Arrays.asList(String.valueOf(opcoes.get(opcao).a)));
		if (!complementos.isEmpty()) {
			EntradaDado.Dado dado = carrinho.solicitaMultiOpcaoDado("Complementos de " + elemento.getDescricao(), complementos);
			// Escape on the complements keeps the chosen option and adds no complement. Escape on
			// the option, by contrast, cancels everything.
			if (!dado.isEsc()) {
				// The answer is read as comma-separated ids with spaces removed; "12, 15" becomes
				// "12" and "15".
				escolhidos.addAll(Arrays.asList(dado.asString().replace(" ", "").split(",")));
			}
		}
		List<VendaItemElemento> ret = new ArrayList<>();
		// The parent element comes first with value 0; only the children carry prices.
		ret.add(itemElemento(elemento, 0));
		// Walking getFilhos keeps the children in their own order, not the order picked, and an id
		// given twice still adds the child once.
		for (Elemento filho : elemento.getFilhos()) {
			if (escolhidos.contains(String.valueOf(filho.getId()))) {
				ret.add(itemElemento(filho, preco(filho)));
			}
		}
		return ret;
	}

	private static double preco(Elemento elemento) {
		ElementoPreco preco = Dao.getDao(ElementoPrecoDao.class).findByAttributes("elementoId", elemento.getId(), "lojaId",
				PdvDaldanor.get().getPdv().getLoja().getId());
		// A missing price for this store counts as 0.
		return preco == null ? 0 : preco.getValor();
	}

	private static VendaItemElemento itemElemento(Elemento elemento, double valor) {
		VendaItemElemento item = new VendaItemElemento();
		item.setElemento(elemento);
		item.setQtde(1);
		item.setValorUnitario(valor);
		item.setValorTotal(valor);
		return item;
	}

	public void resetaNivelMercadoria() {
		// Clearing the path before redrawing means a later back press cannot reach an older level.
		niveis.clear();
		mostraNivel(null);
	}

	public JPanel getPainelPrincipal() {
		return painelPrincipal;
	}
}
