/*
 * Keeps the selection-list dialog settings in a lazily created singleton seeded with the list
 * dialog defaults. jsonToEntity builds the list style from the default LISTA block overlaid by the
 * body's LISTA block. It then builds the selected-row style from that list style overlaid by its
 * own SELECIONADO block, so lista must be set before selecao.
 */
package daldanor.tela.propriedades.dialogo;

import daldanor.common.serializer.DaldanorGson;
import daldanor.tela.propriedades.DialogoBase;
import daldanor.tela.propriedades.PropriedadeComponenteDefault;
import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonObject;

import java.awt.Font;

public class DialogoListaSelecao extends DialogoBase
{
  private int coluna;
  private JsonObject lista;
  private JsonObject selecao;
  /**
   * jsonToEntity never touches this field, so a font set here stays on the shared instance across
   * reloads until it is replaced.
   */
  private Font fontOverride;
  private static DialogoListaSelecao instance = null;

  public static DialogoListaSelecao getInstance()
  {
    if (instance == null)
    {
      instance = new DialogoListaSelecao();

      instance.propDefault = PropriedadeComponenteDefault.getInstance().getDaldanorDialogoLista();
    }

    return instance;
  }


  @Override
  public void jsonToEntity(JsonObject propriedadesGlobais)
  {
    super.jsonToEntity(propriedadesGlobais);

    JsonObject propListaSelecao = PdvJsonUtil.getJsonObject(propriedadesGlobais, TipoPropriedades.LISTA_SELECAO);
    
    mergeProperties(propListaSelecao);

    JsonObject listaDefault = PdvJsonUtil.getJsonObject(propDefault, TipoPropriedades.LISTA);
    lista = DaldanorGson.jsonMerge(listaDefault, PdvJsonUtil.getJsonObject(corpo, TipoPropriedades.LISTA));
    
    // The column count falls back to 1 and the size to 600 by 900, all read from the raw
    // LISTA_SELECAO section.
    coluna = PdvJsonUtil.getJsonInt(propListaSelecao, TipoPropriedades.COLUNAS, 1);
    
    altura = PdvJsonUtil.getJsonString(propListaSelecao, TipoPropriedades.ALTURA, "600");
    largura = PdvJsonUtil.getJsonString(propListaSelecao, TipoPropriedades.LARGURA, "900");

    selecao = DaldanorGson.jsonMerge(lista, PdvJsonUtil.getJsonObject(lista, TipoPropriedades.SELECIONADO));
  }

  public JsonObject getLista()
  {
    return lista;
  }

  /**
   * A replaced lista or selecao lasts only until the next jsonToEntity call, which rebuilds both.
   */
  public void setLista(JsonObject lista)
  {
    this.lista = lista;
  }

  public JsonObject getSelecao()
  {
    return selecao;
  }

  public void setSelecao(JsonObject selecao)
  {
    this.selecao = selecao;
  }

  public int getColuna()
  {
    return coluna;
  }


  /**
   * @param fontOverride the fontOverride to set
   */
  public void setFontOverride(Font fontOverride)
  {
    this.fontOverride = fontOverride;
  }


  /**
   * @return the fontOverride
   */
  public Font getFontOverride()
  {
    return fontOverride;
  }

}
