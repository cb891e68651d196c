package daldanor.tef;

import daldanor.dispositivos.DaldanorInfoTEF;
import daldanor.dispositivos.DaldanorTEF;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.Finalizacao;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.Operacao;
import daldanor.entidades.TipoDado;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.ConfigServicoTef;
import daldanor.entidades.servicos.TipoServico;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.PdvFabrica;
import daldanor.service.ConfigService;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/**
 * The PDV's way to its TEF. An operation runs on its own thread while the calling (main) flow
 * keeps reading the input queue, which runs the TEF's prompts and, at the end, brings back the
 * TEF's DaldanorInfoTEF.
 */
public class DaldanorTefService {

	private static DaldanorTefService instance;

	private DaldanorTEF tef;

	private boolean canceladoPinpad;

	public static DaldanorTefService getInstance() {
		if (instance == null) {
			instance = new DaldanorTefService();
		}
		return instance;
	}

	/** Creates the TEF of the PDV's active TEF service, the principal one when there are several. */
	public void iniciaTef() {
		fechaTef();
		List<ConfigServico> servicos = ConfigService.getInstance().buscaConfigServico(PdvDaldanor.get().getPdv(),
				"tipoServico in (" + TipoServico.getCodigoTef() + ")");
		ConfigServico escolhido = null;
		for (ConfigServico servico : servicos) {
			ConfigServicoTef config = servico.getConfigs();
			if (escolhido == null || config != null && config.isPrincipal()) {
				escolhido = servico;
			}
		}
		if (escolhido != null) {
			tef = PdvFabrica.getInstance().criarTEF(escolhido);
		}
	}

	public void fechaTef() {
		if (tef != null) {
			tef.close();
			tef = null;
		}
	}

	public DaldanorTEF getTef() {
		return tef;
	}

	public boolean temTef() {
		return tef != null;
	}

	public boolean utilizaPinpad() {
		return tef != null && tef.isUtilizaPinPad();
	}

	public boolean isIdentificandoPinpad() {
		return tef != null && tef.isIdentificaPinpad();
	}

	/** Whether the last customer identification on the pinpad ended cancelled. */
	public boolean isCanceladoPinpad() {
		return canceladoPinpad;
	}

	public void cancelaOperacao(boolean injetaDadoFila) {
		if (tef != null) {
			tef.cancelaOperacao(injetaDadoFila);
		}
	}

	public boolean solicitaConfirmacaoPinpad(String mensagem) {
		return tef != null && tef.confirmacaoPinpad(mensagem);
	}

	/**
	 * Asks the customer for a document (CPF, CNPJ, phone...) on the pinpad and waits for it; null
	 * when it was cancelled or failed.
	 */
	public String identificaCliente(TipoDado tipoColeta) {
		canceladoPinpad = false;
		if (tef == null) {
			return null;
		}
		tef.identificaCliente(tipoColeta);
		DaldanorInfoTEF info = DaldanorInfoTEF.ultimaOperacao(tef);
		if (info == null) {
			return null;
		}
		canceladoPinpad = info.isCancelado();
		if (canceladoPinpad || info.getErro() != null) {
			return null;
		}
		return tipoColeta == TipoDado.TELEFONE ? info.getTelefone() : info.getCpf();
	}

	/** Runs the card payment of the finalizadora value; null when the TEF gave no answer. */
	public DaldanorInfoTEF executaTransacao(FinalizadoraValor finalizadoraValor) {
		return executa(t -> t.executaTransacao(finalizadoraValor));
	}

	/** True when the TEF undid the payment; false when it was refused, cancelled or not found. */
	public boolean cancelaTransacao(FinalizadoraValor finalizadoraValor) {
		DaldanorInfoTEF info = executa(t -> t.cancelaTransacao(finalizadoraValor));
		return info != null && !info.isCancelado() && info.getErro() == null;
	}

	public DaldanorInfoTEF menusGerencial() {
		return executa(DaldanorTEF::menusGerencial);
	}

	public DaldanorInfoTEF correspondenteBancario(DaldanorInfoTefCorrespondente info) {
		return executa(t -> t.correspondenteBancario(info));
	}

	/** Confirms the operation's pending TEF transactions; true when there was nothing to confirm. */
	public boolean confirmaPendencias(Finalizacao operacao) {
		return tef == null || !tef.isUtilizaPendencia() || tef.confirmaPendenciasTEF(operacao);
	}

	/**
	 * ESC typed on the keyboard asks the TEF to cancel. The wait also ends when the TEF's thread
	 * finished without handing anything back (its result was not to be queued).
	 */
	private DaldanorInfoTEF executa(Consumer<DaldanorTEF> operacao) {
		if (tef == null) {
			return null;
		}
		DaldanorTEF tefAtual = tef;
		Thread execucao = new Thread(() -> operacao.accept(tefAtual), "tef");
		execucao.setDaemon(true);
		execucao.start();
		EntradaDado entradaDado = PdvDaldanor.get().getEntradaDado();
		boolean terminou = false;
		while (true) {
			EntradaDado.EntradaParam param = new EntradaDado.EntradaParam(null, Arrays.asList(DispositivoEntrada.TEF, DispositivoEntrada.TECLADO));
			param.tempoEspera = 1;
			EntradaDado.Dado dado = entradaDado.lePacote(param);
			if (dado.operacao == Operacao.DADO_GENERICO && dado.valor instanceof DaldanorInfoTEF) {
				return (DaldanorInfoTEF) dado.valor;
			}
			if (dado.isEsc() && dado.dispositivo == DispositivoEntrada.TECLADO) {
				tefAtual.cancelaOperacao(true);
			} else if (terminou) {
				return null;
			} else {
				// One more read after the thread ends, for a result it queued just before.
				terminou = !execucao.isAlive();
			}
		}
	}
}
