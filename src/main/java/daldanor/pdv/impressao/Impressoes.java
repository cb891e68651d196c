/*
 * Routes every printed document of the point of sale to the printing helper that matches the
 * configured print device. getInstance builds a single shared instance and then calls
 * resolveDispositivoImpressao, which swaps in a new instance whenever the cart controller picks a
 * different device, so callers should take a fresh instance instead of keeping an old one. Each
 * print method does nothing while no device is set. Static flags such as the error marker and the
 * reduced-receipt switch belong to the class rather than the instance, so they keep their values
 * when the instance is rebuilt.
 */
package daldanor.pdv.impressao;

import daldanor.common.exceptions.UserException;
import daldanor.common.tuples.Tuple2;
import daldanor.common.utils.StringUtil;
import daldanor.controller.BaseController;
import daldanor.entidades.Configs;
import daldanor.entidades.CupomPromocional;
import daldanor.entidades.Finalizadora;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.OutrasOperacoes;
import daldanor.entidades.OutrasOperacoesTipo;
import daldanor.entidades.PdvValor;
import daldanor.entidades.SetorImpressao;
import daldanor.entidades.Usuario;
import daldanor.entidades.Vasilhame;
import daldanor.entidades.Venda;
import daldanor.integracao.crm.CrmConsultaClienteResposta;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.impressao.acessoria.ImpressaoReforco;
import daldanor.pdv.impressao.acessoria.ImpressaoRetirada;
import daldanor.pdv.impressao.caixa.ImpressaoAbertura;
import daldanor.pdv.impressao.caixa.ImpressaoFechamento;
import daldanor.pdv.impressao.caixa.ImpressaoResumoDiario;
import daldanor.pdv.impressao.dispositivo.DispositivoImpressao;
import daldanor.pdv.impressao.epson.ImpressaoCupomSatImpl;
import daldanor.pdv.impressao.outrasoperacoes.ImpressaoOutrasOperacoes;
import daldanor.pdv.impressao.outrasoperacoes.ImpressaoSaquePix;
import daldanor.pdv.impressao.sangria.ImpressaoSangria;
import daldanor.pdv.impressao.venda.ImpressaoCupom;
import daldanor.pdv.impressao.venda.ImpressaoCupomGenericaImp;
import daldanor.pdv.impressao.venda.ImpressaoCupomGenericaNFCe;
import daldanor.pdv.impressao.venda.ImpressaoCupomNFCe;
import daldanor.pdv.impressao.venda.ImpressaoElemento;
import daldanor.pdv.impressao.venda.ImpressaoVasilhame;
import daldanor.service.ConfigService;

import java.util.List;

public class Impressoes {

    /**
     * Shared instance; resolveDispositivoImpressao may replace it, so a reference kept elsewhere
     * can point at helpers bound to an older device.
     */
    private static Impressoes instance;
    /**
     * Sale-receipt printers for the two document kinds; the constructor picks model-specific or
     * generic classes for both.
     */
    private ImpressaoCupom impressaoCupomSat;
    private ImpressaoCupom impressaoCupomNfce;
    private ImpressaoSangria impressaoSangria;
    private ImpressaoAbertura impressaoAbertura;
    private ImpressaoFechamento impressaoFechamento;
    private ImpressaoOutrasOperacoes impressaoOutrasOperacoes;
    private ImpressaoResumoDiario impressaoResumoDiario;
    private ImpressaoSaquePix impressaoSaquePix;
    private ImpressaoReforco impressaoReforco;
    private ImpressaoRetirada impressaoRetirada;
    private ImpressaoVasilhame impressaoVasilhame;
    private PdvDaldanor pdvDaldanor = PdvDaldanor.get();
    /**
     * Static flags shared by all instances; retornaDefaultVariaviesEstaticas restores their
     * defaults.
     */
    private static boolean impressaoComErro;
    private static boolean impressaoReduzidaCupomVerde;
    private static boolean enviaCupomDigital;
    private static boolean imprimeViasTef = true;

    /**
     * Builds the helpers for the device currently stored in PdvDaldanor; the helpers read that
     * device in their own constructors.
     */
    private Impressoes() {
        DispositivoImpressao dispositivoImpressao = PdvDaldanor.get().getDispositivoImpressao();
        // Without a device every helper stays null, and each public print method then returns
        // early on its own device check.
        if (dispositivoImpressao == null)
            return;
        // The listed printer models get the model-specific SAT receipt and NFC-e classes; any
        // other model gets the generic pair.
        switch (dispositivoImpressao.getPdvDispositivoImpressao()) {
            case EPSONTMP80:
            case ELGINI9:
            case EPSONTMT20X:
            case EPSONTMT20:
            case TANCATP_650:
            case BEMATECHMP4200:
            case BEMATECHMP4200HS:
            case POSTECH_POSK210A:
                this.impressaoCupomSat = new ImpressaoCupomSatImpl();
                this.impressaoCupomNfce = new ImpressaoCupomNFCe();
                break;
            default:
                this.impressaoCupomSat = new ImpressaoCupomGenericaImp();
                this.impressaoCupomNfce = new ImpressaoCupomGenericaNFCe();
                break;
        }
        this.impressaoSangria = new ImpressaoSangria();
        this.impressaoReforco = new ImpressaoReforco();
        this.impressaoRetirada = new ImpressaoRetirada();
        this.impressaoFechamento = new ImpressaoFechamento();
        this.impressaoAbertura = new ImpressaoAbertura();
        this.impressaoOutrasOperacoes = new ImpressaoOutrasOperacoes();
        this.impressaoResumoDiario = new ImpressaoResumoDiario();
        this.impressaoVasilhame = new ImpressaoVasilhame();
        this.impressaoSaquePix = new ImpressaoSaquePix();
    }

    /**
     * Creates the instance on first use and re-checks the device on every call, so the returned
     * object may differ from the one returned before.
     */
    public static Impressoes getInstance() {
        if (instance == null)
            instance = new Impressoes();
        resolveDispositivoImpressao();
        return instance;
    }

    /**
     * Asks the cart controller for the device to use and rebuilds the instance only when that
     * device is set and differs from the stored one under shallowEquals; a null answer keeps the
     * current device.
     */
    public static void resolveDispositivoImpressao() {
        DispositivoImpressao disp = BaseController.getCarrinhoController().selecionaDispositivoImpressao();
        DispositivoImpressao atual = instance.pdvDaldanor.getDispositivoImpressao();
        if (disp != null && (atual == null || !disp.getDispositivo().shallowEquals(atual.getDispositivo()))) {
            // The device has to be stored before the new instance is built, because the
            // constructor reads it back from PdvDaldanor.
            instance.pdvDaldanor.setDispositivoImpressao(disp);
            instance = new Impressoes();
        }
    }

    /**
     * Prints a sale receipt and then clears the static error flag; if printing throws, the flag
     * keeps its old value.
     */
    public void imprimirCupom(Venda venda) {
        if (pdvDaldanor.getDispositivoImpressao() != null) {
            // A missing sale is reported only when a device exists; with no device the call does
            // nothing at all.
            if (venda == null)
                throw new UserException("Não foi informado um cupom fiscal para impressão.");
            // The reduced-layout setting is read from configuration on every call, so changes take
            // effect without a rebuild.
            boolean impressaoReduzida = ConfigService.getInstance().asBoolean(Configs.GER_UTILIZA_IMP_REDUZIDA_CUPOM);
            // The SAT printer is used only when a SAT module is present and the sale is SAT or has
            // no CFe key; for example, with a SAT module and a sale whose key is empty the SAT
            // printer prints it, while with no SAT module every sale goes to the NFC-e printer.
            if (PdvDaldanor.get().getSatDaldanor() != null && (venda.isSat() || StringUtil.nullOrEmpty(venda.getChaveCFe()))) {
                // The static cupom-verde flag takes priority over the configured reduced layout.
                if (isImpressaoReduzidaCupomVerde())
                    impressaoCupomSat.imprimeCupomVerde(venda);
                else impressaoCupomSat.imprimir(venda, impressaoReduzida);
            } else {
                if (isImpressaoReduzidaCupomVerde())
                    impressaoCupomNfce.imprimeCupomVerde(venda);
                else impressaoCupomNfce.imprimir(venda, impressaoReduzida);
            }
            setImpressaoComErro(false);
        }
    }

    /**
     * Always uses the SAT-side helper, whatever the sale's document kind.
     */
    public void imprimeCupomPromocional(CupomPromocional cupomPromocional, Venda venda, CrmConsultaClienteResposta cliente) {
        if (pdvDaldanor.getDispositivoImpressao() != null)
            impressaoCupomSat.imprimeCupomPromocional(cupomPromocional, venda, cliente);
    }

    /**
     * Chooses the printer from the sale alone, without checking whether a SAT module is present as
     * imprimirCupom does.
     */
    public void imprimirComprovanteRetirada(Venda venda) {
        if (pdvDaldanor.getDispositivoImpressao() != null) {
            if (venda.isSat() || StringUtil.nullOrEmpty(venda.getChaveCFe()))
                impressaoCupomSat.imprimeComprovanteRetirada(venda, false);
            else impressaoCupomNfce.imprimeComprovanteRetirada(venda, false);
        }
    }

    /**
     * TEF copies are printed through the SAT-side helper for both overloads, either from the sale
     * or from a ready comprovante text.
     */
    public void reimpressaoTEF(Venda venda) {
        if (pdvDaldanor.getDispositivoImpressao() != null)
            impressaoCupomSat.imprimeTEFVias(venda);
    }

    public void reimpressaoTEF(String comprovante) {
        if (pdvDaldanor.getDispositivoImpressao() != null)
            impressaoCupomSat.imprimeTEFVias(comprovante);
    }

    public void imprimirSangria(List<Tuple2<Finalizadora, Double>> valores) {
        if (pdvDaldanor.getDispositivoImpressao() != null)
            impressaoSangria.imprimir(valores);
    }

    public void imprimirFechamento(String textoTituloFechamento, boolean imprimeComprovTef) {
        if (pdvDaldanor.getDispositivoImpressao() != null)
            impressaoFechamento.imprimir(textoTituloFechamento, imprimeComprovTef);
    }

    public void imprimirAbertura(Usuario fiscal) {
        if (pdvDaldanor.getDispositivoImpressao() != null)
            impressaoAbertura.imprimir(fiscal);
    }

    public void imprimirReforco(PdvValor pdvValor) {
        if (pdvDaldanor.getDispositivoImpressao() != null)
            impressaoReforco.imprimir(pdvValor);
    }

    public void imprimirRetirada(PdvValor pdvValor) {
        if (pdvDaldanor.getDispositivoImpressao() != null)
            impressaoRetirada.imprimir(pdvValor);
    }

    public void imprimirOutrasOperacoes(OutrasOperacoes outrasOperacoes, OutrasOperacoesTipo tipo, Object campoGenerico) {
        if (pdvDaldanor.getDispositivoImpressao() != null)
            impressaoOutrasOperacoes.imprimir(outrasOperacoes, tipo, campoGenerico);
    }

    public void imprimirResumoDiario() {
        if (pdvDaldanor.getDispositivoImpressao() != null)
            impressaoResumoDiario.imprimir();
    }

    /**
     * Skips a null vasilhame as well as a missing device.
     */
    public void imprimirVasilhame(Vasilhame vasilhame) {
        if (pdvDaldanor.getDispositivoImpressao() != null && vasilhame != null)
            impressaoVasilhame.imprimir(vasilhame);
    }

    public void imprimirSacPix(FinalizadoraValor finalizadoraValor) {
        if (pdvDaldanor.getDispositivoImpressao() != null)
            impressaoSaquePix.imprimir(finalizadoraValor);
    }

    /**
     * Static and independent of the instance, so it runs without the device check the other
     * methods make.
     */
    public static void imprimirElementos(Venda venda, List<SetorImpressao> setoresImpressao) {
        new ImpressaoElemento().imprimir(venda, setoresImpressao);
    }

    public static boolean isImpressaoComErro() {
        return impressaoComErro;
    }

    public static void setImpressaoComErro(boolean impressaoComErro) {
        Impressoes.impressaoComErro = impressaoComErro;
    }

    public static boolean isImpressaoReduzidaCupomVerde() {
        return impressaoReduzidaCupomVerde;
    }

    public static void setImpressaoReduzidaCupomVerde(boolean impressaoReduzidaCupomVerde) {
        Impressoes.impressaoReduzidaCupomVerde = impressaoReduzidaCupomVerde;
    }

    public static boolean isEnviaCupomDigital() {
        return enviaCupomDigital;
    }

    public static void setEnviaCupomDigital(boolean enviaCupomDigital) {
        Impressoes.enviaCupomDigital = enviaCupomDigital;
    }

    public static boolean isImprimeViasTef() {
        return imprimeViasTef;
    }

    public static void setImprimeViasTef(boolean imprimeViasTef) {
        Impressoes.imprimeViasTef = imprimeViasTef;
    }

    /**
     * Resets the shared flags: TEF copies printed, no error, no cupom-verde reduction, no digital
     * receipt.
     */
    public static void retornaDefaultVariaviesEstaticas() {
        imprimeViasTef = true;
        impressaoComErro = false;
        impressaoReduzidaCupomVerde = false;
        enviaCupomDigital = false;
    }
}
