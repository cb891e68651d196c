/*
 * Holds the search-list dialog settings as a lazily created singleton seeded with the list dialog
 * defaults and filled by jsonToEntity from the PESQUISA_LISTA section. The method merges the
 * section and builds the list style from the whole default object overlaid by the body's LISTA
 * block. It then sets the size and derives the selected-row style from the list style and its
 * SELECIONADO block. Finally it takes the search and clear button objects from the raw section.
 */
package daldanor.tela.propriedades.dialogo;

import daldanor.common.serializer.DaldanorGson;
import daldanor.tela.propriedades.DialogoBase;
import daldanor.tela.propriedades.PropriedadeComponenteDefault;
import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonObject;

public class DialogoPesquisaLista extends DialogoBase
{
  private JsonObject lista;
  private JsonObject selecao;
  private static DialogoPesquisaLista instance = null;
  
  private JsonObject propBotaoPesquisa;
  private JsonObject propBotaoLimpa;

  public static DialogoPesquisaLista getInstance()
  {
    if (instance == null)
    {
      instance = new DialogoPesquisaLista();

      instance.propDefault = PropriedadeComponenteDefault.getInstance().getDaldanorDialogoLista();
    }

    return instance;
  }


  @Override
  public void jsonToEntity(JsonObject propriedadesGlobais)
  {
    super.jsonToEntity(propriedadesGlobais);

    JsonObject propListaSelecao = PdvJsonUtil.getJsonObject(propriedadesGlobais, TipoPropriedades.PESQUISA_LISTA);
    
    mergeProperties(propListaSelecao);

    lista = DaldanorGson.jsonMerge(propDefault, PdvJsonUtil.getJsonObject(corpo, TipoPropriedades.LISTA));
    
    // The size falls back to 600 by 900.
    altura = PdvJsonUtil.getJsonString(propListaSelecao, TipoPropriedades.ALTURA, "600");
    largura = PdvJsonUtil.getJsonString(propListaSelecao, TipoPropriedades.LARGURA, "900");

    // This must follow the lista assignment above, because both merge inputs are read from the
    // freshly built list style.
    selecao = DaldanorGson.jsonMerge(lista, PdvJsonUtil.getJsonObject(lista, TipoPropriedades.SELECIONADO));
    
    propBotaoPesquisa= PdvJsonUtil.getJsonObject(propListaSelecao, TipoPropriedades.BOTAO_PESQUISA);
    propBotaoLimpa= PdvJsonUtil.getJsonObject(propListaSelecao, TipoPropriedades.BOTAO_LIMPA);
  }

  public JsonObject getLista()
  {
    return lista;
  }

  public JsonObject getSelecao()
  {
    return selecao;
  }


  public JsonObject getPropBotaoPesquisa()
  {
    return propBotaoPesquisa;
  }


  public JsonObject getPropBotaoLimpa()
  {
    return propBotaoLimpa;
  }

}
