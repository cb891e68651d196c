/*
 * Security service settings: a server host and port, the address of a payment verification API and
 * the command that starts the home screen video. Each field carries a MetadataField annotation
 * with its type, description and length, and the accessors copy values in and out without checks.
 * comandoExecucaoVideo has a getter and no setter in this class.
 */
package daldanor.entidades.servicos;

import daldanor.common.persistance.MetadataField;
import daldanor.common.persistance.MetadataField.DataType;

public class ConfigServicoSeguranca
{
        @MetadataField(description = "Servidor", dataType = DataType.STRING, length = 120)
        private String servidor;

        /**
         * The port is declared INTEGER with metadata length 4.
         */
        @MetadataField(description = "Porta", dataType = DataType.INTEGER, length = 4)
        private int porta;

        @MetadataField(description = "API de verificação de pagamento", dataType = DataType.STRING, length = 120)
        private String servidorApiVerificaPagamento;

        @MetadataField(description = "Comando para execução do vídeo tela inicial", dataType = DataType.STRING, length = 120)
        private String comandoExecucaoVideo;

        public String getServidor()
        {
                return servidor;
        }

        public void setServidor(String servidor)
        {
                this.servidor = servidor;
        }

        public int getPorta()
        {
                return porta;
        }

        public void setPorta(int porta)
        {
                this.porta = porta;
        }

        public String getServidorApiVerificaPagamento()
        {
                return servidorApiVerificaPagamento;
        }

        public void setServidorApiVerificaPagamento(String servidorApiVerificaPagamento)
        {
                this.servidorApiVerificaPagamento = servidorApiVerificaPagamento;
        }

        public String getComandoExecucaoVideo() {
                return comandoExecucaoVideo;
        }
}
