/*
 * Loads the data-entry dialog settings from the ENTRADA_DADOS section of the global properties
 * into a lazily created singleton built on the generic dialog defaults. jsonToEntity runs the base
 * loading and merges the section. It then takes the size and the camera button, keypad buttons and
 * backspace button objects straight from that section. The getters return what the last call
 * stored, or null before any call.
 */
package daldanor.tela.propriedades.dialogo;

import daldanor.tela.propriedades.DialogoBase;
import daldanor.tela.propriedades.PropriedadeComponenteDefault;
import daldanor.tela.propriedades.Propriedades;
import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonObject;

public class DialogoEntradaDado extends DialogoBase implements Propriedades
{
  private static DialogoEntradaDado instance = null;
  
  private JsonObject propBotaoCamera;
  private JsonObject propTecladoBotoes;
  private JsonObject propBotaoBackspace;

  public static DialogoEntradaDado getInstance()
  {
    if (instance == null)
    {
      instance = new DialogoEntradaDado();

      instance.propDefault = PropriedadeComponenteDefault.getInstance().getDaldanorDialogoBase();
    }

    return instance;
  }


  @Override
  public void jsonToEntity(JsonObject propriedadesGlobais)
  {
    super.jsonToEntity(propriedadesGlobais);

    JsonObject propConsulta = PdvJsonUtil.getJsonObject(propriedadesGlobais, TipoPropriedades.ENTRADA_DADOS);

    mergeProperties(propConsulta);
    
    // The size comes from the raw section, not from the merged result, with 600 by 800 passed as
    // fallback values.
    altura = PdvJsonUtil.getJsonString(propConsulta, TipoPropriedades.ALTURA, "600");
    largura = PdvJsonUtil.getJsonString(propConsulta, TipoPropriedades.LARGURA, "800");
    
    propBotaoCamera   = PdvJsonUtil.getJsonObject(propConsulta, TipoPropriedades.BOTAO_CAMERA);
    propTecladoBotoes = PdvJsonUtil.getJsonObject(propConsulta, TipoPropriedades.BOTOES);
    propBotaoBackspace= PdvJsonUtil.getJsonObject(propConsulta, TipoPropriedades.BOTAO_BACKSPACE);
  }

  public JsonObject getPropBotaoCamera()
  {
    return propBotaoCamera;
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
