/*
 * Holds the parking gate settings as a plain bean whose fields carry MetadataField annotations
 * giving type, length and precision, so generic persistence or configuration code can handle them.
 * The getters and setters only read and write the fields, with no checks.
 */
package daldanor.entidades.servicos;

import daldanor.common.persistance.MetadataField;
import daldanor.common.persistance.MetadataField.DataType;

/**
 * Parking gate service: address of the gate controller and the minimum sale value that releases
 * the exit.
 */
public class ConfigServicoCancelaFactorySI {

	@MetadataField(description = "HostName", dataType = DataType.STRING, length = 255)
	private String hostName;

	/**
	 * The metadata allows five digits, enough for any port number up to 65535, but the setter
	 * accepts any int.
	 */
	@MetadataField(description = "Porta", dataType = DataType.INTEGER, length = 5)
	private int porta;

	/**
	 * Kept as a double while the metadata declares 2 decimals; the setter does no rounding.
	 */
	@MetadataField(description = "Valor mínimo da venda para liberação", dataType = DataType.NUMERIC, length = 15, precision = 2)
	private double valorMinimo;

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public int getPorta() {
		return porta;
	}

	public void setPorta(int porta) {
		this.porta = porta;
	}

	public double getValorMinimo() {
		return valorMinimo;
	}

	public void setValorMinimo(double valorMinimo) {
		this.valorMinimo = valorMinimo;
	}
}
