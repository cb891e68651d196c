/*
 * Maps each goods-origin code from 0 to 8 to a fixed uppercase description and implements
 * EnumPersistente so the code and description can be read through that interface. fromCodigo turns
 * a stored number back into a constant by scanning every value.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum OrigemMercadoria implements EnumPersistente {
	/**
	 * Each description starts with its own code followed by " - ", so the text can be shown alone
	 * without losing the number.
	 */
	ORIGEM0(0,"0 - NACIONAL, EXCETO AS INDICADAS NOS CÓDIGOS 3, 4, 5 E 8"),
	ORIGEM1(1,"1 - ESTRANGEIRA - IMPORTAÇÃO DIRETA, EXCETO A INDICADA NO CÓDIGO 6"),
	ORIGEM2(2,"2 - ESTRANGEIRA - ADQUIRIDA NO MERCADO INTERNO, EXCETO A INDICADA NO CÓDIGO 7"),
	ORIGEM3(3,"3 - NACIONAL, MERCADORIA OU BEM COM CONTEÚDO DE IMPORTAÇÃO SUPERIOR A 40% (QUARENTA POR CENTO) E INFERIOR OU IGUAL A 70% (SETENTA POR CENTO)"),
	ORIGEM4(4,"4 - NACIONAL, CUJA PRODUÇÃO TENHA SIDO FEITA EM CONFORMIDADE COM OS PROCESSOS PRODUTIVOS BÁSICOS DE QUE TRATAM AS LEGISLAÇÕES CITADAS NOS AJUSTES"),
	ORIGEM5(5,"5 - NACIONAL, MERCADORIA OU BEM ESPECIFICAÇÃO TÉCNICA DE REQUISITOS - SAT - DIREITOS RESERVADOS - VERSÃO ER 2.18.08 "
			+ "DE 03/03/2016 76 COM CONTEÚDO DE IMPORTAÇÃO INFERIOR OU IGUAL A 40%"),
	ORIGEM6(6,"6 - ESTRANGEIRA - IMPORTAÇÃO DIRETA, SEM SIMILAR NACIONAL, CONSTANTE EM LISTA DA CAMEX"),
	ORIGEM7(7,"7 - ESTRANGEIRA - ADQUIRIDA NO MERCADO INTERNO, SEM SIMILAR NACIONAL, CONSTANTE EM LISTA DA CAMEX"),
	ORIGEM8(8,"8 - NACIONAL, MERCADORIA OU BEM COM CONTEÚDO DE IMPORTAÇÃO SUPERIOR A 70% (SETENTA POR CENTO)");
	
	private final int codigo;
    private final String descricao;

    private OrigemMercadoria(int codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @Override
    public int getCodigo() {
        return codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }
    
    /**
     * Gives the code as plain digits, for example "3" for ORIGEM3, with no padding.
     */
    public String getCodigoAsString() {
    	return Integer.toString(this.codigo);
    }

    /**
     * Linear search over values(); an unknown number such as 9 or -1 returns null rather than
     * throwing, so callers must check the result.
     */
    public static OrigemMercadoria fromCodigo(int codigo) {
        for (OrigemMercadoria item : OrigemMercadoria.values()) {
            if (item.getCodigo() == codigo) {
                return item;
            }
        }
        return null;
    }
}
