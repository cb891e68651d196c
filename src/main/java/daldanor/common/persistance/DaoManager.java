/*
 * Connection-backed DAO source that also reports its Banco and runs unblocableTransaction; being
 * AutoCloseable, it fits try-with-resources.
 */
package daldanor.common.persistance;

import java.util.function.BiConsumer;
import java.util.function.Function;

public interface DaoManager extends AutoCloseable {
	<E extends Entity<K>,T extends GenericDao<E,K>, K> T getDao(Class<T> daoClass);
	DaldanorConnection getConnection();
	void initializeDatabaseContext(String context);
	GenericDao<?, ?>  getAnonimousDao(Class<?> daoClass);
	<T,R> R unblocableTransaction(T input, Function<T,R> execution, BiConsumer<T,Exception> exceptionHanddler); 
	Banco getBanco();
}
