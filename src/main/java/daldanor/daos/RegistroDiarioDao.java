/*
 * Looks up daily records by pdv and date, memoizing results in an instance map, and deletes a
 * record's item and finalizer rows. getRegistroDiario finds the record for an exact date, and
 * getRegistroDiarioAnterior finds the latest one before that date. Both share one cache, with
 * their entries told apart by a key suffix.
 */
package daldanor.daos;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.persistance.DaldanorPreparedStatement;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.common.utils.DateUtils;
import daldanor.entidades.Pdv;
import daldanor.entidades.RegistroDiario;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class RegistroDiarioDao extends GenericDao<RegistroDiario, Integer> {
    /**
     * Maps pdv id plus the ddMMyyyy date to the record found, with an extra "A" for the
     * previous-record lookup. Nothing in this class ever clears it.
     */
    private Map<Object, RegistroDiario> registrosDiarios;
    private SimpleDateFormat formatData;

    protected RegistroDiarioDao(DaoManager daoManager) {
        super(daoManager);
        registrosDiarios = new HashMap<>();
        formatData = new SimpleDateFormat("ddMMyyyy");
    }

    {
        keyName = "data";
    }

    @Override
    public DbType getDbType() {
        return DbType.APENAS_SERVIDOR;
    }

    public RegistroDiario getRegistroDiario(Pdv pdv, Date data) {
        // Example: pdv 12 gives "12" followed by the eight ddMMyyyy digits. The time of day is
        // left out of the key, so any time on the same day hits the same entry.
        String key = pdv.getId() + "" + formatData.format(data);
        RegistroDiario ret = registrosDiarios.get(key);
        if (ret != null) {
            return ret;
        }
        ret = this.findByAttributes("pdvId", pdv.getId(), "data", data);
        // A null result is stored too, but get then returns null again, so a missing record is
        // queried again on every call.
        registrosDiarios.put(key, ret);
        return ret;
    }

    public RegistroDiario getRegistroDiarioAnterior(Pdv pdv, Date data) {
        String key = pdv.getId() + "" + formatData.format(data) + "A";
        RegistroDiario ret = registrosDiarios.get(key);
        if (ret != null) {
            return ret;
        }
        ret = this.firstResult("pdvId = " + pdv.getId() + " and data::date < " + DateUtils.toPostgresDate(data) + " order by data desc limit 1");
        registrosDiarios.put(key, ret);
        return ret;
    }

    /**
     * Removes the items and finalizers of the record, not the record itself. A record without id
     * has no stored children and is skipped; other errors are logged and rethrown.
     */
    public void deleteAllChildrem(RegistroDiario registroDiario) {
        if (registroDiario.getId() == null) {
            return;
        }
        try (DaldanorPreparedStatement pp = this.daoManager.getConnection().prepareStatement("delete from registrodiarioitem where registrodiarioid = ?; delete from registrodiariofinalizadora where registrodiarioid = ?")) {
            pp.setInt(1, registroDiario.getId());
            pp.setInt(2, registroDiario.getId());
            pp.executeDelete();
        } catch (Exception e) {
            DaldanorLogger.error(e);
            e.printStackTrace();
            throw new RuntimeException(e);
        }

    }
}
