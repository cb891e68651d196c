/*
 * Supplies promotion value bands from the CADASTRO database, loading only the bands of promotions
 * that are active today for the filter store.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.common.utils.DateUtils;
import daldanor.entidades.PromocaoFaixaValor;

import java.util.Date;

public class PromocaoFaixaValorDao extends GenericDao<PromocaoFaixaValor, Integer> {
    protected PromocaoFaixaValorDao(DaoManager daoManager) {
        super(daoManager);
    }

    @Override
    public DbType getDbType() {
        return DbType.CADASTRO;
    }

    @Override
    protected String getFiltroCargaTabela() {
        // The subquery repeats PromocaoDao's active-promotion condition word for word, so the
        // bands loaded match the promotions loaded. A change to one of these filters needs the
        // same change in the others.
        return "promocaoId in (Select id from promocao where inicio::date <= " + DateUtils.toPostgresDate(new Date())
                + " and fim::Date >= " + DateUtils.toPostgresDate(new Date())
                + " and (exists (Select 0 from PromocaoLoja pl where pl.promocaoId = promocao.id and pl.lojaId = " + entityFiltro.getId() + ")"
                + " or   not exists (Select 0 from PromocaoLoja pl where pl.promocaoId = promocao.id)) )";
    }
}
