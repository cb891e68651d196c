/*
 * Applies screen style settings and answers UI-framework component questions.
 * aplicaPropriedadesGlobal feeds one global JSON object to each dialog property singleton.
 * Concrete subclasses supply visibility, enabling, parenting and QR code generation.
 * buscaMidiaSistema looks up a stored media record for this PDV.
 */
package daldanor.tela;

import daldanor.common.persistance.Dao;
import daldanor.daos.MidiaSistemaDao;
import daldanor.entidades.MidiaSistema;
import daldanor.pdv.PdvDaldanor;
import daldanor.tela.propriedades.DialogoBase;
import daldanor.tela.propriedades.DisplayPropriedades;
import daldanor.tela.propriedades.PropriedadeGlobal;
import daldanor.tela.propriedades.dialogo.DialogoConsultaMercadoria;
import daldanor.tela.propriedades.dialogo.DialogoCupomVerde;
import daldanor.tela.propriedades.dialogo.DialogoEntradaDado;
import daldanor.tela.propriedades.dialogo.DialogoListaSelecao;
import daldanor.tela.propriedades.dialogo.DialogoMultiEntradaDado;
import daldanor.tela.propriedades.dialogo.DialogoPesquisaLista;
import daldanor.tela.propriedades.dialogo.DialogoProcessando;
import daldanor.tela.propriedades.dialogo.DialogoQrCode;

import com.google.gson.JsonObject;

public abstract class EstiloHelper {
	
	/**
	 * getInstance returns whatever a subclass stored here; it is null until then.
	 */
	protected static EstiloHelper instance;
	
	public static EstiloHelper getInstance() {
		return instance;
	}

	public void aplicaPropriedadesGlobal(JsonObject global) {
		// The same JSON object is passed to each property holder in turn.
		PropriedadeGlobal.getInstance().setPropriedades(global);
		DisplayPropriedades.getInstance().jsonToEntity(global);
		DialogoBase.getInstance().jsonToEntity(global);
		DialogoConsultaMercadoria.getInstance().jsonToEntity(global);
		DialogoListaSelecao.getInstance().jsonToEntity(global);
		DialogoCupomVerde.getInstance().jsonToEntity(global);
		DialogoProcessando.getInstance().jsonToEntity(global);
		DialogoEntradaDado.getInstance().jsonToEntity(global);
		DialogoQrCode.getInstance().jsonToEntity(global);
		DialogoPesquisaLista.getInstance().jsonToEntity(global);
		DialogoMultiEntradaDado.getInstance().jsonToEntity(global);
	}
	
	public abstract String getVisivelQuando(String nomeCmp);	
	
	public abstract String getHabilitaQuando(String nomeCmp);	
	
	public abstract <T> void setVisivelComponente(T frameworkCmp, boolean visivel);
	
	public abstract <T> void setHabilitaComponente(T frameworkCmp, boolean habilita);
	
	public abstract <T> void adicionaFilho(Componente pai, T filho);
	
	public abstract ComponenteSistema getSistema(String nome);
	
	public abstract byte[] geraQrCode(String nomePropriedade, int tamanho);

	/**
	 * Returns the first media record whose name matches and that belongs to this PDV and store or
	 * is shared through a null pdvId or lojaId; returns null when nome is null or nothing matches.
	 */
	public static MidiaSistema buscaMidiaSistema(String nome) {
		Integer pdvId = PdvDaldanor.get().getPdvLocal().getPdv().getId();
		Integer lojaId = PdvDaldanor.get().getPdvLocal().getPdv().getLoja().getId();
		if(nome != null) {
			MidiaSistemaDao midiaSistemaDao = Dao.getDao(MidiaSistemaDao.class);
			// Single quotes are doubled so the name stays inside the literal, e.g. O'Lar becomes
			// 'O''Lar'; because this is a like pattern, % and _ in the name act as wildcards.
			String sql = "nome like '"+nome.replace("'", "''")+"' and (pdvId = "+pdvId+" or pdvId is null) and (lojaId = "+lojaId+" or lojaId is null)";
			MidiaSistema midiaSistema = midiaSistemaDao.firstResult(sql);
			if(midiaSistema != null) 
				return midiaSistema;
		}
		return null;
	}

}
