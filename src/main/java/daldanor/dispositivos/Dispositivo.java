package daldanor.dispositivos;

import daldanor.entidades.Finalizacao;
import daldanor.entidades.TipoDado;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.tef.DaldanorInfoTefCorrespondente;

/**
 * A device the PDV starts and closes. The other calls are those of a TEF; devices that are not
 * one keep the defaults.
 */
public interface Dispositivo {

	void close();

	default ConfigServico getConfig() {
		return null;
	}

	default boolean isIniciadoSucesso() {
		return true;
	}

	default boolean isUtilizaPinPad() {
		return false;
	}

	default boolean isIdentificaPinpad() {
		return false;
	}

	default boolean isUtilizaPendencia() {
		return false;
	}

	default boolean confirmaPendenciasTEF(Finalizacao operacao) {
		return true;
	}

	default void cancelaOperacao(boolean injetaDadoFila) {
	}

	default void correspondenteBancario(DaldanorInfoTefCorrespondente info) {
	}

	default void identificaCliente(TipoDado tipoColeta) {
	}

	default void menusGerencial() {
	}
}
