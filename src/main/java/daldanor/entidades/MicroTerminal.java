/*
 * Holds the configuration of one terminal: a numeric code, a host name, the store it belongs to, a
 * vendor flag and a type for each of three ports. The store is an int id plus a transient cached
 * Loja, loaded on demand through LojaDao and kept in step by setLoja.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.LojaDao;

public class MicroTerminal extends Entity<Integer> {

    private static final long serialVersionUID = 1L;
    private int codigo;
    private String hostName;
    private int lojaId;
    private transient Loja loja;
    private boolean isVendedor;
    private MicroTerminalTipo portaUm;
    private MicroTerminalTipo portaDois;
    private MicroTerminalTipo portaTres;

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public void setLojaId(int lojaId) {
        // Unlike setLoja, this leaves any cached Loja in place; getLoja notices the mismatched id
        // and reloads.
        this.lojaId = lojaId;
    }

    public Loja getLoja() {
        // With id 0 and nothing cached, no DAO call is made and getLoja returns null.
        if (loja == null && (lojaId!=0)) {
            this.setLoja(Dao.getDao(LojaDao.class).find(lojaId));
        }
        // Reloads when the cache holds another store: cached store 2 with lojaId set to 7 fetches
        // store 7. If that lookup returns null, setLoja sets lojaId to 0.
        if(loja !=null && loja.getId()!=lojaId){
            this.setLoja(Dao.getDao(LojaDao.class).find(lojaId));
        }
        return loja;
    }

    public void setLoja(Loja loja) {

        if (loja != null) {
            lojaId = loja.getId();
        } else {
            // A null store is recorded as id 0, which the first check in getLoja treats as no
            // store.
            lojaId = 0;
        }
        this.loja = loja;

    }

    public boolean getIsVendedor() {
        return isVendedor;
    }

    public void setIsVendedor(boolean isVendedor) {
        this.isVendedor = isVendedor;
    }

    /**
     * @return the portaUm
     */
    public MicroTerminalTipo getPortaUm() {
        return portaUm;
    }

    /**
     * @param portaUm the portaUm to set
     */
    public void setPortaUm(MicroTerminalTipo portaUm) {
        this.portaUm = portaUm;
    }

    /**
     * @return the portaDois
     */
    public MicroTerminalTipo getPortaDois() {
        return portaDois;
    }

    /**
     * @param portaDois the portaDois to set
     */
    public void setPortaDois(MicroTerminalTipo portaDois) {
        this.portaDois = portaDois;
    }

    /**
     * @return the portaTres
     */
    public MicroTerminalTipo getPortaTres() {
        return portaTres;
    }

    /**
     * @param portaTres the portaTres to set
     */
    public void setPortaTres(MicroTerminalTipo portaTres) {
        this.portaTres = portaTres;
    }
}
