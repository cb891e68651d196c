/*
 * Base of the CRM settings. The MetadataField annotations give each field the label, data type and
 * size used to edit and store it, and the getters expose the values to the integration code. A
 * subclass must return its CrmTipo and may override isEnviaVendaEncerramento and getCadastro,
 * whose defaults are false and an empty list.
 */
package daldanor.integracao.crm.configs;

import daldanor.common.persistance.MetadataField;
import daldanor.common.persistance.MetadataField.DataType;
import daldanor.integracao.crm.CrmTipo;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings shared by every CRM service (the JSON of a CRM ConfigServico). Each provider's subclass
 * adds its own fields and names its CrmTipo, which DaldanorIntegracaoCRMFactory uses to build the
 * integration.
 */
public abstract class ConfigServicoCrm {

	/**
	 * Its meaning depends on the provider: a web service address for most, a JDBC URL for PetCamp.
	 */
	@MetadataField(description = "Endereço (host)", dataType = DataType.STRING, length = 255)
	private String hostName;
	@MetadataField(description = "Usuário", dataType = DataType.STRING, length = 120)
	private String usuario;
	/**
	 * True means the PDV runs the integration; false leaves it to the server.
	 */
	@MetadataField(description = "Integração feita pelo PDV (senão pelo servidor)", dataType = DataType.BOOLEAN)
	private boolean utilizaServicoPdv;
	/**
	 * The next three flags each switch on one CRM service independently: customer lookup, sale
	 * offers, and sale sending and reversal.
	 */
	@MetadataField(description = "Utiliza consulta de cliente", dataType = DataType.BOOLEAN)
	private boolean utilizaServicoConsulta;
	@MetadataField(description = "Utiliza consulta de ofertas da venda", dataType = DataType.BOOLEAN)
	private boolean utilizaServicoConsultaOferta;
	@MetadataField(description = "Utiliza envio e estorno da venda", dataType = DataType.BOOLEAN)
	private boolean utilizaServicoVendaEstorno;
	/**
	 * Governs the offer lookup when no CPF was given; the next flag does the same for discount
	 * coupons.
	 */
	@MetadataField(description = "Consulta ofertas sem CPF informado", dataType = DataType.BOOLEAN)
	private boolean consultaSemCpfInformado;
	@MetadataField(description = "Solicita cupom de desconto sem CPF informado", dataType = DataType.BOOLEAN)
	private boolean consultaCupomDescontoSemCpfInformado;
	@MetadataField(description = "Pergunta ao cliente se deseja se identificar", dataType = DataType.BOOLEAN)
	private boolean utilizaPerguntaPDV;
	/**
	 * Up to 120 characters, which is also the size of the two prompts below.
	 */
	@MetadataField(description = "Pergunta de identificação", dataType = DataType.STRING, length = 120)
	private String perguntaPdv;
	@MetadataField(description = "Cadastra cliente não cadastrado pelo formulário", dataType = DataType.BOOLEAN)
	private boolean utilizaFormularioCadastro;
	@MetadataField(description = "Pergunta para cliente não cadastrado", dataType = DataType.STRING, length = 120)
	private String perguntaClienteNaoCadastrado;
	@MetadataField(description = "Pergunta para cadastro incompleto", dataType = DataType.STRING, length = 120)
	private String perguntaCadastroClienteIncompleto;
	/**
	 * These three flags decide whether the CPF still goes with the sale when the customer is
	 * unregistered, incompletely registered or could not be looked up.
	 */
	@MetadataField(description = "Informa CPF de cliente não cadastrado na venda", dataType = DataType.BOOLEAN)
	private boolean enviaCpfClienteNaoCadastrado;
	@MetadataField(description = "Informa CPF de cliente com cadastro incompleto na venda", dataType = DataType.BOOLEAN)
	private boolean enviaCpfClienteIncompleto;
	@MetadataField(description = "Informa CPF na venda quando a consulta falha", dataType = DataType.BOOLEAN)
	private boolean enviaCpfComErroNaConsulta;
	/**
	 * An INTEGER of length 9, so up to nine digits.
	 */
	@MetadataField(description = "Tabela de preço do cliente do CRM", dataType = DataType.INTEGER, length = 9)
	private int tabelaPrecoId;
	/**
	 * The three flags from here set what still applies while the CRM is down: the price table, the
	 * exclusive packs and whether the offline message is shown.
	 */
	@MetadataField(description = "Utiliza a tabela de preço com o CRM fora do ar", dataType = DataType.BOOLEAN)
	private boolean utilizaTabelaOffline;
	@MetadataField(description = "Aplica packs exclusivos do CRM com o CRM fora do ar", dataType = DataType.BOOLEAN)
	private boolean aplicaPackOffLine;
	@MetadataField(description = "Não exibe mensagem de CRM fora do ar", dataType = DataType.BOOLEAN)
	private boolean naoExibeMensagemOffline;
	/**
	 * Zero turns cashback off, as its description states.
	 */
	@MetadataField(description = "Finalizadora do cashback (0 = sem cashback)", dataType = DataType.INTEGER, length = 9)
	private int codFinCashback;
	/**
	 * NUMERIC of length 15 with precision 2, so amounts keep two decimal places; the same holds
	 * for the percentage below.
	 */
	@MetadataField(description = "Valor mínimo da venda para resgate do cashback", dataType = DataType.NUMERIC, length = 15, precision = 2)
	private double valorMinResgateCashBack;
	@MetadataField(description = "Percentual do saldo resgatável no cashback", dataType = DataType.NUMERIC, length = 15, precision = 2)
	private double percRegateCashBack;
	@MetadataField(description = "Permite resgate parcial do cashback", dataType = DataType.BOOLEAN)
	private boolean utilizaCashbackParcial;
	@MetadataField(description = "Solicita senha no resgate do cashback", dataType = DataType.BOOLEAN)
	private boolean utilizaSenhaCashback;
	@MetadataField(description = "Mensagem do saldo de cashback", dataType = DataType.STRING, length = 60)
	private String msgSaldoCashback;
	@MetadataField(description = "Exibe saldo de cashback zerado", dataType = DataType.BOOLEAN)
	private boolean exibeSaldoZeradoCliente;
	/**
	 * Turns on confirming the registration data on the pinpad.
	 */
	@MetadataField(description = "Confirma dados do cadastro no pinpad", dataType = DataType.BOOLEAN)
	private boolean utilizaPinPad;
	@MetadataField(description = "Imprime comprovante TEF do resgate", dataType = DataType.BOOLEAN)
	private boolean imprimeTef;
	/**
	 * Up to 255 characters, as is mensagemDispCupomDigital.
	 */
	@MetadataField(description = "Mensagem do programa de fidelidade no cupom", dataType = DataType.STRING, length = 255)
	private String mensagem;
	@MetadataField(description = "Mensagem de cupom digital disponível", dataType = DataType.STRING, length = 255)
	private String mensagemDispCupomDigital;
	@MetadataField(description = "Envia Vale Gás ao CRM", dataType = DataType.BOOLEAN)
	private boolean fidelizaValeGas;

	/**
	 * Each subclass returns its own constant, and that constant selects the provider integration.
	 */
	public abstract CrmTipo getCrmTipo();

	/**
	 * Whether the sale is sent to the CRM while it is being closed; providers that need it say so.
	 */
	public boolean isEnviaVendaEncerramento() {
		return false;
	}

	/**
	 * Fields asked in the customer registration form, none unless the provider defines them.
	 */
	public List<ConfigCrmCampoCadastroAtualiza> getCadastro() {
		// A new list on every call, so a caller may change it without affecting later calls.
		return new ArrayList<>();
	}

	public String getHostName() {
		return hostName;
	}

	public String getUsuario() {
		return usuario;
	}

	public boolean isUtilizaServicoPdv() {
		return utilizaServicoPdv;
	}

	public boolean isUtilizaServicoConsulta() {
		return utilizaServicoConsulta;
	}

	public boolean isUtilizaServicoConsultaOferta() {
		return utilizaServicoConsultaOferta;
	}

	public boolean isUtilizaServicoVendaEstorno() {
		return utilizaServicoVendaEstorno;
	}

	public boolean isConsultaSemCpfInformado() {
		return consultaSemCpfInformado;
	}

	public boolean isConsultaCupomDescontoSemCpfInformado() {
		return consultaCupomDescontoSemCpfInformado;
	}

	public boolean isUtilizaPerguntaPDV() {
		return utilizaPerguntaPDV;
	}

	public String getPerguntaPdv() {
		return perguntaPdv;
	}

	public boolean isUtilizaFormularioCadastro() {
		return utilizaFormularioCadastro;
	}

	public String getPerguntaClienteNaoCadastrado() {
		return perguntaClienteNaoCadastrado;
	}

	public String getPerguntaCadastroClienteIncompleto() {
		return perguntaCadastroClienteIncompleto;
	}

	public boolean isEnviaCpfClienteNaoCadastrado() {
		return enviaCpfClienteNaoCadastrado;
	}

	public boolean isEnviaCpfClienteIncompleto() {
		return enviaCpfClienteIncompleto;
	}

	public boolean isEnviaCpfComErroNaConsulta() {
		return enviaCpfComErroNaConsulta;
	}

	public int getTabelaPrecoId() {
		return tabelaPrecoId;
	}

	public boolean isUtilizaTabelaOffline() {
		return utilizaTabelaOffline;
	}

	public boolean isAplicaPackOffLine() {
		return aplicaPackOffLine;
	}

	public boolean isNaoExibeMensagemOffline() {
		return naoExibeMensagemOffline;
	}

	public int getCodFinCashback() {
		return codFinCashback;
	}

	public double getValorMinResgateCashBack() {
		return valorMinResgateCashBack;
	}

	public double getPercRegateCashBack() {
		return percRegateCashBack;
	}

	public boolean isUtilizaCashbackParcial() {
		return utilizaCashbackParcial;
	}

	public boolean isUtilizaSenhaCashback() {
		return utilizaSenhaCashback;
	}

	public String getMsgSaldoCashback() {
		return msgSaldoCashback;
	}

	public boolean isExibeSaldoZeradoCliente() {
		return exibeSaldoZeradoCliente;
	}

	public boolean isUtilizaPinPad() {
		return utilizaPinPad;
	}

	public boolean isImprimeTef() {
		return imprimeTef;
	}

	public String getMensagem() {
		return mensagem;
	}

	public String getMensagemDispCupomDigital() {
		return mensagemDispCupomDigital;
	}

	public boolean isFidelizaValeGas() {
		return fidelizaValeGas;
	}
}
