/*
 * Sends a sale's fiscal coupon by e-mail. geraCupom first reloads the SMTP settings from the cart
 * controller's ConfigService into the static config, and a UserException aborts it if the server,
 * password, port or user is blank. It then builds an HTML body, attaches the coupon PDF and XML,
 * and sends the message with that config. Attachment errors are only logged. A send error is
 * logged and recorded in erroEnvio, which callers read with isErroEnvio and clear with
 * setErroEnvio.
 */
package daldanor.service;

import daldanor.cfe.CFeUtil;
import daldanor.common.exceptions.UserException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.UtilEnv;
import daldanor.controller.BaseController;
import daldanor.email.DaldanorEmail;
import daldanor.email.EmailConfiguration;
import daldanor.entidades.Configs;
import daldanor.entidades.Venda;
import daldanor.pdf.PDF;

import java.io.IOException;
import java.util.Objects;

public class EmailService {
	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static EmailService instance;

	/**
	 * Static and replaced on every validaConfigsObrigatorias call, so geraCupom always sends with
	 * the values read at the start of that call.
	 */
	private static EmailConfiguration config;
	/**
	 * Set to true only when the send in geraCupom fails. Nothing in geraCupom resets it, so it
	 * stays true until setErroEnvio(false) is called.
	 */
	private boolean erroEnvio;

	public static EmailService getInstance() {
		if(instance == null) {
			instance = new EmailService();
		}

		return instance;
	}

	/**
	 * Builds a new EmailConfiguration each time, so no value from an earlier call survives. Checks
	 * run in the order server, password, port, user, so only the first blank setting in that order
	 * is reported.
	 */
	public void validaConfigsObrigatorias() {
		ConfigService configService = BaseController.getCarrinhoController().getConfigService();
		config = new EmailConfiguration();

		config.setServer(configService.asString(Configs.EMAIL_ENDERECOSMTP));
		validaConfig(Configs.EMAIL_ENDERECOSMTP, config.getServer());

		config.setPass(configService.asString(Configs.EMAIL_SENHASMTP));
		validaConfig(Configs.EMAIL_SENHASMTP, config.getPass());

		// Objects.toString with a null default turns a missing port into null rather than the text
		// "null", so validaConfig rejects it.
		config.setPort(Objects.toString(configService.asIntObject(Configs.EMAIL_PORTASSH), null));
		validaConfig(Configs.EMAIL_PORTASSH, config.getPort());

		// SSL is enabled only when the security mode setting equals 1. Any other value means no
		// SSL.
		config.setSsl(configService.asInt(Configs.EMAIL_MODO_SEGURANCA) == 1);
		config.setUser(configService.asString(Configs.EMAIL_USUARIOSMTP));
		validaConfig(Configs.EMAIL_USUARIOSMTP, config.getUser());
		
		// Optional comma-separated list of copy recipients. It is not validated.
		config.setAddressee(configService.asString(Configs.EMAIL_DESTINATARIOS));
		
	}

	private static void validaConfig(Configs config, String configValor) {
		// A null or empty value raises a UserException whose message is the setting's description
		// followed by "não configurado".
		if(StringUtil.nullOrEmpty(configValor)) {
			throw new UserException(config.getDescricao() + " não configurado");
		}
	}

	public void geraCupom(String email, Venda venda) {
		validaConfigsObrigatorias();
		// A sale counts as SAT when it is flagged as SAT or has no access key. That choice sets
		// the header label and which consultation site the body links to.
		boolean isSAT = venda.isSat() || StringUtil.nullOrEmpty(venda.getChaveCFe());

		DaldanorEmail daldanorEmail = UtilEnv.getEmailInstance();
		daldanorEmail.setFrom(config.getUser().trim());
		daldanorEmail.addTo(email);
		
		if (!StringUtil.nullOrEmpty(config.getAddressee())) {
			daldanorEmail.addToCC(config.getAddressee().split(","));
		}

		StringBuilder s = new StringBuilder();
		s.append("<html><body>");
		s.append("<style>");
		s.append("#divlink a:hover { color: #FFC000; }  ");
		s.append("#divlink a:link, a:active, a:visited { text-decoration: none; font-weight: bold; color: #4960A0; }  ");
		s.append("#divlink { background-color: #EEEEEE; color: #888888; font-size: 10px; text-align: right; padding-top: 5px; }");
		s.append("</style>");
		s.append("<div style=\"font-family: Tahoma; font-size: 12px; width: 800px;\">");
		s.append("<div style=\"background-color: #FFC000; color: #444444; font-weight: bold; padding-left: 2px;\">");
		s.append(isSAT ? "CF-e S@T" : "Nfce");
		s.append("</div>");
		s.append("<div style=\"background-color: #EEEEEE; color: #444444; padding: 10px;\">");
		s.append("A empresa " + venda.getPdv().getLoja().getRazaoSocial() + " está lhe enviando a emissão do Cupom Fiscal Eletrônico número " + venda.getCoo());
		s.append("<p>");
		s.append("Você pode verificar a validade jurídica do documento. Para isso, consulte através do site ");
		if(isSAT) {
			s.append("<a href=\"https://satsp.fazenda.sp.gov.br/COMSAT/Public/ConsultaPublica/ConsultaPublicaCfe.aspx\">Secretaria da Fazenda do estado de São Paulo</a> utilizando a chave de acesso <strong>");
		}
		else {
			s.append("<a href=\"https://www.nfe.fazenda.gov.br/portal/consultaRecaptcha.aspx?tipoConsulta=resumo&tipoConteudo=7PhJ+gAVw2g=\">Portal da Nota Fiscal Eletrônica</a> utilizando a chave de acesso <strong>");
		}

		// The access key closes the bold text in the body and is reused below as the subject.
		s.append(venda.getChaveCFe() + "</strong><p>");
		s.append("Segue em anexo o arquivo. ");
		s.append("</div>");
		s.append("<div id=\"divlink\"> <strong>Desenvolvido por</strong> <a href=\"http://www.nortec.example\" target=\"_blank\" moz-do-not-send=\"true\">Nortec Software</a> <strong>-</strong>(00) 0000-0000 </div>");
		s.append("</body>");
		s.append("</html>");

		daldanorEmail.setContent(s.toString());
		daldanorEmail.setSubject(venda.getChaveCFe());

		// If an IOException is thrown while the PDF, the XML or the attachment is produced, it is
		// only logged and the message is still sent.
		try {
			daldanorEmail.addAttachment(
					PDF.getInstance().geraCupom(venda),
					CFeUtil.get().doGeraArquivoXML(venda)
			);
		} catch(IOException e) {
			DaldanorLogger.error("Falha ao anexar o arquivo de e-mail.", e);
		}

		try {
			// Every exception is caught here, so callers learn about a failed send only through
			// isErroEnvio.
			daldanorEmail.send(config);
		} catch(Exception e) {
			erroEnvio = true;
			DaldanorLogger.error("Falha ao enviar e-mail.", e);
		}
	}

	public void setErroEnvio(boolean erroEnvio) {
		this.erroEnvio = erroEnvio;
	}

	public boolean isErroEnvio() {
		return this.erroEnvio;
	}

}
