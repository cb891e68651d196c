/*
 * Data access for EmpresaDados with two reads that borrow the Empresa table. Each read swaps the
 * shared tableName field and sets it back to EmpresaDadosAdicionais in a finally block, whether or
 * not the read fails.
 */
package daldanor.daos;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.persistance.DaldanorPreparedStatement;
import daldanor.common.persistance.DaldanorResultSet;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.EmpresaDados;

import java.sql.SQLException;
import java.util.List;

public class EmpresaDadosDao extends GenericDao<EmpresaDados, Integer> {
    private DaldanorPreparedStatement stFind;

    protected EmpresaDadosDao(DaoManager daoManager) {
        super(daoManager);
    }

    @Override
    public DbType getDbType() {
        return DbType.APENAS_SERVIDOR;
    }

    public List<EmpresaDados> listEmpresa(String filter) {
        tableName = "Empresa";
        try {
            return super.list(filter);
        } finally {
            // The restore always sets EmpresaDadosAdicionais, whatever name the field held before
            // the call.
            tableName = "EmpresaDadosAdicionais";
        }
    }

    public EmpresaDados findEmpresa() {
        tableName = "Empresa";
        try {
            String sql = "select * from " + tableName;
            stFind = conn().prepareStatement(sql);
            DaldanorResultSet rs = stFind.executeQuery();
            EmpresaDados ret = null;
            // Only the first row is read, and an empty table gives null. The id is set from the id
            // column before the other fields are mapped.
            if (rs.next()) {
                ret = new EmpresaDados();
                ret.setId(rs.getInt("id"));
                this.doResultSetToEntity(rs, ret);
            }
            rs.close();
            return ret;
        } catch (SQLException e) {
            // SQL failures surface as ApplicationException rather than being logged.
            throw new ApplicationException(e);
        } finally {
            tableName = "EmpresaDadosAdicionais";
        }
    }
}
