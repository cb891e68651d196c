/*
 * Handles user rows in the CADASTRO database, guarding deletion and listing salespeople. delete
 * asks five movement daos, fetched once in the constructor, whether any sale, other operation, pdv
 * value, sale item or release row still names the user. It refuses with a UserException if one
 * does, or if the user has id 1. listaVendedores selects users who belong to a group of the sale
 * type.
 */
package daldanor.daos;

import daldanor.common.exceptions.UserException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.persistance.DaldanorPreparedStatement;
import daldanor.common.persistance.DaldanorResultSet;
import daldanor.common.persistance.Dao;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.Operacao;
import daldanor.entidades.Usuario;

import java.util.ArrayList;
import java.util.List;

public class UsuarioDao extends GenericDao<Usuario, Integer> {

    private VendaDao vendaDao;
    private OutrasOperacoesDao outrasOper;
    private PdvValorDao pdvValorDao;
    private VendaItemDao vendaItemDao;
    private LiberacaoDao liberacaoDao;

    protected UsuarioDao(DaoManager daoManager) {
        super(daoManager);
        // These movement daos are obtained through getDaoMov once, at construction, and reused by
        // every delete.
        vendaDao = Dao.getDaoMov(VendaDao.class);
        outrasOper = Dao.getDaoMov(OutrasOperacoesDao.class);
        pdvValorDao = Dao.getDaoMov(PdvValorDao.class);
        vendaItemDao = Dao.getDaoMov(VendaItemDao.class);
        liberacaoDao = Dao.getDaoMov(LiberacaoDao.class);
    }

    {
        keyName = "codigo";
    }

    @Override
    public DbType getDbType() {
        return DbType.CADASTRO;
    }

    @Override
    public void delete(Usuario entity) {
        // Each check is a separate exists query on the user's id, and all five run even when an
        // earlier one has already found a row.
        boolean existeDadosRelacionadosVenda = vendaDao.exists("operadorid = " + entity.getId());
        boolean existeDadosRelacionadosOutrasOper = outrasOper.exists("operadorid = " + entity.getId());
        // Pdv value rows count whether the user appears as the operator or as the authorizer.
        boolean existeDadosRelacionadosPdvValor = pdvValorDao.exists("operadorid = " + entity.getId() + " or autorizadorId  = " + entity.getId());
        boolean existeDadosRelacionadosVendaItemDao = vendaItemDao.exists("vendedorid = " + entity.getId());
        boolean existeDadosRelacionadosLiberacao = liberacaoDao.exists("liberadorid = " + entity.getId());
        if (existeDadosRelacionadosVenda || existeDadosRelacionadosOutrasOper || existeDadosRelacionadosPdvValor || existeDadosRelacionadosVendaItemDao || existeDadosRelacionadosLiberacao) {
            throw new UserException("Não é possível excluir o usuário, contém registros vinculados.");
        }
        // This check runs after the linkage checks, so user 1 with linked rows gets the
        // linked-records message instead of this one.
        if (entity.getId() == 1) {
            throw new UserException("Não é possível excluir o usuário com id = 1(Usuário padrão).");
        }
        super.delete(entity);
    }

    public List<Usuario> listaVendedores() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * ");
        sql.append("FROM usuario u ");
        // The IN subquery returns a user once even when that user belongs to several sale-type
        // groups.
        sql.append("WHERE id in ( ");
        sql.append("\tSELECT usuarioid FROM usuariogrupo ug ");
        sql.append("\tJOIN grupousuario g on ug.grupousuarioid = g.id ");
        sql.append("\tWHERE g.tipo = " + Operacao.VENDA_MERCADORIAS.getCodigo());
        sql.append("\t) ");
        try (DaldanorPreparedStatement pp = this.daoManager.getConnection().prepareStatement(sql.toString())) {
            try (DaldanorResultSet rs = pp.executeQuery()) {

                List<Usuario> ret = new ArrayList<>();
                while (rs.next()) {
                    Usuario usuario = new Usuario();
                    this.doResultSetToEntity(rs, usuario);
                    ret.add(usuario);
                }
                return ret;
            }
        } catch (Exception e) {
            // Any failure, not only SQL errors, is logged and yields an empty list, so callers
            // cannot tell an error from having no salespeople.
            DaldanorLogger.error(e);
            return new ArrayList<>();
        }
    }
}
