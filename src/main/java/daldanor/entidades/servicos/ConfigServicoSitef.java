/*
 * SiTef TEF settings layered on ConfigServicoTef, which contributes the principal flag. The fields
 * cover the server host and port, company code, token, pinpad message, a banking correspondent
 * switch, the connection type and three semicolon-separated transaction lists. Each field's
 * MetadataField annotation gives its type and label, plus a length for strings and the port, and
 * tipoConexao is declared an ENUM whose type name, SitefTipoConexao, sits in its details. The
 * accessors store and return values unchanged, so the transaction lists are not split and the port
 * is not range-checked in this class.
 */
package daldanor.entidades.servicos;

import daldanor.common.persistance.MetadataField;
import daldanor.common.persistance.MetadataField.DataType;
import daldanor.common.persistance.MetadataFieldDetails;

public class ConfigServicoSitef extends ConfigServicoTef
{
        @MetadataField(description = "Hostname Servidor", dataType = DataType.STRING, length = 255)
        private String hostName;

        @MetadataField(description = "Porta Conexão", dataType = DataType.INTEGER, length = 5)
        private int portaSitef;

        /**
         * The company code is kept as a STRING of length 8, so leading zeros such as in "00000123"
         * survive, which an int field would drop.
         */
        @MetadataField(description = "Código Empresa", dataType = DataType.STRING, length = 8)
        private String codigoEmpresa;

        @MetadataField(description = "Token", dataType = DataType.STRING, length = 100)
        private String token;

        @MetadataField(description = "Mensagem PinPad", dataType = DataType.STRING, length = 255)
        private String mensagemPinpad;

        @MetadataField(description = "Utiliza Correspondente Bancário", dataType = DataType.BOOLEAN)
        private boolean correspondenteBancario;

        @MetadataField(description = "Tipo Conexão", dataType = DataType.ENUM, details = @MetadataFieldDetails(enumType = "SitefTipoConexao"))
        private SitefTipoConexao tipoConexao;

        /**
         * A semicolon-separated list per its description, for example "A;B", kept as one raw
         * string with metadata length 255 and never split in this class.
         */
        @MetadataField(description = "Transações Habilitadas (Separados em ponto e vírgula)", dataType = DataType.STRING, length = 255)
        private String transacoesHabilitadas;

        @MetadataField(description = "Transações Adicionais Habilitadas (Separados em ponto e vírgula)", dataType = DataType.STRING, length = 255)
        private String transacoesAdicionaisHabilitadas;

        /**
         * Disabled transactions, in the same semicolon-separated form as the two enabled lists;
         * this class does not reconcile a code that appears in both an enabled and the disabled
         * list.
         */
        @MetadataField(description = "Transações Desabilitadas (Separados em ponto e vírgula)", dataType = DataType.STRING, length = 255)
        private String transacoesDesabilitadas;

        public String getHostName()
        {
                return hostName;
        }

        public void setHostName(String hostName)
        {
                this.hostName = hostName;
        }

        public String getCodigoEmpresa()
        {
                return codigoEmpresa;
        }

        /**
         * One-line accessors for mensagemPinpad, the text for the pinpad per its description; they
         * sit between getCodigoEmpresa and its setter but touch only mensagemPinpad.
         */
        public String getMensagemPinpad() { return mensagemPinpad; }

        public void setMensagemPinpad(String mensagemPinpad){ this.mensagemPinpad = mensagemPinpad; }

        public void setCodigoEmpresa(String codigoEmpresa)
        {
                this.codigoEmpresa = codigoEmpresa;
        }

        public String getToken()
        {
                return token;
        }

        public void setToken(String token)
        {
                this.token = token;
        }

        public boolean isCorrespondenteBancario()
        {
                return correspondenteBancario;
        }

        public void setCorrespondenteBancario(boolean correspondenteBancario)
        {
                this.correspondenteBancario = correspondenteBancario;
        }

        public void setTipoConexao(SitefTipoConexao tipoConexao)
        {
                this.tipoConexao = tipoConexao;
        }

        /**
         * Returns the stored enum as it is, which is null when it was never set.
         */
        public SitefTipoConexao getTipoConexao()
        {
                return this.tipoConexao;
        }

        public void setTransacoesHabilitadas(String transacoesHabilitadas)
        {
                this.transacoesHabilitadas = transacoesHabilitadas;
        }

        public String getTransacoesHabilitadas()
        {
                return this.transacoesHabilitadas;
        }

        public String getTransacoesAdicionaisHabilitadas()
        {
                return transacoesAdicionaisHabilitadas;
        }

        public void setTransacoesAdicionaisHabilitadas(String transacoesAdicionaisHabilitadas)
        {
                this.transacoesAdicionaisHabilitadas = transacoesAdicionaisHabilitadas;
        }

        public String getTransacoesDesabilitadas()
        {
                return transacoesDesabilitadas;
        }

        public void setTransacoesDesabilitadas(String transacoesDesabilitadas)
        {
                this.transacoesDesabilitadas = transacoesDesabilitadas;
        }

        public int getPortaSitef() {
                return portaSitef;
        }

        public void setPortaSitef(int portaSitef) {
                this.portaSitef = portaSitef;
        }
}
