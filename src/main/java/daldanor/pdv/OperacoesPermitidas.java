package daldanor.pdv;

import daldanor.common.persistance.Dao;
import daldanor.daos.GrupoUsuarioOperacaoDao;
import daldanor.entidades.GrupoUsuario;
import daldanor.entidades.GrupoUsuarioOperacao;
import daldanor.entidades.Operacao;
import daldanor.entidades.Usuario;
import daldanor.entidades.UsuarioGrupo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utilitário para verificar se uma operação é permitida
 */
public class OperacoesPermitidas implements Initializable {
    private PdvDaldanor pdvDaldanor;
    /**
     * Per-group cache filled on the first check and never refreshed. Permission changes are not
     * seen by this instance. Lookup relies on GrupoUsuario's equals and hashCode.
     */
    private Map<GrupoUsuario, List<Operacao>> gruposOperacoes = new HashMap<>();
    private GrupoUsuarioOperacaoDao grupoOperacaoDao;

    @Override
    public void initialize() {
        // Must run before any check, because pdvDaldanor and the DAO are null until then.
        pdvDaldanor = PdvDaldanor.get();
        grupoOperacaoDao = Dao.getDao(GrupoUsuarioOperacaoDao.class);
    }

    /**
     * Verifica se no contexto do usuário a operação é permitida. (tipos de grupo e operações permitidas a grupos)
     *
     * @param operacao Operação a se verificar
     * @param usuario  Usuário
     * @return Verdadeiro se for permitida operação para tipo de grupo do usuario
     */
    public boolean operacaoPermitidaUsuario(Operacao operacao, Usuario usuario) {
        // Returns true as soon as any of the user's groups allows the operation. A user with no
        // groups is denied.
        for (UsuarioGrupo ug : usuario.getUsuarioGrupos()) {
            GrupoUsuario grupo = ug.getGrupoUsuario();
            List<Operacao> operacoes = gruposOperacoes.get(grupo);
            if (operacoes == null) {
                List<GrupoUsuarioOperacao> gpos = grupoOperacaoDao.list("grupoUsuarioId = " + grupo.getId());
                operacoes = new ArrayList<>(gpos.size());
                // The group's own type counts as a permitted operation, alongside the operations
                // linked to the group.
                operacoes.add(grupo.getTipo());
                for (GrupoUsuarioOperacao gpo : gpos) {
                    operacoes.add(gpo.getOperacao());
                }
                gruposOperacoes.put(grupo, operacoes);
            }
            if (operacoes.contains(operacao))
                return true;
        }
        return false;
    }

    /**
     * Verifica se a operação é válida para o status atual do PDV
     *
     * @param operacao Operação
     * @return Verdadeiro se é uma operação válida conforme ponto de execução
     */
    public boolean operacaoValida(Operacao operacao) {
        return Operacao.operacaoValida(operacao, pdvDaldanor.statusAtual());
    }

    /**
     * Verifica se a operação é permitida levando em consideração a operação válida e usuário com operações permitidas
     *
     * @param operacao   Operação
     * @param autorizador Usuário que possui operações liberadas
     * @return Verdadeiro se é uma operacão permitida
     */
    public boolean operacaoPermitida(Operacao operacao, Usuario autorizador) {
        if (!operacaoValida(operacao))
            return false;
        // When no authorizer is required, autorizador is not consulted and may be null.
        if (operacao.isNecessitaAutorizador()) {
            return operacaoPermitidaUsuario(operacao, autorizador);
        }
        return true;
    }

}
