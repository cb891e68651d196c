package daldanor.integracao.crm;

import daldanor.common.exceptions.ApplicationException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * SOAP 1.1 client of the CRMs that publish a web service: the request is built with SAAJ and the
 * parameters and answers are (un)marshalled with JAXB, so the JAXB-annotated types of each CRM are
 * all it needs.
 */
public class CrmSoapCliente {

	private final String endereco;

	public CrmSoapCliente(String endereco) {
		this.endereco = endereco;
	}

	/**
	 * RPC-like (wrapped) call: the body holds the element {namespace}operacao with one child per
	 * parameter, given as name/value pairs; a List gives one child per element. The answer is the
	 * first child of the wrapper element in the answer's body.
	 */
	public <T> T chama(String namespace, String operacao, Class<T> tipoRetorno, Object... nomesValores) {
		try {
			SOAPMessage mensagem = MessageFactory.newInstance().createMessage();
			SOAPElement elemento = mensagem.getSOAPBody().addChildElement(new QName(namespace, operacao, "ns"));
			for (int i = 0; i < nomesValores.length; i += 2) {
				String nome = (String) nomesValores[i];
				Object valor = nomesValores[i + 1];
				if (valor instanceof List) {
					for (Object item : (List<?>) valor) {
						adiciona(elemento, nome, item);
					}
				} else {
					adiciona(elemento, nome, valor);
				}
			}
			return leRetorno(primeiroFilho(envia(mensagem)), tipoRetorno);
		} catch (SOAPException | JAXBException e) {
			throw new ApplicationException(e);
		}
	}

	/**
	 * Document/literal (bare) call: the parameter itself is the body element, named by elemento,
	 * and the body element of the answer is read as tipoRetorno.
	 */
	public <T> T chamaDocumento(QName elemento, Object parametro, Class<T> tipoRetorno) {
		try {
			SOAPMessage mensagem = MessageFactory.newInstance().createMessage();
			marshal(mensagem.getSOAPBody(), elemento, parametro);
			return leRetorno(envia(mensagem), tipoRetorno);
		} catch (SOAPException | JAXBException e) {
			throw new ApplicationException(e);
		}
	}

	private void adiciona(SOAPElement pai, String nome, Object valor) throws SOAPException, JAXBException {
		if (valor == null) {
			return;
		}
		if (valor instanceof String || valor instanceof Number || valor instanceof Boolean) {
			pai.addChildElement(nome).addTextNode(valor.toString());
		} else {
			marshal(pai, new QName(nome), valor);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void marshal(Node pai, QName nome, Object valor) throws JAXBException {
		JAXBContext.newInstance(valor.getClass()).createMarshaller().marshal(new JAXBElement(nome, valor.getClass(), valor), pai);
	}

	/**
	 * Returns the first element of the answer's body; a SOAP fault becomes an ApplicationException.
	 */
	private Element envia(SOAPMessage mensagem) throws SOAPException {
		mensagem.saveChanges();
		SOAPConnection conexao = SOAPConnectionFactory.newInstance().createConnection();
		try {
			SOAPBody corpo = conexao.call(mensagem, new URL(endereco)).getSOAPBody();
			if (corpo.hasFault()) {
				throw new ApplicationException("Erro no CRM: " + corpo.getFault().getFaultString());
			}
			return primeiroFilho(corpo);
		} catch (MalformedURLException e) {
			throw new ApplicationException(e);
		} finally {
			conexao.close();
		}
	}

	private <T> T leRetorno(Element elemento, Class<T> tipoRetorno) throws JAXBException {
		if (elemento == null) {
			return null;
		}
		return JAXBContext.newInstance(tipoRetorno).createUnmarshaller().unmarshal(elemento, tipoRetorno).getValue();
	}

	private static Element primeiroFilho(Node no) {
		if (no == null) {
			return null;
		}
		for (Node filho = no.getFirstChild(); filho != null; filho = filho.getNextSibling()) {
			if (filho instanceof Element) {
				return (Element) filho;
			}
		}
		return null;
	}
}
