/*
 * Prints the cash-register closing report on the point-of-sale printer. imprimir picks the opening
 * that starts the period (asking the user to choose one when the register is already closed),
 * loads the sale totals for that period into the protected fields, then prints header, sales body,
 * payment means, other values and footer, cuts the paper, optionally adds TEF second-copy
 * receipts, and sends the buffer. The fields are shared state across these steps: limpaCampos
 * zeroes the accumulators, carregaCamposResumoDiario fills the sale totals, and
 * imprimeMeiosPagamentos adds to totalValorGanho, totalReforco and totalSangria before it prints
 * the final balance, so the call order in imprimir matters.
 */
package daldanor.pdv.impressao.caixa;

import daldanor.common.persistance.Dao;
import daldanor.common.tuples.Tuple3;
import daldanor.common.tuples.Tuple4;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utl;
import daldanor.controller.BaseController;
import daldanor.daos.FinalizadoraValorDao;
import daldanor.daos.FinalizadoraValorDocDao;
import daldanor.daos.PdvValorDao;
import daldanor.daos.VendaDao;
import daldanor.entidades.Configs;
import daldanor.entidades.Finalizadora;
import daldanor.entidades.FinalizadoraDocTipo;
import daldanor.entidades.FinalizadoraTipo;
import daldanor.entidades.FinalizadoraValorDoc;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.PdvStatus;
import daldanor.entidades.PdvValor;
import daldanor.entidades.RegistroDiario;
import daldanor.entidades.RegistroDiarioFinalizadora;
import daldanor.entidades.Usuario;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.impressao.DaldanorImpressao.Alinhamento;
import daldanor.pdv.impressao.DaldanorImpressao.Estilo;
import daldanor.pdv.impressao.DaldanorImpressao.Fonte;
import daldanor.pdv.impressao.DaldanorImpressao.Tamanho;
import daldanor.pdv.impressao.Impressao;
import daldanor.service.ConfigService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ImpressaoFechamento extends Impressao
{
	
	/**
	 * Start of the reporting period; every summary query below uses it as its lower bound.
	 */
	protected Date dataAbertura;
	protected PdvLocal pdvLocal;
	protected double valorLiquido;
	protected double descontoTotal;
	protected double acrescimoTotal;
	/**
	 * Cash amount recorded at the chosen opening; it is added to the cash line and to the final
	 * balance.
	 */
	protected double valorInicial;
	protected double valorCancelItens;
	protected double valorCancelCupons;
	protected double valorCancelCuponsAberto;
	protected double valorTotalLiquido;
	protected double valorTotalBruto;
	protected String dataAberturaFormatada;
	protected int quantidadeCanceladoItem;
	protected int quantidadeCanceladoVenda;
	protected int quantidadeCanceladoVendaAberto;
	protected int quantidadeDescontos;
	protected Usuario operador;
	/**
	 * Running totals built up line by line in imprimeMeiosPagamentos and read back for the
	 * "Contas" balance at the end of that method.
	 */
	protected int qtdeVenda;
	protected double totalSangria;
	protected double totalValorGanho;
	protected double totalReforco;
	
	private PdvDaldanor pdvDaldanor = PdvDaldanor.get();
	
	private VendaDao vendaDao;
	private FinalizadoraValorDao finalizadoraValorDao;
	private PdvValorDao pdvValorDao;
	
	/**
	 * Takes the print device, its driver and the characters-per-line of both fonts from the PDV
	 * singleton; qtdeCaracterFonte2 is the line width that every label/value line below pads to.
	 */
	public ImpressaoFechamento() {
		dispositivoImpressao = pdvDaldanor.getDispositivoImpressao();
		daldanorImpressao = dispositivoImpressao.getDaldanorImpressao();
		qtdeCaracterFonte1 = daldanorImpressao.getCaracterFonte1();
		qtdeCaracterFonte2 = daldanorImpressao.getCaracterFonte2();
		vendaDao = Dao.getDaoMov(VendaDao.class);
		finalizadoraValorDao = Dao.getDaoMov(FinalizadoraValorDao.class);
		pdvValorDao = Dao.getDaoMov(PdvValorDao.class);
	}
	
	public void imprimir(String textoTituloFechamento, boolean imprimeComprovTef)
	{
		pdvLocal = pdvDaldanor.getPdvLocal();
		operador = pdvLocal.getOperadorAtivo();
		Tuple3<Usuario, PdvValor, Date> aberturaOperador = null;
		
		// Resets the accumulators first, so totals from an earlier call on the same instance are
		// not added into this report.
		limpaCampos();		
		daldanorImpressao.iniciaImpressora();	
		
		// pegando a abertura para impressao do fechamento (com o caixa fechado o usuario escolhe uma)
		boolean apenasAbertos = pdvLocal.getStatus() != PdvStatus.CAIXA_FECHADO;
		// The open-only flag is set when the register is not closed, but the returned list is read
		// only in the closed branch below.
		List<Tuple3<Usuario, PdvValor, Date>> listAbertura = pdvDaldanor.listarAberturas(pdvLocal.getOperadorAtivo(), apenasAbertos);
		if (pdvLocal.getStatus() == PdvStatus.CAIXA_FECHADO)
		{
			// Each option is the timestamp of an opening, in the same order as listAbertura, so
			// the chosen index maps straight back into that list.
			List<String> opcoes = new ArrayList<String>();
			for (Tuple3<Usuario, PdvValor, Date> abertura : listAbertura)
				opcoes.add(abertura.b.getDataHora().toString());
			
			Integer opcao;
			// Keeps asking until the index is inside the list; a null answer (the user cancelled)
			// returns without printing the report.
			do
			{
				opcao = BaseController.getCarrinhoController().solicitaOpcaoLista("Selecione uma abertura", opcoes);
				if (opcao == null)
					return;
			} while (opcao < 0 || opcao >= listAbertura.size());
			aberturaOperador = listAbertura.get(opcao);
		}
		
		if (aberturaOperador != null)
		{
			dataAbertura = aberturaOperador.b.getDataHora();
			valorInicial = aberturaOperador.b.getValor();
		}
		else
		{
			// With the register open there is no chosen opening: the period starts at the
			// financial date, or at the fiscal date when that is null, and the starting cash comes
			// from the last opening for this PDV, date and operator.
			dataAbertura = pdvLocal.getDataFinanceira() == null ? pdvLocal.getDataFiscal() : pdvLocal.getDataFinanceira();
			PdvValor abertura = pdvValorDao.getUltimaAbertura(pdvDaldanor.getPdv(), dataAbertura, operador);
			valorInicial = abertura.getValor();
		}
		
		dataAberturaFormatada = DateUtils.dateHourMinuteToStr(dataAbertura);
		
		operador = pdvLocal.getOperadorAtivo(); 
		carregaCamposResumoDiario();
		imprimeCabecalho(pdvLocal.getPdv().getLoja());
		imprimeCorpo(textoTituloFechamento);
		imprimeMeiosPagamentos();
		imprimirResumoValores();
		imprimeRodaPe(pdvLocal);
		daldanorImpressao.avancaLinha();
		daldanorImpressao.ativaCorte();
		
		// TEF receipts come after the cut above, so they print as a separate strip.
		if (imprimeComprovTef)
		{
			// For a chosen opening the receipts are filtered by the user stored in that opening
			// (tuple field a); otherwise by the active operator.
			imprimeRelatorioTefVias(dataAbertura, aberturaOperador != null ? aberturaOperador.a : operador);
		}
		daldanorImpressao.avancaLinha();
		daldanorImpressao.imprimir();
	}
	
	@SuppressWarnings("deprecation")
	private void imprimeRelatorioTefVias(Date abertura, Usuario operadorAbertura)
	{
		// Impressão das vias TEF
		if (ConfigService.getInstance().asBoolean(Configs.GER_IMP_TEFVIA_FECHAMENTO))
		{
			// Buscando os documentos de segunda via TEF das vendas desde a abertura escolhida
			String filtro = "id in(\r\n" +
					"\tselect doc.id from FinalizadoraValorDoc doc\r\n" +
					"\tinner join FinalizadoraValor fv on (doc.finalizadoraValorId = fv.id)\r\n" +
					"\tinner join venda v on (fv.vendaId = v.id)\r\n" +
					" inner join pdvlocal pl on (v.pdvid = pl.pdvid)\r\n" +
					"\twhere v.datahora >= " + abertura.getTime() + " and v.operadorId = " + operadorAbertura.getId() + "\r\n" +
					"\tand doc.doctipo = " + FinalizadoraDocTipo.TEF_VIA2.getCodigo() + "\r\n" +
					"\t)";
			
			// The selection is made in SQL from the given opening's date and operator.
			List<FinalizadoraValorDoc> docs = Dao.getDaoMov(FinalizadoraValorDocDao.class).list(filtro);
			// Each stored receipt text is printed centered and followed by a separator line.
			for (FinalizadoraValorDoc doc : docs)
			{
				daldanorImpressao.imprimeTexto(doc.getValor(),															
						Fonte.FONTE2,
						Estilo.NORMAL,
						Tamanho.NORMAL,
						Alinhamento.CENTRO);

				daldanorImpressao.imprimeLinhaSeparador(Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL);
			}
			
			// The extra feed and cut happen only when at least one receipt was printed.
			if (docs.size() > 0)
			{
				daldanorImpressao.avancaLinha();
				daldanorImpressao.ativaCorte();
			}
		}
	}
	
	/**
	 * Prints the sales summary; each line puts the label on the left and the amount on the right,
	 * padded so the two together fill qtdeCaracterFonte2 columns. The trailing "+" or "-" marks
	 * whether the amount adds to or subtracts from the sales.
	 */
	protected void imprimeCorpo(String textoTituloFechamento)
	{
		String vAux = textoTituloFechamento;
		String valor;
		imprimiCabecalhoCorpo(vAux);
		
		vAux  = "Venda Bruta: ";
		valor =  Utl.formataMoeda(valorTotalBruto)+ "+";
		// Padding is width minus both lengths: with a 48-column font, the 13-character label and a
		// 9-character value get 26 spaces between them.
		vAux  = StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte2 -(valor.length() + vAux.length()), true) + valor;
		daldanorImpressao.imprimeTexto(vAux, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
		
		vAux  = "Descontos: (" + quantidadeDescontos + ") ";
		valor =  Utl.formataMoeda(descontoTotal)+ "-";
		vAux  = StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte2 -(valor.length() + vAux.length() ), true) + valor;
		daldanorImpressao.imprimeTexto(vAux, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA );

		vAux  = "Acrescimo: ";
		valor =  Utl.formataMoeda(acrescimoTotal)+ "+";
		vAux  = StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte2 -(valor.length() + vAux.length()), true) + valor;
		daldanorImpressao.imprimeTexto(vAux, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA );
		
		vAux  = "Cancel. Itens: ("  + quantidadeCanceladoItem  + ") ";
		valor =  Utl.formataMoeda(valorCancelItens)+ "-";
		vAux  = StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte2 -(valor.length() + vAux.length()), true) + valor;
		daldanorImpressao.imprimeTexto(vAux, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA  );
		
		vAux  = "Cancel. Cupons: ("+ quantidadeCanceladoVenda + ") ";
		valor =  Utl.formataMoeda(valorCancelCupons)+ "-";
		vAux  = StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte2 -(valor.length() + vAux.length()), true )+ valor;
		daldanorImpressao.imprimeTexto(vAux, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA  );
		
		// Narrow printers get the abbreviated label so the line still fits.
		vAux =  daldanorImpressao.isImpressao80mm() ? "Cancel. Cupons Aberto: " : "Canc. Cup. Aber.:";
		vAux +=  "("+ quantidadeCanceladoVendaAberto +") ";
		valor =  Utl.formataMoeda(valorCancelCuponsAberto)+ "-";
		vAux  = StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte2 -(valor.length() + vAux.length()), true )+ valor;
		daldanorImpressao.imprimeTexto(vAux, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA  );
		
		daldanorImpressao.imprimeLinhaSeparador(Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL);
		vAux  = "Valor Liquido: ";
		valor =  Utl.formataMoeda(valorTotalLiquido);
		vAux  = StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte2 -(valor.length() + vAux.length()), true )+ valor;
		daldanorImpressao.imprimeTexto(vAux, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA  );
			
		vAux  = "Valor Inicial: ";
		valor =  Utl.formataMoeda(valorInicial);
		vAux  = StringUtil.concatenaEspacoString( vAux, qtdeCaracterFonte2 -(valor.length() + vAux.length()), true ) + valor;
		daldanorImpressao.imprimeTexto(vAux, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL,Alinhamento.ESQUERDA  );
		
		daldanorImpressao.imprimeLinhaSeparador(Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL);
		vAux = "Total Liquido: ";
		// Opening cash plus net sales, e.g. 100.00 + 850.00 prints 950.00.
		valor = Utl.formataMoeda( valorInicial + valorTotalLiquido);
		vAux  = StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte2 -(valor.length() + vAux.length()), true )+ valor;
		daldanorImpressao.imprimeTexto(vAux, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA  );
		daldanorImpressao.imprimeLinhaSeparadorSecao(Fonte.FONTE1, Estilo.NORMAL, Tamanho.NORMAL);
	}
	
	/**
	 * Prints one line per payment method with its total, withdrawals and the remaining amount,
	 * then leftover withdrawals, the balance to account for and the sale count.
	 */
	@SuppressWarnings("deprecation")
	protected void imprimeMeiosPagamentos()
	{
		daldanorImpressao.imprimeTexto("Meios de Pagamentos",Fonte.FONTE1, 
				Estilo.NEGRITO, Tamanho.NORMAL, Alinhamento.CENTRO);	
		
		daldanorImpressao.imprimeLinhaSeparadorSecao(Fonte.FONTE1, Estilo.NORMAL, Tamanho.NORMAL);
		String textoCabecalhoMeioPag;
		// From 47 columns the header fits on one line; below that the description header gets its
		// own line and the column header, 29 characters long, is pushed to the right edge.
		if (qtdeCaracterFonte1 >= 47)
			textoCabecalhoMeioPag =  formataTextoImpressoFonte1("Descrição(qtd)", "Vr Total Vr Sangria  Em Aberto");
		else
		{
			daldanorImpressao.imprimeTexto("Descrição(qtd)",Fonte.FONTE1, 
					Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
			textoCabecalhoMeioPag =  StringUtil.concatenaEspacoString("", qtdeCaracterFonte1 - 29, true) + "Valor Total  Sangria   Aberto";
		}
			
		daldanorImpressao.imprimeTexto(textoCabecalhoMeioPag,Fonte.FONTE1, 
				Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
		
		daldanorImpressao.imprimeLinhaSeparador(Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL);
		
		// Column width for each of the three amounts on a payment line.
		int espacoDisponivel = daldanorImpressao.isImpressao80mm() ? 11 : 10;
		if (qtdeCaracterFonte2 > 48)
			espacoDisponivel = daldanorImpressao.isImpressao80mm() ? 15 : 10;

		// Two summaries of the same period: sale totals per payment method, and cash movements
		// where tuple field a is the movement kind, c the amount and d the payment method.
		List<RegistroDiarioFinalizadora> resumoFinalizadoraValor = finalizadoraValorDao.resumoDiario(dataAbertura, null, pdvLocal.getPdv(), operador);
		List<Tuple4<String, String, Double, Finalizadora>> resumoPdvValor = pdvValorDao.resumoDiarioComfinalizadora(dataAbertura, pdvLocal.getPdv(), operador);
		
		// buscando os ids das finalizadoras que possuem sangria ou retirada
		List<Integer> finalizadorasSangriaRetirada = new ArrayList<>();
		for (Tuple4<String, String, Double, Finalizadora> item : resumoPdvValor)
		{
			if (item.a.equals("Sangria") || item.a.equals("Retirada")) 			
				finalizadorasSangriaRetirada.add(item.d.getId());
		}
		
		for (int i = 0; i < resumoFinalizadoraValor.size(); i++)
		{
			Finalizadora finalizadora = resumoFinalizadoraValor.get(i).getFinalizadora();
			String qtdeFinalizadora = String.valueOf(resumoFinalizadoraValor.get(i).getQtdeFinalizadora());
			String vAux =  finalizadora.getDescricao();
			
			double valorTotalDinheiro = resumoFinalizadoraValor.get(i).getValor();
			
			// A credit-voucher method with a negative total is flagged with a leading "*".
			if (finalizadora.getTipo() == FinalizadoraTipo.CONTRAVALE && valorTotalDinheiro < 0)
				vAux = "*" + vAux;
			
			// On 80mm the name shrinks as the count grows: a 2-digit count allows 14 characters, a
			// 4-digit count 12; elsewhere the name may use the line width minus 4.
			if (daldanorImpressao.isImpressao80mm())
				vAux =  (vAux.length() > 13 - (qtdeFinalizadora.length() - 3) ? vAux.substring(0, 13 - (qtdeFinalizadora.length() - 3)) : vAux).trim();
			else
				vAux = (vAux.length() > qtdeCaracterFonte2 - 4 ? vAux.substring(0, qtdeCaracterFonte2 - 4) :  vAux).trim();
			
			vAux += "("+ qtdeFinalizadora +")";
			
			//pegando o Dinheiro- Troco
			if (finalizadora.getTipo() == FinalizadoraTipo.DINHEIRO && finalizadora.getFinalizadoraTroco() != null)
				valorTotalDinheiro -= resumoFinalizadoraValor.get(i).getValorTroco();
			
			double valorSangria = 0, valorReforco = 0;
			// Sums this method's withdrawals ("Sangria" or "Retirada") and reinforcements
			// ("Reforço") from the cash-movement summary.
			for (int j = 0; j < resumoPdvValor.size(); j++)
			{
				if (resumoPdvValor.get(j).d.getId() == finalizadora.getId())
				{
					if (resumoPdvValor.get(j).a.equals("Sangria") || resumoPdvValor.get(j).a.equals("Retirada"))
					{
						finalizadorasSangriaRetirada.remove(resumoPdvValor.get(j).d.getId());
						valorSangria += resumoPdvValor.get(j).c;
					}
					else if (resumoPdvValor.get(j).a.equals("Reforço"))
						valorReforco += resumoPdvValor.get(j).c;
				}
			}
			// The running totals take the amount before opening cash and reinforcement are added,
			// since the final balance adds those separately.
			totalValorGanho += valorTotalDinheiro;
			totalReforco += valorReforco;
			
			// Only the cash method shows opening cash and reinforcements in its displayed total.
			if (finalizadora.getTipo() == FinalizadoraTipo.DINHEIRO)
				valorTotalDinheiro += valorInicial + valorReforco;

			String dinheiro = Utl.formataMoeda(valorTotalDinheiro);
			// The withdrawal column is printed without a minus sign.
			String sangria = Utl.formataMoeda(valorSangria).replace("-", "");
			String total = Utl.formataMoeda(valorTotalDinheiro - valorSangria);
			dinheiro = StringUtil.concatenaEspacoString(dinheiro, espacoDisponivel - dinheiro.length(), false);
			sangria = StringUtil.concatenaEspacoString(sangria, espacoDisponivel - sangria.length(), false);
			total = StringUtil.concatenaEspacoString(total, espacoDisponivel - total.length(), false);
			String valor = dinheiro + sangria + total;
			
			// On 80mm the name and the three amounts share one line; otherwise the name prints on
			// its own line and the amounts go right-aligned on the next.
			if (daldanorImpressao.isImpressao80mm())
				vAux = formataTextoImpressoFonte2(vAux, valor);
			else
			{
				daldanorImpressao.imprimeTexto(vAux, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
				vAux = StringUtil.concatenaEspacoString("", qtdeCaracterFonte2 - valor.length(), true) + valor;
			}
			
			daldanorImpressao.imprimeTexto(vAux, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
			totalSangria += valorSangria;
		}
		
		if (!finalizadorasSangriaRetirada.isEmpty())
		{
			for (Tuple4<String, String, Double, Finalizadora> item : resumoPdvValor)
			{
				// Only movements still in the leftover list and of a withdrawal kind print here,
				// each with its description and amount.
				if (finalizadorasSangriaRetirada.contains(item.d.getId()) && (item.a.equals("Sangria") || item.a.equals("Retirada")))
				{
					String vAux = item.d.getDescricao();
					if (daldanorImpressao.isImpressao80mm())
						vAux =  (vAux.length() > 15 ? vAux.substring(0, 15) : vAux).trim();
					else
						vAux = (vAux.length() > qtdeCaracterFonte2 - 11 ? vAux.substring(0, qtdeCaracterFonte2 - 11) :  vAux).trim();
					
					String dinheiro = Utl.formataMoeda(item.c);
					dinheiro = StringUtil.concatenaEspacoString(dinheiro, espacoDisponivel - dinheiro.length(), false);
					vAux = StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte2 - (dinheiro.length() + vAux.length()), true) + dinheiro;
					
					daldanorImpressao.imprimeTexto(vAux, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
					
					// Removing the id after printing means each stored occurrence of that id lets
					// one matching movement through.
					finalizadorasSangriaRetirada.remove(item.d.getId());
					totalSangria += item.c;
				}
			}
		}
		
		daldanorImpressao.imprimeLinhaSeparadorSecao(Fonte.FONTE1, Estilo.NORMAL, Tamanho.NORMAL);		
		String vAux = "Saldo a prestar";
		daldanorImpressao.imprimeTexto(vAux, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
		
		vAux = "Contas";
		// Balance to account for: sales kept plus opening cash plus reinforcements minus
		// withdrawals, e.g. 1000 + 100 + 50 - 300 = 850.
		String valor = Utl.formataMoeda((totalValorGanho + valorInicial + totalReforco) - totalSangria);
		vAux = StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte2 - (valor.length() + vAux.length()), true) + valor;
		daldanorImpressao.imprimeTexto(vAux, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
		
		vAux  = "CUPONS: ";
		valor = qtdeVenda + "";
		vAux  = StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte2 -(valor.length() + vAux.length()), true )+ valor;
		daldanorImpressao.imprimeTexto(vAux, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA  );
		
		daldanorImpressao.imprimeLinhaSeparadorSecao(Fonte.FONTE1, Estilo.NORMAL, Tamanho.NORMAL);		
	}
	
	/**
	 * Bold centered title followed by a section separator, used as the heading of the sales body.
	 */
	protected void imprimiCabecalhoCorpo(String vAux)
	{
		daldanorImpressao.imprimeTexto(vAux,Fonte.FONTE1, 
				Estilo.NEGRITO, Tamanho.NORMAL, Alinhamento.CENTRO);		
		daldanorImpressao.imprimeLinhaSeparadorSecao(Fonte.FONTE1, Estilo.NORMAL, Tamanho.NORMAL);
	
	}
	
	
	/**
	 * Zeroes the totals that carregaCamposResumoDiario sets and the running sums that
	 * imprimeMeiosPagamentos adds to; imprimir calls it before either of them.
	 */
	public void limpaCampos()
	{
		valorLiquido = 0.0;
		valorTotalBruto = 0.0;
		valorTotalLiquido =0.0;
		descontoTotal = 0.0;
		acrescimoTotal = 0.0;
		quantidadeCanceladoVenda =0;
		quantidadeCanceladoItem =0;
		quantidadeDescontos =0;
		valorCancelItens = 0.0;
		valorCancelCupons = 0.0;
		qtdeVenda =0;
		totalSangria =0.0;
		totalValorGanho = 0.0;
		totalReforco = 0.0;
	}

	/**
	 * Loads the sales summary for the period from dataAbertura, for this PDV and operator, and
	 * derives the amounts printed by imprimeCorpo.
	 */
	private void carregaCamposResumoDiario()
	{
		RegistroDiario resumoVenda = vendaDao.resumoDiario(dataAbertura, null, pdvLocal.getPdv(), operador);
		valorLiquido = resumoVenda.getVrTotalVendaLiquida();							
		quantidadeCanceladoVenda = resumoVenda.getQtdeVendaCancelada();
		quantidadeCanceladoItem = resumoVenda.getQtdeItemCancelado();
		// Discounts and surcharges are the item-level amounts plus the sale-level ones.
		descontoTotal = resumoVenda.getVrTotalItemDesconto() + resumoVenda.getVrTotalVendaDesconto();
		acrescimoTotal = resumoVenda.getVrTotalItemAcrescimo() + resumoVenda.getVrTotalVendaAcrescimo();
		quantidadeCanceladoVenda = resumoVenda.getQtdeVendaCancelada();
		quantidadeCanceladoVendaAberto = resumoVenda.getQtdeVendaCanceladaAberto();
		quantidadeCanceladoItem = resumoVenda.getQtdeItemCancelado();
		quantidadeDescontos = resumoVenda.getQtdeVendaDesconto() + resumoVenda.getQtdeItemDesconto();
		// Cancelled items count both those in completed sales and those in cancelled sales.
		valorCancelItens = resumoVenda.getVrTotalItemCancVendaEncerrada() + resumoVenda.getVrTotalItemCancVendaCancelada();
		valorCancelCupons = resumoVenda.getVrTotalVendaCancelada(); 
		qtdeVenda = resumoVenda.getQtdeVenda();
		valorCancelCuponsAberto = resumoVenda.getVrTotalVendaCanceladaAberto() + resumoVenda.getVrItemCanceladoAberto();
		// Gross sales are rebuilt from net sales: add back every cancelled amount and the
		// discounts, take out the surcharges. E.g. net 850, discounts 30, surcharges 10, cancelled
		// items 20, cancelled receipts 40, open cancellations 0 gives 930.
		valorTotalBruto = valorCancelCuponsAberto + valorCancelCupons + valorCancelItens + valorLiquido + descontoTotal - acrescimoTotal;
		valorTotalLiquido =valorLiquido;
	}
	
	/**
	 * Prints the other cash movements of the period, one line each with description, payment
	 * method and amount; this summary is queried by date only.
	 */
	private void imprimirResumoValores()
	{
		daldanorImpressao.imprimeTexto("Outros Valores",Fonte.FONTE1, 
				Estilo.NEGRITO, Tamanho.NORMAL, Alinhamento.CENTRO);	
		daldanorImpressao.imprimeLinhaSeparadorSecao(Fonte.FONTE1, Estilo.NORMAL, Tamanho.NORMAL);
		
		String textoCabecalhoReusmoValores =  formataTextoImpressoFonte1("Descrição", "Meio Pag.        Valor"); 
		// From 48 columns the wider header with the full "Meio Pagamento" label is used.
		if (qtdeCaracterFonte1 >= 48)
			textoCabecalhoReusmoValores =  formataTextoImpressoFonte1("Descrição", "Meio Pagamento           Valor");

		daldanorImpressao.imprimeTexto(textoCabecalhoReusmoValores,Fonte.FONTE1, 
				Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
		
		daldanorImpressao.imprimeLinhaSeparador(Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL);
		
		List<Tuple3<String, String, Double>> resumo = pdvValorDao.resumoDiario(dataAbertura);
		for (Tuple3<String, String, Double> item : resumo)
		{
			String linhaMeioPag = "";
			
			// Default column widths for narrow printers; 80mm printers widen them, more so above
			// 48 columns.
			int espacoTipoValorMeioPag = 14, espacoDescMeioPag = 9;
			if (daldanorImpressao.isImpressao80mm())
			{
				if (qtdeCaracterFonte2 > 48){
					espacoTipoValorMeioPag = 21;
					espacoDescMeioPag = 26;
				}
				else{
					espacoTipoValorMeioPag = 16;
					espacoDescMeioPag = 12;
				}
			}
		
			String descMeioPag =  item.a.length() > espacoDescMeioPag ? item.a.substring(0, espacoDescMeioPag) : item.a;
			// The payment-method text is cut to the same width as the description.
			String tipoMeioPag =  item.b.length() > espacoDescMeioPag ? item.b.substring(0, espacoDescMeioPag): item.b;
			String valorMeioPag = Utl.formataMoeda(item.c).trim();
			// The amount is padded to its column width, and the description and method+amount pair
			// are then laid out across the line.
			valorMeioPag = StringUtil.concatenaEspacoString(valorMeioPag, espacoTipoValorMeioPag - valorMeioPag.length(), false);
			
			linhaMeioPag = formataTextoImpressoFonte2(descMeioPag, tipoMeioPag + valorMeioPag);
			daldanorImpressao.imprimeTexto(linhaMeioPag, Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL, Alinhamento.ESQUERDA);
		}
		daldanorImpressao.imprimeLinhaSeparadorSecao(Fonte.FONTE1, Estilo.NORMAL, Tamanho.NORMAL);		
	}
}
