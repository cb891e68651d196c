/*
 * Links a service configuration to a PDV by id and resolves both on demand through the DAO layer.
 * The two ids are the persistent state, and the ConfigServico and Pdv objects are transient caches
 * that getConfigServico and getPdv fill lazily. getPdvCodigo and getPdvGuidDispositivo copy their
 * values from the resolved Pdv into local fields on each call, and when no Pdv is found they fall
 * back to the value copied last.
 */
package daldanor.entidades.servicos;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.ConfigServicoDao;
import daldanor.daos.PdvDao;
import daldanor.entidades.Pdv;

public class ConfigServicoPdv extends Entity<Integer>
{
        private static final long serialVersionUID = 1L;

        private int configServicoId;

        /**
         * Transient, so the cached object is left out of serialization; only configServicoId is
         * serialized, and getConfigServico reloads the object from it.
         */
        private transient ConfigServico configServico;

        private int pdvId;

        private transient Pdv pdv;

        private int pdvCodigo;

        private String pdvGuidDispositivo;

        public int getConfigServicoId()
        {
                return configServicoId;
        }

        public void setConfigServicoId(int configServicoId)
        {
                this.configServicoId = configServicoId;
        }

        public int getPdvId()
        {
                return pdvId;
        }

        public void setPdvId(int pdvId)
        {
                this.pdvId = pdvId;
                // Clears the cached Pdv so that the next getPdv call loads the record for the new
                // id.
                pdv = null;
        }

        public Pdv getPdv()
        {
                // A null lookup result is not cached, so each call queries the DAO again until a
                // Pdv is found.
                if (pdv == null)
                {
                        pdv = Dao.getDao(PdvDao.class).find(pdvId);
                }

                return pdv;
        }

        public int getPdvCodigo()
        {
                Pdv atual = this.getPdv();
                if (atual != null)
                {
                        this.pdvCodigo = atual.getCodigo();
                }
                return pdvCodigo;
        }

        public String getPdvGuidDispositivo()
        {
                Pdv atual = this.getPdv();
                if (atual != null)
                {
                        this.pdvGuidDispositivo = atual.getGuidDispositivo();
                }
                return pdvGuidDispositivo;
        }

        public ConfigServico getConfigServico()
        {
                // Comparing the ids also catches a setConfigServicoId call made after the cache
                // was filled, because that setter does not clear configServico.
                if (configServico == null || configServico.getId() != configServicoId)
                {
                        configServico = Dao.getDao(ConfigServicoDao.class).find(configServicoId);
                }

                return configServico;
        }

        public void setConfigServico(ConfigServico configServico)
        {
                this.configServico = configServico;

                if (configServico != null)
                {
                        configServicoId = configServico.getId();
                }
                else
                {
                        // With no config the id falls back to 0, so a later getConfigServico call
                        // queries id 0.
                        configServicoId = 0;
                }
        }
}
