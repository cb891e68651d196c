/*
 * Base of the queries accepted by consultaRetag. It holds what every request needs: the service
 * type written at header position 10, the store code passed to iniciaConfig to select the
 * configuration, and the PDV number that names the exchange files.
 */
package daldanor.integracao.retag;

import java.io.Serializable;

public abstract class RetagConsulta implements Serializable {    
    private static final long serialVersionUID = 1L;
        
    private int tipoServico;
    private int codLoja;
    private int nroPdv;
    
    public int getTipoServico() {
        return tipoServico;
    }
    public void setTipoServico(int tipoServico) {
        this.tipoServico = tipoServico;
    }
    
    public int getCodLoja() {
        return codLoja;
    }
    public void setCodLoja(int codLoja) {
        this.codLoja = codLoja;
    }
    public int getNroPdv() {
        return nroPdv;
    }
    public void setNroPdv(int nroPdv) {
        this.nroPdv = nroPdv;
    }
}
