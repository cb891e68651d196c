/*
 * Plain data holder for one node of a section, group and subgroup hierarchy. The node is
 * identified by three int codes and carries a description and a composed description. Every
 * accessor only reads or writes its field.
 */
package daldanor.entidades;

import daldanor.common.persistance.Entity;

public class MercadoriaSecaoGrupoSubgrupo extends Entity<Integer> {

    private static final long serialVersionUID = 8159786374631500052L;
    private int codigoSecao;
    private int codigoGrupo;
    private int codigoSubgrupo;
    private String descricao;
    /**
     * temFilho is transient, so serialization skips it and it reads false after deserialization
     * until it is set again.
     */
    private transient boolean temFilho;
    /**
     * descricaoComposta is stored on its own; no method here builds it from descricao or the three
     * codes.
     */
    private String descricaoComposta;

    public int getCodigoSecao() {
        return codigoSecao;
    }

    public void setCodigoSecao(int codigoSecao) {
        this.codigoSecao = codigoSecao;
    }

    public int getCodigoGrupo() {
        return codigoGrupo;
    }

    public void setCodigoGrupo(int codigoGrupo) {
        this.codigoGrupo = codigoGrupo;
    }

    public int getCodigoSubgrupo() {
        return codigoSubgrupo;
    }

    public void setCodigoSubgrupo(int codigoSubgrupo) {
        this.codigoSubgrupo = codigoSubgrupo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public boolean isTemFilho() {
        return temFilho;
    }

    public void setTemFilho(boolean temFilho) {
        this.temFilho = temFilho;
    }

    public String getDescricaoComposta() {
        return descricaoComposta;
    }

    public void setDescricaoComposta(String descricaoComposta) {
        this.descricaoComposta = descricaoComposta;
    }
}
