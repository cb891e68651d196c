/*
 * Feeds ImpressaoCustomizada layouts that contain property placeholders and $ functions, with and
 * without a ContraVale, and compares the processed text, including truncation at the printer's
 * line width.
 */
package daldanor.pdv.impressao.venda;

import static org.junit.jupiter.api.Assertions.assertEquals;

import daldanor.common.log.DaldanorLogger;
import daldanor.entidades.ContraVale;

import java.nio.file.Files;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

public class ImpressaoCustomizadaTest {

	@Test
	public void trocaPropriedadesEAplicaAsFormatacoesDoLeiaute() throws Exception {
		DaldanorLogger.setDirLogs(Files.createTempDirectory("pdv").toString());
		ContraVale vale = new ContraVale();
		vale.setCodigo(42);
		vale.setCpfCnpj("12345678909");
		vale.setDataHoraCriacao(new GregorianCalendar(2024, Calendar.MAY, 3, 14, 5, 9).getTime());

		// In the expected result the CRLF becomes LF and the placeholder {Outra.x} of another
		// class becomes empty. formata_moeda leaves 1234.5 as it is, and the output ends with a
		// newline.
		String leiaute = "VALE $lpad({ContraVale.codigo}, 0, 6)\r\n"
				+ "CPF $formata_cpf_cnpj({ContraVale.cpfCnpj})\n"
				+ "CNPJ $formata_cpf_cnpj(12345678000195)\n"
				+ "EM $formata_data({ContraVale.dataHoraCriacao})\n"
				+ "AS $formata_data_hora(2024-05-03 14:05:09)\n"
				+ "VALOR $formata_moeda(1234.5) {Outra.x}";

		assertEquals("VALE 000042\n"
				+ "CPF 123.456.789-09\n"
				+ "CNPJ 12.345.678/0001-95\n"
				+ "EM 03/05/2024\n"
				+ "AS 03/05/2024 14:05:09\n"
				+ "VALOR 1234.5 \n", new ImpressaoCustomizada(leiaute, 60).processa(vale));
	}

	@Test
	public void processaDuasChamadasJuntas() {
		// Both calls on the one line are replaced: 7 is padded with zeros to 4 digits, and 42 is
		// already 2 wide.
		assertEquals("0007-42\n", new ImpressaoCustomizada("$lpad(7, 0, 4)-$lpad(42, 0, 2)", 60).processa());
	}

	@Test
	public void cortaALinhaNoTamanhoDaImpressora() {
		// A width of 5 cuts ABCDEFGH down to its first five characters.
		assertEquals("ABCDE\n", new ImpressaoCustomizada("ABCDEFGH", 5).processa());
	}
}
