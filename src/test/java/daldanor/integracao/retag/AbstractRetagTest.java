/*
 * Exercises the RETAG exchange in two ways, through folders and through a socket. The first is an
 * anonymous AbstractRetag subclass whose configuration points at the entry and exit folders of the
 * test data. The second is a RetagIntellisys built from JSON that talks to a socket port. Requests
 * are built here, sent through consultaRetag, and the responses are cast to the concrete response
 * type before their fields are checked.
 */
package daldanor.integracao.retag;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import daldanor.ServicosExternosTeste;
import daldanor.common.serializer.DaldanorGson;
import daldanor.integracao.crm.configs.ConfigServicoCrmIntellisys;
import daldanor.integracao.crm.intellisys.RetagIntellisys;

import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * O RETAG dos serviços externos, pelos registros de largura fixa do AbstractRetag: pelas pastas de troca, a
 * consulta do cliente no pagamento (o valor autorizado sai do limite livre, o cliente bloqueado vem com o status)
 * e, pelo socket, a senha do cliente codificada.
 */
public class AbstractRetagTest {

	/**
	 * Builds a payment consultation with the CPF parsed into the numeric customer code and the
	 * amount in the cheque value field. The service type, code type, store, PDV and coupon numbers
	 * are fixed values shared by every call.
	 */
	private static RetagConsultaCliente pagamento(String cpf, double valor) {
		RetagConsultaCliente consulta = new RetagConsultaCliente();
		consulta.setTipoServico(2);
		consulta.setTipoCodigo(1);
		consulta.setCodCliente(Long.parseLong(cpf));
		consulta.setCodLoja(1);
		consulta.setNroPdv(1);
		consulta.setNroCupom(10);
		consulta.setDataVencimento(new Date());
		consulta.setValorCheque(valor);
		return consulta;
	}

	@Test
	public void pagamentoPelasPastasAutorizaDentroDoLimiteLivreEDevolveOStatusDoClienteBloqueado() throws Exception {
		ConfigServicoRetag pastas = new ConfigServicoRetag();
		pastas.setDirPdvRetag(ServicosExternosTeste.dados().resolve("retag/entrada").toString());
		pastas.setDirRetagPdv(ServicosExternosTeste.dados().resolve("retag/saida").toString());
		// The override creates the config lazily: only the first call builds a RetagConfig holding
		// the folder settings. validaConfig runs on every call with the store code.
		AbstractRetag retag = new AbstractRetag() {
			@Override
			protected void iniciaConfig(int codigoLoja) {
				if (config == null) {
					config = new RetagConfig();
					config.conf = pastas;
				}
				validaConfig(codigoLoja);
			}
		};

		// A request of 150 is authorised and reports 200 available. The next request of 100
		// reports 50, that is 200 minus the 150 just taken, and gets an empty authorisation code.
		// So the order of these two calls matters.
		RetagRespConsultaCliente autorizado = (RetagRespConsultaCliente) retag.consultaRetag(pagamento("11144477735", 150));
		assertEquals("Maria Souza", autorizado.getCliNome());
		assertEquals(200.0, autorizado.getSaldoDisponivel());
		assertFalse(autorizado.getCodAutorizacao().isEmpty());
		RetagRespConsultaCliente semLimite = (RetagRespConsultaCliente) retag.consultaRetag(pagamento("11144477735", 100));
		assertEquals(50.0, semLimite.getSaldoDisponivel());
		assertEquals("", semLimite.getCodAutorizacao());

		// This customer's response carries status 5 together with its text description.
		RetagRespConsultaCliente bloqueado = (RetagRespConsultaCliente) retag.consultaRetag(pagamento("39053344705", 10));
		assertEquals(5, bloqueado.getCliStatus());
		assertEquals("Cliente bloqueado", bloqueado.getDescrStatus());
		// A code with no matching customer yields return code 2.
		assertEquals(2, retag.consultaRetag(pagamento("11111111111", 10)).getCodRetorno());
	}

	@Test
	public void senhaDoClientePeloSocketSoConfereQuandoCerta() throws Exception {
		RetagIntellisys retag = new RetagIntellisys(DaldanorGson.getGson().fromJson("{hostName:'localhost',servidorRetag:'localhost',portaRetag:"
				+ ServicosExternosTeste.portaRetag() + "}", ConfigServicoCrmIntellisys.class));
		RetagValidaSenha senha = new RetagValidaSenha();
		senha.setTipoServico(5);
		senha.setIdTipoConsulta(1);
		senha.setCodificacao(1);
		senha.setCodInformado(11144477735L);
		senha.setCodLoja(1);
		senha.setNroPdv(1);
		senha.setSenhaDigitada("4321");
		// The same request object is reused and only the typed password changes. The server
		// answers 0 for one password and 10 for the other.
		assertEquals(0, retag.consultaRetag(senha).getCodRetorno());
		senha.setSenhaDigitada("1234");
		assertEquals(10, retag.consultaRetag(senha).getCodRetorno());
	}
}
