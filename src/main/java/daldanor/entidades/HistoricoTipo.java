/*
 * Lists the kinds of history events, each with a persisted integer code and a display description.
 * fromCodigo maps a stored code back to its constant with a linear search over values().
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum HistoricoTipo implements EnumPersistente {
    RETIRADA(1, "Retirada"),
    CANCELAMENTO_VENDA(2, "Cancelamento de Cupom"),
    CANCELAMENTO_ITEM(3, "Cancelamento de Item"),
    DESCONTO_TOTAL(4, "Desconto em Subtotal"),
    DESCONTO_ITEM(5, "Desconto de Item"),
    CANCELAMENTO_FINALIZ(6, "Cancelamento de Finalizadora"),
    DESCONTO_FINALIZ(7, "Desconto de Finalizadora"),
    TROCA_TABELA_PRECO(8, "Troca da Tabela de Preço");

    private int codigo;
    private String descricao;

    private HistoricoTipo(int codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * Returns null for a code with no constant, such as 0 or 9, so callers must handle a missing
     * match.
     */
    public static HistoricoTipo fromCodigo(int codigo) {
        for (HistoricoTipo tipo : HistoricoTipo.values()) {
            if (tipo.getCodigo() == codigo) {
                return tipo;
            }
        }
        return null;
    }

    @Override
    public int getCodigo() {
        return codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }
}
