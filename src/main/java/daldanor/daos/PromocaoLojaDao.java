/*
 * Supplies the promotion-to-store links in the CADASTRO database, loading only this store's links
 * to promotions that are active today.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.common.utils.DateUtils;
import daldanor.entidades.PromocaoLoja;

import java.util.Date;

public class PromocaoLojaDao extends GenericDao<PromocaoLoja, Integer> {
    protected PromocaoLojaDao(DaoManager daoManager) {
        super(daoManager);
    }

    @Override
    public DbType getDbType() {
        return DbType.CADASTRO;
    }

    @Override
    protected String getFiltroCargaTabela() {
        // Rows must name this store and a promotion that passes the active-promotion subquery
        // shared with PromocaoDao and PromocaoFaixaValorDao. Promotions linked to no store have no
        // rows here.
        return "lojaId = " + entityFiltro.getId() + " and promocaoId in (Select id from promocao where inicio::date <= "
                + DateUtils.toPostgresDate(new Date())
                + " and fim::Date >= " + DateUtils.toPostgresDate(new Date())
                + " and (exists (Select 0 from PromocaoLoja pl where pl.promocaoId = promocao.id and pl.lojaId = " + entityFiltro.getId() + ")"
                + " or   not exists (Select 0 from PromocaoLoja pl where pl.promocaoId = promocao.id)) )";
    }
}
