package daldanor.tela.swing.componentes;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.persistance.Dao;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.daos.MercadoriaDao;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.Operacao;
import daldanor.entidades.PdvStatus;
import daldanor.entidades.Tecla;
import daldanor.entidades.TipoCompVendaItem;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaItemCompValor;
import daldanor.pdv.PdvDaldanor;
import daldanor.tela.Componente;
import daldanor.tela.ComponenteSistema;
import daldanor.tela.GridMercadoria;
import daldanor.tela.Tela;
import daldanor.tela.propriedades.PropriedadeComponenteDefault;
import daldanor.tela.swing.customizados.TabelaModel;
import daldanor.tela.swing.customizados.componentes.DaldanorTable;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;

/**
 * Swing grid of the sale's items. Each item gets a numbered row, compositions get an extra parent
 * row, and some discounts and surcharges get rows of their own.
 */
public class SwingGridMercadoria extends GridMercadoria {

	private DaldanorTable table;
	private int codigo;
	private TabelaModel tableModel = table.getModel();

	private int qtdeListaComposicao;
	private Long vendaItemIdUltimoCancelado;

	public SwingGridMercadoria(Componente pai, String json) {
		super(pai, json);
	}

	@Override
	public void setVenda(Venda venda) {
		// Rebuilds the grid from scratch, so row numbering starts again at 1 for each sale. A null
		// sale leaves the grid empty.
		limpaGrid();
		codigo = 0;
		if (venda == null) {
			return;
		}

		for (VendaItem item : venda.getItens()) {
			adicionaItem(item);
		}

		// Runs only after every row exists, so the table can move to the last cancelled item's
		// row. The id is then cleared, so it affects just one rebuild.
		if (vendaItemIdUltimoCancelado != null) {
			table.movePosicaoItemCancelado(vendaItemIdUltimoCancelado);
		}
		vendaItemIdUltimoCancelado = null;
	}

	private Mercadoria ultimaMercComposicao;

	@Override
	public void adicionaItem(VendaItem item) {
		// Entered when the item names a composite, or when earlier items started a composition
		// whose children are still arriving.
		if (!StringUtil.nullOrEmpty(item.getCompostoInformado())
				|| ultimaMercComposicao != null) {
			ultimaMercComposicao = item.getCompostoMercadoria();

			if (ultimaMercComposicao == null) {
				ultimaMercComposicao = Dao.getDao(MercadoriaDao.class)
						.findByAttribute("codigo",
								item.getCompostoInformado());
			}

			// The parent row goes in only before the first child of a composition.
			if (qtdeListaComposicao == 0) {
				adicionaMercadoriaPaiComposicao(ultimaMercComposicao,
						item.isCancelado());
			}

			if (ultimaMercComposicao != null) {
				qtdeListaComposicao++;
				if (ultimaMercComposicao.getComposicao() == null) {
					ultimaMercComposicao.carregaMercadoriasComposicoesFilhos(
							PdvDaldanor.get().getPdv().getLoja(),
							item.getTabelaPreco());
				}
				// Once the number of children shown reaches the composition size, the state resets
				// so the next item starts fresh. Example: a composition of 3 resets on its third
				// item (3 <= 3).
				if (ultimaMercComposicao.getComposicao().size() <= qtdeListaComposicao) {
					qtdeListaComposicao = 0;
					ultimaMercComposicao.limpaComposicao();
					ultimaMercComposicao = null;
				}
			}
		}

		// Pre-increment, so the first row of a sale is numbered "1".
		Object[] produto = tableModel.montaInsertMercadoria(
				String.valueOf(++codigo), item);
		tableModel.addRow(produto);
		DaldanorLogger.logDebugger(TagPdv.REGISTRANDO_ITEM,
				"Produto informado no SwingGridMercadoria = Código: "
						+ item.getCodigoInformado() + " / Item ID: "
						+ item.getId());
		// This clears the item's own value list, so no discount or surcharge rows follow a
		// cancelled item.
		if (item.isCancelado()) {
			item.getValores().clear();
		}
		adicionaLinhasValores(item);

		// Keeps the newest row in view.
		table.moveUltimaPosicao();
	}

	/**
	 * Only the six complement types listed below produce rows. Any other type is ignored.
	 */
	private void adicionaLinhasValores(VendaItem item) {
		for (VendaItemCompValor vendaItemCompValor : item.getValores()) {
			if (Utils.in(vendaItemCompValor.getTipoComplemento(),
					new Object[] { TipoCompVendaItem.DESCONTOCRMITEM,
							TipoCompVendaItem.ACRESCIMOITEM,
							TipoCompVendaItem.DESCONTOITEM,
							TipoCompVendaItem.DESCONTOITEMOUTROS,
							TipoCompVendaItem.DESCONTOOUTROSSUBTOTAL,
							TipoCompVendaItem.DESCONTOTABELAPRECOITEM })) {

				// Stays null for every type except the item discounts and item surcharge. Those
				// other types therefore always get a row of their own when nonzero.
				ComponenteSistema componenteSistema = null;
				switch (vendaItemCompValor.getTipoComplemento()) {
				case DESCONTOTABELAPRECOITEM:
				case DESCONTOITEM:
					componenteSistema = ComponenteSistema.DESCONTO_VALOR_PRODUTO;
					break;
				case ACRESCIMOITEM:
					componenteSistema = ComponenteSistema.ACRESCIMO_VALOR_PRODUTO;
					break;
				case DESCONTOITEMOUTROS:
					break;
				case DESCONTOOUTROSSUBTOTAL:
					break;
				case DESCONTOCRMITEM:
					break;
				default:
					break;
				}

				adicionaValorAcresDesc(componenteSistema,
						vendaItemCompValor.getTipoComplemento(),
						vendaItemCompValor.getDadosComplementar(),
						vendaItemCompValor.getValor(),
						vendaItemCompValor.getPercentual());
			}
		}
	}

	public void adicionaMercadoriaPaiComposicao(Mercadoria mercadoria,
			boolean itemCancelado) {
		Object[] produto = tableModel.montaLinhaComposicaoMercadoriaPai("",
				mercadoria, itemCancelado);
		tableModel.addRow(produto);
	}

	/**
	 * Adds a row only when the table has no column for this kind of value, and only if the value
	 * or the percentage is positive. Zero or negative values add nothing.
	 */
	private void adicionaValorAcresDesc(ComponenteSistema componenteSistema,
			TipoCompVendaItem tipo, String complemento, double valor,
			double percentual) {
		boolean existeColuna = false;
		if (componenteSistema != null) {
			existeColuna = tableModel.getComponenteSistema().contains(
					componenteSistema);
		}
		if (!existeColuna) {
			if (valor > 0d || percentual > 0d) {
				Object[] linha = tableModel.montaLinhaDescAcrescMercadoria(
						tipo, complemento, valor, percentual);
				tableModel.addRow(linha);
			}
		}
	}

	@Override
	protected void criaComponente(String json) {
		// Registers this grid with the screen before the table is built.
		Tela.get().registraGrid(this);
		JsonObject propriedadeTable = DaldanorGson.getGson().fromJson(json,
				JsonObject.class);
		propriedadeTable = DaldanorGson.jsonMerge(PropriedadeComponenteDefault
				.getInstance().getDaldanorTabela(), propriedadeTable);
		table = new DaldanorTable(propriedadeTable, true, Operacao.CANCELA_ITEM);
	}

	@Override
	public JComponent getComponenteVisual() {
		return table.getCorpoComponente();
	}

	@Override
	protected void setHabilitado(boolean valor) {
		super.setHabilitado(valor);
		table.setHabilitado(valor);
	}

	@Override
	public void limpaGrid() {
		codigo = 0;
		table.limpaLinhas();
	}

	@Override
	public void echoTecla(Tecla tecla) {
		table.echoTecla(tecla);
	}

	@Override
	protected List<PdvStatus> getStatusRegistroNavegacao() {
		// Keyboard navigation applies only while items are being registered or the receipt is
		// being totaled.
		return Arrays.asList(PdvStatus.REGISTRANDO_ITEM,
				PdvStatus.TOTALIZANDO_CUPOM);
	}

	@Override
	public void atualizaUltimoItemCancelado(long vendaItemId) {
		// Kept until the next setVenda, which moves the table to this item.
		this.vendaItemIdUltimoCancelado = vendaItemId;
	}

	@Override
	public DaldanorTable getTable() {
		return table;
	}
}
