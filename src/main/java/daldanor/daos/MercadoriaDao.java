/*
 * Finds, loads and deletes Mercadoria rows in the CADASTRO database, with codigo as the key
 * column. buscaCodigoPdv resolves a code read at the point of sale through a chain of fallbacks:
 * the in-memory cacheCodigo map, findKey, codigoIntegracao, scale-label handling and finally
 * MercadoriaCodigoDao. It stores the hit in the cache under whatever form of the code found it.
 * Entries leave the cache only through removeMercadoriaCache, clearCache and close, so a changed
 * product stays cached until one of them is called. removeMercadoriasInativas deletes dependent
 * rows before each product inside one transaction.
 */
package daldanor.daos;

import daldanor.common.exceptions.UserException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.persistance.DaldanorResultSet;
import daldanor.common.persistance.Dao;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.TiposUtl;
import daldanor.common.utils.Utl;
import daldanor.entidades.LogSincronizacao;
import daldanor.entidades.LogSincronizacaoTipo;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.MercadoriaCodigo;
import daldanor.entidades.MercadoriaComposicao;
import daldanor.entidades.MercadoriaTribIcms;
import daldanor.entidades.TipoControlePesoSelf;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MercadoriaDao extends GenericDao<Mercadoria, Integer> {

	/**
	 * Maps a code string to the Mercadoria it resolved to. Keys can be the raw input, the code
	 * taken from a scale label, the 13-character padded form or the code without leading zeros, so
	 * one product may sit under several keys.
	 */
	private Map<String, Mercadoria> cacheCodigo;

	protected MercadoriaDao(DaoManager daoManager) {
		super(daoManager);
		keyName = "codigo";
		cacheCodigo = new HashMap<>();
	}

	@Override
	public DbType getDbType() {
		return DbType.CADASTRO;
	}

	@Override
	protected void doResultSetToEntity(DaldanorResultSet resultSet, Mercadoria entity) throws SQLException {
		// A row whose controlePesoSelf is null comes back with CONTROLA instead, so loaded
		// entities carry a value for it.
		super.doResultSetToEntity(resultSet, entity);
		TipoControlePesoSelf cs = entity.getControlePesoSelf();
		if (cs == null) {
			cs = TipoControlePesoSelf.CONTROLA;
		}
		entity.setControlePesoSelf(cs);
	}

	/**
	 * Returns the product for a code typed or scanned at the point of sale, or null for an empty
	 * code or when every fallback misses. For scale labels, qtdeDigitosBalanca is the count of
	 * product digits after the first character; -1 turns label handling off and 0 throws
	 * UserException. When codigoInterno is true, codigoIntegracao is also tried at each stage.
	 */
	public Mercadoria buscaCodigoPdv(boolean codigoInterno, String codigo, int qtdeDigitosBalanca, boolean isEtqMercSemDigito) {
		if (StringUtil.nullOrEmpty(codigo)) {
			return null;
		}

		// Keeps the input so the second round of lookups can restart from it after the label
		// branch has rewritten codigo.
		String codigoAux = codigo;

		Mercadoria ret = cacheCodigo.get(codigo);

		if (TiposUtl.isEtiquetaBalanca(codigo) && qtdeDigitosBalanca != -1) {
			if (qtdeDigitosBalanca == 0) {
				throw new UserException("Não foi encontrado configuração de balança");
			}
			// If codigo is the label 2001230005009 and qtdeDigitosBalanca is 4, substring(1, 5)
			// gives 0012 and parseInt turns it into 12. substring throws when the code is shorter
			// than qtdeDigitosBalanca + 1. parseInt throws NumberFormatException for non-digits or
			// values above Integer.MAX_VALUE.
			codigo = codigo.substring(1, qtdeDigitosBalanca + 1);
			codigo = String.valueOf(Integer.parseInt(codigo));

			ret = cacheCodigo.get(codigo);
			if (ret == null && isEtqMercSemDigito) {
				// Rebuilds the code from all but its last character plus
				// calculaDigitoModulo10 over them, padded with '0' to 12. A miss here returns null
				// and skips every later fallback.
				int qtdeDigitos = codigo.length() - 1;
				// For codigo 1234 the prefix is 123, and calculaDigitoModulo10 sees the padded
				// 123000000000.
				String codigoBusca = codigo.substring(0, qtdeDigitos);
				codigoBusca = codigoBusca + TiposUtl.calculaDigitoModulo10(StringUtil.rpad(codigoBusca, '0', 12));
				// A product found here skips the later fallbacks and is cached under the stripped
				// label code, not under codigoBusca.
				ret = firstResult("codigo = '" + codigoBusca + "'");
				if (ret == null) {
					return null;
				}
			}
		}
		// Reached on a cache miss, or when the label branch found nothing and isEtqMercSemDigito
		// is false. In that case codigo still holds the stripped label code.
		if (ret == null) {
			ret = findKey(codigo);

			if (codigoInterno && ret == null) {
				ret = firstResult("codigoIntegracao = '" + escapaAspas(codigo) + "'");
			}
			if (ret == null) {
				// Second round restarts from the raw input.
				codigo = codigoAux;

				if (TiposUtl.isEtiquetaBalanca(codigo)  && qtdeDigitosBalanca != -1) {
					// Keeps the first character and the product digits and fills the rest with '0'
					// to 13 characters. With 4 digits, 2001230005009 becomes 2001200000000.
					codigo = Utl.rpad(codigo.substring(0, qtdeDigitosBalanca + 1), '0', 13);
				}

				ret = cacheCodigo.get(codigo);

				if (ret == null) {
					// Tirar os 0 a esquerda
					try {
						// A value beyond long range also throws here and keeps its text.
						codigo = String.valueOf(Long.parseLong(codigo));
					} catch (NumberFormatException e) {
						// Código não numérico: mantém como digitado
					}

					if (ret == null) {
						ret = findKey(codigo);
					}
					if (codigoInterno && ret == null) {
						ret = firstResult("codigoIntegracao = '" + escapaAspas(codigo) + "'");
					}
					if (ret == null) {
						// Last fallback goes through MercadoriaCodigoDao entries, which point to a
						// product. A miss ends the search with null and caches nothing.
						MercadoriaCodigoDao mcd = Dao.getDao(MercadoriaCodigoDao.class);
						MercadoriaCodigo mc = mcd.findKey(codigo);
						if (mc == null) {
							return null;
						}
						ret = mc.getMercadoria();
					}
				}
			}
		}
		// Uses codigo's final value, which differs from the input when it was stripped or padded.
		cacheCodigo.put(codigo, ret);
		return ret;
	}

	/**
	 * Returns null at once for codes of 8 to 14 characters. Other codes are matched on
	 * codigoIntegracao, but only against products whose codigo is 8 to 14 characters long. codigo
	 * must not be null, since its length is read first.
	 */
	public Mercadoria verficaCodigo(String codigo) {
		if (codigo.length() >= 8 && (codigo.length() <= 14)) {
			return null;
		}
		return firstResult("codigoIntegracao = '" + escapaAspas(codigo) + "' and (length(codigo) >= 8 and length(codigo) <= 14) ");
	}

	/**
	 * Retorna a mercadoria pelo código de integração
	 * 
	 * @param codigoIntegracao
	 *            - codigo que vem junto com o sistema, caso tenha integração
	 * @return mercadoria
	 */
	public Mercadoria buscaPorCodigoIntegracao(String codigoIntegracao) {
		return firstResult("codigoIntegracao = '" + escapaAspas(codigoIntegracao) + "'");
	}
	
	public Mercadoria buscaMercadoriaEmUnidade(String codigoIntegracao) {
		// Same codigoIntegracao match, restricted to rows with qtdeEmbalagem of at most 1;
		// firstResult yields a single row even if several match.
		return firstResult("codigoIntegracao = '" + escapaAspas(codigoIntegracao) + "' and qtdeEmbalagem <= 1");
	}

	/**
	 * Monta o tributo estadual do produto; a busca ainda não é feita e o
	 * retorno é sempre null
	 * 
	 * @param grupoFiscal
	 *            - grupo fiscal do tributo a ser buscado
	 * @param mercadoria
	 *            - mercadoria do tributo
	 * @return null
	 */
	public MercadoriaTribIcms buscaTributoEstadual(int grupoFiscal, Mercadoria mercadoria) {
		MercadoriaTribIcms mercadoriaTribIcms = new MercadoriaTribIcms();
		if (mercadoria != null) {
			mercadoriaTribIcms.setMercadoriaId(mercadoria.getId());
			mercadoriaTribIcms.setGrupoFiscalId(grupoFiscal);
		}
		return null;
	}

	/**
	 * Deletes each listed product and its dependents in one unblocableTransaction, skipping ids
	 * with no row. Price, MercadoriaTribIcms, MercadoriaTribPc and category rows go first, then
	 * composition prices and compositions where the product is parent or child, and the product
	 * row last. On an error, the second lambda writes the message and stack trace to a
	 * LogSincronizacao row.
	 */
	public void removeMercadoriasInativas(Set<Integer> mercadoriasRemover) {

		daoManager.unblocableTransaction(true, entrada -> {
			MercadoriaPrecoDao precoDao = Dao.getDao(MercadoriaPrecoDao.class);
			MercadoriaTribIcmsDao icmsDao = Dao.getDao(MercadoriaTribIcmsDao.class);
			MercadoriaTribPcDao pcDao = Dao.getDao(MercadoriaTribPcDao.class);
			MercadoriaComposicaoDao compDao = Dao.getDao(MercadoriaComposicaoDao.class);
			MercadoriaComposicaoPrecoDao comPrecoDao = Dao.getDao(MercadoriaComposicaoPrecoDao.class);
			CategoriaMercadoriaDao categoriaMercadoriaDao = Dao.getDao(CategoriaMercadoriaDao.class);

			for (Integer id : mercadoriasRemover) {
				Mercadoria mer = find(id);
				if (mer == null) {
					continue;
				}

				String filter = "mercadoriaId = " + mer.getId();

				precoDao.deleteByFilter(filter);
				icmsDao.deleteByFilter(filter);
				pcDao.deleteByFilter(filter);
				categoriaMercadoriaDao.deleteByFilter(filter);

				String filterComp = "mercadoriapaiid = " + mer.getId() + " or mercadoriaid = " + mer.getId();

				// Composition prices point to composition ids, so they are deleted per composition
				// before the compositions themselves.
				List<MercadoriaComposicao> comps = compDao.list(filterComp);
				for (MercadoriaComposicao comp : comps) {
					comPrecoDao.deleteByFilter("mercadoriacomposicaoid = " + comp.getId());
				}
				compDao.deleteByFilter(filterComp);

				delete(mer);
			}

			// The logged count is the size of the input set, including ids that were skipped.
			DaldanorLogger.info("Excluídas " + mercadoriasRemover.size() + " mercadorias");
			return entrada;
		}, (retorno, u) -> {
			StringWriter stack = new StringWriter();
			u.printStackTrace(new PrintWriter(stack));
			LogSincronizacaoDao logDao = Dao.getDao(LogSincronizacaoDao.class);
			// Reuses one shared log row with no pdv and no reference, so a later failure
			// overwrites its text instead of adding a row.
			LogSincronizacao log = logDao.firstResult("pdvId is null and idReferencia is null and tipo = " + LogSincronizacaoTipo.INTEGRACAO_IMP_MERCADORIA.getCodigo());
			if (log == null) {
				log = new LogSincronizacao();
				log.setDataHora(new Date());
				log.setTipo(LogSincronizacaoTipo.INTEGRACAO_IMP_MERCADORIA);
			}

			log.setLogTexto("Erro ao excluir os mercadorias inativas \n" + u.getMessage() + "\n" + stack.toString());
			if (log.getId() == null) {
				logDao.insert(log);
			} else {
				logDao.update(log);
			}

			retorno = false;
		});
	}

	/**
	 * Removes only this exact key; entries for the same product under other code forms stay
	 * cached.
	 */
	public void removeMercadoriaCache(String codigo) {
		cacheCodigo.remove(codigo);
	}

	/**
	 * Deletes every product that has no MercadoriaPreco row. When apagaIntegracaoMap is true, the
	 * IntegracaoMap rows whose chaveLocal is such a product's codigo are removed first, since the
	 * subquery can find them only while those products still exist.
	 */
	public void apagaMercadoriasSemPreco(boolean apagaIntegracaoMap) {
		if (apagaIntegracaoMap) {
			String sql = "delete from IntegracaoMap "
					   + "where entidade = 'Mercadoria' and chaveLocal in\n"
			           + "(select mi.codigo\n" + "from mercadoria mi\n"
					   + "left join mercadoriapreco mp on mp.mercadoriaid = mi.id\n" 
			           + "where mp.id is null\n" 
					   + ")";
			execUpdate(sql);
		}

		String filter = "id in (\n" 
				+ "select mi.id\n" 
		        + "from mercadoria mi\n"
				+ "left join mercadoriapreco mp on mp.mercadoriaid = mi.id\n" 
		        + "where mp.id is null\n" 
				+ ")";
		deleteByFilter(filter);
	}

	@Override
	public void close() {
		super.close();
		// Starts with an empty cache after super.close(), so a reused DAO reloads products from
		// the database.
		cacheCodigo = new HashMap<>();
	}

	public void clearCache() {
		cacheCodigo.clear();
	}

	// Dobra as aspas simples para uso seguro dentro de literal SQL
	private static String escapaAspas(String valor) {
		return valor == null ? null : valor.replace("'", "''");
	}
}
