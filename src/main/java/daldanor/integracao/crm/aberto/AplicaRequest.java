/*
 * Request body that extends the base payload with a transaction id, an operation type code and a
 * list of benefits. tipo is kept as a raw int, so the JSON carries the numeric code.
 */
package daldanor.integracao.crm.aberto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AplicaRequest extends AbertoRequest
{
	@SerializedName(value = "transactionId")
	private String idTransacao;

	@SerializedName(value = "operationTypeId")
	private int tipo;

	@SerializedName(value = "benefits")
	private List<Beneficio> beneficios;

	public enum Tipo
	{
		/**
		 * Codes 1 to 3 are the values operationTypeId carries. fromCodigo maps a code back to its
		 * constant and returns null for any other code, such as 4.
		 */
		APLICATODOS(1), APLICALISTADOS(2), DESCARTATODOS(3);

		private int codigo;

		Tipo(int codigo)
		{
			this.codigo = codigo;
		}

		public int getCodigo()
		{
			return codigo;
		}

		public static Tipo fromCodigo(int codigo)
		{
			for (Tipo item : Tipo.values())
			{
				if (item.getCodigo() == codigo)
				{
					return item;
				}
			}

			return null;
		}
	}

	/**
	 * A non-static inner class, so each instance is created through an enclosing AplicaRequest and
	 * holds a reference to it.
	 */
	public class Beneficio
	{
		@SerializedName(value = "benefitId")
		private int codigo;

		@SerializedName(value = "attributes")
		private List<Atributos> atributos;

	}
}
