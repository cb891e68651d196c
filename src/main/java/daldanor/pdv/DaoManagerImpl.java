/*
 * Owns one database connection and a per-class cache of DAOs, each created reflectively with this
 * manager as its constructor argument. reOpenDb closes the DAOs and the connection and swaps in a
 * new connection. getConnection waits for a non-null connection, and unblocableTransaction wraps
 * work in a savepoint on it.
 */
package daldanor.pdv;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.exceptions.EnvironmentException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.persistance.DaldanorConnection;
import daldanor.common.persistance.Banco;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.Entity;
import daldanor.common.persistance.GenericDao;
import daldanor.common.utils.Utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

public class DaoManagerImpl implements DaoManager
{

	private Map<Class<GenericDao<?, ?>>, GenericDao<?, ?>> daos = new HashMap<Class<GenericDao<?, ?>>, GenericDao<?, ?>>();
	private DaldanorConnection connection;

	private DaoManagerImpl()
	{
	}

	public static DaoManagerImpl newManagerSqLite( DaldanorConnection connection )
	{
		DaoManagerImpl dm = new DaoManagerImpl();
		dm.connection = connection;
		return dm;
	}

	@Override
	public DaldanorConnection getConnection()
	{
		// Polls up to 200 times at 50 ms, about 10 seconds, covering the gap after close has set
		// the connection to null; then throws EnvironmentException.
		for ( int i = 0; i < 200; i++ )
		{
			if ( connection != null )
			{
				return connection;
			}
			Utils.sleep( 50 );
		}
		throw new EnvironmentException( "Atingido número máximo de tentativas aguardando conexão" );
	}

	public void reOpenDb( DaldanorConnection connection )
	{
		close();
		this.connection = connection;
	}

	@SuppressWarnings( { "rawtypes", "unchecked" } )
	@Override
	public <E extends Entity<K>, T extends GenericDao<E, K>, K> T getDao( Class<T> daoClass )
	{
		Constructor<T> constructor;
		T ret = (T) daos.get( daoClass );
		if ( ret == null )
		{
			try
			{
				// The DAO class must declare a constructor taking DaoManager; it may be non-public
				// because access is forced.
				constructor = daoClass.getDeclaredConstructor( DaoManager.class );
				constructor.setAccessible( true );
				ret = constructor.newInstance( this );
				// Cached before initialize runs, so an exception from initialize leaves the
				// instance in the map.
				daos.put( (Class) daoClass, ret );
				ret.initialize();
			}
			catch ( InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e )
			{
				throw new ApplicationException( e );
			}
		}
		return ret;
	}

	@Override
	public void close()
	{
		if ( connection != null )
		{
			try
			{
				// The cache is not cleared, so getDao returns the same DAO objects after reOpenDb.
				for ( GenericDao<?, ?> item : daos.values() )
				{
					item.close();
				}
				connection.close();
				connection = null;
			}
			catch ( SQLException e )
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public Banco getBanco()
	{
		return Banco.SQLITE;
	}

	@Override
	public void initializeDatabaseContext( String enterpriseId )
	{
	}

	@Override
	public GenericDao<?, ?> getAnonimousDao( Class<?> daoClass )
	{
		return null;
	}

	@Override
	public <T, R> R unblocableTransaction( T input, Function<T, R> execution, BiConsumer<T, Exception> exceptionHanddler )
	{
		Connection con = getConnection().getConnection();
		R result = null;
		Savepoint sp = null;
		try
		{
			// On any exception the work is rolled back to the savepoint, the handler receives the
			// exception and null is returned. If the rollback throws, the handler is skipped and
			// the SQL error is only logged.
			sp = con.setSavepoint();

			result = execution.apply( input );

			con.releaseSavepoint( sp );
		}
		catch ( Exception e )
		{
			try
			{
				con.rollback( sp );
				exceptionHanddler.accept( input, e );
			}
			catch ( SQLException e1 )
			{
				DaldanorLogger.log( "SQL", e1 );
			}
		}

		return result;
	}
}
