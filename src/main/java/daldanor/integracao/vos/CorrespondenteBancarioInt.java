/*
 * Serializable value object carrying a banking-correspondent transaction's TEF identifiers, card
 * track, barcode and document value. Swagger @Schema annotations describe each field for generated
 * API documentation. It has only plain getters and setters, so values pass through unchanged and
 * the schema limits are documented but not checked.
 */
package daldanor.integracao.vos;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

/**
 * Published in the OpenAPI schema as CorrespondenteBancario instead of the class name.
 */
@Schema(name = "CorrespondenteBancario")
public class CorrespondenteBancarioInt implements Serializable {

    /**
     * A fixed serialVersionUID lets compatible edits to this class keep reading previously
     * serialized instances.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The three NSU fields each declare maxLength 15 in the schema, but the setters accept longer
     * strings.
     */
    @Schema(description = "Retornado pelo TEF", title = "T(15)", maxLength = 15)
    private String nsuHost;
    @Schema(description = "Retornado pelo TEF", title = "T(15)", maxLength = 15)
    private String nsu;
    @Schema(description = "Retornado pelo TEF", title = "T(15)", maxLength = 15)
    private String nsuOrigem;
    /**
     * Because codigoRede is a primitive int, it defaults to 0 when unset, which is below the
     * schema's documented minimum of 1.
     */
    @Schema(description = "Retornado pelo TEF", title = "N(9)", minimum = "1", example = "2")
    private int codigoRede;
    @Schema(description = "Retornado pelo TEF", title = "T")
    private String trilha;
    @Schema(description = "Retornado pelo TEF", title = "T")
    private String codigoBarras;
    /**
     * The value is held as a double, so amounts such as 2.35 are stored as binary approximations.
     */
    @Schema(description = "Valor do documento", title = "N(15,2)", example = "2.35")
    private double valor;

    /**
     * @return the nsuHost
     */
    public String getNsuHost() {
        return nsuHost;
    }

    /**
     * @param nsuHost the nsuHost to set
     */
    public void setNsuHost(String nsuHost) {
        this.nsuHost = nsuHost;
    }

    /**
     * @return the nsu
     */
    public String getNsu() {
        return nsu;
    }

    /**
     * @param nsu the nsu to set
     */
    public void setNsu(String nsu) {
        this.nsu = nsu;
    }

    public String getNsuOrigem() {
        return nsuOrigem;
    }

    public void setNsuOrigem(String nsuOrigem) {
        this.nsuOrigem = nsuOrigem;
    }

    public int getCodigoRede() {
        return codigoRede;
    }

    public void setCodigoRede(int codigoRede) {
        this.codigoRede = codigoRede;
    }

    /**
     * @return the trilha
     */
    public String getTrilha() {
        return trilha;
    }

    /**
     * @param trilha the trilha to set
     */
    public void setTrilha(String trilha) {
        this.trilha = trilha;
    }

    /**
     * @return the codigoBarras
     */
    public String getCodigoBarras() {
        return codigoBarras;
    }

    /**
     * @param codigoBarras the codigoBarras to set
     */
    public void setCodigoBarras(String codigoBarras) {
        this.codigoBarras = codigoBarras;
    }

    /**
     * @return the valor
     */
    public double getValor() {
        return valor;
    }

    /**
     * @param valor the valor to set
     */
    public void setValor(double valor) {
        this.valor = valor;
    }

}
