/*
 * Keeps every Finalizadora in memory, loaded once in the constructor and keyed by id, so find and
 * findKey never query the database, while the listing methods do through list. The record with id
 * 1 cannot be deleted, and buscaFinalizDinheiro requires codigo 1 to exist and be of type
 * DINHEIRO.
 */
package daldanor.daos;

import daldanor.common.exceptions.UserException;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.Finalizadora;
import daldanor.entidades.FinalizadoraDoc;
import daldanor.entidades.FinalizadoraTipo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FinalizadoraDao extends GenericDao<Finalizadora, Integer> {
	private Map<Integer, Finalizadora> finalizadoras;
	
	protected FinalizadoraDao(DaoManager daoManager) {
		super(daoManager);
		keyName = "codigo";
		carregaFinalizadoraMemoria();
	}

	@Override
	public DbType getDbType() {
		return DbType.CADASTRO;
	}

	@Override
	public void delete(Finalizadora entity) {
		if(entity.getId().intValue() == 1) {
			throw new UserException("Não é possível excluir a finalizadora com id = 1(Finalizadora padrão).");
		}
		
		super.delete(entity);
	}
	
	public Finalizadora buscaFinalizDinheiro() {
		Finalizadora f = findKey(1);
		
		if(f == null) {
			throw new UserException("A finalizadora com código 1 não encontrada.");
		}
		
		if(f.getTipo() != FinalizadoraTipo.DINHEIRO) {
			throw new UserException("A finalizadora com código 1 deve ser do tipo dinheiro.");
		}
		
		return f;
	}
	
	public List<Finalizadora> listaFinalizadorasVenda() {
		return list("liberadaEmOperacoesVenda order by codigo");
	}
	
	public List<Finalizadora> listaFinalizadorasRec(FinalizadoraTipo... tipos) {
		StringBuilder filtro = new StringBuilder();
		filtro.append("liberadaEmOperacoesRec ");
		
		// Null or empty tipos adds no tipo clause; for two tipos with codes x and y the filter
		// reads "liberadaEmOperacoesRec and tipo in (x,y) order by codigo".
		if(tipos != null && tipos.length > 0) {
			filtro.append("and tipo in (");
			
			if(tipos.length == 1) {
				filtro.append(tipos[0].getCodigo());
			} else {
				for(int i = 0; i < tipos.length; i++ ) {
					String codigo = "";
					
					if(i > 0) {
						codigo = ",";
					} 
					
					codigo += tipos[i].getCodigo();
					filtro.append(codigo);
					
				} 
				
				
			}
			filtro.append(") ");
		}
		
		filtro.append("order by codigo");
		
		return list(filtro.toString());
	}
	
	@Override
	public Finalizadora findKey(Object key) {
		// Linear scan matching codigo, not id; once the cache holds any entry, a non-Integer key
		// throws ClassCastException and a null key throws NullPointerException.
		for(Finalizadora finalizadora : finalizadoras.values()) {
			if(finalizadora.getCodigo() == ((Integer) key).intValue()) {
				return finalizadora;
			}
		}
		
		return null;
	}
	
	@Override
	public Finalizadora find(int id) {
		// Looks up by id in the cache and returns null when absent.
		return finalizadoras.get(id);
	}
	
	private void carregaFinalizadoraMemoria() {
		List<Finalizadora> allFinalizadoras = list(null);
		finalizadoras = new HashMap<>(allFinalizadoras.size());
		
		for(Finalizadora finalizadora : allFinalizadoras) {
			// The getter results are discarded; these calls only touch each document's
			// dispositivosEntrada and the tabelasPreco before the entity is cached.
			for(FinalizadoraDoc finalizadoraDoc : finalizadora.getDocumentos()) {
				finalizadoraDoc.getDispositivosEntrada();
			}
			
			finalizadora.getTabelasPreco();
			finalizadoras.put(finalizadora.getId(), finalizadora);
		}
	}
}
