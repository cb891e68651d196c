/*
 * Checks the CF-e XML that CFeUtil.geraDadosVenda builds from a sale held only in memory plus the
 * Sat settings, on the PDV and catalogue prepared by BancoTeste. The helpers mercadoria, item and
 * pagamento build entities without storing them and append items and payments to the sale's lists.
 * The class setup writes one IBPT rate row straight into the catalogue file and deletes it after
 * all tests. The first test compares the whole document as one string, so any change of tag order,
 * decimal places or escaping fails it; the second expects a UserException for a PIS CST that has
 * no group.
 */
package daldanor.cfe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import daldanor.BancoTeste;
import daldanor.common.exceptions.UserException;
import daldanor.common.persistance.DaldanorConnection;
import daldanor.common.persistance.Dao;
import daldanor.daos.FinalizadoraDao;
import daldanor.entidades.FinalizadoraDocTipo;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.FinalizadoraValorDoc;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.OrigemMercadoria;
import daldanor.entidades.Sat;
import daldanor.entidades.TipoCompVendaItem;
import daldanor.entidades.TipoMercadoria;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaSituacao;
import daldanor.persistence.ConnectionFactory;

import java.util.Date;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class CFeUtilTest {

	/**
	 * Runs once before the tests; row id 90 is deleted by removeTributo, so other test classes
	 * that share the catalogue do not see it.
	 */
	@BeforeAll
	static void tributoAproximado() throws Exception {
		// IBPT rates of the rice's NCM in the store's state: the item then carries its approximate tax
		cad("insert into tributoibpt (id, uf, ncm, tipo, nacionalFederal, importadosFederal, estadual, municipal) values (90, 26, '10063021', 0, 4.2, 0, 12, 0)");
	}

	@AfterAll
	static void removeTributo() throws Exception {
		cad("delete from tributoibpt where id = 90");
	}

	/**
	 * Opens its own connection on dados/pdvCad.db in the folder that BancoTeste.inicia creates,
	 * which is the same file the DAOs read; it runs one statement per call.
	 */
	private static void cad(String sql) throws Exception {
		try (DaldanorConnection conn = ConnectionFactory.createConnection(BancoTeste.inicia().resolve("dados/pdvCad.db").toString())) {
			conn.getConnection().createStatement().executeUpdate(sql);
		}
	}

	/**
	 * Sets only what the generator reads here: PRODUTO type, origin 0 (the Orig tag of ICMS) and
	 * unit 1, which the expected XML shows as UN; a null ncm leaves the NCM tag out of prod.
	 */
	private static Mercadoria mercadoria(int id, String codigo, String descricao, String ncm) {
		Mercadoria mercadoria = new Mercadoria();
		mercadoria.setId(id);
		mercadoria.setTipo(TipoMercadoria.PRODUTO);
		mercadoria.setCodigo(codigo);
		mercadoria.setDescricao(descricao);
		mercadoria.setOrigem(OrigemMercadoria.ORIGEM0);
		mercadoria.setNcm(ncm);
		mercadoria.setUnidadeMedidaId(1);
		return mercadoria;
	}

	/**
	 * Items go into the sale's list in call order, and the expected XML numbers the uncancelled
	 * ones nItem 1, 2, ... in that order; the item's NCM is copied from its merchandise.
	 */
	private static VendaItem item(Venda venda, Mercadoria mercadoria, String codigoInformado, double qtde, double valorTotal, String cfop) {
		VendaItem item = VendaItem.newVendaItem();
		item.setVenda(venda);
		item.setMercadoria(mercadoria);
		item.setCodigoInformado(codigoInformado);
		item.setNcm(mercadoria.getNcm());
		item.setQtde(qtde);
		item.setValorTotal(valorTotal);
		item.setCfop(cfop);
		venda.getItens().add(item);
		return item;
	}

	/**
	 * The finalizadora is looked up by its code in the catalogue, and the payment is only appended
	 * to the sale, never stored.
	 */
	private static FinalizadoraValor pagamento(Venda venda, int codigo, double valor) {
		FinalizadoraValor pagamento = new FinalizadoraValor();
		pagamento.setFinalizadora(Dao.getDao(FinalizadoraDao.class).findKey(codigo));
		pagamento.setVenda(venda);
		pagamento.setValor(valor);
		venda.getFinalizadoras().add(pagamento);
		return pagamento;
	}

	@Test
	public void geraOsDadosDaVendaComItensTributosPagamentosETotais() throws Exception {
		Venda venda = Venda.newVenda();
		venda.setPdv(BancoTeste.pdv());
		venda.setDataHora(new Date());
		venda.setSituacao(VendaSituacao.ABERTA);
		// COO 21 and PDV 1 come back in infCpl as "PDV: 1 / COO: 21".
		venda.setCoo(21);
		// The formatted CPF reaches dest/CPF with its punctuation stripped, and the & of the name
		// is escaped as &amp;.
		venda.setCpfCnpj("123.456.789-09");
		venda.setNome("Joao & Filhos");

		// Quantity 2 for 21.80 gives vUnCom 21.80 / 2 = 10.900; the 13-digit code is sent as both
		// cProd and cEAN.
		VendaItem arroz = item(venda, mercadoria(1, "7891000100103", "Arroz tipo 1 5kg", "10063021"), "7891000100103", 2, 21.8, "5102");
		arroz.setDesconto(1.8, 0, TipoCompVendaItem.DESCONTOITEM);
		arroz.setCstIcms("00");
		arroz.setAliqIcms(18);
		arroz.setCstPis("01");
		arroz.setBcPis(20);
		arroz.setAliqPis(1.65);
		arroz.setCstCofins("01");
		arroz.setBcCofins(20);
		arroz.setAliqCofins(7.6);
		// 0.84 + 2.40 = 3.24 is the item's vItem12741 and, as no other item carries approximate
		// tax, also vCFeLei12741 in total.
		arroz.setVrTribAproxNacionalFederal(0.84);
		arroz.setVrTribAproxEstadual(2.4);

		VendaItem feijao = item(venda, mercadoria(2, "2002", "Feijão carioca 1kg", null), "2002", 1, 8.99, "5405");
		feijao.setCsosn("102");
		feijao.setCstPis("04");
		feijao.setCstCofins("04");
		// The 1.00 subtotal discount share shows only as vDescSubtot 1.00 in total, with no vDesc
		// in the feijão's prod.
		feijao.setDescontoSubTotal(1, TipoCompVendaItem.DESCONTOSUBTOTAL, null, 0);
		// A third, cancelled copy of the feijão is added last; it gets no det, so the numbering
		// stops at 2.
		item(venda, mercadoria(2, "2002", "Feijão carioca 1kg", null), "2002", 1, 8.99, "5405").setCancelado(true);

		pagamento(venda, 1, 20);
		FinalizadoraValor cartao = pagamento(venda, 3, 10);
		// An acquirer document on the card payment becomes its cAdmC 004.
		FinalizadoraValorDoc credenciadora = new FinalizadoraValorDoc();
		credenciadora.setDocTipo(FinalizadoraDocTipo.TEF_COD_CREDENCIADORA_SAT);
		credenciadora.setValor("004");
		cartao.getDocumentos().add(credenciadora);
		// The cancelled 5.00 cash payment gives no MP group.
		pagamento(venda, 1, 5).setCancelado(true);

		Sat sat = new Sat();
		sat.setCnpjSoftwareHouse("11.111.111/0001-11");
		sat.setAssinaturaAC("ASSINATURA");
		sat.setVersaoLeiaute(0.08);

		// The emit CNPJ and numeroCaixa 001 are not set on the sale; they come from the store and
		// PDV 1 of the test catalogue.
		assertEquals("<CFe><infCFe versaoDadosEnt=\"0.08\">"
				+ "<ide><CNPJ>11111111000111</CNPJ><signAC>ASSINATURA</signAC><numeroCaixa>001</numeroCaixa></ide>"
				+ "<emit><CNPJ>12345678000195</CNPJ><indRatISSQN>N</indRatISSQN></emit>"
				+ "<dest><CPF>12345678909</CPF><xNome>Joao &amp; Filhos</xNome></dest>"
				// item discount in vDesc; quantity with 4 decimals, unit value with 3
				+ "<det nItem=\"1\"><prod><cProd>7891000100103</cProd><cEAN>7891000100103</cEAN><xProd>Arroz tipo 1 5kg</xProd>"
				+ "<NCM>10063021</NCM><CFOP>5102</CFOP><uCom>UN</uCom><qCom>2.0000</qCom><vUnCom>10.900</vUnCom><indRegra>A</indRegra>"
				+ "<vDesc>1.80</vDesc></prod>"
				// approximate tax 0.84 + 2.40; PIS and COFINS rates as fractions
				+ "<imposto><vItem12741>3.24</vItem12741><ICMS><ICMS00><Orig>0</Orig><CST>00</CST><pICMS>18.00</pICMS></ICMS00></ICMS>"
				+ "<PIS><PISAliq><CST>01</CST><vBC>20.00</vBC><pPIS>0.0165</pPIS></PISAliq></PIS>"
				+ "<COFINS><COFINSAliq><CST>01</CST><vBC>20.00</vBC><pCOFINS>0.0760</pCOFINS></COFINSAliq></COFINS></imposto></det>"
				// a code that is no EAN gives no cEAN; the subtotal discount share is not an item discount
				+ "<det nItem=\"2\"><prod><cProd>2002</cProd><xProd>Feijão carioca 1kg</xProd><CFOP>5405</CFOP><uCom>UN</uCom>"
				+ "<qCom>1.0000</qCom><vUnCom>8.990</vUnCom><indRegra>A</indRegra></prod>"
				+ "<imposto><ICMS><ICMSSN102><Orig>0</Orig><CSOSN>102</CSOSN></ICMSSN102></ICMS><PIS><PISNT><CST>04</CST></PISNT></PIS>"
				+ "<COFINS><COFINSNT><CST>04</CST></COFINSNT></COFINS></imposto></det>"
				+ "<total><DescAcrEntr><vDescSubtot>1.00</vDescSubtot></DescAcrEntr><vCFeLei12741>3.24</vCFeLei12741></total>"
				// the cancelled item and payment are left out; the card carries its acquirer
				+ "<pgto><MP><cMP>01</cMP><vMP>20.00</vMP></MP><MP><cMP>03</cMP><vMP>10.00</vMP><cAdmC>004</cAdmC></MP></pgto>"
				+ "<infAdic><infCpl>PDV: 1 / COO: 21</infCpl></infAdic></infCFe></CFe>", CFeUtil.get().geraDadosVenda(venda, sat));
	}

	@Test
	public void pisDeCstSemGrupoInterrompeAGeracao() throws Exception {
		// A bare sale with one item and one payment is enough, because the generation is expected
		// to stop at the item's taxes.
		Venda venda = Venda.newVenda();
		venda.setPdv(BancoTeste.pdv());
		VendaItem item = item(venda, mercadoria(2, "2002", "Feijão carioca 1kg", null), "2002", 1, 8.99, "5405");
		item.setCsosn("102");
		// CST 50 for PIS, while COFINS keeps the 04 that the first test shows as COFINSNT, so the
		// expected message names PIS only.
		item.setCstPis("50");
		item.setCstCofins("04");
		pagamento(venda, 1, 10);

		assertEquals("CF-e: PIS não informado.", assertThrows(UserException.class, () -> CFeUtil.get().geraDadosVenda(venda, new Sat())).getMessage());
	}
}
