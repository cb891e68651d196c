/*
 * Sends customer, sale, pre-sale, reversal and offer requests to a loyalty SOAP service through a
 * port from the Fidelidade client, and turns each reply into JSON text. The constructor checks the
 * configuration and builds one LoginInfo that every private send method attaches to its request
 * after setting a fixed phase string. Each of these methods logs the request, calls the port, logs
 * the response, then maps the reply's error code to either the Gson JSON of the response or an
 * {'erro':...} string. Logging rebuilds the objects as XML by reflection, using the instance field
 * logXML as a buffer.
 */
package daldanor.integracao.crm.marka;

import daldanor.DaldanorIntegradorCRM;
import daldanor.common.exceptions.UserException;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.StringUtil;
import daldanor.integracao.crm.DaldanorIntegracaoCRM;
import daldanor.integracao.crm.CrmCashback;
import daldanor.integracao.crm.CrmCliente;
import daldanor.integracao.crm.CrmConsultaCliente;
import daldanor.integracao.crm.CrmConsultaClienteResposta;
import daldanor.integracao.crm.CrmMercadoria;
import daldanor.integracao.crm.CrmValeGas;
import daldanor.integracao.crm.CrmVenda;
import daldanor.integracao.crm.configs.ConfigCrmCampoCadastroAtualiza;
import daldanor.integracao.crm.configs.ConfigServicoCrm;
import daldanor.integracao.crm.configs.ConfigServicoCrmMarka;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.xml.bind.annotation.XmlElement;

public class DaldanorIntegracaoCRMMarka extends DaldanorIntegracaoCRM {

	/**
	 * Client built once from the configured host URL; each call asks it for the port again.
	 */
	private Fidelidade marka;
	/**
	 * A single credentials object shared by every request of this instance, so any change to it is
	 * seen by later calls.
	 */
	private LoginInfo login;
	/**
	 * Buffer filled by geraLogXML and the recursive leituraClasse; geraLogXML resets it on each
	 * call.
	 */
	private String logXML;

	public DaldanorIntegracaoCRMMarka(ConfigServicoCrm config) {
		super(config);
		ConfigServicoCrmMarka cfg = (ConfigServicoCrmMarka) config;
		// All five settings must be non-empty, or the adapter is not built at all.
		if (StringUtil.nullOrEmpty(cfg.getHostName(), cfg.getUsuario(), cfg.getSenha(), cfg.getCodigoFilial(), cfg.getCodigoEmpresa()))
			throw new UserException("Não foi configurado o endereço do CRM");
		try {
			// Only the URL syntax is checked here; a malformed host becomes a UserException
			// carrying the parser's message.
			marka = new Fidelidade(new URL(cfg.getHostName()));
		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw new UserException("Problema a efetuar conexão com o CRM\n" + e.getMessage());
		}
		login = new LoginInfo();
		login.setLogin(cfg.getUsuario());
		login.setSenha(cfg.getSenha());
		login.setIdloja(cfg.getCodigoFilial());
		login.setIdcliente(cfg.getCodigoEmpresa());
	}

	@Override
	public CrmConsultaClienteResposta consultaCliente(String codigoDigitado) {
		return null;
	}

	@Override
	public CrmConsultaClienteResposta cadastraCliente(CrmCliente cliente) {
		return null;
	}

	private String cadastraConsumidor(AtualizaCadastroRequestType jsonConsumidor) {
		// The phase is set here, so any phase the caller put on the request is replaced; the JSON
		// is returned whatever error code the reply holds.
		jsonConsumidor.setFase("fase4");
		jsonConsumidor.setDadosLogin(login);
		geraLogXML(jsonConsumidor);
		AtualizaCadastroResponseType retorno = marka.getFidelidadePort().atualizaCadastro(jsonConsumidor);
		geraLogXML(retorno);
		return DaldanorGson.getGson().toJson(retorno);
	}

	@Override
	public String atualizaCliente(List<ConfigCrmCampoCadastroAtualiza> campo, CrmConsultaCliente cliente) {
		return null;
	}

	@Override
	public String enviaVenda(CrmVenda venda) {
		return null;
	}

	private String enviarVenda(InsereVendaRequestType jsonVenda, String pdv) {
		jsonVenda.setFase("fase6");
		jsonVenda.setDadosLogin(login);
		geraLogXML(jsonVenda);
		InsereVendaResponseType retorno = marka.getFidelidadePort().insereVenda(jsonVenda);
		geraLogXML(retorno);
		// For sales, codes 79, 8 and 19 count as success. For example, 8 yields the response JSON,
		// while 5 or a missing code yields {'erro':'<msgerro>'}.
		BigInteger codigoRetorno = retorno.getInsereVendaResponse().getCoderro();
		if (codigoRetorno != null
				&& (codigoRetorno.equals(BigInteger.valueOf(79)) || codigoRetorno.equals(BigInteger.valueOf(8)) || codigoRetorno.equals(BigInteger.valueOf(19))))
			return DaldanorGson.getGson().toJson(retorno);
		else
			return "{'erro':'" + retorno.getInsereVendaResponse().getMsgerro() + "'}";
	}

	private String enviarPreVenda(InserePreVendaRequestType jsonPreVenda, String pdv) {
		jsonPreVenda.setFase("fase5");
		jsonPreVenda.setDadosLogin(login);
		geraLogXML(jsonPreVenda);
		InserePreVendaResponseType retorno = marka.getFidelidadePort().inserePreVenda(jsonPreVenda);
		geraLogXML(retorno);
		BigInteger codigoRetorno = retorno.getInserePreVendaResponse().getCoderro();
		// For pre-sales the rule is reversed: success means no code at all, so any code, even 0,
		// gives the error string.
		if (codigoRetorno == null)
			return DaldanorGson.getGson().toJson(retorno);
		else
			return "{'erro':'" + retorno.getInserePreVendaResponse().getMsgerro() + "'}";
	}

	@Override
	public String estornaVenda(CrmVenda venda) {
		return null;
	}

	private String estornarVenda(EstornaVendaRequestType jsonVenda, String pdv) {
		// This writes onto the shared login object, so the machine id is cleared again once this
		// request has been sent.
		login.setIdmaquina(pdv);
		jsonVenda.setFase("fase7");
		jsonVenda.setDadosLogin(login);
		geraLogXML(jsonVenda);
		EstornaVendaResponseType retorno;
		try {
			retorno = marka.getFidelidadePort().estornaVenda(jsonVenda);
		} finally {
			// Because this is in finally, the machine id is cleared even when the port call
			// throws.
			login.setIdmaquina(null);
		}
		geraLogXML(retorno);
		BigInteger codigoRetorno = retorno.getEstornaVendaResponse().getCoderro();
		// For reversals, only codes 39 and 40 return the response JSON.
		if (codigoRetorno != null && (codigoRetorno.equals(BigInteger.valueOf(39)) || codigoRetorno.equals(BigInteger.valueOf(40))))
			return DaldanorGson.getGson().toJson(retorno);
		else
			return "{'erro':'" + retorno.getEstornaVendaResponse().getMsgerro() + "'}";
	}

	private void geraLogXML(Object item) {
		// When logging is off, nothing is built and the buffer is left as it was.
		if (!DaldanorIntegradorCRM.isGeraLog())
			return;
		try {
			logXML = "";
			// The header is chosen from the class name. A name holding both words gets the
			// "retorno" header, because the second check runs last.
			if (item.getClass().getName().toLowerCase().contains("request"))
				logXML = "envio - " + new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()) + "\n";
			if (item.getClass().getName().toLowerCase().contains("response"))
				logXML = "retorno - " + new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()) + "\n";
			String anotacao = "";
			// Searches the port interface for the method whose return type or parameter type is
			// the item's class, and takes the element name and namespace from its WebResult or
			// WebParam annotation. The first match ends both loops. If nothing matches, anotacao
			// stays empty, the substring below throws, the catch prints it and nothing is logged.
			for (Method metodo : FidelidadePortType.class.getDeclaredMethods()) {
				boolean encontro = false;
				if (metodo.getReturnType() == item.getClass()) {
					WebResult anotacoes = metodo.getAnnotation(WebResult.class);
					anotacao += anotacoes.name() + " xmlns=\"" + anotacoes.targetNamespace() + "\"";
					encontro = true;
					break;
				} else
					for (Class<?> classe : metodo.getParameterTypes())
						if (classe == item.getClass()) {
							// Reads only parameter 0, since the lookup by name and this one
							// parameter type finds the single-argument method.
							WebParam anotacoes = FidelidadePortType.class.getDeclaredMethod(metodo.getName(), classe).getParameters()[0].getAnnotation(WebParam.class);
							anotacao += anotacoes.name() + " xmlns=\"" + anotacoes.targetNamespace() + "\"";
							encontro = true;
							break;
						}
				if (encontro)
					break;
			}
			logXML += "<" + anotacao + ">";
			leituraClasse(item);
			// The closing tag keeps only the text before the first space. For an opening text "X
			// xmlns=\"ns\"" this writes </X>.
			logXML += "</" + anotacao.substring(0, anotacao.indexOf(" ")) + "> ";
			geraLog(logXML);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void leituraClasse(Object item) {
		String anotacao = "";
		try {
			Field[] campos = item.getClass().getDeclaredFields();
			for (Field campo : campos) {
				campo.setAccessible(true);
				if (campo.get(item) == null)
					continue;
				if (isGetValor(campo.getType()))
					if (campo.get(item) instanceof String && ((String) campo.get(item)).length() == 0)
						logXML += "<" + campo.getName().toLowerCase() + "/>";
					else
						logXML += "<" + campo.getName().toLowerCase() + ">" + campo.get(item) + "</" + campo.getName().toLowerCase() + ">";
				else {
					if (campo.getAnnotations().length > 0) {
						XmlElement anotacaoAux = campo.getAnnotation(XmlElement.class);
						// "##default" is the value JAXB gives when no explicit name was set, so
						// the lowercased field name is used instead.
						if (anotacaoAux != null && !anotacaoAux.name().equals("##default"))
							anotacao = anotacaoAux.name();
						else
							anotacao = campo.getName().toLowerCase();
					} else
						anotacao = campo.getName().toLowerCase();
					logXML += "<" + anotacao + ">";
					if (campo.getType() == List.class)
						for (Object lista : (List) campo.get(item))
							leituraClasse(lista);
					else
						leituraClasse(campo.get(item));
					// Tests whether the first occurrence of the tag name ends just before the
					// buffer's last '>', meaning nothing was written inside it. For example,
					// "...<cliente>" becomes "...<cliente/>". If the same name appeared earlier in
					// the buffer, the test fails and a normal closing tag is added.
					if ((logXML.indexOf(anotacao) + anotacao.length()) - (logXML.length() - 1) == 0)
						logXML = logXML.replace(anotacao, anotacao + "/");
					else
						logXML += "</" + anotacao + ">";
				}
			}
		} catch (IllegalArgumentException | IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	private Set<Class<?>> getPrimitiveData() {
		// Builds a new set on every call. Only these exact classes are printed as text values; any
		// other field type is walked as a nested object.
		Set<Class<?>> ret = new HashSet<Class<?>>();
		ret.add(Boolean.class);
		ret.add(Character.class);
		ret.add(Byte.class);
		ret.add(Short.class);
		ret.add(Integer.class);
		ret.add(Long.class);
		ret.add(Float.class);
		ret.add(Double.class);
		ret.add(Void.class);
		ret.add(String.class);
		ret.add(BigInteger.class);
		ret.add(int.class);
		ret.add(float.class);
		ret.add(long.class);
		return ret;
	}

	private boolean isGetValor(Type campo) {
		return getPrimitiveData().contains(campo);
	}

	@Override
	public CrmVenda consultaVenda(CrmVenda venda) {
		return null;
	}

	private String consultaVenda(OfertaProdutoRequestType jsonVenda) {
		// Offer lookup: phase "fase2", and the response JSON is returned whatever its content.
		jsonVenda.setFase("fase2");
		jsonVenda.setDadosLogin(login);
		geraLogXML(jsonVenda);
		OfertaProdutoResponseType retorno = marka.getFidelidadePort().ofertaProduto(jsonVenda);
		geraLogXML(retorno);
		return DaldanorGson.getGson().toJson(retorno);
	}

	@Override
	public String enviaResumoDiario(String jsonResumo) {
		return null;
	}

	@Override
	public String enviaCadastroMercadorias(List<CrmMercadoria> mercadorias) {
		return null;
	}

	@Override
	public CrmCashback resgateCashback(CrmVenda venda) {
		return null;
	}

	@Override
	public void estornaCashback(String cpfCnpj, String idTransacao) {

	}

	@Override
	public String confirmaCrm(CrmConsultaCliente cliente) {
		return null;
	}

	@Override
	public String enviaValeGas(CrmValeGas valeGas) {
		return null;
	}

}
