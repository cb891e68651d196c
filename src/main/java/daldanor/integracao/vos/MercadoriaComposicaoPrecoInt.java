/*
 * Gives the sale price of a composition component for one pair of price table and store. A
 * MercadoriaComposicaoInt holds a list of these, so one component can carry different prices per
 * table and store.
 */
package daldanor.integracao.vos;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

@Schema(name="MercadoriaComposicaoPreco")
public class MercadoriaComposicaoPrecoInt  implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Both codes default to 0 when unset, below the documented minimum of 1, because they are
     * primitives and nothing here checks them.
     */
    @Schema(title="N(9)", description="Código da tabela de preço", example="2", minimum="1")
    private int codigoTabelaPreco;

    @Schema(title="N(9)", description="Código da loja", example="2", minimum="1")
    private int codigoLoja;

    @Schema(title="N(12,2)", description="Preço em que a mercadoria será vendida para esta Tabela / Loja", example="2.35")
    private double precoVenda;

    public int getCodigoTabelaPreco() {
        return codigoTabelaPreco;
    }

    public void setCodigoTabelaPreco(int codigoTabelaPreco) {
        this.codigoTabelaPreco = codigoTabelaPreco;
    }

    public int getCodigoLoja() {
        return codigoLoja;
    }

    public void setCodigoLoja(int codigoLoja) {
        this.codigoLoja = codigoLoja;
    }

    public double getPrecoVenda() {
        return precoVenda;
    }

    public void setPrecoVenda(double precoVenda) {
        this.precoVenda = precoVenda;
    }

}
