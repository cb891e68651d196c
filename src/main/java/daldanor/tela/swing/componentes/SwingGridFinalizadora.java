/*
 * Keeps a table of FinalizadoraValor entries, each followed by optional discount and surcharge
 * rows that the table model builds. Entries are numbered through codigo, which
 * setListaFinalizadoraValor and limpaGrid reset. Every addition registers the grid with Tela and
 * scrolls to the last row. Record navigation is tied to the REGISTRANDO_FINALIZADORA status only.
 */
package daldanor.tela.swing.componentes;

import daldanor.common.serializer.DaldanorGson;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.Operacao;
import daldanor.entidades.PdvStatus;
import daldanor.entidades.Tecla;
import daldanor.entidades.TipoCompFinalizadoraValor;
import daldanor.tela.Componente;
import daldanor.tela.ComponenteSistema;
import daldanor.tela.GridFinalizadora;
import daldanor.tela.Tela;
import daldanor.tela.propriedades.PropriedadeComponenteDefault;
import daldanor.tela.swing.customizados.TabelaModel;
import daldanor.tela.swing.customizados.componentes.DaldanorTable;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;

public class SwingGridFinalizadora extends GridFinalizadora {

	private DaldanorTable table;
	private int codigo;
	private TabelaModel tableModal;
	
	public SwingGridFinalizadora( Componente pai, String json ) {
		super( pai, json );
		// table is assigned only in criaComponente, so this line requires that method to have run
		// inside super(...).
		tableModal = table.getModel();
	}
	
	@Override
	public void setListaFinalizadoraValor( List<FinalizadoraValor> finalizadorasValor ) {
		limpaGrid();
		codigo = 0;
		
		// A null list leaves the grid empty with the counter at zero.
		if ( finalizadorasValor==null ) {
			return;
		}
		
		for (FinalizadoraValor item : finalizadorasValor ) {
			adicionaItem( item );
		}
	}

	@Override
	public void adicionaItem( FinalizadoraValor item ) {
		Tela.get().registraGrid( this );
		
		//Adiciona item finalizadora
		Object finalizadora[] = tableModal.montaLinhaGridFinalizadora( ++codigo, item );
		// The row was built with ++codigo, so numbering starts at 1 after a reset.
		tableModal.addRow( finalizadora );
		
		//Adiciona linha com o desconto
		adicionaValorAcresDesc( ComponenteSistema.DESCONTO_VALOR_FINALIZADORA, TipoCompFinalizadoraValor.DESCONTOITEM, item.getDesconto(), item.getDescontoPercentual() );
		
		//Adiciona linha com o acrescimo
		adicionaValorAcresDesc( ComponenteSistema.ACRESCIMO_VALOR_FINALIZADORA, TipoCompFinalizadoraValor.ACRESCIMOITEM, item.getJuro(), item.getJuroPercentual() );

		table.moveUltimaPosicao();
	}
	
	private void adicionaValorAcresDesc( ComponenteSistema componenteSistema, TipoCompFinalizadoraValor tipoItem, double valor, double percentual ) {
		// A row is added only when the model's ComponenteSistema list lacks this component and the
		// value or percentage is positive. For example, desconto 5.0 with juro 0 adds a discount
		// row but no surcharge row, giving two rows for the item.
		if( !tableModal.getComponenteSistema().contains( componenteSistema ) && ( valor>0 || percentual>0 ) ) {
			Object[] linha = tableModal.montaLinhaDescAcresFinalizadora( tipoItem, valor, percentual );
			tableModal.addRow( linha );
		}
	}

	@Override
	public void limpaGrid() {
		codigo = 0;
		table.limpaLinhas();
	}

	@Override
	protected void criaComponente( String json ) {
		JsonObject propriedadesTable = DaldanorGson.getGson().fromJson(json, JsonObject.class);
		// Default table properties from PropriedadeComponenteDefault are merged with this
		// component's own JSON.
		propriedadesTable = DaldanorGson.jsonMerge( PropriedadeComponenteDefault.getInstance().getDaldanorTabela() , propriedadesTable );
		
		table = new DaldanorTable( propriedadesTable, true, Operacao.CANCELA_FINALIZADORA );
	}

	@Override
	protected void setHabilitado( boolean valor ) {
		super.setHabilitado( valor );
		table.setHabilitado( valor );
	}	
	
	@Override
	public JComponent getComponenteVisual() {
		// The visual component is the table's body component rather than the DaldanorTable itself.
		return table.getCorpoComponente();
	}

	@Override
	public void echoTecla( Tecla tecla ) {
		table.echoTecla( tecla );
	}
	
	@Override
	protected List<PdvStatus> getStatusRegistroNavegacao() {
		return Arrays.asList( PdvStatus.REGISTRANDO_FINALIZADORA );
	}

	@Override
	public DaldanorTable getTable() {
		return table;
	}
}
