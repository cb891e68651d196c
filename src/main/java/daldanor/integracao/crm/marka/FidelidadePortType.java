/*
 * Declares the six operations of the service. For each call, the proxy in Fidelidade reads the
 * WebParam of the method's single parameter to build the request element's QName, and passes the
 * return type to CrmSoapCliente. Because of this, the annotations here decide what goes on the
 * wire. Each operation takes one request type and returns one response type, and the response
 * type's own field holds the element the service answers with.
 */
package daldanor.integracao.crm.marka;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

/**
 * Port of the MarKa Fidelidade SOAP service (document/literal, bare): each request type is the
 * body element named by its WebParam and the answer is the body element named by its WebResult.
 */
@WebService(name = "FidelidadePortType", targetNamespace = FidelidadePortType.NAMESPACE)
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface FidelidadePortType {

	/**
	 * Each operation name is added after this namespace to form its SOAP action, and it is also
	 * the namespace of every request and answer element.
	 */
	String NAMESPACE = "http://fidelidade.marka/";

	/**
	 * The Fidelidade proxy reads only the WebParam name and targetNamespace and the return type.
	 * Renaming a WebParam changes the element that is sent; the proxy itself does not read action
	 * or WebResult.
	 */
	@WebMethod(operationName = "AtualizaCadastro", action = NAMESPACE + "AtualizaCadastro")
	@WebResult(name = "AtualizaCadastroResponse", targetNamespace = NAMESPACE, partName = "parameters")
	AtualizaCadastroResponseType atualizaCadastro(@WebParam(name = "AtualizaCadastroRequest", targetNamespace = NAMESPACE, partName = "parameters") AtualizaCadastroRequestType parameters);

	@WebMethod(operationName = "AtualizaVenda", action = NAMESPACE + "AtualizaVenda")
	@WebResult(name = "AtualizaVendaResponse", targetNamespace = NAMESPACE, partName = "parameters")
	AtualizaVendaResponseType atualizaVenda(@WebParam(name = "AtualizaVendaRequest", targetNamespace = NAMESPACE, partName = "parameters") AtualizaVendaRequestType parameters);

	@WebMethod(operationName = "OfertaProduto", action = NAMESPACE + "OfertaProduto")
	@WebResult(name = "OfertaProdutoResponse", targetNamespace = NAMESPACE, partName = "parameters")
	OfertaProdutoResponseType ofertaProduto(@WebParam(name = "OfertaProdutoRequest", targetNamespace = NAMESPACE, partName = "parameters") OfertaProdutoRequestType parameters);

	/**
	 * InserePreVenda, InsereVenda and OfertaProduto all answer with a wrapper around an Acao.
	 */
	@WebMethod(operationName = "InserePreVenda", action = NAMESPACE + "InserePreVenda")
	@WebResult(name = "InserePreVendaResponse", targetNamespace = NAMESPACE, partName = "parameters")
	InserePreVendaResponseType inserePreVenda(@WebParam(name = "InserePreVendaRequest", targetNamespace = NAMESPACE, partName = "parameters") InserePreVendaRequestType parameters);

	@WebMethod(operationName = "InsereVenda", action = NAMESPACE + "InsereVenda")
	@WebResult(name = "InsereVendaResponse", targetNamespace = NAMESPACE, partName = "parameters")
	InsereVendaResponseType insereVenda(@WebParam(name = "InsereVendaRequest", targetNamespace = NAMESPACE, partName = "parameters") InsereVendaRequestType parameters);

	/**
	 * Its request carries the same fase and dadosLogin pair as the other request types shown.
	 */
	@WebMethod(operationName = "EstornaVenda", action = NAMESPACE + "EstornaVenda")
	@WebResult(name = "EstornaVendaResponse", targetNamespace = NAMESPACE, partName = "parameters")
	EstornaVendaResponseType estornaVenda(@WebParam(name = "EstornaVendaRequest", targetNamespace = NAMESPACE, partName = "parameters") EstornaVendaRequestType parameters);
}
