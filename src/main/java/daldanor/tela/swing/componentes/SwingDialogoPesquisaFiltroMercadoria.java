/*
 * Product search variant: the Ok button exists only when PER_VENDER_CONSULTANDO is on, and
 * otherwise only Cancelar is shown. Enter on the list still selects. Instances come from
 * getInstance through a private constructor.
 */
package daldanor.tela.swing.componentes;

import daldanor.entidades.Configs;
import daldanor.service.ConfigService;

import javax.swing.JFrame;

public class SwingDialogoPesquisaFiltroMercadoria extends SwingDialogoPesquisaFiltro {

    private static SwingDialogoPesquisaFiltroMercadoria instance;

    public static SwingDialogoPesquisaFiltroMercadoria getInstance(JFrame tela) {
        if (instance == null) {
            instance = new SwingDialogoPesquisaFiltroMercadoria(tela);
        }
        return instance;
    }

    private SwingDialogoPesquisaFiltroMercadoria(JFrame tela) {
        super(tela);
    }

    @Override
    protected void criaBotaoConfirma() {
        // Read during the parent constructor, which calls this method.
        boolean vendeConsultando = ConfigService.getInstance().asBoolean(Configs.PER_VENDER_CONSULTANDO);
        if(vendeConsultando) {
            super.criaBotaoConfirma();
        }
    }
}
