/*
 * Records one release of an operation: the releaser's code, the chosen history code, what was
 * released and when. The class is exposed to the integration API and documented with Swagger
 * @Schema, and its accessors store values without checks.
 */
package daldanor.integracao.vos;

import daldanor.integracao.gson.DateTimeAdapter;

import com.google.gson.annotations.JsonAdapter;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.Date;

@Schema(name="Liberacao")
public class LiberacaoInt  implements Serializable {

    /**
     * A fixed serialVersionUID keeps Java serialization compatible when fields are added, instead
     * of relying on a value computed from the class.
     */
    private static final long serialVersionUID = 1L;

    @Schema(title="N(9)", description="Código do liberador que executou a liberação", example="2", minimum="1")
    private int codigoLiberador;

    @Schema(title="N(9)", description="Código do histórico selecionado no momento da liberação", example="2", minimum="1")
    private Integer codigoHistorico;

    @Schema(title="T", description="Operação que foi liberada")
    private String tipo;

    @Schema(title="T", description="Descrição da operação que foi liberada")
    private String complemento;

    /**
     * Gson reads and writes this field through DateTimeAdapter instead of its default Date
     * handling. The getter returns the same mutable Date object, not a copy.
     */
    @JsonAdapter(DateTimeAdapter.class)
    @Schema(title="D", description="Data/Hora da liberação")
    private Date dataHora;

    public int getCodigoLiberador() {
        return codigoLiberador;
    }

    public void setCodigoLiberador(int codigoLiberador) {
        this.codigoLiberador = codigoLiberador;
    }

    public Integer getCodigoHistorico() {
        return codigoHistorico;
    }

    public void setCodigoHistorico(Integer codigoHistorico) {
        this.codigoHistorico = codigoHistorico;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getComplemento() {
        return complemento;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    public Date getDataHora() {
        return dataHora;
    }

    public void setDataHora(Date dataHora) {
        this.dataHora = dataHora;
    }
}
