/*
 * Safra TEF settings on top of the principal flag from ConfigServicoTef: a host for token
 * generation, a server host and a token, each a STRING with metadata length 255. Only getters are
 * declared in this class.
 */
package daldanor.entidades.servicos;

import daldanor.common.persistance.MetadataField;
import daldanor.common.persistance.MetadataField.DataType;

public class ConfigServicoTefSafra extends ConfigServicoTef
{
        @MetadataField(description = "Hostname Gera Token", dataType = DataType.STRING, length = 255)
        private String hostNameGeraToken;

        @MetadataField(description = "Hostname Servidor", dataType = DataType.STRING, length = 255)
        private String hostName;

        @MetadataField(description = "Token", dataType = DataType.STRING, length = 255)
        private String token;

        public String getHostNameGeraToken()
        {
                return hostNameGeraToken;
        }

        public String getHostName()
        {
                return hostName;
        }

        public String getToken()
        {
                return token;
        }
}
