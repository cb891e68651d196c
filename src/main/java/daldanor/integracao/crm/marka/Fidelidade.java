package daldanor.integracao.crm.marka;

import daldanor.integracao.crm.CrmSoapCliente;

import java.lang.reflect.Proxy;
import java.net.URL;

import javax.jws.WebParam;
import javax.xml.namespace.QName;

/**
 * The MarKa Fidelidade service at the given address. Its port sends each FidelidadePortType call
 * as a SOAP request, taking the body element names from the port's annotations.
 */
public class Fidelidade {

	private final URL endereco;

	public Fidelidade(URL endereco) {
		this.endereco = endereco;
	}

	public FidelidadePortType getFidelidadePort() {
		CrmSoapCliente soap = new CrmSoapCliente(endereco.toString());
		return (FidelidadePortType) Proxy.newProxyInstance(FidelidadePortType.class.getClassLoader(), new Class<?>[] { FidelidadePortType.class },
				(proxy, metodo, args) -> {
					if (metodo.getDeclaringClass() == Object.class) {
						switch (metodo.getName()) {
						case "equals":
							return proxy == args[0];
						case "hashCode":
							return System.identityHashCode(proxy);
						default:
							return FidelidadePortType.class.getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
						}
					}
					WebParam param = metodo.getParameters()[0].getAnnotation(WebParam.class);
					return soap.chamaDocumento(new QName(param.targetNamespace(), param.name()), args[0], metodo.getReturnType());
				});
	}
}
