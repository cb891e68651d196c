/*
 * Holds PIS and COFINS tax settings for one merchandise item within a fiscal group. Each tax has
 * its own CST and two rate fields, one percentage and one value, all boxed Double and so nullable.
 * The fiscal group and merchandise links use an int id plus a transient cached object. The getters
 * reload through the DAO on an empty or mismatched cache, the object setters copy the id (0 for
 * null), and the id setters clear the cache.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.GrupoFiscalDao;
import daldanor.daos.MercadoriaDao;

public class MercadoriaTribPc extends Entity<Integer> {
    
    private static final long serialVersionUID = 7763386018576088332L;

    private int grupoFiscalId;
    private transient GrupoFiscal grupoFiscal;
    private int mercadoriaId;
    private transient Mercadoria mercadoria;
    /**
     * cstPis and cstCofins share the CstPisCofins type but are set independently.
     */
    private CstPisCofins cstPis;
    /**
     * The percentage and value rates are separate fields; this class neither derives one from the
     * other nor requires that only one is filled.
     */
    private Double aliqPisPerc;
    private Double aliqPisValor;
    private CstPisCofins cstCofins;
    private Double aliqCofinsPerc;
    private Double aliqCofinsValor;

    public GrupoFiscal getGrupoFiscal() {
        if (grupoFiscal == null || grupoFiscalId != grupoFiscal.getId()) {
            // If find returns null, setGrupoFiscal stores grupoFiscalId 0 along with the null
            // cache.
            setGrupoFiscal(Dao.getDao(GrupoFiscalDao.class).find(grupoFiscalId));
        }
        return grupoFiscal;
    }
    public void setGrupoFiscal(GrupoFiscal grupoFiscal) {
        if (grupoFiscal != null) {
            grupoFiscalId = grupoFiscal.getId();
        } else {
            grupoFiscalId = 0;
        }
        this.grupoFiscal = grupoFiscal;
    }
    public Mercadoria getMercadoria() {
        // Reloads when the cached merchandise belongs to another id, e.g. cached 12 with
        // mercadoriaId 30 fetches 30.
        if (mercadoria == null || !(mercadoriaId == mercadoria.getId())) {
            setMercadoria(Dao.getDao(MercadoriaDao.class).find(mercadoriaId));
        }
        return mercadoria;
    }
    public void setMercadoria(Mercadoria mercadoria) {
        if (mercadoria != null) {
            mercadoriaId = mercadoria.getId();
        } else {
            mercadoriaId = 0;
        }
        this.mercadoria = mercadoria;
    }
    public CstPisCofins getCstPis() {
        return cstPis;
    }
    public void setCstPis(CstPisCofins cstPis) {
        this.cstPis = cstPis;
    }
    public Double getAliqPisPerc() {
        return aliqPisPerc;
    }
    public void setAliqPisPerc(Double aliqPisPerc) {
        this.aliqPisPerc = aliqPisPerc;
    }
    public Double getAliqPisValor() {
        return aliqPisValor;
    }
    public void setAliqPisValor(Double aliqPisValor) {
        this.aliqPisValor = aliqPisValor;
    }
    public CstPisCofins getCstCofins() {
        return cstCofins;
    }
    public void setCstCofins(CstPisCofins cstCofins) {
        this.cstCofins = cstCofins;
    }
    public Double getAliqCofinsPerc() {
        return aliqCofinsPerc;
    }
    public void setAliqCofinsPerc(Double aliqCofinsPerc) {
        this.aliqCofinsPerc = aliqCofinsPerc;
    }
    public Double getAliqCofinsValor() {
        return aliqCofinsValor;
    }
    public void setAliqCofinsValor(Double aliqCofinsValor) {
        this.aliqCofinsValor = aliqCofinsValor;
    }
    public void setMercadoriaId(int mercadoriaId) {
        this.mercadoriaId = mercadoriaId;
        // Clearing the cache ensures getMercadoria returns the item for the new id.
        mercadoria = null;
    }
    public int getMercadoriaId() {
        return mercadoriaId;
    }
    public void setGrupoFiscalId(int grupoFiscalId) {
        this.grupoFiscalId = grupoFiscalId;
        // The next getGrupoFiscal call fetches the group for this id.
        grupoFiscal = null;
    }
    public int getGrupoFiscalId() {
        return grupoFiscalId;
    }
}
