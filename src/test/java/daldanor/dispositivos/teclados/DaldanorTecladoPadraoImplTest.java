/*
 * Queues a sequence of keys in the PDV's input, one of them through the keyboard implementation
 * with a mapped key and its typed character. It then reads the queue back as an e-mail packet that
 * the input validator must accept.
 */
package daldanor.dispositivos.teclados;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import daldanor.BancoTeste;
import daldanor.common.persistance.Dao;
import daldanor.controller.BaseIO;
import daldanor.daos.MapeamentoTeclaDao;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.MapeamentoTecla;
import daldanor.entidades.Operacao;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.Tecla;
import daldanor.entidades.TecladoLeiaute;
import daldanor.entidades.TipoDado;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.PdvDaldanor;
import daldanor.tela.Tela;
import daldanor.tela.swing.componentes.SwingTela;
import daldanor.tela.swing.helper.SwingEstiloHelper;

import java.awt.event.KeyEvent;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * O teclado do computador no pedido de e-mail do cupom, na tela de venda: Shift+2 digita a arroba, pelo caractere
 * da tecla.
 */
public class DaldanorTecladoPadraoImplTest {

	@Test
	public void oEmailDigitadoComShiftLevaAArroba() throws Exception {
		BancoTeste.pdv();
		// A Swing screen is built from the default layout only when none exists yet; otherwise the
		// existing one is reused.
		if (Tela.get() == null) {
			new SwingEstiloHelper();
			new SwingTela(new String(getClass().getResourceAsStream("/tela/telaPadrao.json").readAllBytes(), StandardCharsets.UTF_8));
		}
		MapeamentoTecla dois = new MapeamentoTecla();
		dois.setId(9050);
		dois.setTecladoLeiauteId(90);
		dois.setCodigoTecla(KeyEvent.VK_2);
		dois.setKeyCode(KeyEvent.VK_2);
		dois.setOperacao(Operacao.NENHUMA);
		// The mapping ties VK_2 to no operation in layout 90, which the keyboard below uses
		// through its device, so the key contributes only its character.
		Dao.getDao(MapeamentoTeclaDao.class).insert(dois);
		TecladoLeiaute leiaute = new TecladoLeiaute();
		leiaute.setId(90);
		PdvDispositivo dispositivo = new PdvDispositivo();
		dispositivo.setTecladoLeiaute(leiaute);
		DaldanorTecladoPadraoImpl teclado = new DaldanorTecladoPadraoImpl(dispositivo);
		EntradaDado entrada = PdvDaldanor.get().getEntradaDado();
		try {
			// The input queue is shared through PdvDaldanor, so it is emptied before the keys are
			// queued.
			entrada.limpaFilaDados();
			entrada.montaEnviaDado(DispositivoEntrada.TECLADO, Operacao.TECLA, Tecla.C);
			// VK_2 with the flag set and the character '@' must come through as the at sign
			// between C and E.
			teclado.enviaDados(KeyEvent.VK_2, true, '@');
			for (Tecla t : new Tecla[] { Tecla.E, Tecla.PONTO, Tecla.B, Tecla.R }) {
				entrada.montaEnviaDado(DispositivoEntrada.TECLADO, Operacao.TECLA, t);
			}
			entrada.montaEnviaDado(DispositivoEntrada.TECLADO, Operacao.ENTRA, Tecla.ENTRA);

			EntradaDado.Dado email = entrada.lePacote(new EntradaDado.EntradaParam(TipoDado.EMAIL, null));
			assertEquals("C@E.BR", email.asString());
			assertTrue(BaseIO.getInstance().isDadoValido(TipoDado.EMAIL, email.asString()));
		} finally {
			teclado.close();
		}
	}
}
