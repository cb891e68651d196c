/*
 * Builds one layout component from its JSON: the properties, name and system role are read, the
 * subclass creates the visual part, the component is attached to its parent and finally registered
 * on the current screen. Everything runs inside the constructor, so subclass constructors continue
 * only after registration.
 */
package daldanor.tela;

import daldanor.common.serializer.DaldanorGson;
import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonObject;

/**
 * Componente do leiaute. O construtor monta o componente visual (criaComponente), o coloca no
 * pai e o registra na tela.
 */
public abstract class Componente {

	protected Componente pai;
	protected String nome;
	protected ComponenteSistema sistema;
	protected JsonObject propriedades;

	public Componente(Componente pai, String json) {
		this.pai = pai;
		// Parsed before criaComponente so the subclass can read propriedades there; its own field
		// initializers have not run yet at that point.
		propriedades = DaldanorGson.getGson().fromJson(json, JsonObject.class);
		nome = PdvJsonUtil.getJsonString(propriedades, TipoPropriedades.NOME);
		sistema = EstiloHelper.getInstance().getSistema(PdvJsonUtil.getJsonString(propriedades, TipoPropriedades.SISTEMA));
		criaComponente(json);
		if (pai != null) {
			// The root components (no parent) are only registered, not attached.
			EstiloHelper.getInstance().adicionaFilho(pai, this);
		}
		// Uses the screen in Tela.get(), so a screen instance must already exist when components
		// are built.
		Tela.get().registraComponente(this);
	}

	protected abstract void criaComponente(String json);

	public abstract Object getComponenteVisual();

	public Componente getPai() {
		return pai;
	}

	public String getNome() {
		return nome;
	}

	public ComponenteSistema getSistema() {
		return sistema;
	}

	public JsonObject getPropriedades() {
		return propriedades;
	}
}
