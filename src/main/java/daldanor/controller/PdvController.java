package daldanor.controller;

import daldanor.common.exceptions.UserException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.persistance.Dao;
import daldanor.common.tuples.Tuple2;
import daldanor.common.tuples.Tuple3;
import daldanor.common.tuples.Tuple4;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.Utl;
import daldanor.daos.FinalizadoraValorDao;
import daldanor.daos.MercadoriaDao;
import daldanor.daos.PdvLocalDao;
import daldanor.daos.PdvValorDao;
import daldanor.entidades.Configs;
import daldanor.entidades.Finalizadora;
import daldanor.entidades.FinalizadoraModoSangria;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.Operacao;
import daldanor.entidades.Pdv;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.PdvStatus;
import daldanor.entidades.PdvValor;
import daldanor.entidades.PdvValorTipo;
import daldanor.entidades.RegistroDiarioFinalizadora;
import daldanor.entidades.TipoDado;
import daldanor.entidades.Usuario;
import daldanor.entidades.UsuarioTipo;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.impressao.Impressoes;
import daldanor.pdv.workflow.TipoEventoWorkFlow;
import daldanor.sincronizacao.DaldanorSincronizacao;
import daldanor.tela.DlgPesquisaDigitacao;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Operations of the PDV outside the sale: merchandise lookup and search, and the cash register
 * (opening, closing, sangria, reforço, retirada and the daily summary).
 */
public class PdvController extends BaseController {

	private static final int MAX_PESQUISA = 50;

	private final MercadoriaDao mercadoriaDao = Dao.getDao(MercadoriaDao.class);

	protected PdvController() {
	}

	public Mercadoria buscaMercadoria(String codigo) {
		return buscaMercadoria(codigo, false);
	}

	/**
	 * By code, barcode, internal code or alternate code; with codigoExato a scale label is looked
	 * up as typed instead of by the merchandise code it carries.
	 */
	public Mercadoria buscaMercadoria(String codigo, boolean codigoExato) {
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
		pdvDaldanor.adicionaStatus(PdvStatus.CONSULTANDO_MERCADORIA);
		EntradaDado.Dado dado;
		BaseIO.getInstance().exibe("Pesquisa:", TipoDado.TEXTO, null);
		DlgPesquisaDigitacao dlg = tela.abreDialogo(DlgPesquisaDigitacao.class, d -> d.mostrar("Consulta mercadoria", this::pesquisaMercadoria));
		try {
			do {
				dado = leEntrada(TipoDado.TEXTO);
			} while (!dado.isEsc() && !dado.isEntra() && dado.operacao != null);
		} finally {
			pdvDaldanor.removeStatus(PdvStatus.CONSULTANDO_MERCADORIA);
			tela.registraDialogo(dlg);
			tela.fechaDialogo();
		}
		if (dado.isEsc() || dado.asString().isEmpty()) {
			return;
		}
		dado.operacao = Operacao.ENTRA;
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
		String[] palavras = texto.toUpperCase(Locale.ROOT).trim().split("\\s+");
		List<Tuple3<Integer, String, String>> ret = new ArrayList<>();
		mercadoriaDao.scan(null, m -> {
			String desc = m.getDescricaoReduzida() == null ? "" : m.getDescricaoReduzida().toUpperCase(Locale.ROOT);
			for (String p : palavras) {
				if (!desc.contains(p)) {
					return true;
				}
			}
			ret.add(new Tuple3<>(m.getId(), m.getDescricaoReduzida().trim() + "  R$ " + Utl.formataMoeda(m.getPrecoAtual(1)), m.getCodigo()));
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
		List<Tuple2<Finalizadora, Double>> ret = new ArrayList<>();
		Usuario operador = operadorAtivo();
		Pdv pdv = pdvDaldanor.getPdv();
		List<Tuple3<Usuario, PdvValor, Date>> aberturas = operador == null ? new ArrayList<>() : pdvDaldanor.listarAberturas(operador, true);
		if (aberturas.isEmpty()) {
			return ret;
		}
		PdvValor abertura = aberturas.get(0).b;
		Map<Integer, Tuple2<Finalizadora, Double>> saldos = new LinkedHashMap<>();
		for (RegistroDiarioFinalizadora r : Dao.getDaoMov(FinalizadoraValorDao.class).resumoDiario(abertura.getDataHora(), null, pdv, operador)) {
			soma(saldos, r.getFinalizadora(), r.getValor() - r.getValorTroco());
		}
		for (Tuple4<String, String, Double, Finalizadora> v : Dao.getDaoMov(PdvValorDao.class).resumoDiarioComfinalizadora(abertura.getDataHora(), pdv, operador)) {
			boolean saida = PdvValorTipo.SANGRIA.getDescricao().equals(v.a) || PdvValorTipo.RETIRADA.getDescricao().equals(v.a);
			soma(saldos, v.d, saida ? -v.c : v.c);
		}
		ret.addAll(saldos.values());
		return ret;
	}

	private static void soma(Map<Integer, Tuple2<Finalizadora, Double>> saldos, Finalizadora f, double valor) {
		if (f == null) {
			return;
		}
		Tuple2<Finalizadora, Double> t = saldos.computeIfAbsent(f.getId(), k -> new Tuple2<>(f, 0D));
		t.b = MathUtil.round2(t.b + valor);
	}

	/**
	 * Opens the register for an operator (the PDV's fixed operator when it has one) with the
	 * starting cash, and prints the opening.
	 */
	public void operAberturaCaixa() {
		if (!contemStatus(PdvStatus.CAIXA_FECHADO)) {
			msgErro("Caixa já está aberto");
			return;
		}
		Pdv pdv = pdvDaldanor.getPdv();
		Usuario operador = pdv.getOperadorFixoId() > 0 ? pdv.getOperadorFixo() : solicitaUsuario(UsuarioTipo.OPERADOR, true);
		if (operador == null) {
			return;
		}
		Boolean liberado = DaldanorSincronizacao.getInstance().validaEguardaOperadorLogado(operador.getCodigo());
		if (Boolean.FALSE.equals(liberado)) {
			msgErro("Operador já está em uso em outro PDV: " + operador.getCodigo());
			return;
		}
		Finalizadora dinheiro = finalizadoraDao.buscaFinalizDinheiro();
		double fundo = 0;
		if (pdv.getOperadorFixoId() == 0) {
			Double valor = solicitaMoeda("Valor de abertura (R$):");
			if (valor == null) {
				return;
			}
			fundo = valor;
		}
		PdvLocal pdvLocal = pdvDaldanor.getPdvLocal();
		pdvLocal.setOperadorAtivo(operador);
		pdvLocal.setDataFinanceira(DateUtils.today());
		pdvLocal.setDataFiscal(DateUtils.today());
		registraValor(PdvValorTipo.ABERTURA, dinheiro, fundo, null);
		pdvDaldanor.defineStatus(PdvStatus.CAIXA_ABERTO);
		Dao.getDaoMov(PdvLocalDao.class).update(pdvLocal);
		imprime(() -> Impressoes.getInstance().imprimirAbertura(null));
		notificaEvento(TipoEventoWorkFlow.ABERTURA_CAIXA_APOS);
	}

	/** Closes the operator's register when no sale is open, and prints the closing. */
	public void operFechamentoCaixa() {
		if (contemStatus(PdvStatus.CUPOM_ABERTO) || pdvDaldanor.getPdvLocal().getVendaAtiva() != null) {
			msgErro("Finalize ou cancele a venda antes de fechar o caixa");
			return;
		}
		if (!contemStatus(PdvStatus.CAIXA_ABERTO) || !confirma("Confirma o fechamento do caixa?")) {
			return;
		}
		Usuario operador = operadorAtivo();
		imprime(() -> Impressoes.getInstance().imprimirFechamento("FECHAMENTO DE CAIXA", configService.asBoolean(Configs.GER_IMP_TEFVIA_FECHAMENTO)));
		registraValor(PdvValorTipo.FECHAMENTOOPERADOR, finalizadoraDao.buscaFinalizDinheiro(), 0, null);
		PdvLocal pdvLocal = pdvDaldanor.getPdvLocal();
		pdvLocal.setOperadorAtivo(null);
		pdvDaldanor.defineStatus(PdvStatus.CAIXA_FECHADO);
		Dao.getDaoMov(PdvLocalDao.class).update(pdvLocal);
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
			if (saldo.b <= 0 || f.getModoSangria() == null || f.getModoSangria() == FinalizadoraModoSangria.NAO_CONTROLA) {
				continue;
			}
			Double valor = solicitaMoeda("Sangria " + f.getDescricao() + " (saldo " + Utl.formataMoeda(saldo.b) + "):");
			if (valor == null) {
				return;
			}
			if (valor > saldo.b) {
				msgErro("Valor maior que o saldo da finalizadora");
				return;
			}
			if (valor > 0) {
				valores.add(new Tuple2<>(f, valor));
			}
		}
		if (valores.isEmpty()) {
			msgErro("Não há valores para sangria");
			return;
		}
		Usuario autorizador = solicitaAutorizador(Operacao.FUNCAO);
		if (autorizador == null) {
			return;
		}
		for (Tuple2<Finalizadora, Double> v : valores) {
			registraValor(PdvValorTipo.SANGRIA, v.a, v.b, autorizador);
		}
		imprime(() -> Impressoes.getInstance().imprimirSangria(valores));
	}

	/** Cash put into the drawer, released by an authorizer. */
	public void operReforco() {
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

	public void operResumoDiario() {
		imprime(() -> Impressoes.getInstance().imprimirResumoDiario());
	}

	private PdvValor movimentaDinheiro(PdvValorTipo tipo) {
		if (!validaCaixaSemVenda()) {
			return null;
		}
		Double valor = solicitaMoeda(tipo.getDescricao() + " (R$):");
		if (valor == null || valor <= 0) {
			return null;
		}
		Usuario autorizador = solicitaAutorizador(Operacao.FUNCAO);
		return autorizador == null ? null : registraValor(tipo, finalizadoraDao.buscaFinalizDinheiro(), valor, autorizador);
	}

	private boolean validaCaixaSemVenda() {
		if (!contemStatus(PdvStatus.CAIXA_ABERTO) || contemStatus(PdvStatus.CUPOM_ABERTO)) {
			msgErro("Operação permitida somente com o caixa aberto e sem venda");
			return false;
		}
		return true;
	}

	private PdvValor registraValor(PdvValorTipo tipo, Finalizadora finalizadora, double valor, Usuario autorizador) {
		PdvValor v = new PdvValor();
		v.setTipo(tipo);
		v.setPdv(pdvDaldanor.getPdv());
		v.setOperador(operadorAtivo());
		v.setAutorizador(autorizador);
		v.setFinalizadora(finalizadora);
		v.setValor(valor);
		v.setDataHora(new Date());
		v.setCoo(pdvDaldanor.getProximoCoo());
		Dao.getDaoMov(PdvValorDao.class).insert(v);
		return v;
	}

	/** Printing failures are shown but do not undo the operation. */
	private void imprime(Runnable impressao) {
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
