/*
 * Data access for promotional coupons keyed by codigo. The active coupons are held in a cache that
 * is filled on the first request and dropped on close.
 */
package daldanor.daos;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.CupomPromocional;

import java.util.List;

public class CupomPromocionalDao extends GenericDao<CupomPromocional, Integer> {

  private List<CupomPromocional> cuponsPromocionais;

  protected CupomPromocionalDao(DaoManager daoManager) {
    super(daoManager);
    keyName = "codigo";
  }

  public List<CupomPromocional> getCuponsPromocionais() {
    if (cuponsPromocionais == null) {
      cuponsPromocionais = Dao.getDao(CupomPromocionalDao.class).list("ativo = "+paramTrue);

      // Both getters are called for each coupon only while the cache is being filled, and their
      // results are discarded.
      for (CupomPromocional cp: cuponsPromocionais) {
        cp.getCupomPromocionalLojas();
        cp.getCupomPromocionalMerc();
      }
    }

    return cuponsPromocionais;
  }

  @Override
  public void close() {
    // Clearing the cache means that the next getCuponsPromocionais after close queries the active
    // coupons again.
    cuponsPromocionais = null;
    super.close();
  }

  @Override
  public DbType getDbType(){
    return DbType.CADASTRO;
  }
}
