package daldanor.entidades;

import java.util.Date;
import java.util.List;

/**
 * An operation paid with finalizadoras: a sale or another operation of the register.
 */
public interface Finalizacao {
	Pdv getPdv();

	Usuario getOperador();

	int getCoo();

	Date getDataHora();

	double getDesconto();

	double getAcrescimo();

	List<FinalizadoraValor> getFinalizadoras();

	double getValorPago();

	double getValorLiquido();

	double getValorRestante();

	double getValorTroco();

	boolean temContravale();
}
