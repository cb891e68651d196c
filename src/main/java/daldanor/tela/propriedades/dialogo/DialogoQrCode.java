/*
 * Loads the QR code dialog settings from the QR_CODE section into a lazily created singleton on
 * the generic dialog defaults. jsonToEntity merges the section, keeps its IMAGEM block, and reads
 * the monitor number and the image size from that block. It takes the dialog size from the
 * section's DIMENSAO block rather than from the section itself.
 */
package daldanor.tela.propriedades.dialogo;

import daldanor.tela.propriedades.DialogoBase;
import daldanor.tela.propriedades.PropriedadeComponenteDefault;
import daldanor.tela.propriedades.Propriedades;
import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonObject;

public class DialogoQrCode extends DialogoBase implements Propriedades
{
  private JsonObject imagem;
  private int        imagemTamanho;
  private int        monitor;
  private static DialogoQrCode instance = null;

  public static DialogoQrCode getInstance()
  {
    if (instance == null)
    {
      instance = new DialogoQrCode();

      instance.propDefault = PropriedadeComponenteDefault.getInstance().getDaldanorDialogoBase();
    }

    return instance;
  }

  @Override
  public void jsonToEntity(JsonObject propriedadesGlobais)
  {
    super.jsonToEntity(propriedadesGlobais);

    JsonObject qrCode   = PdvJsonUtil.getJsonObject(propriedadesGlobais, TipoPropriedades.QR_CODE);
    // DIMENSAO is taken from the raw section before the merge and is used only for the size.
    JsonObject dimensao = PdvJsonUtil.getJsonObject(qrCode, TipoPropriedades.DIMENSAO);

    mergeProperties(qrCode);

    imagem        = PdvJsonUtil.getJsonObject(qrCode, TipoPropriedades.IMAGEM);
    
    monitor       = PdvJsonUtil.getJsonInt(qrCode, TipoPropriedades.MONITOR);
    // The image size falls back to 400 and needs imagem to be read first; the dialog size falls
    // back to 600 by 900.
    imagemTamanho = PdvJsonUtil.getJsonInt(imagem, TipoPropriedades.TAMANHO, 400);

    altura        = PdvJsonUtil.getJsonString(dimensao, TipoPropriedades.ALTURA, "600");
    largura       = PdvJsonUtil.getJsonString(dimensao, TipoPropriedades.LARGURA, "900");
  }

  public JsonObject getImagem()
  {
    return imagem;
  }

  public int getImagemTamanho()
  {
    return imagemTamanho;
  }

  public int getMonitor()
  {
    return monitor;
  }
}
