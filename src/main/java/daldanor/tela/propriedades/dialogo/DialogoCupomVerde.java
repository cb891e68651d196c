/*
 * Gives the green-coupon dialog a lazily created singleton that starts from the generic dialog
 * defaults. On jsonToEntity it layers the CUPOM_VERDE section of the global properties over the
 * base loading, and it keeps no state of its own beyond what DialogoBase holds.
 */
package daldanor.tela.propriedades.dialogo;

import daldanor.tela.propriedades.DialogoBase;
import daldanor.tela.propriedades.PropriedadeComponenteDefault;
import daldanor.tela.propriedades.Propriedades;
import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonObject;

public class DialogoCupomVerde extends DialogoBase implements Propriedades
{
  private static DialogoCupomVerde instance = null;

  public static DialogoCupomVerde getInstance()
  {
    if (instance == null)
    {
      instance = new DialogoCupomVerde();

      // The defaults are assigned only on the first call, so every later caller shares the same
      // instance and its defaults.
      instance.propDefault = PropriedadeComponenteDefault.getInstance().getDaldanorDialogoBase();
    }

    return instance;
  }


  @Override
  public void jsonToEntity(JsonObject propriedadesGlobais)
  {
    super.jsonToEntity(propriedadesGlobais);

    JsonObject propConsulta = PdvJsonUtil.getJsonObject(propriedadesGlobais, TipoPropriedades.CUPOM_VERDE);

    mergeProperties(propConsulta);
  }
}
