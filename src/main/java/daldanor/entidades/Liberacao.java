/*
 * Records an authorization event tied to a PDV, an authorizing user, an operator and a history
 * entry, along with a reference id, timestamp, operation type and free-text complement. Each
 * related entity is kept as a persisted id next to a transient object. Setters update both, and
 * getters reload the object through its DAO when it is missing or its id no longer matches. A
 * direct setPdvId call therefore takes effect on the next getPdv call.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.HistoricoDao;
import daldanor.daos.PdvDao;
import daldanor.daos.UsuarioDao;

import java.util.Date;

/**
 * entidade de persistência de dados da tabela de liberações sistêmica
 *
 */
public class Liberacao extends Entity<Long> {

    private static final long serialVersionUID = -1554540018826559633L;
    private long referenciaId;
    private int pdvId;
    /**
     * Transient related objects are not serialized, and the getters rebuild them from their ids.
     */
    private transient Pdv pdv;
    private Date dataHora;
    private Integer liberadorId;
    private transient Usuario liberador;
    private Integer operadorId;
    private transient Usuario operador;
    private Integer historicoId;
    private transient Historico historico;
    private Operacao tipo;
    private String complemento;

    public long getReferenciaId() {
        return referenciaId;
    }

    public void setReferenciaId(long referenciaId) {
        this.referenciaId = referenciaId;
    }

    public void setPdvId(int pdvId) {
        this.pdvId = pdvId;
    }

    public void setPdv(Pdv pdv) {
        this.pdv = pdv;
        if (this.pdv != null) {
            // The PDV id is narrowed with intValue to fit the int field; a null PDV resets pdvId
            // to 0.
            this.pdvId = pdv.getId().intValue();
        } else {
            this.pdvId = 0;
        }
    }

    public Pdv getPdv() {
        // Example: after setPdvId(4) with a cached PDV of id 2, the ids differ and PdvDao.find(4)
        // replaces the cache.
        if (pdv == null || this.pdvId != pdv.getId().intValue()) {
            setPdv(Dao.getDao(PdvDao.class).find(pdvId));
        }
        return pdv;
    }

    public Date getDataHora() {
        return dataHora;
    }

    public void setDataHora(Date dataHora) {
        this.dataHora = dataHora;
    }

    public Operacao getTipo() {
        return tipo;
    }

    public void setTipo(Operacao tipo) {
        this.tipo = tipo;
    }

    public Usuario getLiberador() {
        if (liberador == null || liberadorId != liberador.getId()) {
            setLiberador(Dao.getDao(UsuarioDao.class).find(liberadorId));
        }
        return liberador;
    }

    /**
     * liberadorId is an Integer, unlike pdvId, so a cleared liberator is stored as null rather
     * than 0.
     */
    public void setLiberador(Usuario liberador) {
        if (liberador != null) {
            liberadorId = liberador.getId();
        } else {
            liberadorId = null;
        }
        this.liberador = liberador;
    }

    /**
     * Follows the same pattern as setLiberador: a null operator clears operadorId to null.
     */
    public void setOperador(Usuario operador) {
        this.operador = operador;
        if (this.operador != null) {
            operadorId = operador.getId();
        } else {
            operadorId = null;
        }
    }

    public Usuario getOperador() {
        if (operador == null || this.operadorId != operador.getId()) {
            setOperador(Dao.getDao(UsuarioDao.class).find(operadorId));
        }
        return operador;
    }

    public Historico getHistorico() {
        if (historico == null || this.historicoId != historico.getId()) {
            setHistorico(Dao.getDao(HistoricoDao.class).find(historicoId));
        }
        return historico;
    }

    /**
     * The object is assigned before the id, and both reflect the argument once the method returns.
     */
    public void setHistorico(Historico historico) {
        this.historico = historico;

        if (historico != null) {
            historicoId = historico.getId();
        } else {
            historicoId = null;
        }

    }

    public String getComplemento() {
        return complemento;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }
}
