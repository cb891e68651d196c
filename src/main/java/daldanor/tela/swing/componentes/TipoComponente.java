package daldanor.tela.swing.componentes;

import daldanor.tela.TipoPdvComponente;

/**
 * Maps each layout component type to the Swing class that implements it. The screen resolves a
 * type name through fromDescricao and then reads getClazz to know which class to build. Adding a
 * component type means adding a constant here with its name and class.
 */
public enum TipoComponente implements TipoPdvComponente {

	TEXTO("texto", SwingTexto.class),	
	FRAME("frame", SwingFrame.class),
	PAINEL("painel", SwingPainel.class),
	BOTAO("botao", SwingBotao.class),
	BOTOEIRA("botoeira", SwingPainelBotoeira.class),
	GIF("gif", SwingGif.class),
	MENU_CATEGORIA_MERCADORIA("menu_categoria_mercadoria", SwingMenuCategoriaMercadoria.class),
	IMAGEM_MERCADORIA("imagem_mercadoria", SwingPainelImagemMercadoria.class),
	BOTAO_CHECK("botao_check", SwingBotaoCheck.class),
	MEMORIA_OPERACOES("memoria_operacoes", SwingMemoriaOperacoes.class),
	LISTA_ITENS("lista_itens", SwingGridMercadoria.class),
	LISTA_FINALIZADORAS("lista_finalizadoras", SwingGridFinalizadora.class),
    NOTIFICACAO("notificacao", SwingNotificacao.class),
    EDITOR_TEXTO("editor_texto", SwingEditorTexto.class),
    TECLADO("teclado", SwingTeclado.class),
    EDITOR_SPINNER("editor_spinner", SwingEditorSpinner.class);
	
	private String descricao;
	private Class<?> clazz;

	private TipoComponente(String descricao, Class<?> clazz) {
		this.descricao = descricao;
		this.clazz = clazz;
	}
	
	@Override
	public String getDescricao() {
		return descricao;
	}

	@Override
	public Class<?> getClazz() {
		return clazz;
	}
	
	/**
	 * Matching is against the constant name in upper case, not the descricao field. Every
	 * descricao here is its constant name in lower case, so "lista_itens" resolves to LISTA_ITENS,
	 * and an unknown name returns null.
	 */
	public static TipoComponente fromDescricao(String descricao){
		descricao = descricao.toUpperCase();
		for(TipoComponente c: TipoComponente.values())
			if(c.name().equals(descricao))
				return c;
		
		return null;
	}
}
