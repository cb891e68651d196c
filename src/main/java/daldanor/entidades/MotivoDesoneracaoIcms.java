/*
 * Enumerates the reasons for ICMS exemption, each with a persisted code and a description that
 * starts with the same number. The codes are not contiguous: 2 and 13 to 15 have no entry.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum MotivoDesoneracaoIcms implements EnumPersistente {

    TAXI(1,"1 - Táxi"),
    AGRO(3,"3 - Uso na agropecuária / Produtor Agropecuário"),
    FROTISTA(4,"4 - Frotista/Locadora"),
    DIPLOMATICO(5,"5 - Diplomático/Consular"),
    UTILITARIO_E_MOTO(6,"6 - Utilitários e Motocicletas da Amazônia Ocidental e Áreas de Livre Comércio (Resolução 714/88 e 790/94 – CONTRAN e suas alterações)"),
    SUFRAMA(7,"7 - SUFRAMA"),
    ORGAO_PUBLICO(8,"8 - Venda a Órgão Público"),
    OUTROS(9,"9 - Outros"),
    DEFICIENTE_CONDUTOR(10,"10 - Deficiente Condutor (Convênio ICMS 38/12)"),
    DEFICIENTE_NAO_CONDUTOR(11,"11 - Deficiente Não Condutor (Convênio ICMS 38/12)"),
    FOMENTO(12,"12 - Órgão de fomento e desenvolvimento agropecuário."),
    OLIMPIADAS(16,"16 - Olimpíadas Rio 2016 (NT 2015.002)");

    /**
     * Both fields are final, so each constant's code and text are fixed once the enum loads.
     */
    private final int codigo;
    private final String descricao;

    private MotivoDesoneracaoIcms(int codigo, String descricao) {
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
     * Linear scan over values(): fromCodigo(16) returns OLIMPIADAS, while fromCodigo(2) or
     * fromCodigo(13) returns null.
     */
    public static MotivoDesoneracaoIcms fromCodigo(int codigo){
        
        for(MotivoDesoneracaoIcms item : values()){
            
            if(item.getCodigo() == codigo){
                return item;
            }
        }
        return null;
    }

    
}
