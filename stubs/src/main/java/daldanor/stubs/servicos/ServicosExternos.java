/*
 * Stands in for the outside services the PDV calls, none of which exists on this machine. One HTTP
 * server answers them all, one path prefix per service (the addresses in the seeded configservico
 * rows, stubs/src/main/resources/servidor/seed/servicos.sql, point at these prefixes):
 *   /aberto /cresce /mercafacil /propz /vortice   CRMs over JSON (CrmJson)
 *   /bnex /intellisys                            CRMs over SOAP (CrmSoap)
 *   /voltesempre /cupomverde /superc /bluesoft   other integrations (Integracoes)
 *   /workflow                                    the remote workflow server (WorkFlowRemoto)
 * Beside it: the SMTP server that takes the receipts sent by e-mail (SmtpSink), the RETAG over its
 * socket and its exchange folders (Retag) and the PetCamp CRM database, reached by JDBC (PetCamp).
 * Every answer is computed from the request and the seed of Dados; the state lives in memory and is
 * lost at the end.
 *
 * Settings (system properties): servicos.porta (HTTP, 10120), servicos.portaSmtp (10125),
 * servicos.portaRetag (10126), servicos.endereco (address to listen on, localhost) and
 * servicos.dados (data folder: e-mails received, RETAG folders, PetCamp database; servicos-dados).
 */
package daldanor.stubs.servicos;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class ServicosExternos {

	static final Gson GSON = new Gson();
	static final File DADOS = new File(System.getProperty("servicos.dados", "servicos-dados"));

	/** A request as the services see it: the path after the service's prefix, the query and the body. */
	static class Pedido {
		final String metodo;
		final String caminho;
		final Map<String, String> query = new LinkedHashMap<>();
		final String corpo;
		private final HttpExchange troca;

		Pedido(HttpExchange troca, String prefixo) throws IOException {
			this.troca = troca;
			metodo = troca.getRequestMethod();
			caminho = troca.getRequestURI().getRawPath().substring(prefixo.length()).replaceAll("/+", "/");
			String q = troca.getRequestURI().getRawQuery();
			if (q != null) {
				for (String par : q.split("&")) {
					String[] kv = par.split("=", 2);
					query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
				}
			}
			corpo = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		}

		String cabecalho(String nome) {
			return troca.getRequestHeaders().getFirst(nome);
		}

		JsonObject json() {
			JsonElement e = JsonParser.parseString(corpo.isEmpty() ? "{}" : corpo);
			return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
		}

		/** Basic authentication with the user and password given. */
		boolean basic(String usuario, String senha) {
			String esperado = "Basic " + Base64.getEncoder().encodeToString((usuario + ":" + senha).getBytes(StandardCharsets.UTF_8));
			return esperado.equals(cabecalho("Authorization"));
		}
	}

	static class Resposta {
		final int codigo;
		final String tipo;
		final String corpo;

		Resposta(int codigo, String tipo, String corpo) {
			this.codigo = codigo;
			this.tipo = tipo;
			this.corpo = corpo;
		}

		static Resposta json(Object corpo) {
			return json(200, corpo);
		}

		static Resposta json(int codigo, Object corpo) {
			return new Resposta(codigo, "application/json; charset=utf-8", corpo instanceof String ? (String) corpo : GSON.toJson(corpo));
		}

		static Resposta texto(int codigo, String corpo) {
			return new Resposta(codigo, "text/plain; charset=utf-8", corpo);
		}
	}

	interface Servico {
		Resposta atende(Pedido p) throws Exception;
	}

	/** A JSON object from name/value pairs. */
	static JsonObject obj(Object... nomesValores) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < nomesValores.length; i += 2) {
			o.add((String) nomesValores[i], GSON.toJsonTree(nomesValores[i + 1]));
		}
		return o;
	}

	static String str(JsonObject o, String nome) {
		JsonElement e = o == null ? null : o.get(nome);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	static double num(JsonObject o, String nome) {
		JsonElement e = o == null ? null : o.get(nome);
		return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
	}

	/** Money as the PDV shows it: 1234,50. */
	static String moeda(double valor) {
		return String.format(Locale.forLanguageTag("pt-BR"), "%.2f", valor);
	}

	public static void main(String[] args) throws Exception {
		String endereco = System.getProperty("servicos.endereco", "localhost");
		DADOS.mkdirs();
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(endereco), Integer.getInteger("servicos.porta", 10120)), 50);
		CrmJson.registra(http);
		CrmSoap.registra(http);
		Integracoes.registra(http);
		registra(http, "/workflow", new WorkFlowRemoto());
		http.start();
		System.out.println("Serviços HTTP em " + http.getAddress());
		SmtpSink.inicia(endereco, Integer.getInteger("servicos.portaSmtp", 10125), new File(DADOS, "emails"));
		Retag.inicia(endereco, Integer.getInteger("servicos.portaRetag", 10126), new File(DADOS, "retag"));
		PetCamp.criaBanco(new File(DADOS, "petcamp.db"));
	}

	static void registra(HttpServer http, String prefixo, Servico servico) {
		http.createContext(prefixo, troca -> {
			Resposta r;
			try {
				Pedido p = new Pedido(troca, prefixo);
				// one request at a time: the services share the customers and balances of Dados
				synchronized (Dados.class) {
					r = servico.atende(p);
				}
				if (r == null) {
					r = Resposta.texto(404, "Caminho desconhecido: " + p.metodo + " " + prefixo + p.caminho);
				}
				System.out.println(p.metodo + " " + troca.getRequestURI() + " " + p.corpo.replaceAll("\\s+", " ") + " -> " + r.codigo + " " + r.corpo);
			} catch (Exception e) {
				e.printStackTrace();
				r = Resposta.texto(500, String.valueOf(e));
			}
			byte[] bytes = r.corpo.getBytes(StandardCharsets.UTF_8);
			troca.getResponseHeaders().set("Content-Type", r.tipo);
			troca.sendResponseHeaders(r.codigo, bytes.length == 0 ? -1 : bytes.length);
			try (OutputStream os = troca.getResponseBody()) {
				os.write(bytes);
			}
		});
	}
}
