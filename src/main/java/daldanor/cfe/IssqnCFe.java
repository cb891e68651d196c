package daldanor.cfe;

/**
 * ISSQN group of a service item. The rate is kept on the object but not generated: the SAT
 * takes it from its own configuration.
 */
public class IssqnCFe {

	@AnotacoesCFe(tagXML = "vDeducISSQN", ordenacao = 1, tamanhoCampo = 15, digitos = 2, noPai = "ISSQN")
	private Double vrReducao;

	@AnotacoesCFe(tagXML = "vAliq", ordenacao = 2, tamanhoCampo = 5, digitos = 2, noPai = "ISSQN", gerarXML = false)
	private Double aliq;

	@AnotacoesCFe(tagXML = "cNatOp", ordenacao = 3, tamanhoCampo = 2, noPai = "ISSQN", descricao = "Natureza da operação: tributação no município")
	private Integer naturezaOperacao = 1;

	@AnotacoesCFe(tagXML = "indIncFisc", ordenacao = 4, tamanhoCampo = 1, noPai = "ISSQN", descricao = "Incentivo fiscal: não")
	private Integer incentivoFiscal = 2;

	public void setVrReducao(Double vrReducao) {
		this.vrReducao = vrReducao;
	}

	public void setAliq(Double aliq) {
		this.aliq = aliq;
	}
}
