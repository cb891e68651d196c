package daldanor.email;

import java.io.File;

/**
 * An e-mail being composed: sender, recipients, HTML body and attachments, sent through the SMTP
 * server of the configuration given.
 */
public interface DaldanorEmail {

	void setFrom(String from);

	void addTo(String to);

	void addToCC(String... cc);

	void setSubject(String subject);

	/** HTML body. */
	void setContent(String content);

	void addAttachment(File... arquivos);

	void send(EmailConfiguration config) throws Exception;
}
