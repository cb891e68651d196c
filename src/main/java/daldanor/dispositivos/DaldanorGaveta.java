/*
 * Opening the drawer sends the printer's pulse and sets both the local flag and the PDV status at
 * once. It then hands the wait to a background job that polls the drawer sensor through the
 * printer every 500 ms. The job clears both marks when the sensor stops reporting open, or when
 * reading it throws.
 */
package daldanor.dispositivos;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.utils.Utils;
import daldanor.entidades.PdvDispositivoGaveta;
import daldanor.entidades.PdvStatus;
import daldanor.job.Jobs;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.impressao.DaldanorStatusImpressora;
import daldanor.pdv.impressao.dispositivo.DispositivoImpressao;

/**
 * Gaveta de dinheiro ligada à impressora: abre por pulso da impressora e fica aberta (status
 * GAVETA_ABERTA) até o sensor, lido pela impressora, indicar que fechou.
 */
public class DaldanorGaveta implements Dispositivo {

	private final PdvDispositivoGaveta modelo;
	private final DispositivoImpressao impressora;
	private volatile boolean gavetaAberta;

	public DaldanorGaveta(PdvDispositivoGaveta modelo, DispositivoImpressao impressora) {
		this.modelo = Utils.nvl(modelo, PdvDispositivoGaveta.PADRAO);
		this.impressora = impressora;
	}

	public void abre() {
		impressora.getDaldanorImpressao().abreGaverta();
		// Flag and status are set before the job starts, so callers already see the drawer open
		// before the first sensor read.
		gavetaAberta = true;
		PdvDaldanor.get().adicionaStatus(PdvStatus.GAVETA_ABERTA);
		Jobs.run(() -> {
			try {
				DaldanorStatusImpressora.Gaveta consulta = DaldanorStatusImpressora.getGaveta(modelo);
				while (impressora.getDaldanorImpressao().validaStatusGaveta(consulta) == DaldanorStatusImpressora.GAVETAABERTA) {
					Utils.sleep(500);
				}
			} catch (Exception e) {
				DaldanorLogger.error("Falha ao ler o sensor da gaveta", e);
			} finally {
				gavetaAberta = false;
				PdvDaldanor.get().removeStatus(PdvStatus.GAVETA_ABERTA);
			}
		});
	}

	public boolean isGavetaAberta() {
		return gavetaAberta;
	}

	@Override
	public void close() {
	}
}
