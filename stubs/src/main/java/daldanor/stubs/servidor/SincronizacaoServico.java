/*
 * Stands in for the DaldanorSincronizacaoService of the "Daldanor Pdv Server", the methods that
 * DaldanorSincronizacao calls: PDV identification and compatibility, the carga and the movement
 * template, the licence (always refused: this server holds no licences), the queue of sales and
 * other records (kept as files under fila/ of the data folder), uploads (under uploads/), the
 * operators in use, orders, container vouchers and sales of other PDVs.
 */
package daldanor.stubs.servidor;

import daldanor.common.exceptions.UserException;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.tuples.Tuple2;
import daldanor.common.tuples.Tuple4;
import daldanor.common.utils.DateUtils;
import daldanor.daos.PedidoDao;
import daldanor.daos.PedidoItemDao;
import daldanor.daos.PedidoLojaDao;
import daldanor.daos.VasilhameDao;
import daldanor.daos.VasilhameItemDao;
import daldanor.entidades.InventarioItem;
import daldanor.entidades.LogSincronizacao;
import daldanor.entidades.LogSincronizacaoTipo;
import daldanor.entidades.Pedido;
import daldanor.entidades.PedidoSituacao;
import daldanor.entidades.PdvValor;
import daldanor.entidades.Titulo;
import daldanor.entidades.Vasilhame;
import daldanor.entidades.VasilhameItem;
import daldanor.entidades.Venda;
import daldanor.service.ErroCompatibilidade;
import daldanor.stubs.servidor.DadosServidor.PdvServidor;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

public class SincronizacaoServico {

	private static final String SERVICO = "DaldanorSincronizacaoService";

	private final DadosServidor dados;
	/** Operator code -> id of the PDV where that operator has the register open. */
	private final Map<Integer, Integer> operadores = new HashMap<>();
	private final AtomicLong proximoIdFila = new AtomicLong(System.currentTimeMillis());

	public SincronizacaoServico(DadosServidor dados) {
		this.dados = dados;
	}

	public void registra(ServidorPdv s) {
		s.registra(SERVICO, "validaConexaoServidor", r -> r.pdv() != null);
		s.registra(SERVICO, "checaCompatibilidadePdvServer", this::checaCompatibilidade);
		s.registra(SERVICO, "verificaCarga", this::verificaCarga);
		s.registra(SERVICO, "registraLicenca", r -> {
			PdvServidor pdv = r.pdv();
			return "não registrada para o pdv " + pdv.codigo() + " da loja " + pdv.lojaCodigo() + " (dispositivo " + pdv.guid() + ")";
		});
		s.registra(SERVICO, "desRegistraLicenca", r -> r.pdv() != null);
		s.registra(SERVICO, "downloadTemplateDir", r -> r.pdv() == null ? null : dados.pastaTemplate().getAbsolutePath());
		s.registra(SERVICO, "ultimasInfoPdv", this::ultimasInfoPdv);
		s.registra(SERVICO, "incluirFilaServidor", this::incluirFilaServidor);
		s.registra(SERVICO, "validaEguardaOperadorLogado", this::validaEguardaOperadorLogado);
		s.registra(SERVICO, "removeOperadorDoPdv", r -> {
			PdvServidor pdv = r.pdv();
			synchronized (operadores) {
				return operadores.remove(r.get("operadorCodigo"), pdv.id());
			}
		});
		s.registra(SERVICO, "pesquisaPedidoComanda", this::pesquisaPedidoComanda);
		s.registra(SERVICO, "pesquisaRecebimentoTitulo", this::pesquisaRecebimentoTitulo);
		s.registra(SERVICO, "buscaVasilhame", r -> buscaVasilhame(r.pdv(), r.get("codigoCupom")));
		s.registra(SERVICO, "cadastraVasilhame", this::cadastraVasilhame);
		s.registra(SERVICO, "buscaPorCooPdvData", this::buscaPorCooPdvData);
		s.registra(SERVICO, "listaArqDbMov", r -> grava(r.pdv(), "uploads", "arquivosMov.txt", String.join("\n", r.<List<String>>get("arquivos")).getBytes(StandardCharsets.UTF_8)));
		s.registra(SERVICO, "geraArquivoIventario", this::geraArquivoInventario);
		s.registra(SERVICO, "uploadDBMov", r -> grava(r.pdv(), "uploads", r.nomeArquivo, r.arquivo));
		s.registra(SERVICO, "uploadDmp", r -> grava(r.pdv(), "uploads", r.nomeArquivo, r.arquivo));
		s.registra(SERVICO, "uploadLogs", r -> grava(r.pdv(), "uploads/logs", r.nomeArquivo, r.arquivo));
	}

	/** The GUID must be the PDV's, and the PDV's version must match the movement template handed out. */
	private ErroCompatibilidade checaCompatibilidade(ServidorPdv.Requisicao r) throws Exception {
		try {
			r.pdv();
		} catch (UserException e) {
			return ErroCompatibilidade.ERROGUID;
		}
		String[] versao = String.valueOf(r.<String>get("versaoPdv")).split("\\.");
		String numero = versao.length < 3 ? "" : versao[0] + versao[1] + versao[2];
		return numero.equals(String.valueOf(dados.versaoTemplateMov())) ? ErroCompatibilidade.NENHUM : ErroCompatibilidade.ERROPDV;
	}

	/** Records what the PDV reports (pdvs/{store}-{pdv}.properties) and gives the store's latest carga. */
	private Object verificaCarga(ServidorPdv.Requisicao r) throws IOException {
		PdvServidor pdv = r.pdv();
		Properties estado = new Properties();
		estado.setProperty("momento", DateUtils.dateTimeCompleteToStr(new Date()));
		for (String nome : new String[] { "hostAddress", "versao", "status", "ultimaCarga" }) {
			Object valor = r.get(nome);
			estado.setProperty(nome, valor instanceof Date ? DateUtils.dateTimeCompleteToStr((Date) valor) : String.valueOf(valor));
		}
		File arquivo = new File(dados.getDados(), "pdvs/" + pdv.lojaCodigo() + "-" + pdv.codigo() + ".properties");
		arquivo.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(arquivo)) {
			estado.store(out, "Ultimo verificaCarga do pdv");
		}
		return dados.cargaAtual(pdv);
	}

	private File pastaFila(PdvServidor pdv) {
		return new File(dados.getDados(), "fila/" + pdv.lojaCodigo() + "-" + pdv.codigo());
	}

	/** The record's content goes to fila/{store}-{pdv}/{type}/{reference}.json; the answer carries an id and no error text. */
	private LogSincronizacao incluirFilaServidor(ServidorPdv.Requisicao r) throws IOException {
		PdvServidor pdv = r.pdv();
		LogSincronizacao log = r.get("log");
		File arquivo = new File(pastaFila(pdv), log.getTipo().name() + "/" + log.getIdReferencia() + ".json");
		arquivo.getParentFile().mkdirs();
		Files.write(arquivo.toPath(), log.getConteudoDescompactaZip());
		log.setId(proximoIdFila.incrementAndGet());
		log.setLogTexto(null);
		log.setConteudo(null);
		return log;
	}

	private List<JsonObject> vendasRecebidas(PdvServidor pdv) throws IOException {
		List<JsonObject> ret = new ArrayList<>();
		File[] arquivos = new File(pastaFila(pdv), LogSincronizacaoTipo.SINC_VENDA_SERVIDOR.name()).listFiles();
		if (arquivos != null) {
			for (File f : arquivos) {
				ret.add(JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject());
			}
		}
		return ret;
	}

	private static int inteiro(JsonObject json, String nome) {
		JsonElement e = json.get(nome);
		return e == null || e.isJsonNull() ? 0 : e.getAsInt();
	}

	/** Last COO and last NF number among the sales this PDV has sent. */
	private Tuple4<Integer, Integer, PdvValor, PdvValor> ultimasInfoPdv(ServidorPdv.Requisicao r) throws IOException {
		int coo = 0;
		int nf = 0;
		for (JsonObject venda : vendasRecebidas(r.pdv())) {
			coo = Math.max(coo, Math.max(inteiro(venda, "coo"), inteiro(venda, "cooCancelado")));
			if (venda.has("satNFCe") && venda.get("satNFCe").isJsonArray()) {
				for (JsonElement doc : venda.getAsJsonArray("satNFCe")) {
					nf = Math.max(nf, inteiro(doc.getAsJsonObject(), "nNf"));
				}
			}
		}
		return new Tuple4<>(coo, nf, null, null);
	}

	/** A sale another PDV of the store sent, by its COO, PDV code and day. */
	private Object buscaPorCooPdvData(ServidorPdv.Requisicao r) throws IOException {
		PdvServidor origem = r.pdv();
		if (r.parametros.containsKey("guidDispositivo")) {
			// outras operações não vêm para a fila do servidor: não há o que achar
			return null;
		}
		PdvServidor pdv = dados.buscaPdv("p.codigo = ? and p.lojaId = ?", r.<Integer>get("pdv"), origem.lojaId());
		if (pdv == null) {
			return null;
		}
		for (JsonObject json : vendasRecebidas(pdv)) {
			Venda venda = DaldanorGson.getGson().fromJson(json, Venda.class);
			if (venda.getCoo() == r.<Integer>get("coo") && DateUtils.sameDateIgnoreTime(venda.getDataHora(), r.get("data"))) {
				return venda;
			}
		}
		return null;
	}

	/** False when the operator has the register open on another PDV; otherwise the operator is now this PDV's. */
	private Boolean validaEguardaOperadorLogado(ServidorPdv.Requisicao r) {
		PdvServidor pdv = r.pdv();
		Integer codigo = r.get("operadorCodigo");
		synchronized (operadores) {
			Integer outro = codigo == null ? null : operadores.get(codigo);
			if (outro != null && outro != pdv.id()) {
				return false;
			}
			operadores.values().remove(pdv.id());
			if (codigo != null && codigo > 0) {
				operadores.put(codigo, pdv.id());
			}
			return true;
		}
	}

	/** Open orders with the code typed, of the PDV's store or of no store. */
	private List<Pedido> pesquisaPedidoComanda(ServidorPdv.Requisicao r) throws Exception {
		PdvServidor pdv = r.pdv();
		String codigo = String.valueOf(r.<String>get("pedidoComanda")).trim();
		List<Pedido> ret = new ArrayList<>();
		if (!codigo.matches("\\d{1,18}")) {
			return ret;
		}
		String sql = "select id from pedido p where p.situacao = ? and p.codigoAuxiliar = ? and (exists (select 0 from pedidoloja l where l.pedidoId = p.id and l.lojaId = ?)"
				+ " or not exists (select 0 from pedidoloja l where l.pedidoId = p.id))";
		try (PreparedStatement ps = dados.conexao().prepareStatement(sql)) {
			ps.setInt(1, PedidoSituacao.ABERTO.getCodigo());
			ps.setLong(2, Long.parseLong(codigo));
			ps.setInt(3, pdv.lojaId());
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					Pedido pedido = dados.daos().getDao(PedidoDao.class).find(rs.getLong(1));
					pedido.setItens(dados.daos().getDao(PedidoItemDao.class).list("pedidoId = " + pedido.getId()));
					pedido.setLojas(dados.daos().getDao(PedidoLojaDao.class).list("pedidoId = " + pedido.getId()));
					ret.add(pedido);
				}
			}
		}
		return ret;
	}

	/** The customer's name and the titles (tituloaberto) still open for the CPF/CNPJ or customer code given. */
	private Tuple2<String, List<Titulo>> pesquisaRecebimentoTitulo(ServidorPdv.Requisicao r) throws Exception {
		r.pdv();
		String cliente = String.valueOf(r.<String>get("cliente")).trim().replaceAll("[.\\-/]", "");
		Tuple2<String, List<Titulo>> ret = new Tuple2<>(null, new ArrayList<>());
		String sql = "select * from tituloaberto where (cpfCnpj = ? or codigoCliente = ?) and valorRecebido < valor order by dataVencimento";
		try (PreparedStatement ps = dados.conexao().prepareStatement(sql)) {
			ps.setString(1, cliente);
			ps.setString(2, cliente);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					ret.a = rs.getString("nomeCliente");
					Titulo titulo = new Titulo();
					titulo.setId(rs.getInt("id"));
					titulo.setNumeroDocumento(rs.getString("numeroDocumento"));
					titulo.setDataEmissao(new java.util.Date(rs.getLong("dataEmissao")));
					titulo.setDataVencimento(new java.util.Date(rs.getLong("dataVencimento")));
					titulo.setValor(rs.getDouble("valor"));
					titulo.setJuro(rs.getDouble("juro"));
					titulo.setValorRecebido(rs.getDouble("valorRecebido"));
					ret.b.add(titulo);
				}
			}
		}
		return ret.a == null ? null : ret;
	}

	private Vasilhame buscaVasilhame(PdvServidor pdv, String codigoCupom) {
		if (codigoCupom == null || !codigoCupom.trim().matches("\\d{1,9}")) {
			return null;
		}
		Vasilhame vale = dados.daos().getDao(VasilhameDao.class).find(Integer.parseInt(codigoCupom.trim()));
		if (vale != null) {
			for (VasilhameItem item : dados.daos().getDao(VasilhameItemDao.class).list("vasilhameId = " + vale.getId() + " order by id")) {
				vale.addItem(item);
			}
		}
		return vale;
	}

	/** The voucher with the balance left: stored under its id (replacing one with the same id), with new item ids. */
	private synchronized Vasilhame cadastraVasilhame(ServidorPdv.Requisicao r) throws Exception {
		PdvServidor pdv = r.pdv();
		Vasilhame vale = r.get("vasilhame");
		VasilhameDao valeDao = dados.daos().getDao(VasilhameDao.class);
		VasilhameItemDao itemDao = dados.daos().getDao(VasilhameItemDao.class);
		if (vale.getId() == null) {
			vale.setId(proximoId("vasilhame"));
		}
		itemDao.deleteByFilter("vasilhameId = " + vale.getId());
		if (valeDao.find(vale.getId()) != null) {
			valeDao.delete(vale);
		}
		valeDao.insert(vale);
		for (VasilhameItem item : vale.getItens()) {
			item.setId(proximoId("vasilhameitem"));
			item.setVasilhameId(vale.getId());
			itemDao.insert(item);
		}
		System.out.println("Vale vasilhame " + vale.getId() + " registrado pelo pdv " + pdv.codigo());
		return vale;
	}

	private int proximoId(String tabela) throws Exception {
		try (ResultSet rs = dados.conexao().createStatement().executeQuery("select coalesce(max(id), 0) + 1 from " + tabela)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	/** The counted quantities, one "plu;quantity" line each, under uploads/. */
	private Boolean geraArquivoInventario(ServidorPdv.Requisicao r) throws IOException {
		StringBuilder texto = new StringBuilder();
		for (InventarioItem item : r.<List<InventarioItem>>get("itens")) {
			texto.append(item.getPlu()).append(';').append(item.getQuantidade()).append('\n');
		}
		return grava(r.pdv(), "uploads", "inventario_" + DateUtils.dateToStr(new Date(), DateUtils.FormatsDate.DATE_TIME_ENGLISH_NO_MASK) + ".txt",
				texto.toString().getBytes(StandardCharsets.UTF_8));
	}

	private Boolean grava(PdvServidor pdv, String pasta, String nome, byte[] conteudo) throws IOException {
		if (nome == null || conteudo == null) {
			throw new UserException("Arquivo não recebido");
		}
		File arquivo = new File(dados.getDados(), pasta + "/" + pdv.lojaCodigo() + "-" + pdv.codigo() + "/" + new File(nome).getName());
		arquivo.getParentFile().mkdirs();
		Files.write(arquivo.toPath(), conteudo);
		System.out.println("Recebido " + arquivo);
		return true;
	}
}
