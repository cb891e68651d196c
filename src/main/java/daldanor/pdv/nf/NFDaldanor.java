package daldanor.pdv.nf;

import java.io.ByteArrayOutputStream;

/**
 * The NF-e / NFC-e service: each call sends the sale and answers with it as the service left it.
 */
public interface NFDaldanor {

	DaldanorNF enviaNfce(DaldanorNF daldanorNF);

	DaldanorNF enviaCancelamento(DaldanorNF daldanorNF);

	DaldanorNF consultarUltimoFiscal(DaldanorNF daldanorNF);

	DaldanorNF consultaStatusServico(DaldanorNF daldanorNF);

	/** Sends a printout to the printer attached to the service's host; answers its message. */
	String ImpressaoCupom(ByteArrayOutputStream byteArrayOutputStream);

	void close();
}
