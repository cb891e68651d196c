package daldanor.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import daldanor.BancoTeste;
import daldanor.common.persistance.Dao;
import daldanor.daos.FinalizadoraDao;
import daldanor.daos.FinalizadoraValorDao;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.Venda;

import org.junit.jupiter.api.Test;

public class BaseControllerTest {

	@Test
	public void trocoDaUltimaFinalizadoraNaoDobraQuandoOEncerramentoOAtualizaDeNovo() throws Exception {
		Venda venda = BancoTeste.venda(20);
		FinalizadoraValor dinheiro = new FinalizadoraValor();
		dinheiro.setFinalizadora(Dao.getDao(FinalizadoraDao.class).findKey(1));
		dinheiro.setVenda(venda);
		dinheiro.setValor(50);
		Dao.getDaoMov(FinalizadoraValorDao.class).insert(dinheiro);
		venda.getFinalizadoras().add(dinheiro);

		CarrinhoController carrinho = BaseController.getCarrinhoController();
		carrinho.atualizaTrocoUltimaFinalizadora(venda);
		carrinho.atualizaTrocoUltimaFinalizadora(venda);

		assertEquals(30.0, venda.getValorTroco());
		assertEquals(30.0, Dao.getDaoMov(FinalizadoraValorDao.class).find(dinheiro.getId()).getValorTroco());
	}
}
