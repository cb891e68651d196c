/*
 * Points the PDV at a generic ESC/POS printer whose port is a temporary file. It then asks
 * Impressoes for a cashier-opening slip, a sale receipt carrying an NFC-e key, and a TEF copy
 * printed after a promotional coupon. After each printout the file is read and emptied, so each
 * test checks only its own output. The setup runs once: it loads the test database, makes operator
 * 1 the active operator and creates the printer device through the factory.
 */
package daldanor.pdv.impressao;

import static org.junit.jupiter.api.Assertions.assertTrue;

import daldanor.BancoTeste;
import daldanor.common.persistance.Dao;
import daldanor.daos.FinalizadoraDao;
import daldanor.daos.MercadoriaDao;
import daldanor.daos.PdvValorDao;
import daldanor.daos.UsuarioDao;
import daldanor.entidades.CupomPromocional;
import daldanor.entidades.Finalizadora;
import daldanor.entidades.FinalizadoraDocTipo;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.FinalizadoraValorDoc;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.PdvDispositivoImpressao;
import daldanor.entidades.PdvDispositivoTipo;
import daldanor.entidades.PdvValor;
import daldanor.entidades.PdvValorTipo;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaSATNFCe;
import daldanor.entidades.VendaSituacao;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.PdvFabrica;
import daldanor.pdv.impressao.dispositivo.DispositivoImpressao;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Printouts asked of Impressoes as the controllers ask, on a generic ESC/POS printer writing to a file. */
public class ImpressoesTest {

	/**
	 * Shared by every test; impresso truncates it after each read.
	 */
	private static Path arquivo;

	@BeforeAll
	static void preparaPdv() throws Exception {
		BancoTeste.pdv();
		// The tests read the operator back from here for the opening record and for the sale.
		PdvDaldanor.get().getPdvLocal().setOperadorAtivo(Dao.getDao(UsuarioDao.class).find(1));

		arquivo = Files.createTempFile("impressora", ".prn");
		PdvDispositivo dispositivo = new PdvDispositivo();
		dispositivo.setTipo(PdvDispositivoTipo.IMPRESSORA);
		dispositivo.setModeloImpressao(PdvDispositivoImpressao.GENERIC);
		dispositivo.setPorta(arquivo.toString());
		PdvDaldanor.get().setDispositivoImpressao((DispositivoImpressao) PdvFabrica.getInstance().criaDispositivo(dispositivo));
	}

	/** What reached the printer since the last read, as text: the ESC/POS commands stay as bytes among it. */
	private static String impresso() throws Exception {
		// ISO-8859-1 maps each byte to exactly one char, so command bytes and text survive the
		// conversion one to one.
		String texto = new String(Files.readAllBytes(arquivo), StandardCharsets.ISO_8859_1);
		// Writing an empty array truncates the file, so the next read starts at the next printout.
		Files.write(arquivo, new byte[0]);
		return texto;
	}

	@Test
	public void imprimeAAberturaDoCaixaComOValorInicial() throws Exception {
		PdvValor abertura = new PdvValor();
		abertura.setTipo(PdvValorTipo.ABERTURA);
		abertura.setDataHora(new Date());
		abertura.setPdv(PdvDaldanor.get().getPdv());
		abertura.setOperador(PdvDaldanor.get().getPdvLocal().getOperadorAtivo());
		abertura.setValor(150);
		// The opening record is stored in the movement database before imprimirAbertura is called
		// with null. The printed 150,00 has to come from this stored record.
		Dao.getDaoMov(PdvValorDao.class).insert(abertura);

		Impressoes.getInstance().imprimirAbertura(null);

		// "Valor Inicial:" has 14 characters and "150,00" has 6, so 44 spaces between them reach
		// the 64 columns.
		String texto = impresso();
		assertTrue(texto.contains("Loja Centro\n"), texto);
		assertTrue(texto.contains("ABERTURA\n"), texto);
		assertTrue(texto.contains("LJ: 001 CX: 1 ECF: 1 "), texto);
		assertTrue(texto.contains("Operador: 000001 - Operador\n"), texto);
		// label and value fill the 64 columns of the condensed font
		assertTrue(texto.contains("Valor Inicial:" + " ".repeat(64 - 14 - 6) + "150,00\n"), texto);
	}

	@Test
	public void imprimeOCupomDaVendaComItemPagamentoEChave() throws Exception {
		Venda venda = Venda.newVenda();
		venda.setPdv(PdvDaldanor.get().getPdv());
		venda.setOperador(PdvDaldanor.get().getPdvLocal().getOperadorAtivo());
		venda.setDataHora(new Date());
		venda.setCoo(15);
		venda.setSituacao(VendaSituacao.FECHADA);
		VendaItem item = VendaItem.newVendaItem();
		item.setMercadoria(Dao.getDao(MercadoriaDao.class).find(1));
		item.setVenda(venda);
		item.setCodigoInformado("7891000100103");
		item.setNumItem(1);
		// Two units at a total of 21.80 print with a unit price of 10,90. The 27 characters of the
		// code and description plus the 16 of "2 UN 10,90 21,80" leave 21 spaces of padding in 64
		// columns. The description comes from merchandise 1 in the test database.
		item.setQtde(2);
		item.setValorTotal(21.8);
		venda.getItens().add(item);
		FinalizadoraValor pago = new FinalizadoraValor();
		pago.setFinalizadora(Dao.getDao(FinalizadoraDao.class).find(1));
		pago.setVenda(venda);
		pago.setValor(30);
		// Paying 30.00 against 21.80 leaves 8.20 of change. "Dinheiro" (8) plus 51 spaces plus
		// "30,00" (5) makes 64 columns. "Troco R$" (8) plus 52 spaces plus "8,20" (4) also makes
		// 64.
		pago.setValorTroco(8.2);
		pago.setPago(true);
		venda.getFinalizadoras().add(pago);
		VendaSATNFCe nfce = new VendaSATNFCe();
		nfce.setSituacao(VendaSituacao.FECHADA);
		// The receipt prints the 44 digits of this key in groups of four, without its letter
		// prefix.
		nfce.setChaveCFe("NFe35240512345678000195650030000000159000000151");
		// These bytes are the QR content. In the GS ( k store command the last header bytes before
		// the data are 1, P and 0 (cn 49, fn 80, m 48), so the URL follows them directly.
		nfce.setAssinaturaQRCODECFe("https://nfce/qrcode?p=1".getBytes(StandardCharsets.UTF_8));
		nfce.setProtocoloRetornoSefaz("135240000000015");
		nfce.setnNf(15);
		// Environment type 2 puts the homologation notice on the receipt. The assertions match
		// only the part of the text that comes before its accented letters.
		nfce.setTipoAmbiente(2);
		venda.getSatNFCe().add(nfce);

		Impressoes.getInstance().imprimirCupom(venda);

		String texto = impresso();
		assertTrue(texto.contains("AMBIENTE DE HOMOLOGA"), texto);
		// item line filling the 64 condensed columns; a merchandise not sold by fractions prints a whole quantity
		assertTrue(texto.contains("001 7891000100103 ARROZ 5KG" + " ".repeat(64 - 27 - 16) + "2 UN 10,90 21,80\n"), texto);
		assertTrue(texto.contains("Dinheiro" + " ".repeat(51) + "30,00\n"), texto);
		assertTrue(texto.contains("Troco R$" + " ".repeat(52) + "8,20\n"), texto);
		assertTrue(texto.contains("3524 0512 3456 7800 0195 6500 3000 0000 1590 0000 0151"), texto);
		assertTrue(texto.contains("Protocolo de autoriza"), texto);
		assertTrue(texto.contains("135240000000015"), texto);
		// the QR code content is stored and printed by GS ( k
		assertTrue(texto.contains("1P0https://nfce/qrcode?p=1"), texto);
	}

	@Test
	public void imprimeAViaTefPedidaDepoisDoCupomPromocional() throws Exception {
		Venda venda = Venda.newVenda();
		venda.setPdv(PdvDaldanor.get().getPdv());
		venda.setOperador(PdvDaldanor.get().getPdvLocal().getOperadorAtivo());
		venda.setDataHora(new Date());
		venda.setSituacao(VendaSituacao.FECHADA);
		Finalizadora cartao = new Finalizadora();
		// A Finalizadora built in memory rather than loaded through the DAO, and marked as using
		// TEF. Its TEF_VIA1 document holds the text the reprint must output.
		cartao.setId(99);
		cartao.setUtilizaTEF(true);
		FinalizadoraValor pago = new FinalizadoraValor();
		pago.setFinalizadora(cartao);
		pago.setVenda(venda);
		FinalizadoraValorDoc via = new FinalizadoraValorDoc();
		via.setDocTipo(FinalizadoraDocTipo.TEF_VIA1);
		via.setValor("VIA DO CLIENTE");
		pago.getDocumentos().add(via);
		venda.getFinalizadoras().add(pago);
		CupomPromocional cupom = new CupomPromocional();
		cupom.setTextoCupom("PROMOCAO");

		// The promotional coupon prints first and the TEF reprint after it. A single read covers
		// both, so only the presence of the copy text is checked.
		Impressoes.getInstance().imprimeCupomPromocional(cupom, venda, null);
		Impressoes.getInstance().reimpressaoTEF(venda);

		assertTrue(impresso().contains("VIA DO CLIENTE"));
	}
}
