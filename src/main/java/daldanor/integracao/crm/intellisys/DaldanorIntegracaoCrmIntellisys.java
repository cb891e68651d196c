/*
 * Adapts the CRM integration contract to an Intellisys back end. Customer lookups go through a
 * RetagIntellisys query. Sale consultation, submission and cancellation are each turned into a
 * Fideliz request by vendaToFideliz and sent through FidelizService. A consultation reply comes
 * back through fidelizToVenda, which turns any resultado other than 1 into an error on the
 * returned CrmVenda. Both helpers are built once in the constructor from the same configuration
 * and reused on every call, while the remaining contract methods do nothing and return null.
 */
package daldanor.integracao.crm.intellisys;

import daldanor.DaldanorIntegradorCRM;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.CrmUtil;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.StringUtil;
import daldanor.integracao.crm.DaldanorIntegracaoCRM;
import daldanor.integracao.crm.CrmCashback;
import daldanor.integracao.crm.CrmCliente;
import daldanor.integracao.crm.CrmConsultaCliente;
import daldanor.integracao.crm.CrmConsultaClienteResposta;
import daldanor.integracao.crm.CrmMercadoria;
import daldanor.integracao.crm.CrmTipoCadastro;
import daldanor.integracao.crm.CrmValeGas;
import daldanor.integracao.crm.CrmVenda;
import daldanor.integracao.crm.CrmVendaFinaliz;
import daldanor.integracao.crm.CrmVendaItem;
import daldanor.integracao.crm.configs.ConfigCrmCampoCadastroAtualiza;
import daldanor.integracao.crm.configs.ConfigServicoCrm;
import daldanor.integracao.crm.configs.ConfigServicoCrmIntellisys;
import daldanor.integracao.retag.RetagConsultaCliente;
import daldanor.integracao.retag.RetagRespConsultaCliente;
import daldanor.integracao.retag.RetagResposta;

import java.util.List;

public class DaldanorIntegracaoCrmIntellisys extends DaldanorIntegracaoCRM {

	private RetagIntellisys retag;
	private FidelizService service;

	public DaldanorIntegracaoCrmIntellisys(final ConfigServicoCrm config) {
		super(config);
		// The cast needs the Intellisys configuration subtype, and any other ConfigServicoCrm
		// fails here with a ClassCastException; the last argument passes the XML format flag to
		// the service.
		ConfigServicoCrmIntellisys conf = (ConfigServicoCrmIntellisys) config;
		retag = new RetagIntellisys(conf);
		service = new FidelizService(conf.getHostName(), conf.getPortaWebService(), conf.isXmlFormatoDaldanorL());
	}

	@Override
	public CrmConsultaClienteResposta consultaCliente(final String codigoDigitado) {
		RetagConsultaCliente rc = new RetagConsultaCliente();
		rc.setTipoServico(2);
		rc.setCodFuncao(176);
		// The typed code must be numeric: Long.valueOf throws NumberFormatException for input such
		// as "" or "12a", and the exception reaches the caller.
		rc.setCodCliente(Long.valueOf(codigoDigitado));

		if (DaldanorIntegradorCRM.isGeraLog())
			geraLog("Consultando cliente: " + codigoDigitado);

		RetagResposta resp = retag.consultaRetag(rc);

		if (DaldanorIntegradorCRM.isGeraLog()) {
			String json = DaldanorGson.getGson().toJson(resp);
			geraLog("Resposta consultando cliente (" + codigoDigitado + ") - :" + json);
		}

		CrmConsultaClienteResposta ret = new CrmConsultaClienteResposta();
		int codRet = resp.getCodRetorno();
		// Codes 0 and -1 both count as a registered customer and the reply is cast to
		// RetagRespConsultaCliente; -1 only blanks the name. Code 2 marks the customer as not
		// registered, and any other code, e.g. 5, gives "Erro CRM: 5" with the registration status
		// left unset.
		if (codRet == 0 || codRet == -1) {
			RetagRespConsultaCliente rcc = (RetagRespConsultaCliente) resp;
			ret.setCpfCnpj(String.valueOf(rcc.getCliNroCPF()));
			ret.setNome(codRet == -1 ? "" : rcc.getCliNome());
			ret.setRg(rcc.getCliNroRG());
			ret.setDataNascimento(rcc.getCliDataNascimento());
			ret.setTabelaPrecoCodigo(rcc.getPrecoVenda1());
			// A balance of 0 or less leaves the cashback value unset instead of storing zero.
			if (rcc.getSaldoDisponivel() > 0)
				ret.setValorCashBack(rcc.getSaldoDisponivel());
			ret.setCadastrado(CrmTipoCadastro.CADASTRADO);
		} else if (codRet == 2) {
			ret.setMensagemErro("Cliente não cadastrado");
			ret.setCadastrado(CrmTipoCadastro.NAO_CADASTRADO); // não cadastrado no CRM
		} else {
			ret.setMensagemErro("Erro CRM: " + codRet);
		}
		return ret;
	}

	@Override
	public CrmConsultaClienteResposta cadastraCliente(final CrmCliente cliente) {
		// não necessário
		return null;
	}

	@Override
	public String atualizaCliente(final List<ConfigCrmCampoCadastroAtualiza> campo, final CrmConsultaCliente cliente) {
		// não necessário
		return null;
	}

	@Override
	public CrmVenda consultaVenda(final CrmVenda venda) {
		// Without a CPF/CNPJ the service is not called and an empty sale is returned.
		if (StringUtil.nullOrEmpty(venda.getCpfCnpj()))
			return new CrmVenda();

		FidelizIn in = vendaToFideliz(venda, 0);
		FidelizOut out = service.consultaVenda(in);

		return fidelizToVenda(out);
	}

	/**
	 * The tipoVenda value chooses which sections are filled. With 0 (consultaVenda) only items are
	 * sent. With 2 (enviaVenda) items, finalizadoras and the cashback used are sent. With 9
	 * (estornaVenda) the header and the cashback are sent. tipoAcesso and idAcesso stay 0.
	 */
	private FidelizIn vendaToFideliz(final CrmVenda venda, final int tipoVenda) {
		FidelizIn ret = new FidelizIn();
		FidelizDadosIn dados = new FidelizDadosIn();
		ret.dados = dados;

		dados.tipoVenda = tipoVenda;
		dados.idCliente = venda.getCpfCnpj();
		dados.codigoLoja = venda.getCodigoLoja();
		dados.dataVenda = DateUtils.dateToStr(venda.getDataHora(), DateUtils.FormatsDate.DATE_NO_MASK);
		dados.horaVenda = DateUtils.dateToStr(venda.getDataHora(), DateUtils.FormatsDate.HOUR_MINUTE_NO_MASK);
		dados.numPdv = venda.getCodigoPdv();
		dados.numDoc = venda.getCoo();
		dados.operador = venda.getCodigoOperador();

		if (tipoVenda == 2 || tipoVenda == 9) {
			// The complementary data is read as "valorCashBack=<number>"; for example,
			// "valorCashBack=12.50" splits into the key and "12.50", giving 12.5. Any other key
			// leaves cashbackUtilizado null, so the element is left out.
			String cashback = CrmUtil.getDadosComplementares(venda.getContext(), "valorCashBack");
			if (!StringUtil.nullOrEmpty(cashback)) {
				String[] parts = cashback.split("=");
				if (parts[0].equals("valorCashBack"))
					dados.cashbackUtilizado = Double.parseDouble(parts[1]);
			}
		}

		// tabela de produtos
		if (tipoVenda == 0 || tipoVenda == 2) {
			dados.itens = new FidelizDadosIn.FidelizItems();
			dados.numItens = venda.getItens().size();
			List<FidelizItemIn> itens = dados.itens.itens;
			for (CrmVendaItem vi : venda.getItens()) {
				FidelizItemIn item = new FidelizItemIn();
				itens.add(item);
				// Positions are 1-based in the request, so item index 0 is sent as posicao 1;
				// fidelizToVenda subtracts 1 to match reply items back to the same index.
				item.posicao = vi.getIndex() + 1;
				// Product codes must parse as a long, or NumberFormatException is thrown.
				item.codigo = Long.valueOf(vi.getCodigo());
				item.quantidade = vi.getQtde();
				item.valorUnitario = vi.getValorUnitario();
				item.valorTotal = vi.getValorLiquido();
			}
		}

		// tabela de finalizadoras
		if (tipoVenda == 2) {
			dados.finalizadoras = new FidelizDadosIn.FidelizFinalizadoras();
			List<FidelizFinalizIn> finalizadoras = dados.finalizadoras.finalizadoras;
			int pos = 1;
			for (CrmVendaFinaliz vf : venda.getFinalizadoras()) {
				FidelizFinalizIn fi = new FidelizFinalizIn();
				finalizadoras.add(fi);
				// Finalizadora positions are numbered from 1 in list order rather than taken from
				// the sale.
				fi.posicao = pos++;
				fi.codigo = vf.getCodigo();
				fi.valor = vf.getValorLiquido();
				fi.qtdeParcelas = vf.getTotalParcelas();
			}
		}

		return ret;
	}

	private CrmVenda fidelizToVenda(final FidelizOut out) {
		CrmVenda ret = new CrmVenda();
		// Only resultado 1 counts as success; otherwise the reply message, or "Erro CRM: <n>" when
		// it is empty, is stored as the error and no sale data is copied.
		if (out.resultado != 1) {
			if (StringUtil.nullOrEmpty(out.mensagemResultado))
				ret.setErro("Erro CRM: " + out.resultado);
			else
				ret.setErro(out.mensagemResultado);
			return ret;
		}
		FidelizDadosOut dados = out.dados;
		ret.setCodigoLoja(dados.codigoLoja);
		ret.setCodigoPdv(dados.numPdv);
		ret.setCpfCnpj(dados.idCliente);

		// Only the position, campaign code and discount of each returned item are copied; the
		// campaign code becomes its decimal text, e.g. 37 becomes "37".
		if (dados.itens != null && dados.itens.itens != null && dados.itens.itens.size() > 0) {
			List<CrmVendaItem> itens = ret.getItens();
			for (FidelizItemOut io : dados.itens.itens) {
				CrmVendaItem vi = new CrmVendaItem();
				itens.add(vi);
				vi.setIndex(io.posicao - 1);
				vi.setCodigoPromocao(String.valueOf(io.codigoCampanha));
				vi.setValorDesconto(io.valorDesconto);
			}
		}

		return ret;
	}

	@Override
	public String enviaVenda(final CrmVenda venda) {
		FidelizIn in = vendaToFideliz(venda, 2);
		FidelizOut out = service.enviaVenda(in);
		// The print text is copied only when non-empty. Only resultado 1 is success; otherwise the
		// service message, or "Erro CRM: <n>" when it is empty, is returned.
		if (!StringUtil.nullOrEmpty(out.textoImprimir))
			venda.setMsgCupomFiscal(out.textoImprimir);
		if (out.resultado != 1)
			return StringUtil.nullOrEmpty(out.mensagemResultado) ? "Erro CRM: " + out.resultado : out.mensagemResultado;
		return null;
	}

	@Override
	public String estornaVenda(final CrmVenda venda) {
		// When isCanceladoAberto() is true nothing is sent; otherwise the cancellation reply is
		// ignored and null is returned whatever the service answered.
		if (venda.isCanceladoAberto())
			return null;
		FidelizIn in = vendaToFideliz(venda, 9);
		service.cancelaVenda(in);
		return null;
	}

	@Override
	public String enviaResumoDiario(final String jsonResumo) {
		// não necessário
		return null;
	}

	@Override
	public String enviaCadastroMercadorias(final List<CrmMercadoria> mercadorias) {
		// não necessário
		return null;
	}

	@Override
	public CrmCashback resgateCashback(final CrmVenda venda) {
		// não necessário
		return null;
	}

	@Override
	public void estornaCashback(final String cpfCnpj, final String idTransacao) {
		// não necessário
	}

	@Override
	public String confirmaCrm(final CrmConsultaCliente cliente) {
		// não necessário
		return null;
	}

	@Override
	public String enviaValeGas(final CrmValeGas valeGas) {
		// não necessário
		return null;
	}
}
