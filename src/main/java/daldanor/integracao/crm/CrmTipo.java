/*
 * CRM kinds, each carrying a numeric code and a label that are exposed through EnumPersistente;
 * fromCodigo maps a code back to its constant.
 */
package daldanor.integracao.crm;

import daldanor.common.persistance.EnumPersistente;

public enum CrmTipo implements EnumPersistente {
    CRM_CRESCE_VENDAS(1, "Cresce venda"),
    CRM_MARKA(4, "CRM MarKa"),
    CRM_PROPZ(5, "CRM Propz"),
    CRM_SITEF(6, "CRM Software Express(Sitef)"),
    CRM_MERCA_FACIL(12, "CRM MercaFacil"),
    CRM_INTELLISYS(13, "CRM Intellisys"),
    CRM_ABERTO(14, "Aberto"),
    CRM_VORTICE(15, "Vortice(idEver)"),
    CRM_BNEX(15, "CRM Bnex"),
    CRM_PET_CAMP(16, "CRM PetCamp")
    ;

    private int codigo;
    private String descricao;

    CrmTipo(int codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * Scans in declaration order and returns the first match, or null for a code no constant has,
     * such as 2. Since CRM_VORTICE and CRM_BNEX share 15, fromCodigo(15) returns CRM_VORTICE.
     */
    public static CrmTipo fromCodigo(int codigo) {
        for (CrmTipo e : CrmTipo.values()) {
            if (e.getCodigo() == codigo)
                return e;
        }

        return null;
    }

    @Override
    public int getCodigo() {
        return codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }
}
