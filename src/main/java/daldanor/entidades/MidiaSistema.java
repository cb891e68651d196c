package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.LojaDao;
import daldanor.daos.PdvDao;

/**
 * Media entry that may be linked to a Pdv and a Loja. Ids are Integer, so null rather than 0 marks
 * a missing link, and the cached objects are transient.
 */
public class MidiaSistema extends Entity<Integer> {

    private static final long serialVersionUID = 1311105900772679414L;
    private String nome;
    private String midia;
    private String tipo;
    private Integer pdvId;
    private transient Pdv pdv;
    private Integer lojaId;
    private transient Loja loja;
    private boolean imagemReduzida;

    /**
     * @return the nome
     */
    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    /**
     * @return the midia
     */
    public String getMidia() {
        return midia;
    }

    /**
     * @param midia the midia to set
     */
    public void setMidia(String midia) {
        this.midia = midia;
    }

    /**
     * @return the pdvId
     */
    public Integer getPdvId() {
        return pdvId;
    }

    /**
     * @param pdvId the pdvId to set
     */
    public void setPdvId(Integer pdvId) {
        // The cached pdv is kept, and getPdv reloads it when its id differs.
        this.pdvId = pdvId;
    }

    /**
     * @return the pdv
     */
    public Pdv getPdv() {
        if (pdv == null || pdvId != pdv.getId()) {
            this.setPdv(Dao.getDao(PdvDao.class).find(pdvId));
        }
        return pdv;
    }

    /**
     * @param pdv the pdv to set
     */
    public void setPdv(Pdv pdv) {
        if (pdv != null) {
            pdvId = pdv.getId();
        } else {
            // null, not 0, is the no-Pdv marker for this entity.
            pdvId = null;
        }
        this.pdv = pdv;
    }

    /**
     * @return the lojaId
     */
    public Integer getLojaId() {
        return lojaId;
    }

    /**
     * @param lojaId the lojaId to set
     */
    public void setLojaId(Integer lojaId) {
        // The cached loja is kept, and getLoja reloads it when its id differs.
        this.lojaId = lojaId;
    }

    /**
     * @return the loja
     */
    public Loja getLoja() {
        if (loja == null || lojaId != loja.getId()) {
            this.setLoja(Dao.getDao(LojaDao.class).find(lojaId));
        }
        return loja;
    }

    /**
     * @param loja the loja to set
     */
    public void setLoja(Loja loja) {
        if (loja != null) {
            lojaId = loja.getId();
        } else {
            // null, not 0, is the no-Loja marker for this entity.
            lojaId = null;
        }
        this.loja = loja;
    }

    /**
     * @return the tipo
     */
    public String getTipo() {
        return tipo;
    }

    /**
     * @param tipo the tipo to set
     */
    public void setTipo(String tipo) {
        this.tipo = tipo;
    }
    
    public boolean isImagemReduzida() {
        return imagemReduzida;
    }

    public void setImagemReduzida(boolean imagemReduzida) {
        this.imagemReduzida = imagemReduzida;
    }
}
