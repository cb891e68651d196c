package daldanor.integracao.crm.aberto;

import com.google.gson.annotations.SerializedName;

/**
 * Payment method declared to the CRM: the card BIN and how it was captured.
 */
public class MeioPagtoVenda {

	@SerializedName("bin")
	private String bin;
	@SerializedName("binEntryTypeId")
	private int tipoEntradaBin;

	public void setBin(String bin) {
		this.bin = bin;
	}

	public void setTipoEntradaBin(TipoEntradaBin tipoEntradaBin) {
		this.tipoEntradaBin = tipoEntradaBin.getCodigo();
	}
}
