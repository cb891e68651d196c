/*
 * Sends the receipt of a closed sale by e-mail through the local SMTP service and checks the
 * stored message, then repeats with a wrong password and expects the error flag. The settings are
 * inserted as ConfigPdv rows, and ConfigService is reloaded so EmailService reads them. geraCupom
 * then sends to the customer's address. The saved message is checked for three things: the sender
 * and recipients headers, a subject carrying the fiscal key, and the PDF and XML attachment names.
 * The finally block deletes every row, reloads the configs and clears the flag.
 */
package daldanor.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import daldanor.BancoTeste;
import daldanor.ServicosExternosTeste;
import daldanor.common.persistance.Dao;
import daldanor.daos.ConfigPdvDao;
import daldanor.daos.MercadoriaDao;
import daldanor.entidades.ConfigPdv;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaSATNFCe;
import daldanor.entidades.VendaSituacao;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * O cupom da venda por e-mail, com as configurações EMAIL_* da loja, pelo servidor SMTP dos serviços externos:
 * a mensagem chega com o destinatário, a cópia, o assunto (a chave) e os anexos PDF e XML; com a senha errada o
 * envio fica marcado com erro.
 */
public class EmailServiceTest {

	/**
	 * Rows inserted by this test, in insertion order. Their position sets their id and lets the
	 * password row be found again later.
	 */
	private static final List<ConfigPdv> CONFIGS = new ArrayList<>();

	private static void config(String nome, String valor) {
		ConfigPdv cfg = new ConfigPdv();
		// The ids follow the list size: 910, 911, and so on up to 914 for the fifth setting.
		cfg.setId(910 + CONFIGS.size());
		cfg.setLojaId(1);
		cfg.setConfig(nome);
		cfg.setValor(valor);
		Dao.getDao(ConfigPdvDao.class).insert(cfg);
		CONFIGS.add(cfg);
	}

	@Test
	public void enviaOCupomComOsAnexosAoSmtpEMarcaErroComASenhaErrada() throws Exception {
		Venda venda = BancoTeste.venda(17.90);
		venda.setSituacao(VendaSituacao.FECHADA);
		venda.getItens().get(0).setMercadoria(Dao.getDao(MercadoriaDao.class).find(1));
		venda.getItens().get(0).setCodigoInformado("7891000100103");
		VendaSATNFCe fiscal = new VendaSATNFCe();
		fiscal.setSituacao(VendaSituacao.FECHADA);
		// The sale id is appended, so each sale gets its own key, and that key then shapes both
		// the subject and the XML file name.
		fiscal.setChaveCFe("CFe35250112345678000195590000001230000" + venda.getId());
		fiscal.setTipoAmbiente(2);
		// arqCFeSAT holds the XML as Base64-encoded bytes.
		fiscal.setArqCFeSAT(Base64.getEncoder().encode("<CFe/>".getBytes(StandardCharsets.UTF_8)));
		fiscal.setVenda(venda);
		venda.getSatNFCe().add(fiscal);
		config("EMAIL_ENDERECOSMTP", "localhost");
		config("EMAIL_PORTASSH", String.valueOf(ServicosExternosTeste.portaSmtp()));
		config("EMAIL_USUARIOSMTP", "pdv@mercadoexemplo.com.br");
		config("EMAIL_DESTINATARIOS", "gerente@mercadoexemplo.com.br");
		config("EMAIL_SENHASMTP", "smtp123");
		EmailService email = EmailService.getInstance();
		try {
			ConfigService.getInstance().recarregaConfigs();
			// Cleared first, so the flag read after the call reflects only this send.
			email.setErroEnvio(false);
			email.geraCupom("carlos@exemplo.com.br", venda);
			assertFalse(email.isErroEnvio());
			File[] recebidas = ServicosExternosTeste.dados().resolve("emails").toFile().listFiles();
			// Exactly one message must be saved, so the emails folder has to start empty.
			assertEquals(1, recebidas.length);
			String mensagem = Files.readString(recebidas[0].toPath());
			// The recipients are the address passed to geraCupom, followed by EMAIL_DESTINATARIOS.
			assertTrue(mensagem.startsWith("X-Remetente: pdv@mercadoexemplo.com.br\r\nX-Destinatarios: carlos@exemplo.com.br, gerente@mercadoexemplo.com.br"));
			// The subject is the key in MIME encoded-word form: Base64 of its bytes between
			// =?UTF-8?B? and ?=.
			assertTrue(mensagem.contains("Subject: =?UTF-8?B?" + Base64.getEncoder().encodeToString(fiscal.getChaveCFe().getBytes()) + "?="));
			assertTrue(mensagem.contains("filename=\"cupom_" + venda.getCoo() + ".pdf\""));
			// The XML attachment is named after the key with 'CFe' replaced by 'AD'.
			assertTrue(mensagem.contains("filename=\"" + fiscal.getChaveCFe().replace("CFe", "AD") + ".xml\""));

			// Index 4 is EMAIL_SENHASMTP, the fifth setting inserted.
			CONFIGS.get(4).setValor("errada");
			Dao.getDao(ConfigPdvDao.class).update(CONFIGS.get(4));
			// Without this reload the service would still send with the old password.
			ConfigService.getInstance().recarregaConfigs();
			email.geraCupom("carlos@exemplo.com.br", venda);
			assertTrue(email.isErroEnvio());
		} finally {
			for (ConfigPdv cfg : CONFIGS) {
				Dao.getDao(ConfigPdvDao.class).delete(cfg);
			}
			ConfigService.getInstance().recarregaConfigs();
			email.setErroEnvio(false);
		}
	}
}
