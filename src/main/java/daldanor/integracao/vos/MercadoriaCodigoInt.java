/*
 * Describes an additional barcode for a merchandise item: the integration code of the main item,
 * the secondary code, and how many units the package holds. Plain accessors store the values
 * without checks.
 */
package daldanor.integracao.vos;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

@Schema(name="MercadoriaCodigo")
public class MercadoriaCodigoInt  implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(title="T(60)", description="Código de integração da mercadoria principal", maxLength=60)
    private String codigoPrincipal;

    @Schema(title="T(60)", description="Código de barras secundário / filho", maxLength= 60)
    private String codigo;

    /**
     * A primitive double, so an instance whose quantity is never set holds 0.0, not 1. Per the
     * schema text, a value of 2.356 would multiply the item's price by 2.356 at sale.
     */
    @Schema(title="N(7,3)", description="Quantidade dentro da embalagem, se for informado diferente de 1 será feita a multiplicação pelo preço da mercadoria no ato da venda", example="2.356")
    private double qtdeEmbalagem;

    public String getCodigoPrincipal() {
        return codigoPrincipal;
    }

    public void setCodigoPrincipal(String codigoPrincipal) {
        this.codigoPrincipal = codigoPrincipal;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public double getQtdeEmbalagem() {
        return qtdeEmbalagem;
    }

    public void setQtdeEmbalagem(double qtdeEmbalagem) {
        this.qtdeEmbalagem = qtdeEmbalagem;
    }
}
