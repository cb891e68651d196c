/*
 * Settings for the SuperC web service: the service host and API key, a separate host and key for
 * getting a token, the company group to query, the store's login and a custom question message.
 * The password field is flagged password = true in its MetadataFieldDetails, and no other field
 * carries that flag. Only getters are declared, so this class exposes the values read-only.
 */
package daldanor.entidades.servicos;

import daldanor.common.persistance.MetadataField;
import daldanor.common.persistance.MetadataField.DataType;
import daldanor.common.persistance.MetadataFieldDetails;

public class ConfigSuperC
{
        @MetadataField(description = "Hostname WebService", dataType = DataType.STRING, length = 100)
        private String hostName;

        @MetadataField(description = "Chave API", dataType = DataType.STRING, length = 100)
        private String chaveAPI;

        /**
         * The token endpoint is kept apart from hostName, and each has its own key: chaveToken for
         * this one and chaveAPI for hostName.
         */
        @MetadataField(description = "Hostname WebService Token", dataType = DataType.STRING, length = 100)
        private String hostNameToken;

        @MetadataField(description = "Chave Token", dataType = DataType.STRING, length = 100)
        private String chaveToken;

        @MetadataField(description = "Empresa(Grupo) de consulta", dataType = DataType.STRING, length = 100)
        private String empresaConsulta;

        @MetadataField(description = "Usuário loja", dataType = DataType.STRING, length = 50)
        private String userName;

        /**
         * The password flag in its details sets this field apart from userName; its metadata
         * length is 25.
         */
        @MetadataField(description = "Senha loja", dataType = DataType.STRING, length = 25, details = @MetadataFieldDetails(password = true))
        private String password;

        @MetadataField(description = "Mensagem personalizada(pergunta)", dataType = DataType.STRING, length = 40)
        private String mensagem;

        public String getHostName()
        {
                return hostName;
        }

        public String getChaveAPI()
        {
                return chaveAPI;
        }

        public String getHostNameToken()
        {
                return hostNameToken;
        }

        public String getChaveToken()
        {
                return chaveToken;
        }

        public String getEmpresaConsulta() { return empresaConsulta; }

        public String getUserName() { return userName; }

        /**
         * Returns the stored password as it is; the password flag exists only in the field's
         * metadata.
         */
        public String getPassword() { return password; }

        public String getMensagem() { return mensagem; }

}
