/*
 * DAO source that can also run raw parameterised queries, handing the result set to a consumer,
 * optionally with a fetch size.
 */
package daldanor.common.persistance;

import daldanor.common.log.DaldanorLogger;

import java.sql.SQLException;
import java.util.function.Consumer;
import java.util.function.Supplier;

public interface DaoManagerExternal extends AutoCloseable {
	<E,T extends GenericDaoExternal<E>> T getDao(Class<T> daoClass);
	DaldanorConnection getConnection();
	Banco getBanco();
	void executeQuery(Consumer<DaldanorResultSet> handleResult, String query, Object...params);
	void executeQuery(int fetchSize, Consumer<DaldanorResultSet> handleResult, String query, Object...params);
	/**
	 * Commits when the supplier returns and rolls back when it throws, then rethrows. A failing
	 * commit or rollback is only logged, so the caller still sees the result or the original
	 * exception.
	 */
	default <R> R onTransaction(Supplier<R> closure) {
		Exception exp = null;
		try {
			return closure.get();
		} catch (Exception e) {
			exp = e;
			throw e;
		} finally {
			if (exp == null) {
				try {
					getConnection().commit();
				} catch (SQLException e) {
					DaldanorLogger.error("SQL", e);
				}
			} else {
				try {
					getConnection().rollback();
				} catch (SQLException e) {
					DaldanorLogger.error("SQL", e);
				}
			}
		}
	}
}
