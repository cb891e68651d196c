package daldanor.tela;

import daldanor.common.utils.StringUtil;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.Operacao;
import daldanor.entidades.Tecla;
import daldanor.pdv.PdvDaldanor;

/**
 * Botão do leiaute. Ao ser pressionado muda o status do cliente, executa a ação remota e coloca a
 * operação na fila de entrada de dados, nessa ordem, conforme o que estiver configurado.
 */
public abstract class Botao extends ComponenteStatus {

	protected Operacao operacao;
	protected String complemento;
	protected String statusCliente;
	protected String acaoRemota;
	protected String statusClienteRetorno;
	protected int statusClienteTempo;
	protected boolean acaoSincrona;
	protected boolean completo;
	protected String parametro;

	public Botao(Componente pai, String json) {
		super(pai, json);
	}

	/**
	 * O complemento vai como valor da operação; na operação TECLA ele é a descrição da tecla.
	 */
	protected void botaoPressionado() {
		if (!StringUtil.nullOrEmpty(statusCliente)) {
			if (statusClienteTempo > 0) {
				PdvDaldanor.get().setStatusCliente(statusCliente, statusClienteTempo, statusClienteRetorno);
			} else {
				PdvDaldanor.get().setStatusCliente(statusCliente);
			}
		}
		Object valor = StringUtil.nullOrEmpty(complemento) ? null : complemento;
		if (operacao == Operacao.TECLA) {
			valor = Tecla.fromDescricao(complemento);
		}
		executa(operacao, valor, completo, acaoRemota, parametro, acaoSincrona);
	}

	static void executa(Operacao operacao, Object valor, boolean completo, String acaoRemota, String parametro, boolean acaoSincrona) {
		if (!StringUtil.nullOrEmpty(acaoRemota)) {
			PdvDaldanor.get().getWorkFlowController().executaAcaoRemota(new AcaoBotao(acaoRemota, parametro), acaoSincrona);
		}
		if (operacao != null) {
			PdvDaldanor.get().getEntradaDado().montaEnviaDado(DispositivoEntrada.TECLADO, operacao, valor, completo);
		}
	}

	public Operacao getOperacao() {
		return operacao;
	}
}
