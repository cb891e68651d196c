/*
 * Chooses the active CRM service configuration for a pdv among the listed CRM service types. It
 * tries, in this order, a store row linked to that pdv, a store row with no pdv links, and finally
 * a row with no store. Each public operation then checks isUtilizaServicoPdv on that configuration
 * and either calls a CRM integration object built from it or hands the data to
 * DaldanorSincronizacao. The integration object and its CRM type are built once and cached, so
 * later calls reuse them even for a different pdv. Most operations log failures and return null,
 * while resgateCashback, enviaVendaCrm and enviaValeGasCrm pass errors to the caller.
 */
package daldanor.service;

import daldanor.common.exceptions.UserException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.persistance.AppType;
import daldanor.common.persistance.Dao;
import daldanor.common.utils.CrmUtil;
import daldanor.common.utils.StringUtil;
import daldanor.daos.ConfigServicoDao;
import daldanor.entidades.OutrasOperacoes;
import daldanor.entidades.Pdv;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaSituacao;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.TipoServico;
import daldanor.integracao.crm.DaldanorIntegracaoCRM;
import daldanor.integracao.crm.DaldanorIntegracaoCRMFactory;
import daldanor.integracao.crm.CrmCashback;
import daldanor.integracao.crm.CrmCliente;
import daldanor.integracao.crm.CrmConsultaCliente;
import daldanor.integracao.crm.CrmConsultaClienteResposta;
import daldanor.integracao.crm.CrmTipo;
import daldanor.integracao.crm.CrmUtils;
import daldanor.integracao.crm.CrmValeGas;
import daldanor.integracao.crm.CrmVenda;
import daldanor.integracao.crm.configs.ConfigCrmCampoCadastroAtualiza;
import daldanor.integracao.crm.configs.ConfigServicoCrm;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.PdvFabrica;
import daldanor.sincronizacao.DaldanorSincronizacao;

import java.util.List;

/**
 * Sends CRM operations either to a local integration built from the service configuration or
 * through DaldanorSincronizacao, as isUtilizaServicoPdv decides.
 */
public class CrmService {
    private static CrmService instance;
    /**
     * Built lazily by getIntegrador and never rebuilt. crmTipo is set at the same moment and is
     * only meaningful once this is non-null.
     */
    private DaldanorIntegracaoCRM integrador;
    private CrmTipo crmTipo;
    /**
     * Captured on the first getInstance call and used by every operation that takes no pdv
     * argument.
     */
    private Pdv pdv;
    /**
     * The literal used for the active flag in filters: 1 when running as PDV, "true" otherwise.
     */
    private final Object paramTrue = Dao.getAppType() == AppType.PDV ? Integer.valueOf(1): "true";

    public static CrmService getInstance() {
        if (instance == null) {
            instance = new CrmService();
            instance.pdv = PdvDaldanor.get().getPdv();
        }
        return instance;
    }

    public boolean isServicoAtivo(Pdv pdv) {
        return getConfigServico(pdv) != null;
    }

    /**
     * Returns false when no CRM configuration applies, instead of failing.
     */
    public boolean isEnviaVendaEncerramento(Pdv pdv) {
        ConfigServico config = getConfigServico(pdv);
        if (config == null) {
            return false;
        }

        // The service's configs are assumed to be CRM settings. A configuration of another kind
        // would fail this cast.
        ConfigServicoCrm configCrm = (ConfigServicoCrm) config.getConfigs();
        return configCrm.isEnviaVendaEncerramento();
    }

    private ConfigServico getConfigServico(Pdv pdv) {
        // Shared base for all three queries: any of the CRM service types, active only.
        String filtroPadrao = "tipoServico in (" + TipoServico.CRM_MERCA_FACIL.getCodigo() + "," +
                TipoServico.CRM_CRESCE_VENDAS.getCodigo() + "," + TipoServico.CRM_MARKA.getCodigo() +
                "," + TipoServico.CRM_PROPZ.getCodigo() + "," + TipoServico.CRM_SITEF.getCodigo() +
                "," + TipoServico.CRM_ABERTO.getCodigo() + "," + TipoServico.CRM_VORTICE.getCodigo() +
                "," + TipoServico.CRM_BNEX.getCodigo() + "," + TipoServico.CRM_PET_CAMP.getCodigo() + "," +
                TipoServico.CRM_INTELLISYS.getCodigo() + " ) and ativo = " + paramTrue;

        StringBuilder filtro = new StringBuilder();
        filtro.append(filtroPadrao);
        // Without a pdv, the first query runs on the base filter alone. The second query then
        // repeats it unchanged, and only the third query narrows to rows with no store.
        if (pdv != null) {
            filtro.append(" and lojaId = " + pdv.getLoja().getId());
            filtro.append(" and exists(Select 0 from ConfigServicoPdv where pdvId = " + pdv.getId() + " and configservico.id = configservicoid) ");
        }

        // First try: a row of the pdv's store that has a link to this pdv.
        ConfigServico retorno = Dao.getDao(ConfigServicoDao.class).firstResult(pdv == null ? filtroPadrao : filtro.toString());
        if (retorno == null) {
            filtro = new StringBuilder();
            filtro.append(filtroPadrao);
            if (pdv != null) {
                filtro.append(" and lojaId = " + pdv.getLoja().getId());
                filtro.append(" and not exists (Select 0 from ConfigServicoPdv where configservico.id = configservicoid)");
            }
            // Second try: a row of the same store that has no pdv links at all, so it applies to
            // every pdv of the store.
            retorno = Dao.getDao(ConfigServicoDao.class).firstResult(filtro.toString());
            if (retorno == null) {
                filtro = new StringBuilder();
                filtro.append(filtroPadrao);
                filtro.append(" and lojaId is null");
                // Last try: a row with no store. It is found even when it is linked to other pdvs,
                // because no link condition is added here.
                retorno = Dao.getDao(ConfigServicoDao.class).firstResult(filtro.toString());
            }
        }
        return retorno;
    }

    /**
     * Throws NullPointerException when no configuration applies. Callers that wrap this in try
     * turn that into a logged null.
     */
    private ConfigServicoCrm getConfigCrm(Pdv pdv) {
        return (ConfigServicoCrm) getConfigServico(pdv).getConfigs();
    }

    private DaldanorIntegracaoCRM getIntegrador(Pdv pdv) {
        // The cache ignores the pdv argument, so the first pdv to reach this decides which
        // integration every later call uses.
        if (integrador != null) {
            return integrador;
        }

        ConfigServico config = getConfigServico(pdv);
        if(config == null) {
            return null;
        }

        ConfigServicoCrm cfg = (ConfigServicoCrm) config.getConfigs();
        this.crmTipo = cfg.getCrmTipo();
        this.integrador = DaldanorIntegracaoCRMFactory.criaIntegracao(cfg);
        // Gives the integration the local application context path for its logs.
        this.integrador.setCaminhoLog(PdvFabrica.getInstance().carregaConfigLocal().getAppContextPath());
        return this.integrador;
    }

    public CrmConsultaClienteResposta consultaCliente(CrmConsultaCliente cliente) {
        try {
            // Both branches read the configuration for the pdv captured in getInstance, not one
            // passed in.
            if (getConfigCrm(pdv).isUtilizaServicoPdv()) {
                return getIntegrador(pdv).consultaCliente(cliente.getCodigoDigitado());
            }
            return DaldanorSincronizacao.getInstance().enviaCrmConsutaCliente(cliente);
        }catch (Exception e){
            // Any failure, including a missing configuration, is logged and reported to the caller
            // as null.
            DaldanorLogger.error(e);
            return null;
        }
    }

    public String atualizaCliente(CrmConsultaCliente cliente, List<ConfigCrmCampoCadastroAtualiza> campo) {
        try {
            if (getConfigCrm(pdv).isUtilizaServicoPdv()) {
                return getIntegrador(pdv).atualizaCliente(campo, cliente);
            }
            return DaldanorSincronizacao.getInstance().enviaAtualizaCliente(cliente);
        }catch (Exception e) {
            DaldanorLogger.error(e);
            return null;
        }
    }

    public String confirmaCrm(CrmConsultaCliente cliente){
        try {
            if (getConfigCrm(pdv).isUtilizaServicoPdv()){
                return getIntegrador(pdv).confirmaCrm(cliente);
            }
            return DaldanorSincronizacao.getInstance().enviaConfirmaCrm(cliente);
        }catch (Exception e) {
            DaldanorLogger.error(e);
            return null;
        }
    }

    public CrmConsultaClienteResposta cadastraCliente(CrmCliente cliente) {
        try {
            if (getConfigCrm(pdv).isUtilizaServicoPdv()) {
                return getIntegrador(pdv).cadastraCliente(cliente);
            }
            return DaldanorSincronizacao.getInstance().enviaCadastroCrmCliente(cliente);
        }catch (Exception e){
            DaldanorLogger.error(e);
            return null;
        }
    }

    /**
     * Unlike consultaCliente, this uses the pdv argument for both the configuration and the
     * integrator.
     */
    public CrmVenda consultaVenda(CrmVenda venda, Pdv pdv) {
        try {
            if (getConfigCrm(pdv).isUtilizaServicoPdv()) {
                return getIntegrador(pdv).consultaVenda(venda);
            }
            return DaldanorSincronizacao.getInstance().enviaCrmConsultaVenda(venda);
        }catch (Exception e){
            DaldanorLogger.error(e);
            return null;
        }
    }

    public CrmVenda enviaVendaCrm(Venda venda) throws Exception{
        // A null integrator means no CRM configuration applies, and the sale is then skipped with
        // null.
        DaldanorIntegracaoCRM integracaoCRM = getIntegrador(venda.getPdv());
        if (integracaoCRM == null){
            return null;
        }

        // Built before the mode check. In the synchronization branch the result of that call is
        // returned instead, and this object is not returned.
        CrmVenda crmVenda = CrmUtils.vendaToCrm(venda, crmTipo, true);

        if (!getConfigCrm(venda.getPdv()).isUtilizaServicoPdv()) {
            return DaldanorSincronizacao.getInstance().enviaCrmEncerraCancelaVenda(venda);
        }

        // A closed sale is sent, and an error text returned by the integration becomes a
        // UserException.
        if (venda.getSituacao().isFechada()) {
            String erro = integracaoCRM.enviaVenda(crmVenda);
            if (erro != null) {
                throw new UserException("Erro ao enviar venda CRM " + erro);
            }
        }

        // Only a sale whose state matches CANCELADA reverses the sale and its cashback.
        if (venda.getSituacao().isCancelada() && venda.getSituacao().equivalente(VendaSituacao.CANCELADA)) {
            String erro = integracaoCRM.estornaVenda(crmVenda);
            // The cashback reversal runs before the sale error is checked, so it is tried even
            // when the sale reversal failed. The sale error is reported first if both fail.
            String erroCashback = estornaCashback(venda);
            if (erro != null) {
                throw new UserException("Erro ao enviar cancelamento CRM " + erro);
            }
            if (erroCashback != null) {
                throw new UserException(erroCashback);
            }
        }
        return crmVenda;
    }

    public CrmCashback resgateCashback(CrmVenda venda, Pdv pdv) throws Exception{
            try {
                if (getConfigCrm(pdv).isUtilizaServicoPdv()) {
                    return getIntegrador(pdv).resgateCashback(venda);
                }
                return DaldanorSincronizacao.getInstance().enviaResgateCashback(venda);
            } catch (Exception e) {
                // Any failure is logged and replaced by a UserException with a fixed message, so
                // the original message does not reach the caller.
                DaldanorLogger.error(e);
                throw new UserException("Erro no resgate do cashback do CRM ");
            }

    }

    public String estornaCashback(Venda venda){
        // Read outside the try, so a missing configuration throws to the caller instead of
        // returning the error text.
        ConfigServicoCrm configCrm = getConfigCrm(venda.getPdv());
        try {
            if (configCrm.isUtilizaServicoPdv()) {
                String cpfCnpj = venda.getCpfCnpjCliente();
                // An empty result means the sale has no cashback transaction, and it then counts
                // as success (null).
                String complemento = CrmUtil.getDadosComplementares(venda.getDadosComplementar(), "idTransacaoCashback");
                if (StringUtil.nullOrEmpty(complemento)) {
                    return null;
                }

                // When the value still carries its tag, as in "idTransacaoCashback=abc", only the
                // part after "=" is kept, giving "abc".
                String[] decode = complemento.split("=");
                if (decode[0].equals("idTransacaoCashback")) {
                    complemento = decode[1];
                }
                // The tag is removed from the sale before the integration call, so it stays
                // removed even if that call throws.
                String dadosComplementares = CrmUtil.removeTagDadosComplementar(venda.getDadosComplementar(), "idTransacaoCashback");
                venda.setDadosComplementar(dadosComplementares);
                getIntegrador(venda.getPdv()).estornaCashback(cpfCnpj, complemento);
            } else {
                DaldanorSincronizacao.getInstance().enviaEstornoCashback(venda);
            }
        }catch (Exception e){
            // A failure is turned into a message for the caller to show. null means success.
            DaldanorLogger.error(e);
            return "Erro ao estornar cashback do CRM";
        }
        return null;
    }

    /**
     * No try block here, so a missing configuration or a failed send reaches the caller as an
     * exception.
     */
    public void enviaValeGasCrm(OutrasOperacoes outrasOperacoes){
        CrmValeGas crmValeGas = CrmUtils.outrasOperacoesToCrmValeGas(outrasOperacoes);

        if (getConfigCrm(pdv).isUtilizaServicoPdv()) {
            getIntegrador(pdv).enviaValeGas(crmValeGas);
            return;
        }
        DaldanorSincronizacao.getInstance().enviaCrmValeGas(outrasOperacoes);
    }
}
