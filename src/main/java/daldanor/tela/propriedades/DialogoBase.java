/*
 * Holds dialog styling read from JSON in one shared instance whose defaults come from
 * PropriedadeComponenteDefault. jsonToEntity combines those defaults with the MENSAGEM section of
 * the given object, then merges in the whole object and unpacks title, body, description, footer,
 * buttons, colors and dimensions into fields. mergeProperties layers further JSON on top and
 * unpacks again. The getters return null for every derived field until one of those two methods
 * has run.
 */
package daldanor.tela.propriedades;

import daldanor.common.serializer.DaldanorGson;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonObject;

public class DialogoBase implements Propriedades {

    private static DialogoBase instance;
    protected JsonObject propDefault;
    protected JsonObject propriedades;
    protected JsonObject titulo;
    protected JsonObject corpo;
    protected JsonObject descricao;
    protected JsonObject rodape;
    protected JsonObject botoes;
    protected JsonObject dimensao;
    protected String largura;
    protected String altura;
    protected Integer esquerda;
    protected Integer topo;
    protected String corErro;
    protected String corAlerta;

    public static DialogoBase getInstance() {
        if (instance == null) {
            instance = new DialogoBase();
            // Defaults are built only on the first call, and the title color inside them reads
            // PropriedadeGlobal's primary color at that moment, so
            // PropriedadeGlobal.setPropriedades must run before the first getInstance for that
            // color to take effect.
            instance.propDefault = PropriedadeComponenteDefault.getInstance().getDaldanorDialogoBase();
        }
        return instance;
    }

    @Override
    public void jsonToEntity(JsonObject prop) {
        propriedades = new JsonObject();
        propriedades = PdvJsonUtil.getJsonObject(prop, TipoPropriedades.MENSAGEM);
        // The defaults ensure "titulo", "corpo" and "rodape" exist, which the nested lookups in
        // atualizaPropriedades depend on.
        propriedades = DaldanorGson.jsonMerge(propDefault, propriedades);
        atualizaPropriedades(prop);
    }

    /**
     * Re-derives every cached field from the merged tree, so it must run after any change to
     * propriedades or the getters go stale.
     */
    private void atualizaPropriedades(JsonObject prop) {
        propriedades = DaldanorGson.jsonMerge(propriedades, prop);
        titulo = PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.TITULO);
        corpo = PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.CORPO);
        // descricao and botoes are looked up inside corpo and rodape, not at the top level.
        descricao = PdvJsonUtil.getJsonObject(corpo, TipoPropriedades.DESCRICAO);
        rodape = PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.RODAPE);
        botoes = PdvJsonUtil.getJsonObject(rodape, TipoPropriedades.BOTOES);
        corErro = PdvJsonUtil.getJsonString(propriedades, TipoPropriedades.COR_ERRO);
        corAlerta = PdvJsonUtil.getJsonString(propriedades, TipoPropriedades.COR_ALERTA);
        dimensao = PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.DIMENSAO);
        // Sizes stay strings; a missing altura gives "400" and a missing largura gives "750".
        altura = PdvJsonUtil.getJsonString(dimensao, TipoPropriedades.ALTURA, "400");
        largura = PdvJsonUtil.getJsonString(dimensao, TipoPropriedades.LARGURA, "750");
        esquerda = PdvJsonUtil.getJsonInteger(dimensao, TipoPropriedades.ESQUERDA);
        topo = PdvJsonUtil.getJsonInteger(dimensao, TipoPropriedades.TOPO);
    }
    
    public void mergeProperties(JsonObject propMerge) {
        propriedades = DaldanorGson.jsonMerge(propriedades, propMerge);
        // Passes the already merged tree, so atualizaPropriedades merges it with itself before
        // unpacking.
        atualizaPropriedades(propriedades);
    }

    public JsonObject getPropDefault() {
        return propDefault;
    }

    public JsonObject getPropriedades() {
        return propriedades;
    }

    public JsonObject getTitulo() {
        return titulo;
    }

    public JsonObject getCorpo() {
        return corpo;
    }

    public JsonObject getDescricao() {
        return descricao;
    }

    public JsonObject getRodape() {
        return rodape;
    }

    public JsonObject getBotoes() {
        return botoes;
    }

    public String getLargura() {
        return largura;
    }

    public String getAltura() {
        return altura;
    }

    public String getCorErro() {
        return corErro;
    }

    public String getCorAlerta() {
        return corAlerta;
    }

    public Integer getEsquerda() {
        return esquerda;
    }

    public Integer getTopo() {
        return topo;
    }
}
