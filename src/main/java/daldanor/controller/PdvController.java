/*
 * Handles the PDV's work outside the sale: merchandise lookup and search by description, and the
 * cash register's opening, closing, sangria, reforço, retirada, daily summary, log upload and the
 * other operations. Register movements all pass through registraValor, which stores a PdvValor
 * stamped with the PDV, the operator from operadorAtivo() and a COO from getProximoCoo.
 * listaSaldoFinalizadoras rebuilds each finalizadora's cash from the payment summary and those
 * PdvValor records since the opening, and sangria uses it to cap each withdrawal. Every operation
 * first checks the status flags held by pdvDaldanor, and opening and closing switch them between
 * CAIXA_FECHADO and CAIXA_ABERTO. Other operations are stored, paid, confirmed on the TEF, closed,
 * printed and queued in that order.
 */
package daldanor.controller;

import daldanor.common.exceptions.UserException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.persistance.Dao;
import daldanor.common.tuples.Tuple2;
import daldanor.common.tuples.Tuple3;
import daldanor.common.tuples.Tuple4;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.TiposUtl;
import daldanor.common.utils.Utils;
import daldanor.common.utils.Utl;
import daldanor.daos.FinalizadoraValorDao;
import daldanor.daos.MercadoriaDao;
import daldanor.daos.OutrasOperacoesDao;
import daldanor.daos.OutrasOperacoesItemDao;
import daldanor.daos.PdvLocalDao;
import daldanor.daos.PdvValorDao;
import daldanor.dispositivos.DaldanorInfoTEF;
import daldanor.entidades.Configs;
import daldanor.entidades.CorrespondenteBancario;
import daldanor.entidades.Finalizadora;
import daldanor.entidades.FinalizadoraModoSangria;
import daldanor.entidades.FinalizadoraTipo;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.LogSincronizacaoTipo;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.Operacao;
import daldanor.entidades.OutrasOperacoes;
import daldanor.entidades.OutrasOperacoesItem;
import daldanor.entidades.OutrasOperacoesSituacao;
import daldanor.entidades.OutrasOperacoesTipo;
import daldanor.entidades.Pdv;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.PdvStatus;
import daldanor.entidades.PdvValor;
import daldanor.entidades.PdvValorTipo;
import daldanor.entidades.RegistroDiarioFinalizadora;
import daldanor.entidades.TipoDado;
import daldanor.entidades.Titulo;
import daldanor.entidades.Usuario;
import daldanor.entidades.UsuarioTipo;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.PdvFabrica;
import daldanor.pdv.impressao.Impressoes;
import daldanor.pdv.workflow.TipoEventoWorkFlow;
import daldanor.service.CrmService;
import daldanor.sincronizacao.DaldanorSincronizacao;
import daldanor.tef.DaldanorInfoTefCorrespondente;
import daldanor.tef.DaldanorTefService;
import daldanor.tela.DlgPesquisaDigitacao;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Operations of the PDV outside the sale: merchandise lookup and search, and the cash register
 * (opening, closing, sangria, reforço, retirada, other operations and the daily summary).
 */
public class PdvController extends BaseController {

	/**
	 * Cap on the rows pesquisaMercadoria returns; the scan stops once this many match.
	 */
	private static final int MAX_PESQUISA = 50;

	/**
	 * Taken once from Dao.getDao and shared by every lookup of this controller.
	 */
	private final MercadoriaDao mercadoriaDao = Dao.getDao(MercadoriaDao.class);

	protected PdvController() {
	}

	/**
	 * Not exact, so the configured scale digit count is passed on.
	 */
	public Mercadoria buscaMercadoria(String codigo) {
		return buscaMercadoria(codigo, false);
	}

	/**
	 * By code, barcode, internal code or alternate code; with codigoExato a scale label is looked
	 * up as typed instead of by the merchandise code it carries.
	 */
	public Mercadoria buscaMercadoria(String codigo, boolean codigoExato) {
		// -1 replaces the BAL_NUMERO_DIGITOS setting when the code must be matched as typed.
		return mercadoriaDao.buscaCodigoPdv(true, codigo, codigoExato ? -1 : configService.asInt(Configs.BAL_NUMERO_DIGITOS), false);
	}

	public Mercadoria buscaMercadoriaEmUnidade(String codigoIntegracao) {
		return mercadoriaDao.buscaMercadoriaEmUnidade(codigoIntegracao);
	}

	/**
	 * Search by description; the merchandise chosen is sold when the register is open and the
	 * setting allows selling from the search.
	 */
	public void operConsultaMercadoriaDescricao() {
		// Set before the dialog opens and cleared in the finally below, so an exception while
		// reading cannot leave the PDV flagged as searching.
		pdvDaldanor.adicionaStatus(PdvStatus.CONSULTANDO_MERCADORIA);
		EntradaDado.Dado dado;
		BaseIO.getInstance().exibe("Pesquisa:", TipoDado.TEXTO, null);
		// The dialog calls pesquisaMercadoria with the typed text to fill its list.
		DlgPesquisaDigitacao dlg = tela.abreDialogo(DlgPesquisaDigitacao.class, d -> d.mostrar("Consulta mercadoria", this::pesquisaMercadoria));
		try {
			// Keeps reading until ESC, ENTRA or an input with no operacao ends the loop.
			do {
				dado = leEntrada(TipoDado.TEXTO);
			} while (!dado.isEsc() && !dado.isEntra() && dado.operacao != null);
		} finally {
			pdvDaldanor.removeStatus(PdvStatus.CONSULTANDO_MERCADORIA);
			tela.registraDialogo(dlg);
			tela.fechaDialogo();
		}
		// ESC or an empty answer leaves without selling or showing anything.
		if (dado.isEsc() || dado.asString().isEmpty()) {
			return;
		}
		// Whatever ended the loop, the code is handed on as an ENTRA.
		dado.operacao = Operacao.ENTRA;
		// Selling needs an open register, no finalizadora being registered and
		// PER_VENDER_CONSULTANDO; otherwise only description and price are shown.
		if (contemStatus(PdvStatus.CAIXA_ABERTO) && !contemStatus(PdvStatus.REGISTRANDO_FINALIZADORA)
				&& configService.asBoolean(Configs.PER_VENDER_CONSULTANDO)) {
			getCarrinhoController().pacoteRegistroDadosItem(dado);
		} else {
			Mercadoria m = buscaMercadoria(dado.asString());
			if (m != null) {
				mensagem(m.getDescricaoReduzida(), "Preço: " + Utl.formataMoeda(m.getPrecoAtual(1)));
			}
		}
	}

	/** Rows (id, description and price, code) whose description has every word typed. */
	private List<Tuple3<Integer, String, String>> pesquisaMercadoria(String texto) {
		// Words are upper-cased with Locale.ROOT and split on runs of spaces: "arroz  tipo 1"
		// gives ARROZ, TIPO, 1. Blank text gives one empty word, which every description contains,
		// so the first 50 scanned are listed.
		String[] palavras = texto.toUpperCase(Locale.ROOT).trim().split("\\s+");
		List<Tuple3<Integer, String, String>> ret = new ArrayList<>();
		mercadoriaDao.scan(null, m -> {
			// A null description is matched as empty text.
			String desc = m.getDescricaoReduzida() == null ? "" : m.getDescricaoReduzida().toUpperCase(Locale.ROOT);
			for (String p : palavras) {
				if (!desc.contains(p)) {
					// Returning true skips this merchandise and keeps scanning.
					return true;
				}
			}
			// Row layout: id, trimmed description with price, merchandise code.
			ret.add(new Tuple3<>(m.getId(), m.getDescricaoReduzida().trim() + "  R$ " + Utl.formataMoeda(m.getPrecoAtual(1)), m.getCodigo()));
			// Returning false stops the scan when the cap is reached.
			return ret.size() < MAX_PESQUISA;
		});
		return ret;
	}

	// ---------------------------------------------------------------- cash register

	/**
	 * Cash held by finalizadora since the operator's opening: opening and reforço, plus the
	 * payments received less change, less sangrias and retiradas.
	 */
	public List<Tuple2<Finalizadora, Double>> listaSaldoFinalizadoras() {
		// Empty when there is no active operator or no opening for them.
		List<Tuple2<Finalizadora, Double>> ret = new ArrayList<>();
		Usuario operador = operadorAtivo();
		Pdv pdv = pdvDaldanor.getPdv();
		List<Tuple3<Usuario, PdvValor, Date>> aberturas = operador == null ? new ArrayList<>() : pdvDaldanor.listarAberturas(operador, true);
		if (aberturas.isEmpty()) {
			return ret;
		}
		// The first opening listarAberturas returns sets the start time of every sum below.
		PdvValor abertura = aberturas.get(0).b;
		Map<Integer, Tuple2<Finalizadora, Double>> saldos = new LinkedHashMap<>();
		// Each payment counts net of change: 50.00 paid with 12.50 change adds 37.50.
		for (RegistroDiarioFinalizadora r : Dao.getDaoMov(FinalizadoraValorDao.class).resumoDiario(abertura.getDataHora(), null, pdv, operador)) {
			soma(saldos, r.getFinalizadora(), r.getValor() - r.getValorTroco());
		}
		// In each tuple a is the movement type's description, c its value and d its finalizadora.
		for (Tuple4<String, String, Double, Finalizadora> v : Dao.getDaoMov(PdvValorDao.class).resumoDiarioComfinalizadora(abertura.getDataHora(), pdv, operador)) {
			// Types are told apart by description; sangria and retirada subtract, every other type
			// adds.
			boolean saida = PdvValorTipo.SANGRIA.getDescricao().equals(v.a) || PdvValorTipo.RETIRADA.getDescricao().equals(v.a);
			soma(saldos, v.d, saida ? -v.c : v.c);
		}
		// LinkedHashMap keeps the order in which finalizadoras first appeared, payments before
		// movements.
		ret.addAll(saldos.values());
		return ret;
	}

	/**
	 * Totals are keyed by finalizadora id, so two objects with the same id share one total.
	 */
	private static void soma(Map<Integer, Tuple2<Finalizadora, Double>> saldos, Finalizadora f, double valor) {
		// Movements without a finalizadora are left out of the balances.
		if (f == null) {
			return;
		}
		Tuple2<Finalizadora, Double> t = saldos.computeIfAbsent(f.getId(), k -> new Tuple2<>(f, 0D));
		// Rounded to two decimals after every addition, so 0.10 plus 0.20 stays 0.30.
		t.b = MathUtil.round2(t.b + valor);
	}

	/**
	 * Opens the register for an operator (the PDV's fixed operator when it has one) with the
	 * starting cash, and prints the opening.
	 */
	public void operAberturaCaixa() {
		// Opening is allowed only from the closed state.
		if (!contemStatus(PdvStatus.CAIXA_FECHADO)) {
			msgErro("Caixa já está aberto");
			return;
		}
		Pdv pdv = pdvDaldanor.getPdv();
		// A fixed operator (id above zero) is used without asking; otherwise an OPERADOR user is
		// requested.
		Usuario operador = pdv.getOperadorFixoId() > 0 ? pdv.getOperadorFixo() : solicitaUsuario(UsuarioTipo.OPERADOR, true);
		if (operador == null) {
			return;
		}
		// Only an explicit FALSE blocks the opening; a null answer lets it go on.
		Boolean liberado = DaldanorSincronizacao.getInstance().validaEguardaOperadorLogado(operador.getCodigo());
		if (Boolean.FALSE.equals(liberado)) {
			msgErro("Operador já está em uso em outro PDV: " + operador.getCodigo());
			return;
		}
		Finalizadora dinheiro = finalizadoraDao.buscaFinalizDinheiro();
		double fundo = 0;
		// A PDV with a fixed operator opens with a zero fund and never asks for it.
		if (pdv.getOperadorFixoId() == 0) {
			Double valor = solicitaMoeda("Valor de abertura (R$):");
			if (valor == null) {
				// Cancelling the amount releases the operator reserved above.
				DaldanorSincronizacao.getInstance().removeOperadorDoPdv(operador.getCodigo());
				return;
			}
			fundo = valor;
		}
		PdvLocal pdvLocal = pdvDaldanor.getPdvLocal();
		// Must come before registraValor, which fills the record's operator from operadorAtivo().
		pdvLocal.setOperadorAtivo(operador);
		PdvValor abertura = registraValor(PdvValorTipo.ABERTURA, dinheiro, fundo, null);
		// Financial and fiscal dates both take the opening record's timestamp.
		pdvLocal.setDataFinanceira(abertura.getDataHora());
		pdvLocal.setDataFiscal(abertura.getDataHora());
		pdvDaldanor.defineStatus(PdvStatus.CAIXA_ABERTO);
		Dao.getDaoMov(PdvLocalDao.class).update(pdvLocal);
		// Printed only after state and PdvLocal are saved; imprime shows printing errors without
		// undoing the opening.
		imprime(() -> Impressoes.getInstance().imprimirAbertura(null));
		notificaEvento(TipoEventoWorkFlow.ABERTURA_CAIXA_APOS);
	}

	/** Closes the operator's register when no sale is open, and prints the closing. */
	public void operFechamentoCaixa() {
		// Blocked by an open coupon or by a sale still recorded on PdvLocal.
		if (contemStatus(PdvStatus.CUPOM_ABERTO) || pdvDaldanor.getPdvLocal().getVendaAtiva() != null) {
			msgErro("Finalize ou cancele a venda antes de fechar o caixa");
			return;
		}
		// A register that is not open, or a refused confirmation, returns without a message.
		if (!contemStatus(PdvStatus.CAIXA_ABERTO) || !confirma("Confirma o fechamento do caixa?")) {
			return;
		}
		Usuario operador = operadorAtivo();
		// Printed while the operator is still active and before the closing record is stored.
		imprime(() -> Impressoes.getInstance().imprimirFechamento("FECHAMENTO DE CAIXA", configService.asBoolean(Configs.GER_IMP_TEFVIA_FECHAMENTO)));
		// The closing is a zero-value record on the cash finalizadora.
		registraValor(PdvValorTipo.FECHAMENTOOPERADOR, finalizadoraDao.buscaFinalizDinheiro(), 0, null);
		PdvLocal pdvLocal = pdvDaldanor.getPdvLocal();
		pdvLocal.setOperadorAtivo(null);
		pdvDaldanor.defineStatus(PdvStatus.CAIXA_FECHADO);
		Dao.getDaoMov(PdvLocalDao.class).update(pdvLocal);
		// The operator's reservation is released only when one was known.
		if (operador != null) {
			DaldanorSincronizacao.getInstance().removeOperadorDoPdv(operador.getCodigo());
		}
		notificaEvento(TipoEventoWorkFlow.FECHAMENTO_CAIXA_APOS);
	}

	/**
	 * Withdrawal of the cash held, per finalizadora that controls sangria, released by an
	 * authorizer; prints the sangria receipt.
	 */
	public void operSangria() {
		if (!validaCaixaSemVenda()) {
			return;
		}
		List<Tuple2<Finalizadora, Double>> valores = new ArrayList<>();
		for (Tuple2<Finalizadora, Double> saldo : listaSaldoFinalizadoras()) {
			Finalizadora f = saldo.a;
			// Skips finalizadoras with no positive balance, with no sangria mode, or set to
			// NAO_CONTROLA.
			if (saldo.b <= 0 || f.getModoSangria() == null || f.getModoSangria() == FinalizadoraModoSangria.NAO_CONTROLA) {
				continue;
			}
			Double valor = solicitaMoeda("Sangria " + f.getDescricao() + " (saldo " + Utl.formataMoeda(saldo.b) + "):");
			// Cancelling any prompt drops the whole sangria; nothing has been stored yet.
			if (valor == null) {
				return;
			}
			// A value above the balance ends everything: balance 100.00 and 120.00 typed stores no
			// sangria.
			if (valor > saldo.b) {
				msgErro("Valor maior que o saldo da finalizadora");
				return;
			}
			// Zero means nothing is withdrawn from this finalizadora.
			if (valor > 0) {
				valores.add(new Tuple2<>(f, valor));
			}
		}
		if (valores.isEmpty()) {
			msgErro("Não há valores para sangria");
			return;
		}
		// One authorizer releases every value collected.
		Usuario autorizador = solicitaAutorizador(Operacao.FUNCAO);
		if (autorizador == null) {
			return;
		}
		// One SANGRIA record per finalizadora, each with its own COO from registraValor.
		for (Tuple2<Finalizadora, Double> v : valores) {
			registraValor(PdvValorTipo.SANGRIA, v.a, v.b, autorizador);
		}
		imprime(() -> Impressoes.getInstance().imprimirSangria(valores));
	}

	/** Cash put into the drawer, released by an authorizer. */
	public void operReforco() {
		// Null when cancelled or refused, and then nothing is printed.
		PdvValor v = movimentaDinheiro(PdvValorTipo.REFORCO);
		if (v != null) {
			imprime(() -> Impressoes.getInstance().imprimirReforco(v));
		}
	}

	/** Cash taken from the drawer, released by an authorizer. */
	public void operRetirada() {
		PdvValor v = movimentaDinheiro(PdvValorTipo.RETIRADA);
		if (v != null) {
			imprime(() -> Impressoes.getInstance().imprimirRetirada(v));
		}
	}

	/**
	 * Only prints; nothing is recorded.
	 */
	public void operResumoDiario() {
		imprime(() -> Impressoes.getInstance().imprimirResumoDiario());
	}

	/** Sends the logs and the movement databases of the data folder (their names listed to the server first) to the Pdv Server. */
	public void operEnviaLogsMovimento() {
		// File names are listed to the server before the logs and the databases are sent.
		DaldanorSincronizacao sincronizacao = DaldanorSincronizacao.getInstance();
		sincronizacao.listaArqDbMov();
		boolean enviado = sincronizacao.enviaLogServidor(null);
		// Takes files in the connection folder whose names exceed nine characters and contain
		// "mov" in any case.
		for (String nome : new File(PdvFabrica.getInstance().getConnectionUrl()).list((pasta, n) -> n.length() > 9 && n.toLowerCase().contains("mov"))) {
			// &= always runs the upload, so every file is tried and one failure makes the result
			// false.
			enviado &= sincronizacao.uploadDbMov(nome);
		}
		if (enviado) {
			mensagem("Logs e movimento enviados ao servidor");
		} else {
			msgErro("Falha ao enviar logs e movimento ao servidor");
		}
	}

	/**
	 * Shared by reforço and retirada: always on the cash finalizadora, with a positive value and
	 * an authorizer.
	 */
	private PdvValor movimentaDinheiro(PdvValorTipo tipo) {
		if (!validaCaixaSemVenda()) {
			return null;
		}
		Double valor = solicitaMoeda(tipo.getDescricao() + " (R$):");
		// Cancel, zero or a negative value stores nothing.
		if (valor == null || valor <= 0) {
			return null;
		}
		Usuario autorizador = solicitaAutorizador(Operacao.FUNCAO);
		return autorizador == null ? null : registraValor(tipo, finalizadoraDao.buscaFinalizDinheiro(), valor, autorizador);
	}

	/**
	 * Needs CAIXA_ABERTO without CUPOM_ABERTO, and shows the error itself.
	 */
	private boolean validaCaixaSemVenda() {
		if (!contemStatus(PdvStatus.CAIXA_ABERTO) || contemStatus(PdvStatus.CUPOM_ABERTO)) {
			msgErro("Operação permitida somente com o caixa aberto e sem venda");
			return false;
		}
		return true;
	}

	/**
	 * Inserted in the movement database at once; callers only read the returned record.
	 */
	private PdvValor registraValor(PdvValorTipo tipo, Finalizadora finalizadora, double valor, Usuario autorizador) {
		PdvValor v = new PdvValor();
		v.setTipo(tipo);
		v.setPdv(pdvDaldanor.getPdv());
		v.setOperador(operadorAtivo());
		v.setAutorizador(autorizador);
		v.setFinalizadora(finalizadora);
		v.setValor(valor);
		v.setDataHora(new Date());
		// Each record takes the COO returned by getProximoCoo.
		v.setCoo(pdvDaldanor.getProximoCoo());
		Dao.getDaoMov(PdvValorDao.class).insert(v);
		return v;
	}

	// ---------------------------------------------------------------- other operations

	/** The types the PDV runs here; the exchange of a sale's finalizadora is not among them. */
	private static final List<OutrasOperacoesTipo> TIPOS_OUTRAS_OPERACOES = Arrays.asList(OutrasOperacoesTipo.RECEBIMENTO_TITULO,
			OutrasOperacoesTipo.RECEBIMENTO_DIVERSO, OutrasOperacoesTipo.CORRESPONDENTE_BANCARIO, OutrasOperacoesTipo.CARTAO_GIFT,
			OutrasOperacoesTipo.VENDA_GAS, OutrasOperacoesTipo.SAQUE_PIX);

	/**
	 * Receipt of titles (found on the server) or sundry, or a banking correspondent, gift card, gas
	 * voucher or Pix withdrawal through the TEF: stored under a COO of its own with its documents and
	 * payments, printed and queued to the server. Abandoned before it is paid, nothing is kept.
	 */
	public void operOutrasOperacoes() {
		if (!validaCaixaSemVenda()) {
			return;
		}
		List<String> descricoes = new ArrayList<>();
		for (OutrasOperacoesTipo t : TIPOS_OUTRAS_OPERACOES) {
			descricoes.add(t.getDescricao());
		}
		// The answer is a position in descricoes, built in the same order as the list, so
		// get(escolha) maps it back.
		Integer escolha = solicitaOpcaoLista("Outras operações", descricoes);
		if (escolha == null) {
			return;
		}
		OutrasOperacoes op = new OutrasOperacoes();
		op.setTipo(TIPOS_OUTRAS_OPERACOES.get(escolha));
		op.setPdv(pdvDaldanor.getPdv());
		op.setOperador(operadorAtivo());
		op.setDataHora(new Date());
		op.setSituacao(OutrasOperacoesSituacao.ABERTA);
		// The COO is taken before any data is collected; setCooAnterior below returns it when the
		// operation is abandoned.
		op.setCoo(pdvDaldanor.getProximoCoo());
		Finalizadora pix = null;
		DaldanorInfoTEF tef = null;
		List<Object> documentos = null;
		if (op.getTipo() == OutrasOperacoesTipo.RECEBIMENTO_TITULO) {
			documentos = titulosRecebidos(op);
		} else if (op.getTipo() == OutrasOperacoesTipo.RECEBIMENTO_DIVERSO) {
			documentos = recebimentoDiverso();
		} else if (op.getTipo() == OutrasOperacoesTipo.SAQUE_PIX) {
			// Saque Pix needs a Troco PIX finalizadora released in receipts.
			pix = Utils.forAndFind(finalizadoraDao.listaFinalizadorasRec(FinalizadoraTipo.TROCO_PIX), f -> f);
			if (pix == null) {
				msgErro("Nenhuma finalizadora Troco PIX liberada em recebimentos");
			} else if ((tef = correspondenteTef(op, DaldanorInfoTefCorrespondente.Tipo.SAQUE_PIX, 0, pix.isExibeQrCodeTela())) != null) {
				// An approved Pix withdrawal is stored with no document items.
				documentos = new ArrayList<>();
			}
		} else if ((tef = correspondente(op)) != null) {
			// Banking correspondent, gift card and gas voucher keep one item built from the
			// approved TEF data.
			documentos = Arrays.asList(correspondenteBancario(tef));
		}
		// Null documents means abandoned, refused or not approved.
		if (documentos == null) {
			pdvDaldanor.setCooAnterior();
			return;
		}
		OutrasOperacoesDao dao = Dao.getDaoMov(OutrasOperacoesDao.class);
		// The operation is inserted first so items and payments can reference it.
		dao.insert(op);
		for (Object documento : documentos) {
			OutrasOperacoesItem item = new OutrasOperacoesItem();
			item.setOutrasOperacoes(op);
			item.setObject(documento);
			op.getItens().add(item);
			Dao.getDaoMov(OutrasOperacoesItemDao.class).insert(item);
		}
		// For a 100.00 withdrawal the Pix finalizadora records +100.00 and cash records -100.00.
		if (pix != null) {
			// the customer pays by Pix what the drawer hands out in cash
			FinalizadoraValor fv = registraPagamento(op, pix, tef.getValor(), 0);
			// The TEF data is attached after the insert inside registraPagamento, hence the
			// update.
			registraTef(fv, tef);
			finalizadoraValorDao.update(fv);
			registraPagamento(op, finalizadoraDao.buscaFinalizDinheiro(), -tef.getValor(), 0);
		} else if (!pagaOutrasOperacoes(op)) {
			for (OutrasOperacoesItem item : op.getItens()) {
				Dao.getDaoMov(OutrasOperacoesItemDao.class).delete(item);
			}
			dao.delete(op);
			return;
		}
		// Pending TEF transactions are confirmed only once payment is stored, and then the
		// operation is closed.
		DaldanorTefService.getInstance().confirmaPendencias(op);
		op.setSituacao(OutrasOperacoesSituacao.FECHADA);
		dao.update(op);
		// Copies the lambda can capture.
		DaldanorInfoTEF vias = tef;
		// The Pix payment is the first one registered, so index 0.
		FinalizadoraValor saque = pix == null ? null : op.getFinalizadoras().get(0);
		imprime(() -> {
			Impressoes.getInstance().imprimirOutrasOperacoes(op, op.getTipo(), null);
			if (saque != null) {
				Impressoes.getInstance().imprimirSacPix(saque);
			}
			if (vias != null) {
				Impressoes.getInstance().reimpressaoTEF(vias.getVia1());
				// The second TEF via is skipped when GER_APENAS_VIA_CLIENTE is on.
				if (!configService.asBoolean(Configs.GER_APENAS_VIA_CLIENTE)) {
					Impressoes.getInstance().reimpressaoTEF(vias.getVia2());
				}
			}
		});
		// Queued after the closed state is saved.
		adicionarFilaSincronizacao(LogSincronizacaoTipo.SINC_OUTRAS_OPERACOES, op.getId(), op);
		// Gas vouchers go to the CRM only when its service is active for this PDV.
		if (op.getTipo() == OutrasOperacoesTipo.VENDA_GAS && CrmService.getInstance().isServicoAtivo(op.getPdv())) {
			CrmService.getInstance().enviaValeGasCrm(op);
		}
	}

	/** The customer's titles on the server; each one chosen takes the amount received now. */
	private List<Object> titulosRecebidos(OutrasOperacoes op) {
		// An empty CPF/CNPJ abandons the receipt.
		String cliente = solicitaCliente("CPF/CNPJ do cliente:", TipoDado.CPF_CNPJ);
		if (StringUtil.nullOrEmpty(cliente)) {
			return null;
		}
		Tuple2<String, List<Titulo>> busca = DaldanorSincronizacao.getInstance().buscaRecebimentoTitulo(cliente);
		if (busca == null || busca.b == null || busca.b.isEmpty()) {
			msgErro("Nenhum título a receber encontrado no servidor para " + cliente);
			return null;
		}
		op.setCpfCnpj(cliente);
		op.setNome(busca.a);
		List<Tuple2<Integer, String>> opcoes = new ArrayList<>();
		for (Titulo t : busca.b) {
			// Options are numbered from 1 in server order; the same number is matched back at the
			// index check below.
			opcoes.add(new Tuple2<>(opcoes.size() + 1, t.getNumeroDocumento() + "  venc. " + DateUtils.dateToStr(t.getDataVencimento())
					+ "  R$ " + Utl.formataMoeda(aReceber(t))));
		}
		EntradaDado.Dado dado = solicitaMultiOpcaoDado("Títulos de " + busca.a, opcoes);
		// An answer of "1, 3" becomes ["1","3"]; ESC chooses none, which ends as null.
		List<String> escolhidos = dado.isEsc() ? new ArrayList<>() : Arrays.asList(dado.asString().replace(" ", "").split(","));
		List<Object> ret = new ArrayList<>();
		for (int i = 0; i < busca.b.size(); i++) {
			Titulo t = busca.b.get(i);
			if (escolhidos.contains(String.valueOf(i + 1))) {
				// The amount outstanding is offered as the value.
				Double valor = solicitaMoeda("Valor recebido do título " + t.getNumeroDocumento() + ":", aReceber(t));
				// Any cancelled or non-positive value abandons the whole receipt; titles changed
				// in memory are not stored.
				if (valor == null || valor <= 0) {
					return null;
				}
				t.setUltimoValorRecebido(valor);
				// Value 100.00, interest 5.00, received 20.00 leaves 85.00 due; receiving 50.00
				// makes received 70.00.
				t.setValorRecebido(MathUtil.round2(t.getValorRecebido() + valor));
				ret.add(t);
			}
		}
		return ret.isEmpty() ? null : ret;
	}

	private static double aReceber(Titulo t) {
		// Value plus interest less what was already received, rounded to cents.
		return MathUtil.round2(t.getValor() + t.getJuro() - t.getValorRecebido());
	}

	/** A sundry receipt: a code and the amount received, kept as a title. */
	private List<Object> recebimentoDiverso() {
		String codigo = solicitaTexto("Código do recebimento:", TipoDado.TEXTO, null);
		// Without a code the value is never asked.
		Double valor = StringUtil.nullOrEmpty(codigo) ? null : solicitaMoeda("Valor recebido (R$):");
		if (valor == null || valor <= 0) {
			return null;
		}
		// Stored as a title fully received by this payment.
		Titulo t = new Titulo();
		t.setNumeroDocumento(codigo);
		t.setValor(valor);
		t.setValorRecebido(valor);
		t.setUltimoValorRecebido(valor);
		return Arrays.asList(t);
	}

	/**
	 * The TEF's DMCard payment (its amount typed here), gift card or gas voucher (the TEF asks the
	 * amount); the gas voucher takes the customer's CPF/CNPJ, which the CRM receives.
	 */
	private DaldanorInfoTEF correspondente(OutrasOperacoes op) {
		if (op.getTipo() == OutrasOperacoesTipo.VENDA_GAS) {
			op.setCpfCnpj(solicitaCliente("CPF/CNPJ do cliente:", TipoDado.CPF_CNPJ));
			// The gas voucher needs a CPF/CNPJ; the TEF is called with amount 0.
			return StringUtil.nullOrEmpty(op.getCpfCnpj()) ? null : correspondenteTef(op, DaldanorInfoTefCorrespondente.Tipo.VALE_GAS, 0, false);
		}
		if (op.getTipo() == OutrasOperacoesTipo.CARTAO_GIFT) {
			return correspondenteTef(op, DaldanorInfoTefCorrespondente.Tipo.GIFT_CARD, 0, false);
		}
		// Only DMCard has its amount typed here; cancelling abandons it.
		Double valor = solicitaMoeda("Valor do pagamento (R$):");
		return valor == null ? null : correspondenteTef(op, DaldanorInfoTefCorrespondente.Tipo.DMCARD, valor, false);
	}

	private DaldanorInfoTEF correspondenteTef(OutrasOperacoes op, DaldanorInfoTefCorrespondente.Tipo tipo, double valor, boolean qrCodeTela) {
		DaldanorInfoTefCorrespondente info = new DaldanorInfoTefCorrespondente(tipo, op.getCoo());
		info.setValor(valor);
		info.setExibirQrCodeTela(qrCodeTela);
		DaldanorInfoTEF ret = DaldanorTefService.getInstance().correspondenteBancario(info);
		// Anything not approved by tefAprovado comes back as null.
		return tefAprovado(ret) ? ret : null;
	}

	private static CorrespondenteBancario correspondenteBancario(DaldanorInfoTEF tef) {
		CorrespondenteBancario c = new CorrespondenteBancario();
		c.setSituacaoTipo(CorrespondenteBancario.CorrespondenteBancarioTipo.RECEBIDO);
		c.setNsu(tef.getNsu());
		c.setNsuHost(tef.getNsuHost());
		c.setNsuOrigem(tef.getNsuOrigem());
		// A non-numeric network code is stored as 0.
		c.setCodigoRede(TiposUtl.isNumeric(tef.getCodigoRede()) ? Integer.parseInt(tef.getCodigoRede()) : 0);
		c.setBin(tef.getBin());
		c.setValor(tef.getValor());
		c.setVia1(tef.getVia1());
		c.setVia2(tef.getVia2());
		return c;
	}

	/** One payment of the operation's value in a finalizadora released for receipts; cash may leave change. */
	private boolean pagaOutrasOperacoes(OutrasOperacoes op) {
		List<Finalizadora> finalizadoras = finalizadoraDao.listaFinalizadorasRec();
		if (finalizadoras.isEmpty()) {
			msgErro("Nenhuma finalizadora liberada em recebimentos");
			return false;
		}
		List<Tuple2<Integer, String>> opcoes = new ArrayList<>();
		for (Finalizadora f : finalizadoras) {
			// Options show the finalizadora code, but the answer is used as a position in
			// finalizadoras, so both must keep the same order.
			opcoes.add(new Tuple2<>(f.getCodigo(), f.getCodigo() + " - " + f.getDescricao()));
		}
		double total = op.getValorLiquido();
		Integer escolha = solicitaOpcaoIndex("Total R$ " + Utl.formataMoeda(total), opcoes);
		if (escolha == null) {
			return false;
		}
		Finalizadora f = finalizadoras.get(escolha);
		// Only cash asks an amount, suggesting the total; other finalizadoras pay the exact total.
		Double valor = f.getTipo() == FinalizadoraTipo.DINHEIRO ? solicitaMoeda(f.getDescricao() + " - Valor:", total) : Double.valueOf(total);
		// Total 37.50 with 30.00 typed shows the error and the payment fails.
		if (valor != null && valor < total) {
			msgErro("Valor menor que o total");
		}
		if (valor == null || valor < total) {
			return false;
		}
		// Change is the excess: 50.00 against 37.50 gives 12.50.
		FinalizadoraValor fv = registraPagamento(op, f, valor, MathUtil.round2(valor - total));
		// The TEF runs only for a finalizadora that uses it and when a TEF exists; otherwise the
		// payment stands as stored.
		return !f.isUtilizaTEF() || !DaldanorTefService.getInstance().temTef() || executaTef(fv, op);
	}

	private FinalizadoraValor registraPagamento(OutrasOperacoes op, Finalizadora f, double valor, double troco) {
		FinalizadoraValor fv = new FinalizadoraValor();
		fv.setOutrasOperacoes(op);
		fv.setFinalizadora(f);
		// numItem is the payment's 1-based position in the operation.
		fv.setNumItem(op.getFinalizadoras().size() + 1);
		fv.setValor(valor);
		fv.setValorTroco(troco);
		finalizadoraValorDao.insert(fv);
		op.getFinalizadoras().add(fv);
		return fv;
	}

	/** Printing failures are shown but do not undo the operation. */
	private void imprime(Runnable impressao) {
		// Without a printing device nothing is printed and no message is shown.
		if (pdvDaldanor.getDispositivoImpressao() == null) {
			return;
		}
		try {
			impressao.run();
		} catch (UserException e) {
			msgErro(e.getMessage());
		} catch (Exception e) {
			DaldanorLogger.error(e);
			msgErro("Erro ao imprimir: " + e.getMessage());
		}
	}
}
