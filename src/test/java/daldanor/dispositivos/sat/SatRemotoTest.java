/*
 * Starts the fiscal server stub once, on two free ports with a temporary data folder passed as
 * system properties. The tests then send a sale to its SAT service through SatRemoto and check the
 * returned CF-e and the reply to a print request.
 */
package daldanor.dispositivos.sat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import daldanor.BancoTeste;
import daldanor.cfe.CFeUtil;
import daldanor.common.persistance.Dao;
import daldanor.daos.FinalizadoraDao;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.OrigemMercadoria;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.PdvDispositivoTipo;
import daldanor.entidades.Sat;
import daldanor.entidades.TipoCompVendaItem;
import daldanor.entidades.TipoMercadoria;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaSituacao;
import daldanor.pdv.PdvFabrica;
import daldanor.pdv.sat.DaldanorSat;
import daldanor.stubs.fiscal.ServidorFiscal;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Emission of a sale's CF-e through the SAT service of the fiscal server, run here on free ports. */
public class SatRemotoTest {

	private static int portaSat;

	@BeforeAll
	static void iniciaServidorFiscal() throws Exception {
		BancoTeste.pdv();
		portaSat = portaLivre();
		// The properties are set before ServidorFiscal.main runs, so the server listens on the
		// ports chosen here.
		System.setProperty("fiscal.portaSat", String.valueOf(portaSat));
		System.setProperty("fiscal.portaNfce", String.valueOf(portaLivre()));
		System.setProperty("fiscal.dados", Files.createTempDirectory("fiscal").toString());
		ServidorFiscal.main(new String[0]);
	}

	private static int portaLivre() throws Exception {
		// Binding port 0 makes the system pick a free port, and try-with-resources closes the
		// socket so the server can bind that number.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	@Test
	public void emiteOCFeDaVendaComOTotalDosItensEDescontos() throws Exception {
		Venda venda = Venda.newVenda();
		venda.setPdv(BancoTeste.pdv());
		venda.setDataHora(new Date());
		venda.setSituacao(VendaSituacao.FECHADA);
		venda.setCoo(31);
		Mercadoria arroz = new Mercadoria();
		arroz.setId(1);
		arroz.setTipo(TipoMercadoria.PRODUTO);
		arroz.setCodigo("7891000100103");
		arroz.setDescricao("Arroz tipo 1 5kg");
		arroz.setOrigem(OrigemMercadoria.ORIGEM0);
		VendaItem item = VendaItem.newVendaItem();
		item.setVenda(venda);
		item.setMercadoria(arroz);
		item.setCodigoInformado("7891000100103");
		item.setCfop("5102");
		item.setCstIcms("40");
		item.setCstPis("04");
		item.setCstCofins("04");
		item.setQtde(3);
		item.setValorTotal(3 * 7.33);
		item.setDesconto(0.5, 0, TipoCompVendaItem.DESCONTOITEM);
		item.setDescontoSubTotal(1.49, TipoCompVendaItem.DESCONTOSUBTOTAL, null, 0);
		venda.getItens().add(item);
		FinalizadoraValor dinheiro = new FinalizadoraValor();
		dinheiro.setFinalizadora(Dao.getDao(FinalizadoraDao.class).findKey(1));
		dinheiro.setVenda(venda);
		// The 20.00 paid equals the net total, so the CF-e must show zero change.
		dinheiro.setValor(20);
		venda.getFinalizadoras().add(dinheiro);

		Sat configuracao = new Sat();
		configuracao.setCnpjSoftwareHouse("11111111000111");
		configuracao.setAssinaturaAC("ASSINATURA");
		configuracao.setCodigoAtivacao("12345678");
		configuracao.setVersaoLeiaute(0.08);
		PdvDispositivo dispositivo = new PdvDispositivo();
		dispositivo.setTipo(PdvDispositivoTipo.SAT);
		dispositivo.setHostName("localhost");
		dispositivo.setPortaRede(portaSat);
		dispositivo.setSat(configuracao);
		// The factory builds the SAT device from the network host and port, so it returns a
		// SatRemoto pointed at the stub server.
		SatRemoto sat = (SatRemoto) PdvFabrica.getInstance().criaDispositivo(dispositivo);

		// as Sat.enviaVenda sends it
		DaldanorSat.RetornoSAT retorno = sat.EnviarDadosVenda(123456, sat.getCodigoAtivacao(), CFeUtil.get().geraDadosVenda(venda, configuracao));

		// The return text is passed as the failure message, so a wrong code shows the server's
		// explanation.
		assertEquals(6000, retorno.getEEEEE(), retorno.getTextoRetorno());
		// 3 x 7.33 = 21.99, less 0.50 on the item and 1.49 on the subtotal
		assertEquals(20.0, retorno.getValorTotalCFe());
		String chave = retorno.getChageAcesso();
		// The pattern fixes the prefix and a middle run of digits and only counts the rest: 4
		// digits before it and 22 after.
		assertTrue(chave.matches("CFe35\\d{4}1234567800019559\\d{22}"), chave);
		// The XML comes back in Base64 and is decoded as UTF-8 so the total and change tags can be
		// checked as text.
		String xml = new String(Base64.getDecoder().decode(retorno.getArqbase64()), StandardCharsets.UTF_8);
		assertTrue(xml.contains("<vCFe>20.00</vCFe>") && xml.contains("<vTroco>0.00</vTroco>"), xml);
		// The emission time must fall within one minute of the local clock.
		assertTrue(Math.abs(retorno.getDataHoraEmissao().getTime() - System.currentTimeMillis()) < 60_000, retorno.getTextoRetorno());
	}

	@Test
	public void impressaoPeloServicoSatDevolveARespostaDoServico() throws Exception {
		// Built directly from host, port, activation code and layout version, without the factory.
		SatRemoto sat = new SatRemoto("localhost", portaSat, "12345678", 0.08);
		ByteArrayOutputStream cupom = new ByteArrayOutputStream();
		cupom.write("CUPOM".getBytes(StandardCharsets.UTF_8));

		// Only the code and message part of the reply is checked.
		assertTrue(sat.ImpressaoCupom(cupom).contains("|00000|Impressão enviada"));
	}
}
