/*
 * Reads and clears promotion rows in the CADASTRO database. A promotion counts as active when its
 * inicio–fim range covers today and it is linked to the given store through PromocaoLoja, or
 * linked to no store at all. getFiltroCargaTabela expresses this as a condition on the filter
 * entity, and buscaPromocoesAtivas runs it as a union query for a store code. deletaTodasPromocoes
 * empties the promotion tables inside a transaction and logs failures to a sync log row.
 */
package daldanor.daos;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.persistance.DaldanorPreparedStatement;
import daldanor.common.persistance.DaldanorResultSet;
import daldanor.common.persistance.Dao;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.common.utils.DateUtils;
import daldanor.entidades.LogSincronizacao;
import daldanor.entidades.LogSincronizacaoTipo;
import daldanor.entidades.Loja;
import daldanor.entidades.Promocao;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PromocaoDao extends GenericDao<Promocao, Integer> {
    protected PromocaoDao(DaoManager daoManager) {
        super(daoManager);
    }

    {
        keyName = "codigo";
        maxIdFilter = "id < 3000000";
    }

    @Override
    public DbType getDbType() {
        return DbType.CADASTRO;
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    protected String getFiltroCargaTabela() {
        // Example: a promotion with no PromocaoLoja rows passes for every store, while one linked
        // only to store 5 passes when entityFiltro has id 5 and fails for id 7. Both date bounds
        // are inclusive and cast to date, so a promotion ending today still passes.
        return "inicio::date <= " + DateUtils.toPostgresDate(new Date())
                + " and fim::Date >= " + DateUtils.toPostgresDate(new Date())
                + " and (exists (Select 0 from PromocaoLoja pl where pl.promocaoId = promocao.id and pl.lojaId = " + entityFiltro.getId() + ")"
                + " or   not exists (Select 0 from PromocaoLoja pl where pl.promocaoId = promocao.id))";
    }

    public void deletaTodasPromocoes() {
        this.daoManager.unblocableTransaction(true, sucesso -> {
            // Value bands and store links, which point at promocao by promocaoId, are deleted
            // before promocao, and group items before their groups. All five deletes go in one
            // statement.
            try (DaldanorPreparedStatement pmp = this.conn().prepareStatement("delete from promocaofaixavalor; delete from promocaoLoja;delete from promocao;delete from grupoPromocaoItem; delete from grupoPromocao;")) {
                pmp.executeUpdate();
            } catch (SQLException e) {
                sucesso = false;
                e.printStackTrace();
            }
            return sucesso;
        }, (retorno, erro) -> {
            // erro ao deletar as promoções
            StringWriter stack = new StringWriter();
            erro.printStackTrace(new PrintWriter(stack));
            // Reuses the single log row with no pdv and no reference for this import type, so
            // repeated failures overwrite its text instead of adding rows.
            LogSincronizacaoDao logDao = Dao.getDao(LogSincronizacaoDao.class);
            LogSincronizacao log = logDao.firstResult("pdvId is null and idReferencia is null and tipo = " + LogSincronizacaoTipo.INTEGRACAO_IMP_PROMOCAO.getCodigo());
            if (log == null) {
                log = new LogSincronizacao();
                log.setTipo(LogSincronizacaoTipo.INTEGRACAO_IMP_PROMOCAO);
            }
            log.setLogTexto("Erro ao deletar as promoções \n" + erro.getMessage() + "\n" + stack.toString());
            if (log.getId() == null) {
                logDao.insert(log);
            } else {
                logDao.update(log);
            }
        });
    }

    public Map<Integer, Promocao> buscaPromocoesAtivas(int codigoLoja) {
        Map<Integer, Promocao> cachePromocao = new HashMap<>();
        Loja loja = Dao.getDao(LojaDao.class).firstResult("codigo = " + codigoLoja);
        Date dataAtual = new Date();
        StringBuilder select = new StringBuilder();
        select.append("select * from ( ");
        select.append("select * from promocao p");
        select.append(" inner join promocaoLoja pl on p.id = pl.promocaoid ");
        // These bounds compare the raw columns with the epoch milliseconds of
        // DateUtils.trunc(now), unlike the ::date casts in getFiltroCargaTabela.
        select.append("where inicio <= " + DateUtils.trunc(dataAtual).getTime() + " ");
        select.append("and fim >= " + DateUtils.trunc(dataAtual).getTime() + " ");
        select.append("and lojaId = " + loja.getId() + " ");
        // The first branch holds promotions linked to this store and the second those with no
        // store link, where pl.id is null after the left join. The two branches never share a
        // promotion.
        select.append("union all ");
        select.append("select * from promocao p");
        select.append(" left join promocaoLoja pl on p.id = pl.promocaoId ");
        select.append("where inicio <= " + DateUtils.trunc(dataAtual).getTime() + " ");
        select.append("and fim >= " + DateUtils.trunc(dataAtual).getTime() + " ");
        select.append("and pl.id is null");
        select.append(" ) order by codigo, qtdeMin");
        try (DaldanorPreparedStatement pp = this.daoManager.getConnection().prepareStatement(select.toString())) {
            try (DaldanorResultSet rs = pp.executeQuery()) {
                while (rs.next()) {
                    Promocao promocao = new Promocao();
                    doResultSetToEntity(rs, promocao);
                    // The map is keyed by promotion id, so the HashMap does not keep the codigo,
                    // qtdeMin order. A later row with the same id replaces an earlier one.
                    cachePromocao.put(promocao.getId(), promocao);
                }
            }
        } catch (SQLException e) {
            DaldanorLogger.error(e);
        }
        return cachePromocao;
    }

    public List<Promocao> buscaPromocaoPorGrupo(int grupoPromocaoId) {
        List<Promocao> promocoes = new ArrayList<>();
        StringBuilder select = new StringBuilder();
        select.append("select * from promocao ");
        // A promotion whose trigger group and discount group are both this group comes back once,
        // as one row. SQL errors are logged, and the list read so far is returned.
        select.append("where grupogatilho = " + grupoPromocaoId + " ");
        select.append("or grupodesconto = " + grupoPromocaoId);
        try (DaldanorPreparedStatement pp = this.daoManager.getConnection().prepareStatement(select.toString())) {
            try (DaldanorResultSet rs = pp.executeQuery()) {
                while (rs.next()) {
                    Promocao promocao = new Promocao();
                    doResultSetToEntity(rs, promocao);
                    promocoes.add(promocao);
                }
            }
        } catch (SQLException e) {
            DaldanorLogger.error(e);
        }
        return promocoes;
    }
}
