package daldanor.dispositivos;

import daldanor.common.utils.TiposUtl;
import daldanor.common.utils.Utils;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.Operacao;
import daldanor.entidades.PdvStatus;
import daldanor.job.Jobs;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.workflow.WorkFlowSelfService;
import daldanor.portas.DaldanorPort;

import java.nio.charset.StandardCharsets;

/**
 * Balança que manda pela porta, a cada leitura estável, uma linha com o peso em kg e ponto decimal (ex.: "0.352");
 * outras linhas são ignoradas. A porta é lida a cada 100 ms. No self checkout a última leitura vai à conferência de
 * peso (WorkFlowSelfService.recebePeso); nos outros PDVs ela fica guardada até o PDV aguardar um peso e vai então,
 * uma só vez, ao BaseController.aguardaPeso como uma linha completa do teclado (chega lá como ENTRA com o peso).
 */
public class DaldanorBalancaSerial implements Dispositivo {

	private final DaldanorPort porta;
	private final StringBuilder linha = new StringBuilder();
	private String pendente;

	public DaldanorBalancaSerial(DaldanorPort porta) {
		this.porta = porta;
		porta.abre();
		Jobs.registerCyclicMillis(100, this::le);
	}

	private synchronized void le() {
		if (!porta.isAberta()) {
			return;
		}
		for (char c : new String(porta.le(256), StandardCharsets.US_ASCII).toCharArray()) {
			if (c != '\n') {
				linha.append(c);
				continue;
			}
			String texto = linha.toString().trim();
			linha.setLength(0);
			if (TiposUtl.isNumeric(texto)) {
				pendente = texto;
			}
		}
		if (pendente != null) {
			entrega();
		}
	}

	private void entrega() {
		PdvDaldanor pdv = PdvDaldanor.get();
		if (pdv.getWorkFlowSelfServiceBasico() instanceof WorkFlowSelfService) {
			((WorkFlowSelfService) pdv.getWorkFlowSelfServiceBasico()).recebePeso(Utils.parseDouble(pendente));
			pendente = null;
		} else if (!pdv.isSelfCheckout() && pdv.contemStatus(PdvStatus.AGUARDANDO_PESO)) {
			pdv.getEntradaDado().montaEnviaDado(DispositivoEntrada.TECLADO, Operacao.BALANCA, pendente, true);
			pendente = null;
		}
	}

	@Override
	public synchronized void close() {
		porta.fecha();
	}
}
