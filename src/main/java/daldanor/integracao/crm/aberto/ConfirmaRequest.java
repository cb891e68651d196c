/*
 * Builds the JSON body that confirms or cancels a sale's benefit: transactionId, couponNumber, a
 * purchaseStatusId taken from ConfirmaTipo, and the payments. Gson writes each field under its
 * SerializedName.
 */
package daldanor.integracao.crm.aberto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Benefit confirmation of a sale (or its cancellation, by tipoCompra) with the payments made.
 */
public class ConfirmaRequest extends AbertoRequest {

	@SerializedName("transactionId")
	private String idRetorno;
	@SerializedName("couponNumber")
	private String nroCupom;
	/**
	 * Unset, it goes out as 0; setTipoCompra stores the ConfirmaTipo code instead of the enum.
	 */
	@SerializedName("purchaseStatusId")
	private int tipoCompra;
	@SerializedName("paymentMethods")
	private List<MeioPagtoVendaConfirma> meioPagtos = new ArrayList<>();

	public void setIdRetorno(String idRetorno) {
		this.idRetorno = idRetorno;
	}

	public void setNroCupom(String nroCupom) {
		this.nroCupom = nroCupom;
	}

	public List<MeioPagtoVendaConfirma> getMeioPagtos() {
		return meioPagtos;
	}

	public void setTipoCompra(ConfirmaTipo tipoCompra) {
		this.tipoCompra = tipoCompra.getCodigo();
	}

	/**
	 * Non-static inner class, so entries are created through a request (confirma.new
	 * MeioPagtoVendaConfirma()) and added to getMeioPagtos(). Gson also writes any fields
	 * inherited from MeioPagtoVenda.
	 */
	public class MeioPagtoVendaConfirma extends MeioPagtoVenda {

		@SerializedName("paymentMethodTypeId")
		private int tipoMeioPagto;
		@SerializedName("amount")
		private double valor;
		@SerializedName("nsu")
		private String nsu;

		/**
		 * Stores only the integer code, written as paymentMethodTypeId; a null argument throws
		 * NullPointerException.
		 */
		public void setTipoMeioPagto(MeioPagtoTipo tipoMeioPagto) {
			this.tipoMeioPagto = tipoMeioPagto.getCodigo();
		}

		public void setValor(double valor) {
			this.valor = valor;
		}

		public void setNsu(String nsu) {
			this.nsu = nsu;
		}
	}
}
