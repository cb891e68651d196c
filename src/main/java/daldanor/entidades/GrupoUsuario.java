/*
 * Holds a user group's description, discount limit and type, and loads its related operation and
 * menu-access rows through DAOs the first time each list getter is called. Each query filters by
 * this group's id, so the id must be set before a list getter runs. Once a list is loaded it stays
 * cached in its field and is not queried again, even if the id later changes. The microterminal
 * getter runs the same operation query narrowed to two cancellation operation codes.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.GrupoUsuarioMenuAcessoServerDao;
import daldanor.daos.GrupoUsuarioOperacaoDao;

import java.util.ArrayList;
import java.util.List;

public class GrupoUsuario extends Entity<Integer> {

    private static final long serialVersionUID = 8383851488969429653L;
    private String descricao;
    private Double limiteDesconto;
    private Operacao tipo;
    private List<GrupoUsuarioOperacao> grupoUsuarioOperacoes;
    /**
     * Separate cache from grupoUsuarioOperacoes that holds only the rows for the two cancellation
     * codes, so loading one list never fills the other.
     */
    private List<GrupoUsuarioOperacao> grupoUsuarioMicroterminal;
    private List<GrupoUsuarioMenuAcessoServer> grupoUsuarioMenuAcessosServer;

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public Double getLimiteDesconto() {
        return limiteDesconto;
    }

    public void setLimiteDesconto(Double limiteDesconto) {
        this.limiteDesconto = limiteDesconto;
    }

    public Operacao getTipo() {
        return tipo;
    }

    public void setTipo(Operacao tipo) {
        this.tipo = tipo;
    }

    public List<GrupoUsuarioOperacao> getGrupoUsuarioOperacoes() {
        if (grupoUsuarioOperacoes == null) {
            // The filter is built by concatenating the id, so an id of 7 gives "grupoUsuarioId =
            // 7"; a null result leaves the field null and the next call queries again.
            grupoUsuarioOperacoes = Dao.getDao(GrupoUsuarioOperacaoDao.class).list("grupoUsuarioId = " + this.id);
        }
        return grupoUsuarioOperacoes;
    }

    public List<GrupoUsuarioOperacao> getGrupoUsuarioOperacoesMicroterminal() {
        if (grupoUsuarioMicroterminal == null) {
            List<Integer> idTerminal = new ArrayList<>();
            idTerminal.add(Operacao.CANCELAMENTO_COMANDA.getCodigo());
            idTerminal.add(Operacao.CANCELAMENTO_ITEM.getCodigo());

            // List.toString gives bracketed text with comma-and-space separators such as "[a, b]";
            // the next line strips the brackets and spaces, leaving "a,b" for the IN clause.
            String idsTerminalTexto = idTerminal.toString();
            //Remove qualquer coisa que nao seja número ou vírgula
            idsTerminalTexto = idsTerminalTexto.replaceAll("[^0-9,]", "");
            grupoUsuarioMicroterminal = Dao.getDao(GrupoUsuarioOperacaoDao.class).list("grupoUsuarioId = " + this.id + " and operacao in (" + idsTerminalTexto + ")");
        }
        return grupoUsuarioMicroterminal;
    }

    public List<GrupoUsuarioMenuAcessoServer> getGrupoUsuarioMenuAcessosServer() {
        if (grupoUsuarioMenuAcessosServer == null) {
            grupoUsuarioMenuAcessosServer = Dao.getDao(GrupoUsuarioMenuAcessoServerDao.class).list("grupoUsuarioId = " + this.id);
        }
        return grupoUsuarioMenuAcessosServer;
    }

    public String getTipoDescricao() {
        // Throws NullPointerException when no type has been set.
        return getTipo().getDescricao();
    }
}
