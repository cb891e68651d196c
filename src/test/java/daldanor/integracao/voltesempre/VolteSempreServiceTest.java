package daldanor.integracao.voltesempre;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import daldanor.BancoTeste;
import daldanor.ServicosExternosTeste;
import daldanor.entidades.Venda;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.TipoServico;
import daldanor.integracao.voltesempre.entitdade.VolteSempreCreditoResponse;

import org.junit.jupiter.api.Test;

/**
 * O crédito Volte Sempre do cliente, pelo serviço configurado no catálogo: bloqueado para a venda sobre os itens
 * elegíveis, devolvido ao desbloquear e gasto ao consumir.
 */
public class VolteSempreServiceTest {

	private static final String CAFE = "7896543210982", FEIJAO = "7890000000017", CPF = "52998224725";

	@Test
	public void bloqueiaOCreditoSoNosItensElegiveisDevolveAoDesbloquearEGastaAoConsumir() throws Exception {
		Venda venda = BancoTeste.venda(17.90, 8.49);
		venda.getItens().get(0).setCodigoInformado(CAFE);
		venda.getItens().get(1).setCodigoInformado(FEIJAO);
		ConfigServico config = ServicosExternosTeste.servico(901, TipoServico.VOLTE_SEMPRE,
				"{hostAmbiente:'" + ServicosExternosTeste.url("/voltesempre") + "',tokeAcesso:'vs-token',loja:'Loja 1'}", null);
		VolteSempreService servico;
		try {
			servico = VolteSempreService.get();
		} finally {
			ServicosExternosTeste.removeServico(config);
		}
		assertTrue(servico.getEans().contains(CAFE) && !servico.getEans().contains(FEIJAO), servico.getEans().toString());

		VolteSempreCreditoResponse bloqueio = servico.bloqueiaCredito(venda, CPF);
		assertEquals(1, bloqueio.getMercadorias().size());
		assertEquals(CAFE, bloqueio.getMercadorias().get(0).getEan());
		assertEquals(10.0, bloqueio.getMercadorias().get(0).getDesconto());
		assertTrue(servico.bloqueiaCredito(venda, CPF).getMensagem().contains("bloqueio em andamento"));

		servico.desbloqueiaCredito(bloqueio.getCodigoBloqueio());
		VolteSempreCreditoResponse outro = servico.bloqueiaCredito(venda, CPF);
		assertEquals(10.0, outro.getMercadorias().get(0).getDesconto());
		servico.consomeCredito(outro.getCodigoBloqueio());
		VolteSempreCreditoResponse semCredito = servico.bloqueiaCredito(venda, CPF);
		assertNull(semCredito.getCodigoBloqueio());
		assertEquals("CPF sem crédito Volte Sempre", semCredito.getMensagem());
	}
}
