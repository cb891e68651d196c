package daldanor.pdv.workflow.erps;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import daldanor.ServicosExternosTeste;
import daldanor.controller.BaseController;
import daldanor.controller.BaseIO;
import daldanor.controller.WorkFlowController;
import daldanor.entidades.Finalizadora;
import daldanor.entidades.FinalizadoraDoc;
import daldanor.entidades.FinalizadoraDocTipo;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.FinalizadoraValorDoc;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.TipoServico;
import daldanor.pdv.workflow.TipoEventoWorkFlow;

import org.junit.jupiter.api.Test;

/**
 * O plugin Bluesoft do catálogo, criado pelo WorkFlowController: antes de registrar o pagamento de convênio
 * consulta no ERP, pelo CPF do pagamento e com o token pedido antes, o saldo do cliente e recusa o que passa dele.
 */
public class WorkFlowBluesoftTest {

	/** O pagamento de convênio com o CPF do cliente, o documento que identifica o cliente nessa finalizadora. */
	private static FinalizadoraValor convenio(double valor) {
		Finalizadora finalizadora = new Finalizadora();
		finalizadora.setId(99);
		finalizadora.setCodigo(6);
		FinalizadoraDoc cpf = new FinalizadoraDoc();
		cpf.setTipo(FinalizadoraDocTipo.CPF_CNPJ);
		cpf.setIdentificadorCliente(true);
		finalizadora.getDocumentos().add(cpf);
		FinalizadoraValor fv = new FinalizadoraValor();
		fv.setFinalizadora(finalizadora);
		fv.setValor(valor);
		FinalizadoraValorDoc doc = new FinalizadoraValorDoc();
		doc.setDocTipo(FinalizadoraDocTipo.CPF_CNPJ);
		doc.setValor("52998224725");
		doc.setFinalizadoraValor(fv);
		fv.getDocumentos().add(doc);
		return fv;
	}

	@Test
	public void aceitaOConvenioDentroDoSaldoDoClienteNoErpERecusaOQuePassa() throws Exception {
		ConfigServico config = ServicosExternosTeste.servico(904, TipoServico.PLUGIN, "{hostName:'" + ServicosExternosTeste.url("/bluesoft")
				+ "',clientId:'pdv-loja1',clientSecret:'bs-segredo',finalizadorasConvenio:'6',palavraChave:'MERCADO'}",
				"daldanor.integracao.plugin.config.ConfigServicoApiBluesoft");
		try {
			WorkFlowController workFlow = ServicosExternosTeste.workFlowSemTela();
			assertTrue(workFlow.notificaEvento(TipoEventoWorkFlow.REGISTRO_FINALIZADORA_ANTES, convenio(380)));
			assertFalse(workFlow.notificaEvento(TipoEventoWorkFlow.REGISTRO_FINALIZADORA_ANTES, convenio(380.01)));
			assertTrue(BaseIO.getInstance().getMensagem().startsWith("Bluesoft: saldo insuficiente"), BaseIO.getInstance().getMensagem());
		} finally {
			BaseController.workFlowController = null;
			ServicosExternosTeste.removeServico(config);
		}
	}
}
