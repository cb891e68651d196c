/*
 * Exercises two CarrinhoController behaviours on the BancoTeste catalogue: the change of the last
 * payment computed twice, and the several-choice list answered from keys queued before the call.
 * The second test builds the Swing sale screen only if no other test in this JVM has built one,
 * and points the shared controller at it.
 */
package daldanor.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import daldanor.BancoTeste;
import daldanor.common.persistance.Dao;
import daldanor.common.tuples.Tuple2;
import daldanor.daos.FinalizadoraDao;
import daldanor.daos.FinalizadoraValorDao;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.Operacao;
import daldanor.entidades.Tecla;
import daldanor.entidades.Venda;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.PdvDaldanor;
import daldanor.tela.Tela;
import daldanor.tela.swing.componentes.SwingTela;
import daldanor.tela.swing.helper.SwingEstiloHelper;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

public class BaseControllerTest {

	@Test
	public void trocoDaUltimaFinalizadoraNaoDobraQuandoOEncerramentoOAtualizaDeNovo() throws Exception {
		// A sale with one 20.00 item and a 50.00 cash payment stored in the movement database, so
		// the change is 50 − 20 = 30.
		Venda venda = BancoTeste.venda(20);
		FinalizadoraValor dinheiro = new FinalizadoraValor();
		dinheiro.setFinalizadora(Dao.getDao(FinalizadoraDao.class).findKey(1));
		dinheiro.setVenda(venda);
		dinheiro.setValor(50);
		Dao.getDaoMov(FinalizadoraValorDao.class).insert(dinheiro);
		venda.getFinalizadoras().add(dinheiro);

		CarrinhoController carrinho = BaseController.getCarrinhoController();
		// Called twice, as the closing of a sale does; the second call must still give 30 and not
		// 60, both on the sale and on the stored payment row.
		carrinho.atualizaTrocoUltimaFinalizadora(venda);
		carrinho.atualizaTrocoUltimaFinalizadora(venda);

		assertEquals(30.0, venda.getValorTroco());
		assertEquals(30.0, Dao.getDaoMov(FinalizadoraValorDao.class).find(dinheiro.getId()).getValorTroco());
	}

	/** A several-choice list on the sale screen: * ticks and unticks the highlighted row, Enter gives the ticked codes. */
	@Test
	public void listaDeVariasEscolhasDevolveOsCodigosMarcadosComAsTeclas() throws Exception {
		BancoTeste.pdv();
		if (Tela.get() == null) {
			new SwingEstiloHelper();
			new SwingTela(new String(getClass().getResourceAsStream("/tela/telaPadrao.json").readAllBytes(), StandardCharsets.UTF_8));
		}
		CarrinhoController carrinho = BaseController.getCarrinhoController();
		carrinho.tela = Tela.get();
		EntradaDado entrada = PdvDaldanor.get().getEntradaDado();
		// Keys left on the queue by another test would otherwise be read by the list first.
		entrada.limpaFilaDados();
		// Ticks Café (11), moves down and ticks Feijão (12), moves down and ticks Arroz (13),
		// moves up and unticks Feijão, which leaves 11 and 13.
		for (Tecla t : new Tecla[] { Tecla.VEZES, Tecla.DOWNARROW, Tecla.VEZES, Tecla.DOWNARROW, Tecla.VEZES, Tecla.UPARROW, Tecla.VEZES }) {
			entrada.montaEnviaDado(DispositivoEntrada.TECLADO, Operacao.TECLA, t);
		}
		entrada.montaEnviaDado(DispositivoEntrada.TECLADO, Operacao.ENTRA, Tecla.ENTRA);

		// The keys are already queued, so the list reads them at once; the preemptive timeout
		// turns a missing key into a failure instead of a test that hangs.
		EntradaDado.Dado dado = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> carrinho.solicitaMultiOpcaoDado("Selecione as campanhas",
				Arrays.asList(new Tuple2<>(11, "Café"), new Tuple2<>(12, "Feijão"), new Tuple2<>(13, "Arroz"))));
		assertEquals("11,13", dado.asString());
	}
}
