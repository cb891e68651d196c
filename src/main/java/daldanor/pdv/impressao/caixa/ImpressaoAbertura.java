/*
 * Prints a cash-register opening receipt for the active operator: a "GERENCIAL / ABERTURA"
 * heading, store and register codes, the opening time, the supervisor and operator, then the
 * sales, reversal, discount and initial amounts. imprimir drives one run: it stores the
 * supervisor, resets the totals, starts the printer, and takes the opening record, which both
 * loaders use. It then loads the sales total and the initial amount into fields, prints the
 * header, body and footer, feeds and cuts the paper, and calls imprimir on the device. The loaders
 * read aberturaOperador, so they must run after it is set.
 */
package daldanor.pdv.impressao.caixa;

import static daldanor.common.persistance.Dao.getDaoMov;
import static daldanor.common.utils.StringUtil.concatenaEspacoString;
import static daldanor.common.utils.Utl.formataMoeda;
import static daldanor.pdv.PdvDaldanor.get;

import daldanor.common.persistance.Dao;
import daldanor.common.tuples.Tuple3;
import daldanor.daos.FinalizadoraValorDao;
import daldanor.daos.PdvValorDao;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.PdvValor;
import daldanor.entidades.PdvValorTipo;
import daldanor.entidades.Usuario;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.impressao.DaldanorImpressao.Alinhamento;
import daldanor.pdv.impressao.DaldanorImpressao.Estilo;
import daldanor.pdv.impressao.DaldanorImpressao.Fonte;
import daldanor.pdv.impressao.DaldanorImpressao.Tamanho;
import daldanor.pdv.impressao.Impressao;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ImpressaoAbertura extends Impressao {

	protected PdvLocal pdvLocal;

	protected Date abertura;

	private Usuario fiscal;

	private double gtVenda;

	private double gtDesconto;

	private double gtEstorno;

	protected Usuario operador;

	private double valorInicial;

	/**
	 * Opening tuple for the active operator; its b element supplies the opening time used by the
	 * header, the footer and the initial-amount query.
	 */
	private Tuple3<Usuario, PdvValor, Date> aberturaOperador;

	/**
	 * Initialised before the constructor body runs, so the constructor can already read the
	 * printing device from it.
	 */
	private PdvDaldanor pdvDaldanor = get();

	/**
	 * The device and column widths come from the current PdvDaldanor when the object is built. Later
	 * device changes are not seen by this instance.
	 */
	public ImpressaoAbertura() {
		dispositivoImpressao = pdvDaldanor.getDispositivoImpressao();
		daldanorImpressao = dispositivoImpressao.getDaldanorImpressao();

		qtdeCaracterFonte1 = daldanorImpressao.getCaracterFonte1();
		qtdeCaracterFonte2 = daldanorImpressao.getCaracterFonte2();
	}

	public void imprimir(Usuario fiscal) {
		this.fiscal = fiscal;
		pdvLocal = pdvDaldanor.getPdvLocal();

		// Clears totals and operador so nothing from an earlier run on this same instance
		// survives; operador is reassigned a few lines below.
		limpaCampos();

		daldanorImpressao.iniciaImpressora();

		// Uses the first entry of listarAberturas; an empty list makes get(0) throw, ending
		// imprimir before the cut and the final imprimir call.
		aberturaOperador = pdvDaldanor.listarAberturas(pdvLocal.getOperadorAtivo(), true).get(0);
		abertura = aberturaOperador.b.getDataHora();
		operador = pdvLocal.getOperadorAtivo();

		// Must stay after aberturaOperador is assigned, because carregaValorInicial builds its
		// query from that opening's time.
		carregaDadosAbertura();
		carregaValorInicial();

		imprimeCabecalho(pdvLocal.getPdv().getLoja());
		imprimirCorpo();
		imprimeRodaPe(pdvLocal);

		daldanorImpressao.avancaLinha();
		daldanorImpressao.avancaLinha();

		daldanorImpressao.ativaCorte();
		daldanorImpressao.avancaLinha();

		daldanorImpressao.imprimir();

	}

	private void imprimirCorpo() {

		String vAux = "";
		String valor = "";

		imprimiCabecalhoCorpo(vAux);

		vAux = "Venda:";
		valor = formataMoeda(gtVenda);
		// The padding count is the column width minus both lengths: with 48 columns, "Venda:" (6)
		// and "1.234,56" (8) give 34, so label, gap and value fill exactly 48 characters and the
		// value sits at the right edge.
		vAux = concatenaEspacoString(vAux, qtdeCaracterFonte2 - (valor.length() + vAux.length()), true) + valor;
		daldanorImpressao.imprimeTexto(vAux, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);

		vAux = "Estorno:";
		valor = formataMoeda(gtEstorno);
		vAux = concatenaEspacoString(vAux, qtdeCaracterFonte2 - (valor.length() + vAux.length()), true) + valor;
		daldanorImpressao.imprimeTexto(vAux, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);

		vAux = "Desconto:";
		valor = formataMoeda(gtDesconto);
		vAux = concatenaEspacoString(vAux, qtdeCaracterFonte2 - (valor.length() + vAux.length()), true) + valor;
		daldanorImpressao.imprimeTexto(vAux, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);

		vAux = "Valor Inicial:";
		valor = formataMoeda(valorInicial);
		vAux = concatenaEspacoString(vAux, qtdeCaracterFonte2 - (valor.length() + vAux.length()), true) + valor;
		daldanorImpressao.imprimeTexto(vAux, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);

		daldanorImpressao.avancaLinha();

	}

	/**
	 * The caller passes an empty string, so the first heading line is just "GERENCIAL"; protected
	 * so subclasses can print a different heading.
	 */
	protected void imprimiCabecalhoCorpo(String vAux) {
		vAux += "GERENCIAL";
		daldanorImpressao.imprimeTexto(vAux, Fonte.FONTE1, Estilo.NEGRITO, Tamanho.NORMAL, Alinhamento.CENTRO);

		daldanorImpressao.avancaLinha();
		vAux = "ABERTURA";
		daldanorImpressao.imprimeTexto(vAux, Fonte.FONTE1, Estilo.NEGRITO, Tamanho.NORMAL, Alinhamento.CENTRO);

		daldanorImpressao.imprimeLinhaSeparador(Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL);

		String dataAbertura = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(abertura);

		// The store code is zero-padded to three digits (7 becomes "007"). CX and ECF both print
		// the register code. On 80mm printers the date shares this line; otherwise it gets its own
		// "Data:" line below.
		vAux = "LJ: " + String.format(Locale.getDefault(), "%03d", pdvLocal.getPdv().getLoja().getCodigo()) + " CX: " + pdvLocal.getPdv().getCodigo() + " ECF: "
				+ pdvLocal.getPdv().getCodigo() + " " + (daldanorImpressao.isImpressao80mm() ? dataAbertura : "");
		daldanorImpressao.imprimeTexto(vAux, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);

		if (!daldanorImpressao.isImpressao80mm()) {
			daldanorImpressao.imprimeTexto("Data: " + dataAbertura, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
		}

		// Parsing HHmmss as an integer drops leading zeros: 08:05:09 becomes "080509" and prints
		// as 80509.
		vAux = "Abertura: " + Integer.valueOf(new SimpleDateFormat("HHmmss", Locale.getDefault()).format(abertura));
		daldanorImpressao.imprimeTexto(vAux, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);

		// Without a supervisor the line is simply omitted.
		if (fiscal != null) {
			vAux = "Supervisor: " + fiscal.getDescricaoCodigo();
			daldanorImpressao.imprimeTexto(vAux, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
		}

		if (operador != null) {
			vAux = "Operador: " + operador.getDescricaoCodigo();
			daldanorImpressao.imprimeTexto(vAux, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
		}

		daldanorImpressao.imprimeLinhaSeparadorSecao(Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL);
	}

	private void carregaDadosAbertura() {

		// Payment rows of every sale with situacao = 1; the filter has no date or operator
		// condition.
		List<FinalizadoraValor> finalizadoras = getDaoMov(FinalizadoraValorDao.class)
				.list("vendaid in(select id from venda where situacao = 1)");
		// Only gtVenda is accumulated below, so the reversal and discount lines print the zero set
		// here.
		gtDesconto = gtEstorno = gtVenda = 0;

		if (finalizadoras != null && !finalizadoras.isEmpty()) {
			for (FinalizadoraValor finalizadoraValor : finalizadoras) {
				// Each row adds its amount net of change: valor 50.00 with troco 7.50 adds 42.50.
				gtVenda += (finalizadoraValor.getValor() - finalizadoraValor.getValorTroco());
			}
		}
	}

	private void limpaCampos() {
		gtVenda = 0;
		gtDesconto = 0;
		gtEstorno = 0;
		operador = null;
	}

	private void carregaValorInicial() {

		// Opening-type values whose dataHora, compared in epoch milliseconds, is at or after this
		// opening, newest id first.
		List<PdvValor> valorInicial = Dao.getDaoMov(PdvValorDao.class)
				.list("dataHora >= " + aberturaOperador.b.getDataHora().getTime()
					+ " and tipo = " + PdvValorTipo.ABERTURA.getCodigo() + " order by id desc");

		// The newest match is the amount printed; with no match the initial amount is 0.
		PdvValor pdvValor = valorInicial.isEmpty() ? null : valorInicial.get(0);

		this.valorInicial = pdvValor == null ? 0 : pdvValor.getValor();
	}

	/**
	 * Footer variant: the separator, then store, register and full date on a single line whatever
	 * the paper width, then the opening time and operator.
	 */
	protected void imprimirRodaPe() {

		daldanorImpressao.imprimeLinhaSeparador(Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL);

		String dataAbertura = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(abertura);

		String vAux = "LJ: " + String.format("%03d", pdvLocal.getPdv().getLoja().getCodigo()) + " CX: " + pdvLocal.getPdv().getCodigo() + " ECF: "
				+ pdvLocal.getPdv().getCodigo() + " " + dataAbertura;
		daldanorImpressao.imprimeTexto(vAux, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);

		vAux = "Abertura: " + Integer.valueOf(new SimpleDateFormat("HHmmss").format(abertura));
		daldanorImpressao.imprimeTexto(vAux, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);

		if (operador != null) {
			vAux = "Operador: " + operador.getDescricaoCodigo();
			daldanorImpressao.imprimeTexto(vAux, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
		}

		daldanorImpressao.imprimeLinhaSeparadorSecao(Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL);
	}
}
