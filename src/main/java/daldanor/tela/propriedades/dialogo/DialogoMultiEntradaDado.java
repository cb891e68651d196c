/*
 * Loads the multi-entry dialog settings from the MULTI_ENTRADA_DADOS section into a lazily created
 * singleton based on the generic dialog defaults. After the base loading and the merge,
 * jsonToEntity derives the list style. It then picks the add, backspace and keypad button objects
 * from the raw section. No size is assigned here, so altura and largura stay as the base loading
 * and the merge left them.
 */
package daldanor.tela.propriedades.dialogo;

import daldanor.common.serializer.DaldanorGson;
import daldanor.tela.propriedades.DialogoBase;
import daldanor.tela.propriedades.PropriedadeComponenteDefault;
import daldanor.tela.propriedades.Propriedades;
import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonObject;

public class DialogoMultiEntradaDado extends DialogoBase implements Propriedades
{
  private JsonObject lista;
  private static DialogoMultiEntradaDado instance = null;

  private JsonObject propBotaoAdiciona;
  private JsonObject propTecladoBotoes;
  private JsonObject propBotaoBackspace;

  public static DialogoMultiEntradaDado getInstance()
  {
    if (instance == null)
    {
      instance = new DialogoMultiEntradaDado();

      instance.propDefault = PropriedadeComponenteDefault.getInstance().getDaldanorDialogoBase();
    }

    return instance;
  }


  @Override
  public void jsonToEntity(JsonObject propriedadesGlobais)
  {
    super.jsonToEntity(propriedadesGlobais);

    JsonObject propConsulta = PdvJsonUtil.getJsonObject(propriedadesGlobais, TipoPropriedades.MULTI_ENTRADA_DADOS);

    mergeProperties(propConsulta);

    // The whole default object, not a LISTA child of it, is the base that the body's LISTA block
    // is merged onto.
    lista = DaldanorGson.jsonMerge(propDefault, PdvJsonUtil.getJsonObject(corpo, TipoPropriedades.LISTA));
    
    // The button blocks come from the section as given, not from the merged properties.
    propBotaoAdiciona = PdvJsonUtil.getJsonObject(propConsulta, TipoPropriedades.BOTAO_ADICIONA);
    propBotaoBackspace = PdvJsonUtil.getJsonObject(propConsulta, TipoPropriedades.BOTAO_BACKSPACE);
    propTecladoBotoes = PdvJsonUtil.getJsonObject(propConsulta, TipoPropriedades.BOTOES);
  }

  public JsonObject getLista()
  {
    return lista;
  }

  public JsonObject getPropBotaoAdiciona()
  {
    return propBotaoAdiciona;
  }

  public JsonObject getPropTecladoBotoes()
  {
    return propTecladoBotoes;
  }

  public JsonObject getPropBotaoBackspace()
  {
    return propBotaoBackspace;
  }

}
