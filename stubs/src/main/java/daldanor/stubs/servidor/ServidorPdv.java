/*
 * Stands in for the "Daldanor Pdv Server", the back-office program the PDV loads its catalogue
 * from and sends its sales to, speaking HTTP the way DaldanorConexaoPdvServer and
 * PdvDesktop.atualizaPdv do:
 * - POST /DaldanorPdvServer/action/{service}/{method}: multipart parts named after the parameters,
 *   each a Java-serialized value (Utils.serialize); the answer is a Java-serialized ResponseResult.
 *   With a file (upload), one part "methodParams" holds the values as a JSON array, the other the
 *   file; the answer is a ResponseJsonResult as JSON.
 * - POST /DaldanorPdvServer/file: download of a file of the data folder named by the request
 *   headers path (relative) or fullPath (absolute) and file.
 * - GET /DaldanorPdvServer/atualiza/timestamp-desk and baixa-pdv-desk: the PDV build on offer, the
 *   file atualiza/DaldanorPdv.jar of the data folder (none: timestamp 0).
 *
 * Start: main [port]; settings (system properties) servidor.porta (8090), servidor.endereco
 * (address to listen on, localhost), servidor.dados (data folder, servidor-dados) and servidor.seed
 * (seed folder, stubs/src/main/resources/servidor/seed).
 */
package daldanor.stubs.servidor;

import daldanor.common.exceptions.ExceptionHandler;
import daldanor.common.exceptions.UserException;
import daldanor.common.process.ResponseJsonResult;
import daldanor.common.process.ResponseObjectResult;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.Utils;
import daldanor.service.PdvValidacao;
import daldanor.stubs.servidor.DadosServidor.PdvServidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ServidorPdv {

	@FunctionalInterface
	public interface Metodo {
		Object atende(Requisicao requisicao) throws Exception;
	}

	/** The parameters of a call, and the PDV that makes it. */
	public class Requisicao {
		public final String token;
		public final Map<String, Object> parametros = new HashMap<>();
		/** Upload only: the values in order, and the file. */
		public JsonArray valores;
		public String nomeArquivo;
		public byte[] arquivo;

		Requisicao(String token) {
			this.token = token;
		}

		@SuppressWarnings("unchecked")
		public <T> T get(String nome) {
			return (T) parametros.get(nome);
		}

		public PdvServidor pdv() {
			PdvValidacao validacao = valores != null ? DaldanorGson.getGson().fromJson(valores.get(0), PdvValidacao.class) : get("pdvValidacao");
			return dados.identifica(validacao, token);
		}
	}

	private final DadosServidor dados;
	private final Map<String, Metodo> metodos = new HashMap<>();
	private HttpServer http;
	private final ExecutorService executor = Executors.newCachedThreadPool();

	public static void main(String[] args) throws Exception {
		int porta = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("servidor.porta", 8090);
		ServidorPdv servidor = inicia(porta, new File(System.getProperty("servidor.dados", "servidor-dados")),
				new File(System.getProperty("servidor.seed", "stubs/src/main/resources/servidor/seed")));
		servidor.dados.registraContextoDao();
	}

	public static ServidorPdv inicia(int porta, File dados, File seed) throws Exception {
		ServidorPdv servidor = new ServidorPdv(new DadosServidor(dados, seed));
		new SincronizacaoServico(servidor.dados).registra(servidor);
		new CrmServico(servidor.dados).registra(servidor);
		new ContraValeServico(servidor.dados).registra(servidor);
		new EstacionamentoServico(servidor.dados).registra(servidor);
		new RetagServico(servidor.dados).registra(servidor);
		servidor.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(System.getProperty("servidor.endereco", "localhost")), porta), 50);
		servidor.http.createContext("/DaldanorPdvServer/", servidor::atende);
		servidor.http.setExecutor(servidor.executor);
		servidor.http.start();
		System.out.println("Daldanor Pdv Server em http://" + servidor.http.getAddress().getHostString() + ":" + servidor.getPorta() + " (dados em " + dados.getAbsolutePath() + ")");
		return servidor;
	}

	private ServidorPdv(DadosServidor dados) {
		this.dados = dados;
	}

	public void registra(String servico, String metodo, Metodo m) {
		metodos.put(servico + "/" + metodo, m);
	}

	public void para() {
		http.stop(0);
		executor.shutdown();
	}

	public int getPorta() {
		return http.getAddress().getPort();
	}

	private void atende(HttpExchange troca) throws IOException {
		try (troca) {
			String[] caminho = troca.getRequestURI().getPath().substring("/DaldanorPdvServer/".length()).split("/");
			if (caminho[0].equals("atualiza")) {
				atualiza(troca, caminho[caminho.length - 1]);
			} else if (caminho[0].equals("file")) {
				baixa(troca);
			} else if (caminho[0].equals("action") && caminho.length == 3) {
				executa(troca, caminho[1] + "/" + caminho[2]);
			} else {
				responde(troca, 404, "Caminho desconhecido".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void executa(HttpExchange troca, String nome) throws IOException {
		Requisicao req = new Requisicao(troca.getRequestHeaders().getFirst("authorization"));
		Object resultado;
		boolean ok;
		try {
			leMultipart(troca, req);
			Metodo metodo = metodos.get(nome);
			if (metodo == null) {
				throw new UserException("Método não atendido pelo servidor: " + nome);
			}
			resultado = metodo.atende(req);
			ok = true;
		} catch (Exception e) {
			resultado = e;
			ok = false;
		}
		System.out.println(nome + " (" + req.token + "): " + (ok ? "ok" : "erro " + resultado));
		if (req.valores != null) {
			ResponseJsonResult r = new ResponseJsonResult();
			r.setProcessOk(ok);
			if (ok) {
				r.setMethodResult(DaldanorGson.getGson().toJsonTree(resultado));
			} else {
				r.setProcessedException(new ExceptionHandler().processException((Exception) resultado));
			}
			responde(troca, 200, r.process().toString().getBytes(StandardCharsets.UTF_8));
			return;
		}
		ResponseObjectResult r = new ResponseObjectResult();
		r.setProcessOk(ok);
		if (ok) {
			r.setResult(resultado);
		} else {
			r.setProcessedException(new ExceptionHandler().processException((Exception) resultado));
		}
		responde(troca, 200, Utils.serialize(r));
	}

	/** Parts as DaldanorConexaoPdvServer writes them: "--boundary", headers, blank line, value, CRLF. */
	private static void leMultipart(HttpExchange troca, Requisicao req) throws IOException, ClassNotFoundException {
		String tipo = troca.getRequestHeaders().getFirst("Content-Type");
		byte[] corpo = troca.getRequestBody().readAllBytes();
		if (tipo == null || !tipo.contains("boundary=")) {
			return;
		}
		byte[] limite = ("--" + tipo.substring(tipo.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indice(corpo, limite, 0);
		while (pos >= 0) {
			int inicio = pos + limite.length;
			int proximo = indice(corpo, limite, inicio);
			if (proximo < 0 || corpo[inicio] == '-') {
				break;
			}
			int fimCabecalho = indice(corpo, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), inicio);
			String cabecalho = new String(corpo, inicio, fimCabecalho - inicio, StandardCharsets.UTF_8);
			// o valor termina em CRLF; o arquivo leva outro
			int fim = proximo - 2;
			boolean ehArquivo = atributo(cabecalho, "filename") != null;
			if (ehArquivo && fim - 2 >= fimCabecalho + 4 && corpo[fim - 2] == '\r' && corpo[fim - 1] == '\n') {
				fim -= 2;
			}
			byte[] valor = Arrays.copyOfRange(corpo, fimCabecalho + 4, fim);
			String nome = atributo(cabecalho, "name");
			if (ehArquivo) {
				req.nomeArquivo = atributo(cabecalho, "filename");
				req.arquivo = valor;
			} else if (nome.equals("methodParams")) {
				req.valores = JsonParser.parseString(new String(valor, StandardCharsets.UTF_8)).getAsJsonArray();
			} else {
				try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(valor))) {
					req.parametros.put(nome, in.readObject());
				}
			}
			pos = proximo;
		}
	}

	private static String atributo(String cabecalho, String nome) {
		String chave = " " + nome + "=\"";
		int i = cabecalho.indexOf(chave);
		return i < 0 ? null : cabecalho.substring(i + chave.length(), cabecalho.indexOf('"', i + chave.length()));
	}

	private static int indice(byte[] dados, byte[] busca, int de) {
		for (int i = de; i <= dados.length - busca.length; i++) {
			int j = 0;
			while (j < busca.length && dados[i + j] == busca[j]) {
				j++;
			}
			if (j == busca.length) {
				return i;
			}
		}
		return -1;
	}

	/** A file of the data folder, named by the request headers; the error goes back as a serialized String. */
	private void baixa(HttpExchange troca) throws IOException {
		troca.getRequestBody().readAllBytes();
		String pasta = troca.getRequestHeaders().getFirst("fullPath");
		File base = pasta != null ? new File(pasta) : new File(dados.getDados(), String.valueOf(troca.getRequestHeaders().getFirst("path")));
		File arquivo = new File(base, String.valueOf(troca.getRequestHeaders().getFirst("file"))).getCanonicalFile();
		if (!arquivo.getPath().startsWith(dados.getDados().getCanonicalPath() + File.separator) || !arquivo.isFile()) {
			System.out.println("file: não encontrado " + arquivo);
			responde(troca, 404, Utils.serialize("Arquivo não encontrado no servidor: " + arquivo.getName()));
			return;
		}
		System.out.println("file: " + arquivo);
		responde(troca, 200, Files.readAllBytes(arquivo.toPath()));
	}

	private void atualiza(HttpExchange troca, String pedido) throws IOException {
		File pdv = new File(dados.getDados(), "atualiza/DaldanorPdv.jar");
		if (pedido.equals("timestamp-desk")) {
			responde(troca, 200, String.valueOf(pdv.isFile() ? pdv.lastModified() : 0).getBytes(StandardCharsets.UTF_8));
		} else if (pedido.equals("baixa-pdv-desk") && pdv.isFile()) {
			responde(troca, 200, Files.readAllBytes(pdv.toPath()));
		} else {
			responde(troca, 404, new byte[0]);
		}
	}

	private static void responde(HttpExchange troca, int status, byte[] corpo) throws IOException {
		troca.sendResponseHeaders(status, corpo.length == 0 ? -1 : corpo.length);
		try (OutputStream out = troca.getResponseBody()) {
			out.write(corpo);
		}
	}
}
