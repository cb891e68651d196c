/*
 * Holds ICMS tax settings for one merchandise item within a fiscal group: CST or CSOSN code, rate,
 * base reduction, CEST, FCP rate, benefit code, exemption reason and an original rate. The fiscal
 * group and the merchandise are each an int id plus a transient cached object. They are kept in
 * step the same way: the getters reload through their DAO when the cache is empty or its id
 * differs, the object setters copy the id (0 for null), and the id setters clear the cache. The
 * rate fields are boxed Double and can be null, while aliqIcmsOriginal is a primitive that starts
 * at 0.0.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.GrupoFiscalDao;
import daldanor.daos.MercadoriaDao;

public class MercadoriaTribIcms extends Entity<Integer> {


    private static final long serialVersionUID = 4086283012988329212L;
    private int grupoFiscalId;
    private transient GrupoFiscal grupoFiscal;
    private int mercadoriaId;
    private transient Mercadoria mercadoria;
    /**
     * csosn and cstIcms are separate fields; nothing in this class requires that only one of them
     * is set.
     */
    private CsosnIcms csosn;
    private CstIcms cstIcms;
    private Double aliqIcms;
    private Double redBaseIcms;
    private String cest;
    private Double aliqFCP;
    private String codigoBeneficio;
    private MotivoDesoneracaoIcms motDesICMS;
    private double aliqIcmsOriginal;

    public GrupoFiscal getGrupoFiscal() {
        if (grupoFiscal == null || grupoFiscalId != grupoFiscal.getId()) {
            // The lookup result passes through setGrupoFiscal, so if find returns null,
            // grupoFiscalId becomes 0.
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
        // The negated equality is the same stale-cache test written as != elsewhere: it reloads
        // when the cached merchandise has another id.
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

    public CsosnIcms getCsosn() {
        return csosn;
    }

    public void setCsosn(CsosnIcms csosn) {
        this.csosn = csosn;
    }

    public CstIcms getCstIcms() {
        return cstIcms;
    }

    public void setCstIcms(CstIcms cstIcms) {
        this.cstIcms = cstIcms;
    }

    public Double getAliqIcms() {
        return aliqIcms;
    }

    public void setAliqIcms(Double aliqIcms) {
        this.aliqIcms = aliqIcms;
    }

    public Double getRedBaseIcms() {
        return redBaseIcms;
    }

    public void setRedBaseIcms(Double redBaseIcms) {
        this.redBaseIcms = redBaseIcms;
    }

    public String getCest() {
        return cest;
    }

    public void setCest(String cest) {
        this.cest = cest;
    }

    public void setMercadoriaId(int mercadoriaId) {
        this.mercadoriaId = mercadoriaId;
        // Clearing the cache makes getMercadoria fetch the new id instead of returning the old
        // object.
        mercadoria = null;
    }

    public int getMercadoriaId() {
        return mercadoriaId;
    }

    public void setGrupoFiscalId(int grupoFiscalId) {
        this.grupoFiscalId = grupoFiscalId;
        // Same as setMercadoriaId: the next getGrupoFiscal call reloads from the new id.
        grupoFiscal = null;
    }

    public int getGrupoFiscalId() {
        return grupoFiscalId;
    }

    public Double getAliqFCP() {
        return aliqFCP;
    }

    public void setAliqFCP(Double aliqFCP) {
        this.aliqFCP = aliqFCP;
    }

    public String getCodigoBeneficio() {
        return codigoBeneficio;
    }

    public void setCodigoBeneficio(String codigoBeneficio) {
        this.codigoBeneficio = codigoBeneficio;
    }

    public MotivoDesoneracaoIcms getMotDesICMS() {
        return motDesICMS;
    }

    public void setMotDesICMS(MotivoDesoneracaoIcms motDesICMS) {
        this.motDesICMS = motDesICMS;
    }

    public double getAliqIcmsOriginal() {
        return aliqIcmsOriginal;
    }

    /**
     * aliqIcmsOriginal is independent of aliqIcms; no method here copies one into the other.
     */
    public void setAliqIcmsOriginal(double aliqIcmsOriginal) {
        this.aliqIcmsOriginal = aliqIcmsOriginal;
    }      
}
