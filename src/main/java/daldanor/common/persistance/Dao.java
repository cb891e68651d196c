/*
 * Static entry point that forwards each DAO lookup, key-prefix read and unblocableTransaction call
 * to the DaoContext its discoverer returns. The context is fetched again on every call rather than
 * cached; only the application kind is stored here.
 */
package daldanor.common.persistance;

import java.util.function.BiConsumer;
import java.util.function.Function;

public class Dao {
	private static AppType appType;
	private static DaoContextDiscover daoContextDiscover;
	/**
	 * Must run before the other methods, since every one except getAppType dereferences the
	 * discoverer set here and would fail while it is still null.
	 */
	public static void init(AppType pAppType, long pKeyPreffix, DaoContextDiscover mDaoContextDiscover) {
		appType = pAppType;
		daoContextDiscover = mDaoContextDiscover;
	}
	
	public static <E extends Entity<K>,T extends GenericDao<E,K>, K> T getDao(Class<T> daoClass) {
		return daoContextDiscover.getDaoManagerImpl().getDao(daoClass);
	}
	
	public static <E extends Entity<K>,T extends GenericDao<E,K>, K> T getDaoMov(Class<T> daoClass) {
		return daoContextDiscover.getDaoManagerImpl().getDaoMov(daoClass);
	}
	
	public static GenericDao<?,?> getAnonumousDao(Class<?> daoClass) {
		return daoContextDiscover.getDaoManagerImpl().getAnonimousDao(daoClass);
	}


	public static <T,R> R unblocableTransaction(T input, Function<T,R> execution, BiConsumer<T,Exception> exceptionHanddler) {
		return daoContextDiscover.getDaoManagerImpl().unblocableTransaction(input, execution, exceptionHanddler); 
	}
	
	public static AppType getAppType() {
		return appType;
	}

	public static long getKeyPreffix() {
		return daoContextDiscover.getDaoManagerImpl().getKeyPreffix();
	}
	
}
