/*
 * Settings for the Volte Sempre service: an environment host, an access token, the question shown
 * on the PDV and a store name used for points analysis. perguntaPdv is the only field with a
 * defaultValue in its annotation, and getPerguntaPdv falls back to the inherited getDefaultByField
 * when the stored text is unset. Every other accessor stores and returns its field as it is.
 */
package daldanor.entidades.servicos;

import daldanor.common.persistance.MetadataField;
import daldanor.common.persistance.MetadataField.DataType;
import daldanor.common.utils.StringUtil;

public class ConfigServicoVolteSempre extends AbstractConfigServico
{

        @MetadataField(description = "Endereço de acesso(Ambiente)", dataType = DataType.STRING, length = 255)
        private String hostAmbiente;

        @MetadataField(description = "Token Acesso", dataType = DataType.STRING, length = 255)
        private String tokeAcesso;

        @MetadataField(description = "Pergunta PDV", dataType = DataType.STRING, length = 30, defaultValue = "Cliente Volte Sempre?")
        private String perguntaPdv;

        @MetadataField(description = "Nome Loja (usado para análise de pontos)", dataType = DataType.STRING, length = 30)
        private String loja;

        public String getHostAmbiente()
        {
                return hostAmbiente;
        }

        public void setHostAmbiente(String hostAmbiente)
        {
                this.hostAmbiente = hostAmbiente;
        }

        public String getTokeAcesso()
        {
                return tokeAcesso;
        }

        public void setTokeAcesso(String tokeAcesso)
        {
                this.tokeAcesso = tokeAcesso;
        }

        public String getPerguntaPdv()
        {
                // An unset question is filled from getDefaultByField("perguntaPdv"), whose
                // annotation declares "Cliente Volte Sempre?"; the literal is the field's own
                // name. A stored question is returned unchanged.
                if (StringUtil.nullOrEmpty(perguntaPdv))
                        return this.getDefaultByField("perguntaPdv");

                return perguntaPdv;
        }

        public void setPerguntaPdv(String perguntaPdv)
        {
                this.perguntaPdv = perguntaPdv;
        }

        public String getLoja() {
                return loja;
        }

        public void setLoja(String loja) {
                this.loja = loja;
        }
}
