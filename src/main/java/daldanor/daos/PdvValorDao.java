/*
 * Reads cash-register value records (pdvValor rows of the MOVIMENTO database) and answers shift
 * questions: which opening covers a value, which operator closing and Z reduction follow each
 * opening, the highest coo, and daily sums per tipo and finalizadora. Most lookups build a filter
 * string for the inherited firstResult or list. On SQLite they compare epoch milliseconds;
 * elsewhere they use to_timestamp or ::date casts. The three opening lookups share the aberturas
 * map, which memoizes results for the life of this dao. Both daily summary methods go through
 * resumoDiarioComfinalizadora, which also loads each Finalizadora.
 */
package daldanor.daos;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.persistance.DaldanorPreparedStatement;
import daldanor.common.persistance.DaldanorResultSet;
import daldanor.common.persistance.Banco;
import daldanor.common.persistance.Dao;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.common.tuples.Tuple3;
import daldanor.common.tuples.Tuple4;
import daldanor.common.utils.DateUtils;
import daldanor.entidades.Finalizadora;
import daldanor.entidades.Pdv;
import daldanor.entidades.PdvValor;
import daldanor.entidades.PdvValorTipo;
import daldanor.entidades.Usuario;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PdvValorDao extends GenericDao<PdvValor, Long> {

    /**
     * Memo shared by three methods. getAberturaToPdvValor keys it by the value's id,
     * getUltimaAbertura by strings starting with "U", and getPrimeiraAbertura by strings starting
     * with "P", so the key kinds cannot collide. A null result is stored too, but get then returns
     * null, so that lookup runs again on the next call.
     */
    private Map<Object, PdvValor> aberturas = new HashMap<Object, PdvValor>();

    protected PdvValorDao(DaoManager daoManager) {
        super(daoManager);
    }

    @Override
    public DbType getDbType() {
        return DbType.MOVIMENTO;
    }

    /**
     * Returns the most recent opening of the same operator and pdv at or before the value's
     * dataHora, memoized by the value's id. The timestamp is written into a to_timestamp call with
     * the dd/MM/yyyy HH24:MI:SS pattern.
     */
    public PdvValor getAberturaToPdvValor(PdvValor pdvValor) {
        PdvValor ret = aberturas.get(pdvValor.getId());
        if (ret != null) {
            return ret;
        }

        ret = firstResult("tipo = " + PdvValorTipo.ABERTURA.getCodigo()
                + " and operadorId =" + pdvValor.getOperador().getId()
                + " and datahora <= to_timestamp('" + DateUtils.dateTimeCompleteToStr(pdvValor.getDataHora()) + "','dd/MM/yyyy HH24:MI:SS')"
                + " and pdvId = " + pdvValor.getPdv().getId()
                + " order by dataHora desc limit 1");

        aberturas.put(pdvValor.getId(), ret);
        return ret;
    }


    /* Relatorio Resumo das operacoes
     *  1 - Abertura
     *  2 - Fechamento operador
     *  3 - Reducao Z
     */
    public List<Tuple3<PdvValor, PdvValor, PdvValor>> resumoOperacao(Pdv pdv, Usuario operador, Date data) {
        // Builds one triple per opening that matches the optional operator, day and pdv filters,
        // in ascending dataHora order. In each triple, a is the opening, b the first operator
        // closing strictly after it, and c the first Z reduction strictly after it, both for the
        // same pdv and operator. A null filter is simply left out. b or c stays null when no later
        // record exists. Each opening costs two extra queries.
        List<Tuple3<PdvValor, PdvValor, PdvValor>> retorno = new ArrayList<>();
        for (PdvValor item : list("tipo = " + PdvValorTipo.ABERTURA.getCodigo()
                + ((operador != null) ? " and operadorId =" + operador.getId() : "")
                + ((data != null) ? " and datahora::date = to_date('" + DateUtils.dateToStr(data) + "','dd/MM/yyyy')" : "")
                + ((pdv != null) ? " and pdvId = " + pdv.getId() : "")
                + " order by dataHora")) {

            Tuple3<PdvValor, PdvValor, PdvValor> retornoItem = new Tuple3<>();
            retornoItem.a = item;
            retornoItem.b = firstResult("tipo = " + PdvValorTipo.FECHAMENTOOPERADOR.getCodigo()
                    + " and pdvId = " + item.getPdv().getId()
                    + " and dataHora > " + ((daoManager.getBanco() == Banco.SQLITE) ? "" + item.getDataHora().getTime() : "to_timestamp('" + DateUtils.dateTimeCompleteToStr(item.getDataHora()) + "','dd/MM/yyyy HH24:MI:SS')")
                    + " and operadorId = " + item.getOperador().getId()
                    + " order by dataHora limit 1");

            retornoItem.c = firstResult("tipo = " + PdvValorTipo.REDUCAOZ.getCodigo()
                    + " and pdvId = " + item.getPdv().getId()
                    + " and dataHora > " + ((daoManager.getBanco() == Banco.SQLITE) ? "" + item.getDataHora().getTime() : "to_timestamp('" + DateUtils.dateTimeCompleteToStr(item.getDataHora()) + "','dd/MM/yyyy HH24:MI:SS')")
                    + " and operadorId = " + item.getOperador().getId()
                    + " order by dataHora limit 1");
            retorno.add(retornoItem);
        }
        return retorno;
    }

    /**
     * Finds the latest opening of the pdv at or before data, optionally for one operator. The
     * cache key joins the pdv id, the full timestamp and the operator id; for pdv 7, no date and
     * operator 3 it is "U7||3". A null data drops the time bound, so the newest opening overall is
     * returned.
     */
    public PdvValor getUltimaAbertura(Pdv pdv, Date data, Usuario operador) {
        Object key = "U"
                + pdv.getId()
                + "|" + ((data == null) ? "" : DateUtils.dateToStr(data, DateUtils.FormatsDate.DATE_TIME_ENGLISH_NO_MASK))
                + "|" + ((operador == null) ? "" : "" + operador.getId());

        PdvValor ret = aberturas.get(key);
        if (ret != null) {
            return ret;
        }

        ret = firstResult("tipo = " + PdvValorTipo.ABERTURA.getCodigo()
                + " and pdvId = " + pdv.getId()
                + ((operador == null) ? "" : " and operadorId = " + operador.getId())
                + ((data == null) ? "" : " and " + ((daoManager.getBanco() == Banco.SQLITE) ?
                "dataHora <= " + data.getTime() :
                "dataHora <= to_timestamp('" + DateUtils.dateTimeCompleteToStr(data) + "','dd/MM/yyyy HH24:MI:SS')"))
                + " order by dataHora desc limit 1");

        aberturas.put(key, ret);

        return ret;
    }

    public PdvValor getUltimaAbertura(Pdv pdv, Date data) {
        return getUltimaAbertura(pdv, data, null);
    }

    /**
     * Finds the earliest opening on the calendar day of data, optionally for one operator. The key
     * uses only the day, so calls with different times on the same day share one cached result.
     */
    public PdvValor getPrimeiraAbertura(Pdv pdv, Date data, Usuario operador) {

        Object key = "P"
                + pdv.getId()
                + "|" + ((data == null) ? "" : DateUtils.dateToStr(data))
                + "|" + ((operador == null) ? "" : "" + operador.getId());

        PdvValor ret = aberturas.get(key);
        if (ret != null) {
            return ret;
        }

        ret = firstResult("tipo = " + PdvValorTipo.ABERTURA.getCodigo()
                + " and pdvId = " + pdv.getId()
                + ((operador == null) ? "" : " and operadorId = " + operador.getId())
                + ((data == null) ? "" : " and " + ((daoManager.getBanco() == Banco.SQLITE) ? "date(dataHora / 1000, 'unixepoch',  'localtime') = '" + DateUtils.dateToStr(data, DateUtils.FormatsDate.DATE_USA) + "'" : "dataHora::date = '" + DateUtils.dateToStr(data) + "'::date"))
                + " order by dataHora limit 1");

        aberturas.put(key, ret);

        return ret;
    }

    public PdvValor getPrimeiraAbertura(Pdv pdv, Date data) {
        return getPrimeiraAbertura(pdv, data, null);
    }

    /**
     * Returns the highest coo for the pdv, restricted to one tipo when tipo is given. The same 0
     * comes back when no row is returned and when a SQLException is caught.
     */
    public int getUltimoCoo(Pdv pdv, PdvValorTipo tipo) {
        StringBuilder sbBuilder = new StringBuilder();
        sbBuilder.append("Select max(coo) coo from " + tableName + " where pdvId = ?");
        // The tipo parameter exists only when tipo is non-null, which is why setInt(2) below is
        // guarded by the same test.
        sbBuilder.append((tipo == null) ? "" : " and tipo = ?");

        try(DaldanorPreparedStatement pmtst = daoManager.getConnection().prepareStatement(sbBuilder.toString())) {
            pmtst.setInt(1, pdv.getId().intValue());
            if (tipo != null) pmtst.setInt(2, tipo.getCodigo());

            DaldanorResultSet result = pmtst.executeQuery();
            if (result.next()) {
                return result.getInt("coo");
            }

            return 0;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public List<Tuple3<String, String, Double>> resumoDiario(Date data) {
        return resumoDiario(data, null, null);
    }

    /**
     * Returns the same rows as resumoDiarioComfinalizadora without the Finalizadora object. Each
     * Tuple3 copies the tipo description, the finalizadora description and the sum.
     */
    public List<Tuple3<String, String, Double>> resumoDiario(Date data, Pdv pdv, Usuario operador) {

        List<Tuple4<String, String, Double, Finalizadora>> resumo = resumoDiarioComfinalizadora(data, pdv, operador);

        List<Tuple3<String, String, Double>> retorno = new ArrayList<>();

        for (int i = 0; i < resumo.size(); i++) {
            Tuple3<String, String, Double> aux = new Tuple3<>();

            aux.a = resumo.get(i).a;
            aux.b = resumo.get(i).b;
            aux.c = resumo.get(i).c;

            retorno.add(aux);
        }

        return retorno;
    }

    /**
     * Sums valor per tipo and finalizadoraId over rows with tipo below 6 and dataHora at or after
     * data, optionally for one pdv and operator. Only groups with a positive sum are kept, ordered
     * by the tipo description. data is only a lower bound, so rows from later days are included as
     * well.
     */
    public List<Tuple4<String, String, Double, Finalizadora>> resumoDiarioComfinalizadora(Date data, Pdv pdv, Usuario operador) {

        StringBuilder select = new StringBuilder();

        select.append("Select tipo,");
        // A tipo code without a WHEN branch, such as 4, gets a null description because the CASE
        // has no ELSE.
        select.append("       CASE tipo");
        select.append("   \t \tWHEN 1 THEN 'Refor\u00e7o'");
        select.append("   \t\tWHEN 2 THEN 'Sangria'");
        select.append("   \t\tWHEN 3 THEN 'Retirada'");
        select.append("   \t\tWHEN 5 THEN 'Abertura'");
        select.append("\t\t  END descricao_tipo,");
        select.append("\t\t  finalizadoraId,");
        select.append("\t\t  Sum(valor) as valor ");
        select.append("FROM pdvValor ");
        select.append("WHERE tipo < 6 ");
        select.append("  AND dataHora >= ? ");
        if (pdv != null)
            select.append("  AND pdvId = " + pdv.getId());
        if (operador != null)
            select.append("  AND operadorId = " + operador.getId());
        select.append(" GROUP BY tipo, ");
        select.append("\t\t\tfinalizadoraid ");
        select.append(" HAVING SUM(valor) > 0 ");
        select.append(" ORDER BY descricao_tipo ");

        List<Tuple4<String, String, Double, Finalizadora>> retorno = new ArrayList<Tuple4<String, String, Double, Finalizadora>>();

        try (DaldanorPreparedStatement pp = daoManager.getConnection().prepareStatement(select.toString())) {
            // data is bound as a timestamp, so its time part counts: with 10:00, a row at 09:59 on
            // the same day is left out.
            pp.setTimestamp(1, data);

            try (DaldanorResultSet rs = pp.executeQuery()) {
                while (rs.next()) {
                    Tuple4<String, String, Double, Finalizadora> ret = new Tuple4<>();
                    ret.a = rs.getString("descricao_tipo");

                    // Each result row triggers one lookup through FinalizadoraDao. The column
                    // label is resolved through getFieldNameMetadata.
                    Finalizadora finalizadora = Dao.getDao(FinalizadoraDao.class).find(rs.getInt(getFieldNameMetadata("finalizadoraId")));
                    // When no Finalizadora is found, b and d stay null but the row is still added
                    // with its sum.
                    if (finalizadora != null)
                        ret.b = finalizadora.getDescricao();


                    ret.c = rs.getDouble("valor");
                    ret.d = finalizadora;

                    retorno.add(ret);
                }
            }
        } catch (SQLException e) {
            // On SQLException the error is logged, and the rows read so far are returned.
            DaldanorLogger.error(e);
        }

        return retorno;
    }


    public PdvValor getUltimoFechamentoDia(Pdv pdv, Date data) {
        return getUltimoFechamentoDia(pdv, data, null);
    }

    /**
     * Returns the latest operator closing on the calendar day of data, optionally for one
     * operator. The day filter always uses the ::date form from toPostgresDate.
     */
    public PdvValor getUltimoFechamentoDia(Pdv pdv, Date data, Usuario operador) {
        return firstResult("pdvId = " + pdv.getId() + " and tipo = " + PdvValorTipo.FECHAMENTOOPERADOR.getCodigo() + " and dataHora::date = " + DateUtils.toPostgresDate(data) + ((operador == null) ? "" : " and operadorid = " + operador.getId()) + " order by dataHora desc");
    }

    /**
     * Returns the latest Z reduction of the pdv. On SQLite the only bound is dataHora at or before
     * data, so a reduction from an earlier day can be returned. Other databases require the same
     * calendar day.
     */
    public PdvValor getUltimaReducaoDia(Pdv pdv, Date data) {
        StringBuilder sql = new StringBuilder();
        sql.append("pdvId = " + pdv.getId());
        sql.append(" and tipo = " + PdvValorTipo.REDUCAOZ.getCodigo());

        if (daoManager.getBanco() == Banco.SQLITE) {
            sql.append(" and dataHora <= " + data.getTime());
        }
        else {
            sql.append(" and dataHora::date = " + DateUtils.toPostgresDate(data));
        }
        sql.append(" order by dataHora desc");
        return firstResult(sql.toString());
    }

}
