/*
 * Prints a daily management summary on the PDV's configured printer, with sections for sales,
 * other operations, tax totals, payment methods and other values. The constructor takes the print
 * device, its formatter and three DAOs from the PDV singleton and caches the column counts of both
 * fonts. imprimir then runs the sections in a fixed order between printer start and cut.
 * imprimirResumoMovimento loads the shared resumo field that imprimirResumoTributacao and
 * imprimirResumoFinanceiro later read, so it must run before them. Most lines are built by filling
 * the gap between a label and a value so the text spans the font's column count.
 */
package daldanor.pdv.impressao.caixa;

import daldanor.common.exceptions.UserException;
import daldanor.common.persistance.Dao;
import daldanor.common.tuples.Tuple3;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utl;
import daldanor.daos.OutrasOperacoesDao;
import daldanor.daos.PdvValorDao;
import daldanor.daos.VendaDao;
import daldanor.entidades.FinalizadoraTipo;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.PdvValor;
import daldanor.entidades.RegistroDiario;
import daldanor.entidades.RegistroDiarioFinalizadora;
import daldanor.entidades.RegistroDiarioItem;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.impressao.DaldanorImpressao.Alinhamento;
import daldanor.pdv.impressao.DaldanorImpressao.Estilo;
import daldanor.pdv.impressao.DaldanorImpressao.Fonte;
import daldanor.pdv.impressao.DaldanorImpressao.Tamanho;
import daldanor.pdv.impressao.Impressao;

import java.util.Date;
import java.util.List;

public class ImpressaoResumoDiario extends Impressao {

	/**
	 * Filled at construction from the singleton; pdvLocal is read again at print time for the
	 * fiscal date, loja and footer.
	 */
	private PdvDaldanor pdvDaldanor = PdvDaldanor.get();
	private PdvLocal pdvLocal = pdvDaldanor.getPdvLocal();
	private VendaDao vendaDao;
	private PdvValorDao pdvValorDao;
	private OutrasOperacoesDao outrasDao;
	/**
	 * Null until imprimirResumoMovimento assigns it; the tax and payment sections iterate its
	 * itens and valores lists.
	 */
	private RegistroDiario resumo;


	/**
	 * qtdeCaracterFonte1 and qtdeCaracterFonte2 come from the formatter, and every width
	 * calculation in this class depends on them, so the formatter must be taken first.
	 */
	public ImpressaoResumoDiario() {
		dispositivoImpressao = pdvDaldanor.getDispositivoImpressao();
		daldanorImpressao = dispositivoImpressao.getDaldanorImpressao();
		vendaDao = Dao.getDaoMov(VendaDao.class);
		pdvValorDao = Dao.getDaoMov(PdvValorDao.class);
		outrasDao = Dao.getDaoMov(OutrasOperacoesDao.class);
		qtdeCaracterFonte1 = daldanorImpressao.getCaracterFonte1();
		qtdeCaracterFonte2 = daldanorImpressao.getCaracterFonte2();
	}


	/**
	 * The order matters: imprimirResumoMovimento sets resumo before imprimirResumoTributacao and
	 * imprimirResumoFinanceiro use it. If it throws UserException, the header and title have
	 * already been sent to the formatter and the later sections and the cut do not run.
	 */
	public void imprimir() {
		daldanorImpressao.iniciaImpressora();
		imprimeCabecalho(pdvLocal.getPdv().getLoja());
		imprimeTitulo();
		imprimirResumoMovimento();
		imprimirOutrasOperacoes();
		imprimirResumoTributacao();
		imprimirResumoFinanceiro();
		imprimirResumoValores();
		imprimeRodaPe(pdvLocal);
		daldanorImpressao.ativaCorte();
		daldanorImpressao.avancaLinha();
		daldanorImpressao.imprimir();
	}


	/**
	 * Prints the bold centred title, a section separator, the fiscal date line and a closing
	 * separator.
	 */
	@Override
	protected void imprimeTitulo() {
		// Título da Impressão
		daldanorImpressao.imprimeTexto("RESUMO DIÁRIO GERENCIAL",
									Fonte.FONTE1,
									Estilo.NEGRITO,
									Tamanho.NORMAL,
									Alinhamento.CENTRO);

		daldanorImpressao.imprimeLinhaSeparadorSecao(	Fonte.FONTE1,
													Estilo.NORMAL,
													Tamanho.NORMAL);

		// Data do Movimento Fiscal
		String vAux;
		if (daldanorImpressao.isImpressao80mm()) {
			vAux = "Data Movimento Fiscal: ";
		} else {
			// On narrower paper the label is split around a fill of qtdeCaracterFonte1 - 27
			// columns. With 9 + 8 label characters the prefix is width - 10 columns, so a
			// 42-column font gives a 32-column prefix and leaves ten columns for the date.
			vAux = StringUtil.concatenaEspacoString("Data Mov.", qtdeCaracterFonte1 - 27, true) + "Fiscal: ";
		}
		String valor = DateUtils.dateToStr(pdvLocal.getDataFiscal());

		daldanorImpressao.imprimeTexto(vAux + valor,
									Fonte.FONTE1,
									Estilo.NORMAL,
									Tamanho.NORMAL,
									Alinhamento.ESQUERDA);

		daldanorImpressao.imprimeLinhaSeparadorSecao(	Fonte.FONTE1,
													Estilo.NORMAL,
													Tamanho.NORMAL);
	}


	private void imprimirResumoMovimento() {
		// When the PDV has no fiscal date, the date of the last daily reduction up to now is used
		// instead, truncated to the day. With no reduction either, UserException stops the whole
		// print.
		Date dataFiscal = pdvLocal.getDataFiscal();
		if(dataFiscal == null){
			PdvValor reducaoDia = pdvValorDao.getUltimaReducaoDia(PdvDaldanor.get().getPdv(), new Date());
			if(reducaoDia == null) {
				throw new UserException("Não há registro fiscal realizado no dia de hoje.");
			} else {
				dataFiscal = DateUtils.trunc(reducaoDia.getDataHora());
			}
		}
		// This date applies only to resumo; the other sections query their DAOs with
		// pdvLocal.getDataFiscal() directly.
		resumo = vendaDao.resumoDiario(dataFiscal);

		// Resumo Movimento
		String vAux;
		String valor;

		// Venda Bruta
		vAux = "Venda Bruta";
		// Gross sales add back both cancellation totals that are also listed below. For example,
		// 100.00 sold, 5.00 cancelled while open and 2.00 of cancelled items give 107.00.
		valor = Utl.formataMoeda(	resumo.getVrTotalVendaBruta()
									+ resumo.getVrTotalVendaCanceladaAberto()
									+ resumo.getVrTotalItemCancVendaCancelada());

		// The fill count is what is left of the font-2 width after label and value. With 48
		// columns, "Venda Bruta" (11) and a 6-character value leave 31 columns, so the value ends
		// at the last column.
		daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(	vAux,
																			qtdeCaracterFonte2 - (valor.length() + vAux.length()),
																			true) + valor,
									Fonte.FONTE2,
									Estilo.NORMAL,
									Tamanho.NORMAL,
									Alinhamento.ESQUERDA);

		// Desconto
		vAux = "Desconto";
		// Item-level and sale-level discounts are shown as one figure; the acrescimo line below
		// does the same for surcharges.
		valor = Utl.formataMoeda(resumo.getVrTotalItemDesconto() + resumo.getVrTotalVendaDesconto());

		daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(	vAux,
																			qtdeCaracterFonte2 - (valor.length() + vAux.length()),
																			true) + valor,
									Fonte.FONTE2,
									Estilo.NORMAL,
									Tamanho.NORMAL,
									Alinhamento.ESQUERDA);

		// Acrescimo
		vAux = "Acrescimo";
		valor = Utl.formataMoeda(resumo.getVrTotalItemAcrescimo() + resumo.getVrTotalVendaAcrescimo());

		daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(	vAux,
																			qtdeCaracterFonte2 - (valor.length() + vAux.length()),
																			true) + valor,
									Fonte.FONTE2,
									Estilo.NORMAL,
									Tamanho.NORMAL,
									Alinhamento.ESQUERDA);

		// Cancelamento
		vAux = "Cancelamento";
		// Total cancellations are the sum of the three figures broken down on the next three
		// lines: for example 10.00 + 5.00 + 2.00 gives 17.00.
		valor = Utl.formataMoeda(resumo.getVrTotalVendaCancelada() + resumo.getVrTotalVendaCanceladaAberto()
									+ resumo.getVrTotalItemCancVendaCancelada());

		daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(	vAux,
																			qtdeCaracterFonte2 - (valor.length() + vAux.length()),
																			true) + valor,
									Fonte.FONTE2,
									Estilo.NORMAL,
									Tamanho.NORMAL,
									Alinhamento.ESQUERDA);

		// Cancelamento venda
		vAux = "Cancelamento Venda";
		valor = Utl.formataMoeda(resumo.getVrTotalVendaCancelada());
		daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(	vAux,
																			qtdeCaracterFonte2 - (valor.length() + vAux.length()),
																			true) + valor,
									Fonte.FONTE2,
									Estilo.NORMAL,
									Tamanho.NORMAL,
									Alinhamento.ESQUERDA);

		// Cancelamento Item
		vAux = "Cancelamento Item";
		valor = Utl.formataMoeda(resumo.getVrTotalItemCancVendaCancelada());
		daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(	vAux,
																			qtdeCaracterFonte2 - (valor.length() + vAux.length()),
																			true) + valor,
									Fonte.FONTE2,
									Estilo.NORMAL,
									Tamanho.NORMAL,
									Alinhamento.ESQUERDA);

		// Cancelamento aberto
		vAux = "Cancelamento Aberto";
		valor = Utl.formataMoeda(resumo.getVrTotalVendaCanceladaAberto());
		daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(	vAux,
																			qtdeCaracterFonte2 - (valor.length() + vAux.length()),
																			true) + valor,
									Fonte.FONTE2,
									Estilo.NORMAL,
									Tamanho.NORMAL,
									Alinhamento.ESQUERDA);

		// Venda liquida
		daldanorImpressao.avancaLinha();
		vAux = "Venda Liquida";
		// Net sales come as they are from the DAO result and are not derived from the lines
		// printed above.
		valor = Utl.formataMoeda(resumo.getVrTotalVendaLiquida());
		daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(	vAux,
																			qtdeCaracterFonte2 - (valor.length() + vAux.length()),
																			true) + valor,
									Fonte.FONTE2,
									Estilo.NORMAL,
									Tamanho.NORMAL,
									Alinhamento.ESQUERDA);

		// Quantidades
		daldanorImpressao.avancaLinha();
		vAux = "Quantidade venda";
		// Counts use plain %d with no currency formatting, so they occupy fewer columns and get
		// more fill.
		valor = String.format("%d", resumo.getQtdeVenda());
		daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(	vAux,
																			qtdeCaracterFonte2 - (valor.length() + vAux.length()),
																			true) + valor,
									Fonte.FONTE2,
									Estilo.NORMAL,
									Tamanho.NORMAL,
									Alinhamento.ESQUERDA);

		vAux = "Quantidade item venda";
		valor = String.format("%d", resumo.getQtdeItem());
		daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(	vAux,
																			qtdeCaracterFonte2 - (valor.length() + vAux.length()),
																			true) + valor,
									Fonte.FONTE2,
									Estilo.NORMAL,
									Tamanho.NORMAL,
									Alinhamento.ESQUERDA);

		vAux = "Quantidade venda cancelada";
		valor = String.format("%d", resumo.getQtdeVendaCancelada());
		daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(	vAux,
																			qtdeCaracterFonte2 - (valor.length() + vAux.length()),
																			true) + valor,
									Fonte.FONTE2,
									Estilo.NORMAL,
									Tamanho.NORMAL,
									Alinhamento.ESQUERDA);

		// The shorter label is used off 80mm, where the font-2 width is smaller and the full
		// 33-character label would leave little or no room.
		vAux = (daldanorImpressao.isImpressao80mm()) ? "Quantidade venda cancelada aberto" : "Qtd venda cancelada aberto";
		valor = String.format("%d", resumo.getQtdeVendaCanceladaAberto());
		daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(	vAux,
																			qtdeCaracterFonte2 - (valor.length() + vAux.length()),
																			true) + valor,
									Fonte.FONTE2,
									Estilo.NORMAL,
									Tamanho.NORMAL,
									Alinhamento.ESQUERDA);

		// The two trailing spaces count in vAux.length(), so they reduce the fill and keep at
		// least that gap before the count.
		vAux = "Qtd item venda cancelada  ";
		valor = String.format("%d", resumo.getQtdeItemCancelado());
		daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(	vAux,
										qtdeCaracterFonte2 - (valor.length() + vAux.length()),
										true) + valor,
										Fonte.FONTE2,
										Estilo.NORMAL,
										Tamanho.NORMAL,
										Alinhamento.ESQUERDA);

		// Linha de separação
		daldanorImpressao.imprimeLinhaSeparadorSecao(	Fonte.FONTE1,
													Estilo.NORMAL,
													Tamanho.NORMAL);
	}


	/**
	 * Lists one line per tax type from resumo.getItens(), with base, rate and tax in fixed-width
	 * columns, then a line that totals the tax only.
	 */
	private void imprimirResumoTributacao() {
		// Totalizadores
		daldanorImpressao.imprimeTexto("Totalizadores",
									Fonte.FONTE1,
									Estilo.NEGRITO,
									Tamanho.NORMAL,
									Alinhamento.CENTRO);
		daldanorImpressao.imprimeLinhaSeparadorSecao(	Fonte.FONTE1,
													Estilo.NORMAL,
													Tamanho.NORMAL);

		// Cabeçalho
		String vAux;
		String valor;
		String textoCabecalhoResumoTrib;
		// The full header needs at least 48 font-1 columns; narrower paper gets the abbreviated
		// one.
		if (qtdeCaracterFonte1 >= 48) {
			textoCabecalhoResumoTrib = formataTextoImpressoFonte1("Tributação",
																	"Valor Operação   Aliquota Vr Tributo");
		} else {
			textoCabecalhoResumoTrib = formataTextoImpressoFonte1("Tri",
																	"Vr Oper. Aliquota  Vr Trib");
		}

		daldanorImpressao.imprimeTexto(textoCabecalhoResumoTrib,
									Fonte.FONTE1,
									Estilo.NORMAL,
									Tamanho.NORMAL,
									Alinhamento.ESQUERDA);

		daldanorImpressao.imprimeLinhaSeparador(	Fonte.FONTE2,
												Estilo.NORMAL,
												Tamanho.NORMAL);

		// Itens
		double totalTributo = 0;
		for (RegistroDiarioItem item : resumo.getItens()) {
			// Width of each of the three value columns: 11 on 80mm or 9 otherwise, and 15 on 80mm
			// when font 2 exceeds 48 columns. With three 11-column values (33) on a 48-column
			// line, the tax type and its fill share the remaining 15.
			int espacoDisponivelValores = (daldanorImpressao.isImpressao80mm()) ? 11 : 9;
			if (qtdeCaracterFonte2 > 48) {
				espacoDisponivelValores = (daldanorImpressao.isImpressao80mm()) ? 15 : 9;
			}

			// concatena descricao
			vAux = item.getTipoTributacao().trim();

			// concatena valores
			String baseCalculo = Utl.formataMoeda(item.getVrBaseCalculo());
			String aliquota = Utl.formataMoeda(item.getAliquota());
			String vrTributacao = Utl.formataMoeda(item.getVrTributacao());
			// Each value is padded to espacoDisponivelValores, so all three columns line up from
			// item to item whatever the value's length.
			baseCalculo = StringUtil.concatenaEspacoString(baseCalculo, espacoDisponivelValores - baseCalculo.length(), false);
			aliquota = StringUtil.concatenaEspacoString(aliquota, espacoDisponivelValores - aliquota.length(), false);
			vrTributacao = StringUtil.concatenaEspacoString(vrTributacao, espacoDisponivelValores - vrTributacao.length(), false);
			String valoresTrib = baseCalculo + aliquota + vrTributacao;

			// Imprime
			daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(	vAux,
																				qtdeCaracterFonte2 - (valoresTrib.length() + vAux.length()),
																				true) + valoresTrib,
										Fonte.FONTE2,
										Estilo.NORMAL,
										Tamanho.NORMAL,
										Alinhamento.ESQUERDA);

			// Only the tax amount is totalled; base and rate are not summed.
			totalTributo += item.getVrTributacao();
		}

		// Total dos itens
		daldanorImpressao.imprimeLinhaSeparador(	Fonte.FONTE2,
												Estilo.NORMAL,
												Tamanho.NORMAL);
		String textoTotal = "Total";
		String valorBruto = Utl.formataMoeda(totalTributo);
		// The total gets a column of 13 on 80mm or 11 otherwise, which is two wider than the base
		// item column.
		valorBruto = StringUtil.concatenaEspacoString(valorBruto, (daldanorImpressao.isImpressao80mm() ? 13 : 11) - valorBruto.length(), false);
		valor = valorBruto;
		daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(textoTotal,
																			qtdeCaracterFonte2 - (valor.length() + textoTotal.length()),
																			true)
												+ valor,
									Fonte.FONTE2,
									Estilo.NORMAL,
									Tamanho.NORMAL,
									Alinhamento.ESQUERDA);
		daldanorImpressao.imprimeLinhaSeparadorSecao(	Fonte.FONTE1,
													Estilo.NORMAL,
													Tamanho.NORMAL);
	}


	/**
	 * Lists each payment method from resumo.getValores() with gross, change and net columns, then
	 * a line with the three totals.
	 */
	private void imprimirResumoFinanceiro() {

		// Meio de pagamentos
		daldanorImpressao.imprimeTexto("Meios de Pagamentos",
									Fonte.FONTE1,
									Estilo.NEGRITO,
									Tamanho.NORMAL,
									Alinhamento.CENTRO);
		daldanorImpressao.imprimeLinhaSeparadorSecao(	Fonte.FONTE1,
													Estilo.NORMAL,
													Tamanho.NORMAL);

		// Cabeçalho
		String textoCabecalhoResumoFin;
		// From 45 font-1 columns the header fits on one line. Below that, "Descrição" gets its own
		// line and the 28-character values header is pushed right by width - 28 columns of fill.
		if (qtdeCaracterFonte1 >= 45) {
			textoCabecalhoResumoFin = formataTextoImpressoFonte1("Descrição",
																	"Vr Bruto    Vr Troco  Vr Liquido");
		} else {
			daldanorImpressao.imprimeTexto("Descrição",
										Fonte.FONTE1,
										Estilo.NORMAL,
										Tamanho.NORMAL,
										Alinhamento.ESQUERDA);

			textoCabecalhoResumoFin = StringUtil.concatenaEspacoString("", qtdeCaracterFonte1 - 28, true) + "Vr Bruto Vr Troco Vr Liquido";
		}

		daldanorImpressao.imprimeTexto(textoCabecalhoResumoFin,
									Fonte.FONTE1,
									Estilo.NORMAL,
									Tamanho.NORMAL,
									Alinhamento.ESQUERDA);

		daldanorImpressao.imprimeLinhaSeparador(	Fonte.FONTE2,
												Estilo.NORMAL,
												Tamanho.NORMAL);

		// Itens
		double totalBruto = 0;
		double totalTroco = 0;
		double totalLiquido = 0;
		String vAux;
		String valor;
		// Column width for each of the three amounts: 12 on 80mm or 10 otherwise, and 16 on 80mm
		// when font 2 exceeds 48 columns.
		int espacoEntreValorDescricao = (daldanorImpressao.isImpressao80mm()) ? 12 : 10;
		if (qtdeCaracterFonte2 > 48) {
			espacoEntreValorDescricao = (daldanorImpressao.isImpressao80mm()) ? 16 : 10;
		}

		for (RegistroDiarioFinalizadora item : resumo.getValores()) {
			vAux = item.getFinalizadora().getDescricao();

			// A negative amount on a CONTRAVALE method is flagged with a leading asterisk, which
			// counts toward the truncation limit below.
			if (item.getFinalizadora().getTipo() == FinalizadoraTipo.CONTRAVALE && item.getValor() < 0) {
				vAux = "*" + vAux;
			}

			// The description is cut to 12 characters on 80mm, where it shares the line with the
			// values, and to 29 otherwise, where it gets a line of its own.
			if (daldanorImpressao.isImpressao80mm()) {
				vAux = (vAux.length() > 12) ? vAux.substring(0, 12) : vAux;
			} else {
				vAux = (vAux.length() > 29) ? vAux.substring(0, 29) : vAux;
			}

			// concatena valores
			String valorBruto = Utl.formataMoeda(item.getValor());
			String valorTroco = Utl.formataMoeda(item.getValorTroco());
			// Net is gross minus change, for example 50.00 paid with 8.00 change gives 42.00; the
			// totals below accumulate the same three figures.
			String valorLiquido = Utl.formataMoeda(item.getValor() - item.getValorTroco());
			valorBruto = StringUtil.concatenaEspacoString(valorBruto, espacoEntreValorDescricao - valorBruto.length(), false);
			valorTroco = StringUtil.concatenaEspacoString(valorTroco, espacoEntreValorDescricao - valorTroco.length(), false);
			valorLiquido = StringUtil.concatenaEspacoString(valorLiquido, espacoEntreValorDescricao - valorLiquido.length(), false);
			valor = valorBruto + valorTroco + valorLiquido;

			// Off 80mm the description goes on one line and the three values on the next, pushed
			// right by the width left over.
			if (!daldanorImpressao.isImpressao80mm()) {
				daldanorImpressao.imprimeTexto(vAux,
											Fonte.FONTE2,
											Estilo.NORMAL,
											Tamanho.NORMAL,
											Alinhamento.ESQUERDA);
				valor = StringUtil.concatenaEspacoString("", qtdeCaracterFonte2 - valor.length(), true) + valor;
				daldanorImpressao.imprimeTexto(valor,
											Fonte.FONTE2,
											Estilo.NORMAL,
											Tamanho.NORMAL,
											Alinhamento.ESQUERDA);
			} else {
				daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(	vAux,
																					qtdeCaracterFonte2 - (valor.length() + vAux.length()),
																					true) + valor,
											Fonte.FONTE2,
											Estilo.NORMAL,
											Tamanho.NORMAL,
											Alinhamento.ESQUERDA);
			}

			totalBruto += item.getValor();
			totalTroco += item.getValorTroco();
			totalLiquido += (item.getValor() - item.getValorTroco());
		}

		// Total dos itens
		daldanorImpressao.imprimeLinhaSeparador(	Fonte.FONTE2,
												Estilo.NORMAL,
												Tamanho.NORMAL);
		vAux = "Total";
		String valorBruto = Utl.formataMoeda(totalBruto);
		String valorTroco = Utl.formataMoeda(totalTroco);
		String valorLiquido = Utl.formataMoeda(totalLiquido);
		valorBruto = StringUtil.concatenaEspacoString(valorBruto, espacoEntreValorDescricao - valorBruto.length(), false);
		valorTroco = StringUtil.concatenaEspacoString(valorTroco, espacoEntreValorDescricao - valorTroco.length(), false);
		valorLiquido = StringUtil.concatenaEspacoString(valorLiquido, espacoEntreValorDescricao - valorLiquido.length(), false);
		valor = valorBruto + valorTroco + valorLiquido;
		// The Total label gets its own line only off 80mm and only when label and values overflow
		// the width. For example, on 32 columns three 10-wide values plus "Total" need 35 columns,
		// so the label is printed alone and vAux is blanked.
		if (!daldanorImpressao.isImpressao80mm() && qtdeCaracterFonte2 < (valor.length() + vAux.length())) {
			daldanorImpressao.imprimeTexto(vAux,
										Fonte.FONTE2,
										Estilo.NORMAL,
										Tamanho.NORMAL,
										Alinhamento.ESQUERDA);
			vAux = "";
		}

		daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux,
																			qtdeCaracterFonte2 - (valor.length() + vAux.length()),
																			true) + valor,
									Fonte.FONTE2,
									Estilo.NORMAL,
									Tamanho.NORMAL,
									Alinhamento.ESQUERDA);
		daldanorImpressao.imprimeLinhaSeparadorSecao(	Fonte.FONTE1,
													Estilo.NORMAL,
													Tamanho.NORMAL);
	}


	/**
	 * Prints one line per entry returned by pdvValorDao.resumoDiario for the fiscal date:
	 * description, payment method and amount.
	 */
	private void imprimirResumoValores() {
		// Outros valores
		daldanorImpressao.imprimeTexto("Outros Valores",
									Fonte.FONTE1,
									Estilo.NEGRITO,
									Tamanho.NORMAL,
									Alinhamento.CENTRO);
		daldanorImpressao.imprimeLinhaSeparadorSecao(	Fonte.FONTE1,
													Estilo.NORMAL,
													Tamanho.NORMAL);

		// Cabeçalho
		String textoCabecalhoOutrosValores = formataTextoImpressoFonte1("Descrição",
																			"Meio Pag.        Valor");
		// The default header is replaced by the longer one when font 1 has at least 48 columns.
		if (qtdeCaracterFonte1 >= 48) {
			textoCabecalhoOutrosValores = formataTextoImpressoFonte1("Descrição",
																			"Meio Pagamento           Valor");
		}
		daldanorImpressao.imprimeTexto(textoCabecalhoOutrosValores,
									Fonte.FONTE1,
									Estilo.NORMAL,
									Tamanho.NORMAL,
									Alinhamento.ESQUERDA);

		daldanorImpressao.imprimeLinhaSeparador(	Fonte.FONTE2,
												Estilo.NORMAL,
												Tamanho.NORMAL);
		String linhaMeioPag;

		// Itens
		List<Tuple3<String, String, Double>> resumo = pdvValorDao.resumoDiario(pdvLocal.getDataFiscal());
		for (Tuple3<String, String, Double> item : resumo) {
			// Formatacao
			linhaMeioPag = "";
			// The defaults of 14 for the amount column and 9 for the text fields apply off 80mm.
			// On 80mm they are 21 and 26 when font 2 exceeds 48 columns, otherwise 16 and 12.
			int espacoTipoValorMeioPag = 14;
			int espacoDescMeioPag = 9;

			if (daldanorImpressao.isImpressao80mm()) {
				if (qtdeCaracterFonte2 > 48) {
					espacoTipoValorMeioPag = 21;
					espacoDescMeioPag = 26;
				} else {
					espacoTipoValorMeioPag = 16;
					espacoDescMeioPag = 12;
				}
			}

			// Both text fields are cut to the same limit, so a long description cannot push the
			// amount out of its column.
			String descMeioPag = (item.a.length() > espacoDescMeioPag) ? item.a.substring(0, espacoDescMeioPag) : item.a;
			String tipoMeioPag = (item.b.length() > espacoDescMeioPag) ? item.b.substring(0, espacoDescMeioPag) : item.b;
			// The amount is trimmed before padding so its padding count reflects only the digits
			// and separators.
			String valorMeioPag = Utl.formataMoeda(item.c).trim();
			valorMeioPag = StringUtil.concatenaEspacoString(valorMeioPag, espacoTipoValorMeioPag - valorMeioPag.length(), false);

			// Constroi a linha e imprime
			linhaMeioPag = formataTextoImpressoFonte2(descMeioPag, tipoMeioPag + valorMeioPag);
			daldanorImpressao.imprimeTexto(linhaMeioPag,
										Fonte.FONTE2,
										Estilo.NORMAL,
										Tamanho.NORMAL,
										Alinhamento.ESQUERDA);
		}
		daldanorImpressao.imprimeLinhaSeparadorSecao(	Fonte.FONTE1,
													Estilo.NORMAL,
													Tamanho.NORMAL);
	}


	private void imprimirOutrasOperacoes() {

		// Outras operações
		daldanorImpressao.imprimeTexto("Outras Operações",
									Fonte.FONTE1,
									Estilo.NEGRITO,
									Tamanho.NORMAL,
									Alinhamento.CENTRO);

		daldanorImpressao.imprimeLinhaSeparadorSecao(	Fonte.FONTE1,
													Estilo.NORMAL,
													Tamanho.NORMAL);

		// Resumo
		Tuple3<Double, Double, Double> resumo = outrasDao.resumoDiario(pdvLocal.getDataFiscal());

		// Valor Bruto
		String vAux = "Valor Bruto";
		String valor = Utl.formataMoeda(resumo.a);
		daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(	vAux,
																			qtdeCaracterFonte2 - (valor.length() + vAux.length()),
																			true) + valor,
									Fonte.FONTE2,
									Estilo.NORMAL,
									Tamanho.NORMAL,
									Alinhamento.ESQUERDA);

		// Desconto
		vAux = "Desconto";
		valor = Utl.formataMoeda(resumo.b);
		daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(	vAux,
																			qtdeCaracterFonte2 - (valor.length() + vAux.length()),
																			true) + valor,
									Fonte.FONTE2,
									Estilo.NORMAL,
									Tamanho.NORMAL,
									Alinhamento.ESQUERDA);

		// Acrescimo
		vAux = "Acrescimo";
		valor = Utl.formataMoeda(resumo.c);
		daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(	vAux,
																			qtdeCaracterFonte2 - (valor.length() + vAux.length()),
																			true) + valor,
									Fonte.FONTE2,
									Estilo.NORMAL,
									Tamanho.NORMAL,
									Alinhamento.ESQUERDA);

		// Valor Liquido
		vAux = "Valor Liquido";
		// Net is gross minus discount plus surcharge, for example 100.00 - 10.00 + 5.00 gives
		// 95.00.
		valor = Utl.formataMoeda(resumo.a - resumo.b + resumo.c);
		daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(	vAux,
																			qtdeCaracterFonte2 - (valor.length() + vAux.length()),
																			true) + valor,
									Fonte.FONTE2,
									Estilo.NORMAL,
									Tamanho.NORMAL,
									Alinhamento.ESQUERDA);

		// Linha de separação
		daldanorImpressao.imprimeLinhaSeparadorSecao(	Fonte.FONTE1,
													Estilo.NORMAL,
													Tamanho.NORMAL);
	}

}
