package daldanor.pdv.workflow;

import daldanor.common.serializer.DaldanorGson;
import daldanor.entidades.Pdv;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.workflow.vos.PacoteAcao;
import daldanor.pdv.workflow.vos.PacoteContexto;
import daldanor.pdv.workflow.vos.PacoteDados;
import daldanor.pdv.workflow.vos.PacoteNotificacao;
import daldanor.pdv.workflow.vos.PacoteReposta;

import java.util.ArrayList;
import java.util.List;

/**
 * Example remote service. Only the PDV with code 2 subscribes to sale events; every other PDV
 * receives only the two data events added by getEventosRegistrados.
 */
public class WorkFlowServiceTeste extends WorkFlowServiceRemoto {

	public WorkFlowServiceTeste(ConfigServico configServico) {
	}

    /**
	 *  Indica os eventos que estamos interessados em receber 
	 *  um ENVIO_DADOS_SOLICITADO ou CANCELAMENTO_DADOS_SOLICITADO
	 *  sempre deve ser ativado
	 */
	@Override
	public List<WorkFlowEvento> controle() {
		
		// Pegando os eventos pelo código do pdv, para os host 2
		List<WorkFlowEvento> ret = new ArrayList<>();
		Pdv pdv = PdvDaldanor.get().getPdv();
		
		// Assumes PdvDaldanor already has a Pdv loaded.
		if (pdv.getCodigo() == 2) {
			// Quando a aplicação for iniciada
			WorkFlowEvento ev = new WorkFlowEvento(TipoEventoWorkFlow.INICIO_APLICACAO, null, true);
			ret.add(ev);

			// Apos abertura de uma venda.
			ev = new WorkFlowEvento(TipoEventoWorkFlow.ABERTURA_VENDA_APOS, null, true);
			ret.add(ev);

			// Após o encerramento de uma venda
			ev = new WorkFlowEvento(TipoEventoWorkFlow.ENCERRAMENTO_VENDA_APOS, null, true);
			ret.add(ev);

			// Após o cancelamento de uma venda
			ev = new WorkFlowEvento(TipoEventoWorkFlow.CANCELAMENTO_VENDA_APOS, null, true);
			ret.add(ev);
		}
		
		return ret;
	}
	/**
	 * Mensagem recebida
	 * @param json
	 */
	@Override
	protected PacoteReposta doAcaoRemota(String json) {
		
		// Eventos enviados pelo servidor
		PacoteAcao pct = WorkFlowGson.getGson().fromJson(json, PacoteAcao.class);

		PacoteReposta resp = new PacoteReposta();
		// The list must exist before adicionaAcao adds to it.
		resp.setAcoes(new ArrayList<>());

		
		// getAcao() must not be null. An unknown action gets an empty list of actions.
		if (pct.getAcao().equals("ir_tela_qrcode")) {
			// ir para uma outra página
			adicionaAcao(resp, TipoAcaoWork.DEFINE_STATUS, 0, "#tela_qrcode");
			// Ligando o leitor
			adicionaAcao(resp, TipoAcaoWork.LIGA_LEITOR);
			// Pedindo para ler o cpf por X segundos ou 60 segundos
			adicionaAcao(resp, TipoAcaoWork.LE_DADOS, 1, "60");
		} 
		
		return resp;
	}

	/**
	 * Evento recebido
	 * @param json
	 */
	@Override
	protected PacoteReposta doNotificaEventoRemoto(String json) {
		
		// Eventos enviados pelo servidor
		PacoteNotificacao pct = WorkFlowGson.getGson().fromJson(json, PacoteNotificacao.class);

		PacoteReposta resp = new PacoteReposta();
		resp.setAcoes(new ArrayList<>());

		switch (pct.getEvento()) {

			case ENVIO_DADOS_SOLICITADO :
				// Recebendo o CPF para processamento
				PacoteDados dados = pct.getDados();
				if (dados != null) {
					// Se o cliente estiver cadastrado, vamos para algum tela e abrir venda.
					if ("12345678909".equals(dados.getValorInformado())) {
						// ir para uma outra página e aguardar por 60 segundos
						adicionaAcao(resp, TipoAcaoWork.DEFINE_STATUS, 0, "#tela_primeiro_produto,60,#tela_inicio");
						// definindo um cookie para referencia futura
						adicionaAcao(resp, TipoAcaoWork.DEFINE_COOKIE, 0, "cpf:12345678909");
						// Definindo um contexto de trabalho do pdv
						PacoteContexto ctx = new PacoteContexto();
						ctx.setCpfCnpjCliente(dados.getValorInformado());
						ctx.setRgCliente("123456789");
						ctx.setNomeCliente("Fulano Exemplo");
						ctx.setDataNascimentoCliente("01/01/1970");
						ctx.setImprimeCupom(false);
						// Qual cpf/cnpj deve ser colocado na nota fiscal
						// 0 = Cpf/Cnpj digitado (default)
						// 1 = CPF fixo, null ou zeros
						// 2 = CNPJ fixo, null ou zeros
						ctx.setUtilizaCpfCnpjNota(1);
						// Transformando em json
						String js = DaldanorGson.getGson().toJson(ctx);
						// Enviando o JSON do contexto para o PDV
						adicionaAcao(resp, TipoAcaoWork.DEFINE_CONTEXTO, 0, js);
					} else {
						// Mostrando uma tela de msg
						adicionaAcao(resp, TipoAcaoWork.EXIBE_MENSAGEM, 0, "Cliente não cadastrado");
						// Pedindo para ler o cpf por X segundos ou 60 segundos
						adicionaAcao(resp, TipoAcaoWork.LE_DADOS, 1, "60");
					}
				} else {
					// Poderia mostrar uma mensagem para o usuario
					resp.setErro("Obrigado informa o CPF do cliente");
				}
				break;
			case CANCELAMENTO_DADOS_SOLICITADO :
			case INICIO_APLICACAO :
			case ENCERRAMENTO_VENDA_APOS :
			case CANCELAMENTO_VENDA_APOS :
			// These events share one reset: clear the cookie and return to the start page.
			case CANCELAMENTO_VENDA_ANTES : 
				// Limpa o cookie no servidor
				adicionaAcao(resp, TipoAcaoWork.LIMPA_COOKIE);
				// Define o status no pdv para visualização do html
				adicionaAcao(resp, TipoAcaoWork.DEFINE_STATUS, 0, "#tela_inicio");
				break;
			case ABERTURA_VENDA_APOS :
				// Retira o status definido anteriormente para liberar o html padrão
				adicionaAcao(resp, TipoAcaoWork.LIMPA_STATUS);
                break;
			
			default:
				// Any other event is only printed and gets an empty list of actions.
				System.out.println("Evento não definido: " + pct.getEvento());
				break;
			
		}
		return resp;
	}

	@Override
	public String getAlias() {
		return "svc_teste";
	}



}
