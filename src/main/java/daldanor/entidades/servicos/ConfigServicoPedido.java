/*
 * Settings for order import: the integration type, the path of the file to import and the import
 * interval in seconds. Each field carries a MetadataField annotation with its type, description
 * and, for the path and interval, a length. The type is declared as an ENUM whose enum name is
 * given in its details, and the accessors store values without validation.
 */
package daldanor.entidades.servicos;

import daldanor.common.persistance.MetadataField;
import daldanor.common.persistance.MetadataField.DataType;
import daldanor.common.persistance.MetadataFieldDetails;

public class ConfigServicoPedido
{
        @MetadataField(description = "Tipo Integração", dataType = DataType.ENUM, details = @MetadataFieldDetails(enumType = "PedidoIntegracaoTipo"))
        private PedidoIntegracaoTipo tipo;

        @MetadataField(description = "Caminho do arquivo para importação", dataType = DataType.STRING, length = 255)
        private String caminhoArquivo;

        /**
         * Seconds between imports, per its description; its metadata length is 3.
         */
        @MetadataField(description = "Intervalor em segundos para a importação", dataType = DataType.INTEGER, length = 3)
        private int interlavoImportacao;

        public PedidoIntegracaoTipo getTipo()
        {
                return tipo;
        }

        public void setTipo(PedidoIntegracaoTipo tipo)
        {
                this.tipo = tipo;
        }

        public String getCaminhoArquivo()
        {
                return caminhoArquivo;
        }

        public void setCaminhoArquivo(String caminhoArquivo)
        {
                this.caminhoArquivo = caminhoArquivo;
        }

        public int getInterlavoImportacao()
        {
                return interlavoImportacao;
        }

        public void setInterlavoImportacao(int interlavoImportacao)
        {
                this.interlavoImportacao = interlavoImportacao;
        }
}
