/*
 * Fixed validation messages for sales rules. Each constant carries the Portuguese text that
 * getDescricao returns, and MsgErro uses that text as the message body when it is built from a
 * constant.
 */
package daldanor.pdv;

public enum Mensagem {
    FINALIZADORA_DESCONTO_MAIOR_QUE_LIMITE("Desconto maior que limite permitido para a finalizadora"),
    TROCO_MAIOR_QUE_LIMITE("Troco maior que limite permitido"),
    VALOR_LIQUIDO_ZERO("Valor líquido do item deve ser maior que zero"),
    PESO_MAXIMO_ATINGIDO("Peso máximo permitido atingido"),
    VALOR_MAXIMO_ITEM_ATINGIDO("Valor máximo permitido para o item atingido"),
    VALOR_MAXIMO_VENDA_ATINGIDO("Valor máximo da venda atingido"),
    VALOR_MINIMO_VENDA_NAO_ATINGIDO("Valor minimo da venda não foi atingido"),
    LIBERA_ITEM_VASILHAME("Obrigatório informar vasilhame para o item");
    /**
     * Set once by the constructor and read by MsgErro.toString before any complement is appended.
     */
    private String descricao;

    Mensagem(String descricao) {
        this.descricao = descricao;
    }

    public String getDescricao() {
        return descricao;
    }
}
