/*
 * Workflow service settings: a description, the name of a Java class, a base URL, an alias and a
 * token whose metadata length of 500 is the largest in this class. The accessors store and return
 * each field unchanged, and nothing here loads classeJava or checks urlBase.
 */
package daldanor.entidades.servicos;

import daldanor.common.persistance.MetadataField;
import daldanor.common.persistance.MetadataField.DataType;

public class ConfigServicoWorkFlow
{
        @MetadataField(description = "Descrição", dataType = DataType.STRING, length = 50)
        private String descricao;

        /**
         * Stored as a plain string naming a Java class, with metadata length 255; this class
         * neither resolves nor instantiates it.
         */
        @MetadataField(description = "Classe java", dataType = DataType.STRING, length = 255)
        private String classeJava;

        @MetadataField(description = "Url Base", dataType = DataType.STRING, length = 255)
        private String urlBase;

        @MetadataField(description = "Alias", dataType = DataType.STRING, length = 120)
        private String alias;

        /**
         * Metadata length 500, against 255 for the base URL and 120 for the alias.
         */
        @MetadataField(description = "Token", dataType = DataType.STRING, length = 500)
        private String token;

        public String getDescricao()
        {
                return descricao;
        }

        public void setDescricao(String descricao)
        {
                this.descricao = descricao;
        }

        public String getUrlBase()
        {
                return urlBase;
        }

        public void setUrlBase(String urlBase)
        {
                this.urlBase = urlBase;
        }

        public String getAlias()
        {
                return alias;
        }

        public void setAlias(String alias)
        {
                this.alias = alias;
        }

        public String getToken()
        {
                return token;
        }

        public void setToken(String token)
        {
                this.token = token;
        }

        public String getClasseJava()
        {
                return classeJava;
        }

        public void setClasseJava(String classeJava)
        {
                this.classeJava = classeJava;
        }
}
