/*
 * Finds the ancestors of an Elemento, where the parents of an element are the elements whose
 * filhosId column lists its id, gathered directly or through recursion.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.common.utils.Utils;
import daldanor.entidades.Elemento;

import java.util.Iterator;
import java.util.List;

public class ElementoDao extends GenericDao<Elemento, Integer> {

  protected ElementoDao(DaoManager daoManager) {
    super(daoManager);
  }

  @Override
  public DbType getDbType(){
    return DbType.CADASTRO;
  }

  public List<Elemento> buscaElementosPais(Integer elementoId) {
    return getInIdList("filhosId", elementoId);
  }

  public List<Elemento> buscaElementosPaisRecursivo(Elemento elemento, List<Elemento> todosPais) {
    List<Elemento> pais = buscaElementosPais(elemento.getId());

    // The walk is depth-first: each parent is appended before its own parents, and
    // buscaElementosPais runs twice per parent. A parent reached through two paths is appended
    // twice, and results go into the caller's list, which is also returned.
    for (Iterator<Elemento> iterator = pais.iterator(); iterator.hasNext(); ) {
      Elemento pai = iterator.next();
      todosPais.add(pai);
      if(!Utils.nullOrEmpty(buscaElementosPais(pai.getId()))) {
        buscaElementosPaisRecursivo(pai, todosPais);
      }
    }
    return todosPais;
  }
}
