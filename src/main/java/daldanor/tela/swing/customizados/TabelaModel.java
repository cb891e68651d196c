/*
 * Builds a Swing table model whose columns come from layout JSON entries, each resolved to a
 * ComponenteSistema, and turns sale items, composition parents, adjustments and payment values
 * into row arrays. The lists componenteSistema and propriedadesColunas and the map colunas are
 * filled together by adicionaColuna, so list position i, the map value and table column i always
 * refer to the same column. The monta* builders start from a blank row sized to the column count
 * and write only through set, which drops components the layout lacks. This lets the same code
 * fill rows for any layout.
 */
package daldanor.tela.swing.customizados;

import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utl;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.TipoCompFinalizadoraValor;
import daldanor.entidades.TipoCompVendaItem;
import daldanor.entidades.TipoStatus;
import daldanor.entidades.VendaItem;
import daldanor.tela.ComponenteSistema;
import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.DefaultTableModel;

/**
 * Modelo das listas de itens e de finalizadoras. As colunas vêm do leiaute ("colunas", cada uma
 * com seu "sistema"); GRID_ITEM_ID e GRID_ITEM_STATUS sempre existem, ao final, ocultas.
 */
public class TabelaModel extends DefaultTableModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Position i holds the component of table column i and is read by isCellEditable and by
	 * callers that need to know what a column shows.
	 */
	private final List<ComponenteSistema> componenteSistema = new ArrayList<>();
	private final List<JsonObject> propriedadesColunas = new ArrayList<>();
	/**
	 * Maps the enum constant name to its column index; set and setValorAjuste use it to find, or
	 * skip, a column.
	 */
	private final Map<String, Integer> colunas = new HashMap<>();

	public TabelaModel(JsonArray colunasLeiaute, boolean botaoCancelamento) {
		for (JsonElement e : colunasLeiaute) {
			JsonObject coluna = e.getAsJsonObject();
			// An entry whose "sistema" gives null from fromNome adds no column, so unknown names
			// are ignored rather than failing.
			ComponenteSistema cs = ComponenteSistema.fromNome(PdvJsonUtil.getJsonString(coluna, TipoPropriedades.SISTEMA));
			if (cs != null) {
				adicionaColuna(cs, coluna);
			}
		}
		// The cancel column is added only on request and is the only column isCellEditable allows
		// to be edited.
		if (botaoCancelamento) {
			adicionaColuna(ComponenteSistema.GRID_ITEM_CANCELAR, new JsonObject());
		}
		// Added after every layout column, so their indices follow the visible ones.
		adicionaColuna(ComponenteSistema.GRID_ITEM_ID, new JsonObject());
		adicionaColuna(ComponenteSistema.GRID_ITEM_STATUS, new JsonObject());
	}

	private void adicionaColuna(ComponenteSistema cs, JsonObject propriedades) {
		// A component already present keeps its first column and later properties, so a duplicate
		// "sistema" in the layout adds nothing; the index is the list size before adding, matching
		// the order of addColumn.
		if (!colunas.containsKey(cs.name())) {
			colunas.put(cs.name(), componenteSistema.size());
			componenteSistema.add(cs);
			propriedadesColunas.add(propriedades);
			addColumn(PdvJsonUtil.getJsonString(propriedades, TipoPropriedades.TEXTO));
		}
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		// Editability depends only on the column's component, never on the row.
		return componenteSistema.get(column) == ComponenteSistema.GRID_ITEM_CANCELAR;
	}

	/** Índice da coluna pelo nome do ComponenteSistema. */
	public Map<String, Integer> getColunas() {
		return colunas;
	}

	public List<ComponenteSistema> getComponenteSistema() {
		return componenteSistema;
	}

	public JsonObject getPropriedadesColuna(int coluna) {
		return propriedadesColunas.get(coluna);
	}

	private Object[] novaLinha() {
		Object[] linha = new Object[componenteSistema.size()];
		// Every cell starts as an empty string, so columns no builder fills show blank instead of
		// null.
		java.util.Arrays.fill(linha, "");
		return linha;
	}

	private void set(Object[] linha, ComponenteSistema cs, Object valor) {
		// Components with no column in this layout are silently skipped, which is why builders can
		// set every field unconditionally.
		Integer i = colunas.get(cs.name());
		if (i != null) {
			linha[i] = valor;
		}
	}

	/** Valor de ajuste na coluna de total, ou na de líquido quando não há a de total. */
	private void setValorAjuste(Object[] linha, ComponenteSistema total, ComponenteSistema liquido, boolean desconto, double valor) {
		set(linha, colunas.containsKey(total.name()) ? total : liquido, (desconto ? "-" : "+") + Utl.formataMoeda(valor));
	}

	/**
	 * A positive percentage is appended with two decimals and a percent sign, e.g. "Desconto" and
	 * 10 give "Desconto " followed by formatDecimal(2, 10) and "%". A zero or negative percentage
	 * leaves the text unchanged.
	 */
	private String descricaoAjuste(String descricao, double percentual) {
		return percentual > 0 ? descricao + " " + StringUtil.formatDecimal(2, percentual) + "%" : descricao;
	}

	public Object[] montaInsertMercadoria(String codigo, VendaItem item) {
		Object[] linha = novaLinha();
		// Status is a list because one item can be cancelled, on offer and a composition child at
		// once.
		List<TipoStatus> status = new ArrayList<>();
		if (item.isCancelado()) {
			status.add(TipoStatus.ITEM_CANCELADO);
		}
		if (item.isMercadoriaOferta()) {
			status.add(TipoStatus.ITEM_PROMOCAO_OFERTA);
		}
		// A non-empty informed composite marks the row as a child of a composition.
		if (!StringUtil.nullOrEmpty(item.getCompostoInformado())) {
			status.add(TipoStatus.ITEM_COMPOSICAO_FILHO);
		}
		Mercadoria m = item.getMercadoria();
		// a linha da categoria com elementos não tem mercadoria: mostra o elemento principal
		String descricao = m != null ? m.getDescricaoReduzida() : item.getElementoPrincipal() != null ? item.getElementoPrincipal().getDescricao() : "";
		set(linha, ComponenteSistema.GRID_ITEM, codigo);
		set(linha, ComponenteSistema.GRID_ITEM_ID, item.getId());
		set(linha, ComponenteSistema.GRID_ITEM_STATUS, status);
		set(linha, ComponenteSistema.CODIGO_PRODUTO, item.getCodigoInformado());
		set(linha, ComponenteSistema.DESCRICAO_PRODUTO, descricao);
		set(linha, ComponenteSistema.CODIGO_DESCRICAO_PRODUTO, item.getCodigoInformado() + " " + descricao);
		set(linha, ComponenteSistema.QUANTIDADE, Utl.formataQtde(item.getQtde()));
		set(linha, ComponenteSistema.VALOR_UNITARIO_PRODUTO, Utl.formataMoeda(item.getValorUnitarioDisplay()));
		set(linha, ComponenteSistema.VALOR_TOTAL_PRODUTO, Utl.formataMoeda(item.getValorTotal()));
		set(linha, ComponenteSistema.DESCONTO_VALOR_PRODUTO, Utl.formataMoeda(item.getDesconto()));
		set(linha, ComponenteSistema.ACRESCIMO_VALOR_PRODUTO, Utl.formataMoeda(item.getAcrescimo()));
		set(linha, ComponenteSistema.VALOR_LIQUIDO_PRODUTO, Utl.formataMoeda(item.getValorLiquido()));
		return linha;
	}

	/**
	 * The parent row sets no GRID_ITEM_ID, so that cell keeps the blank from novaLinha and no
	 * values are shown.
	 */
	public Object[] montaLinhaComposicaoMercadoriaPai(String codigo, Mercadoria mercadoria, boolean itemCancelado) {
		Object[] linha = novaLinha();
		List<TipoStatus> status = new ArrayList<>();
		status.add(TipoStatus.ITEM_COMPOSICAO_PAI);
		if (itemCancelado) {
			status.add(TipoStatus.ITEM_CANCELADO);
		}
		// With a null mercadoria both parts are empty, so the combined code and description column
		// holds a single space.
		String descricao = mercadoria == null ? "" : mercadoria.getDescricaoReduzida();
		String codigoMercadoria = mercadoria == null ? "" : mercadoria.getCodigo();
		set(linha, ComponenteSistema.GRID_ITEM, codigo);
		set(linha, ComponenteSistema.GRID_ITEM_STATUS, status);
		set(linha, ComponenteSistema.CODIGO_PRODUTO, codigoMercadoria);
		set(linha, ComponenteSistema.DESCRICAO_PRODUTO, descricao);
		set(linha, ComponenteSistema.CODIGO_DESCRICAO_PRODUTO, codigoMercadoria + " " + descricao);
		return linha;
	}

	public Object[] montaLinhaDescAcrescMercadoria(TipoCompVendaItem tipo, String complemento, double valor, double percentual) {
		Object[] linha = novaLinha();
		// The complement is added only when non-empty, and the percentage is appended after it.
		String descricao = descricaoAjuste(tipo.getDescricao() + (StringUtil.nullOrEmpty(complemento) ? "" : " " + complemento), percentual);
		set(linha, ComponenteSistema.GRID_ITEM_STATUS, tipo);
		set(linha, ComponenteSistema.DESCRICAO_PRODUTO, descricao);
		set(linha, ComponenteSistema.CODIGO_DESCRICAO_PRODUTO, descricao);
		// Here the status cell holds the TipoCompVendaItem itself instead of a list. The amount
		// goes to the total column, or to the net column when the layout has no total, prefixed
		// with "-" for a discount and "+" otherwise.
		setValorAjuste(linha, ComponenteSistema.VALOR_TOTAL_PRODUTO, ComponenteSistema.VALOR_LIQUIDO_PRODUTO, tipo.isDesconto(), valor);
		return linha;
	}

	/**
	 * The int code becomes text for GRID_ITEM, and the interest (juro) value is shown in the
	 * surcharge column.
	 */
	public Object[] montaLinhaGridFinalizadora(int codigo, FinalizadoraValor fv) {
		Object[] linha = novaLinha();
		List<TipoStatus> status = new ArrayList<>();
		if (fv.isCancelado()) {
			status.add(TipoStatus.ITEM_CANCELADO);
		}
		set(linha, ComponenteSistema.GRID_ITEM, String.valueOf(codigo));
		set(linha, ComponenteSistema.GRID_ITEM_ID, fv.getId());
		set(linha, ComponenteSistema.GRID_ITEM_STATUS, status);
		set(linha, ComponenteSistema.DESCRICAO_FINALIZADORA, fv.getFinalizadora().getDescricao());
		set(linha, ComponenteSistema.VALOR_FINALIZADORA, Utl.formataMoeda(fv.getValor()));
		set(linha, ComponenteSistema.DESCONTO_VALOR_FINALIZADORA, Utl.formataMoeda(fv.getDesconto()));
		set(linha, ComponenteSistema.ACRESCIMO_VALOR_FINALIZADORA, Utl.formataMoeda(fv.getJuro()));
		set(linha, ComponenteSistema.VALOR_LIQUIDO_FINALIZADORA, Utl.formataMoeda(fv.getValorLiquido()));
		return linha;
	}

	public Object[] montaLinhaDescAcresFinalizadora(TipoCompFinalizadoraValor tipo, double valor, double percentual) {
		Object[] linha = novaLinha();
		set(linha, ComponenteSistema.GRID_ITEM_STATUS, tipo);
		set(linha, ComponenteSistema.DESCRICAO_FINALIZADORA, descricaoAjuste(tipo.isDesconto() ? "Desconto" : "Acréscimo", percentual));
		// The same column fallback as for items: the value column when present, otherwise the net
		// value column, with the sign taken from tipo.isDesconto().
		setValorAjuste(linha, ComponenteSistema.VALOR_FINALIZADORA, ComponenteSistema.VALOR_LIQUIDO_FINALIZADORA, tipo.isDesconto(), valor);
		return linha;
	}
}
