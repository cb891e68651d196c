/*
 * Links a user group to one Operacao permission, keeping the group's id for persistence and a
 * transient group object loaded lazily through GrupoUsuarioDao. Unlike the menu-access link, the
 * getter skips the lookup when nothing is cached and the id is 0, returning null instead.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.GrupoUsuarioDao;

public class GrupoUsuarioOperacao extends Entity<Integer> {

    private static final long serialVersionUID = 3771992273983094834L;
    private int grupoUsuarioId;
    private transient GrupoUsuario grupoUsuario;
    private Operacao operacao;

    public GrupoUsuario getGrupoUsuario() {
        // The first check fills an empty cache for a nonzero id; the second replaces a cached
        // group whose id no longer matches, such as after setGrupoUsuarioId changed it.
        if (grupoUsuario == null && grupoUsuarioId != 0) {
            setGrupoUsuario(Dao.getDao(GrupoUsuarioDao.class).find(grupoUsuarioId));
        }
        if (grupoUsuario != null && grupoUsuarioId != grupoUsuario.getId()) {
            //A entidade pode ter sido alterada, portanto substituí-la;
            setGrupoUsuario(Dao.getDao(GrupoUsuarioDao.class).find(grupoUsuarioId));
        }
        return grupoUsuario;
    }

    /**
     * A null group resets the id to 0, which getGrupoUsuario treats as no group and does not look
     * up.
     */
    public void setGrupoUsuario(GrupoUsuario grupoUsuario) {
        if (grupoUsuario != null) {
            grupoUsuarioId = grupoUsuario.getId();
        } else {
            grupoUsuarioId = 0;
        }
        this.grupoUsuario = grupoUsuario;
    }

    public Operacao getOperacao() {
        return operacao;
    }

    public void setOperacao(Operacao operacao) {
        this.operacao = operacao;
    }

    public int getGrupoUsuarioId() {
        return grupoUsuarioId;
    }

    public void setGrupoUsuarioId(int grupoUsuarioId) {
        this.grupoUsuarioId = grupoUsuarioId;
    }
}
