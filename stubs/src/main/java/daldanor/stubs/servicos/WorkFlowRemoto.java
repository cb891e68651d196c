/*
 * Stands in for a remote workflow server (WorkFlowHttpService: POST {urlBase}/controle, /acao and
 * /evento, token wf-token in Authorization): a customer club run outside the PDV. It watches the
 * payments (cash above the seeded limit is refused), identifies the club customer with the
 * button action "clube.identifica" (asks the CPF, then sets the PDV's customer context) and gives
 * the customer points when the sale is closed.
 */
package daldanor.stubs.servicos;

import static daldanor.stubs.servicos.ServicosExternos.num;
import static daldanor.stubs.servicos.ServicosExternos.obj;
import static daldanor.stubs.servicos.ServicosExternos.str;

import daldanor.stubs.servicos.Dados.Cliente;
import daldanor.stubs.servicos.ServicosExternos.Pedido;
import daldanor.stubs.servicos.ServicosExternos.Resposta;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

final class WorkFlowRemoto implements ServicosExternos.Servico {

	/** Payment method code and the most it takes in one payment. */
	private static final Map<Integer, Double> LIMITES = Map.of(1, 500.0);
	private static final int PEDE_CPF = 1;

	private static JsonObject acao(String tipo, int numAcao, Object dados) {
		return obj("acao", tipo, "numAcao", numAcao, "dados", dados == null || dados instanceof String ? dados : ServicosExternos.GSON.toJson(dados));
	}

	private static Resposta acoes(JsonObject... acoes) {
		JsonArray lista = new JsonArray();
		for (JsonObject a : acoes) {
			lista.add(a);
		}
		return Resposta.json(obj("acoes", lista));
	}

	private static Resposta erro(String erro) {
		return Resposta.json(obj("erro", erro));
	}

	@Override
	public Resposta atende(Pedido p) {
		if (!"wf-token".equals(p.cabecalho("Authorization"))) {
			return Resposta.json(401, obj("erro", "Token inválido"));
		}
		JsonObject r = p.json();
		switch (p.caminho) {
		case "/controle":
			return Resposta.json(obj("eventos", List.of(
					obj("tipoEventoWorkFlow", "REGISTRO_FINALIZADORA_ANTES", "dados", List.of("finalizadora"), "sincrono", true),
					obj("tipoEventoWorkFlow", "ENCERRAMENTO_VENDA_APOS", "dados", List.of("venda_completa"), "sincrono", false))));
		case "/acao":
			if (!"identifica".equals(str(r, "acao"))) {
				return erro("Ação " + str(r, "acao") + " desconhecida");
			}
			return acoes(acao("SOLICITA_DADOS", PEDE_CPF, obj("mensagem", "CPF do cliente do clube", "tipoDado", "CPF", "tempoEspera", 0)));
		case "/evento":
			return evento(str(r, "evento"), r.has("numAcao") ? r.get("numAcao").getAsInt() : 0, r.getAsJsonObject("dados"));
		default:
			return null;
		}
	}

	private Resposta evento(String evento, int numAcao, JsonObject dados) {
		switch (evento) {
		case "ENVIO_DADOS_SOLICITADO": {
			Cliente c = numAcao == PEDE_CPF ? Dados.cliente(str(dados, "valorInformado")) : null;
			if (c == null || c.nome == null) {
				return erro("CPF " + str(dados, "valorInformado") + " não é do clube");
			}
			String[] nasc = c.nascimento.split("-");
			return acoes(acao("DEFINE_CONTEXTO", 0, obj("cpfCnpjCliente", c.cpf, "nomeCliente", c.nome, "dataNascimentoCliente", nasc[2] + "/" + nasc[1] + "/" + nasc[0])),
					acao("EXIBE_MENSAGEM", 0, "Cliente do clube: " + c.nome + " (" + (int) c.pontos + " pontos)"));
		}
		case "CANCELAMENTO_DADOS_SOLICITADO":
			return acoes(acao("LIMPA_CONTEXTO", 0, null));
		case "REGISTRO_FINALIZADORA_ANTES": {
			JsonObject f = dados == null ? null : dados.getAsJsonObject("finalizadora");
			Double limite = f == null ? null : LIMITES.get(f.get("codigo").getAsInt());
			if (limite != null && num(f, "valor") > limite) {
				return erro("Pagamento de R$ " + ServicosExternos.moeda(num(f, "valor")) + " acima do limite de R$ " + ServicosExternos.moeda(limite));
			}
			return acoes();
		}
		case "ENCERRAMENTO_VENDA_APOS": {
			JsonObject venda = dados == null ? null : dados.getAsJsonObject("venda");
			Cliente c = venda == null ? null : Dados.cliente(str(venda, "codigoCliente"));
			if (c == null || c.nome == null) {
				return acoes();
			}
			double total = 0;
			for (JsonElement e : venda.getAsJsonArray("itens")) {
				total += num(e.getAsJsonObject(), "valorTotal");
			}
			String chave = venda.get("codigoLoja") + "|" + venda.get("codigoPdv") + "|" + venda.get("numDoc") + "|" + str(venda, "dataHora");
			Dados.Venda v = Dados.registraVenda("clube", chave, c.cpf, total);
			if (v == null) {
				return acoes();
			}
			return acoes(acao("EXIBE_MENSAGEM", 0, c.primeiroNome() + " ganhou " + (int) v.pontos + " pontos no clube (saldo " + (int) c.pontos + ")"),
					acao("LIMPA_CONTEXTO", 0, null));
		}
		default:
			return acoes();
		}
	}
}
