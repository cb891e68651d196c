/*
 * Builds a sale with one closed fiscal record and registers a temporary green-coupon service in
 * the catalogue. It then obtains the service and walks it through the CPF lookup, sending the
 * coupon and cancelling it against the local external-services endpoint. The catalogue entry is
 * removed in a finally block before any call is made on the service. So the test relies on get
 * having read the configuration when it created the service.
 */
package daldanor.integracao.cupomverde.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import daldanor.BancoTeste;
import daldanor.ServicosExternosTeste;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaSATNFCe;
import daldanor.entidades.VendaSituacao;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.TipoServico;
import daldanor.integracao.cupomverde.entidade.CupomVerdeResponse;

import org.junit.jupiter.api.Test;

/**
 * O cupom verde pelo serviço configurado no catálogo: a escolha do cliente, o cupom fiscal da venda enviado ao
 * CPF uma só vez (o reenvio volta "Cupom já registrado", que o PDV aceita) e o cancelamento.
 */
public class CupomVerdeServiceTest {

	private static final String CPF = "52998224725";

	@Test
	public void enviaOCupomFiscalAoCpfUmaSoVezECancelaPelaChave() throws Exception {
		Venda venda = BancoTeste.venda(17.90);
		VendaSATNFCe fiscal = new VendaSATNFCe();
		fiscal.setSituacao(VendaSituacao.FECHADA);
		// The key ends with the sale id, so sales with different ids get different keys. The
		// repeated send and cancel below rely on the server remembering this key between calls.
		fiscal.setChaveCFe("CFe35250111222333000181590000001230001234567" + venda.getId());
		fiscal.setArqCFeSAT("<CFe/>".getBytes());
		venda.getSatNFCe().add(fiscal);
		// The cupomSempreVerde:true entry in this JSON is what opcaoCupomSempreVerde reports
		// further down.
		ConfigServico config = ServicosExternosTeste.servico(902, TipoServico.CUPOM_VERDE,
				"{hostAmbiente:'" + ServicosExternosTeste.url("/cupomverde") + "',tokeAcesso:'cv-token',cupomSempreVerde:true}", null);
		CupomVerdeService servico;
		try {
			servico = CupomVerdeService.get(BancoTeste.pdv());
		} finally {
			ServicosExternosTeste.removeServico(config);
		}
		assertTrue(servico.opcaoCupomSempreVerde());
		CupomVerdeResponse consulta = servico.consultaCpf(CPF);
		assertTrue(consulta.isCupomSempreVerde());
		assertEquals(CPF, consulta.getCpf());

		CupomVerdeResponse envio = servico.enviaCupom(CPF, venda);
		assertNull(envio.getMsgErro());
		// The amount 17.90 comes back formatted with a comma decimal separator, as R$ 17,90.
		assertTrue(envio.getMensagem().startsWith("Cupom de R$ 17,90 enviado"), envio.getMensagem());
		assertTrue(envio.getQrCode().endsWith("/cupomverde/cupom/" + fiscal.getChaveCFe()), envio.getQrCode());
		assertTrue(envio.isImpressaoReduzida());
		// A second send of the same sale is refused through the error message rather than an
		// exception, so this line must come after the first send.
		assertTrue(servico.enviaCupom(CPF, venda).getMsgErro().contains("Cupom já registrado"));

		assertNull(servico.cancelaCupom(fiscal).getMsgErro());
		// Cancelling a second time likewise returns an error message instead of succeeding again.
		assertTrue(servico.cancelaCupom(fiscal).getMsgErro().contains("já cancelado"));
	}
}
