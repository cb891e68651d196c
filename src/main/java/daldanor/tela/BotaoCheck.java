package daldanor.tela;

import daldanor.entidades.Operacao;
import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.util.PdvJsonUtil;

/**
 * Botão de marcação. Cada mudança de valor envia a operação com "1" (marcado) ou "0", e a ação
 * remota com o mesmo texto como parâmetro.
 */
public abstract class BotaoCheck extends ComponenteStatus {

	protected Operacao operacao;
	protected String acaoRemota;
	protected boolean acaoSincrona;

	public BotaoCheck(Componente pai, String json) {
		super(pai, json);
		operacao = Operacao.fromString(PdvJsonUtil.getJsonString(propriedades, TipoPropriedades.OPERACAO));
		acaoRemota = PdvJsonUtil.getJsonString(propriedades, TipoPropriedades.ACAO_REMOTA);
		acaoSincrona = PdvJsonUtil.getJsonBooleanString(propriedades, TipoPropriedades.ACAO_SINCRONA);
	}

	public abstract void setValor(boolean valor);

	protected void botaoPressionado(boolean valor) {
		String texto = valor ? "1" : "0";
		Botao.executa(operacao, texto, false, acaoRemota, texto, acaoSincrona);
	}
}
