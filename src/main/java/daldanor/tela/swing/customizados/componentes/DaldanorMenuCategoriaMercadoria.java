package daldanor.tela.swing.customizados.componentes;

import daldanor.common.persistance.Dao;
import daldanor.controller.BaseController;
import daldanor.controller.CarrinhoController;
import daldanor.daos.CategoriaMercadoriaDao;
import daldanor.entidades.CategoriaMercadoria;
import daldanor.pdv.PdvDaldanor;
import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.tela.swing.helper.SwingEstiloHelper;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonObject;

import java.awt.GridLayout;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.swing.JPanel;

/**
 * Menu de categorias de mercadoria em botões. Categoria com mercadoria, ou combo, é registrada na
 * venda; as demais abrem suas filhas, com um botão para voltar ao nível anterior.
 */
public class DaldanorMenuCategoriaMercadoria {

	private final JPanel painelPrincipal;
	private final JsonObject estiloCategoria;
	private final JsonObject estiloMercadoria;
	private final JsonObject estiloCombo;
	private final JsonObject estiloBotao;
	private final Deque<CategoriaMercadoria> niveis = new ArrayDeque<>();

	public DaldanorMenuCategoriaMercadoria(JsonObject propriedades) {
		painelPrincipal = new JPanel(new GridLayout(0, PdvJsonUtil.getJsonInt(propriedades, TipoPropriedades.COLUNAS, 3),
				PdvJsonUtil.getJsonInt(propriedades, TipoPropriedades.ESPACO_HORIZONTAL, 10),
				PdvJsonUtil.getJsonInt(propriedades, TipoPropriedades.ESPACO_VERTICAL, 10)));
		painelPrincipal.setOpaque(false);
		SwingEstiloHelper.aplicaPropriedades(painelPrincipal, propriedades);
		estiloBotao = PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.ESTILO_BOTAO);
		estiloCategoria = PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.ESTILO_BOTAO_CATEGORIA);
		estiloMercadoria = PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.ESTILO_BOTAO_MERCADORIA);
		estiloCombo = PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.ESTILO_BOTAO_COMBO);
		mostraNivel(null);
	}

	private void mostraNivel(CategoriaMercadoria pai) {
		painelPrincipal.removeAll();
		if (pai != null) {
			DaldanorButton voltar = new DaldanorButton(estiloBotao);
			voltar.setText("Voltar");
			voltar.addActionListener(e -> {
				niveis.pop();
				mostraNivel(niveis.peek());
			});
			painelPrincipal.add(voltar);
		}
		for (CategoriaMercadoria c : Dao.getDao(CategoriaMercadoriaDao.class).buscaCategoriasFilhas(pai, PdvDaldanor.get().getPdv())) {
			JsonObject estilo = c.getMercadoria() != null ? estiloMercadoria : c.isCombo() ? estiloCombo : estiloCategoria;
			DaldanorButton botao = new DaldanorButton(estilo);
			botao.setText(c.getDescricao());
			botao.addActionListener(e -> seleciona(c));
			painelPrincipal.add(botao);
		}
		painelPrincipal.revalidate();
		painelPrincipal.repaint();
	}

	private void seleciona(CategoriaMercadoria categoria) {
		if (categoria.getMercadoria() != null || categoria.isCombo()) {
			((CarrinhoController) BaseController.getCarrinhoController()).registraCategoriaMercadoria(categoria);
		} else {
			niveis.push(categoria);
			mostraNivel(categoria);
		}
	}

	public void resetaNivelMercadoria() {
		niveis.clear();
		mostraNivel(null);
	}

	public JPanel getPainelPrincipal() {
		return painelPrincipal;
	}
}
