/*
 * Turns the Intellisys CRM settings into a socket-based back-office connection configuration for
 * AbstractRetag.
 */
package daldanor.integracao.crm.intellisys;

import daldanor.common.utils.StringUtil;
import daldanor.integracao.crm.configs.ConfigServicoCrmIntellisys;
import daldanor.integracao.retag.AbstractRetag;
import daldanor.integracao.retag.ConfigServicoRetag;

public class RetagIntellisys extends AbstractRetag {

    public RetagIntellisys(ConfigServicoCrmIntellisys conf) {
        config = new RetagConfig();
        ConfigServicoRetag cr = new ConfigServicoRetag();
        cr.setSocket(true);
        // Uses the dedicated back-office server when it is set, otherwise falls back to the CRM
        // host name.
        if (!StringUtil.nullOrEmpty(conf.getServidorRetag())) {
            cr.setServidor(conf.getServidorRetag());
        } else {
            cr.setServidor(conf.getHostName());
        }
        cr.setPorta(conf.getPortaRetag());
        config.conf = cr;
    }

    @Override
    protected void iniciaConfig(int codigoLoja) {
        // validaConfig runs before codigoLoja is stored.
        validaConfig(codigoLoja);
        config.codigoLoja = codigoLoja;
    }

}
