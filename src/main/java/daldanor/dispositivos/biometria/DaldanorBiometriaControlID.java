/*
 * Drives a fingerprint reader through the CIDBio_2 library. Each public operation first calls
 * carregaLib so the library object exists and has been initialised, then captures a template,
 * compares two templates or cancels a capture in progress. The inherited erroCarregar flag holds
 * whether the last Init failed, and iniciaLeitor returns null while it is set. A capture timeout
 * can push an ESC keyboard operation into the point-of-sale input queue.
 */
package daldanor.dispositivos.biometria;

import CIDBio.CIDBio_2;
import CIDBio.ImageAndTemplate;
import CIDBio.MatchResult;
import CIDBio.RetCode;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.utils.Utils;
import daldanor.dispositivos.DaldanorBiometria;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.Operacao;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.biometria.DaldanorBiometriaRetorno;
import daldanor.pdv.biometria.DaldanorBiometriaRetornoControlIDImpl;

public class DaldanorBiometriaControlID extends DaldanorBiometria {

    private CIDBio_2 lib;

    /**
     * Creates lib on first use and initialises it. On later calls Init is run again only while
     * erroCarregar says the previous Init failed, so a working library is initialised once.
     */
    private void carregaLib() {
        geraLog("carregaLib " + (lib == null ? " Lib null " : " Lib instanciada "));

        if (erroCarregar) {
            erroCarregar = retornoLib();
        }
        if (lib == null) {
            lib = new CIDBio_2();
            erroCarregar = retornoLib();
        }
    }

    /**
     * Returns true on failure, matching the meaning of erroCarregar, and logs the library's text
     * for the returned code.
     */
    private boolean retornoLib() {
        RetCode retInit = lib.Init();
        geraLog("Retorno lib - " + retInit.toString());
        if (retInit == RetCode.SUCCESS) {
            return false;
        }
        DaldanorLogger.error("Erro ao carregar lib " + lib.GetErrorMessage(retInit));
        return true;
    }

    @Override
    public void cancelaCaptura() {
        carregaLib();

        lib.CancelCapture();
        geraLog("Cancelou Captura");
    }

    @Override
    public boolean validaLeitura(DaldanorBiometriaRetorno m1, DaldanorBiometriaRetorno m2) {
        carregaLib();

        int pontuacao;
        try {
            // Any exception in this block ends as score 0, which is below 1800 and so returns
            // false. This includes a ClassCastException when an argument is not a ControlID
            // result.
            DaldanorBiometriaRetornoControlIDImpl ret1 = (DaldanorBiometriaRetornoControlIDImpl) m1;
            DaldanorBiometriaRetornoControlIDImpl ret2 = (DaldanorBiometriaRetornoControlIDImpl) m2;
            geraLog("iniciando validação de capturas");
            
            // These are the template strings that iniciaLeitor stored, not images.
            String img1 = ret1.getImageAndTemplate();
            String img2 = ret2.getImageAndTemplate();

            MatchResult result = lib.MatchTemplates(img1, img2);
            pontuacao = result.getScore();
            geraLog("Compara Leituras - pontuação: " + pontuacao);

        } catch (Exception e) {
            DaldanorLogger.error("Falha validar biometria ou não cadastrada", e);
            pontuacao = 0;
        }

        // pontuação mínima para considerar as duas leituras do mesmo dedo
        return pontuacao >= 1800;
    }

    @Override
    public DaldanorBiometriaRetorno iniciaLeitor() {
        carregaLib();
        if (erroCarregar) {
            return null;
        }

        // Cleared so that a message from an earlier timeout does not outlive a later capture.
        msgRetorno = "";
        
        ImageAndTemplate captura = lib.CaptureImageAndTemplate();
        geraLog("Qualidade da captura " + captura.getQuality());
        
        // On a timeout the method sets msgRetorno, waits 500 ms and queues ESC if escTempoExcedido
        // is set. Any other code that is not SUCCESS returns null with msgRetorno left empty.
        if (captura.getRetCode() == RetCode.ERROR_CAPTURE_TIMEOUT) {
            msgRetorno = "Tempo excedido do da captura";
            Utils.sleep(500);
            if (escTempoExcedido) {
                this.insereESC();
            }
            return null;
        }
        
        if (captura.getRetCode() == RetCode.SUCCESS) {
            DaldanorBiometriaRetornoControlIDImpl retorno = new DaldanorBiometriaRetornoControlIDImpl();
            // Only the template string is kept; the quality is logged and the image is not stored.
            retorno.setImageAndTemplate(captura.getTemplateString());

            return retorno;
        }
        return null;
    }

    /**
     * The item looks to the input queue like an ESC keypress from the keyboard.
     */
    private void insereESC() {
        EntradaDado.Dado dado = new EntradaDado.Dado();
        dado.dispositivo = DispositivoEntrada.TECLADO;
        dado.operacao = Operacao.ESC;
        PdvDaldanor.get().getEntradaDado().insereDado(dado);
    }
    
    @Override
    public void closeLeitor() {

    }

    private void geraLog(String msg) {
        DaldanorLogger.logDebugger(TagPdv.BIOMETRIA, msg);
    }
}
