/*
 * Holds the Vortice CRM settings that the configuration metadata exposes for editing: the
 * web-service password, how discount coupons are entered and used, the coupon message, and whether
 * return messages are shown to the operator. It fixes the CRM type to CRM_VORTICE, always asks for
 * the sale to be sent at closing, and offers a single mobile-phone field for registration updates.
 */
package daldanor.integracao.crm.configs;

import daldanor.common.persistance.MetadataField;
import daldanor.common.persistance.MetadataFieldDetails;
import daldanor.common.utils.StringUtil;
import daldanor.integracao.crm.CrmTipo;

import java.util.ArrayList;
import java.util.List;

public class ConfigServicoCrmVortice extends ConfigServicoCrm {

    /**
     * Marked password=true in the field metadata; this class defines a getter for it but no
     * setter.
     */
    @MetadataField(description="Senha WebService", dataType= MetadataField.DataType.STRING, length=50, details = @MetadataFieldDetails(password = true))
    private String senha;
    @MetadataField(description="Tipo entrada cupom desconto", dataType= MetadataField.DataType.ENUM, details=@MetadataFieldDetails(enumType="CrmTipoCupomDesconto"))
    private CrmTipoCupomDesconto cupomDesconto;
    @MetadataField(description="Mensagem para cupom de desconto", dataType= MetadataField.DataType.STRING, length = 50)
    private String msgCoupomDesconto;
    @MetadataField(description="Apresentar mensagem de retorno para o operador", dataType= MetadataField.DataType.BOOLEAN)
    private boolean apresentaMsgOperador;
    @MetadataField(description="Tipo de utilização do cupom desconto", dataType= MetadataField.DataType.ENUM, details=@MetadataFieldDetails(enumType="CrmTipoUtilizacaoCupomDesconto"))
    private CrmTipoUtilizacaoCupomDesconto crmTipoUtilizacaoCupomDesconto;
    
    @Override
    public CrmTipo getCrmTipo() {
        return CrmTipo.CRM_VORTICE;
    }

    @Override
    public boolean isEnviaVendaEncerramento() {
        // Unconditional: no setting turns off sending the sale at closing for this CRM.
        return true;
    }

    public String getSenha() {
        return senha;
    }

    public CrmTipoCupomDesconto getCupomDesconto() {
        return cupomDesconto;
    }

    public void setCupomDesconto(CrmTipoCupomDesconto cupomDesconto) {
        this.cupomDesconto = cupomDesconto;
    }

    public boolean isConfigurado() {
        // Configured only when StringUtil.nullOrEmpty does not flag host, user and password; the
        // password is the local field, while host and user come from the base config.
        return !StringUtil.nullOrEmpty(this.getHostName(), this.getUsuario(), this.senha);
    }

    public boolean isApresentaMsgOperador() {
        return apresentaMsgOperador;
    }
    
    public CrmTipoUtilizacaoCupomDesconto getCrmTipoUtilizacaoCupomDesconto() {
        return crmTipoUtilizacaoCupomDesconto;
    }
    
    @Override
    public List<ConfigCrmCampoCadastroAtualiza> getCadastro() {
        // A new list is built on each call, so a caller that changes it does not affect later
        // calls.
        List<ConfigCrmCampoCadastroAtualiza> campos = new ArrayList<>();
        ConfigCrmCampoCadastroAtualiza campo = new ConfigCrmCampoCadastroAtualiza();
        campo.setNome("celular");
        campo.setTipoDado("telefone");
        campo.setTexto("DDD + Celular");
        // Both input types go in one comma-separated string: PIN pad and keyboard.
        campo.setTiposEntrada("pin_pad,teclado");
        campos.add(campo);
        
        return campos;
    }
    
}
