/*
 * Holds one promotion group for the integration API: a numeric code, a description and the codes
 * of the merchandise in it. The @Schema annotations only document the fields, and the setters
 * store values without checking them.
 */
package daldanor.integracao.vos;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Schema(name="GrupoPromocao")
public class GrupoPromocaoInt implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(title="N(9)", description="Código do grupo de promoção", example="2", minimum="1")
    private int codigo;

    @Schema(title="T(120)", description="Descrição do grupo de promoção", maxLength=120)
    private String descricao;

    @Schema(title="", description="Códigos das mercadorias que compõe o grupo")
    private List<String> mercadorias = new ArrayList<>();

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public List<String> getMercadorias() {
        return mercadorias;
    }

    public void setMercadorias(List<String> mercadorias) {
        this.mercadorias = mercadorias;
    }
}
