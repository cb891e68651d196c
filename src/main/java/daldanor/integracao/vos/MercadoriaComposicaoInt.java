/*
 * Describes one component of a composite merchandise item: the parent's integration code, the
 * component's code, its quantity in the composition, and its prices per table and store as
 * MercadoriaComposicaoPrecoInt elements. MercadoriaInt keeps these objects in its itensComposicao
 * list.
 */
package daldanor.integracao.vos;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Schema(name="MercadoriaComposicao")
public class MercadoriaComposicaoInt  implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Each component names its parent itself, so an element still identifies its composition when
     * read apart from the enclosing MercadoriaInt.
     */
    @Schema(title="T(60)", description="Código de integração da mercadoria pai", maxLength=60)
    private String codigoMercadoriaPai;

    @Schema(title="T(60)", description="Código de integração da mercadoria", maxLength=60)
    private String codigoMercadoria;

    @Schema(title="N(12,3)", description="Quantidade que será registrada para esta mercadoria dentro da composição", example="2.356")
    private double qtde;

    @Schema(title="", description="Preços que esta mercadoria será registrada dentro da composição")
    private List<MercadoriaComposicaoPrecoInt> precos;

    /**
     * Creates the price list eagerly so getPrecos returns an empty list, not null, for a new
     * instance. Calling setPrecos with null undoes that, and the getter returns the live list.
     */
    public MercadoriaComposicaoInt() {
        precos =  new ArrayList<>();
    }

    public String getCodigoMercadoriaPai() {
        return codigoMercadoriaPai;
    }

    public void setCodigoMercadoriaPai(String codigoMercadoriaPai) {
        this.codigoMercadoriaPai = codigoMercadoriaPai;
    }

    public String getCodigoMercadoria() {
        return codigoMercadoria;
    }

    public void setCodigoMercadoria(String codigoMercadoria) {
        this.codigoMercadoria = codigoMercadoria;
    }

    public double getQtde() {
        return qtde;
    }

    public void setQtde(double qtde) {
        this.qtde = qtde;
    }

    public List<MercadoriaComposicaoPrecoInt> getPrecos() {
        return precos;
    }

    public void setPrecos(List<MercadoriaComposicaoPrecoInt> precos) {
        this.precos = precos;
    }
}
