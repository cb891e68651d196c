/*
 * Looks up product categories (CategoriaMercadoria) as a tree, where some rows restrict themselves
 * to stores or points of sale through comma-separated id columns. buscaCategoriasFilhas returns
 * the children of a parent or, for the root, the most specific restricted set. It relies on the
 * overridden getInIdList to match one id inside those lists.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.common.utils.Utils;
import daldanor.entidades.CategoriaMercadoria;
import daldanor.entidades.Pdv;

import java.util.ArrayList;
import java.util.List;

public class CategoriaMercadoriaDao extends GenericDao<CategoriaMercadoria, Integer> {

  protected CategoriaMercadoriaDao(DaoManager daoManager) {
    super(daoManager);
  }

  @Override
  public DbType getDbType() {
    return DbType.CADASTRO;
  }

  public List<CategoriaMercadoria> buscaCategoriasFilhas(CategoriaMercadoria pai, Pdv pdv) {
    if (pai == null) {
      String filtro = "paiId is null ";
      if (pdv != null) {
        // For the root with a pdv, the search narrows in steps: first the categories listing this
        // pdv, else those listing its store with no pdv list, else those with neither list; the
        // first non-empty set wins.
        List<CategoriaMercadoria> listaCategorias = getInIdList("pdvsId", pdv.getId(), filtro);
        if (!listaCategorias.isEmpty()) {
          return listaCategorias;
        }
        listaCategorias = getInIdList("lojasId", pdv.getLoja().getId(), filtro + " and pdvsId is null");
        if (!listaCategorias.isEmpty()) {
          return listaCategorias;
        }
        return list(filtro + " and lojasId is null and pdvsId is null");
      } else {
        return list(filtro + "order by id");
      }
    } else {
      return list("paiId = " + pai.getId() + " order by id");
    }
  }

  @Override
  public List<CategoriaMercadoria> getInIdList(String columnName, Integer id, String where) {
    StringBuilder subQuery = new StringBuilder();

    // A null id matches nothing, so an empty list is returned without querying.
    if (id == null) {
      return new ArrayList<>();
    }

    // The recursive CTE splits the column: a trailing comma is appended, then each step takes the
    // text before the first comma as param and keeps the rest, stopping when nothing is left. For
    // example, '3,7' yields params '3' and '7', so id 7 matches as the text '7'.
    subQuery.append("with recursive split(id, param, csv) as (");
    subQuery.append("select id, '', " + columnName + "||',' from " + tableName + " ");
    subQuery.append("union all ");
    subQuery.append("select id, substr(csv, 0, instr(csv, ',')), substr(csv, instr(csv, ',') + 1) from split ");
    subQuery.append("where csv != ''");
    subQuery.append(") ");
    subQuery.append("select id from split where param = '" + id + "'");

    return list("id in (" + subQuery.toString() + ") and " + Utils.nvl(where, "") + " order by id");
  }
}
