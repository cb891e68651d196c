/*
 * Holds the display settings of the goods-lookup dialog as a lazily created singleton whose
 * defaults come from PropriedadeComponenteDefault. jsonToEntity must be called with the global
 * properties object before the getters return anything but false and null. It first runs the base
 * loading, then merges the CONSULTA_MERCADORIA section, and then reads the image flag, the image
 * object and the dialog size.
 */
package daldanor.tela.propriedades.dialogo;

import daldanor.tela.propriedades.DialogoBase;
import daldanor.tela.propriedades.PropriedadeComponenteDefault;
import daldanor.tela.propriedades.Propriedades;
import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonObject;

public class DialogoConsultaMercadoria extends DialogoBase implements Propriedades
{
  private boolean exibeImagem;
  private JsonObject imagem;
  private static DialogoConsultaMercadoria instance = null;

  public static DialogoConsultaMercadoria getInstance()
  {
    if (instance == null)
    {
      instance = new DialogoConsultaMercadoria();

      instance.propDefault = PropriedadeComponenteDefault.getInstance().getDaldanorDialogoConsultaMercadoria();
    }

    return instance;
  }


  @Override
  public void jsonToEntity(JsonObject propriedadesGlobais)
  {
    super.jsonToEntity(propriedadesGlobais);

    mergeProperties(PdvJsonUtil.getJsonObject(propriedadesGlobais, TipoPropriedades.CONSULTA_MERCADORIA));
    
    // These four reads use the inherited propriedades field rather than the section object itself,
    // and the size falls back to 600 by 800.
    exibeImagem = PdvJsonUtil.getJsonBooleanString(propriedades, TipoPropriedades.EXIBE_IMAGEM);
    imagem = PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.IMAGEM);
    

    altura = PdvJsonUtil.getJsonString(propriedades, TipoPropriedades.ALTURA, "600");
    largura = PdvJsonUtil.getJsonString(propriedades, TipoPropriedades.LARGURA, "800");
  }

  public boolean isExibeImagem()
  {
    return exibeImagem;
  }

  public JsonObject getImagem()
  {
    return imagem;
  }

}
