/*
 * Abstract holder of ERP integration scheduling settings: a send interval for PDV movements, daily
 * import hours and on/off switches for merchandise, promotions and customers, and an interval for
 * changed prices. Each field carries a MetadataField annotation giving its data type, its
 * description and, for integers, a length. The getters and setters only copy values, with no
 * validation, so any number is accepted here, for example an hour outside 0 to 23.
 */
package daldanor.entidades.servicos;

import daldanor.common.persistance.MetadataField;
import daldanor.common.persistance.MetadataField.DataType;

public abstract class ConfigServicoIntErpBase
{
        /**
         * Interval in seconds, per its description, between sends of PDV movements to the ERP; its
         * metadata length is 4.
         */
        @MetadataField(dataType = DataType.INTEGER, description = "Intervalo em segundos para envio de movimentos do PDV para o ERP", length = 4)
        private int interlavoEnvioMovimentos;

        /**
         * An hour of the day for the automatic merchandise and promotion import, not an interval;
         * its metadata length is 2.
         */
        @MetadataField(dataType = DataType.INTEGER, description = "Hora do dia para importação automática de mercadorias / promoções do ERP para o PDV", length = 2)
        private int horaImpMerc;

        @MetadataField(dataType = DataType.BOOLEAN, description = "Ativa importação automática de mercadorias")
        private boolean ativaImpMercadorias;

        @MetadataField(dataType = DataType.BOOLEAN, description = "Ativa importação automática de promoções")
        private boolean ativaImpPromocoes;

        /**
         * Measured in minutes, unlike interlavoEnvioMovimentos, which is in seconds, so mixing the
         * two units shifts a schedule by a factor of 60.
         */
        @MetadataField(dataType = DataType.INTEGER, description = "Intervalo em minutos para importação automática de preços alterados", length = 4)
        private int intervaloPrecosAlterados;

        @MetadataField(dataType = DataType.BOOLEAN, description = "Ativa importação automática de clientes")
        private boolean ativaImpClientes;

        /**
         * Despite the hora prefix it shares with horaImpMerc, its description makes this an
         * interval in hours, not an hour of the day.
         */
        @MetadataField(dataType = DataType.INTEGER, description = "Intervalo em horas para importação automática de clientes do ERP para o PDV", length = 2)
        private int horaImpCli;

        public int getInterlavoEnvioMovimentos()
        {
                return interlavoEnvioMovimentos;
        }

        public void setInterlavoEnvioMovimentos(int interlavoEnvioMovimentos)
        {
                this.interlavoEnvioMovimentos = interlavoEnvioMovimentos;
        }

        public int getHoraImpMerc()
        {
                return horaImpMerc;
        }

        public void setHoraImpMerc(int horaImpMerc)
        {
                this.horaImpMerc = horaImpMerc;
        }

        public boolean isAtivaImpMercadorias()
        {
                return ativaImpMercadorias;
        }

        public void setAtivaImpMercadorias(boolean ativaImpMercadorias)
        {
                this.ativaImpMercadorias = ativaImpMercadorias;
        }

        public boolean isAtivaImpPromocoes()
        {
                return ativaImpPromocoes;
        }

        public void setAtivaImpPromocoes(boolean ativaImpPromocoes)
        {
                this.ativaImpPromocoes = ativaImpPromocoes;
        }

        public int getIntervaloPrecosAlterados() {
                return intervaloPrecosAlterados;
        }

        public void setIntervaloPrecosAlterados(int intervaloPrecosAlterados) {
                this.intervaloPrecosAlterados = intervaloPrecosAlterados;
        }

        public boolean isAtivaImpClientes() {
                return ativaImpClientes;
        }

        public void setAtivaImpClientes(boolean ativaImpClientes) {
                this.ativaImpClientes = ativaImpClientes;
        }

        public int getHoraImpCli() {
                return horaImpCli;
        }

        /**
         * This setter is spelled setHorImpCli while the getter is getHoraImpCli, so callers must
         * use this exact spelling to write horaImpCli.
         */
        public void setHorImpCli(int horaImpCli) {
                this.horaImpCli = horaImpCli;
        }
}
