/*
 * Chooses the DaldanorIntegracaoCRM subclass that matches the configured CrmTipo and builds it
 * with that same configuration.
 */
package daldanor.integracao.crm;

import daldanor.common.exceptions.ApplicationException;
import daldanor.integracao.crm.aberto.DaldanorIntegracaoCRMAberto;
import daldanor.integracao.crm.bnex.DaldanorIntegracaoCRMBnex;
import daldanor.integracao.crm.configs.ConfigServicoCrm;
import daldanor.integracao.crm.crescevenda.DaldanorIntegracaoCRMCresceVenda;
import daldanor.integracao.crm.intellisys.DaldanorIntegracaoCrmIntellisys;
import daldanor.integracao.crm.mercafacil.DaldanorIntegracaoCRMMercaFacil;
import daldanor.integracao.crm.petcamp.DaldanorIntegracaoCRMPetCamp;
import daldanor.integracao.crm.propz.DaldanorIntegracaoCRMPropz;
import daldanor.integracao.crm.vortice.DaldanorIntegracaoCRMVortice;

public class DaldanorIntegracaoCRMFactory {
	
	/**
	 * T is set by the caller through an unchecked cast, so assigning the result to the wrong
	 * subclass fails with ClassCastException at the call site.
	 */
	public static <T extends DaldanorIntegracaoCRM> T criaIntegracao(ConfigServicoCrm config) {
		// CRM_MARKA and CRM_SITEF reach default and throw ApplicationException naming their
		// description, and a null CrmTipo makes the switch throw NullPointerException. CRM_VORTICE
		// and CRM_BNEX are distinct constants here, so each gets its own class despite sharing
		// code 15.
		switch (config.getCrmTipo()) {
            case CRM_MERCA_FACIL: return (T) new DaldanorIntegracaoCRMMercaFacil(config);
            case CRM_INTELLISYS: return (T) new DaldanorIntegracaoCrmIntellisys(config);
            case CRM_ABERTO: return (T) new DaldanorIntegracaoCRMAberto(config);
            case CRM_PROPZ: return (T) new DaldanorIntegracaoCRMPropz(config);
            case CRM_VORTICE: return (T) new DaldanorIntegracaoCRMVortice(config);
            case CRM_CRESCE_VENDAS: return (T) new DaldanorIntegracaoCRMCresceVenda(config);
            case CRM_BNEX: return (T) new DaldanorIntegracaoCRMBnex(config);
            case CRM_PET_CAMP: return (T) new DaldanorIntegracaoCRMPetCamp(config);
			default: throw new ApplicationException("CRM " + config.getCrmTipo().getDescricao() + " não implementado");
		}
	}

}
