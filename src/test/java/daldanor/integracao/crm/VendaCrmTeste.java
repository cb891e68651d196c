/*
 * Builds the shared fixtures of the CRM tests: the closed sale described below, its CrmVenda form,
 * single items, and a CRM client built through the factory from a service JSON. Both venda and
 * cliente start the test database first. The cancelled item and the cancelled 50.00 payment are
 * there so tests can see them dropped. The 18.00 payment matches the live item's net value, 20.00
 * less 2.00.
 */
package daldanor.integracao.crm;

import daldanor.BancoTeste;
import daldanor.entidades.Finalizadora;
import daldanor.entidades.FinalizadoraDocTipo;
import daldanor.entidades.FinalizadoraTipo;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.FinalizadoraValorDoc;
import daldanor.entidades.Loja;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.Pdv;
import daldanor.entidades.TipoCompVendaItem;
import daldanor.entidades.UnidadeMedida;
import daldanor.entidades.Usuario;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaSituacao;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.TipoServico;
import daldanor.integracao.crm.configs.ConfigServicoCrm;

import java.util.Date;

/**
 * Venda encerrada dos testes de CRM, como o carrinho a deixa: loja 12 (CNPJ 12.345.678/0001-90), PDV 3,
 * operador 7, COO 456, cliente 12345678909; um item de 2 x 10,00 com desconto do CRM de 2,00 (promoção
 * dada), um item cancelado, um pagamento em crédito de 18,00 (BIN 123456, NSU 999) e um cancelado.
 */
final class VendaCrmTeste {

	/**
	 * The sale's customer document, which the mocks often echo back.
	 */
	static final String CPF = "12345678909";
	/**
	 * EAN of the live item; the cancelled item uses a different code.
	 */
	static final String EAN = "7891000100103";
	static final Date DATA_HORA = new Date(1714748400000L);

	private VendaCrmTeste() {
	}

	static Venda venda(String codigoPromocao) throws Exception {
		BancoTeste.inicia();
		Loja loja = new Loja();
		loja.setId(91);
		loja.setCodigo(12);
		loja.setCnpj("12.345.678/0001-90");
		Pdv pdv = new Pdv();
		pdv.setId(91);
		pdv.setCodigo(3);
		pdv.setLoja(loja);
		Usuario operador = new Usuario();
		operador.setId(91);
		operador.setCodigo(7);
		operador.setNome("ANA");

		Venda venda = Venda.newVenda();
		venda.setPdv(pdv);
		venda.setOperador(operador);
		venda.setCoo(456);
		venda.setDataHora(DATA_HORA);
		venda.setSituacao(VendaSituacao.FECHADA);
		venda.setCpfCnpjCliente(CPF);
		// T1 here is the id the tests expect as the sale's transaction or session.
		venda.setDadosComplementar("transactionId=T1;");

		VendaItem item = item(EAN, 2, 20);
		// The 2.00 discount is of the CRM item type, and the promotion code is stored on that
		// component. A null codigoPromocao therefore leaves the item without one.
		item.setDesconto(2, 0, TipoCompVendaItem.DESCONTOCRMITEM);
		item.getItemCompValor(TipoCompVendaItem.DESCONTOCRMITEM).setDadosComplementar(codigoPromocao);
		venda.getItens().add(item);
		VendaItem cancelado = item("7891000100110", 1, 5);
		cancelado.setCancelado(true);
		venda.getItens().add(cancelado);

		FinalizadoraValor credito = pagamento(18);
		doc(credito, FinalizadoraDocTipo.TEF_BIN, "123456");
		doc(credito, FinalizadoraDocTipo.TEF_NSU, "999");
		venda.getFinalizadoras().add(credito);
		// A larger cancelled payment, so any test total that counted it would go well past 18.00.
		FinalizadoraValor cancelada = pagamento(50);
		cancelada.setCancelado(true);
		venda.getFinalizadoras().add(cancelada);
		return venda;
	}

	/** A venda como o CRM a recebe (CrmUtils.vendaToCrm). */
	static CrmVenda crmVenda(String codigoPromocao, CrmTipo tipo) throws Exception {
		return CrmUtils.vendaToCrm(venda(codigoPromocao), tipo, true);
	}

	/** O cliente do CRM criado pela fábrica a partir do JSON do serviço, como o CrmService o cria. */
	static <T extends DaldanorIntegracaoCRM> T cliente(TipoServico tipo, String json) throws Exception {
		BancoTeste.inicia();
		ConfigServico servico = new ConfigServico();
		servico.setTipoServico(tipo);
		servico.setJsonConfigs(json);
		// The typed configuration comes from the JSON set above, and the factory uses it to create
		// the client. T is taken from the call site.
		ConfigServicoCrm config = servico.getConfigs();
		return DaldanorIntegracaoCRMFactory.criaIntegracao(config);
	}

	static VendaItem item(String codigo, double qtde, double valorTotal) {
		UnidadeMedida un = new UnidadeMedida();
		un.setId(91);
		un.setSiglaFiscal("UN");
		Mercadoria merc = new Mercadoria();
		merc.setId(91);
		merc.setCodigo("10");
		merc.setDescricaoReduzida("ARROZ");
		// Pack quantity defaults to 1; tests raise it to model multi-unit packs.
		merc.setQtdeEmbalagem(1);
		merc.setUnidadeMedida(un);
		VendaItem item = VendaItem.newVendaItem();
		item.setMercadoria(merc);
		item.setCodigoInformado(codigo);
		item.setQtde(qtde);
		// valorTotal is the line total, not the unit price: item(EAN, 2, 20) is 2 units at 10.00
		// each.
		item.setValorTotal(valorTotal);
		return item;
	}

	private static FinalizadoraValor pagamento(double valor) {
		Finalizadora fin = new Finalizadora();
		fin.setId(91);
		fin.setCodigo(4);
		fin.setTipo(FinalizadoraTipo.CARTAO_CREDITO);
		FinalizadoraValor fv = new FinalizadoraValor();
		fv.setFinalizadora(fin);
		fv.setValor(valor);
		return fv;
	}

	private static void doc(FinalizadoraValor fv, FinalizadoraDocTipo tipo, String valor) {
		FinalizadoraValorDoc doc = new FinalizadoraValorDoc();
		doc.setDocTipo(tipo);
		doc.setValor(valor);
		fv.getDocumentos().add(doc);
	}
}
