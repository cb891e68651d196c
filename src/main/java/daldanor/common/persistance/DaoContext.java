/*
 * Source of DAOs, including those from getDaoMov, plus the application kind, key prefix and
 * transaction runner that Dao forwards to.
 */
package daldanor.common.persistance;

import java.util.function.BiConsumer;
import java.util.function.Function;

public interface DaoContext {
	<E extends Entity<K>,T extends GenericDao<E,K>, K> T getDao(Class<T> daoClass);
	<E extends Entity<K>,T extends GenericDao<E,K>, K> T getDaoMov(Class<T> daoClass);
	GenericDao<?, ?>  getAnonimousDao(Class<?> daoClass);
	AppType getAppType();
	long getKeyPreffix(); 
	<T,R> R unblocableTransaction(T input, Function<T,R> execution, BiConsumer<T,Exception> exceptionHanddler); 
}
