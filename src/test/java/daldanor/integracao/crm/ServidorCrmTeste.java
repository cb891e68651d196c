/*
 * Stands in for a CRM web server on a free loopback port. Each request is recorded as a Pedido,
 * and the test's function turns it into the response body. Requests are added from the server's
 * handler thread while the test thread reads the list, hence the copy-on-write list. Tests look
 * requests up afterwards with pedido or by their position in pedidos, which follows arrival order.
 */
package daldanor.integracao.crm;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * Servidor HTTP local dos testes de CRM: guarda cada pedido recebido e responde o que a função
 * calcula a partir dele (status 200).
 */
class ServidorCrmTeste implements AutoCloseable {

	/**
	 * One recorded request; autorizacao is null when no Authorization header was sent.
	 */
	static class Pedido {
		String metodo;
		String caminho;
		String corpo;
		String autorizacao;

		/**
		 * Parses the body as a JSON object and throws when it is not one, such as a SOAP envelope.
		 */
		JsonObject json() {
			return JsonParser.parseString(corpo).getAsJsonObject();
		}
	}

	final List<Pedido> pedidos = new CopyOnWriteArrayList<>();
	private final HttpServer servidor;

	ServidorCrmTeste(Function<Pedido, String> resposta) throws IOException {
		// Port 0 lets the system pick a free port, which url() then reports.
		servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		servidor.createContext("/", troca -> {
			Pedido pedido = new Pedido();
			pedido.metodo = troca.getRequestMethod();
			pedido.caminho = troca.getRequestURI().toString();
			pedido.corpo = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			pedido.autorizacao = troca.getRequestHeaders().getFirst("Authorization");
			// Recorded before the function runs, so a request that makes the function throw is
			// still listed.
			pedidos.add(pedido);
			byte[] corpo;
			try {
				corpo = resposta.apply(pedido).getBytes(StandardCharsets.UTF_8);
			} catch (RuntimeException e) {
				// A throwing function yields status 500 with the exception text as the body.
				corpo = ("falha no servidor de teste: " + e).getBytes(StandardCharsets.UTF_8);
				troca.sendResponseHeaders(500, corpo.length);
				troca.getResponseBody().write(corpo);
				troca.close();
				return;
			}
			// Bodies starting with '<' are labelled as XML and all others as JSON, so one server
			// can back both the SOAP and the JSON mocks.
			troca.getResponseHeaders().add("Content-Type", corpo.length > 0 && corpo[0] == '<' ? "text/xml; charset=utf-8" : "application/json");
			troca.sendResponseHeaders(200, corpo.length);
			try (OutputStream os = troca.getResponseBody()) {
				os.write(corpo);
			}
		});
		servidor.start();
	}

	String url() {
		return "http://127.0.0.1:" + servidor.getAddress().getPort();
	}

	/** O único pedido feito ao caminho que começa com o prefixo dado. */
	Pedido pedido(String prefixo) {
		Pedido achado = null;
		for (Pedido p : pedidos) {
			if (p.caminho.startsWith(prefixo)) {
				// A second match fails at once, so the lookup also proves the call was made only
				// once.
				if (achado != null) {
					throw new AssertionError("mais de um pedido a " + prefixo);
				}
				achado = p;
			}
		}
		if (achado == null) {
			throw new AssertionError("nenhum pedido a " + prefixo + " em " + pedidos.size() + " pedidos");
		}
		return achado;
	}

	@Override
	public void close() {
		// Stops without waiting for open exchanges.
		servidor.stop(0);
	}
}
