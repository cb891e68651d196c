/*
 * Base for TEF service settings, holding only the principal flag that marks the main service;
 * ConfigServicoSitef and ConfigServicoTefSafra extend it. In this class principal has a getter and
 * no setter.
 */
package daldanor.entidades.servicos;

import daldanor.common.persistance.MetadataField;
import daldanor.common.persistance.MetadataField.DataType;

public class ConfigServicoTef
{
        @MetadataField(description = "Serviço principal", dataType = DataType.BOOLEAN)
        private boolean principal;

        public boolean isPrincipal()
        {
                return principal;
        }
}
