/*
 * Holds the back-office exchange settings read by AbstractRetag. The socket flag chooses between a
 * TCP connection to servidor and porta and a file exchange through two directories. Each field
 * carries MetadataField description, type and length, and the accessors are plain get/set pairs.
 * validaConfig requires a host and a nonzero port in socket mode, and both directories set and
 * present in file mode.
 */
package daldanor.integracao.retag;

import daldanor.common.persistance.MetadataField;

public class ConfigServicoRetag {
    @MetadataField(description="Utilizar retag por socket", dataType=MetadataField.DataType.BOOLEAN)
    private boolean socket;

    /**
     * Requests are written here as temp.NNN and then moved to retag.NNN.
     */
    @MetadataField(description="Diretório arquivo entrada", dataType=MetadataField.DataType.STRING, length=255)
    private String dirPdvRetag;
    
    /**
     * Replies are looked for here as retag.NNN or RETAG.NNN and deleted after reading.
     */
    @MetadataField(description="Diretório arquivo retorno", dataType=MetadataField.DataType.STRING, length=255)
    private String dirRetagPdv;
    
    @MetadataField(description="Hostname", dataType=MetadataField.DataType.STRING, length=120)    
    private String servidor;

    /**
     * The default 0 counts as missing in socket mode.
     */
    @MetadataField(description="Porta", dataType=MetadataField.DataType.INTEGER, length=4)
    private int porta;
    
    @MetadataField(description="Remapeamento de finalizadoras", dataType=MetadataField.DataType.STRING, length=180)
    private String remapFinaliz;

    public boolean isSocket() {
        return socket;
    }

    public void setSocket(boolean socket) {
        this.socket = socket;
    }

    public String getDirPdvRetag() {
        return dirPdvRetag;
    }

    public void setDirPdvRetag(String dirPdvRetag) {
        this.dirPdvRetag = dirPdvRetag;
    }

    public String getDirRetagPdv() {
        return dirRetagPdv;
    }

    public void setDirRetagPdv(String dirRetagPdv) {
        this.dirRetagPdv = dirRetagPdv;
    }

    public String getServidor() {
        return servidor;
    }

    public void setServidor(String servidor) {
        this.servidor = servidor;
    }

    public int getPorta() {
        return porta;
    }

    public void setPorta(int porta) {
        this.porta = porta;
    }

    public String getRemapFinaliz() {
        return remapFinaliz;
    }

    public void setRemapFinaliz(String remapFinaliz) {
        this.remapFinaliz = remapFinaliz;
    }
        
}
