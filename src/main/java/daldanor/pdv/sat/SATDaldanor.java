package daldanor.pdv.sat;

/**
 * Base of the SAT implementations. A device attached to this machine loads its library when
 * created; a remote one does not.
 */
public abstract class SATDaldanor implements DaldanorSat {

	protected SATDaldanor(boolean carregaBiblioteca) {
		if (carregaBiblioteca) {
			recarregaBiblioteca();
		}
	}

	@Override
	public DaldanorSat.RetornoSAT ConsultarUltimaSessaoFiscal(int numeroSessao, String codigoDeAtivacao, String arquivo) {
		return consultarUltimaSessaoFiscal(numeroSessao, codigoDeAtivacao, arquivo);
	}

	/** arquivo: where a local library writes the last fiscal session's answer. */
	protected abstract DaldanorSat.RetornoSAT consultarUltimaSessaoFiscal(int numeroSessao, String codigoDeAtivacao, String arquivo);
}
