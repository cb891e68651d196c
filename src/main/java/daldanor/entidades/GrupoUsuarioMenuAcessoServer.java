/*
 * Links a user group to a server menu-access entry. The group is kept both as a persisted id and
 * as a transient object reloaded through GrupoUsuarioDao on demand. The setter keeps the id in
 * step with the object, so setting only the id makes the next getGrupoUsuario call fetch the
 * matching group.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.GrupoUsuarioDao;

public class GrupoUsuarioMenuAcessoServer extends Entity<Integer> {

    private static final long serialVersionUID = 3771992273983094834L;
    private int grupoUsuarioId;
    /**
     * Transient, so it is not serialized; after deserialization getGrupoUsuario reloads it from
     * grupoUsuarioId.
     */
    private transient GrupoUsuario grupoUsuario;
    private MenuAcessoServer menuAcessoServer;

    public GrupoUsuario getGrupoUsuario() {
        // Also reloads when the ids differ, e.g. a cached group 3 after setGrupoUsuarioId(5). An
        // id of 0 still triggers a lookup, and a null find result resets the id to 0.
        if (grupoUsuario == null || grupoUsuarioId != grupoUsuario.getId()) {
            //A entidade pode ter sido alterada, portanto substituí-la;
            setGrupoUsuario(Dao.getDao(GrupoUsuarioDao.class).find(grupoUsuarioId));
        }
        return grupoUsuario;
    }

    public void setGrupoUsuario(GrupoUsuario grupoUsuario) {
        if (grupoUsuario != null) {
            grupoUsuarioId = grupoUsuario.getId();
        } else {
            grupoUsuarioId = 0;
        }
        this.grupoUsuario = grupoUsuario;
    }

    public int getGrupoUsuarioId() {
        return grupoUsuarioId;
    }

    public void setGrupoUsuarioId(int grupoUsuarioId) {
        this.grupoUsuarioId = grupoUsuarioId;
    }

    public MenuAcessoServer getMenuAcessoServer() {
        return menuAcessoServer;
    }

    public void setMenuAcessoServer(MenuAcessoServer menuAcessoServer) {
        this.menuAcessoServer = menuAcessoServer;
    }
}
