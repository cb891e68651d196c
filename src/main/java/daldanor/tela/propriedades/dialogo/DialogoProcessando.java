/*
 * Keeps the processing dialog settings in a lazily created singleton on the generic dialog
 * defaults. jsonToEntity runs the base loading, merges the PROCESSANDO section and keeps its
 * IMAGEM block.
 */
package daldanor.tela.propriedades.dialogo;

import daldanor.tela.propriedades.DialogoBase;
import daldanor.tela.propriedades.PropriedadeComponenteDefault;
import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonObject;

public class DialogoProcessando extends DialogoBase
{
  private JsonObject imagem;
  private static DialogoProcessando instance = null;
  
  public static DialogoProcessando getInstance()
  {
    if (instance == null)
    {
      instance = new DialogoProcessando();

      instance.propDefault = PropriedadeComponenteDefault.getInstance().getDaldanorDialogoBase();
    }

    return instance;
  }

  @Override
  public void jsonToEntity(JsonObject propriedadesGlobais)
  {
    super.jsonToEntity(propriedadesGlobais);

    JsonObject proProcessando = PdvJsonUtil.getJsonObject(propriedadesGlobais, TipoPropriedades.PROCESSANDO);

    mergeProperties(proProcessando);
    
    imagem = PdvJsonUtil.getJsonObject(proProcessando, TipoPropriedades.IMAGEM);
  }

  public JsonObject getImagem()
  {
    return imagem;
  }

  /**
   * An image set here is overwritten by the next jsonToEntity call, which reads IMAGEM from the
   * section again.
   */
  public void setImagem(JsonObject imagem)
  {
    this.imagem = imagem;
  }

}
