/*
 * Maps the two fee kinds to persisted codes 1 and 2 with display text; fromCodigo scans values()
 * and returns null for any other code.
 */
package daldanor.entidades.servicos;

import daldanor.common.persistance.EnumPersistente;

public enum TipoTaxa implements EnumPersistente {
    FIXA(1, "Valor fixo"),
    INFORMADA(2, "Valor informado");

    private int codigo;
    private String descricao;

    @Override
    public int getCodigo() {
        return codigo;
    }

    TipoTaxa(int codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }

    public static TipoTaxa fromCodigo(int codigo) {
        for (TipoTaxa e : TipoTaxa.values()) {
            if (e.getCodigo() == codigo) {
                return e;
            }
        }
        return null;
    }
}
